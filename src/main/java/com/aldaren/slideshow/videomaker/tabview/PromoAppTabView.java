/*
 * Shows promoted apps parsed from JSON, either as a horizontal strip of at most ten or as a
 * vertical list. loadItems decides between the cached promo.json and a network fetch by the age of
 * the cache, and saves any non-empty fetched list back to the cache. The base class then shows the
 * list or a retry button. Taps are passed to the host SuperActivity's handleItem.
 */
package com.aldaren.slideshow.videomaker.tabview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.activity.SuperActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.CachePrefs;
import unnamed.ItemAdapter;
import unnamed.AppJsonCache;
import unnamed.PromoListLoader;
import unnamed.ServerUrls;

public class PromoAppTabView extends AbstractTabView<AppItem> implements ItemAdapter.OnItemClickListener {
    private boolean horizontal;
    private AppListAdapter adapter;
    private PromoListLoader promoStore;

    public PromoAppTabView(Activity context, boolean horizontal) {
        super(context);
        // Sets both the scroll direction and the item layout, and also caps the list at ten items.
        this.horizontal = horizontal;
        this.promoStore = new PromoListLoader();
        getData();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null) {
            ((SuperActivity) activity).handleItem((AppItem) adapter.getItem(position), false);
        }
    }

    @Override
    protected ArrayList<AppItem> loadItems() {
        ArrayList<AppItem> items;

        long lastModified = AppJsonCache.cacheLastModified(activity, "promo.json");
        long ttl = CachePrefs.getCacheTtl(activity, 0L);
        // Prefer the cached list while it is fresh, otherwise fetch and fall back to the cache
        if (lastModified > 0 && System.currentTimeMillis() - lastModified < ttl) {
            items = promoStore.loadCached(activity, "promo.json");
            // An empty cached list triggers a fetch even while the cache is fresh.
            if (items.isEmpty()) {
                JSONObject json = AppJsonCache.fetchJson(ServerUrls.buildRequestUrl(activity, 1002));
                items = promoStore.parseList(json);
                if (!items.isEmpty() && json != null) {
                    promoStore.saveList(activity, json, "promo.json");
                }
            }
        } else {
            JSONObject json = AppJsonCache.fetchJson(ServerUrls.buildRequestUrl(activity, 1002));
            items = promoStore.parseList(json);
            // If the fetch yields nothing, the cached copy is used even when stale. A non-empty
            // fetch overwrites the cache.
            if (items.isEmpty()) {
                items = promoStore.loadCached(activity, "promo.json");
            } else if (json != null) {
                promoStore.saveList(activity, json, "promo.json");
            }
        }

        if (horizontal && !items.isEmpty()) {
            // For example, 25 items give the first 10, and 4 items give all 4.
            int limit = items.size() < 10 ? items.size() : 10;
            ArrayList<AppItem> result = new ArrayList<>();
            for (int i = 0; i < limit; i++) {
                result.add(items.get(i));
            }
            items.clear();
            return result;
        }
        return items;
    }

    @Override
    protected void showList(ArrayList<AppItem> items) {
        super.showList(items);
        // Errors while building the list are printed and leave the view empty, because the base
        // showList has already removed the spinner.
        try {
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager;
            if (horizontal) {
                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            } else {
                layoutManager = new LinearLayoutManager(activity);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new AppListAdapter(activity, horizontal ?
                    R.layout.layout_promo_h_item : R.layout.layout_promo_v_item, items) {
                @Override
                public void onItemClick(View view, AppItem item) {
                    ((SuperActivity) PromoAppTabView.this.activity).handleItem(item);
                }
            };
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            setGravity(Gravity.TOP);
            addView(recyclerView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}

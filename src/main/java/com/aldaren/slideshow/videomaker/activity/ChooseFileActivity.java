/*
 * Hosts a two-page pager for picking files: page 0 is a ChooseFileTabView built in media-store
 * mode, page 1 one that browses storage folders. TabPagerAdapter creates both pages and stores
 * them in fields that the activity's back, menu and page-change handlers use. Back in the storage
 * page first walks up the folder tree; leaving the screen goes through showAd, and the activity
 * finishes with RESULT_OK only in the ad callback. The title follows the selected page: a fixed
 * label for the media store, the current folder path for storage.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdCallback;
import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.tabview.ChooseFileTabView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ChooseFileActivity extends FFmpegActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set by the home menu item so the following back press skips folder navigation and leaves the
     * screen directly.
     */
    private boolean homePressed;
    private ActionBar actionBar;
    private ViewPager viewPager;
    private ChooseFileTabView storageTab;
    private ChooseFileTabView mediaStoreTab;
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_list);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }

        toolbar.setNavigationOnClickListener(backClickListener);

        TabLayout tabLayout = this.findViewById(R.id.tab_layout);
        this.viewPager = this.findViewById(R.id.view_pager);
        List<String> pageTitles = Arrays.asList(getString(R.string.tab_from_media_store),
                getString(R.string.tab_from_storage));
        viewPager.setAdapter(new TabPagerAdapter(pageTitles));
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    public void onBackPressed() {
        // In the storage tab, back first navigates up until the root folder is reached
        if (this.viewPager.getCurrentItem() == 1 && !this.homePressed) {
            if (this.storageTab != null) {
                if (!this.storageTab.isAtTopElseGoUp()) {
                    return;
                }
            }
        }
        // The finish happens in onComplete, so the screen closes only after the ad flow calls
        // back.
        showAd(new AdCallback() {
            @Override
            public void onComplete() {
                setResult(RESULT_OK);
                ChooseFileActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_done: {
                // Done only calls cancelLoad on the current page's tab and leaves the activity
                // open.
                if (this.viewPager.getCurrentItem() == 1) {
                    if (this.storageTab != null) {
                        this.storageTab.cancelLoad();
                    }
                } else {
                    if (this.mediaStoreTab != null) {
                        this.mediaStoreTab.cancelLoad();
                    }
                }
                break;
            }
            case android.R.id.home: {
                this.homePressed = true;
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Both tabs must exist before a page change can update the title and start loading; the
        // adapter fills these fields as pages are created.
        if (this.actionBar == null || this.storageTab == null
                || this.mediaStoreTab == null) {
            return;
        }
        try {
            if (position == 0) {
                actionBar.setTitle(R.string.label_action_choose_file);
                this.mediaStoreTab.startLoading();
            } else {
                // The storage page updates the title and starts loading only when it has a current
                // folder.
                if (this.storageTab.currentFolder != null) {
                    actionBar.setTitle(this.storageTab.currentFolder.getAbsolutePath());
                    this.storageTab.startLoading();
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Fixed two-page adapter; the page count comes from the titles list, and any position other
     * than 0 builds the storage tab.
     */
    class TabPagerAdapter extends PagerAdapter {
        private final List<String> pageTitles;

        TabPagerAdapter(List<String> pageTitles) {
            this.pageTitles = pageTitles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public int getCount() {
            return pageTitles.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                // The boolean argument picks the tab's mode, true for the media-store page; its
                // folder callback always resets the title to the fixed label, but only while page
                // 0 is showing.
                mediaStoreTab = new ChooseFileTabView(ChooseFileActivity.this, true) {
                    @Override
                    public void onFolderSelected(File currentFolder) {
                        if (actionBar != null
                                && viewPager.getCurrentItem() == 0) {
                            actionBar.setTitle(R.string.label_action_choose_file);
                        }
                    }
                };
                container.addView(mediaStoreTab);
                return mediaStoreTab;
            } else {
                storageTab = new ChooseFileTabView(ChooseFileActivity.this, false) {
                    @Override
                    public void onFolderSelected(File currentFolder) {
                        // The title shows the folder path only while the storage page is visible
                        // and the folder has a non-empty path, so callbacks from the hidden page
                        // never overwrite the other page's title.
                        if (actionBar != null
                                && viewPager.getCurrentItem() == 1
                                && currentFolder != null
                                && !TextUtils.isEmpty(currentFolder.getAbsolutePath())) {
                            actionBar.setTitle(currentFolder.getAbsolutePath());
                        }
                    }
                };
                container.addView(storageTab);
                return storageTab;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as instantiateItem returns the added tab view.
            return view == object;
        }
    }
}

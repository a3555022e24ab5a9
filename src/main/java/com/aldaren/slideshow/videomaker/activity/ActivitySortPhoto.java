/*
 * Lets the user reorder the selected photo paths by dragging them in a three-column grid and
 * returns the list to the caller. The paths arrive in the "KEY_FILE_PATH" extra; an absent intent
 * or an empty list ends the activity at once with RESULT_OK and no data. A touch on an item's drag
 * handle (the adapter's drag listener) starts an ItemTouchHelper drag, and dragCallback moves the
 * item within the adapter's list. Done returns filePaths under "KEY_DATA_RESULT".
 */
package com.aldaren.slideshow.videomaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.aldaren.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.PhotoAdapter;
import unnamed.ToastUtils;

public class ActivitySortPhoto extends SuperActivity {
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    private ArrayList<String> filePaths;
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set as the adapter's drag listener; on ACTION_DOWN it starts a drag for the holder
     * containing the touched view and returns false so the event is not consumed. Every other case
     * returns true, consuming the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
                if (holder != null) {
                    itemTouchHelper.startDrag(holder);
                    return false;
                }
            }
            return true;
        }
    };
    /**
     * Dragging is allowed in all four directions, so items can move across rows and columns of the
     * grid; the swipe flags are 0.
     */
    private ItemTouchHelper.SimpleCallback dragCallback = new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.START | ItemTouchHelper.END
            , 0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder targetHolder) {
            try {
                // Items with different view types never swap places, which keeps each kind of cell
                // in its own region.
                if (currentHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
                int fromPosition = currentHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // Adjacent swaps shift every item between the two positions by one, the same as
                // remove and re-insert. Example: [A,B,C,D,E] from 1 to 4 swaps (1,2),(2,3),(3,4)
                // giving [A,C,D,E,B].
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(photoAdapter.getItems(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(photoAdapter.getItems(), i, i - 1);
                    }
                }
                photoAdapter.notifyItemMoved(fromPosition, toPosition);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Returns true even when the move throws, so ItemTouchHelper treats the move as done
            // and the error is only printed.
            return true;

        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        filePaths = intent.getStringArrayListExtra("KEY_FILE_PATH");
        if (filePaths == null || filePaths.isEmpty()) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        setContentView(R.layout.activity_sort_photo);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title shows how many photos were passed in.
            actionBar.setTitle(getString(R.string.label_photo_selected, String.valueOf(filePaths.size())));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }

        toolbar.setNavigationOnClickListener(backClickListener);

        recyclerView = findViewById(R.id.recycler_view_selected);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Cell width comes from the activity's getColumnWidth for 3 columns, matching the
        // GridLayoutManager span set below.
        photoAdapter = new PhotoAdapter(this, getColumnWidth(3), filePaths);
        photoAdapter.setDragListener(touchListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(photoAdapter);

        ToastUtils.showToast(this, R.string.toast_drag_photo);
    }

    @Override
    protected void onDestroy() {
        if (filePaths != null) {
            filePaths.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_done) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("KEY_DATA_RESULT", filePaths);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}

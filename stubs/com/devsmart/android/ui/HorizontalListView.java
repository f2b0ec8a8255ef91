/* Stand-in for the outside HorizontalListView widget, which no registry serves: a small working
 * horizontal list. It shows the adapter's views side by side, scrolls them with a finger drag or
 * by code, and tells its FullScrollListener when either end is reached. */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
    public interface FullScrollListener {
        void scrolled();

        void fullScrollRight();

        void fullScrollLeft();
    }

    private ListAdapter adapter;
    private FullScrollListener fullScrollListener;
    private int offset;
    private int contentWidth;
    private boolean enabled = true;
    private float lastX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        offset = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setFullScrollListener(FullScrollListener listener) {
        fullScrollListener = listener;
    }

    /** Scrolls so that the content starts x pixels left of the list's edge. */
    public void scrollTo(int x) {
        int max = Math.max(0, contentWidth - getWidth());
        int clamped = Math.max(0, Math.min(x, max));
        if (clamped != offset) {
            offset = clamped;
            requestLayout();
        }
        if (fullScrollListener != null) {
            if (clamped == max && max > 0) {
                fullScrollListener.fullScrollRight();
            } else if (clamped == 0) {
                fullScrollListener.fullScrollLeft();
            } else {
                fullScrollListener.scrolled();
            }
        }
    }

    /** Scrolls by delta pixels. */
    public void scrollTo2(int delta) {
        scrollTo(offset + delta);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Every adapter view is created anew with a null convertView and kept as a child, while the
     * devsmart widget adds only the views that fit and reuses removed ones.
     */
    private void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int widthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = -offset;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + offset;
    }

    /**
     * Only drags scroll here, and the list stops where the finger lifts, while the devsmart widget
     * keeps scrolling after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (enabled) {
                    scrollTo2((int) (lastX - event.getX()));
                }
                lastX = event.getX();
                return true;
            default:
                return true;
        }
    }
}

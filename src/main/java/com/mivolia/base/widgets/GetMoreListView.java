/*
 * Adds paging to a ListView: a scroll listener watches for the last data row to come into view and
 * calls the OnGetMoreListener. Three flags decide both whether to call and what the footer row
 * says. After each page the caller calls setHasMore or setNoMore, and calls getMoreComplete when
 * the request ends.
 */
package com.mivolia.base.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.base.R;
import com.mivolia.base.utils.DensityUtils;

/**
 * ListView that asks its listener for the next page when the user reaches the last row. It starts
 * with no more pages: setHasMore enables the request, onGetMore then fires once, and the next one
 * waits for getMoreComplete. The footer row shows the state and is not selectable or clickable,
 * so item positions stay those of the adapter's rows.
 */
public class GetMoreListView extends ListView {

    public interface OnGetMoreListener {
        void onGetMore();
    }

    private OnGetMoreListener onGetMoreListener;
    private TextView footerText;
    private boolean hasMore = false;
    /**
     * Separates a list that never had more pages, whose footer stays hidden, from one told there
     * are none, whose footer shows the end label.
     */
    private boolean noMoreShown = false;
    /**
     * Set just before onGetMore runs and cleared only by getMoreComplete; setHasMore and setNoMore
     * leave it alone.
     */
    private boolean loading = false;

    public GetMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The text sits in a wrapper, so hiding it leaves a footer row of no height.
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerText = new TextView(context);
        int padding = DensityUtils.dp2px(context, 12);
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.GRAY);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // isSelectable false keeps the footer out of clicks and selection; adding it here puts it
        // in place before any adapter is set.
        addFooterView(footer, null, false);
        updateFooter();

        // This is the view's only scroll listener; a later setOnScrollListener call on this list
        // replaces it, and page requests stop.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkGetMore(firstVisibleItem + visibleItemCount - 1, totalItemCount);
            }
        });
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        this.onGetMoreListener = listener;
    }

    /**
     * Ends the loading state, so the next time the end is reached asks again if more is set.
     */
    public void getMoreComplete() {
        loading = false;
        updateFooter();
    }

    /**
     * No further pages: the end of the list asks for nothing.
     */
    public void setNoMore() {
        hasMore = false;
        noMoreShown = true;
        updateFooter();
    }

    /**
     * Further pages exist: reaching the end of the list asks the listener for the next.
     */
    public void setHasMore() {
        hasMore = true;
        noMoreShown = false;
        updateFooter();
    }

    /**
     * Fires when the last adapter row (the one before the footer) is visible, the list has rows
     * and no request is running.
     */
    private void checkGetMore(int lastVisiblePosition, int totalItemCount) {
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (onGetMoreListener == null || !hasMore || loading || dataCount <= 0)
            return;
        // With no headers and 20 rows, totalItemCount is 21 with the footer, so the request fires
        // once position 19 is visible.
        if (lastVisiblePosition >= totalItemCount - getFooterViewsCount() - 1) {
            // loading is set before the callback, so scroll events raised while the listener adds
            // rows cannot fire a second request.
            loading = true;
            updateFooter();
            onGetMoreListener.onGetMore();
        }
    }

    private void updateFooter() {
        // loading outranks the other states: setNoMore during a request still shows the loading
        // label until getMoreComplete.
        if (loading) {
            footerText.setText(R.string.base_get_more_loading_label);
            footerText.setVisibility(View.VISIBLE);
        } else if (hasMore) {
            footerText.setText(R.string.base_get_more_label);
            footerText.setVisibility(View.VISIBLE);
        } else if (noMoreShown) {
            footerText.setText(R.string.base_get_more_no_more_label);
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }
}

/*
 * A list that loads pages on demand. When scrolling comes to rest with the last row in view, it
 * shows a loading footer and calls the registered LoadMoreListener. It then ignores further
 * triggers until finishLoading is called.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talmevan.xbird.R;

public class PagingListView extends ListView implements AbsListView.OnScrollListener {
    private View footerView;

    private View loadLayout;

    boolean isLoading;

    private LoadMoreListener loadMoreListener;

    int totalItems;
    int lastVisibleItem;

    public PagingListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context mContext) {
        // The footer is added in every constructor, so the list always has one extra row that
        // totalItemCount counts.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.lx_footer_layout, null);
        loadLayout = footerView.findViewById(R.id.load_layout);
        loadLayout.setVisibility(GONE);
        addFooterView(footerView);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load the next page once scrolling stops at the end of the list
        if (totalItems == lastVisibleItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // isLoading stops repeated idle events at the end from requesting the same page twice.
            if (!isLoading) {
                isLoading = true;
                loadLayout.setVisibility(VISIBLE);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the last visible position, so it equals the total only when the last
        // row is shown. For example, first 10 with 5 visible and 15 total gives 15 == 15.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totalItems = totalItemCount;
    }

    /**
     * The caller must call this when a page arrives, or no further load is ever requested.
     */
    public void finishLoading() {
        isLoading = false;
        loadLayout.setVisibility(GONE);
    }

    public void setInterface(LoadMoreListener loadMoreInterface) {
        loadMoreListener = loadMoreInterface;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}

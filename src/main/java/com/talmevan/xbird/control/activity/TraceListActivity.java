/*
 * Lists stored traces from TraceDao in pages and opens a preview of the one tapped. The right
 * title text switches edit mode on and off; its selected state is the only record of that mode.
 * Every redraw goes through showTraces, which builds the adapter once and afterwards only
 * refreshes it with the current list and mode. Loading more raises the query limit by five and
 * re-reads the list from the start. Back first leaves edit mode, then closes the screen.
 */
package com.talmevan.xbird.control.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.database.trace.TraceDao;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.Logger;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.widget.PagingListView;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.control.adapter.TravelPlanAdapter;
import com.talmevan.xbird.mode.bean.CacheTrace;

import java.util.List;

public class TraceListActivity extends BaseActivity implements PagingListView.LoadMoreListener {
    private TopView topView;
    private PagingListView listView;
    private TravelPlanAdapter adapter;
    /**
     * Grows by 5 on each load-more, so the query limit is 5, 10, 15 and so on.
     */
    private int pageSize = 5;
    /**
     * Replaced on each query; clicks on list items look up this field, so they always see the
     * latest list.
     */
    private List<CacheTrace> traces;
    private BaseTextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        // Times the first database read and logs the elapsed milliseconds.
        long time = System.currentTimeMillis();
        TraceDao dao = new TraceDao(this);
        traces = dao.queryLatest(pageSize, "date", false);
        Logger.errorWithTag(TraceListActivity.class.getSimpleName(), "数据库读取：" + (System.currentTimeMillis() - time));
        // A null result leaves the empty view and the list as the layout set them.
        if (traces != null) {
            showTraces(traces, false);
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_travel_plan);
        topView = findViewById(R.id.topview);
        listView = findViewById(R.id.trace_listView);
        emptyView = findViewById(R.id.default_tx);
        topView.setTitle(getString(R.string.mine_trace));
        topView.setRightTextViewText(getResources().getString(R.string.edit));
        topView.getRightText().setOnClickListener(editClickListener);
        // Back is handled on ACTION_UP; returning true consumes the whole gesture so the later
        // events reach this listener.
        topView.getLeftlayout().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onBackPressed();
                }
                return true;
            }
        });
        // Registers this activity as the list's load-more callback, handled by onLoadMore.
        listView.setInterface(this);
    }

    private void showTraces(final List<CacheTrace> traceList, boolean showDelete) {
        // An empty or null list shows the empty view and returns without touching the adapter.
        if (traceList == null || traceList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The adapter and its action listener are created on the first non-empty list only; later
        // calls pass the new list and the delete flag to updateRecords.
        if (adapter == null) {
            adapter = new TravelPlanAdapter(this, traceList);
            adapter.setOnTravelPlanActionListener(new TravelPlanAdapter.OnTravelPlanActionListener() {

                @Override
                public void onTraceClick(int position) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("traceBean", traces.get(position));
                    navigateTo(TracePreviewActivity.class, bundle);
                }

                @Override
                public void onRecordDeleted(CacheTrace trace, int position) {
                    // Deleting the item at position 0 also turns edit mode off and restores the
                    // "edit" label.
                    if (position == 0) {
                        if (topView.getRightText().isSelected()) {
                            topView.getRightText().setSelected(false);
                            topView.setRightTextViewText(getResources().getString(R.string.edit));
                        }
                    }
                    // The trace is removed from the database through a fresh DAO.
                    new TraceDao(TraceListActivity.this).remove(trace);
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.updateRecords(traceList, showDelete);
        }

    }

    DebouncedClickListener editClickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.txt_right:
                    // With nothing loaded, the edit toggle does nothing.
                    if (traces == null || traces.size() <= 0)
                        return;
                    // The selected state of the right text is the edit-mode flag; each tap flips
                    // it, swaps the label between edit and cancel, and redraws with delete
                    // controls shown or hidden.
                    if (topView.getRightText().isSelected()) {
                        topView.getRightText().setSelected(false);
                        topView.setRightTextViewText(getResources().getString(R.string.edit));
                        showTraces(traces, false);
                    } else {
                        topView.getRightText().setSelected(true);
                        topView.setRightTextViewText(getResources().getString(R.string.cancel));
                        showTraces(traces, true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and redraws the list without delete controls.
        if (topView.getRightText().isSelected()) {
            topView.getRightText().setSelected(false);
            topView.setRightTextViewText(getResources().getString(R.string.edit));
            showTraces(traces, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadMore() {
        // Grows the limit and re-queries from the start. The list is redrawn in the current mode.
        pageSize += 5;
        TraceDao dao = new TraceDao(this);
        traces = dao.queryLatest(pageSize, "date", false);
        if (traces != null) {
            // Passing the current selected state keeps delete controls visible if the user is
            // editing when more rows load.
            showTraces(traces, topView.getRightText().isSelected());
        }
        // Loading stops when the query returns no more rows than the limit, or nothing at all. For
        // example, with a limit of 10 and 8 stored traces, finishLoading is called.
        if (traces == null || pageSize >= traces.size()) {
            listView.finishLoading();
        }
    }
}

/*
 * Base for the home page search result lists. It binds a subclass-built adapter to a list view,
 * requests the next page when the list is scrolled to its end, and routes item clicks to
 * OnItemSelected. Subclasses build the adapter in their constructor and override loadData, calling
 * super first and then starting an AsyncNetWorkTask; results arrive through the ResponseCallBack
 * methods. Call init once after construction.
 */
package com.evrovan.medicalrecord.module;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evrovan.medicalrecord.callback.ListItemCallback;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;

/**
 * 主页搜索结果的Module
 */

public abstract class AbstractSearchModule implements ResponseCallBack {
    protected String query;
    protected AbsListView mListView;
    protected ListItemCallback callback;
    protected AsyncNetWorkTask task;
    protected BaseAdapter adapter;

    /**
     * start is the paging offset that subclasses advance for each received element.
     * firstVisibleItem and visibleItemCount mirror the latest onScroll values for the end-of-list
     * check.
     */
    protected int start;
    protected int firstVisibleItem;
    protected int visibleItemCount;

    protected boolean isOnScroll;

    public AbstractSearchModule(AbsListView mListView, ListItemCallback callback, boolean isOnScroll) {
        this.mListView = mListView;
        this.callback = callback;
        this.isOnScroll = isOnScroll;
        start = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
    }

    public void init() {
        // Nothing is bound while the adapter is null, so the subclass constructor must set it
        // before init runs.
        if (mListView != null && adapter != null) {
            mListView.setAdapter(adapter);
            initScroll();
        }
    }

    protected void initScroll() {
        // Both the scroll listener and the item click listener are attached only when isOnScroll
        // is true.
        if (mListView != null && isOnScroll) {
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (null != view.getAdapter()) {
                            int count = view.getAdapter().getCount();
                            if (count > 0) {
                                // 滚动到最后一项时加载下一页
                                if (count - 1 == firstVisibleItem + visibleItemCount - 1) {
                                    if (isOnScroll)
                                        loadData(query);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    AbstractSearchModule.this.firstVisibleItem = firstVisibleItem;
                    AbstractSearchModule.this.visibleItemCount = visibleItemCount;
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions at or past the adapter's count are ignored, so only real adapter
                    // items reach OnItemSelected.
                    if (parent.getAdapter() != null && position < parent.getAdapter().getCount()) {
                        OnItemSelected(parent.getAdapter().getItem(position));
                    }
                }
            });
        }

    }

    public void loadData(String query) {
        this.query = query;
        // The previous task is flagged stopped before the subclass starts its replacement.
        if (task != null)
            task.setStopped(true);
    }

    public void finish() {
        if (task != null)
            task.setStopped(true);
    }

    protected abstract void OnDataLoadCompleted();

    protected abstract void OnItemSelected(Object object);
}

/*
 * Stand-in for TFAbsListView of the third-party "tiffany" list library, which no registry
 * serves. It is a platform ListView (AbsListView can't be subclassed outside android.widget)
 * whose scroll listener gets the TF list and whose context menus carry
 * TFAdapterView.AdapterContextMenuInfo.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class TFAbsListView extends ListView {

    /** Same callbacks and scroll states as AbsListView.OnScrollListener. */
    public interface OnScrollListener {
        void onScroll(TFAbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);

        void onScrollStateChanged(TFAbsListView view, int scrollState);
    }

    public TFAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final OnScrollListener l) {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                l.onScroll(TFAbsListView.this, first, visible, total);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                l.onScrollStateChanged(TFAbsListView.this, scrollState);
            }
        });
    }

    @Override
    protected ContextMenuInfo getContextMenuInfo() {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) super.getContextMenuInfo();
        if (info == null) {
            return null;
        }
        return new TFAdapterView.AdapterContextMenuInfo(info.targetView, info.position, info.id);
    }
}

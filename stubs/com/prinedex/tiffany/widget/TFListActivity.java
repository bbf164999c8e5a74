/*
 * Stand-in for TFListActivity of the third-party "tiffany" list library, which no registry
 * serves. It is the platform ListActivity whose list is a TFListView.
 */
package com.prinedex.tiffany.widget;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

public class TFListActivity extends ListActivity {

    @Override
    public TFListView getListView() {
        return (TFListView) super.getListView();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        onListItemClick((TFListView) l, v, position, id);
    }

    /** Called when a row of the list is clicked; position is the list position. */
    protected void onListItemClick(TFListView l, View v, int position, long id) {
    }
}

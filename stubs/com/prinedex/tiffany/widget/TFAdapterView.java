/*
 * Stand-in for TFAdapterView of the third-party "tiffany" list library, which no registry
 * serves. Only its context-menu info type is used: the TF lists hand it out on a long press.
 */
package com.prinedex.tiffany.widget;

import android.view.View;
import android.widget.AdapterView;

public class TFAdapterView {

    public static class AdapterContextMenuInfo extends AdapterView.AdapterContextMenuInfo {

        public AdapterContextMenuInfo(View targetView, int position, long id) {
            super(targetView, position, id);
        }
    }
}

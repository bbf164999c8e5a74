/*
 * Stand-in for TFListView of the third-party "tiffany" list library, which no registry serves.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TFListView extends TFAbsListView {

    public TFListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

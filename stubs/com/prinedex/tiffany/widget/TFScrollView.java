/*
 * Stand-in for TFScrollView of the third-party "tiffany" list library, which no registry
 * serves. It is the platform ScrollView.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TFScrollView extends ScrollView {

    public TFScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

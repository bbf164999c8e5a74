/*
 * Declares an empty package-private class that has no members and no behaviour.
 */
package com.prinedex.tiffany.widget;

class TFAnimatedListView$1 {

}

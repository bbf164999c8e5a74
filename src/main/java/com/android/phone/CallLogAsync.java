/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.phone;

public class CallLogAsync {
}

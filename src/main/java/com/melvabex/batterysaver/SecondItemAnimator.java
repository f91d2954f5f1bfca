/*
 * Item animator of the waste-check list: the default add, remove and move animations.
 */
package com.melvabex.batterysaver;

import android.support.v7.widget.DefaultItemAnimator;

public class SecondItemAnimator extends DefaultItemAnimator {
}

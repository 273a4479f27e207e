/*
 * A GridLayoutManager with the given span count and the default vertical orientation, adding no
 * behaviour.
 */
package com.lordavia.common.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class WrapGridLayoutManager extends GridLayoutManager {
    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}

/*
 * A bare View with no drawing or touch handling of its own; only the inflation constructor exists,
 * so layouts can declare it.
 */
package com.lordavia.rhythmicprogrammer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The letter index beside a track list. The music picker's layout has none, so its reference
 * stays empty and the picker only hides or shows it.
 */
public class SideBar extends View {
    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

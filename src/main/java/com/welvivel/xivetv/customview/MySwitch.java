/*
 * Adds no behaviour to Switch; it has only the two-argument constructor a layout uses when it
 * inflates the view.
 */
package com.welvivel.xivetv.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's on/off switch.
 */
public class MySwitch extends Switch {
    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

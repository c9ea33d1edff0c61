/*
 * The parent's height constraint is handed to LinearLayout as the width constraint too, so the
 * measured width follows the height.
 */
package com.garbevan.finddifanimal;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout as wide as it is high.
 */
public class SquareLayoutHorisontal extends LinearLayout {

    public SquareLayoutHorisontal(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}

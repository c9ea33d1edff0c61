package com.garbevan.finddifanimal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The age slider: 0 (nothing chosen) to 60, which stands for 60 and above.
 */
public class HorisontalSeekBar extends SeekBar {

    public HorisontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so any max given in the layout is replaced by 60.
        setMax(60);
    }
}

package com.garbevan.finddifanimal;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text, set through setTextAutoSize, shrinks from sourceTextSize (at most the
 * max text size) until it fits the view.
 */
public class AutoResizeTextView extends TextView {
    /**
     * The floor in pixels: shrinking stops here even if the text still overflows.
     */
    private static final float MIN_TEXT_SIZE = 8f;

    /** The size, in pixels, that the text starts from before it shrinks to fit. */
    public float sourceTextSize;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both start at the size from the layout. The text starts from the smaller of the two, so
        // a larger max has no effect.
        sourceTextSize = getTextSize();
        maxTextSize = sourceTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /** Sets the text size to size dp at the given density, as the size to start from. */
    public void setTextSizeFull(int size, float density) {
        sourceTextSize = size * density;
        maxTextSize = sourceTextSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sourceTextSize);
    }

    public void setTextAutoSize(CharSequence text) {
        setText(text);
        // Before the first layout the width and height are 0 and resizeText returns; onSizeChanged
        // fits the text once the view has a size.
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    private void resizeText(int width, int height) {
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (textWidth <= 0 || textHeight <= 0 || text.length() == 0) return;

        // A copy, so measuring at trial sizes leaves the view's own paint as it is.
        TextPaint paint = new TextPaint(getPaint());
        float size = Math.min(sourceTextSize, maxTextSize);
        while (size > MIN_TEXT_SIZE && heightAt(text, paint, size, textWidth) > textHeight) size -= 1f;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private static int heightAt(CharSequence text, TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build().getHeight();
    }
}

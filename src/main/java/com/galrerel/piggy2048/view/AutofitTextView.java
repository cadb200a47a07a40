/*
 * Shrinks the font so the text fits the view's width within its line limit. Each change of text,
 * requested size, line count or width runs refitText. It tries sizes from maxTextSize downward in
 * one-pixel steps, measures each with a StaticLayout, and applies the first size that fits, never
 * going below minTextSize.
 */
package com.galrerel.piggy2048.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks (from the size it was given down to 8sp) until it fits its
 * width within its line count (setLines / maxLines).
 */
public class AutofitTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The size from the style or XML becomes the upper limit.
        maxTextSize = getTextSize();
        // 8sp converted to pixels for this screen, for example 16 px where the scaled density is
        // 2.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The size given here is the largest the text may take.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns pixels, so whatever unit the caller used, the limit is stored in px.
        maxTextSize = getTextSize();
        refitText();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone does not change how the text wraps, so it does not refit.
        if (w != oldw) {
            refitText();
        }
    }

    private void refitText() {
        // Runs from TextView's constructor too, before the sizes are known.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || maxTextSize <= 0) {
            return;
        }
        // TextView reports -1 when no line limit is set; the check below then accepts the first
        // size tried.
        int maxLines = getMaxLines();
        CharSequence text = getText();
        // A copy, so measuring at trial sizes leaves the view's own paint untouched.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (maxLines < 0 || layout.getLineCount() <= maxLines) {
                break;
            }
            // Example: max 40 px, min 16 px. The loop tries 40, 39 and so on. If 17 still needs
            // too many lines, size becomes 16, the loop stops, and 16 is applied without being
            // measured.
            size -= 1;
        }
        // Steps of one can overshoot the minimum, for example max 16.5, min 16 gives 15.5, which
        // is raised back to 16.
        size = Math.max(size, minTextSize);
        if (size != getTextSize()) {
            // Calls the superclass so that maxTextSize keeps the caller's size as the limit
            // instead of the fitted one.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}

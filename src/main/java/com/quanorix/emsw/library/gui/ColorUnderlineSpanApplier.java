/*
 * Marks a range of spannable text with a fixed foreground color and an underline. MarkupTextHelper
 * uses it for text found between "[[" and "]]".
 */
package com.quanorix.emsw.library.gui;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

final class ColorUnderlineSpanApplier implements SpanApplier {
    final int color;

    ColorUnderlineSpanApplier(int color) {
        this.color = color;
    }

    public void applySpan (Spannable spannable, int start, int end) {
        spannable.setSpan (new ForegroundColorSpan (color), start, end, 0);
        spannable.setSpan (new UnderlineSpan (), start, end, 0);
    }
}

/*
 * Turns markup strings into styled text for text views. Text between "[[" and "]]" is shown
 * without the brackets in a colored, underlined style, and a "[[;]]" marker can be drawn as an
 * image. Styling is delegated to a SpanApplier, so the bracket scanning stays separate from how
 * the text looks.
 */
package com.quanorix.emsw.library.gui;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class MarkupTextHelper {

    private static Spannable toSpannable (String input, int color) {
        return buildSpannable (input, "[[", "]]", new ColorUnderlineSpanApplier (color));
    }

    // Strips the delimiters and applies a span to each enclosed part
    private static Spannable buildSpannable (String input, String openingDelim, String closingDelim, SpanApplier spanApplier) {
        // Counts the delimiter characters removed so far, so positions in the input can be shifted
        // to positions in the built text.
        int offset = 0;
        SpannableStringBuilder string = new SpannableStringBuilder ();
        int position = 0;
        while (position < input.length ()) {
            int currentOpeningPos = input.indexOf (openingDelim, position);
            int currentClosingPos = input.indexOf (closingDelim, position);
            // If either delimiter is missing from here on, the rest of the input is copied
            // unchanged.
            if ( (currentOpeningPos < 0) || (currentClosingPos < 0) ) {
                string.append (input.substring (position));
                break;
            }

            string.append (input.substring (position, currentOpeningPos));

            String innerSpan = input.substring ("[[".length () + currentOpeningPos, currentClosingPos);
            string.append (innerSpan);

            // Example: for "ab[[cd]]e" the brackets sit at 2 and 6, so start is 2 and end is 6 - 0
            // - 2 = 4. That range covers "cd" in the output "abcde".
            int start = currentOpeningPos - offset;
            int end = currentClosingPos - offset - openingDelim.length ();
            spanApplier.applySpan (string, start, end);

            position = "]]".length () + currentClosingPos;
            offset += openingDelim.length () + closingDelim.length ();
        }

        return string;
    }

	public static void setTextWithImage (String text, Drawable drawable,
												TextView textView) {
		SpannableString ss = new SpannableString(text);
		drawable.setBounds (0, 0, drawable.getIntrinsicWidth (), drawable.getIntrinsicHeight ());
		if (text.contains("[[;]]"))
		{
			int tagLoc = text.indexOf("[[;]]");
			ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
			// The image span covers the five marker characters at their first occurrence; without
			// the marker the text view is left unchanged.
			ss.setSpan(span, tagLoc, "[[;]]".length() + tagLoc, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			textView.setText(ss);
		}
	}

    public static void setSpannedText (String text, TextView textView, int color) {
        textView.setText (toSpannable (text, color), TextView.BufferType.SPANNABLE);
    }
}

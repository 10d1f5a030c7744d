package com.quanorix.emsw.library.gui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A header TextView that shrinks its text until it fits on the lines it has.
 */
public class AutoResizeTextView extends TextView
{
	private static final float MIN_TEXT_SIZE = 8;
	private final float myMaxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		myMaxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after)
	{
		super.onTextChanged(text, start, before, after);
		resizeText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}

	/**
	 * Sets the largest text size, down to a small minimum, at which the text fits the view.
	 */
	public void resizeText()
	{
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (width <= 0 || height <= 0 || getText().length() == 0)
			return;
		TextPaint paint = new TextPaint(getPaint());
		float size = myMaxTextSize;
		while (size > MIN_TEXT_SIZE)
		{
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			if (layout.getHeight() <= height)
				break;
			size -= 1;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}

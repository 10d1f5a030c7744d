/*
 * Callback receiving a text view and its new large and small sizes.
 */
package com.quanorix.emsw.library.gui;

import android.widget.TextView;

public interface OnTextScaleListener {
	public abstract void onTextScaled(TextView uiNotifier,
			float newSizeLarge, float newSizeSmall);
}

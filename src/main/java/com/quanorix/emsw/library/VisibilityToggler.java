/*
 * Shows or hides views in response to item taps and holds, acting only when the given filter
 * matches the item. A tap sets VISIBLE and a hold sets GONE; in both cases an EditText also has
 * its text emptied and a RightSpinner is cleared. A LinearLayout that matches passes the same
 * state down to every child, and to their children in turn. The tap-with-secondary variant hides
 * one view and shows another. Each handler returns true when the view it was given was changed.
 */
package com.quanorix.emsw.library;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanorix.emsw.library.gui.RightSpinner;
import com.quanorix.emsw.library.gui.RightSpinnerMulti;

public class VisibilityToggler implements ItemTapHandler {
	/**
	 * Types are checked in this order; any other view type is left unchanged and yields false.
	 */
	private boolean applyVisibility(ItemFilter itemFilter, Object item,
			int newState, View view) {
		boolean modifiedEditText = false;
		if (view instanceof EditText) {
			modifiedEditText = applyEditTextVisibility(itemFilter, item,
					newState, (EditText) view);
		} else if (view instanceof RightSpinner) {
			modifiedEditText = applySpinnerVisibility(itemFilter, item,
					newState, (RightSpinner) view);
		} else if (view instanceof RightSpinnerMulti) {
			modifiedEditText = applyMultiSpinnerVisibility(itemFilter, item,
					newState, (RightSpinnerMulti) view);
		} else if (view instanceof LinearLayout) {
			// Since the filter tests the item and not the view, a matching layout means each child
			// matches as well.
			if (applyLayoutVisibility(itemFilter, item, newState,
					(LinearLayout) view)) {
				modifiedEditText = true;
				// Child results are ignored; the return value reflects only the layout's own
				// change.
				for (int i = 0; i < ((LinearLayout) view).getChildCount(); ++i) {
					applyVisibility(itemFilter, item, newState,
							((LinearLayout) view).getChildAt(i));
				}
			}
		}

		return modifiedEditText;
	}

	private boolean applyEditTextVisibility(ItemFilter itemFilter,
			Object item, int newState, EditText view) {
		boolean modifiedEditText = false;
		if (itemFilter != null && item != null && view != null) {
			if (itemFilter.matches(item)) {
				view.setVisibility(newState);
				// Text is emptied on both show and hide.
				view.setText("");
				modifiedEditText = true;
			}
		}
		return modifiedEditText;
	}

	private boolean applyLayoutVisibility(ItemFilter itemFilter,
			Object item, int newState, LinearLayout view) {
		boolean modifiedEditText = false;
		if (itemFilter != null && item != null && view != null) {
			if (itemFilter.matches(item)) {
				view.setVisibility(newState);
				modifiedEditText = true;
			}
		}
		return modifiedEditText;
	}

	private boolean applySpinnerVisibility(ItemFilter itemFilter,
			Object item, int newState, RightSpinner view) {
		boolean modifiedEditText = false;
		if (itemFilter != null && item != null && view != null) {
			if (itemFilter.matches(item)) {
				view.setVisibility(newState);
				// The spinner is cleared whether it is being shown or hidden.
				view.clear();
				modifiedEditText = true;
			}
		}
		return modifiedEditText;
	}

	private boolean applyMultiSpinnerVisibility(ItemFilter itemFilter,
			Object item, int newState, RightSpinnerMulti view) {
		boolean modifiedEditText = false;
		if (itemFilter != null && item != null && view != null) {
			if (itemFilter.matches(item)) {
				// Unlike the single spinner, the multi spinner keeps its contents.
				view.setVisibility(newState);
				modifiedEditText = true;
			}
		}
		return modifiedEditText;
	}

/*
 * ItemTapHandler implementation
 */
	@Override
	public boolean onItemTap(ItemFilter itemFilter, Object item, View view) {
		return applyVisibility(itemFilter, item, View.VISIBLE, view);
	}

	@Override
	public boolean onItemTapWithSecondary(ItemFilter itemFilter,
			Object item, View primaryView, View secondaryView) {
		boolean modifiedEditText = false;

		// All four arguments must be non-null, otherwise nothing changes and false is returned.
		if (itemFilter != null && item != null && primaryView != null
				&& secondaryView != null) {
			if (itemFilter.matches(item)) {
				if (primaryView != null) {
					// The primary view is hidden with GONE and the secondary shown; neither has
					// its contents cleared.
					primaryView.setVisibility(View.GONE);
				}

				if (secondaryView != null) {
					secondaryView.setVisibility(View.VISIBLE);
				}
				modifiedEditText = true;
			}
		}

		return modifiedEditText;
	}

	@Override
	public boolean onItemHold(ItemFilter itemFilter, Object item, View view) {
		return applyVisibility(itemFilter, item, View.GONE, view);
	}
}

package com.quanorix.emsw.securityaudit.audit;

import android.content.Context;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.PreferenceStore;

import java.io.Serializable;

/**
 * Base for one audit check, holding its display texts and whether it takes part in on-demand runs.
 * Items start enabled.
 */
public abstract class AuditItem implements Auditable, Serializable {
	protected final Context context;
	protected String name;
	protected String description;
	protected boolean enabled;
	protected String summaryText;

	public abstract void audit(PreferenceStore settings);

	/**
	 *
	 * @param name the name
	 * @param description the description
	 * @param summaryText the summary
	 * @param context the context
	 */
	public AuditItem(String name, String description, String summaryText, Context context) {
		this.context = context;
		this.name = name;
		this.description = description;
		this.summaryText = summaryText;
		this.enabled = true;
	}

	/**
	 * @return the mask
	 */
	public int getMask() {return 0;}

	/**
	 * @return the color for the given result
	 */
	public int getResultColor(ResultLevel result) {
		// Returns a resolved color value, not a resource id. Levels without a case, such as
		// Neutral, stay black.
		int resourceId = context.getResources().getColor(R.color.black);
		switch (result) {
		case OK:
			resourceId = context.getResources().getColor(R.color.dark_green);
			break;
		case WARNING:
			resourceId = context.getResources().getColor(R.color.dark_yellow);
			break;
		case ERROR:
			resourceId = context.getResources().getColor(R.color.dark_red);
			break;
		}
		return resourceId;
	}

	/**
	 *
	 * @param enabled the enabled
	 */
	public void setEnabled(boolean enabled) {this.enabled = enabled;}

	/**
	 *
	 * @return the name
	 */
	public String getName() {return name;}

	/**
	 *
	 * @return the description
	 */
	public String getDescription() {return description;}

	/**
	 *
	 * @return true if enabled
	 */
	public boolean isEnabled() {return enabled;}

	/**
	 *
	 * @return the item toString
	 */
	@Override
	public abstract String toString();
}

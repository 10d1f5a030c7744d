/*
 * Bundles the icon, title and message resource ids and the activity class opened for one
 * notification state.
 */
package com.quanorix.emsw.library;

class NotificationSpec
{

	public int iconRes;
	public int titleRes;
	public int messageRes;
	public Class target;

	public NotificationSpec(
			final int iconRes,
			final int titleRes,
			final int messageRes,
			final Class target
			)
	{

		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		this.target = target;

	}

}

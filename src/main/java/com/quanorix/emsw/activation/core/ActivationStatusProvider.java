/*
 * Contract for reading and refreshing license state, trial status and the expiry warning, on top
 * of PeriodProvider.
 */
package com.quanorix.emsw.activation.core;

import com.quanorix.emsw.library.PeriodProvider;

public interface ActivationStatusProvider extends PeriodProvider
{
	LicenseState getState();

	ActivationState getStateObj();

	boolean isLicenseActive();

	void refresh();

	boolean isTrialLicense();

	boolean willExpireSoon();
}

/*
 * Callback that receives a LicenseState through its single update method.
 */
package com.quanorix.emsw.activation.core;

public interface ActivationStateListener
{
	void update(LicenseState licenseState);
}

/*
 * License states; the activation screen maps each one to its list of options.
 */
package com.quanorix.emsw.activation.core;

public enum LicenseState {

    Active, NotActivated,
    WillExpire, TrialWillExpire,
    Expired, TrialExpired};

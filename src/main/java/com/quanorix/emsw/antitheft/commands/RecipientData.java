package com.quanorix.emsw.antitheft.commands;

import java.io.Serializable;

/**
 * Serializable base of the stored recipient forms.
 */
public abstract class RecipientData implements Serializable {
}

package com.quanorix.emsw.antitheft.commands;

/**
 * Stored form read by RecipientStore2. A null contact id means the name and phones were saved
 * directly.
 */
public class RecipientRef extends RecipientData {
}

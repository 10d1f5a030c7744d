/*
 * Checked exception with no state; WipeWorker catches it to wait, reload items and retry.
 */
package com.quanorix.emsw.antitheft.commands;

class LocationException extends Exception {
}

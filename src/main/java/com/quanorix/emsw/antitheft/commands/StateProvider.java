/*
 * Computes PhoneLocker's next state from the last state, the waiting flag and a first-invocation
 * flag.
 */
package com.quanorix.emsw.antitheft.commands;

public interface StateProvider {
	public int computeState(int lastState, boolean waiting, boolean firstInvocation);
}

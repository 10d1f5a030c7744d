package com.quanorix.emsw.antitheft.commands;

/**
 * The remote commands an antitheft SMS can carry.
 */
public enum Command {
	Unknown, Lock, Wipe, Location, ResetPwd
}

/*
 * A Command with type 3 that builds an Updater from the application and settings. Its execute body
 * is empty, so version stays empty, getResult returns null and getError returns null.
 */
package com.quanorix.emsw.library.command.action;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;
import com.quanorix.emsw.update.download.Updater;

public class UpdateTask implements Command {

	private final ActivationStatusProvider license;
	private final Updater updater;
	private String version;

	public UpdateTask(EmsApplication instance, PreferenceStore settings) {
		this.license = instance;
		this.updater = new Updater(instance, settings);
		this.version = "";
	}

	@Override
	public int getType() {
		return 3;

	}

	@Override
	public void setPriority(int priority) {
		// we don't use this

	}

	@Override
	public void setArgument(Object arg) {
		// we don't use this

	}

	@Override
	public Object getResult() {
		// An empty version is reported as null, so callers see either a non-empty string or null.
		return "".equals(this.version) ? null : this.version;
	}

	@Override
	public CommandError getError() {
		return null;
	}

	@Override
	public void execute() {
	}
	
}

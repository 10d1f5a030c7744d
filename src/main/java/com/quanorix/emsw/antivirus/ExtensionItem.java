/*
 * Holds one file extension for the settings list, whether its box is ticked, and the tagged flag
 * ExtensionAdapter sets after inflating its row.
 */
package com.quanorix.emsw.antivirus;

public class ExtensionItem 
{
	String extension;		// extension
	boolean checked;		// checkBox
	boolean tagged;			// innerchecked

	public ExtensionItem() {}

	public String getExtension() { return this.extension; }
	public void setTagged(final boolean iTagged) { this.tagged = iTagged; }
	public boolean isChecked() { return this.checked; }
	public boolean isTagged() { return this.tagged; }
};

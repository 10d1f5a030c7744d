/*
 * Contract for saving and loading a raw recipient List under a string tag.
 */
package com.quanorix.emsw.antitheft.commands;

import java.util.List;

public interface RecipientStore {
	public boolean saveRecipients(String tag, List content);
	public List loadRecipients(String tag);
}

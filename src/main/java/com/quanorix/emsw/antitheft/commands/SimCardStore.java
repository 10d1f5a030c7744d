/*
 * Keeps saved SIM identities in a singleton list, loaded from and saved to simcards.sdf through a
 * SimCardFileIO. Every operation locks on the list, and getItems sorts it and then returns the
 * live list itself. A forced setReady replaces the list, while an unforced one appends only a
 * non-empty load.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.Context;

import com.quanorix.emsw.library.ListSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimCardStore implements ListSource {
	

    private static SimCardStore instance = null;
    private final RecipientStore storage;
    private final List simCards;
    
    private final String fileName = "simcards.sdf";

    public static synchronized SimCardStore getInstance(Context context) {

        if(instance == null) {
        	instance = new SimCardStore(context);
        }
        return instance;
    }
    
    @Override
    public boolean isReady() {

		synchronized (simCards) {
			return storage.saveRecipients(fileName, simCards);
		}
	}

	@Override
	public boolean setReady(boolean force) {
		// The file is read outside the lock. A null result returns false. An empty result returns
		// false unless forced, and a forced empty load clears the list and returns true.
		List f = storage.loadRecipients(fileName);
		boolean errcode = true;
		synchronized (simCards) {
			if (force && f != null) {
				simCards.clear();
				simCards.addAll(f);
			} else if(f != null && f.size() > 0){
				simCards.addAll(f);
			} else {
				errcode = false;
			}
		}
		return errcode;
	}

	@Override
	public List getItems() {

		synchronized (simCards) {
			Collections.sort(simCards, new SimCardComparator(this));
		}
		return simCards;
	}
	
	@Override
	public void reload() {
		
        synchronized (simCards) {
        	simCards.clear();
        }
	}

    public SimCardStore(Context context) {
  
        simCards = new ArrayList();
        storage = new SimCardFileIO(context);
    }
}

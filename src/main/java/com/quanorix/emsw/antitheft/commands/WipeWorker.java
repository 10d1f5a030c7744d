/*
 * Runs the wipe and repeats the whole sequence until one pass completes: prepare, checks, wipe of
 * the loaded items, clearing ANTITHEFT_WIPE_STARTED, then finish. A LocationException waits for
 * the controller and reloads the items before the next pass. Other failures pause 5 s first.
 */
package com.quanorix.emsw.antitheft.commands;

import com.quanorix.emsw.EmsApplication;

import java.util.List;

class WipeWorker implements Runnable {
	final WipeController controller;
	
	WipeWorker(WipeController controller) {
		this.controller = controller;
	}

	public void run() {
		boolean error = false;
		boolean wipeProgress = false;
		List<String> items = controller.loadItems();

		do {
			controller.prepare();
			try {
				controller.checkPrerequisites();
				controller.checkNetwork();
				controller.verifySettings();
				wipeProgress = true;
				// Only failures after this point drop the first item, so [a, b, c] becomes [b, c]
				// before the retry.
				WipeController.wipeItems(controller, items);

				error = false;
				wipeProgress = false;			
				
				((EmsApplication) controller.context.getApplicationContext()).getSettings().
						putInt("ANTITHEFT_WIPE_STARTED", 0);
				
				controller.finish();
			}
			catch (LocationException le) {
				// cleanup runs here and again in finally, so it runs twice per failed pass.
				controller.cleanup();
				
				// Wait until the controller stops waiting, then reload the items and retry
				while (controller.isWaiting()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
				}
				
				items = controller.loadItems();
				error = true;
			}
			catch (Exception e) {
				controller.cleanup();

				//If there was a progress, and we got error,  we have to remove the 1-st recipient
				if (wipeProgress) {
					if (items.size() > 0) {
						items.remove(0);
					}
					wipeProgress = false;
				}

				error = true;
				try {
					// Unlike the LocationException path, this retry does not reload the items.
					Thread.sleep(5000);
				} catch (InterruptedException e1) {}
			}
			finally {
				controller.cleanup();
			}
		}
		while (error);
	}
}

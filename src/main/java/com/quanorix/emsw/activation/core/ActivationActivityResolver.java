/*
 * Picks the activation screen class to launch. Feature 1 selects the market screen, otherwise
 * feature 5 selects the Japan screen, otherwise the web screen is used.
 */
package com.quanorix.emsw.activation.core;

import com.quanorix.emsw.activation.japan.JapanActivationActivity;
import com.quanorix.emsw.activation.market.MarketActivationActivity;
import com.quanorix.emsw.activation.web.WebActivationActivity;
import com.quanorix.emsw.library.FeatureChecker;

public class ActivationActivityResolver
{
	public static Class getActivityClass()
	{
		Class result = WebActivationActivity.class;
		// Feature 1 is checked first, so it wins when both features are active.
		if (FeatureChecker.isFeatureActive(1))
		{
			result = MarketActivationActivity.class;
		}
		else if (FeatureChecker.isFeatureActive(5))
		{
			result = JapanActivationActivity.class;
		}
		return result;
	}
}

package com.quanorix.emsw.library;

/**
 * The features this build ships. 1 market edition, 2 web edition, 4 program version check,
 * 5 japan edition, 6 uninstall questionnaire. This build is the web edition.
 */
public class FeatureChecker
{
	private static final int[] ACTIVE_FEATURES = { 2, 4, 6 };

	public static boolean isFeatureActive(int feature)
	{
		for (int active : ACTIVE_FEATURES)
		{
			if (active == feature)
				return true;
		}
		return false;
	}
}

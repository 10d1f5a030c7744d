package com.quanorix.emsw.library;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The features this build ships. 1 market edition, 2 web edition, 4 program version check,
 * 5 japan edition, 6 uninstall questionnaire. The build chooses the edition and writes its
 * features into features.properties beside this class; they are read once.
 */
public class FeatureChecker
{
	private static final int[] ACTIVE_FEATURES = readFeatures();

	private static int[] readFeatures()
	{
		Properties build = new Properties();
		try (InputStream in = FeatureChecker.class.getResourceAsStream("features.properties"))
		{
			build.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		String[] names = build.getProperty("features").split(",");
		int[] features = new int[names.length];
		for (int i = 0; i < names.length; i++)
			features[i] = Integer.parseInt(names[i].trim());
		return features;
	}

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

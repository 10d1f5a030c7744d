/*
 * Gathers device and account facts and fills a LicenseRequest with them for activation. The OS and
 * model helpers scan the output of the getprop command line by line, and getDbVersion asks the
 * native library for the version of the open database.
 */
package com.quanorix.emsw.activation.core;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.Tools;

public final class DeviceInfo {

	private DeviceInfo() {

	}

	/**
	 * Any exception stops the filling, so later fields stay unset and a partly filled request is
	 * still returned.
	 */
	public static LicenseRequest buildRequest(Context context) {
		LicenseRequest request = new LicenseRequest();
		try {
			String country = SimTools.getCountryName(context, SimTools
					.getImsi(context,false),
					1, 0);
			if (country.contains("unknow"))
				country = "US"; // US is default, if anything goes wrong
			request.setCountryCode(country);
			request.setEmailAddress(Tools.getGoogleAccountName(context));
			request.setNote(getDeviceModel());
			request.setPlatform(getAndroidVersion());
			request.setProduct(Tools.getBuildNumber());
			request.setVersion(Tools.getSoftwareVersion(context));
			request.setLocaleCode(getLanguageCode(context));
			request.setCustomCode(Tools.getNoneCode());
			// Passes true to getHwKey, while ActivationState builds its params with false.
			request.setEvCode(Tools.getHwKey(context,true));
			// ICode is the first six IMSI characters as bytes followed by the bytes from
			// Tools.sha1Bytes of the whole IMSI, Base64 encoded on one line.
			request
					.setICode(Base64.encodeToString(
							Tools
									.concatBytes(SimTools.getImsi(context,false)
											.substring(0, 6).getBytes(),
											Tools.sha1Bytes(SimTools.getImsi(
													context,false))),
							Base64.NO_WRAP));
		} catch (Exception e) {
			if (LogFile.debugLogging) {
				e.printStackTrace();
			}
		}
		return request;
	}

	/**
	 * Find out os version
	 * ro.build.version.full
	 * @return Os version in string representation 
	 */
	public static String getOsVersion(){
		// Returns empty text when getprop gives nothing, and the word null on an exception.
		String ret = "";
		try {
			String prop = Tools.executeCommand("getprop");
			if (prop == null)
				return ret;
			String[] propLines = prop.split("\n");
			for (int i=0; i< propLines.length; i++) {
				if (propLines[i].contains("[ro.build.version.full]"))
					ret = propLines[i].substring("[ro.build.version.full]".length()+1).trim();
				if (!Tools.isBlank(ret))
					break;
			}
		}
		catch (Exception ex) {
			ret = "null";
		}		
		return ret;
	}
	
	/**
	 * Find out device brand and model
	 * ro.product.model
	 * ro.product.brand
	 * @return model String representing Phone Model
	 */
	public static String getDeviceModel() {
		String model = "null";
		try {
			String prop = Tools.executeCommand("getprop");
			String productModel = "";
			String productBrand = "";
			if (prop != null) {
				String[] propLines = prop.split("\n");
				for (int i = 0; i < propLines.length; i++) {
					if (propLines[i].contains("[ro.product.model]"))
						productModel = propLines[i].substring(
								"[ro.product.model]".length() + 1).trim();
					if (propLines[i].contains("[ro.product.brand]"))
						productBrand = propLines[i].substring(
								"[ro.product.brand]".length() + 1).trim();
					// Stops once both values are found; if neither is found the result is a single
					// space.
					if (!Tools.isBlank(productModel) && !Tools.isBlank(productBrand))
						break;
				}
			}
			model = productBrand + " " + productModel;
		} catch (Exception ex) {
			// not a problem if this fails
			model = "null";
		}
		return model;
	}

	public static String getLanguageCode(Context context) {
		EmsApplication application = (EmsApplication) context
				.getApplicationContext();
		String code = application.getResources().getString(
				R.string.Language_code);
		return code;
	}

	public static String getAndroidVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getDbVersion() {
		int[] version = new int[2];
		int ret = Native.ScanIsDbOpened(version);
		// Only a return of 1 uses the array; slots holding 3 and 12 would give "3.12", and any
		// other result gives "Error".
		if (ret == 1)
			return version[0] + "." + version[1];
		return "Error";
	}
}

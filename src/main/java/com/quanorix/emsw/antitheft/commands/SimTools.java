/*
 * Reads SIM and device identifiers through Android's TelephonyManager and falls back to the
 * getprop shell command or to the fifteen-zero string "000000000000000" when a value is missing or
 * a read fails. getImsi is the central reader: createIdentity and getMccPrefix both call it
 * without hashing, and the three-character prefix that getMccPrefix returns is the form
 * getCountryName looks up when type is 0. createIdentity and createIdentityFor wrap identifiers
 * into DeviceIdentity objects, and createIdentityFor fills gaps before building one.
 * getCountryName translates between MCC codes, two-letter country codes and localized country
 * names. All methods are static and keep no state between calls.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;

/**
 * Naplņuje a vyhodnocuje informacie o SIM karte
 * 
 */
public class SimTools {

	/**
	 * Skoli vstupnz hodnoty do reprezentacie identity a vrati je spat.
	 * @param ctx kontext
	 * @param deviceId idencifikator zariadenia
	 * @return ret nova identita {@link DeviceIdentity}
	 */
	public static DeviceIdentity createIdentity(Context ctx, String deviceId) {
		// The IMSI is read in plain form (sha1 false), so the identity holds the raw value or the
		// fifteen-zero fallback from getImsi, never a hash.
		String subscriberId = SimTools.getImsi(ctx, false);
		return new DeviceIdentity(deviceId, subscriberId);
	}
    
	/**
	 * Skoli vstupnz hodnoty do reprezentacie identity a vrati je spat.
	 * Ak chyba identifikator sim karty, pouzije sa deviceId; ak chybaju oba, pouziju sa nuly.
	 * @param subscriberId identifikator sim karty
	 * @param deviceId idencifikator zariadenia
	 * @return ret nova identita {@link DeviceIdentity}
	 */
	public static DeviceIdentity createIdentityFor(String subscriberId, String deviceId) {
		// The fallback applies only when the SIM identifier is null or empty; a present SIM
		// identifier is kept even if deviceId is null, so the result can still carry a null
		// deviceId.
		if (subscriberId == null || subscriberId.length() == 0) {
			if (deviceId != null) {
				// Example: subscriberId "" and deviceId "351234" give an identity whose two fields
				// are both "351234".
				subscriberId = deviceId;
			} else {
				// Both identifiers are missing here, so both fields get the same fifteen-zero
				// value.
				deviceId = "000000000000000";
				subscriberId = "000000000000000";
			}
		}
		return new DeviceIdentity(subscriberId, deviceId);
	}
	
	/**
	 * Prikaz pre zistenie IMSI z linux prostredia.
	 * @return
	 */
	private static String readImsiFromProp() {
		// Starts empty, so when no ril.IMSI line is found the method returns "" rather than the
		// zero string; getImsi then treats that blank result as missing and substitutes zeros
		// itself.
		String resultImsi = "";
		String imsi = "ril.IMSI";
		String buffer;
		try {
			String getProperties = "getprop";

			// Runs the getprop shell command through Tools.executeCommand and expects its whole
			// output as one string, one property per line.
			buffer = Tools.executeCommand(getProperties);
			if (buffer != null) {

				String regex = "\n";
				// Splitting on "\n" turns the output into one entry per property, each of the form
				// "[name]: [value]".
				String[] properties = buffer.split(regex);
				if (properties != null) {
					for (int i = 0; i < properties.length; i++) {
						// Matches the bracketed key anywhere in the line; the first matching line
						// wins because of the break.
						if (properties[i].contains("[" + imsi + "]")) {
							// The offset skips "[", the key, "]", ":" and one more character.
							// Example: "[ril.IMSI]: [231011234567890]" has a key length of 8, so
							// substring(11) gives " [231011234567890]", and removing the brackets
							// and trimming leaves "231011234567890".
							resultImsi = properties[i].substring(imsi.length() + 3, properties[i].length()).replace("[", "").replace("]", "").trim();
							break;
						}
					}
				}

			}
			if (resultImsi == null) {
				resultImsi = "000000000000000";
			}
		} catch (Exception ex) {
			// The exception is written to the Android log only when LogFile.debugLogging is on;
			// the fallback value below is set either way.
			if (LogFile.debugLogging) {
				Log.e("Ems", String.valueOf(ex.getMessage()));
			}
			// Any failure while running the command or parsing its output yields the zero string
			// instead of propagating.
			resultImsi = "000000000000000";
		}
		return resultImsi;
	}

	/**
	 * Spolahlive volanie na ziskanie device id
	 * 
	 * @param context semafor programu
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// Every path below ends with a non-null value: the device ID from the manager or the
		// fifteen-zero string.
		TelephonyManager tMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {

			if (tMgr != null) {
				/** device id */
				deviceId = tMgr.getDeviceId();
				// TelephonyManager.getDeviceId can return null, for example on a device without
				// telephony hardware, so null is replaced by the zero string.
				if (deviceId == null)
					deviceId = "000000000000000";

			} else {
				// No telephony service was returned by the context, so there is nothing to query.
				deviceId = "000000000000000";
			}

		} catch (Exception ex) {
			// Any exception thrown by the manager call is logged in two events, first the message
			// and then the formatted stack trace; the message text names getIMSI although it is
			// logged from this method.
			LogHelper.getInstance().logEvent(
					4,
					LogConstants.levelErrorFlag,
					LogConstants.flagPassword,
					"SimMatchingTools.getIMSI().catch+=" + ex.getMessage());
			LogHelper.getInstance().logEvent(
					4,
					LogConstants.levelErrorFlag,
					LogConstants.flagPassword,
					"SimMatchingTools.getIMSI().printStackTrace+="
							+ LogHelper.FormatStackTrace(ex.getStackTrace()));
			// After logging, the caller still gets the zero string instead of an exception.
			deviceId = "000000000000000";
		}

		return deviceId;
	}

	/**
	 * Zisti meno krajiny podla mcc prefixu
	 * 
	 * @param ctx
	 *            kontext
	 * @param name
	 *            hledana hodnota (pri type 0 sa pouziju prve 3 znaky ako mcc prefix)
	 * @param langIndex
	 *            index stlpca tabulky, ktoreho hodnota sa vrati
	 *            (0 - mcc kod, 1 - dvojpismenkovy kod, 2 - meno krajiny)
	 * @param type
	 *            index stlpca tabulky, v ktorom sa hlada hodnota name
	 * @return ret najdena hodnota, alebo "unknow" ak sa nenasla
	 */
	public static String getCountryName(Context ctx, String name,
			int langIndex, int type) {

		String countryName = "";
		// For type 1 or 2 the input is matched as it is; only type 0 trims it to an MCC prefix.
		String code = name;
		if (type == 0) {
			// The input must be longer than three characters, so a bare three-digit MCC such as
			// "231" with type 0 returns "unknow" at once; pass the full IMSI or use type 0 with a
			// longer string.
			if (name.length() > 3) {
				code = name.substring(0, 3);

			} else
				return "unknow";
		}
		// Each row is {MCC, two-letter code, localized name}, and rows without a string resource
		// carry "unknow" as the name. The table, with all its resource lookups, is rebuilt on
		// every call, and type and langIndex must both lie in the range 0 to 2 or the indexing
		// throws.
		String[][] countries =
		{
			{"412", "AF", ctx.getResources().getString(R.string.Afghanistan)},
			{"276", "AL", ctx.getResources().getString(R.string.Albania)},
			{"603", "DZ", ctx.getResources().getString(R.string.Algeria)},
			{"544", "AS", "unknow"},	//american samoa
			{"213", "AD", ctx.getResources().getString(R.string.Andorra)},
			{"631", "AO", ctx.getResources().getString(R.string.Angola)},
			{"365", "AI", "unknow"},	//anguila
			{"344", "AG", ctx.getResources().getString(R.string.AntiguaBarbuda)},
			{"722", "AR", ctx.getResources().getString(R.string.Argentina)},
			{"283", "AM", ctx.getResources().getString(R.string.Armenia)},
			{"363", "AW", "unknow"},	//aruba
			{"505", "AU", ctx.getResources().getString(R.string.Australia)},
			{"232", "AT", ctx.getResources().getString(R.string.Austria)},
			{"400", "AZ", ctx.getResources().getString(R.string.Azerbaijan)},
			{"364", "BS", ctx.getResources().getString(R.string.Bahamas)},
			{"426", "BH", ctx.getResources().getString(R.string.Bahrain)},
			{"470", "BD", ctx.getResources().getString(R.string.Bangladesh)},
			{"342", "BB", ctx.getResources().getString(R.string.Barbados)},
			{"257", "BY", ctx.getResources().getString(R.string.Belarus)},
			{"206", "BE", ctx.getResources().getString(R.string.Belgium)},
			{"702", "BZ", ctx.getResources().getString(R.string.Belize)},
			{"616", "BJ", ctx.getResources().getString(R.string.Benin)},
			{"350", "BM", "unknow"},	//bermuda
			{"402", "BT", ctx.getResources().getString(R.string.Bhutan)},
			{"736", "BO", ctx.getResources().getString(R.string.Bolivia)},
			{"218", "BA", ctx.getResources().getString(R.string.BosniaHerzegovina)},
			{"652", "BW", ctx.getResources().getString(R.string.Botswana)},
			{"724", "BR", ctx.getResources().getString(R.string.Brazil)},
			{"348", "VG", "unknow"},				//virgin island - uk
			{"528", "BN", ctx.getResources().getString(R.string.Brunei)},
			{"284", "BG", ctx.getResources().getString(R.string.Bulgaria)},
			{"613", "BF", ctx.getResources().getString(R.string.BurkinaFaso)},
			{"642", "BI", ctx.getResources().getString(R.string.Burundi)},
			{"456", "KH", ctx.getResources().getString(R.string.Cambodia)},
			{"624", "CM", ctx.getResources().getString(R.string.Cameroon)},
			{"302", "CA", ctx.getResources().getString(R.string.Canada)},
			{"625", "CV", ctx.getResources().getString(R.string.CapeVerde)},
			{"346", "KY", "unknow"},				//cayman islands
			{"623", "CF", ctx.getResources().getString(R.string.CentralAfricanRepublic)},
			{"622", "TD", ctx.getResources().getString(R.string.Chad)},
			{"730", "CL", ctx.getResources().getString(R.string.Chile)},
			{"460", "CN", ctx.getResources().getString(R.string.China)},
			{"461", "CN", ctx.getResources().getString(R.string.China)},
			{"732", "CO", ctx.getResources().getString(R.string.Colombi)},
			{"654", "KM", ctx.getResources().getString(R.string.Comoros)},
			{"629", "CG", ctx.getResources().getString(R.string.Congo)},
			{"548", "CK", "unknow"},
			{"712", "CR", ctx.getResources().getString(R.string.CostaRica)},
			{"612", "CI", ctx.getResources().getString(R.string.CoteIvoire)},
			{"219", "HR", ctx.getResources().getString(R.string.Croatia)},
			{"368", "CU", ctx.getResources().getString(R.string.Cuba)},
			{"362", "CW", "unknow"},	//curacao
			{"280", "CY", ctx.getResources().getString(R.string.Cyprus)},
			{"230", "CZ", ctx.getResources().getString(R.string.CzechRepublic)},
			{"630", "CD", ctx.getResources().getString(R.string.Congo2)},
			{"638", "DJ", ctx.getResources().getString(R.string.Djibouti)},
			{"366", "DM", ctx.getResources().getString(R.string.Dominica)},
			{"370", "DO", ctx.getResources().getString(R.string.DominicanRepublic)},
			{"514", "TL", ctx.getResources().getString(R.string.EastTimor)},
			{"740", "EC", ctx.getResources().getString(R.string.Ecuador)},
			{"602", "EG", ctx.getResources().getString(R.string.Egypt)},
			{"706", "SV", ctx.getResources().getString(R.string.ElSalvador)},
			{"627", "GQ", ctx.getResources().getString(R.string.EquatorialGuinea)},
			{"657", "ER", ctx.getResources().getString(R.string.Eritrea)},
			{"248", "EE", ctx.getResources().getString(R.string.Estonia)},
			{"636", "ET", ctx.getResources().getString(R.string.Ethiopia)},
			{"750", "FK", "unknow"},				//Falkland Islands (Malvinas)
			{"288", "FO", "unknow"},					//Faroe Islands
			{"542", "FJ", ctx.getResources().getString(R.string.Fiji)},
			{"244", "FI", ctx.getResources().getString(R.string.Finland)},
			{"208", "FR", ctx.getResources().getString(R.string.France)},
			{"742", "GF", "unknow"},					//French Guiana
			{"547", "PF", "unknow"},							//French Polynesia
			{"628", "GA", ctx.getResources().getString(R.string.Gabon)},
			{"607", "GM", ctx.getResources().getString(R.string.Gambia)},
			{"282", "GE", ctx.getResources().getString(R.string.Georgia)},
			{"262", "DE", ctx.getResources().getString(R.string.Germany)},
			{"620", "GH", ctx.getResources().getString(R.string.Ghana)},
			{"266", "GI", "unknow"},						//Gibraltar
			{"202", "GR", ctx.getResources().getString(R.string.Greece)},
			{"290", "GL", "unknow"},						//Greenland
			{"352", "GD", ctx.getResources().getString(R.string.Grenada)},
			{"340", "GP", "unknow"},						//Guadeloupe
			{"535", "GU", "unknow"},						//Guam - USA
			{"704", "GT", ctx.getResources().getString(R.string.Guatemala)},
			{"611", "GN", ctx.getResources().getString(R.string.Guinea)},
			{"632", "GW", ctx.getResources().getString(R.string.GuineaBissau)},
			{"738", "GY", ctx.getResources().getString(R.string.Guyana)},
			{"372", "HT", ctx.getResources().getString(R.string.Haiti)},
			{"708", "HN", ctx.getResources().getString(R.string.Honduras)},
			{"454", "HK", "unknow"},						//Hong Kong
			{"216", "HU", ctx.getResources().getString(R.string.Hungary)},
			{"274", "IS", ctx.getResources().getString(R.string.Iceland)},
			{"404", "IN", ctx.getResources().getString(R.string.India)},
			{"405", "IN", ctx.getResources().getString(R.string.India)},
			{"406", "IN", ctx.getResources().getString(R.string.India)},
			{"510", "ID", ctx.getResources().getString(R.string.Indonesia)},
			{"432", "IR", ctx.getResources().getString(R.string.Iran)},
			{"418", "IQ", ctx.getResources().getString(R.string.Iraq)},
			{"272", "IE", ctx.getResources().getString(R.string.Ireland)},
			{"425", "IL", ctx.getResources().getString(R.string.Israel)},
			{"222", "IT", ctx.getResources().getString(R.string.Italy)},
			{"338", "JM", ctx.getResources().getString(R.string.Jamaica)},
			{"441", "JP", ctx.getResources().getString(R.string.Japan)},
			{"440", "JP", ctx.getResources().getString(R.string.Japan)},
			{"416", "JO", ctx.getResources().getString(R.string.Jordan)},
			{"401", "KZ", ctx.getResources().getString(R.string.Kazakhstan)},
			{"639", "KE", ctx.getResources().getString(R.string.Kenya)},
			{"545", "KI", ctx.getResources().getString(R.string.Kiribati)},
			{"450", "KR", ctx.getResources().getString(R.string.KoreaSouth)},
			{"419", "KW", ctx.getResources().getString(R.string.Kuwait)},
			{"437", "KG", ctx.getResources().getString(R.string.Kyrgyzstan)},
			{"457", "LA", ctx.getResources().getString(R.string.Laos)},
			{"247", "LV", ctx.getResources().getString(R.string.Latvia)},
			{"415", "LB", ctx.getResources().getString(R.string.Lebanon)},
			{"651", "LS", ctx.getResources().getString(R.string.Lesotho)},
			{"618", "LR", ctx.getResources().getString(R.string.Liberia)},
			{"606", "LY", ctx.getResources().getString(R.string.Libya)},
			{"295", "LI", ctx.getResources().getString(R.string.Liechtenstein)},
			{"246", "LT", ctx.getResources().getString(R.string.Lithuania)},
			{"270", "LU", ctx.getResources().getString(R.string.Luxembourg)},
			{"455", "MO", "unknow"},
			{"294", "MK", ctx.getResources().getString(R.string.Macedonia)},
			{"646", "MG", ctx.getResources().getString(R.string.Madagascar)},
			{"650", "MW", ctx.getResources().getString(R.string.Malawi)},
			{"502", "MY", ctx.getResources().getString(R.string.Malaysia)},
			{"472", "MV", ctx.getResources().getString(R.string.Maldives)},
			{"610", "ML", ctx.getResources().getString(R.string.Mali)},
			{"278", "MT", ctx.getResources().getString(R.string.Malta)},
			{"551", "MH", ctx.getResources().getString(R.string.MarshallIslands)},
			{"340", "MQ", "unknow"},
			{"609", "MR", ctx.getResources().getString(R.string.Mauritania)},
			{"617", "MU", ctx.getResources().getString(R.string.Mauritius)},
			{"334", "MX", ctx.getResources().getString(R.string.Mexico)},
			{"550", "FM", ctx.getResources().getString(R.string.Micronesia)},
			{"259", "MD", ctx.getResources().getString(R.string.Moldova)},
			{"212", "MC", ctx.getResources().getString(R.string.Monaco)},
			{"428", "MN", ctx.getResources().getString(R.string.Mongolia)},
			{"297", "ME", ctx.getResources().getString(R.string.Montenegro)},
			{"354", "MS", "unknow"},
			{"604", "MA", ctx.getResources().getString(R.string.Morocco)},
			{"643", "MZ", ctx.getResources().getString(R.string.Mozambique)},
			{"414", "MM", ctx.getResources().getString(R.string.Myanmar)},
			{"649", "NA", ctx.getResources().getString(R.string.Namibia)},
			{"536", "NR", ctx.getResources().getString(R.string.Nauru)},
			{"429", "NP", ctx.getResources().getString(R.string.Nepa)},
			{"204", "NL", ctx.getResources().getString(R.string.Netherlands)},
			{"546", "NC", "unknow"},
			{"530", "NZ", ctx.getResources().getString(R.string.NewZealand)},
			{"710", "NI", ctx.getResources().getString(R.string.Nicaragua)},
			{"614", "NE", ctx.getResources().getString(R.string.Niger)},
			{"621", "NG", ctx.getResources().getString(R.string.Nigeria)},
			{"242", "NO", ctx.getResources().getString(R.string.Norway)},
			{"422", "OM", ctx.getResources().getString(R.string.Oman)},
			{"410", "PK", ctx.getResources().getString(R.string.Pakistan)},
			{"552", "PW", ctx.getResources().getString(R.string.Palau)},
			{"425", "PS", "unknow"},
			{"714", "PA", ctx.getResources().getString(R.string.Panama)},
			{"537", "PG", ctx.getResources().getString(R.string.PapuaNewGuinea)},
			{"744", "PY", ctx.getResources().getString(R.string.Paraguay)},
			{"716", "PE", ctx.getResources().getString(R.string.Peru)},
			{"515", "PH", ctx.getResources().getString(R.string.Philippines)},
			{"260", "PL", ctx.getResources().getString(R.string.Poland)},
			{"268", "PT", ctx.getResources().getString(R.string.Portugal)},
			{"330", "PR", "unknow"},
			{"427", "QA", ctx.getResources().getString(R.string.Qatar)},
			{"647", "RE", "unknow"},
			{"226", "RO", ctx.getResources().getString(R.string.Romania)},
			{"250", "RU", ctx.getResources().getString(R.string.Russia)},
			{"635", "RW", ctx.getResources().getString(R.string.Rwanda)},
			{"356", "KN", ctx.getResources().getString(R.string.SaintKittNevis)},
			{"358", "LC", ctx.getResources().getString(R.string.SaintLucia)},
			{"308", "PM", "unknow"},
			{"360", "VC", ctx.getResources().getString(R.string.SaintVincent)},
			{"549", "WS", ctx.getResources().getString(R.string.Samoa)},
			{"292", "SM", ctx.getResources().getString(R.string.SanMarino)},
			{"626", "ST", ctx.getResources().getString(R.string.SaoTomePrincipe)},
			{"420", "SA", ctx.getResources().getString(R.string.SaudiArabia)},
			{"608", "SN", ctx.getResources().getString(R.string.Senegal)},
			{"220", "RS", ctx.getResources().getString(R.string.Serbia)},
			{"633", "SC", ctx.getResources().getString(R.string.Seychelles)},
			{"619", "SL", ctx.getResources().getString(R.string.SierraLeone)},
			{"525", "SG", ctx.getResources().getString(R.string.Singapore)},
			{"231", "SK", ctx.getResources().getString(R.string.Slovakia)},
			{"293", "SI", ctx.getResources().getString(R.string.Slovenia)},
			{"540", "SB", ctx.getResources().getString(R.string.SolomonIslands)},
			{"637", "SO", ctx.getResources().getString(R.string.Somalia)},
			{"655", "ZA", ctx.getResources().getString(R.string.SouthAfrica)},
			{"214", "ES", ctx.getResources().getString(R.string.Spain)},
			{"413", "LK", ctx.getResources().getString(R.string.SriLanka)},
			{"634", "SD", ctx.getResources().getString(R.string.Sudan)},
			{"746", "SR", ctx.getResources().getString(R.string.Suriname)},
			{"653", "SZ", ctx.getResources().getString(R.string.Swaziland)},
			{"240", "SE", ctx.getResources().getString(R.string.Sweden)},
			{"228", "CH", ctx.getResources().getString(R.string.Switzerland)},
			{"417", "SY", ctx.getResources().getString(R.string.Syria)},
			{"466", "TW", ctx.getResources().getString(R.string.Taiwan)},
			{"436", "TJ", ctx.getResources().getString(R.string.Tajikistan)},
			{"640", "TZ", ctx.getResources().getString(R.string.Tanzania)},
			{"520", "TH", ctx.getResources().getString(R.string.Thailand)},
			{"615", "TG", ctx.getResources().getString(R.string.Togo)},
			{"539", "TO", "unknow"},						//Tonga
			{"374", "TT", ctx.getResources().getString(R.string.TrinidadTobago)},
			{"605", "TN", ctx.getResources().getString(R.string.Tunisia)},
			{"286", "TR", ctx.getResources().getString(R.string.Turkey)},
			{"438", "TM", ctx.getResources().getString(R.string.Turkmenistan)},
			{"376", "TC", "unknow"},			//turks and caicos islands
			{"641", "UG", ctx.getResources().getString(R.string.Uganda)},
			{"255", "UA", ctx.getResources().getString(R.string.Ukraine)},
			{"424", "AE", ctx.getResources().getString(R.string.UnitedArabEmirates)},
			{"430", "AE", ctx.getResources().getString(R.string.UnitedArabEmirates)},
			{"431", "AE", ctx.getResources().getString(R.string.UnitedArabEmirates)},
			{"235", "GB", ctx.getResources().getString(R.string.UnitedKingdom)},
			{"234", "GB", ctx.getResources().getString(R.string.UnitedKingdom)},
			{"310", "US", ctx.getResources().getString(R.string.UnitedStates)},
			{"311", "US", ctx.getResources().getString(R.string.UnitedStates)},
			{"312", "US", ctx.getResources().getString(R.string.UnitedStates)},
			{"313", "US", ctx.getResources().getString(R.string.UnitedStates)},
			{"314", "US", ctx.getResources().getString(R.string.UnitedStates)},
			{"315", "US", ctx.getResources().getString(R.string.UnitedStates)},
			{"316", "US", ctx.getResources().getString(R.string.UnitedStates)},
			{"332", "VI", "unknow"},			//United states virgin islands
			{"748", "UY", ctx.getResources().getString(R.string.Uruguay)},
			{"434", "UZ", ctx.getResources().getString(R.string.Uzbekistan)},
			{"541", "VU", ctx.getResources().getString(R.string.Vanuatu)},
			{"225", "VA", ctx.getResources().getString(R.string.VaticanCity)},
			{"734", "VE", ctx.getResources().getString(R.string.Venezuela)},
			{"452", "VN", ctx.getResources().getString(R.string.Vietnam)},
			{"543", "WF", "unknow"},			//wallis and furuna islands
			{"421", "YE", ctx.getResources().getString(R.string.Yemen)},
			{"645", "ZM", ctx.getResources().getString(R.string.Zambia)},
			{"648", "ZW", ctx.getResources().getString(R.string.Zimbabwe)},
		};

		// Linear scan that stops at the first row whose column type equals the code. Codes listed
		// twice, such as MCC "340" or "425", always resolve to the earlier row, and "CN" with type
		// 1 resolves to the "460" row.
		for (int i = 0; i < countries.length; i++) {
			// The comparison ignores case, so "sk" and "SK" both match the Slovakia row when type
			// is 1.
			if (countries[i][type].equalsIgnoreCase(code)) {
				// Example: name "231011234567890", type 0, langIndex 1 gives code "231" and
				// returns "SK"; langIndex 2 would return the localized Slovakia string.
				countryName = countries[i][langIndex];
				break;
			}
		}

		// Covers the no-match case, where countryName is still empty, and also any table value
		// shorter than two characters.
		if (countryName.length() < 2)
			countryName = "unknow";

		return countryName;
	}

	/**
	 * Zisti international kod mobile network ID
	 * SIM karty
	 */
	public static String getImsi(Context ctx, boolean sha1) {
		// Order of sources: TelephonyManager first, then the getprop output when no manager is
		// available, with the zero string as the final fallback for every path.
		TelephonyManager tMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;

		try {
			if (tMgr != null) {

				// TelephonyManager.getSubscriberId returns the IMSI of the current SIM, or null
				// when no SIM is available.
				imsi = tMgr.getSubscriberId();

				// When the manager exists, a blank result becomes zeros here, so the getprop
				// branch below runs only when getSystemService returned no manager.
				if (Tools.isBlank(imsi) == true)
					imsi = "000000000000000";

			} 
			
			// bez TelephonyManagera sa IMSI cita zo systemovych vlastnosti
			if (Tools.isBlank(imsi)){
				// Reached with imsi still null; readImsiFromProp returns "" when no ril.IMSI
				// property is listed, which the next check turns into zeros.
				imsi = readImsiFromProp();
				if (Tools.isBlank(imsi) == true)
					imsi = "000000000000000";
			}

			// Hashing applies only to a real value; the zero fallback is returned unhashed so
			// callers can still recognize it.
			if (sha1 && !imsi.contains("000000000000000")) {
				// Replaces the IMSI with its SHA-1 digest as encoded by Tools.sha1Base64.
				imsi = Tools.sha1Base64(imsi);
				// A result containing "null" is treated as a failed hash and replaced by the zero
				// string, so the caller never gets that text as a hashed identifier.
				if (imsi.contains("null")) {
					imsi = "000000000000000";
				}
			}

		} catch (Exception ex) {
			// Same two-step logging as getDeviceId: the message first, then the formatted stack
			// trace, both at error level.
			LogHelper.getInstance().logEvent(
					4,
					LogConstants.levelErrorFlag,
					LogConstants.flagPassword,
					"SimMatchingTools.getIMSI().catch+=" + ex.getMessage());
			LogHelper.getInstance().logEvent(
					4,
					LogConstants.levelErrorFlag,
					LogConstants.flagPassword,
					"SimMatchingTools.getIMSI().printStackTrace+="
							+ LogHelper.FormatStackTrace(ex.getStackTrace()));
			// Any exception, including one from the manager call or from hashing, ends in the zero
			// string, so the method returns a value instead of throwing.
			imsi = "000000000000000";
		}
		return imsi;
	}

	/**
	 * Detekuje prave dostupnu sim=kartu
	 */
	public static int getSimState(Context ctx) {
		TelephonyManager tMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 0 is also TelephonyManager.SIM_STATE_UNKNOWN, so a missing manager reads the same as an
		// unknown SIM state.
		int simstate = 0;
		if (tMgr != null) {
			// Returns one of the TelephonyManager.SIM_STATE_* constants, which callers compare
			// against to tell whether a SIM is present and ready.
			simstate = tMgr.getSimState();
		}
		return simstate;

	}

	/** Vrati prve 3 znaky IMSI (mcc prefix), alebo prazdny retazec. */
	public static String getMccPrefix(Context ctx) {
		// Reads the unhashed IMSI, since a hash would not begin with the mobile country code.
		String countryCode = SimTools.getImsi(ctx, false);
		// Requires more than three characters, matching the rule in getCountryName. Example:
		// "231011234567890" gives "231"; the zero fallback gives "000", which is not in the
		// country table.
		if (!Tools.isBlank(countryCode) && countryCode.length() > 3)
			return countryCode.substring(0, 3);

		// Returned only when the IMSI is blank or has three characters or fewer.
		return "";

	}

}

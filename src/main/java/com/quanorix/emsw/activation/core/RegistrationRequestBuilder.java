/*
 * Turns a LicenseRequest into the XML body of a registration request. The constructor writes a uid
 * type into the passed request according to a flags value. For flags 5 and 7 it also stores an
 * auxiliary CDATA block naming the activation source. buildXml then emits each non-null parameter
 * as a NODE element between a fixed header and footer, reading the uid type set earlier.
 */
package com.quanorix.emsw.activation.core;

import com.quanorix.emsw.library.ObjectPair;

public class RegistrationRequestBuilder
{
	private LicenseRequest	data;

	public RegistrationRequestBuilder(int flags, LicenseRequest request)
	{
		data = request;
		// Flags 1 and 3 give uid type 2, flags 0 and 2 give 4 and 8, and flags 4 to 7 give 10. Any
		// other value leaves the request's uid type as it was.
		switch (flags)
		{
		case 4:
			data.setUidType(10);
			break;
		case 1:
			data.setUidType(2);
			break;
		case 6:
			data.setUidType(10);
			break;
		case 7:
			data.setUidType(10);
			data.setAuxiliaryParamsRaw("<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" +
					"<AUX>\n" +
					"<ACTIVATION_SOURCE TYPE=\"ANDROID\" ACTION=\"RESYNC\"></ACTIVATION_SOURCE>\n" +
					"</AUX>]]>\n");
			break;
		case 3:
			data.setUidType(2);
			break;
		case 5:
			data.setUidType(10);
			data.setAuxiliaryParamsRaw("<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" +
					"<AUX>\n" +
					"<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"RESYNC\"></ACTIVATION_SOURCE>\n" +
					"</AUX>]]>\n");
			break;
		case 2:
			data.setUidType(8);
			break;
		case 0:
			data.setUidType(4);
			break;
		}
	}

	public String buildXml()
	{
		String secXml_xmlHead = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<REGISTERING>\n" + "<SECTION ID=\"1000103\">\n" + "<REGISTERINGREQUEST>\n";
		String secXml_nodeWithVal = "<NODE NAME=\"[NAME_VAL]\" VALUE=\"[VAL_VAL]\" TYPE=\"[TYPE_VAL]\" />";
		String secXml_nodeWithCDATA = "<NODE NAME=\"[NAME_VAL]\" TYPE=\"[TYPE_VAL]\" >[VAL_VAL]</NODE>";
		String secXml_xmlFoot = "</REGISTERINGREQUEST>\n" + "</SECTION>\n" + "</REGISTERING>";
		StringBuilder builder = new StringBuilder();
		builder.append(secXml_xmlHead);

		ObjectPair[] attributes = data.getParams();
		// Each entry pairs a name with a pair of a value and a ParamType; the value must be a
		// CharSequence or the cast throws.
		for (int i = 0; i < attributes.length; i++)
		{
			// parameter 9 carries the auxiliary CDATA block and is only sent for uid type 10
			if (attributes[i] != null &&
					(i != 9 || data.getUidType() == 10))
			{
				// The element-body form lets the CDATA block appear as text content instead of
				// inside an attribute.
				String parametr = i == 9 ? secXml_nodeWithCDATA : secXml_nodeWithVal;
				parametr = parametr.replace("[NAME_VAL]", (CharSequence) attributes[i].first);
				parametr = parametr.replace("[VAL_VAL]", (CharSequence) ((ObjectPair) attributes[i].second).first);
				parametr = parametr.replace("[TYPE_VAL]", ((ParamType) ((ObjectPair) attributes[i].second).second).name());
				builder.append(parametr);
				builder.append('\n');
			}
		}
		builder.append(secXml_xmlFoot);
		return builder.toString();
	}
}

package com.quanorix.emsw.library;

import java.util.ArrayList;

/**
 * Builds the XML that the servers take: nested tags holding
 * <NODE NAME=".." VALUE=".." TYPE="STRING|DWORD" /> values.
 */
public class XmlWriter
{
	private final StringBuilder myXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
	private final ArrayList<String> myOpenTags = new ArrayList<String>();

	public void openTag(String tag)
	{
		myXml.append('<').append(tag).append(">\n");
		myOpenTags.add(tag);
	}

	public void openTagWithAttribute(String tag, String attribute, String value)
	{
		myXml.append('<').append(tag).append(' ').append(attribute).append("=\"")
				.append(Tools.escapeHtml(value)).append("\">\n");
		myOpenTags.add(tag);
	}

	public void addStringValue(String name, String value)
	{
		addNode(name, Tools.escapeHtml(value), "STRING");
	}

	public void addDwordValue(String name, long value)
	{
		addNode(name, String.valueOf(value), "DWORD");
	}

	private void addNode(String name, String value, String type)
	{
		myXml.append("<NODE NAME=\"").append(Tools.escapeHtml(name)).append("\" VALUE=\"").append(value)
				.append("\" TYPE=\"").append(type).append("\" />\n");
	}

	public void closeAll()
	{
		for (int i = myOpenTags.size() - 1; i >= 0; i--)
		{
			myXml.append("</").append(myOpenTags.get(i)).append(">\n");
		}
		myOpenTags.clear();
	}

	@Override
	public String toString()
	{
		return myXml.toString();
	}
}

/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is served by no registry): a named XML element with
 * ordered properties, each a text value or a nested SoapObject.
 */
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoapObject
{
	private final String namespace;
	private final String name;
	private final List<String[]> propertyNames = new ArrayList<>();
	private final List<Object> propertyValues = new ArrayList<>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getName()
	{
		return name;
	}

	public SoapObject addProperty(String name, Object value)
	{
		return addProperty(null, name, value);
	}

	public SoapObject addProperty(String namespace, String name, Object value)
	{
		propertyNames.add(new String[]{namespace, name});
		propertyValues.add(value);
		return this;
	}

	public SoapObject addSoapObject(SoapObject soapObject)
	{
		propertyNames.add(new String[]{soapObject.namespace, soapObject.name});
		propertyValues.add(soapObject);
		return this;
	}

	public int getPropertyCount()
	{
		return propertyValues.size();
	}

	public Object getProperty(String name)
	{
		for (int i = 0; i < propertyNames.size(); i++)
			if (propertyNames.get(i)[1].equals(name))
				return propertyValues.get(i);
		throw new RuntimeException("illegal property: " + name);
	}

	public String getPropertyAsString(String name)
	{
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	/**
	 * Writes this element; a property without a namespace takes this element's one when dotNet
	 * is set, and none otherwise.
	 */
	public void write(XmlSerializer writer, boolean dotNet) throws IOException
	{
		writer.startTag(namespace, name);
		for (int i = 0; i < propertyValues.size(); i++)
		{
			Object value = propertyValues.get(i);
			if (value instanceof SoapObject)
			{
				((SoapObject) value).write(writer, dotNet);
				continue;
			}
			String ns = propertyNames.get(i)[0];
			if (ns == null)
				ns = dotNet ? namespace : "";
			// No xsi:type attribute is written here, while ksoap2's envelope adds type attributes
			// unless implicitTypes is set.
			writer.startTag(ns, propertyNames.get(i)[1]);
			if (value != null)
				writer.text(value.toString());
			writer.endTag(ns, propertyNames.get(i)[1]);
		}
		writer.endTag(namespace, name);
	}

	/**
	 * Reads the element at the parser's START_TAG into a SoapObject; the parser ends on its
	 * END_TAG.
	 */
	public static SoapObject read(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object value = readValue(parser);
		return value instanceof SoapObject ? (SoapObject) value : new SoapObject(namespace, name);
	}

	/**
	 * An element holding elements becomes a SoapObject of them, any other one its text.
	 */
	private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		SoapObject result = null;
		String namespace = parser.getNamespace();
		String name = parser.getName();
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG)
		{
			if (type == XmlPullParser.START_TAG)
			{
				if (result == null)
					result = new SoapObject(namespace, name);
				String childNamespace = parser.getNamespace();
				String childName = parser.getName();
				// Leaf elements are kept here as String values and attributes are not read, while
				// ksoap2's envelope turns leaf elements into SoapPrimitive objects and keeps
				// attributes on the SoapObject.
				result.addProperty(childNamespace, childName, readValue(parser));
			}
			else if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT || type == XmlPullParser.ENTITY_REF)
				text.append(parser.getText());
		}
		return result != null ? result : text.toString();
	}
}

/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is served by no registry): a small working
 * replacement with the members this app calls. It writes a SOAP 1.1 / 1.2 envelope with the
 * headers and the body set, and parses an answer's body into SoapObjects.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapEnvelope
{
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	public Object bodyIn;
	public Object bodyOut;
	public Element[] headerOut;
	public String encodingStyle;
	public String enc;
	public final int version;
	public final String env;

	public SoapEnvelope(int version)
	{
		this.version = version;
		this.env = version == VER12 ? ENV12 : ENV11;
	}

	public void write(XmlSerializer writer) throws IOException
	{
		writer.setPrefix("soap", env);
		writer.startTag(env, "Envelope");
		if (headerOut != null && headerOut.length > 0)
		{
			writer.startTag(env, "Header");
			for (Element header : headerOut)
				header.write(writer);
			writer.endTag(env, "Header");
		}
		writer.startTag(env, "Body");
		if (encodingStyle != null)
			writer.attribute(env, "encodingStyle", encodingStyle);
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
	}

	/**
	 * Writes nothing, so bodyOut is never serialized by this class; in ksoap2 the base writeBody
	 * writes bodyOut as a kDOM Node.
	 */
	protected void writeBody(XmlSerializer writer) throws IOException
	{
	}

	/**
	 * Reads the envelope: the Header is skipped, the first element of the Body becomes bodyIn.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		bodyIn = null;
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT)
		{
			if (type == XmlPullParser.START_TAG && "Body".equals(parser.getName()))
			{
				type = parser.nextTag();
				if (type == XmlPullParser.START_TAG)
					bodyIn = SoapObject.read(parser);
				return;
			}
			type = parser.next();
		}
	}
}

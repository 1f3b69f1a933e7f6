/*
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 is served by no registry): posts the envelope over
 * HTTP to the URL and parses the answer into the envelope's bodyIn.
 */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpTransportSE
{
	protected final String url;

	public HttpTransportSE(String url)
	{
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		call(soapAction, envelope, null);
	}

	public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(body, "UTF-8");
		serializer.startDocument("UTF-8", null);
		envelope.write(serializer);
		serializer.endDocument();
		serializer.flush();

		// No connect or read timeout is set here, so a silent server blocks the call, while
		// ksoap2's transport applies a default timeout.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		if (envelope.version == SoapEnvelope.VER12)
			connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
		else
		{
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
		}
		if (headers != null)
			for (Object header : headers)
				if (header instanceof HeaderProperty && ((HeaderProperty) header).getValue() != null)
					connection.setRequestProperty(((HeaderProperty) header).getKey(), ((HeaderProperty) header).getValue());
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(body.toByteArray());
		}
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null)
			throw new IOException("HTTP " + status);
		parseResponse(envelope, in);
		if (status >= 400)
			throw new IOException("HTTP " + status);
		// This always returns null here, while ksoap2 returns the response headers as a list of
		// HeaderProperty.
		return null;
	}

	protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(is, null);
		envelope.parse(parser);
		is.close();
	}
}

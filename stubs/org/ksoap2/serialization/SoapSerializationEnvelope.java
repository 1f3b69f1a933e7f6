/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is served by no registry): the envelope
 * whose body is the SoapObject set by setOutputSoapObject.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	public boolean dotNet;

	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException
	{
		// A body that is not a SoapObject writes nothing here, while ksoap2 serializes other body
		// objects too.
		if (bodyOut instanceof SoapObject)
			((SoapObject) bodyOut).write(writer, dotNet);
	}
}

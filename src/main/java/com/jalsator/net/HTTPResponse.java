package com.jalsator.net;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Status, headers and body of a response, as stored in the cache. timestamp is the time the
 * response was received; it is kept when the response is stored again, so cache strategies can
 * tell its age.
 */
public class HTTPResponse implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int status;
	/**
	 * Written as name and value pairs, since header classes need not be serializable.
	 */
	public transient Header[] headers;
	public byte[] data;
	public long timestamp;
	
	public HTTPResponse(int p_status, Header[] p_headers, byte[] p_data)
	{
		status = p_status;
		headers = p_headers;
		data = p_data;
		timestamp = System.currentTimeMillis();
	}
	
	private void writeObject(ObjectOutputStream p_out) throws IOException
	{
		p_out.defaultWriteObject();
		p_out.writeInt(headers == null ? -1 : headers.length);
		
		if (headers != null)
		{
			for (Header header : headers)
			{
				p_out.writeObject(header.getName());
				p_out.writeObject(header.getValue());
			}
		}
	}
	
	private void readObject(ObjectInputStream p_in) throws IOException, ClassNotFoundException
	{
		p_in.defaultReadObject();
		int count = p_in.readInt();
		
		if (count >= 0)
		{
			headers = new Header[count];
			
			for (int i = 0; i < count; i++)
			{
				headers[i] = new BasicHeader((String) p_in.readObject(), (String) p_in.readObject());
			}
		}
	}
}

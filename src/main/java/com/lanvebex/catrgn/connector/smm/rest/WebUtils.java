/*
 * Static helpers for the connector's HTTP exchanges. readPicture turns a response body into a
 * base64 data URI, sniffing the image type through mimeType and startsWidth. getErrorMessage
 * extracts text from a failed response, and getSession finds the servlet session that CAS tickets
 * need.
 */
package com.lanvebex.catrgn.connector.smm.rest;

import com.lanvebex.catrgn.connector.smm.json.JsonReader;
import com.lanvebex.catrgn.connector.smm.json.JsonToken;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.HttpRequestInfo;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

public class WebUtils {
	
	/**
	 * A shorter mem never matches; an empty beg always does.
	 */
	static boolean startsWidth(byte[] mem, byte[] beg)
	{
		if ( mem.length < beg.length ) return false;
		else {
			for ( int i = 0; i < beg.length ; ++i )
				if ( mem[i] != beg[i] ) return false;
		}
		return true;
	}
	
	/**
	 * Only a null or application/octet-stream type is replaced, by testing GIF, JPEG and PNG
	 * signatures in that order; no match keeps the original, possibly null, value.
	 */
	static String mimeType(byte[] data, String type)
	{
		if ( type == null || type.equals("application/octet-stream") ) {
			byte[] GIFs = new byte[] {'G', 'I', 'F'};
			byte[] JPEGs = new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff};
			byte[] PNGs = new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', (byte) 0x1a, '\n'};	
			if ( startsWidth(data, GIFs) ) return "image/gif";
			else if ( startsWidth(data, JPEGs) ) return "image/jpeg";
			else if ( startsWidth(data, PNGs) ) return "image/png";			
		}
		return type;
	}
	
	/**
	 * Returns the given url instead of a data URI when ImageIO cannot decode the bytes or any
	 * IOException or RuntimeException occurs.
	 */
	static String readPicture(String url, HttpURLConnection conn) throws IOException
	{
		try {
			byte[] data;
			try ( InputStream input = new BufferedInputStream(conn.getInputStream()) ) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				StreamUtil.writeAllFromStream(input, output);
				data = output.toByteArray();
			}
			if ( ImageIO.read(new ByteArrayInputStream(data)) != null ) {
				StringBuilder sb = new StringBuilder();
				String conType = conn.getContentType();
				{
					sb.append("data:");
					sb.append(mimeType(data, conType));
					sb.append(";base64,");
					sb.append(Base64.getEncoder().encodeToString(data));
				}
				return sb.toString();
			}
			else {
				Logger.error("Failed to read picture from {} with ImageIO", url);
				return url;
			}
		}
		catch ( IOException | RuntimeException e ) {
			Logger.error("Failed to read picture from {}", url, e);
			return url;
		}
	}
	
	/**
	 * The body is echoed to standard error. For exactly application/json;charset=UTF-8,
	 * {"code":404,"message":"gone"} yields error code 404 message gone; otherwise the raw body is
	 * decoded as US-ASCII.
	 */
	static String getErrorMessage(HttpURLConnection conn) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream err = conn.getErrorStream();
		if ( err == null ) return "";
		try ( InputStream inp = err ) {
			StreamUtil.writeAllFromStream(inp, baos);
		}
		baos.writeTo(System.err); System.err.println();
		String conTyp = conn.getContentType();
		if ( conTyp != null ) {
			switch ( conTyp )
			{
			case "application/json;charset=UTF-8":
				{
					int code = 0;
					String messg = "";
					try ( Reader reader = new InputStreamReader(new ByteArrayInputStream(baos.toByteArray())) ) {
						JsonReader json = new JsonReader(reader);
						json.beginObject();
						while ( json.peek() != JsonToken.END_OBJECT )
							switch ( json.nextName() )
							{
							case "code": code = json.nextNumber().intValue(); break;
							case "message": messg = json.nextString(); break;
							default: json.skipValue(); break;
							} 
						json.endObject();
					}
					if ( code != 0 || !messg.isEmpty() )
						return String.format("error code %d message %s", code, messg);
				}
			}
		}
		return baos.toString(StandardCharsets.US_ASCII.name());
	}
	
	/**
	 * Prefers HttpRequestInfo's session; getSession(false) never creates one, so a missing session
	 * throws.
	 */
	static HttpSession getSession(RequestNfo nfo) throws IOException {
		{
			HttpRequestInfo httpInfo = nfo.getProperty(HttpRequestInfo.class); 
			if ( httpInfo != null ) {
				if ( httpInfo.httpSession != null ) return (HttpSession) httpInfo.httpSession;
			}
		}
		HttpServletRequest request = nfo.getProperty(HttpServletRequest.class);
		HttpSession session = request == null ? null : request.getSession(false);
		if ( session == null ) throw new IOException("SMMConnector: HTTP session info missing");
		return session;
	}

}

/*
 * Converts between Base64 text and data: a static method decodes a Base64 string as UTF-8 text,
 * and an instance method streams a file's bytes through a Base64 encoder into a string.
 */
package app.auth;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Base64Util
{
	public static String decodeBase64(String base64)
	{
		// Returned unchanged when UTF-8 decoding throws.
		String body = "COPYERROR BASE64";
		try 
		{
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			body = new String(data, "UTF-8");
		} 
		catch (UnsupportedEncodingException uee) 
		{
		}

		return body;
	}
	

	public String encodeFileBase64(String path) 
	{
		String base64 = "";
		try 
		{ 
			final InputStream is = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Closing b64os flushes the final partial group, so os is read only after that close.
			final Base64OutputStream b64os = new Base64OutputStream(os, Base64.DEFAULT);
			try 
			{
				for (int r; (r = is.read(buffer)) != -1;) {
					b64os.write(buffer, 0, r);
				}
			} 
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
			}
			b64os.close();
			is.close();
			// If opening the file throws, the outer catch leaves base64 as the empty string.
			base64 = os.toString();
		} 
		catch (Exception e) {}
		
		return base64;
	}
}

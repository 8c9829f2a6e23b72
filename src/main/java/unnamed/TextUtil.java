/*
 * Static text helpers for placeholder substitution, Base64 and percent encoding, reading a
 * resource as UTF-8 text, and building a region and time-zone label from stored preferences. The
 * Base64 alphabet is filled by the static initializer before any of these methods can run.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.game.CredentialStore;

public final class TextUtil extends BaseHandler
{
	private static char[] BASE64_CHARS;

	/**
	 * Replaces only the first %s, so format("hi %s", "bob") gives "hi bob".
	 */
	public static String format(String str, String arg)
	{
		return replaceFirst(str, "%s", arg);
	}

	public static String replaceFirst(String str,
			String target, String replacement)
	{
		// A null str gives null and a null replacement leaves str unchanged; with no match, str is
		// returned as it is.
		if(str == null)
			return null;
		if(replacement == null)
			return str;
		int i;
		if((i = str.indexOf(target)) != -1)
		{
			StringBuffer temp = new StringBuffer();
			temp.append(str.substring(0, i));
			temp.append(replacement);
			temp.append(str.substring(i + target.length(), str.length()));
			return temp.toString();
		}
		return str;
	}

	public static String base64Encode(byte[] data)
	{
		int length = data.length;
		// number of output characters that carry data; the rest is '=' padding
		int dataChars = ((length << 2) + 2) / 3;
		int groups = (length + 2) / 3;
		char out[] = new char[groups << 2];
		int in = 0;
		int pos = 0;
		while(in < length) 
		{
			int b0 = data[in++] & 0xff;
			// Missing trailing bytes count as zero; the characters built from them are replaced by
			// padding below.
			int b1 = in >= length ? 0 : data[in++] & 0xff;
			int b2 = in >= length ? 0 : data[in++] & 0xff;
			int c0 = b0 >>> 2;
			int c1 = ((b0 & 3) << 4 | b1 >>> 4) & 0x3f;
			int c2 = ((b1 & 0xf) << 2 | b2 >>> 6) & 0x3f;
			int c3 = b2 & 0x3f;
			out[pos++] = BASE64_CHARS[c0];
			out[pos++] = BASE64_CHARS[c1];
			out[pos] = pos < dataChars ? BASE64_CHARS[c2] : '=';
			pos++;
			out[pos] = pos < dataChars ? BASE64_CHARS[c3] : '=';
			pos++;
		}
		return new String(out);
	}

	public static String urlEncode(String str)
	{
		if(str != null)
		{
			StringBuffer buffer = new StringBuffer();
			int pos = 0;
			try
			{
				// runs until charAt goes past the end of the string
				do
				{
					char c;
					// Only ASCII letters and digits pass through. Every other character becomes %
					// plus its hex code, zero-padded below 16, so a space becomes %20 and a tab
					// %09.
					while(((c = str.charAt(pos++)) >= '0' && c <= '9') ||
							(c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
						buffer.append(c);
					buffer.append("%");
					if(c <= '\017')
						buffer.append("0");
					buffer.append(Integer.toHexString(c));
				}
				while(true);
			}
			catch(Exception e)
			{
				return buffer.toString();
			}
		}
		return null;
	}

	public static String readResourceText(String path)
	{
		// This text is returned unchanged when the resource is missing or reading fails.
		String data = "could not read from " + path;
		InputStream is = null;
		try
		{
			if((is = com.game.AppController.getInstance()
					.getClass().getResourceAsStream(path)) != null)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int b = 0;
				while((b = (byte) is.read()) != -1)
					bos.write(b);
				data = new String(bos.toByteArray(), "UTF-8");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(is != null)
					is.close();
			}
			catch(Exception e)
			{
			}
		}
		return data;
	}

	public static String md5Hex(String str)
	{
		return (new Decoder(str)).result();
	}

	public static String describeZone(CredentialStore prefs)
	{
		String countryCode = prefs.get("cc");
		String zoneString = prefs.get("tz");
		// Stays "? / ?" unless the stored tz contains a slash. A non-empty country code picks the
		// region; otherwise the region is derived from the time zone. Any lookup that yields null
		// shows as ?.
		String result = "? / ?";
		if(zoneString.indexOf("/") >= 0)
		{
			Category timeZone = Category.fromString(zoneString);
			Region region;
			if(!countryCode.equals(""))
			{
				region = Region.fromCode(countryCode);
			}
			else
			{
				region = Region.fromTimeZone(timeZone);
			}
			StringBuffer sb = new StringBuffer();
			sb.append(region == null ? "?" : region.getName()).append(" / ")
					.append(timeZone == null ? "?" : timeZone.getDisplayName());
			result = sb.toString();
		}
		return result;
	}

	static 
	{
		BASE64_CHARS = new char[64];
		int i = 0;
		for(char c = 'A'; c <= 'Z'; c++)
			BASE64_CHARS[i++] = c;
		for(char c = 'a'; c <= 'z'; c++)
			BASE64_CHARS[i++] = c;
		for(char c = '0'; c <= '9'; c++)
			BASE64_CHARS[i++] = c;
		BASE64_CHARS[i++] = '+';
		BASE64_CHARS[i] = '/';
	}
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.game.CredentialStore;

public final class TextUtil extends BaseHandler
{
	private static char[] BASE64_CHARS;

	public static String format(String str, String arg)
	{
		return replaceFirst(str, "%s", arg);
	}

	public static String replaceFirst(String str,
			String str1, String str2)
	{
		if(str == null)
			return null;
		if(str2 == null)
			return str;
		String result = str;
		int i;
		if((i = str.indexOf(str1)) != -1)
		{
			StringBuffer temp = new StringBuffer();
			temp.append(str.substring(0, i));
			temp.append(str2);
			temp.append(str.substring(i + str1.length(), str.length()));
			return temp.toString();
		}
		return result;
	}

	public static String base64Encode(byte[] abyte0)
	{
		int i = abyte0.length;
		// number of output characters that carry data; the rest is '=' padding
		int j = ((i << 2) + 2) / 3;
		int k = (i + 2) / 3;
		char ac[] = new char[k << 2];
		int l = 0;
		int i1 = 0;
		while(l < i) 
		{
			int j1 = abyte0[l++] & 0xff;
			int k1 = l >= i ? 0 : abyte0[l++] & 0xff;
			int l1 = l >= i ? 0 : abyte0[l++] & 0xff;
			int i2 = j1 >>> 2;
			int j2 = ((j1 & 3) << 4 | k1 >>> 4) & 0x3f;
			int k2 = ((k1 & 0xf) << 2 | l1 >>> 6) & 0x3f;
			int l2 = l1 & 0x3f;
			ac[i1++] = BASE64_CHARS[i2];
			ac[i1++] = BASE64_CHARS[j2];
			ac[i1] = i1 < j ? BASE64_CHARS[k2] : '=';
			i1++;
			ac[i1] = i1 < j ? BASE64_CHARS[l2] : '=';
			i1++;
		}
		return new String(ac);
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
					while(((c = str.charAt(pos++)) >= '0' && c <= '9') ||
							(c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
						buffer.append((char)c);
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
					bos.write((byte) b);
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

	public static String decode(String str)
	{
		return (new Decoder(str)).result();
	}

	public static String describeZone(CredentialStore credentialstore)
	{
		String s = credentialstore.get("cc");
		String zoneString = credentialstore.get("tz");
		String result = "? / ?";
		if(zoneString.indexOf("/") >= 0)
		{
			Category tzObj = Category.fromString(zoneString);
			Region regionObj;
			if(!s.equals(""))
			{
				regionObj = Region.fromCode(s);
			}
			else
			{
				regionObj = Region.fromTimeZone(tzObj);
			}
			StringBuffer sb = new StringBuffer();
			sb.append(regionObj == null ? "?" : regionObj.getName()).append(" / ")
					.append(tzObj == null ? "?" : tzObj.getDisplayName());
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

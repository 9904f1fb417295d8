import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads one resource file per id from the jar: id >> 16 is the group, id & 0xFFFF the entry, so
 * 196618 is "/3/10". Gives null when the file is absent or cannot be read.
 */
public final class ResourceLoader
{
	public static byte[] loadResource(int id)
	{
		InputStream in = ResourceLoader.class.getResourceAsStream("/" + (id >> 16) + "/" + (id & 0xFFFF));
		if (in == null)
			return null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}

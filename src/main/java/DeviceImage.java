/*
 * Wraps one MIDP Image that is built from a resource byte array, from a path, or as a blank
 * buffer, and is then drawn or painted into. Only loadFromPath passes a load failure on; the other
 * loaders print or ignore it and leave the image unchanged.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DeviceImage
{
	private Image image;

	public DeviceImage()
	{
	}

	public DeviceImage(int resource)
	{
		loadImage(ResourceLoader.loadResource(resource));
	}

	public DeviceImage(String name)
	{
		try
		{
			image = Image.createImage(name);
		}
		catch (Exception e)
		{
		}
	}

	private void loadImage(byte[]data)
	{
		try
		{
			image = Image.createImage(data, 0, data.length);
		}
		catch (Exception e)
		{
			System.out.println("DeviceImage :: Error loading " + data);
			System.out.println(e);
		}
	}

	public final void draw(Graphics g, int x, int y, int anchor)
	{
		g.drawImage(image, x, y, anchor);
	}


	public final void createBlank(int width, int height)
	{
		try
		{
			image = Image.createImage(width, height);
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	public final void loadFromPath(String path) throws Exception
	{
		image = Image.createImage(path);
	}

	/**
	 * Only an image from createBlank is mutable, and Image.getGraphics throws
	 * IllegalStateException on an immutable one.
	 */
	public final Graphics getGraphics()
	{
		return image.getGraphics();
	}
}

package settings;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Cuts the chosen part out of a picture file and scales it to the 50x50 photo slot.
 */
public class ScaledImage
{
	static final int SIZE = 50;

	public BufferedImage getImage(String path, int x, int y, int w, int h)
	{
		Image source = new ImageIcon(path).getImage();
		BufferedImage photo = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = photo.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, SIZE, SIZE, x, y, x + w, y + h, null);
		g.dispose();
		return photo;
	}
}

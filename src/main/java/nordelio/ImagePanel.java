package nordelio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * The picture being cropped, drawn under the crop box. Its layout is null so that the crop
 * box keeps the bounds the user drags it to.
 */
public class ImagePanel extends JPanel
{
	static final long serialVersionUID = 1L;
	private Image image;

	public ImagePanel()
	{
		super(null);
	}

	public void setImage(Image image)
	{
		this.image = image;
		Dimension size = new Dimension(image.getWidth(null), image.getHeight(null));
		setPreferredSize(size);
		setSize(size);
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(image != null)
			g.drawImage(image, 0, 0, this);
	}
}

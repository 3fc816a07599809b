package nordelio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.border.Border;

/**
 * The frame of the crop box: a dashed outline with a handle at the lower right corner that
 * resizes the box; anywhere else the box is moved. w and h hold the size last drawn.
 */
public class ResizableBorder implements Border
{
	private int dist;
	public int w, h;

	public ResizableBorder(int dist)
	{
		this.dist = dist;
	}

	public Insets getBorderInsets(Component component)
	{
		return new Insets(dist, dist, dist, dist);
	}

	public boolean isBorderOpaque()
	{
		return false;
	}

	public void paintBorder(Component component, Graphics g, int x, int y, int w, int h)
	{
		this.w = w;
		this.h = h;
		g.setColor(Color.black);
		for(int i = 0; i < w; i += 6)
		{
			g.drawLine(x + i, y, x + Math.min(i + 3, w - 1), y);
			g.drawLine(x + i, y + h - 1, x + Math.min(i + 3, w - 1), y + h - 1);
		}
		for(int i = 0; i < h; i += 6)
		{
			g.drawLine(x, y + i, x, y + Math.min(i + 3, h - 1));
			g.drawLine(x + w - 1, y + i, x + w - 1, y + Math.min(i + 3, h - 1));
		}
		g.setColor(Color.white);
		g.fillRect(x + w - dist, y + h - dist, dist - 1, dist - 1);
		g.setColor(Color.black);
		g.drawRect(x + w - dist, y + h - dist, dist - 1, dist - 1);
	}

	public int getCursor(MouseEvent me)
	{
		Component c = me.getComponent();
		if(me.getX() >= c.getWidth() - dist && me.getY() >= c.getHeight() - dist)
			return Cursor.SE_RESIZE_CURSOR;
		return Cursor.MOVE_CURSOR;
	}
}

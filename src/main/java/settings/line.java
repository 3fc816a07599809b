/*
 * Paints one horizontal line at y=10 from x=5 to x=len, replacing the panel's own painting.
 */
package settings;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JPanel;

public class line extends JPanel
{
	static final long serialVersionUID = 0;
	final int len;

	public line(int len)
	{
		this.len = len;
	}	
	
	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.draw(new Line2D.Float(5.0f,10.0f,len,10.0f)); 
	}	
}

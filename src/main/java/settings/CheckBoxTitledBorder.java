package settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A titled border whose title is a check box. A click on the title toggles the box and is
 * handed to the box's own mouse listeners; a hidden or disabled box takes no clicks.
 */
public class CheckBoxTitledBorder implements Border
{
	private static final int OFFSET = 5;
	private JCheckBox check;
	private JComponent container;
	private Border border;
	private Rectangle title = new Rectangle();

	public CheckBoxTitledBorder(JCheckBox check, JComponent container, Border border)
	{
		this.check = check;
		this.container = container;
		this.border = border;
		container.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if(!title.contains(me.getPoint()) || !CheckBoxTitledBorder.this.check.isVisible()
						|| !CheckBoxTitledBorder.this.check.isEnabled())
					return;
				JCheckBox box = CheckBoxTitledBorder.this.check;
				box.setSelected(!box.isSelected());
				MouseEvent event = SwingUtilities.convertMouseEvent(CheckBoxTitledBorder.this.container, me, box);
				for(MouseListener listener : box.getMouseListeners())
					listener.mouseClicked(event);
				CheckBoxTitledBorder.this.container.repaint();
			}
		});
	}

	public boolean isBorderOpaque()
	{
		return true;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Dimension size = check.getPreferredSize();
		Insets insets = border.getBorderInsets(c);
		int top = (size.height - insets.top) / 2;
		border.paintBorder(c, g, x, y + top, width, height - top);
		title.setBounds(x + OFFSET, y, size.width, size.height);
		if(check.isVisible())
			SwingUtilities.paintComponent(g, check, (JComponent)c, title);
	}

	public Insets getBorderInsets(Component c)
	{
		Insets insets = border.getBorderInsets(c);
		return new Insets(Math.max(insets.top, check.getPreferredSize().height), insets.left, insets.bottom, insets.right);
	}
}

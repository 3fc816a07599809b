package fontDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Shows each FontColor of the colour combo as a swatch of that colour beside its name.
 */
public class ColorComboRenderer1 extends JLabel implements ListCellRenderer
{
	static final long serialVersionUID = 1L;
	private Color swatch = Color.black;

	public ColorComboRenderer1()
	{
		setOpaque(true);
		setIcon(new Icon()
		{
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				g.setColor(swatch);
				g.fillRect(x, y, 24, 12);
				g.setColor(Color.gray);
				g.drawRect(x, y, 24, 12);
			}
			public int getIconWidth()	{ return 25; }
			public int getIconHeight()	{ return 13; }
		});
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		if(value instanceof FontColor)
		{
			FontColor item = (FontColor)value;
			swatch = item.getColor();
			setText(item.getKey());
		}
		else
			setText(value == null ? "" : value.toString());
		setFont(list.getFont());
		setBackground(isSelected ? UIManager.getColor("List.selectionBackground") : list.getBackground());
		setForeground(isSelected ? UIManager.getColor("List.selectionForeground") : list.getForeground());
		return this;
	}
}

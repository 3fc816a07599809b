package groupChat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * A popup menu whose items scroll once there are more of them than rows fit: at most
 * "rows" items are shown at once, at least "width" pixels wide, hgap and vgap apart.
 */
public class ScrollablePopupMenu extends JPopupMenu
{
	static final long serialVersionUID = 1L;
	private JPanel items;
	private JScrollPane scroll;
	private int rows, width;

	public ScrollablePopupMenu(int rows, int width, int hgap, int vgap)
	{
		this.rows = rows;
		this.width = width;
		items = new JPanel(new GridLayout(0, 1, hgap, vgap));
		scroll = new JScrollPane(items);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		super.add(scroll);
	}

	@Override
	public JMenuItem add(JMenuItem item)
	{
		items.add(item);
		return item;
	}

	@Override
	public void addSeparator()
	{
		items.add(new JSeparator());
	}

	@Override
	public void show(Component invoker, int x, int y)
	{
		Dimension all = items.getPreferredSize();
		int count = Math.max(1, items.getComponentCount());
		int shown = Math.min(count, rows);
		int height = all.height * shown / count;
		int bar = count > rows ? scroll.getVerticalScrollBar().getPreferredSize().width : 0;
		scroll.setPreferredSize(new Dimension(Math.max(width, all.width + bar), height + 2));
		super.show(invoker, x, y);
	}
}

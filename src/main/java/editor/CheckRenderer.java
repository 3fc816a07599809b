package editor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a CheckNode as its check box and its label. Labels are "dname^key": only the display
 * name before the "^" is shown.
 */
public class CheckRenderer extends JPanel implements TreeCellRenderer
{
	static final long serialVersionUID = 1L;
	JCheckBox check = new JCheckBox();
	JLabel label = new JLabel();

	public CheckRenderer()
	{
		super(new BorderLayout());
		check.setOpaque(false);
		setOpaque(false);
		add(check, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		String text = String.valueOf(value);
		int cut = text.indexOf('^');
		label.setText(cut >= 0 ? text.substring(0, cut) : text);
		label.setFont(tree.getFont());
		label.setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
		check.setSelected(value instanceof CheckNode && ((CheckNode)value).isSelected());
		check.setEnabled(tree.isEnabled());
		return this;
	}
}

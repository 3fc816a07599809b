package editor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a check box state. Selecting or clearing a group node does the same to
 * every user below it.
 */
public class CheckNode extends DefaultMutableTreeNode
{
	static final long serialVersionUID = 1L;
	public boolean isSelected;

	public CheckNode(String userObject)
	{
		super(userObject);
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
		for(int i = 0; i < getChildCount(); i++)
			((CheckNode)getChildAt(i)).setSelected(isSelected);
	}
}

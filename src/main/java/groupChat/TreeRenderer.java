/*
 * Draws member-tree cells for the group chat window as labels. Member nodes hold
 * "displayname^key"; the key is looked up in SendUserDetail.user_list to show the current display
 * name with a male or female icon. paint then fills a background that depends on selection.
 */
package groupChat;

import editor.SendUserDetail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import mainPage.UserRecord;

public class TreeRenderer extends JLabel implements TreeCellRenderer {

	static final long serialVersionUID=0;	
	ImageIcon manoff,wmoff;
	boolean selected;
	/**
	 * Left offset of the background fill: 20 on member rows so the icon area stays unfilled, 0 on
	 * the root.
	 */
	int pos=0;

	public TreeRenderer(){

		manoff = new ImageIcon(getClass().getResource("/Image/ManOff.gif"));
		wmoff = new ImageIcon(getClass().getResource("/Image/WomenOff.gif"));
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus){

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		String str_node = value.toString().trim();
		String key="", gender="";
		Font font = new Font("Tahoma", 0, 12);
		if (!node.isRoot())
		{
			try {
				StringTokenizer token1 = new StringTokenizer(str_node, "^");
				token1.nextToken();
				// Text with no token after '^' throws here; the catch then leaves the label as the
				// previous cell set it.
				key = token1.nextToken().trim();
				if (SendUserDetail.user_list.containsKey(key)) {					
					UserRecord user_obj = SendUserDetail.user_list.get(key);
					gender = user_obj.GENDER;				
					setFont(font);
					setText(user_obj.DNAME);
					this.selected = selected;
					pos=20;
					if(gender.trim().equalsIgnoreCase("M")){						
						setIcon(manoff);						
					}else{						
						setIcon(wmoff);
					}
					setForeground(Color.gray);
				}else{
					// An unknown key removes this node from the root and reloads the model,
					// and the label is cleared for this call.
					setText("");
					setIcon(null);
					this.selected = selected;
					DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
					DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
					root.remove(node);
					model.reload(root);
				}
				
			} catch (Exception e) {
			}
		} else {		
			Font font1 = new Font("Tahoma", 0, 12);
			pos=0;
			setFont(font1);
			setText(value.toString().trim());		
			this.selected = selected;
			setForeground(Color.gray);
			setIcon(null);			
		}	
		
		return this;
	}

	public void paint(Graphics g){

		// Light blue when the last rendered cell was selected, white otherwise.
		Color bColor = selected ? new Color(184,215,247) : Color.white;
		g.setColor(bColor);
		g.fillRect(pos, 0, getWidth() - 1, getHeight() - 1);
		super.paint(g);
	}
}

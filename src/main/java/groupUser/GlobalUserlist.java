/*
 * Shows a window with a tree of users grouped under parent nodes, all under a root named after the
 * global group that MainInterface reports. user() adds each parent/child pair and keeps both
 * levels in case-insensitive alphabetical order. If a parent with the same trimmed text already
 * exists, the child is merged into it. addUser fills a shared Hashtable of name-to-gender strings,
 * and the nested renderer reads it to choose an icon and text colour. Each insert starts a
 * 2-second timer that installs a fresh renderer once, so genders added after the insert still show
 * up.
 */
package groupUser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import mainPage.MainInterface;

public class GlobalUserlist {

	/**
	 * Root of the tree; UserList and setCaption set its text to the global group name.
	 */
	DefaultMutableTreeNode group;
	DefaultTreeModel m_model;	
	/**
	 * Keyed by trimmed display name: "M" gives the male icon, any other non-empty value the female
	 * icon, and no entry gives blue text with no icon.
	 */
	Hashtable user_names;

	JTree tree;
	Timer timer;

	JFrame frame;	
	JScrollPane jsp;
	JPanel mainPanel;
	JTextPane treePane;

	ImageIcon img;
	public boolean flag = true;

	private MainInterface accessMain;

	/**
	 * Fires once per timer start: it repaints with a new renderer and then stops the timer, so
	 * later inserts can start it again.
	 */
	ActionListener listener = new ActionListener() {

		public void actionPerformed(ActionEvent ae) {
			tree.setCellRenderer(new treeRenderer());
			tree.repaint();
			timer.stop();
		}
	};

	public GlobalUserlist(MainInterface accessMain) {
		this.accessMain = accessMain;
		timer = new Timer(2000, listener);
		user_names = new Hashtable();

		frame = new JFrame();
		img = new ImageIcon(getClass().getResource("/Image/24users.gif"));
		frame.setIconImage(img.getImage());

		treePane = new JTextPane();
		jsp = new JScrollPane(treePane);

		try {
			group = new DefaultMutableTreeNode();
			m_model = new DefaultTreeModel(group);
			tree = new JTree(m_model);

			tree.setEditable(false);
			tree.putClientProperty("JTree.lineStyle", "None");
		} catch (Exception e) {

		}

		// The tree sits inside the non-editable text pane, and the scroll pane wraps the text
		// pane, not the tree.
		treePane.insertComponent(tree);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(jsp, BorderLayout.CENTER);

		frame.getContentPane().add(mainPanel);
		treePane.setEditable(false);

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				flag = true;
			}
		});
	}

	/**
	 * Reads the group name again on each call, then shows the frame at a fixed 250x400 size at
	 * (100,100).
	 */
	public void UserList() {
		String global_name = accessMain.getGlobalGroupName();
		frame.setTitle(global_name + " - UserList");
		frame.setResizable(false);
		group.setUserObject(global_name);

		frame.setBounds(100, 100, 250, 400);
		frame.setVisible(true);
		frame.repaint();
	}

	public void setCaption() {
		String global_name = accessMain.getGlobalGroupName();
		frame.setTitle(global_name + " - UserList");
		group.setUserObject(global_name);
	}

	/**
	 * Empties both the gender table and the tree; reload tells the model's listeners so the JTree
	 * drops the old rows.
	 */
	public void initiate_hash() {
		user_names.clear();
		group.removeAllChildren();
		m_model.reload(group);
	}

	public void user(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {

		// Started on every insert, so the renderer is applied again 2 seconds after the latest
		// burst of inserts.
		if (!timer.isRunning()) {
			timer.start();
		}

		// flag marks a matching parent, iflag marks an insertion point found, flg marks a
		// duplicate child, and pos is the target index.
		int flag = 0;
		int iflag = 0;
		int flg = 0;
		int pos = 0;

		try {
			for (int j = 0; j < group.getChildCount(); j++) {
				DefaultMutableTreeNode childnode = (DefaultMutableTreeNode) group
						.getChildAt(j);
				if (childnode.toString().trim().equalsIgnoreCase(
						parent.toString().trim())) {
					flag = 1;
					flg = 0;
					int c = childnode.getChildCount();
					for (int k = 0; k < c; k++) {
						String childnod = childnode.getChildAt(k).toString().trim();

						if (child.toString().trim().equalsIgnoreCase(childnod.trim())) {
							flg = 1;
							break;
						}

						// The child goes before the first existing name that sorts after it. With
						// amy and carl, adding bob stops at carl (k=1) and inserts at 1, giving
						// amy, bob, carl.
						if (childnod.compareToIgnoreCase(child.toString().trim()) > 0) {
							pos = k;
							iflag = 1;
							break;
						}
					}

					// No larger name was found, so a non-duplicate child is appended, e.g. zoe
					// after carl.
					if (iflag == 0) {
						if (flg == 0) {
							pos = childnode.getChildCount();
							m_model.insertNodeInto(child, childnode, childnode.getChildCount());
						}
						break;
					}
					
					if (flg == 0) {
						m_model.insertNodeInto(child, childnode, pos);
					}
					break;
				}
			}

			if (flag == 0) {
				iflag = 0;
				// The parent is not in the tree yet, so the child is attached to it directly;
				// inserting the parent through the model then reports the whole subtree at once.
				parent.add(child);
				int c = group.getChildCount();

				for (int i = 0; i < c; i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) group.getChildAt(i);
					// The parent takes the index of the first root child that sorts after it, or
					// the end if none does.
					if (node.toString().trim().compareToIgnoreCase(parent.toString().trim()) > 0) {
						iflag = 1;
						m_model.insertNodeInto(parent, group, i);
						break;
					}
				}

				if (iflag == 0) {
					m_model.insertNodeInto(parent, group, group.getChildCount());
				}
			}
		} 
		catch (Exception e) {

		}

		tree.setCellRenderer(new treeRenderer());
		tree.repaint();

		// getRowCount grows as rows expand, so this loop also reaches rows uncovered by earlier
		// expansions.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	/**
	 * Keys should be trimmed names, because the renderer looks up each node's trimmed text.
	 */
	public synchronized void addUser(String key, String val) {
		user_names.put(key, val);
	}

	/**
	 * One label is reused for every cell, so each call must reset the text, icon, colour and pos.
	 */
	class treeRenderer extends JLabel implements TreeCellRenderer {

		ImageIcon male;
		ImageIcon fmale;
		static final long serialVersionUID = 0;
		boolean selected;
		/**
		 * The x position where the selection fill starts; 20 leaves the icon column unfilled.
		 */
		int pos = 0;
		Font font;

		public treeRenderer() {
			male = new ImageIcon(getClass().getResource("/Image/Man.gif"));
			fmale = new ImageIcon(getClass().getResource("/Image/Women.gif"));
			font = new Font("Tahoma", Font.PLAIN, 12);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			setText(value.toString().trim());
			setFont(font);
			this.selected = selected;
			String gender = "";

			try {
				// A name with no entry, including the root and parent nodes, makes get return
				// null; the resulting exception is caught and gender stays empty.
				gender = user_names.get(value.toString().trim()).toString().trim();
			} catch (Exception e) {

			}

			if (gender.trim().equals("")) {
				pos = 0;
				setIcon(null);
				setForeground(Color.blue);
			} else if (gender.equalsIgnoreCase("M")) {
				pos = 20;
				setIcon(male);
				setForeground(Color.black);
			} else {
				pos = 20;
				setIcon(fmale);
				setForeground(Color.black);
			}

			return this;
		}

		public void paint(Graphics g) {

			// Selected cells get a light-blue background and others white, drawn before the label
			// paints its text and icon on top.
			Color bColor = selected ? new Color(184, 215, 247) : Color.white;
			g.setColor(bColor);
			g.fillRect(pos, 0, getWidth() - 1, getHeight() - 1);

			super.paint(g);
		}
	}
}

/*
 * Draws each row of a Swing JTree as an HTML label: user rows get a gender, status and admin icon
 * plus a tooltip, and group rows get a bold name with their child count.
 * getTreeCellRendererComponent picks one of three paths: a childless node under "[Offline Users]"
 * is decoded by getOffline against SendUserDetail.OffLineHash, any other childless node is split
 * at '^' and looked up in SendUserDetail.user_list, and a node with children is drawn as a group.
 * It stores the selected flag that paint later reads to fill the background. User text passes
 * through escapeHtml before entering markup.
 */
package editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import mainPage.UserRecord;

import offLine.OfflineRecord;

/**
 * One label is reused for every row of the tree. Any branch that returns without calling setText
 * or setIcon leaves the previous row's text and icon showing, and so do the other swallowed
 * exceptions below. The root node is never given text or an icon here.
 */
public class CellRenderer extends JLabel implements TreeCellRenderer {
	static final long serialVersionUID = 0;

	/**
	 * Written by each render call and read by paint to choose the light blue or white background.
	 */
	boolean selected;
	/**
	 * When true, online user rows leave out the personal message.
	 */
	boolean gchat;
	/**
	 * The ten user icons are loaded once here and shared by every row; group folder icons, by
	 * contrast, are built anew on each render call.
	 */
	ImageIcon male;
	ImageIcon fmale;
	ImageIcon midle;
	ImageIcon wmidle;
	ImageIcon manoff;
	ImageIcon wmoff;
	ImageIcon adminM;
	ImageIcon adminMIdle;
	ImageIcon adminWM;
	ImageIcon adminWMIdle;

	/**
	 * Left edge in pixels where paint starts its background fill, so the first 20 pixels of the
	 * row are not filled.
	 */
	int pos = 20;

	public CellRenderer(boolean gchat) {
		super();
		this.gchat = gchat;
		male = new ImageIcon(getClass().getResource("/Image/Man.gif"));
		fmale = new ImageIcon(getClass().getResource("/Image/Women.gif"));
		midle = new ImageIcon(getClass().getResource("/Image/ManIdle.gif"));
		wmidle = new ImageIcon(
				getClass().getResource("/Image/WomenIdle.gif"));
		manoff = new ImageIcon(getClass().getResource("/Image/ManOff.gif"));
		wmoff = new ImageIcon(getClass().getResource("/Image/WomenOff.gif"));
		adminM = new ImageIcon(
				getClass().getResource("/Image/admin_man.gif"));
		adminMIdle = new ImageIcon(
				getClass().getResource("/Image/admin_man_idle.gif"));
		adminWM = new ImageIcon(
				getClass().getResource("/Image/admin_women.gif"));
		adminWMIdle = new ImageIcon(
				getClass().getResource("/Image/admin_women_idle.gif"));
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus)

	{
		// The cast assumes the model holds DefaultMutableTreeNode instances; any other node type
		// throws ClassCastException before any try block is entered.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		String str_node = value.toString().trim();

		this.selected = selected;
		// The path is chosen by child count, not by the leaf argument, so a group node that
		// currently has no members is drawn through the user-row path.
		if (node.getChildCount() == 0) {
			String gender = "";
			String tip = "";
			String statusMsg = "";
			String displayname = "";
			String personalMsg = "";
			String status = "";
			try {
				// A childless root has no parent, so this throws and the outer empty catch leaves
				// the label as the previous row set it.
				if (node.getParent().toString().trim().equalsIgnoreCase(
						"[Offline Users]")) {
					// When getOffline fails it returns a short or empty vector, so get(0) here
					// throws and the row keeps the previous row's look through the outer catch.
					Vector offline = getOffline(node.toString().trim());
					gender = offline.get(0).toString().trim();
					tip = offline.get(1).toString().trim();
					displayname = escapeHtml(offline.get(2).toString().trim());
					setToolTipText(tip);
					// Male or M in any case gives the male offline icon; every other value,
					// including an empty one, gives the female one.
					if (gender.trim().equalsIgnoreCase("Male")
							|| gender.trim().equalsIgnoreCase("M"))
						setIcon(manoff);
					else
						setIcon(wmoff);
					String pm = "";
					// A null personal message makes toString throw; catching it here keeps pm
					// empty so the row still draws as "Ann" rather than "Ann -away".
					try {
						pm = escapeHtml(offline.get(3).toString().trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (pm.equals("")) {
						setText("<html> <font style = 'color:gray'>&nbsp;"
								+ displayname + "</font></html>");
					} else {
						setText("<html> <font style = 'color:gray'>&nbsp;"
								+ displayname + " -" + pm + "</font></html>");
					}
				} else {

					try {
						// node text is "<name>^<key>"
						StringTokenizer token1 = new StringTokenizer(str_node,
								"^");
						// A label with no '^' makes nextToken throw, and the catch shows the row
						// with the plain name and no icon.
						str_node = token1.nextToken().trim();
						String key = token1.nextToken().trim();
						// An unknown key returns null, and reading GENDER then throws into the
						// catch at the end of this block, which shows just the name.
						UserRecord user_obj = SendUserDetail.user_list
								.get(key);
						gender = user_obj.GENDER;
						tip = user_obj.UNAME + "@" + user_obj.HNAME + "("
								+ user_obj.TIME + ")";
						statusMsg = user_obj.STATUS;
						boolean adminTool = user_obj.ADMIN;
						// Only the first letter of STATUS counts, in either case: "lunch break"
						// maps to Lunch. An empty STATUS or any other first letter leaves status
						// empty, and the row is drawn as available.
						if (!statusMsg.equals("")) {
							char ch = statusMsg.charAt(0);
							switch (ch) {
							case 'b':
							case 'B': {
								status = "Busy";
								break;
							}
							case 's':
							case 'S': {
								status = "Stepped Out";
								break;
							}
							case 'm':
							case 'M': {
								status = "Meeting";
								break;
							}
							case 'l':
							case 'L': {
								status = "Lunch";
								break;
							}
							case 'i':
							case 'I': {
								status = "Idle";
								break;
							}
							}
						}
						displayname = escapeHtml(user_obj.DNAME);
						if (gchat == false)
							personalMsg = escapeHtml(user_obj.PERSONALMESSAGE);
						setToolTipText(tip);

						if (gender.trim().equalsIgnoreCase("M")) {
							// A non-empty status takes the idle icon, or its admin variant when
							// ADMIN is set, and amber text with the status in parentheses, for
							// example "Ann(Busy)".
							if (status.equals("") == false) {
								if (adminTool)
									setIcon(adminMIdle);
								else {
									setIcon(midle);
								}

								if (personalMsg.equals("")) {
									setText("<html> <font style = 'color:#A96411'>&nbsp;"
											+ displayname
											+ "("
											+ status
											+ ")" + "</font></html>");
								} else {
									setText("<html> <font style = 'color:#A96411'>&nbsp;"
											+ displayname
											+ "("
											+ status
											+ ")"
											+ "</font> <font style = 'color:gray'>"
											+ "-" + personalMsg
											+ "</font></html>");
								}
							} else {
								if (adminTool)
									setIcon(adminM);
								else {
									setIcon(male);
								}
								if (personalMsg.equals("")) {
									setText("<html> <font style = 'color:#black'>&nbsp;"
											+ displayname + "</font></html>");
								} else {
									setText("<html> <font style = 'color:black'>&nbsp;"
											+ displayname
											+ "</font> <font style = 'color:gray'>"
											+ "-"
											+ personalMsg
											+ "</font></html>");
								}
							}
						} else {

							if (status.equals("") == false) {
								if (adminTool)
									setIcon(adminWMIdle);
								else {
									setIcon(wmidle);
								}
								if (personalMsg.equals("")) {
									setText("<html> <font style = 'color:#A96411'>&nbsp;"
											+ displayname
											+ "("
											+ status
											+ ")"
											+ "</font></html>");
								} else {
									setText("<html> <font style = 'color:#A96411'>&nbsp;"
											+ displayname
											+ "("
											+ status
											+ ")"
											+ "</font> <font style = 'color:gray'>"
											+ "-"
											+ personalMsg
											+ "</font></html>");
								}
							} else {
								if (adminTool)
									setIcon(adminWM);
								else {
									setIcon(fmale);
								}
								if (personalMsg.equals("")) {
									setText("<html> <font style = 'color:#black'>&nbsp;"
											+ displayname + "</font></html>");
								} else {
									setText("<html> <font style = 'color:black'>&nbsp;"
											+ displayname
											+ "</font> <font style = 'color:gray'>"
											+ "-"
											+ personalMsg
											+ "</font></html>");
								}
							}
						}
					} catch (Exception e) {
						// Reached on an unknown key or a null record field. str_node holds the
						// part before '^' once the first token was read, so "Bob^k9" with no
						// record for k9 shows "Bob".
						setIcon(null);
						setToolTipText(null);
						setText("<html>&nbsp;" + escapeHtml(str_node) + "</html>");
					}

				}
			} catch (Exception e) {
			}

		} else {
			try {

				this.selected = selected;
				if (!(node.isRoot())) {
					boolean offline = false;
					String label = escapeHtml(str_node);
					// Matched exactly, and case-sensitively here; this group gets gray text when
					// not selected and its own folder icons. A group with three children shows as
					// bold "Sales (3)".
					if (str_node.equals("[Offline Users]")) {
						offline = true;
						if (selected)
							setText("<html> <font style = 'color:#000000'>&nbsp;<b>"
									+ label
									+ " ("
									+ node.getChildCount()
									+ ")" + "</b></font></html>");
						else
							setText("<html> <font style = 'color:gray'>&nbsp;<b>"
									+ label
									+ " ("
									+ node.getChildCount()
									+ ")"
									+ "</b></font></html>");
					} else {
						if (selected)
							setText("<html> <font style = 'color:#000000'>&nbsp;<b>"
									+ label
									+ " ("
									+ node.getChildCount()
									+ ")" + "</b></font></html>");
						else
							setText("<html> <font style = 'color:#4871F8'>&nbsp;<b>"
									+ label
									+ " ("
									+ node.getChildCount()
									+ ")"
									+ "</b></font></html>");
					}

					// On an OS whose name starts with Linux, group rows get no icon; elsewhere the
					// icon follows expanded and whether this is the offline group.
					String osname = System.getProperty("os.name");
					if (osname.trim().startsWith("Linux"))
						setIcon(null);
					else {
						if (expanded) {
							if (offline)
								setIcon(new ImageIcon(getClass().getResource(
										"/Image/offline2.gif")));
							else
								setIcon(new ImageIcon(getClass().getResource(
										"/Image/treeopen.gif")));
						} else if (offline)
							setIcon(new ImageIcon(getClass().getResource(
									"/Image/offline1.gif")));
						else
							setIcon(new ImageIcon(getClass().getResource(
									"/Image/treeclose.gif")));

					}
				}
				// Runs for the root too, giving every non-leaf node its raw, unescaped text as
				// tooltip.
				setToolTipText(str_node); // needed for tooltip
			} catch (Exception e) {
			}

		}

		return this;
	}

	/**
	 * Makes user text inert inside an HTML label: "a<b & c" becomes "a&lt;b &amp; c". Null comes
	 * back as null, which string concatenation prints as "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Fills from x = pos in light blue when the last rendered row was selected, white otherwise,
	 * then lets JLabel draw text and icon on top; exceptions from that drawing are discarded.
	 */
	public void paint(Graphics g) {
		Color bColor = selected ? new Color(184, 215, 247) : Color.white;
		g.setColor(bColor);
		g.fillRect(pos, 0, getWidth() - 1, getHeight() - 1);

		try {
			super.paint(g);
		} catch (Exception e) {
		}
	}

	/**
	 * Expects trimmed node text of the form "name^S#key" and returns gender, tooltip, display name
	 * and personal message in that order. For "Ann^S#u42" the name is "Ann" and u42 is looked up
	 * in OffLineHash.
	 */
	public Vector getOffline(String tmpName) {
		HashMap OffLineHash = SendUserDetail.OffLineHash;
		// This local pos shadows the field used by paint. Without "^S#" it is -1, substring(0, -1)
		// throws, and an empty vector comes back.
		int pos = tmpName.trim().indexOf("^S#");
		Vector result = new Vector();
		try {

			String displayname = tmpName.trim().substring(0, pos);
			String node_key = tmpName.trim().substring(pos + 3,
					tmpName.length());
			OfflineRecord rec = (OfflineRecord) OffLineHash.get(node_key.trim());
			result.add(rec.GENDER);
			// Empty parts are dropped from the tooltip: UNAME "ann", HNAME "pc1" and empty TIME
			// give "ann@pc1"; with TIME "x" it becomes "ann@pc1 ( x )".
			if (rec.HNAME.equals("")) {
				if (rec.TIME.equals("")) {
					result.add(rec.UNAME);
				} else {
					result.add(rec.UNAME + " ( " + rec.TIME + " )");
				}
			} else {
				if (rec.TIME.equals("")) {
					result.add(rec.UNAME + "@" + rec.HNAME);
				} else {
					result.add(rec.UNAME + "@" + rec.HNAME + " ( "
							+ rec.TIME+" )" );
				}

			}
			result.add(displayname.trim());
			try {
				result.add(rec.PERSONALMESSAGE);
			} catch (Exception e) {
				result.add("");
			}
		}

		catch (Exception e) {
			// A missing record leaves rec null, so nothing has been added; the trace is printed
			// and the partial vector is still returned.
			e.printStackTrace();
		}
		return result;
	}
}

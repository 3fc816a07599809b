/*
 * Adds users dragged from a user tree to a group chat's member tree. TreeDrop listens on a text
 * pane, and its inner TreeDropListern listens on a JTree. Both take the first supported flavor of
 * the dropped data as a TreePath. They pass its last node to addTree, with the target component's
 * name as the key of the group form in GlobalVar.GChat. addTree adds a leaf as one user or each
 * child of a group, places them under a heading chosen by GlobalVar.sort, and then calls
 * sendRemoteGIV or creates a sendGIV depending on GlobalVar.SERVER_ID.
 */
package dragDrop;

import editor.SendUserDetail;

import groupChat.GroupForm;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.StringTokenizer;

import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mainPage.GlobalVar;
import mainPage.UserRecord;

public class TreeDrop implements DropTargetListener {

	DropTarget target;
	JTextPane targetPane;

	/**
	 * The pane's name later selects the group form, so a pane with no name makes every drop fail.
	 */
	public void TreeDropAction(JTextPane pane) {
		this.targetPane = pane;
		target = new DropTarget(targetPane, this);
	}

	// DropTargetListener interface methods

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void drop(DropTargetDropEvent dtde) {
		try {
			DropTargetContext dtc = dtde.getDropTargetContext();
			JTextPane pane = (JTextPane) dtc.getComponent();
			Transferable tr = dtde.getTransferable();
			// The first supported flavor is taken and its data cast to TreePath. Any other payload
			// throws and the drop is completed as unsuccessful.
			DataFlavor[] flavors = tr.getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++) {
				if (tr.isDataFlavorSupported(flavors[i])) {
					dtde.acceptDrop(dtde.getDropAction());
					TreePath p = (TreePath) tr.getTransferData(flavors[i]);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) p.getLastPathComponent();
					// The "[Offline Users]" node is ignored, and the drop is completed as
					// unsuccessful.
					if (node.toString().trim().equalsIgnoreCase("[Offline Users]")) {
						dtde.dropComplete(false);
						return;
					}
					// addTree reads no instance fields, so a fresh TreeDrop does the work; the
					// pane's trimmed name is the GChat key.
					new TreeDrop().addTree(node, pane.getName().trim());
					dtde.dropComplete(true);
					return;
				}
			}
			// Reached only when no flavor reports itself supported, for example when the flavor
			// list is empty.
			dtde.rejectDrop();
		} catch (Exception e) {
			dtde.dropComplete(false);
		}
	}

	/**
	 * Follows the pane target's flow, but on a JTree whose name is the GChat key. An "[Offline
	 * Users]" drop returns without calling dropComplete, and an exception rejects the drop instead
	 * of completing it.
	 */
	public class TreeDropListern implements DropTargetListener {

		DropTarget target;
		JTree targetTree;

		public void TreeDropAction(JTree tree) {
			this.targetTree = tree;
			target = new DropTarget(targetTree, this);
		}

		// DropTargetListener interface methods

		public void dragEnter(DropTargetDragEvent dtde) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

		public void drop(DropTargetDropEvent dtde) {
			try {
				DropTargetContext dtc = dtde.getDropTargetContext();
				JTree tree = (JTree) dtc.getComponent();
				Transferable tr = dtde.getTransferable();
				DataFlavor[] flavors = tr.getTransferDataFlavors();
				for (int i = 0; i < flavors.length; i++) {
					if (tr.isDataFlavorSupported(flavors[i])) {
						dtde.acceptDrop(dtde.getDropAction());
						TreePath p = (TreePath) tr.getTransferData(flavors[i]);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) p.getLastPathComponent();
						if (node.toString().trim().equalsIgnoreCase("[Offline Users]")) {
							return;
						}
						new TreeDrop().addTree(node, tree.getName().trim());
						dtde.dropComplete(true);
						return;
					}
				}
				dtde.rejectDrop();
			} catch (Exception e) {
				dtde.rejectDrop();
			}
		}
	}

	/**
	 * A node with no children is one user, whose key is the second "^" field of its text; any
	 * other node is a group, and each child is handled the same way. Keys not in
	 * SendUserDetail.user_list are skipped.
	 */
	public void addTree(DefaultMutableTreeNode node, String key) {
		int id = GlobalVar.SERVER_ID;
		if (node.getChildCount() == 0) {
			StringTokenizer token = new StringTokenizer(node.toString().trim(), "^");
			token.nextToken(); // skip the first field
			String node_key = token.nextToken().trim(); // key
			if (SendUserDetail.user_list.containsKey(node_key)) {
				UserRecord user_obj = SendUserDetail.user_list.get(node_key);
				try {
					// The try swallows every failure for this user, including a null GroupForm
					// when GChat has no entry for the key, so nothing is added and the drop still
					// reports success.
					GroupForm obj = GlobalVar.GChat.get(key.trim());
					// Sort 1 files the user under the record's GNAME and sort 2 under MALE or
					// FEMALE, where any GENDER other than M, ignoring case, counts as FEMALE. Any
					// other sort value files it under "Online Users". The entry text is DNAME^key.
					if (GlobalVar.sort == 1) {
						obj.addTree(user_obj.GNAME, user_obj.DNAME + "^" + node_key);
					} else if (GlobalVar.sort == 2) {
						if (user_obj.GENDER.equalsIgnoreCase("M")) {
							obj.addTree("MALE", user_obj.DNAME + "^" + node_key);
						} else {
							obj.addTree("FEMALE", user_obj.DNAME + "^" + node_key);
						}
					} else {
						obj.addTree("Online Users", user_obj.DNAME + "^" + node_key);
					}
					if (id != 1) {
						obj.sendRemoteGIV(node_key);
					} else {
						// obj.new creates an instance of GroupForm's inner class sendGIV bound to
						// this form; constructing it is the only call made on this route.
						obj.new sendGIV(node_key.trim());
					}
				} catch (Exception e) {
				}
			}
		}
		else {
			for (int i = 0; i < node.getChildCount(); i++) {
				StringTokenizer token = new StringTokenizer(node.getChildAt(i).toString().trim(), "^");
				token.nextToken(); // skip the first field
				String node_key = token.nextToken().trim(); // key
				if (SendUserDetail.user_list.containsKey(node_key)) {
					UserRecord user_obj = SendUserDetail.user_list.get(node_key);
					// Each child has its own try, so a failure for one child skips only that child
					// and the loop continues.
					try {
						GroupForm obj = GlobalVar.GChat.get(key.trim());
						if (GlobalVar.sort == 1) {
							obj.addTree(user_obj.GNAME, user_obj.DNAME + "^" + node_key);
						} else if (GlobalVar.sort == 2) {
							if (user_obj.GENDER.equalsIgnoreCase("M")) {
								obj.addTree("MALE", user_obj.DNAME + "^" + node_key);
							} else {
								obj.addTree("FEMALE", user_obj.DNAME + "^" + node_key);
							}
						} else {
							obj.addTree("Online Users", user_obj.DNAME + "^" + node_key);
						}
						if (id != 1) {
							obj.sendRemoteGIV(node_key);
						} else {
							obj.new sendGIV(node_key.trim());
						}
					} catch (Exception e) {
					}
				}
			}
		}// valid group
	}
}

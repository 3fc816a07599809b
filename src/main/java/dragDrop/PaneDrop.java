/*
 * Sends files dropped onto a chat text pane to that chat's target. PaneDropAction registers the
 * listener on a JTextPane. On drop, the listener reads the file list with the same OS check as the
 * tree drop, then decodes the target from the pane's name, a "^"-separated string whose first
 * field marks a single contact ("c") or a group. A single contact gets SendFLN or one
 * NormalFileSend, depending on GlobalVar.SERVER_ID. A group is looked up in GlobalVar.GroupUsers
 * and reached through MultipleSend, SendFLN or per-member NormalFileSend. Drops are ignored while
 * the LockForm "file" preference is true.
 */
package dragDrop;

import editor.SendUserDetail;

import fileTransfer.NormalFileSend;

import groupChat.ServerUsers;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextPane;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.FileSend;
import serviceTool.SendFLN;

import settings.LockForm;

// Drag And Drop Listener
public class PaneDrop implements DropTargetListener {

	DropTarget target;
	JTextPane targetPane;
	private MainInterface accessMain = null;

	public PaneDrop(MainInterface accessMain) {
		this.accessMain = accessMain;
	}

	// Registering the JTextPane as a target to accept file drops.
	public void PaneDropAction(JTextPane pane) {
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
		if (!LockForm.pref.getBoolean("file", false)) {
			try {
				DropTargetContext dtc = dtde.getDropTargetContext();
				JTextPane pane = (JTextPane) dtc.getComponent();
				Transferable tr = dtde.getTransferable();
				dtde.acceptDrop(dtde.getDropAction());
				List fileList = null;
				String osname = System.getProperty("os.name");
				if (osname.trim().startsWith("Linux") || osname.trim().startsWith("Sun")) {
					DataFlavor uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
					String data = (String) tr.getTransferData(uriListFlavor);
					fileList = new SendUserDetail(accessMain).textURIListToFileList(data);
				} else {
					fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
				}
				int id = GlobalVar.SERVER_ID;
				for (int k = 0; k < fileList.size(); k++) {
					File f = (File) fileList.get(k);
					if (f.isFile()) {
						// A contact pane name such as "c^name^host^port" yields the user name, IP
						// and port in fields two to four; a name with fewer fields throws, and the
						// whole drop fails.
						StringTokenizer token = new StringTokenizer(pane.getName(), "^");
						if (token.nextToken().trim().equals("c")) {
							String username = token.nextToken().trim();
							String ip = token.nextToken().trim();
							String port = token.nextToken().trim();
							if (id != 1) {
								new SendFLN(ip, f.getName(), f.getAbsolutePath(), accessMain).send();
							} else {
								// Integer.parseInt throws NumberFormatException on a non-numeric
								// port field, which fails the drop.
								NormalFileSend file_obj = new NormalFileSend(ip, Integer.parseInt(port), username, f.getAbsolutePath(), f.getName(), false, accessMain);
								FileSend.obj.put(f.getName(), file_obj);
							}
						} else {
							// For any other first field, the second field is the group key. A key
							// absent from GroupUsers leaves s_obj null, and the first member
							// access throws, completing the drop as failed.
							String key = token.nextToken().trim();
							ServerUsers s_obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
							if (id != 1) {
								Vector vec = new Vector();
								String users = "";
								// remote_user entries are joined with commas and closed with "_",
								// and each gets a "0_" key in vec, the same format the tree drop
								// builds. For example, [u1, u2] gives "u1,u2_" and vec [0_u1,
								// 0_u2]; an empty list gives "_".
								if (!s_obj.remote_user.isEmpty()) {
									ArrayList alist = s_obj.remote_user;
									int size = alist.size();
									for (int i = 0; i < size; i++) {
										if (size - 1 == i) {
											users += (alist.get(i).toString().trim() + "_");
										} else {
											users += (alist.get(i).toString().trim() + ",");
										}
										vec.add("0_" + alist.get(i).toString().trim());
									}
								} else {
									users = "_";
								}
								// On this route MultipleSend is called for every group drop, even
								// when remote_user is empty.
								new FileSend(accessMain).MultipleSend(users, s_obj.link_users, vec, f.getName(), f.getAbsolutePath());
								// Members in others are sent separately. While the local server
								// runs, each member ID goes through SendFLN. Otherwise each member
								// gets a direct NormalFileSend from its user_list record, and any
								// member whose send throws is skipped.
								if (!s_obj.others.isEmpty()) {
									ArrayList alist = s_obj.others;
									if (accessMain.getLSObject().loc_server) {
										for (int i = 0; i < alist.size(); i++) {
											new SendFLN(alist.get(i).toString().trim(), f.getName(), f.getAbsolutePath(), accessMain).send();
										}
									} else {
										for (int i = 0; i < alist.size(); i++) {
											try {
												String uid = alist.get(i).toString().trim();
												UserRecord user_obj = SendUserDetail.user_list.get(uid);
												String sendip = user_obj.IP;
												NormalFileSend file_obj = new NormalFileSend(sendip, user_obj.PORT, user_obj.DNAME, f.getAbsolutePath(), f.getName(), false, accessMain);
												FileSend.obj.put(f.getName(), file_obj);
											} catch (Exception e) {
											}
										}
									}
								}
							} else {
								// A member with no record is skipped. There is no per-user try
								// here, so other errors stop the sends for this file and every
								// later one.
								Vector vec = s_obj.group_user;
								String localip = "K" + GlobalVar.ip.trim();
								for (int j = 0; j < vec.size(); j++) {
									UserRecord user_obj = SendUserDetail.user_list.get(vec.get(j).toString().trim());
									if (user_obj == null) {
										continue;
									}
									String sendip = user_obj.IP;
									if (!sendip.equalsIgnoreCase(localip.trim())) {
										NormalFileSend file_obj = new NormalFileSend(sendip, user_obj.PORT, user_obj.DNAME, f.getAbsolutePath(), f.getName(), false, accessMain);
										FileSend.obj.put(f.getName(), file_obj);
									}
								}
							}
						}
					}// file
				}
				dtde.dropComplete(true);
			} catch (Exception e) {
				e.printStackTrace();
				dtde.dropComplete(false);
			}
		}
	}
}

/*
 * Sends files dropped onto a user tree to the users under the drop point. FileDropAction registers
 * the listener on a JTree. While dragging, dragOver keeps the row under the pointer selected. On
 * drop, the listener reads the file list and finds the tree node at the drop point. For each
 * regular file it then queues one NormalFileSend per recipient in FileSend.obj, hands a single key
 * to SendFLN, or batches recipients into one FileSend.MultipleSend call. The route depends on
 * GlobalVar.SERVER_ID, on whether the node is the root, a leaf or a group, and on the local server
 * flag from MainInterface.
 */
package dragDrop;

import editor.SendUserDetail;

import fileTransfer.NormalFileSend;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.FileSend;
import serviceTool.SendFLN;

import settings.LockForm;

// Drag And Drop Listener
public class FileDrop implements DropTargetListener {

	/**
	 * Both are set by FileDropAction; dragOver reads targetTree, while drop takes the tree from
	 * the drop context instead.
	 */
	DropTarget target;
	JTree targetTree;
	private MainInterface accessMain = null;

	public FileDrop(MainInterface accessMain) {
		this.accessMain = accessMain;
	}

	// Registering the JTree as a target to accept file drops.
	public void FileDropAction(JTree tree) {
		this.targetTree = tree;
		target = new DropTarget(targetTree, this);
	}

	// DropTargetListener interface methods

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	/**
	 * Selecting the path under the pointer highlights the row the files would land on; over empty
	 * space getPathForLocation returns null, which clears the selection.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		Point p = dtde.getLocation();
		TreePath tp = targetTree.getPathForLocation(p.x, p.y);
		targetTree.setSelectionPath(tp);
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void drop(DropTargetDropEvent dtde) {
		// While the "file" preference is true the drop is neither accepted nor rejected; the
		// default of false lets files through when the preference was never set.
		if (!LockForm.pref.getBoolean("file", false)) {
			try {
				DropTargetContext dtc = dtde.getDropTargetContext();
				Transferable tr = dtde.getTransferable();
				// The drop is accepted with the proposed action before getTransferData is called,
				// as the AWT drop protocol expects.
				dtde.acceptDrop(dtde.getDropAction());
				List fileList = null;
				String osname = System.getProperty("os.name");
				// When os.name starts with Linux or Sun, the files come from the text/uri-list
				// string converted by SendUserDetail; elsewhere the Java file list flavor is read.
				// If the chosen flavor is not offered, getTransferData throws and the drop
				// completes as failed.
				if (osname.trim().startsWith("Linux") || osname.trim().startsWith("Sun")) {
					DataFlavor uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
					String data = (String) tr.getTransferData(uriListFlavor);
					fileList = new SendUserDetail(accessMain).textURIListToFileList(data);
				} else {
					fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
				}
				// find the tree node the files were dropped on
				Point pt = dtde.getLocation();
				JTree tree = (JTree) dtc.getComponent();
				// getClosestPathForLocation picks the nearest row even when the drop lands below
				// the last row, so a drop on blank space still targets a node.
				TreePath parentpath = tree.getClosestPathForLocation(pt.x, pt.y);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentpath.getLastPathComponent();
				// _ServerKey is the key left out of the recipients on every SERVER_ID other than
				// 1. For IDs 2 and 3 it comes from the local server object or the remote object;
				// for any other ID it stays empty.
				int id = GlobalVar.SERVER_ID;
				String _ServerKey = "";
				if (id == 2) {
					_ServerKey = accessMain.getLSObject().Server_Key.trim();
				} else if (id == 3) {
					_ServerKey = GlobalVar.rs_obj.remoteKey.trim();
				}
				for (int k = 0; k < fileList.size(); k++) {
					File f = (File) fileList.get(k);
					// only plain files are sent, folders are skipped
					if (f.isFile()) {
						// A drop on the root sends to every entry of SendUserDetail.user_list, not
						// to the root's children.
						if (node.isRoot()) {
							if (id != 1) {
								Iterator iter = SendUserDetail.user_list.keySet().iterator();
								String rusers = "";
								Hashtable lusers = new Hashtable();
								String key = "";
								String[] split_key = null;
								Vector vec = null;
								Vector remoteKeys = new Vector();
								while (iter.hasNext()) {
									key = iter.next().toString().trim();
									if (!_ServerKey.equalsIgnoreCase(key)) {
										UserRecord user_obj = SendUserDetail.user_list.get(key);
										// Records flagged SERVER "true" are always batched. Others
										// are batched only while the local server runs, and
										// otherwise get their own NormalFileSend at once. Batching
										// splits the key at "_": prefix "0" adds the rest to
										// rusers and the full key to remoteKeys, and any other
										// prefix files the rest under that prefix in lusers.
										// Example: keys 0_u1, 0_u2, 5_u3 and 5_u4 give rusers
										// "u1,u2,", remoteKeys [0_u1, 0_u2] and lusers {5=[u3,
										// u4]}.
										if (user_obj.SERVER.equals("true")) {
											split_key = key.split("_");
											if (split_key[0].trim().equals("0")) {
												rusers += split_key[1].trim() + ",";
												remoteKeys.add(key);
											} else {
												if (lusers.containsKey(split_key[0].trim())) {
													vec = (Vector) lusers.get(split_key[0].trim());
													vec.add(split_key[1].trim());
													lusers.put(split_key[0].trim(), vec);
												} else {
													vec = new Vector();
													vec.add(split_key[1].trim());
													lusers.put(split_key[0].trim(), vec);
												}
											}
										} else {
											if (accessMain.getLSObject().loc_server) { // Local Server is running: send the file to multiple clients
											split_key = key.split("_");
											if (split_key[0].trim().equals("0")) {
												rusers += split_key[1].trim() + ",";
												remoteKeys.add(key);
											} else {
												if (lusers.containsKey(split_key[0].trim())) {
													vec = (Vector) lusers.get(split_key[0].trim());
													vec.add(split_key[1].trim());
													lusers.put(split_key[0].trim(), vec);
												} else {
													vec = new Vector();
													vec.add(split_key[1].trim());
													lusers.put(split_key[0].trim(), vec);
												}
											}
										} else { // Local Server Was Not Started
													// then Sender Send File
													// multiple times
											NormalFileSend file_obj = new NormalFileSend(user_obj.IP, user_obj.PORT, user_obj.DNAME, f.getAbsolutePath(), f.getName(), false, accessMain);
											FileSend.obj.put(f.getName(), file_obj);
										}
									}
								}
								}
								// The trailing comma is replaced by "_", so "a,b," becomes "a,b_".
								// On a root drop MultipleSend runs only when at least one
								// key was collected in rusers or lusers.
								String fusers = "_";
								if (!rusers.trim().equals("")) {
									fusers = rusers.substring(0, (rusers.length() - 1));
									fusers += "_";
								}
								if (!rusers.trim().equals("") || !lusers.isEmpty()) {
									new FileSend(accessMain).MultipleSend(fusers, lusers, remoteKeys, f.getName(), f.getAbsolutePath());
								}
							} else {
								Iterator iter = SendUserDetail.user_list.keySet().iterator();
								// On SERVER_ID 1 every user gets a separate NormalFileSend, except
								// records whose IP equals "K" followed by this machine's IP. The
								// per-user try lets a failing record be skipped without stopping
								// the others.
								String localip = "K" + GlobalVar.ip.trim();
								while (iter.hasNext()) {
									try {
										UserRecord user_obj = SendUserDetail.user_list.get(iter.next());
										String sendip = user_obj.IP;
										if (!sendip.equalsIgnoreCase(localip.trim())) {
											NormalFileSend file_obj = new NormalFileSend(sendip, user_obj.PORT, user_obj.DNAME, f.getAbsolutePath(), f.getName(), false, accessMain);
											FileSend.obj.put(f.getName(), file_obj);
										}
									} catch (Exception e) {
									}
								}
							}
						} else {
							// A leaf is one user, and its key is the second "^" field of its text:
							// "Name^0_u1" gives "0_u1". A text with no "^" throws here, outside
							// any inner try, and the drop completes as failed.
							if (node.getChildCount() == 0) {
								StringTokenizer token = new StringTokenizer(node.toString().trim(), "^");
								token.nextToken(); // skip the first field
								String key = token.nextToken().trim(); // key
								if (id != 1) {
									if (!_ServerKey.equalsIgnoreCase(key)) {
										// Off SERVER_ID 1 a single user is reached through SendFLN
										// by key rather than a direct NormalFileSend.
										new SendFLN(key, f.getName(), f.getAbsolutePath(), accessMain).send();
									}
								} else {
									try {
										// A key missing from user_list leaves user_obj null; the
										// resulting exception is swallowed, so nothing is sent to
										// that user for this file.
										UserRecord user_obj = SendUserDetail.user_list.get(key);
										String localip = "K" + GlobalVar.ip.trim();
										String sendip = user_obj.IP;
										if (!sendip.equalsIgnoreCase(localip.trim())) {
											NormalFileSend file_obj = new NormalFileSend(sendip, user_obj.PORT, user_obj.DNAME, f.getAbsolutePath(), f.getName(), false, accessMain);
											FileSend.obj.put(f.getName(), file_obj);
										}
									} catch (Exception e) {
									}
								}
							}// valid group
							else if (id != 1) {
								// A group node batches its children by the same key rules as the
								// root case, reading each child's key from its second "^" field.
								String rusers = "";
								Vector remoteKeys = new Vector();
								Hashtable lusers = new Hashtable();
								String[] split_key = null;
								Vector vec = null;
								for (int i = 0; i < node.getChildCount(); i++) {
									StringTokenizer token = new StringTokenizer(node.getChildAt(i).toString().trim(), "^");
									token.nextToken(); // skip the first field
									String key = token.nextToken().trim(); // key
									if (!_ServerKey.equalsIgnoreCase(key)) {
										UserRecord user_obj = SendUserDetail.user_list.get(key);
										if (user_obj.SERVER.equals("true")) {
											split_key = key.split("_");
											if (split_key[0].trim().equals("0")) {
												rusers += split_key[1].trim() + ",";
												remoteKeys.add(key);
											} else {
												if (lusers.containsKey(split_key[0].trim())) {
													vec = (Vector) lusers.get(split_key[0].trim());
													vec.add(split_key[1].trim());
													lusers.put(split_key[0].trim(), vec);
												} else {
													vec = new Vector();
													vec.add(split_key[1].trim());
													lusers.put(split_key[0].trim(), vec);
												}
											}
										} else {
											if (accessMain.getLSObject().loc_server) { // Local Server is running: send the file to multiple clients
											split_key = key.split("_");
											if (split_key[0].trim().equals("0")) {
												rusers += split_key[1].trim() + ",";
												remoteKeys.add(key);
											} else {
												if (lusers.containsKey(split_key[0].trim())) {
													vec = (Vector) lusers.get(split_key[0].trim());
													vec.add(split_key[1].trim());
													lusers.put(split_key[0].trim(), vec);
												} else {
													vec = new Vector();
													vec.add(split_key[1].trim());
													lusers.put(split_key[0].trim(), vec);
												}
											}
										} else { // Local Server Was Not Started
													// then Sender Send File
													// multiple times
											NormalFileSend file_obj = new NormalFileSend(user_obj.IP, user_obj.PORT, user_obj.DNAME, f.getAbsolutePath(), f.getName(), false, accessMain);
											FileSend.obj.put(f.getName(), file_obj);
										}
									}
								}
								}
								String fusers = "";
								if (!rusers.trim().equals("")) {
									fusers = rusers.substring(0, (rusers.length() - 1));
									fusers += "_";
								} else {
									fusers = "_";
								}
								// Unlike the root case, MultipleSend is called even when rusers
								// and lusers are both empty, with fusers "_".
								new FileSend(accessMain).MultipleSend(fusers, lusers, remoteKeys, f.getName(), f.getAbsolutePath());
							} else {
								// On SERVER_ID 1 each child gets its own NormalFileSend; a
								// malformed child text or a missing record only skips that child.
								for (int i = 0; i < node.getChildCount(); i++) {
									try {
										StringTokenizer token = new StringTokenizer(node.getChildAt(i).toString().trim(), "^");
										token.nextToken(); // skip the first field
										String node_key = token.nextToken().trim(); // key
										String localip = "K" + GlobalVar.ip.trim();
										UserRecord user_obj = SendUserDetail.user_list.get(node_key.trim());
										String sendip = user_obj.IP;
										if (!sendip.equalsIgnoreCase(localip.trim())) {
											NormalFileSend file_obj = new NormalFileSend(sendip, user_obj.PORT, user_obj.DNAME, f.getAbsolutePath(), f.getName(), false, accessMain);
											FileSend.obj.put(f.getName(), file_obj);
										}
									} catch (Exception e) {
									}
								}
							}
						}
					}// file
				}
				// Reached only when nothing threw. On an exception the drop is completed as failed.
				dtde.dropComplete(true);
			} catch (Exception e) {
				e.printStackTrace();
				dtde.dropComplete(false);
			}
		}
	}
}

/*
 * Rebuilds the contact tree in one of three layouts chosen by flag: 1 groups users by GNAME, 2
 * splits them into FEMALE and MALE branches, and any other value gives a single "Online Users"
 * branch. It stores the flag in GlobalVar.sort and reloads the tree. It then builds offline
 * entries from SendUserDetail.OffLineHash before walking user_list. Online labels are DNAME, a
 * "^", and then the IP in server mode 1 or L_UID otherwise, and Properties reads the key back from
 * that label. Each online user also triggers removeOffLine with UNAME@HNAME, and treeExpand(false)
 * runs in finally however the method ends.
 */
package properties;

import Filter.lsproFilter;

import editor.SendUserDetail;

import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineRecord;

public class TreeSort {

    private MainInterface accessMain;

    public TreeSort(MainInterface accessMain) {
        this.accessMain = accessMain;
    }

    /**
     * An exception outside the per-entry catches ends the method quietly, after whichever branches
     * have already been inserted.
     */
    public void Sort(int flag) {
        try {
            GlobalVar.sort = flag;

            accessMain.treeReload();

            HashMap OffLineHash = SendUserDetail.OffLineHash;

            if (!OffLineHash.isEmpty()) {

                DefaultMutableTreeNode offline = new DefaultMutableTreeNode("[Offline Users]");

                Iterator Enum = OffLineHash.keySet().iterator();
                DefaultMutableTreeNode offchild = null;

                while (Enum.hasNext()) {
                    // A record that throws, such as a value that is not an OfflineRecord, is
                    // skipped and the loop moves on to the next key.
                    try {
                        OfflineRecord rec = (OfflineRecord) OffLineHash.get(Enum.next().toString().trim());
                        // Hidden offline records get no node.
                        if (rec.VISIBLE) {

                            // The text before "^S#" is DNAME, or UNAME plus "@HNAME" when DNAME is
                            // empty. The text after the marker is UNAME, plus "@HNAME" when HNAME
                            // is non-empty. For example, DNAME "Ann", UNAME "ann" and HNAME "pc1"
                            // give "Ann^S#ann@pc1".
                            if (rec.DNAME.equals("")) {
                                if (rec.HNAME.equals("")) {
                                    offchild = new DefaultMutableTreeNode(rec.UNAME + "^S#" + rec.UNAME);
                                } else {
                                    offchild = new DefaultMutableTreeNode(rec.UNAME + "@" + rec.HNAME + "^S#" + rec.UNAME + "@" + rec.HNAME);
                                }
                            } else if (rec.HNAME.equals("")) {
                                offchild = new DefaultMutableTreeNode(rec.DNAME + "^S#" + rec.UNAME);
                            } else {
                                offchild = new DefaultMutableTreeNode(rec.DNAME + "^S#" + rec.UNAME + "@" + rec.HNAME);
                            }

                            accessMain.Tree_Sort(offline, offchild);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            HashMap user_table = SendUserDetail.user_list;
            Iterator it = user_table.keySet().iterator();

            // Each user gets a fresh parent node named after its GNAME, so grouping by that name
            // is left to Tree_Sort. No lspro visibility filter is applied in this layout.
            if (flag == 1) {
                while (it.hasNext()) {
                    try {
                        UserRecord user_obj = (UserRecord) user_table.get(it.next());

                        DefaultMutableTreeNode parent = new DefaultMutableTreeNode(user_obj.GNAME);
                        DefaultMutableTreeNode child = null;

                        if (GlobalVar.SERVER_ID == 1) {
                            child = new DefaultMutableTreeNode(user_obj.DNAME + "^" + user_obj.IP);
                            accessMain.Tree_Sort(parent, child);
                        } else {
                            child = new DefaultMutableTreeNode(user_obj.DNAME + "^" + user_obj.L_UID);
                            accessMain.Tree_Sort(parent, child);
                        }

                        // Uses the same UNAME@HNAME form that follows "^S#" in an offline label.
                        accessMain.removeOffLine(user_obj.UNAME + "@" + user_obj.HNAME);
                    } catch (Exception e) {
                    }
                }

            } else if (flag == 2) {
                // Each entry is "lowercased name^key", so the TreeSet orders users by name
                // regardless of case, with ties broken by key. "Bob" and "alice" sort as
                // "alice^K1" then "bob^K2", and two users with the same name both stay because
                // their keys differ.
                SortedSet male = new TreeSet();
                SortedSet fmale = new TreeSet();

                while (it.hasNext()) {
                    try {
                        UserRecord user_obj = (UserRecord) user_table.get(it.next());
                        // A user stays visible unless lspro is on and the filter rejects the
                        // user's group.
                        boolean visible = true;
                        if (GlobalVar.lspro) {
                            lsproFilter filter = new lsproFilter();
                            visible = filter.isVisible(user_obj.GNAME);
                        }

                        if (visible) {
                            String name = user_obj.DNAME.toLowerCase();

                            if (GlobalVar.SERVER_ID == 1) {
                                // Any GENDER other than "M" or "m", including an empty value, goes
                                // to the female set.
                                if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                    male.add(name + "^" + user_obj.IP);
                                } else {
                                    fmale.add(name + "^" + user_obj.IP);
                                }
                            } else {
                                if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                    male.add(name + "^" + user_obj.L_UID);
                                } else {
                                    fmale.add(name + "^" + user_obj.L_UID);
                                }
                            }
                        }
                        // Runs for filtered-out users too, since it is outside the visibility
                        // check.
                        accessMain.removeOffLine(user_obj.UNAME + "@" + user_obj.HNAME);
                    } catch (Exception e) {
                    }
                }

                if (!fmale.isEmpty()) {
                    DefaultMutableTreeNode fmaleNode = new DefaultMutableTreeNode("FEMALE");
                    Iterator it1 = fmale.iterator();
                    while (it1.hasNext()) {
                        String key;
                        String str_node = it1.next().toString().trim();

                        // The key is read after the last "^", so a display name that is empty or
                        // contains "^" does not shift it. This loop has no per-entry catch, so a
                        // failure here ends the whole Sort.
                        key = str_node.substring(str_node.lastIndexOf("^") + 1).trim();

                        // The set entry is used only for order. The label is rebuilt from the
                        // record, so it keeps the original-case DNAME.
                        UserRecord user_obj = SendUserDetail.user_list.get(key);
                        String user_node = "";

                        if (GlobalVar.SERVER_ID == 1) {
                            user_node = user_obj.DNAME + "^" + user_obj.IP;
                        } else {
                            user_node = user_obj.DNAME + "^" + user_obj.L_UID;
                        }

                        DefaultMutableTreeNode child = new DefaultMutableTreeNode(user_node);
                        fmaleNode.add(child);

                    }
                    // The female branch, when present, is inserted at index 0.
                    accessMain.InsertNode(fmaleNode, 0);
                }

                if (!male.isEmpty()) {
                    DefaultMutableTreeNode maleNode = new DefaultMutableTreeNode("MALE");

                    Iterator it1 = male.iterator();
                    while (it1.hasNext()) {
                        String key;
                        String str_node = it1.next().toString().trim();

                        key = str_node.substring(str_node.lastIndexOf("^") + 1).trim();

                        UserRecord user_obj = SendUserDetail.user_list.get(key);
                        String user_node = "";

                        if (GlobalVar.SERVER_ID == 1) {
                            user_node = user_obj.DNAME + "^" + user_obj.IP;
                        } else {
                            user_node = user_obj.DNAME + "^" + user_obj.L_UID;
                        }

                        DefaultMutableTreeNode child = new DefaultMutableTreeNode(user_node);
                        maleNode.add(child);

                    }

                    // The male branch takes index 0 when there is no female branch, and otherwise
                    // index 1 so it follows FEMALE.
                    if (fmale.isEmpty()) {
                        accessMain.InsertNode(maleNode, 0);
                    } else {
                        accessMain.InsertNode(maleNode, 1);
                    }
                }

            } else {

                // Reached for any flag other than 1 or 2, with the same filtering and ordering as
                // the gender layout but in a single set.
                SortedSet set = new TreeSet();

                while (it.hasNext()) {
                    try {
                        UserRecord user_obj = (UserRecord) user_table.get(it.next());
                        boolean visible = true;
                        if (GlobalVar.lspro) {
                            lsproFilter filter = new lsproFilter();
                            visible = filter.isVisible(user_obj.GNAME);
                        }
                        if (visible) {
                            String name = user_obj.DNAME.toLowerCase();
                            if (GlobalVar.SERVER_ID == 1) {
                                set.add(name + "^" + user_obj.IP);
                            } else {
                                set.add(name + "^" + user_obj.L_UID);
                            }
                        }
                        accessMain.removeOffLine(user_obj.UNAME + "@" + user_obj.HNAME);
                    } catch (Exception e) {
                    }
                }

                // With no visible online users, no "Online Users" node is added.
                if (!set.isEmpty()) {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode("Online Users");

                    Iterator it1 = set.iterator();
                    while (it1.hasNext()) {
                        String key;
                        String str_node = it1.next().toString().trim();

                        key = str_node.substring(str_node.lastIndexOf("^") + 1).trim();

                        UserRecord user_obj = SendUserDetail.user_list.get(key);

                        String user_node = "";
                        if (GlobalVar.SERVER_ID == 1) {
                            user_node = user_obj.DNAME + "^" + user_obj.IP;
                        } else {
                            user_node = user_obj.DNAME + "^" + user_obj.L_UID;
                        }

                        DefaultMutableTreeNode child = new DefaultMutableTreeNode(user_node);
                        node.add(child);
                    }
                    accessMain.InsertNode(node, 0);
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs after every layout, including when an exception ended the method early.
            accessMain.treeExpand(false);
        }
    }
}

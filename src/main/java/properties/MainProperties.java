/*
 * Builds the right-click popup menus for the main window's user tree and routes each chosen item
 * to chat, mail, announcement, file transfer, settings, log, property, sort or refresh actions.
 * checkPopup serves user and group nodes, OfflinePopup an offline user, OffLinePopupMenu the
 * offline branch and MainCheckPopup the tree background. Each item is wired to one of the shared
 * ActionListener fields, which dispatch on the item's text, so a label and the string its listener
 * compares must change together. Listeners find their target through GlobalVar.propertyname or the
 * key and user fields left by the last checkPopup call. RefreshFun rebuilds the tree around the
 * local user and sends a request packet whose form depends on GlobalVar.SERVER_ID.
 */
package properties;

import editor.SendUserDetail;
import editor.frmMail;

import groupChat.GroupForm;

import groupUser.SendLocalGroup;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

import logFile.LogFrame;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineRecord;

import serviceTool.LSSignout;
import serviceTool.SendMsg;

import settings.GroupUser;
import settings.LockForm;
import settings.OpenBrowser;
import settings.Setting;

/**
 * Extends MouseAdapter but overrides none of its callbacks here. Each popup method instead takes
 * the MouseEvent whose component and coordinates place the menu.
 */
public class MainProperties extends MouseAdapter {
    
    /**
     * User-list key of the node passed to the latest checkPopup call. The "Send Message on Status
     * Change" branch of menuListener looks this key up in SendUserDetail.user_list again when the
     * item is clicked.
     */
    String key;
    /**
     * Holds "UNAME@HNAME" of the last user looked up, and is the value stored in
     * GlobalVar.alertStatus. A call with a blank key leaves the previous value in place.
     */
    String user = "";
    /**
     * Rebuilt on every checkPopup call that has a key. menuListener reads its selected state, so
     * it has to be the checkbox from the menu that is currently showing.
     */
    JCheckBoxMenuItem alert;
    JCheckBoxMenuItem messageAlert;
    /**
     * The main window. Every form, listener action and service object created in this class
     * receives it.
     */
    private MainInterface accessMain;

    public MainProperties(MainInterface accessMain) {

        this.accessMain = accessMain;
    }
    
    /**
     * flag 1 builds the menu for a user node and flag 2 the menu for a group node. When cuser is
     * true, the per-user items (chat, clipboard, mail, announcement, file transfer) are left out.
     * A blank key skips the user lookup and the two status-change checkboxes.
     */
    public void checkPopup(MouseEvent e, int flag, boolean cuser, String key) {

        this.key = key;

        // The record lookup only happens for a non-blank key, so user keeps its old value for a
        // blank key.
        if (!key.trim().equals("")) {
            UserRecord user_obj = SendUserDetail.user_list.get(key);
            // For example, UNAME "user1" and HNAME "host1" give "user1@host1", the same form that
            // alertStatus entries use.
            user = user_obj.UNAME + "@" + user_obj.HNAME;
        }
        JPopupMenu popup = new JPopupMenu();
        
        // Any item that stays null was not added for this flag, and listeners are attached only to
        // the items that were added.
        JMenuItem item = null;
        JMenuItem item1 = null;
        JMenuItem item2 = null;
        JMenuItem item3 = null;
        JMenuItem item4 = null;
        JMenuItem item5 = null;
        JMenuItem item6 = null;
        JMenuItem item7 = null;
        JMenuItem mail = null;
        JMenuItem clipboard = null;
        if (flag == 1) {
            if (!cuser) {
                popup.add(item = new JMenuItem("Chat"));
                item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
                popup.add(clipboard = new JMenuItem("Send Clipboard Text"));
                clipboard.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
                // Starts disabled and is enabled only if the system clipboard holds plain text at
                // the moment the menu opens. The state is not updated while the menu stays open.
                clipboard.setEnabled(false);
                Toolkit toolkit = Toolkit.getDefaultToolkit();

                Clipboard myClipboard = toolkit.getSystemClipboard();

                if (myClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                    clipboard.setEnabled(true);
                }

                popup.add(mail = new JMenuItem("Mail"));
                mail.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
                mail.addActionListener(menuListener);
                popup.add(item6 = new JMenuItem("Announcement"));
                item6.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
                popup.addSeparator();
                popup.add(item1 = new JMenuItem("File Transfer"));
                item1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));

                // The "file" preference is read from LockForm.pref each time the menu is built, so
                // a change takes effect on the next popup.
                if (LockForm.pref.getBoolean("file", false)) {
                    item1.setEnabled(false);
                }

                popup.addSeparator();
                item.addActionListener(menuListener);
                item1.addActionListener(menuListener);
                item6.addActionListener(menuListener);
                clipboard.addActionListener(menuListener);
            }

            popup.add(item2 = new JMenuItem("Group Chat"));
            item2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
            // "Refresh Users" is left out when SERVER_ID is 3. It is wired to mListener because
            // menuListener has no "Refresh Users" branch.
            if (GlobalVar.SERVER_ID != 3) {
                popup.add(item7 = new JMenuItem("Refresh Users"));
                item7.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
                item7.addActionListener(mListener);
                popup.addSeparator();
            }
            popup.add(item3 = new JMenuItem("Settings"));
            item3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
            popup.add(item5 = new JMenuItem("View Log"));
            item5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
            // The "log" preference disables View Log, and the same check is repeated in every menu
            // that offers the item.
            if (LockForm.pref.getBoolean("log", false)) {
                item5.setEnabled(false);
            }
            item3.addActionListener(menuListener);
            popup.addSeparator();
            // Both checkboxes act on the user field, so they are shown only when a real user key
            // was given.
            if(!key.trim().equals(""))
            {
            alert = new JCheckBoxMenuItem("Alert on Status Change");
            // If the alertStatus lookup throws, the exception is swallowed and the checkbox stays
            // unchecked.
            try {
                // Pre-checks the box when this user already receives status alerts. Clicking the
                // box toggles it, and menuListener then adds or removes the user.
                if (GlobalVar.alertStatus.contains(user.trim())) {
                    alert.setSelected(true);
                }
            } catch (Exception e1) {
            }
            alert.addActionListener(menuListener);
            popup.add(alert);

            // Never pre-selected: clicking it opens a message form instead of storing a setting.
            messageAlert = new JCheckBoxMenuItem("Send Message on Status Change");
            messageAlert.addActionListener(menuListener);
            popup.add(messageAlert);
           
            popup.addSeparator();
            
            }
            popup.add(item4 = new JMenuItem("Properties"));
            item4.addActionListener(menuListener);
            
        }
        // In the group menu the Group Mail and Group Announcement labels have their own branches
        // in menuListener. Here item2 is Settings, not Group Chat as in flag 1.
        if (flag == 2) {
            popup.add(item = new JMenuItem("Group Chat"));
            popup.add(mail = new JMenuItem("Group Mail"));
            mail.addActionListener(menuListener);
            popup.add(item6 = new JMenuItem("Group Announcement"));
            popup.addSeparator();
            if (GlobalVar.SERVER_ID != 3) {
                popup.add(item3 = new JMenuItem("Refresh Users"));
                item3.addActionListener(mListener);
            }
            popup.add(item1 = new JMenuItem("Open received files"));
            popup.addSeparator();
            popup.add(item2 = new JMenuItem("Settings"));
            popup.add(item5 = new JMenuItem("View Log"));
            if (LockForm.pref.getBoolean("log", false)) {
                item5.setEnabled(false);
            }
            item.addActionListener(menuListener);
            item1.addActionListener(menuListener);
            item6.addActionListener(menuListener);
        }
        
        // For flag 1 this wires Group Chat and View Log, and for flag 2 it wires Settings and View
        // Log, because item2 refers to a different item in each branch.
        item2.addActionListener(menuListener);
        item5.addActionListener(menuListener);        
        // The menu is placed at the mouse position relative to the component that was clicked.
        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Menu for one offline user. Every item goes to offlineListener, which finds the user through
     * the selected node in GlobalVar.propertyname rather than through a parameter.
     */
    public void OfflinePopup(MouseEvent me) {

        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = null;
        JMenuItem item1 = null;
        JMenuItem item2 = null;
        JMenuItem item3 = null;
        JMenuItem item4 = null;
        JMenuItem item5 = null;
        JMenuItem item6 = null;
        JMenuItem item7 = null;
        JMenuItem mail = null;
        popup.add(item = new JMenuItem("Instant Message"));
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
        popup.add(mail = new JMenuItem("Mail"));
        mail.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
        popup.add(item7 = new JMenuItem("Announcement"));
        item7.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        popup.addSeparator();
        popup.add(item1 = new JMenuItem("File Transfer"));
        item1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
        // Same "file" preference check as in checkPopup.
        if(LockForm.pref.getBoolean("file", false)==true){
           item1.setEnabled(false);
        }        
        popup.addSeparator();
        // Hidden for SERVER_ID 3, as in the other menus.
        if (GlobalVar.SERVER_ID != 3) {
            popup.add(item2 = new JMenuItem("Refresh Users"));
            item2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
            item2.addActionListener(offlineListener);
            popup.addSeparator();
        }
        popup.add(item3 = new JMenuItem("Remove from offline Users"));
        popup.addSeparator();
        popup.add(item4 = new JMenuItem("Settings"));
        item4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        popup.add(item5 = new JMenuItem("View Log"));
        item5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
        if (LockForm.pref.getBoolean("log", false)) {
            item5.setEnabled(false);
        }

        // A plain item rather than a checkbox here: each click sets the offline record's alert
        // flag to true, and nothing in this class clears it.
        JMenuItem alert = new JMenuItem("Alert on Status Change");
        popup.addSeparator();
        popup.add(alert);

        popup.addSeparator();

        popup.add(item6 = new JMenuItem("Properties"));
        item.addActionListener(offlineListener);
        item1.addActionListener(offlineListener);
        item3.addActionListener(offlineListener);
        item4.addActionListener(offlineListener);
        item5.addActionListener(offlineListener);
        item6.addActionListener(offlineListener);
        item7.addActionListener(offlineListener);
        mail.addActionListener(offlineListener);


        alert.addActionListener(offlineListener);

        popup.show(me.getComponent(), me.getX(), me.getY());

    }

    /**
     * Menu for the offline-users branch itself. Its two items go to offListener.
     */
    public void OffLinePopupMenu(MouseEvent me) {

        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = null;

        JMenuItem item1 = null;

        popup.add(item = new JMenuItem("Instant Message"));
        popup.add(item1 = new JMenuItem("Remove all offline Users"));
        item.addActionListener(offListener);
        item1.addActionListener(offListener);
        popup.show(me.getComponent(), me.getX(), me.getY());

    }

    /**
     * Handles the two items of OffLinePopupMenu.
     */
    ActionListener offListener = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

            String cmd = ae.getActionCommand();

            if (cmd.equals("Remove all offline Users")) {
                // Uses the same RemoveSelectedNode call as the single-user removal in
                // offlineListener, so what gets removed depends on the current tree selection.
                accessMain.RemoveSelectedNode();
            } else if (cmd.equals("Instant Message")) {
                // The form key is the current 12-hour time, for example "02:05:09". Two forms
                // opened within the same second, or twelve hours apart to the second, get the same
                // FormObj key.
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);

                // Opens the message form with "All offline Users" as the recipient label and an
                // empty user@host.
                frmMail obj = new frmMail(1, false, "", null, "", "", key, 1, "All offline Users", false, "",accessMain);
                GlobalVar.FormObj.put(key, obj);
            }
        }
    };
    /**
     * Offline node text has the form "display^S#user@host", as built by RefreshFun. Most branches
     * split it on the "^S#" marker.
     */
    ActionListener offlineListener = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

            DefaultMutableTreeNode node = GlobalVar.propertyname;
            String dname = node.toString().trim();
            String cmd = ae.getActionCommand();
            if (cmd.equals("Instant Message")) {
                // For example, "Name^S#u1@host1" gives index 4, display name "Name" and user_host
                // "u1@host1", since index + 3 skips the three marker characters. Without the
                // marker nothing happens.
                int index = dname.indexOf("^S#");
                if (index != -1) {
                    String displayname = dname.substring(0, index);
                    String user_host = dname.substring(index + 3, dname.length());
                    Date dateobj = new Date();
                    SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                    String key = timeformat.format(dateobj);
                    frmMail obj = new frmMail(1, false, "", null, "", "", key, 1, displayname.trim(), false, user_host, accessMain);
                    GlobalVar.FormObj.put(key, obj);
                }
            } else if (cmd.equals("File Transfer")) {
                int index = dname.indexOf("^S#");
                if (index != -1) {
                    String displayname = dname.substring(0, index);
                    String user_host = dname.substring(index + 3, dname.length());
                    Date dateobj = new Date();
                    SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                    String key = timeformat.format(dateobj);

                    frmMail obj = new frmMail(1, false, "", null, "", "", key, 1, displayname.trim(), false, user_host, accessMain);
                    GlobalVar.FormObj.put(key, obj);
                    // File transfer first opens a message form for the user, then shows that
                    // form's inner FileChooser for the same display name.
                    obj.new FileChooser().showFileChooser(displayname.trim());
                }
            } else if (cmd.equals("Remove from offline Users")) {
                // Removes whichever tree node is selected, which is this offline user when the
                // menu was opened on it.
                accessMain.RemoveSelectedNode();
            } else if (cmd.equals("Refresh Users")) {
                // The true argument only matters for SERVER_ID 2, where it allows the request
                // packet. The other server modes send their packet regardless.
                RefreshFun(true);
            } else if (cmd.equals("Settings")) {
                new Setting(accessMain).SettingWin(1, false, false);
            } else if (cmd.equals("View Log")) {
                new LogFrame(accessMain).LogFrameWin();
            } else if (cmd.equals("Properties")) {

                int index = dname.indexOf("^S#");

                if (index != -1) {
                    String u_hname = dname.substring(index + 3, dname.length());
                    //show properties
                    if (!UserProperties.property_obj.containsKey(u_hname)) {
                        UserProperties obj = new UserProperties(2, u_hname);
                        UserProperties.property_obj.put(u_hname, obj);
                        obj.photo.setText("");
                        // The OfflineRecord supplies L_UID, which is used for the history request
                        // and the reverse mapping below.
                        OfflineRecord rec = (OfflineRecord) SendUserDetail.OffLineHash.get(u_hname);
                        RequestPhoto reqpng = new RequestPhoto(accessMain);
                        // the status history comes from the pro link server only
                        if (GlobalVar.lspro)
                            reqpng.requestStatusHistory(rec.L_UID);
                        // Records L_UID → user@host in UserProperties.offlineProperty for this
                        // offline window.
                        UserProperties.offlineProperty.put(rec.L_UID, u_hname);
                    } else {
                        UserProperties obj = (UserProperties) UserProperties.property_obj.get(u_hname);
                        obj.requestFocus();
                        // Extended state 1 is Frame.ICONIFIED and 0 is NORMAL, so a minimized
                        // window is restored before it is shown.
                        if (obj.getExtendedState() == 1) {
                            obj.setExtendedState(0);
                        }
                        obj.setVisible(true);
                    }
                }
            } else if (cmd.equals("Announcement")) {
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);

                // Builds the same announcement form as the Announcement branch of menuListener,
                // with no preset recipient.
                frmMail obj = new frmMail(0, false, "", null, "", "", key, 2, "",false,"",accessMain);
                GlobalVar.FormObj.put(key, obj);
            } else if (cmd.equals("Mail")) {
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);
                // key.trim() and key are the same string here, since the "hh:mm:ss" output has no
                // spaces.
                frmMail obj = new frmMail(0, false, "", null, "", "", key.trim(), 3, "",false,"",accessMain);
                GlobalVar.FormObj.put(key, obj);
            } else if (cmd.equals("Alert on Status Change")) {
                // Sets the alert flag on the stored OfflineRecord and puts it back under the same
                // trimmed user@host key.
                int index = dname.indexOf("^S#");

                if (index != -1) {
                    String user_host = dname.substring(index + 3, dname.length());
                    //add this to offline object
                    OfflineRecord rec = (OfflineRecord) SendUserDetail.OffLineHash.get(user_host.trim());
                    rec.alert = true;
                    SendUserDetail.OffLineHash.put(user_host.trim(), rec);
                }
            }
        }
    };
    /**
     * Handles commands from the background menu. In MainCheckPopup only the Mail item is wired to
     * this listener.
     */
    ActionListener groupListener = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

            String cmd = ae.getActionCommand();

            if (cmd.equals("Group Chat")) {
                // Opens the local group chat for every user.
                new SendLocalGroup(accessMain).groupChat("All Users");
            } else if (cmd.equals("Announcement")) {
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);

                // Announcement form addressed to "All Users", with first argument 1 instead of the
                // 0 used by the other plain announcements.
                frmMail obj = new frmMail(1, false, "", null, "", "", key, 2, "All Users",false,"",accessMain);
                GlobalVar.FormObj.put(key, obj);
            } else if (cmd.equals("Mail")) {
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);
                frmMail obj = new frmMail(1, false, "", null, "", "", key.trim(), 3, "",false,"",accessMain);
                GlobalVar.FormObj.put(key, obj);
            }
        }
    };
    /**
     * Dispatcher for the items built by checkPopup. It acts on GlobalVar.propertyname and on the
     * key, user and alert fields from the most recent checkPopup call.
     */
    ActionListener menuListener = new ActionListener() {

        public void actionPerformed(ActionEvent event) {

            DefaultMutableTreeNode node = GlobalVar.propertyname;
            String cmd = event.getActionCommand();
            if (cmd.equals("Chat")) {
                accessMain.ToolChat();

            } else if (cmd.equals("Send Clipboard Text")) {
                // Clipboard sending and file transfer are handled by a new Properties instance
                // bound to the main window.
                new Properties(accessMain).sendClipboard();
            } else if (cmd.equals("File Transfer")) {
                new Properties(accessMain).fileTransfer();
            } else if (cmd.equals("Group Chat")) {
                accessMain.ToolGroup(false);
            } else if (cmd.equals("Settings")) {
                new Setting(accessMain).SettingWin(1, false, false);
            } else if (cmd.equals("Announcement")) {
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);

                frmMail obj = new frmMail(0, false, "", null, "", "", key, 2, "",false,"",accessMain);
                GlobalVar.FormObj.put(key, obj);

            } else if (cmd.equals("Group Announcement")) {
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);

                frmMail obj = new frmMail(0, false, "", null, "", "", key, 2, "",false,"",accessMain);
                GlobalVar.FormObj.put(key, obj);
            } else if (cmd.equals("Mail") || cmd.equals("Group Mail")) {
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);
                frmMail obj = new frmMail(0, false, "", null, "", "", key.trim(), 3, "",false,"",accessMain);
                GlobalVar.FormObj.put(key, obj);

            } else if (cmd.equals("Properties")) {
              
                // Online node text is "display^key", so the second "^" token is the user key. For
                // example, "Name^KEY1" gives "KEY1".
                String dname=node.toString().trim();
                StringTokenizer token=new StringTokenizer(dname,"^");
                token.nextToken();
                String node_key=token.nextToken().trim();
                // With no cached properties window, a photo request is sent through RequestPhoto
                // instead of opening a window here. A cached window is restored from minimized if
                // needed and shown.
                if (!UserProperties.property_obj.containsKey(node_key)) {
                    RequestPhoto reqpng = new RequestPhoto(accessMain);
                   reqpng.sendPhotoRequest(node_key);
                } else {

                    UserProperties up = (UserProperties) UserProperties.property_obj.get(node_key);
                    if (up.getExtendedState() == 1) {
                        up.setExtendedState(0);
                    }
                    up.setVisible(true);
                }
            } else if (cmd.equals("Alert on Status Change")) {
                // isSelected already reflects the new state after the click. The contains check
                // keeps a user from being added twice, and unchecking removes the user.
                if (alert.isSelected()) {
                    if (!GlobalVar.alertStatus.contains(user.trim())) {
                        GlobalVar.alertStatus.add(user.trim());
                    }
                } else {
                    GlobalVar.alertStatus.remove(user.trim());
                }
            } else if (cmd.equals("Send Message on Status Change")) {
                // Qualified with MainProperties.this because the local variable key declared below
                // shadows the field.
                UserRecord user_obj = SendUserDetail.user_list.get(MainProperties.this.key);
                Date dateobj = new Date();
                SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
                String key = timeformat.format(dateobj);
                // The form gets the user's display name, true for its boolean argument, and
                // "UNAME@HNAME" as the target.
                frmMail obj = new frmMail(1, false, "", null, "", "", key, 1, user_obj.DNAME, true, user_obj.UNAME + "@" + user_obj.HNAME,accessMain);
                GlobalVar.FormObj.put(key, obj);
            } else if (cmd.equals("Open received files")) {
                // Opens the folder stored in GlobalVar.ReceivefilePath.
                OpenBrowser obj = new OpenBrowser();
                obj.OpenFile(GlobalVar.ReceivefilePath.trim());
            } else if (cmd.equals("View Log")) {
                new LogFrame(accessMain).LogFrameWin();
            }
        }
    };

    /**
     * Background menu. Chat Groups and Announcement submenus list local groups from
     * SendLocalGroup.getGroupNames and global groups from GroupUser.getGlobalGroups, followed by
     * All Users. With no groups at all, single Announcement and Chat Group items are shown
     * instead.
     */
    public void MainCheckPopup(MouseEvent me) {

        JPopupMenu popup = new JPopupMenu();
        if (GlobalVar.SERVER_ID != 3) {
            JMenuItem item;
            popup.add(item = new JMenuItem("Refresh Users"));
            item.addActionListener(mListener);
            popup.addSeparator();
        }

        JMenuItem item1 = null;
        popup.add(item1 = new JMenuItem("Open Received Files"));
        popup.addSeparator();
        JMenuItem mail;
        popup.add(mail = new JMenuItem("Mail"));
        mail.addActionListener(groupListener);

        Vector vec = new SendLocalGroup(accessMain).getGroupNames();
        Vector glob_vector = new GroupUser(accessMain).getGlobalGroups();
        JMenu group = new JMenu("Chat Groups");

        JMenu announ = new JMenu("Announcement");
        JMenuItem all;
        JMenuItem announ_all;
        // flag stays true only when both group lists are empty. gGroup records whether global
        // groups were added, which decides the separator before All Users.
        boolean flag = true;
        boolean gGroup = false;
        if (vec.size() != 0) {
            flag = false;
            int c = vec.size();
            // subList(0, c) is a view over the whole vector, so Collections.sort also sorts vec
            // itself, in natural order of its elements.
            List userlist = vec.subList(0, c);
            Collections.sort(userlist);
            for (int i = 0; i < userlist.size(); i++) {

                // Local groups are wired to custom_listener and announ_listener, which take the
                // item text as the group name.
                JMenuItem gname = new JMenuItem(userlist.get(i).toString().trim());
                JMenuItem group_name = new JMenuItem(userlist.get(i).toString().trim());
                group_name.addActionListener(announ_listener);

                gname.addActionListener(custom_listener);

                group.add(gname);
                announ.add(group_name);
            }

            // Separates the local groups from the global groups or All Users that follow.
            group.addSeparator();
            announ.addSeparator();
        }
        if (glob_vector.size() != 0) {
            flag = false;
            gGroup = true;
            int c = glob_vector.size();
            List userlist = glob_vector.subList(0, c);
            Collections.sort(userlist);
            for (int i = 0; i < userlist.size(); i++) {

                JMenuItem gname = new JMenuItem(userlist.get(i).toString().trim());
                JMenuItem group_name = new JMenuItem(userlist.get(i).toString().trim());
                // Global groups go to separate listeners that open a GroupForm or an announcement
                // form instead of a local group chat.
                gname.addActionListener(globel_listener);
                group_name.addActionListener(global_announ_listener);

                group.add(gname);
                announ.add(group_name);
            }
        }

        if (!flag) {
            all = new JMenuItem("All Users");
            announ_all = new JMenuItem("All Users");

            all.addActionListener(custom_listener);
            announ_all.addActionListener(announ_listener);

            if (gGroup) {
                group.addSeparator();
                announ.addSeparator();
            }

            group.add(all);
            announ.add(announ_all);

            popup.add(announ);

            popup.add(group);
        } else {

            // These labels are mapped to "All Users" by announ_listener and custom_listener.
            JMenuItem announce = new JMenuItem("Announcement");
            JMenuItem cgroup = new JMenuItem("Chat Group");

            cgroup.addActionListener(custom_listener);
            announce.addActionListener(announ_listener);
            group.addActionListener(custom_listener);
            popup.add(announce);
            popup.add(cgroup);
        }

        // The item labels are matched without regard to case by sort_listener.
        JMenu sort = new JMenu("Sort by");

        JMenuItem sortGroup = new JMenuItem("Groups");
        sortGroup.addActionListener(sort_listener);
        sort.add(sortGroup);

        JMenuItem sortName = new JMenuItem("Name");
        sortName.addActionListener(sort_listener);
        sort.add(sortName);

        JMenuItem sortMenu = new JMenuItem("Gender");
        sortMenu.addActionListener(sort_listener);
        sort.add(sortMenu);

        popup.add(sort);
        popup.addSeparator();
        JMenuItem item21;
        popup.add(item21 = new JMenuItem("Settings"));
        JMenuItem item41;
        popup.add(item41 = new JMenuItem("View Log"));

        if (LockForm.pref.getBoolean("log", false)) {
            item41.setEnabled(false);
        }

        // Signout is offered only with GlobalVar.lspro. Its label, HTML included, is exactly the
        // string mListener compares.
        if (GlobalVar.lspro) {
            popup.addSeparator();
            JMenuItem signout;
            popup.add(signout = new JMenuItem("<html><b>Signout</b></html>"));
            signout.addActionListener(mListener);
        }
        item1.addActionListener(mListener);
        item21.addActionListener(mListener);
        item41.addActionListener(mListener);
        popup.show(me.getComponent(), me.getX(), me.getY());

    }
    /**
     * Gender gives 2, Name gives 3, and any other label (Groups) gives 1. These match the
     * GlobalVar.sort cases RefreshFun checks: 1 for a group-name parent and 2 for MALE/FEMALE.
     */
    ActionListener sort_listener = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

            String cmd = ae.getActionCommand().trim();
            if (cmd.equalsIgnoreCase("Gender")) {
                new TreeSort(accessMain).Sort(2);
            } else if (cmd.equalsIgnoreCase("Name")) {
                new TreeSort(accessMain).Sort(3);
            } else {
                new TreeSort(accessMain).Sort(1);
            }
        }
    };
    /**
     * Opens a chat window for a global group and then sends a request that carries the group name
     * (the item text) and the window key.
     */
    ActionListener globel_listener = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

            String cmd = ae.getActionCommand();

            Date dateobj = new Date();
            // The key has the form "K" + ip + ":14110-" + 12-hour time with AM/PM, for example
            // "K<ip>:14110-02:05:09PM". The same string keys the window in GlobalVar.GChat and
            // goes in the packet.
            SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ssa");
            String time = timeformat.format(dateobj);
            String key = "K" + GlobalVar.ip.trim() + ":14110" + "-" + time;

            GroupForm obj = new GroupForm(key, false,accessMain);
            GlobalVar.GChat.put(key.trim(), obj);
            obj.ChatWindow("", "", 0, false, "");
            int ServerID = GlobalVar.SERVER_ID;
            String ggu;
            // Fields are joined with "<D<". SERVER_ID 2 uses prefix '8' with the server key,
            // SERVER_ID 3 uses '9' with the remote key, and any other value uses '8' with the
            // local ip:14110 sent through SendUserDetail.
            if (ServerID == 2) {
                ggu = '8' + accessMain.getLSObject().Server_Key.trim() + "<D<" + cmd + "<D<" + key;
                new SendMsg(accessMain).Pack(1, "", ggu, false, true, false);
            } else if (ServerID == 3) {
                ggu = '9' + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + cmd + "<D<" + key;
                new SendMsg(accessMain).Pack(1, "", ggu, true, true, false);
            } else {
                ggu = '8' + GlobalVar.ip.trim() + ":14110" + "<D<" + cmd + "<D<" + key;
                new SendUserDetail(accessMain).send(ggu);
            }

        }
    };
    /**
     * Handles local Chat Groups items and the single Chat Group item.
     */
    ActionListener custom_listener = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

            String cmd = ae.getActionCommand();

            // Only the text before the first "(" is used as the group name, so "Dev(4)" gives
            // "Dev". "Chat Group" maps to All Users.
            StringTokenizer token = new StringTokenizer(cmd, "(");
            String gname = token.nextToken();
            if (gname.equals("Chat Group")) {
                new SendLocalGroup(accessMain).groupChat("All Users");
            } else {
                new SendLocalGroup(accessMain).groupChat(gname);
            }


        }
    };

    /**
     * Opens an announcement form with the global group's name as the recipient label.
     */
    ActionListener global_announ_listener = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

            String cmd = ae.getActionCommand();
            Date dateobj = new Date();
            SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm:ss");
            String key = timeformat.format(dateobj);

            frmMail obj = new frmMail(1, false, "", null, "", "", key, 2, cmd,false,"",accessMain);
            GlobalVar.FormObj.put(key, obj);

        }
    };

    /**
     * Unlike custom_listener, the whole trimmed item text is passed on, so any "(...)" suffix is
     * kept. Only the bare "Announcement" item maps to All Users.
     */
    ActionListener announ_listener = new ActionListener() {

        public void actionPerformed(ActionEvent ae) {

            String cmd = ae.getActionCommand();
            StringTokenizer token = new StringTokenizer(cmd, "(");
            String gname = token.nextToken();
            if (gname.equals("Announcement")) {
                new SendLocalGroup(accessMain).Announcement("All Users");
            } else {
                new SendLocalGroup(accessMain).Announcement(cmd.trim());
            }

        }
    };
    /**
     * Handles background and refresh items. Exceptions from a refresh are swallowed, so a failed
     * refresh leaves the menu action silent.
     */
    ActionListener mListener = new ActionListener() {

        public void actionPerformed(ActionEvent event) {

            String cmd = event.getActionCommand();

            if (cmd.equals("Refresh Users")) {
                try {
                    RefreshFun(true);
                } catch (Exception e) {
                }

            } else if (cmd.equals("Open Received Files")) {
                OpenBrowser obj = new OpenBrowser();
                obj.OpenFile(GlobalVar.ReceivefilePath.trim());
            } else if (cmd.equals("Settings")) {
                new Setting(accessMain).SettingWin(1, false, false);
            } else if (cmd.equals("View Log")) {
                new LogFrame(accessMain).LogFrameWin();
            } else if (cmd.equals("<html><b>Signout</b></html>")) {
                // The login flag is set before signing out, and the login form is shown last with
                // the encryption object from the main window.
                accessMain.setLoginFlag(true);
                new LSSignout(accessMain).signoutLSPro();

                accessMain.showLoginForm(accessMain.getLSEncrypt());
            }
        }
    };

    /**
     * Calls accessMain.refresh, re-adds visible offline users, prunes SendUserDetail.user_list to
     * the local user's key, re-adds the local user's node and removes that user from the offline
     * list. It then sends a request packet (char 4 followed by the local key). send_png gates the
     * packet only for SERVER_ID 2. Any exception ends the rebuild silently.
     */
    public void RefreshFun(boolean send_png) {

        try {
            accessMain.refresh();
            HashMap OffLineHash = SendUserDetail.OffLineHash;

            // Node text is "label^S#target". An empty DNAME makes the label UNAME or UNAME@HNAME,
            // and an empty HNAME drops "@HNAME" from the target. For example, DNAME "", UNAME
            // "u1", HNAME "h1" give "u1@h1^S#u1@h1", while DNAME "Name" with an empty HNAME gives
            // "Name^S#u1".
            if (!OffLineHash.isEmpty()) {
                DefaultMutableTreeNode offline = new DefaultMutableTreeNode("[Offline Users]");
                Iterator Enum = OffLineHash.keySet().iterator();

                DefaultMutableTreeNode offchild = null;
                while (Enum.hasNext()) {
                    try {
                        // Each record has its own try, so a missing or malformed record is skipped
                        // and the loop goes on. Only records marked VISIBLE get a node.
                        OfflineRecord rec = (OfflineRecord) OffLineHash.get(Enum.next().toString().trim());
                        if (rec.VISIBLE) {
                            if (rec.DNAME.equals("")) {
                                if (rec.HNAME.equals("")) {
                                    offchild = new DefaultMutableTreeNode(rec.UNAME + "^S#" + rec.UNAME);
                                } else {
                                    offchild = new DefaultMutableTreeNode(rec.UNAME + "@" + rec.HNAME + "^S#" + rec.UNAME + "@" + rec.HNAME);
                                }
                            } else {
                                if (rec.HNAME.equals("")) {
                                    offchild = new DefaultMutableTreeNode(rec.DNAME + "^S#" + rec.UNAME);
                                } else {
                                    offchild = new DefaultMutableTreeNode(rec.DNAME + "^S#" + rec.UNAME + "@" + rec.HNAME);
                                }
                            }
                            accessMain.Tree_Sort(offline, offchild);
                        }
                    } catch (Exception e) {
                    }
                }
            }


            // The three branches differ only in the local key: Server_Key for 2, rs_obj.remoteKey
            // for 3, and "K" + ip for any other value. Each branch uses its key to prune
            // user_list, name its own node and build the packet.
            int ServerID = GlobalVar.SERVER_ID;
            if (ServerID == 2) {
                SendUserDetail.GroupNames.clear();
                try {
                    Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                    String local_key = accessMain.getLSObject().Server_Key.trim();
                    while (Enum.hasNext()) {
                        String key = Enum.next().toString().trim();
                        if (!key.equalsIgnoreCase(local_key)) {
                            // Removing through the iterator changes the map during the walk
                            // without a ConcurrentModificationException. The key comparison
                            // ignores case.
                            Enum.remove();
                        }
                    }
                } catch (Exception e) {
                }

                DefaultMutableTreeNode child = new DefaultMutableTreeNode(GlobalVar.dname.trim() + '^' + accessMain.getLSObject().Server_Key.trim());
                // The parent node depends on GlobalVar.sort: 1 uses the group name, 2 uses MALE
                // for gender "M" and FEMALE otherwise, and any other value uses "Online Users".
                if (GlobalVar.sort == 1) {
                    DefaultMutableTreeNode parent = new DefaultMutableTreeNode(GlobalVar.gname.trim());
                    accessMain.Tree_Sort(parent, child);
                } else if (GlobalVar.sort == 2) {
                    DefaultMutableTreeNode parent;
                    if (GlobalVar.gender.trim().equalsIgnoreCase("M")) {
                        parent = new DefaultMutableTreeNode("MALE");
                    } else {
                        parent = new DefaultMutableTreeNode("FEMALE");
                    }
                    accessMain.Tree_Sort(parent, child);

                } else {
                    DefaultMutableTreeNode parent;
                    parent = new DefaultMutableTreeNode("Online Users");
                    accessMain.Tree_Sort(parent, child);
                }



                //Remove yourself from offline
                accessMain.removeOffLine(GlobalVar.uname.trim() + '@' + GlobalVar.hname.trim());
                if (send_png) {
                    //send UP-request for lsserver
                    String png = "" + (char) 4 + accessMain.getLSObject().Server_Key.trim();
                    new SendMsg(accessMain).Pack(5, "", png, false, true, false);
                }
            } else if (ServerID == 3) {
                SendUserDetail.GroupNames.clear();
                try {
                    Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                    String local_key = GlobalVar.rs_obj.remoteKey.trim();
                    while (Enum.hasNext()) {
                        String key = Enum.next().toString().trim();
                        if (!key.equalsIgnoreCase(local_key)) {
                            Enum.remove();
                        }
                    }
                } catch (Exception e) {
                }
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(GlobalVar.dname.trim() + '^' + GlobalVar.rs_obj.remoteKey.trim());
                if (GlobalVar.sort == 1) {
                    DefaultMutableTreeNode parent = new DefaultMutableTreeNode(GlobalVar.gname.trim());
                    accessMain.Tree_Sort(parent, child);
                } else if (GlobalVar.sort == 2) {
                    DefaultMutableTreeNode parent;
                    if (GlobalVar.gender.trim().equalsIgnoreCase("M")) {
                        parent = new DefaultMutableTreeNode("MALE");
                    } else {
                        parent = new DefaultMutableTreeNode("FEMALE");
                    }
                    accessMain.Tree_Sort(parent, child);

                } else {
                    DefaultMutableTreeNode parent;
                    parent = new DefaultMutableTreeNode("Online Users");
                    accessMain.Tree_Sort(parent, child);
                }
                //Remove from offline
                accessMain.removeOffLine(GlobalVar.uname.trim() + '@' + GlobalVar.hname.trim());
                // In this mode the packet is sent whatever send_png is.
                String png = "" + (char) 4 + GlobalVar.rs_obj.remoteKey.trim();
                new SendMsg(accessMain).Pack(5, "", png, true, true, false);
            } else {
                SendUserDetail.GroupNames.clear();
                // user_list keys for this mode are "K" + ip with no port, while the packet below
                // appends ":14110".
                String localip = "K" + GlobalVar.ip.trim();
                Iterator Enum = SendUserDetail.user_list.keySet().iterator();

                //Keep only the local user
                while (Enum.hasNext()) {
                    try {
                        String key = Enum.next().toString().trim();
                        if (!key.equalsIgnoreCase(localip)) {
                            Enum.remove();
                        }
                    } catch (Exception e) {
                    }

                }
                try {
                    DefaultMutableTreeNode child = new DefaultMutableTreeNode(GlobalVar.dname + '^' + localip);
                    if (GlobalVar.sort == 1) {
                        DefaultMutableTreeNode parent = new DefaultMutableTreeNode(GlobalVar.gname.trim());
                        accessMain.Tree_Sort(parent, child);
                    } else if (GlobalVar.sort == 2) {
                        DefaultMutableTreeNode parent;
                        if (GlobalVar.gender.trim().equalsIgnoreCase("M")) {
                            parent = new DefaultMutableTreeNode("MALE");
                        } else {
                            parent = new DefaultMutableTreeNode("FEMALE");
                        }
                        accessMain.Tree_Sort(parent, child);

                    } else {
                        DefaultMutableTreeNode parent;
                        parent = new DefaultMutableTreeNode("Online Users");
                        accessMain.Tree_Sort(parent, child);

                    }
                    //Remove from offline
                    accessMain.removeOffLine(GlobalVar.uname + '@' + GlobalVar.hname);

                    // Sent directly through SendUserDetail.send instead of SendMsg.Pack.
                    String png = "" + (char) 4 + "K" + GlobalVar.ip.trim() + ":14110";
                    new SendUserDetail(accessMain).send(png);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        } finally {
            // The tree is re-expanded even when the rebuild threw part-way through.
            accessMain.treeExpand(false);
        }

    }
    

}

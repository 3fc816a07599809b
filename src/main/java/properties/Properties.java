/*
 * Acts on the contact tree node held in GlobalVar.propertyname, either to start a file send to
 * that contact or to send the clipboard text to them as a chat message. The node label carries the
 * target key after a caret. Offline entries use "^S#" followed by user@host, and online entries
 * use a single "^" followed by the user_list key. fileTransfer chooses its path from that marker
 * and from GlobalVar.SERVER_ID, which selects an IP-and-port transfer in mode 1 and a server-keyed
 * transfer in other modes. Both methods need propertyname to be set before they are called.
 */
package properties;

import editor.ChatFrame;
import editor.SendUserDetail;
import editor.frmMail;

import fileTransfer.Filedialog;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.FileSend;

import settings.Setting;

public class Properties {

    private MainInterface accessMain;

    public Properties(MainInterface accessMain) {
        this.accessMain = accessMain;
    }

    /**
     * An offline label, marked by "^S#", gets a mail form with a file chooser. An online label
     * goes to a live transfer dialog.
     */
    public void fileTransfer() {
        DefaultMutableTreeNode node = GlobalVar.propertyname;
        String dname = node.toString().trim();
        int index = dname.indexOf("^S#");

        if (index != -1) {
            String displayname = dname.substring(0, index);
            // Skips the three marker characters, so "Ann^S#ann@pc1" gives the display name "Ann"
            // and the user_host "ann@pc1".
            String user_host = dname.substring(index + 3, dname.length());

            //send file code

            Date dateobj = new Date();
            // The key uses the clock time, with a numeric suffix when that key is already in use.
            String baseKey = new SimpleDateFormat("hh:mm:ss").format(dateobj);
            String key = baseKey;
            int suffix = 1;
            // If "10:15:03" is already taken, the loop tries "10:15:03-1" and then "10:15:03-2",
            // so the new form never overwrites an open one in FormObj.
            while (GlobalVar.FormObj.containsKey(key)) {
                key = baseKey + "-" + suffix++;
            }

            frmMail obj = new frmMail(1, false, "", null, "", "", key, 1, displayname.trim(), false, user_host, accessMain);
            GlobalVar.FormObj.put(key, obj);

            // The chooser is an inner-class instance bound to the form just registered, so the
            // file picked is attached to that form.
            frmMail.FileChooser Efile = obj.new FileChooser();
            Efile.showFileChooser(displayname.trim());

            //send file code ends
        } else {
            StringTokenizer token = new StringTokenizer(dname, "^");
            token.nextToken();
            String node_key = token.nextToken().trim();

            int id = GlobalVar.SERVER_ID;

            if (id == 1) {
                String localip = "K" + GlobalVar.ip.trim();
                // In mode 1 a local node's key is "K" plus the local IP, and selecting it returns
                // with nothing sent.
                if (node_key.trim().equalsIgnoreCase(localip.trim())) {
                    return;
                }
                UserRecord user_obj = SendUserDetail.user_list.get(node_key.trim());
                accessMain.ToolChat();
                (new Filedialog(accessMain)).FileDialogBox(user_obj.IP, user_obj.PORT, user_obj.DNAME, null);
            } else {

                // Mode 2 takes the local key from the LS object's Server_Key, and any other mode
                // takes it from rs_obj.remoteKey.
                String local_id = "";
                if (id == 2) {
                    local_id = accessMain.getLSObject().Server_Key.trim();
                } else {
                    local_id = GlobalVar.rs_obj.remoteKey.trim();
                }

                if (node_key.trim().equalsIgnoreCase(local_id)) {
                    return;
                }
                accessMain.ToolChat();
                (new FileSend(accessMain)).FiledialogBox(node_key.trim(), "");
            }
        }
    }

    /**
     * Reads the clipboard as plain text and sends it through the ChatFrame registered in FormObj
     * under the user's key, or through a new ChatFrame when there is none. Any exception,
     * including clipboard content with no string flavor, ends the method with no message and no
     * dialog.
     */
    public void sendClipboard() {
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard myClipboard = toolkit.getSystemClipboard();
            Transferable st = myClipboard.getContents(this);
            String cText = (String) st.getTransferData(DataFlavor.stringFlavor);

            StringTokenizer token = new StringTokenizer(GlobalVar.propertyname.toString().trim(), "^");
            token.nextToken();
            String id = token.nextToken().trim();

            UserRecord user_obj = SendUserDetail.user_list.get(id);

            if (GlobalVar.FormObj.containsKey(id)) {
                ChatFrame obj = (ChatFrame) GlobalVar.FormObj.get(id);
                obj.SendCHT(0, cText);
            } else {
                ChatFrame obj = new ChatFrame(user_obj.DNAME, id, user_obj.PORT, "Open Normal", user_obj.GNAME, false, 0, accessMain);
                obj.SendCHT(0, cText);
            }

            // The confirmation dialog appears only when the Clipboard preference is true, and the
            // default is false.
            boolean clipboard = Setting._pref.getBoolean("Clipboard", false);
            if (clipboard) {
                JOptionPane.showMessageDialog(null, "Clipboard content sent to " + user_obj.DNAME, "Send Clipboard Text - OMessenger", JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (Exception e) {
        }
    }
}

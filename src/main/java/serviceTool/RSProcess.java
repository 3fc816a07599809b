/*
 * Dispatches numbered commands from a remote server connection to handlers, and handles the
 * sign-in success reply by rebuilding the session state and the contact tree. setValue is the
 * entry point. Most of its cases append the "<D<" separator to the payload, split it into fields
 * with the inherited Split, copy the fields into an array and pass it to a handler, many of them
 * inherited from SplitProcess. State is shared through static fields on GlobalVar and
 * SendUserDetail, above all GlobalVar.rs_obj, which lgs fills in and the failed-login case sets to
 * null. lgs ends by adding the local user's own record to the tree through insertNode and to
 * SendUserDetail.user_list.
 */
package serviceTool;

import editor.SendUserDetail;
import editor.SplitProcess;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import mail.MailPanelDesign;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

import offLine.OfflineRecord;

import settings.GroupUser;
import settings.RemoteScreen;
import settings.Setting;

public class RSProcess extends SplitProcess {

    /**
     * Main window handle, kept here as well as in the superclass; every UI update and sign-out in
     * this class goes through it.
     */
    private MainInterface accessMain;

    /**
     * Passes the same main window to SplitProcess, so inherited handlers and this class act on one
     * window.
     */
    public RSProcess(MainInterface accessMain) {
        super(accessMain);
        this.accessMain = accessMain;
    }

    /**
     * Routes one command by its number, and numbers with no case are ignored silently. Most
     * handlers index fixed positions of the split array, so a payload with too few fields throws
     * out of this method unless the case catches the exception itself.
     */
    public void setValue(int command, String value) {

        switch (command) {
            case 1:
                // The appended "<D<" puts the same separator after the last field as after the
                // others before Split cuts the payload into a Vector of fields.
                Vector cmd_vec = Split(value + "<D<");
                String cht[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(cht);
                cht(cht);
                break;

            case 3:
                accessMain.Signout(true, value.trim());
                break;

            case 7:
                cmd_vec = Split(value + "<D<");
                cst(cmd_vec);
                break;

            case 9:
                cmd_vec = Split(value + "<D<");
                String ncr[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(ncr);
                nch(ncr);
                break;


            case 11:
                cmd_vec = Split(value + "<D<");
                String ger[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(ger);
                gen(ger);
                break;

            case 13:
                try {
                    // Each newline-separated line is one user record. A failure on one line is
                    // swallowed, so the remaining lines are still stored.
                    StringTokenizer token = new StringTokenizer(value, "\n");
                    while (token.hasMoreTokens()) {
                        try {
                            String usr = token.nextToken().trim() + "<D<";
                            // Stored with "true" as the second argument; this case differs from
                            // case 49 only in the final flag, which is true here and false there.
                            ServerStoreRecord(usr, "true", true);
                        } catch (Exception e) {
                        }
                    }
                } finally {
                    // Runs in finally, so the tree is expanded even when tokenizing fails partway.
                    accessMain.treeExpand(false);
                }

                break;
            case 15:
                cmd_vec = Split(value + "<D<");
                String lgs[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(lgs);
                lgs(lgs);
                break;

            case 16:
                // User Access restriction
                GlobalVar.SERVER_ID = 1;
                accessMain.SetUserDetailEditable(true);
                // A session that is already signed in has closed its login window; the reason
                // needs one.
                if (GlobalVar.login_obj == null) {
                    // A fresh RemoteScreen is built at 200 by 300 when none exists, so the refusal
                    // text has a window to appear in.
                    GlobalVar.login_obj = new RemoteScreen(false, accessMain);
                    GlobalVar.login_obj.RemoteForm(200, 300);
                }
                if (GlobalVar.login_obj != null) {

                    // Single-letter codes map to fixed texts: "A" for authentication failed, "S"
                    // for signed in elsewhere and "L" for locked. Any other value is shown as
                    // sent, with "!" appended.
                    if (value.equalsIgnoreCase("A")) {
                        GlobalVar.login_obj.setStatus("Authentication Failed!");
                    }
                    else if(value.equalsIgnoreCase("S")){
                        GlobalVar.login_obj.setStatus("Signed in from another location!");
                    }
                    else if(value.equalsIgnoreCase("L")){
                        GlobalVar.login_obj.setStatus("Account Locked!");
                    }
                    else {
                        GlobalVar.login_obj.setStatus(value + "!");
                    }

                    try {
                        // A failure while resetting the flag or hiding the main form is swallowed,
                        // so the disconnect below still runs.
                        Setting.setflag = 0;
                        accessMain.HideMainForm();
                    } catch (Exception e) {
                    }
                }
                // Tears down the remote session: the timer flag is cleared, the connection is
                // closed and the shared reference is set to null. GlobalVar.rs_obj stays null
                // until another session sets it.
                GlobalVar.rs_obj.connect_obj.timerFlag = false;
                GlobalVar.rs_obj.disconnect();
                GlobalVar.rs_obj = null;
                break;

            case 19:
                RemoteLSQ(value);
                break;

            case 20:
                // Photo Request
                cmd_vec = Split(value + "<D<");
                // Only the first field, trimmed, is passed to SendPhoto, together with the false
                // flag.
                SendPhoto(cmd_vec.get(0).toString().trim(), false);
                break;

            case 21:
                // Photo received
                cmd_vec = Split(value + "<D<");
                String rphoto[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(rphoto);
                ReceivePhoto(rphoto);
                break;

            case 23:
                cmd_vec = Split(value + "<D<");
                String vlg[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(vlg);
                vlg(vlg);
                break;

            case 24:
                cmd_vec = Split(value + "<D<");
                String clg[] = new String[cmd_vec.size()];
                // toArray fills the pre-sized array the same way copyInto does in the other cases.
                cmd_vec.toArray(clg);
                clg(clg);
                break;

            case 26:
                cmd_vec = Split(value + "<D<");
                String settings[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(settings);
                SendSettings(settings);
                break;

            case 28:
                cmd_vec = Split(value + "<D<");
                String gds[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(gds);
                gds(gds);
                break;


            case 29:
                cmd_vec = Split(value + "<D<");
                String syc[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(syc);
                syc(syc, true);
                break;

            case 31:
                cmd_vec = Split(value + "<D<");
                String time[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(time);
                // Only the second field, trimmed, is passed to SendCurrentTime; the first field is
                // not used here.
                SendCurrentTime(time[1].trim());
                break;

            case 34:
                cmd_vec = Split(value + "<D<");
                String agc[] = new String[cmd_vec.size()];
                cmd_vec.toArray(agc);
                agc(agc);
                break;

            case 36:
                fln(value);
                break;

            case 38:
                fla(value);
                break;

            case 39:
                fls(value);
                break;

            case 43:
                // File Transfer To All(Break)
                try {
                    // The value is the transfer key in the shared FileSend.obj map. A missing key
                    // gives null, and an object of another type fails the cast. Both exceptions
                    // are swallowed, so the command is then ignored.
                    FileReceive obj = (FileReceive) FileSend.obj.get(value);
                    obj.BRK();
                } catch (Exception ne) {
                }
                break;

            case 45:
                //Break
                brk(value);
                break;

            case 47:
                // Multiple File Transfer Cancelled
                try {
                    String cmd = value.trim();
                    // The payload is "uid^fkey", its "^" already turned into "<D<". With fewer
                    // than two fields the index throws and the command is ignored.
                    String[] fields = cmd.split("<D<");
                    String uid = fields[0].trim();
                    String fkey = fields[1].trim();
                    // The entry under fkey must be a MultipleFileSend, and FLC is given the id of
                    // the user who cancelled.
                    MultipleFileSend obj = (MultipleFileSend) FileSend.obj.get(fkey);
                    obj.FLC(uid);
                } catch (Exception ne) {
                }
                break;

            case 49:
                try {
                    // User List
                    StringTokenizer token = new StringTokenizer(value, "\n");
                    while (token.hasMoreTokens()) {
                        try {
                            String usr = token.nextToken().trim() + "<D<";
                            // Stores records the same way as case 13, but with false as the last
                            // flag.
                            ServerStoreRecord(usr, "true", false);
                        } catch (Exception e) {
                        }
                    }
                } finally {
                    accessMain.treeExpand(false);
                }
                break;

            case 50:
                cmd_vec = Split(value + "<D<");
                String sta[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(sta);
                sta(sta);
                break;

            case 51:
                // Mail
                cmd_vec = Split(value + "<D<");
                String mlr[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(mlr);
                // A new MailPanelDesign is created for each such command.
                MailPanelDesign mail_obj = new MailPanelDesign(accessMain);
                // The fields are passed in the order third, fourth, then first; the second field
                // is not passed.
                mail_obj.mlr(mlr[2].trim(), mlr[3].trim(), mlr[0].trim());
                break;

            case 52:
                // Mail
                cmd_vec = Split(value + "<D<");
                String mal[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(mal);
                mal(mal);
                break;

            case 53:
                cmd_vec = Split(value + "<D<");
                String mlf[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(mlf);
                mlf(mlf);
                break;

            case 55:
                // Group Chat
                cmd_vec = Split(value + "<D<");
                String gcr[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(gcr);
                gch(gcr);
                break;

            case 56:
                cmd_vec = Split(value + "<D<");
                String ggu[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(ggu);
                ggu(ggu);
                break;

            case 57:
                cmd_vec = Split(value + "<D<");
                String ggr[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(ggr);
                // Calls the same ggu handler as case 56, so both command numbers forward a group
                // message the same way.
                ggu(ggr);
                break;

            case 58:
                cmd_vec = Split(value + "<D<");
                String gct[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(gct);
                gct(gct);
                break;

            case 60:
                // File Transfer To All
                cmd_vec = Split(value + "<D<");
                String chf[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(chf);
                chf(chf);
                break;

            case 61:
                try {
                    // Stores a single user record, not a newline list, with the true flag; the
                    // tree is still expanded in finally.
                    ServerStoreRecord(value + "<D<", "true", true);
                } finally {
                    accessMain.treeExpand(false);
                }
                break;

            case 63:
                // Synchronise the Group User with the Service Server
                cmd_vec = Split(value + "<D<");
                String gus[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(gus);
                // The split fields go to a LinkServerGUS instance, and its GUS call does the
                // synchronisation.
                LinkServerGUS obj = new LinkServerGUS(gus, accessMain);
                obj.GUS();
                break;

            case 64:
                cmd_vec = Split(value + "<D<");
                String giv[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(giv);
                giv(giv);
                break;

            case 78:
                // Remote User Buzz
                cmd_vec = Split(value + "<D<");
                String buz[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(buz);
                buz(buz);
                break;

            case 82:
                // User quits the group
                try {
                    // If ServerQuitCmd throws, the removal is skipped and the user stays in
                    // user_list.
                    ServerQuitCmd(value);
                    SendUserDetail.user_list.remove(value);
                } catch (Exception ne) {
                }
                break;

            case 83:
                cmd_vec = Split(value + "<D<");
                String gst[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(gst);
                gst(gst);
                break;

            case 84:
                // My message opened by friend
                cmd_vec = Split(value + "<D<");
                String mop[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(mop);
                // The dialog appears only when the "Acknowledge" preference is set, and that
                // preference defaults to false. The dialog names the time from the first field and
                // this user's own display name.
                if (Setting._pref.getBoolean("Acknowledge", false)) {
                    JOptionPane.showMessageDialog(accessMain.getMainForm(),
                            "Message opened by user at " + mop[0].trim() + " sent by '" + GlobalVar.dname + "'",
                            "OMessenger", JOptionPane.INFORMATION_MESSAGE);
                }
                break;

            case 85:
                // Remote Reminders
                cmd_vec = Split(value + "<D<");
                String rmd[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(rmd);
                DisplayReminder(rmd);
                break;

            case 87:
                // Send the registration key
                cmd_vec = Split(value + "<D<");
                String rrId[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(rrId);
                sendRegistrationKey(rrId);
                break;

            case 88:
                // Do Registration
                cmd_vec = Split(value + "<D<");
                String reg[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(reg);
                registration(reg);
                break;

            case 95:
                fld(value);
                break;

            case 96:
                cmd_vec = Split(value + "<D<");
                String gad[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(gad);
                gad(gad);
                break;

            case 97:
                cmd_vec = Split(value + "<D<");
                String grv[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(grv);
                grv(grv);
                break;


            case 122:
                // For varying the LS Host
                cmd_vec = Split(value + "<D<");
                String lserver[] = new String[cmd_vec.size()];
                cmd_vec.copyInto(lserver);
                // The second field replaces the stored "ServiceIp" preference; the running
                // connection is not touched here.
                Setting._pref.put("ServiceIp", lserver[1].trim());
                break;

        }
    }

    /**
     * Forwards a group message. It acts only when the sender key in field 0 is not this session's
     * own remoteKey and the group in field 1 exists locally. The sender key has the form
     * "prefix_id". With prefix "0", the message is sent with Pack to "K" plus the id. With any
     * other prefix, it goes through PackWithLS with "L" plus the prefix and the id. For example,
     * "0_ab" is sent to "Kab", and "7_ab" goes via "L7" to "ab".
     */
    @Override
    public void ggu(String split_ggr[]) {
        try {
            if (!split_ggr[0].trim().equalsIgnoreCase(GlobalVar.rs_obj.remoteKey.trim())
                    && new GroupUser(accessMain).isGroupExist(split_ggr[1].trim())) {
                String[] l_uid = (split_ggr[0].trim()).split("_");
                // The message is "?" followed by the group, this session's key, field 2 and the
                // original sender key, joined by "<D<". A short array or any send failure is
                // swallowed.
                String gus = "?" + split_ggr[1].trim() + "<D<" + GlobalVar.rs_obj.remoteKey.trim() +
                        "<D<" + split_ggr[2].trim() + "<D<" + split_ggr[0].trim();

                if (l_uid[0].trim().equals("0")) {
                    new SendMsg(accessMain).Pack(2, ("K" + l_uid[1].trim()), gus, true, true, false);
                } else {
                    new SendMsg(accessMain).PackWithLS(2, "L" + l_uid[0].trim(), l_uid[1].trim(), gus, true);
                }
            }
        } catch (Exception ne) {
        }
    }

    /**
     * Handles a successful sign-in reply whose fields are: 0 cid, 1 user id, 2 display name, 3
     * group, 4 plugin title, 5 encryption mode, 6 user key. Fields 0 to 3 must be present, because
     * they are read outside any try; fields 4 to 6 may be missing. The method resets session
     * state, announces the local user, rebuilds the offline list and finally inserts the user's
     * own record.
     */
    void lgs(String split_lgs[]) {

        // Marks the chat-server link as connected and stops the LS object's lServerTimer; a
        // missing LS object is tolerated.
        GlobalVar.rs_obj.cs_connect = true;
        try {
            accessMain.getLSObject().lServerTimer.stop();
        } catch (Exception e) {
        }
        try {
            // An empty title leaves the current one in place. The title "User List" is displayed
            // as "Trial" but is still stored as given.
            if (!split_lgs[4].trim().equals("")) {
                GlobalVar.title = split_lgs[4].trim();
                if (GlobalVar.title.equalsIgnoreCase("User List")) {
                    accessMain.SetPluginTitle("Trial");
                } else {
                    accessMain.SetPluginTitle(GlobalVar.title);
                }
                accessMain.SetUserObject();
            }
        } catch (Exception e) {
        }
        try {
            accessMain.SetNetworkStatus(new ImageIcon(getClass().getResource("/Image/Service/cserver_connect.gif")));
        } catch (Exception ne) {
        }
        accessMain.setRemoteServerIcon();
        try {
            // The user list is emptied so it holds only this session's records; the own record is
            // put back at the end.
            SendUserDetail.user_list.clear();
        } catch (Exception ne) {
        }

        // The login window is hidden and released, so a later refused login creates a fresh one.
        if (GlobalVar.login_obj != null) {
            GlobalVar.login_obj.setVisible(false);
            GlobalVar.login_obj = null;
        }
        accessMain.setVFlag(0);
        accessMain.closeDatagramSocket();
        // A "TER" message is sent to the local IP on port 14110 after the datagram socket has been
        // closed.
        new SendUserDetail(accessMain).sendUser(GlobalVar.ip.trim(), "TER", 14110);
        accessMain.SetFormVisible(true);
        // The session key is "0_" plus the user id, so id "42" gives "0_42"; ggu compares incoming
        // sender keys against it.
        GlobalVar.rs_obj.remoteKey = "0_" + split_lgs[1].trim();
        GlobalVar.rs_obj.min = 0;
        GlobalVar.rs_obj.sec = 3;
        GlobalVar.rs_obj.psec = 3;
        // Reset to 1 here; insertNode at the end adds one for the own record, leaving 2.
        GlobalVar.Licencecount = 1;
        SendUserDetail.GroupNames.clear();
        GlobalVar.rs_obj.cid = split_lgs[0].trim();
        GlobalVar.dname = split_lgs[2].trim();
        accessMain.SetPluginName(split_lgs[2].trim());
        GlobalVar.gname = split_lgs[3].trim();
        accessMain.SetUserDetailEditable(false);
        String personalMsg = messenger._pref.get("Personal Message", "");
        String status1 = GlobalVar.custom_obj.statusValue;
        String statusmsg = "";
        // "Online" is sent as an empty status, and any other status text is sent trimmed.
        if (status1.trim().equalsIgnoreCase("Online")) {
            statusmsg = "";
        } else {
            statusmsg = status1.trim();
        }
        // Only the part of user_name before the first "@" is used, so "ann@host" gives "ann"; a
        // name without "@" is used whole.
        String mid[] = (GlobalVar.rs_obj.user_name).split("@");
        // Announcement record with fields joined by "<D<": host CHATSERVER, "K" plus the IP, user
        // name, display name, group, status, gender, local time, version, "F", an empty field and
        // the personal message. It mirrors the user_record fields set below and is sent by Pack
        // with command 5.
        String rud = "pCHATSERVER<D<K" + GlobalVar.ip + "<D<" + mid[0] + "<D<" +
                GlobalVar.dname + "<D<" + GlobalVar.gname + "<D<" + statusmsg + "<D<" +
                GlobalVar.gender + "<D<" + accessMain.getLocalTime() + "<D<" + GlobalVar.version +
                "<D<F<D<" + "<D<" + personalMsg;
        GlobalVar.rs_obj.user_record.HNAME = "CHATSERVER";
        GlobalVar.rs_obj.user_record.IP = "K" + GlobalVar.ip;
        GlobalVar.rs_obj.user_record.UNAME = mid[0];
        GlobalVar.rs_obj.user_record.DNAME = GlobalVar.dname;
        GlobalVar.rs_obj.user_record.GNAME = GlobalVar.gname;
        GlobalVar.rs_obj.user_record.STATUS = statusmsg;
        GlobalVar.rs_obj.user_record.GENDER = GlobalVar.gender;
        try {
            // The local time is read as "hour:minute" and reformatted in the default locale's
            // short style, so "14:05" becomes "2:05 PM" in a US English locale. If parsing fails,
            // TIME keeps its previous value.
            StringTokenizer token = new StringTokenizer(accessMain.getLocalTime(), ":");
            int hour = Integer.parseInt(token.nextToken().trim());
            int min = Integer.parseInt(token.nextToken().trim());
            GregorianCalendar gc = new GregorianCalendar();
            gc.set(0, 0, 0, hour, min, 0);
            Date d = gc.getTime();
            DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
            String t = df.format(d);
            GlobalVar.rs_obj.user_record.TIME = t;
        } catch (Exception ne) {
        }
        GlobalVar.rs_obj.user_record.VERSION = GlobalVar.version;
        GlobalVar.rs_obj.user_record.ADMIN = false;
        GlobalVar.rs_obj.user_record.PERSONALMESSAGE = personalMsg;
        GlobalVar.rs_obj.user_record.L_UID = "0_" + split_lgs[1].trim();
        GlobalVar.rs_obj.user_record.SERVER = "true";
        GlobalVar.rs_obj.user_record.setDate();
        new SendMsg(accessMain).Pack(5, "", rud, true, false, true);
        // The own entry is removed from the offline map so the local user is not listed as
        // offline.
        SendUserDetail.OffLineHash.remove(mid[0] + "@" + "CHATSERVER");
        try {
            accessMain.refresh();
            HashMap OffLineHash = SendUserDetail.OffLineHash;
            if (!OffLineHash.isEmpty()) {
                DefaultMutableTreeNode offline = new DefaultMutableTreeNode("[Offline Users]");
                Iterator Enum = OffLineHash.keySet().iterator();
                DefaultMutableTreeNode offchild = null;
                while (Enum.hasNext()) {
                    try {
                        OfflineRecord rec = (OfflineRecord) OffLineHash.get(Enum.next().toString().trim());
                        // Hidden records are skipped. Each label is "name^S#key". The name is
                        // DNAME, or, when DNAME is empty, UNAME with "@HNAME" added if HNAME is
                        // set. The key is UNAME, with "@HNAME" added when HNAME is set. A record
                        // that throws, such as a null entry, is skipped on its own.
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
                    } catch (Exception ne) {
                    }
                }
            }
        } catch (Exception ne) {
        }

        String ecrypt_mode = "";
        try {
            // A reply without a sixth field leaves the mode empty instead of throwing.
            ecrypt_mode = split_lgs[5].trim();
        } catch (Exception e) {
        }
        // "S" sets a fixed shared key. "U" takes the key from field 6. "C" requires encryption to
        // be on already, and otherwise shows a notice and signs out. An empty mode turns
        // encryption off, and any other letter changes nothing.
        if (ecrypt_mode.equalsIgnoreCase("S")) {
            GlobalVar.rs_obj.userKey = "SHARED_KEY_PLACEHOLDER";
        } else if (ecrypt_mode.equalsIgnoreCase("U")) {
            GlobalVar.rs_obj.userKey = split_lgs[6].trim();
        } else if (ecrypt_mode.equalsIgnoreCase("C")) {
            if (!GlobalVar.rs_obj.encrypt) {
                JOptionPane.showMessageDialog(null, "Need Encryption", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
                accessMain.Signout(true, "");
            }
        } else if (ecrypt_mode.equalsIgnoreCase("")) {
            GlobalVar.rs_obj.encrypt = false;
        }

        // The own record is inserted under remoteKey, then stored in user_list, and the tree
        // renderer is refreshed last.
        insertNode(GlobalVar.rs_obj.user_record, GlobalVar.rs_obj.remoteKey.trim());
        SendUserDetail.user_list.put(GlobalVar.rs_obj.remoteKey, GlobalVar.rs_obj.user_record);
        accessMain.treeRenderer(false);
    }

    /**
     * Adds one user's node to the contact tree under a parent chosen by GlobalVar.sort. A sort of
     * 1 uses the group name, with "Others" when GNAME is empty. A sort of 2 uses gender, where "M"
     * gives "MALE" and anything else gives "FEMALE". Any other value uses "Online Users". The tree
     * is expanded in finally and Licencecount is incremented after the try, so both happen even
     * when building the node fails.
     */
    public void insertNode(UserRecord user_obj, String key) {
        try {
            String group_name = "";
            if (user_obj.GNAME.equals("")) {
                group_name = "Others";
            } else {
                group_name = user_obj.GNAME;
            }
            // The group name is registered through SendUserDetail even when the tree is sorted by
            // gender or status.
            new SendUserDetail(accessMain).setGroupName(group_name);
            DefaultMutableTreeNode child = null;
            String display_name = user_obj.DNAME;
            // An empty DNAME is replaced by "UNAME@HNAME", written back to the record and
            // re-stored in user_list under the key. For example, user "ann" on host "pc1" with key
            // "0_42" gets the label "ann@pc1^0_42".
            if (display_name.equals("")) {
                String displayname = user_obj.UNAME + "@" + user_obj.HNAME;
                user_obj.DNAME = displayname;
                SendUserDetail.user_list.put(key, user_obj);
                child = new DefaultMutableTreeNode(displayname + "^" + key);
            } else {
                child = new DefaultMutableTreeNode(display_name + "^" + key);
            }
            if (GlobalVar.sort == 1) {
                DefaultMutableTreeNode parent = new DefaultMutableTreeNode(group_name);
                accessMain.Tree_Sort(parent, child);
            } else if (GlobalVar.sort == 2) {
                //set Parent statement
                DefaultMutableTreeNode parent;
                if (user_obj.GENDER.trim().equalsIgnoreCase("M")) {
                    parent = new DefaultMutableTreeNode("MALE");
                } else {
                    parent = new DefaultMutableTreeNode("FEMALE");
                }
                accessMain.Tree_Sort(parent, child);
            } else {
                DefaultMutableTreeNode parent = new DefaultMutableTreeNode("Online Users");
                accessMain.Tree_Sort(parent, child);
            }
        } catch (Exception e) {
        } finally {
            accessMain.treeExpand(false);
        }
        GlobalVar.Licencecount++;
    }
}

/*
 * Handles numbered commands from the link server: setValue turns each payload into the form its
 * handler expects and calls a handler, most of them inherited from SplitProcess. Handlers receive
 * a split array, the split vector itself, a trimmed id or the raw text. Case 15 runs lgs, which
 * applies a login reply in one long pass: connection flags, global user fields, preferences, the
 * user tree, the photo and, in lspro mode, idle and filter settings, then waits three seconds and
 * refreshes properties. State is shared through accessMain.getLSObject(), the static fields of
 * GlobalVar, SendUserDetail and lsproFilter, and the Setting._pref preferences.
 */
package serviceTool;

import Filter.lsproFilter;

import editor.SendUserDetail;
import editor.SplitProcess;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import mail.MailPanelDesign;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import offLine.LoadOfflineUsers;
import offLine.OfflineRecord;

import properties.MainProperties;

import settings.Setting;

/**
 * Relies on the superclass for Split and for the handlers called from setValue; this subclass adds
 * the dispatch and the login reply.
 */
public class LSProcess extends SplitProcess {

    /**
     * Kept here as well as in the superclass; it is the only route to the LSObject connection
     * state and to the tree, icon and dialog actions used below.
     */
    private MainInterface accessMain;

    /**
     * The superclass and this field both hold the same interface object.
     */
    public LSProcess(MainInterface accessMain) {
        super(accessMain);
        this.accessMain = accessMain;
    }

    /**
     * Numbers with no case, such as 14, 16 or 18, do nothing except reach the garbage-collection
     * request at the end. An exception that escapes a case skips that request and leaves this
     * method.
     */
    public void setValue(int command, String value) //dispatches a link server command with its value
    {
        switch (command) {

            //chat message from the server
            case 1:
                // This pattern repeats in most cases below: "<D<" is appended to the value before
                // Split, and the vector is copied into a String array of exactly its size, which
                // goes to the handler.
                Vector cmd_vec = Split(value + "<D<");
                String[] cht = new String[cmd_vec.size()];
                cmd_vec.copyInto(cht);
                this.cht(cht);
                break;

            case 2: //to receive pings from protocol server and display in tree
                // The try has no catch, so a failure in storing still expands the tree around the
                // same marked value and then propagates out of setValue. Case 61 is identical
                // except that it passes "true".
                try {
                    this.ServerStoreRecord(value + "<D<", "false", true);
                } finally {
                    accessMain.treeExpand(value + "<D<");
                }

                break;

            case 3: //"S" means signed out by the server, otherwise a user has quit

                if (value.trim().equalsIgnoreCase("S")) {
                    // Both flags are cleared before either branch runs. In lspro mode the client
                    // shows the error, sets the login flag, signs out and reopens the login form.
                    // Otherwise it disconnects with false, where case 82 disconnects with true.
                    accessMain.getLSObject().loc_server = false;
                    accessMain.getLSObject().connect_obj.flag = 0;
                    
                    if (GlobalVar.lspro) {
                        accessMain.ShowAuthenticationError("Signed in from another location!");
                        accessMain.setLoginFlag(true);
                        new LSSignout(accessMain).signoutLSPro();
                        accessMain.showLoginForm(accessMain.getLSEncrypt());
                    }
                    else
                        accessMain.getLSObject().connect_obj.disconnect(false);
                } else {
                    try {
                        // Any exception from the quit call or the map removal is swallowed, so a
                        // bad quit message still ends at the gc request.
                        String quit = value.trim();
                        this.ServerQuitCmd(quit);
                        SendUserDetail.user_list.remove(value.trim());
                    } catch (Exception e) {
                    }
                }
                break;

            case 4:
                // Only this case and case 3 trim a bare id before using it.
                String id = value.trim();
                this.ping(id);
                break;

            case 5:
                try {
                    // The value holds one user per line. Each line is trimmed, marked and stored
                    // on its own, and a line that throws is skipped without stopping the rest. For
                    // "a\nb" the records are "a<D<" and "b<D<". An empty value stores nothing and
                    // only expands the tree.
                    StringTokenizer token = new StringTokenizer(value, "\n");
                    while (token.hasMoreTokens()) {
                        try {
                            String usr = token.nextToken().trim() + "<D<";
                            this.ServerStoreRecord(usr, "false", false);
                        } catch (Exception e) {
                        }
                    }

                } finally {
                    // Runs once after every line, even if tokenizing itself fails.
                    accessMain.treeExpand(false);
                }
                break;

            case 6:
                // Cases 6 and 7 both hand the vector itself to cst, with no copy into an array.
                Vector cmd_vec1 = Split(value + "<D<");
                cst(cmd_vec1);
                break;

            case 7:
                Vector cmd_vec2 = Split(value + "<D<");
                cst(cmd_vec2);
                break;

            case 8:
                Vector cmd_vec3 = Split(value + "<D<");
                // Cases 8 and 9 go to the same handler nch, as do 10 and 11 (gen), 54 and 55 (gch)
                // and 56 and 57 (Remoteggu).
                String[] nch = new String[cmd_vec3.size()];
                cmd_vec3.copyInto(nch);
                this.nch(nch);
                break;

            case 9:
                Vector cmd_vec4 = Split(value + "<D<");
                String[] ncr = new String[cmd_vec4.size()];
                cmd_vec4.copyInto(ncr);
                nch(ncr);
                break;

            case 10:
                Vector cmd_vec5 = Split(value + "<D<");
                String[] gen = new String[cmd_vec5.size()];
                cmd_vec5.copyInto(gen);
                this.gen(gen);
                break;

            case 11:
                Vector cmd_vec6 = Split(value + "<D<");
                String[] ger = new String[cmd_vec6.size()];
                cmd_vec6.copyInto(ger);
                this.gen(ger);
                break;

            case 12:
                try {

                    // Same line-by-line storing as case 5, with "false" and true. Case 13 uses
                    // "true" and true, and case 49 uses "true" and false.
                    StringTokenizer token = new StringTokenizer(value, "\n");
                    while (token.hasMoreTokens()) {
                        try {
                            String usr = token.nextToken().trim() + "<D<";
                            this.ServerStoreRecord(usr, "false", true);
                        } catch (Exception e) {
                        }
                    }

                } finally {
                    accessMain.treeExpand(false);
                }

                break;

            case 13:
                try {

                    StringTokenizer token = new StringTokenizer(value, "\n");
                    while (token.hasMoreTokens()) {
                        try {
                            String usr = token.nextToken().trim() + "<D<";
                            this.ServerStoreRecord(usr, "true", true);
                        } catch (Exception e) {
                        }
                    }

                } finally {
                    accessMain.treeExpand(false);
                }
                break;


            case 15:
                Vector cmd_vec7 = Split(value + "<D<");
                String[] lgs = new String[cmd_vec7.size()];
                cmd_vec7.copyInto(lgs);
                // The login reply; see lgs for the element layout it expects.
                this.lgs(lgs);
                break;

            case 17:
                // Takes no payload.
                this.csq();
                break;

            case 19:
                this.lsq(value);
                break;

            case 20:
                Vector cmd_vec8 = Split(value + "<D<");
                // Only the first element, trimmed, is used, so Split must return at least one
                // element.
                this.SendPhoto(cmd_vec8.get(0).toString().trim(), false);
                break;

            case 21:
                Vector cmd_vec9 = Split(value + "<D<");
                String[] rphoto = new String[cmd_vec9.size()];
                cmd_vec9.copyInto(rphoto);
                ReceivePhoto(rphoto);
                break;

            case 23:
                //When view log is select from server
                Vector cmd_vec10 = Split(value + "<D<");
                String[] vlg = new String[cmd_vec10.size()];
                cmd_vec10.copyInto(vlg);
                this.vlg(vlg);
                break;


            //When Logoff/logon messages is come from the server..
            case 24:
                Vector cmd_vec11 = Split(value + "<D<");
                String[] clg = new String[cmd_vec11.size()];
                // toArray fills the array the same way copyInto does, because the array is sized
                // to the vector.
                cmd_vec11.toArray(clg);
                this.clg(clg);
                break;

            //Display the broadcast message by this flag
            case 26:
                Vector cmd_vec12 = Split(value + "<D<");
                String[] settings = new String[cmd_vec12.size()];
                cmd_vec12.copyInto(settings);
                this.SendSettings(settings);
                break;

            case 28:
                Vector cmd_vec13 = Split(value + "<D<");
                String[] gds = new String[cmd_vec13.size()];
                cmd_vec13.copyInto(gds);

                this.gds(gds);
                break;

            case 29:

                //When Display the connected,disconnected statistics and server status at server.
                Vector cmd_vec14 = Split(value + "<D<");
                String[] syc = new String[cmd_vec14.size()];
                cmd_vec14.copyInto(syc);
                this.syc(syc, false);
                break;

            case 31: //Send Current Time

                Vector cmd_vec15 = Split(value + "<D<");
                String[] time = new String[cmd_vec15.size()];
                cmd_vec15.copyInto(time);
                // Only the second element is used; a reply with fewer than two elements throws out
                // of setValue.
                SendCurrentTime(time[1].trim());
                break;

            case 34: //from server, A Group has been created
                Vector cmd_vec16 = Split(value + "<D<");
                String[] agc = new String[cmd_vec16.size()];
                cmd_vec16.toArray(agc);
                this.agc(agc);
                break;

            case 36:

                this.fln(value);
                break;

            case 38:
                this.fla(value.trim());
                break;

            case 39:
                this.fls(value);
                break;

            case 45:

                this.brk(value);
                break;

            case 47:
                this.flc(value);
                break;

            case 49:
                try {
                    StringTokenizer token = new StringTokenizer(value, "\n");
                    while (token.hasMoreTokens()) {
                        try {
                            String usr = token.nextToken().trim() + "<D<";
                            this.ServerStoreRecord(usr, "true", false);
                        } catch (Exception e) {
                        }
                    }

                } finally {
                    accessMain.treeExpand(false);
                }
                break;

            case 50:
                Vector cmd_vec17 = Split(value + "<D<");
                String[] sta = new String[cmd_vec17.size()];
                cmd_vec17.copyInto(sta);
                this.sta(sta);
                break;

            case 51:
                Vector cmd_vec18 = Split(value + "<D<");
                String[] mlr = new String[cmd_vec18.size()];
                cmd_vec18.copyInto(mlr);

                // A new mail panel object is built for each such message.
                MailPanelDesign mpd = new MailPanelDesign(accessMain);
                // Takes elements 2, 3 and 0 in that order, so the reply needs at least four
                // elements.
                mpd.mlr(mlr[2].trim(), mlr[3].trim(), mlr[0].trim());
                break;

            case 52:
                Vector cmd_vec19 = Split(value + "<D<");
                String[] mal = new String[cmd_vec19.size()];
                cmd_vec19.copyInto(mal);
                this.mal(mal);
                break;

            case 53:
                Vector cmd_vec20 = Split(value + "<D<");
                String[] mlf = new String[cmd_vec20.size()];
                cmd_vec20.copyInto(mlf);
                mlf(mlf);
                break;

            case 54:
                Vector cmd_vec21 = Split(value + "<D<");
                String[] gch = new String[cmd_vec21.size()];
                cmd_vec21.copyInto(gch);
                this.gch(gch);
                break;

            case 55:
                Vector cmd_vec22 = Split(value + "<D<");
                String[] gcr = new String[cmd_vec22.size()];
                cmd_vec22.copyInto(gcr);
                this.gch(gcr);
                break;

            case 56:

                Vector cmd_vec23 = Split(value + "<D<");
                String[] ggu = new String[cmd_vec23.size()];
                cmd_vec23.copyInto(ggu);
                this.Remoteggu(ggu);
                break;

            case 57:

                Vector cmd_vec24 = Split(value + "<D<");
                String[] ggr = new String[cmd_vec24.size()];
                cmd_vec24.copyInto(ggr);
                this.Remoteggu(ggr);
                break;

            case 58:
                Vector cmd_vec25 = Split(value + "<D<");
                String[] gct = new String[cmd_vec25.size()];
                cmd_vec25.copyInto(gct);
                gct(gct);
                break;

            case 60:
                Vector cmd_vec26 = Split(value + "<D<");
                String[] chf = new String[cmd_vec26.size()];
                cmd_vec26.copyInto(chf);
                chf(chf);
                break;

            case 61:
                try {
                    // The finally block expands the tree even when storing throws.
                    this.ServerStoreRecord(value + "<D<", "true", true);
                } finally {
                    accessMain.treeExpand(value + "<D<");
                }
                break;

            case 63:
                Vector cmd_vec27 = Split(value + "<D<");
                String[] gus = new String[cmd_vec27.size()];
                cmd_vec27.copyInto(gus);
               // A new LinkServerGUS is made for each message and runs at once.
               LinkServerGUS GUS = new LinkServerGUS(gus, accessMain);
               GUS.GUS();                
                break;

            case 64:
                Vector cmd_vec28 = Split(value + "<D<");
                String[] giv = new String[cmd_vec28.size()];
                cmd_vec28.copyInto(giv);
                giv(giv);
                break;

            case 78:
                Vector cmd_vec29 = Split(value + "<D<");
                String[] buz = new String[cmd_vec29.size()];
                cmd_vec29.copyInto(buz);
                buz(buz);
                break;

            case 82: //"S" means the link server shut down, otherwise a user has quit
                if (value.trim().equalsIgnoreCase("S")) {
                    // As when the socket closes: leave the server, retry with the back-off and
                    // go back to the LAN.
                    accessMain.getLSObject().connect_obj.flag = 0;
                    accessMain.getLSObject().connect_obj.disconnect(true);
                } else {
                    try {
                        // Unlike case 3, the value is used untrimmed for both the quit call and
                        // the map key.
                        this.ServerQuitCmd(value);
                        SendUserDetail.user_list.remove(value);
                    } catch (Exception e) {
                    }
                }
                break;

            case 83:
                Vector cmd_vec30 = Split(value + "<D<");
                String[] gst = new String[cmd_vec30.size()];
                cmd_vec30.copyInto(gst);
                gst(gst);
                break;

            case 84:
                Vector cmd_vec31 = Split(value + "<D<");
                String[] mop = new String[cmd_vec31.size()];
                cmd_vec31.copyInto(mop);

                // The dialog appears only when the "Acknowledge" preference is true, which is
                // false by default. Because the dialog is modal, this thread waits until the user
                // closes it.
                if (Setting._pref.getBoolean("Acknowledge", false)) {
                    JOptionPane.showMessageDialog(accessMain.getMainForm(),
                            "Message opened by user at " + mop[0].trim()
                            + " sent by '" + GlobalVar.dname + "'",
                            "OMessenger", JOptionPane.INFORMATION_MESSAGE);
                }

                break;

            case 85:

                Vector cmd_vec32 = Split(value + "<D<");
                String[] rmd = new String[cmd_vec32.size()];
                cmd_vec32.copyInto(rmd);
                // The reminder array is passed on unchanged.
                DisplayReminder(rmd);
                break;

            case 87:
                Vector cmd_vec33 = Split(value + "<D<");
                String[] rrId = new String[cmd_vec33.size()];
                cmd_vec33.copyInto(rrId);
                sendRegistrationKey(rrId);
                break;

            case 88:
                Vector cmd_vec34 = Split(value + "<D<");
                String[] reg = new String[cmd_vec34.size()];
                cmd_vec34.copyInto(reg);
                // Case 88 passes a split array to registration, while case 163 passes the marked
                // string unsplit.
                registration(reg);
                break;

            case 95:
                fld(value);
                break;

            case 96: //GAD Menu Server Messages
                Vector cmd_vec35 = Split(value + "<D<");
                String[] gad = new String[cmd_vec35.size()];
                cmd_vec35.copyInto(gad);
                gad(gad);
                break;

            case 97: //GRV Menu Server Messages
                Vector cmd_vec36 = Split(value + "<D<");
                String[] grv = new String[cmd_vec36.size()];
                cmd_vec36.copyInto(grv);
                grv(grv);
                break;

            case 113:
                this.lfa(value);
                break;

            case 122:
                Vector cmd_vec37 = Split(value + "<D<");
                String[] lserver = new String[cmd_vec37.size()];
                cmd_vec37.copyInto(lserver);
                // Only the second element, trimmed, is used.
                LinkServerAdmin(lserver[1].trim());
                break;

            case 125:
                // Sets only the second icon value before redrawing; lgs sets both icon values from
                // the login reply.
                accessMain.getLSObject().ico_val2 = 1;

                accessMain.setLinkServerIcon();
                break;

            // Five command numbers share one file handler, which gets the raw value.
            case 139:
            case 142:
            case 166:
            case 168:
            case 170:
                this.LsproFileReceive(value);
                break;

            case 145:

                // Builds a new loader for each message and passes it the raw value.
                new LoadOfflineUsers(accessMain).lsproOffline(value);
                break;

            case 167:
                // Receives the raw value without a marker.
                this.splitToken(value);
                break;

            case 161:
                Vector cmd_vec38 = Split(value + "<D<");
                String[] lfail = new String[cmd_vec38.size()];
                cmd_vec38.copyInto(lfail);
                lsproLogin(lfail);
                break;

            case 163:
                registration(value + "<D<");
        }
        // Requested after every command that completes, including numbers with no case.
        Runtime.getRuntime().gc();
    }
    
    /**
     * Expects the reply elements in this layout: 0 server key, 1 local-server flag, 2 and 3 icon
     * values, 4 title, 5 encryption flag, 6 user key, 7 display name, 8 group, 9 gender, 10 photo
     * file, 12 idle value, 13 password flag, 14 filter type, 15 filter groups, 16 mail, 17 phone.
     * Elements 0 to 3 must exist, and in lspro mode 14 and 15 must too; the others may be missing.
     */
    private void lgs(String[] parts) {
        // The counters are reset, and the connection is marked established and authenticated,
        // before anything else so the rest of the login runs on an authenticated connection.
        accessMain.getLSObject().min = 0;
        accessMain.getLSObject().sec = 3;
        accessMain.getLSObject().psec = 3;
        accessMain.getLSObject().establish = true;
        accessMain.getLSObject().connect_obj.authenticate = true;
        accessMain.ShowAuthenticationError("");
        String serverKey = parts[0].trim();
        accessMain.StopServiceTimer();
        accessMain.setServiceIcon();
        if (GlobalVar.lspro) {
            accessMain.SetBtnSignin();
            accessMain.getLSObject().StopTimer();
            // With "LSSave" on, the saved username replaces the one in LSObject. Otherwise the
            // username already in LSObject is kept, and either way it becomes the local and global
            // user name.
            boolean savePassword = Setting._pref.getBoolean("LSSave", false);
            String username;
            if (savePassword) {
                username = Setting._pref.get("LSUsername", "");
                accessMain.getLSObject().username = username;
            } else {
                username = accessMain.getLSObject().username;
            }
            accessMain.getLSObject().localUser.UNAME = username;
            GlobalVar.uname = username;
            accessMain.hideLoginForm();
            char signCode = '\u00a2';
            String cmd = String.valueOf(signCode);
            new SendMsg(accessMain).Pack(5, "", cmd, false, true, false);
        }
        accessMain.setTrayPopup();
        try {
            // Element 4 replaces the title only when it is non-empty; if it is missing, the title
            // stays unchanged.
            if (!parts[4].trim().equals("")) {
                GlobalVar.title = parts[4].trim();
            }
        } catch (Exception exp) {
        };
        //Set the group_name
        try {
            // Element 8 gives the group when non-empty, an empty element gives "Others", and a
            // missing one falls back to the "group" preference, which defaults to "Others".
            if (!parts[8].trim().equals("")) {
                accessMain.getLSObject().localUser.GNAME = parts[8].trim();
                GlobalVar.gname = parts[8].trim();
            } else {
                accessMain.getLSObject().localUser.GNAME = "Others";
                GlobalVar.gname = "Others";
            }
        } catch (Exception e) {
            String groupname = Setting._pref.get("group", "Others");
            GlobalVar.gname = groupname;
            accessMain.getLSObject().localUser.GNAME = groupname;
        }

        try {

            // An empty element 7 leaves the display name as it was. A missing one takes the
            // "display" preference, which defaults to uname@hname, such as "user@host".
            if (!parts[7].trim().equals("")) {
                accessMain.getLSObject().localUser.DNAME = parts[7].trim();
                GlobalVar.dname = parts[7].trim();
            }

        } catch (Exception e) {
            String displayname = Setting._pref.get("display", GlobalVar.uname.trim() + "@" + GlobalVar.hname.trim());
            GlobalVar.dname = displayname;
            accessMain.getLSObject().localUser.DNAME = displayname;
        }
        // Called only after the display name is settled by one of the branches above.
        accessMain.SetPluginName(GlobalVar.dname);
            try {
                // A missing element 9 takes the first letter of the "gender" preference, so the
                // default "Male" gives "M".
                if (!parts[9].trim().equals("")) {
                    accessMain.getLSObject().localUser.GENDER = parts[9].trim();
                    GlobalVar.gender = parts[9].trim();
                }
            } catch (Exception exp) {
                String gender = Setting._pref.get("gender", "Male").substring(0, 1);
                GlobalVar.gender = gender;
                accessMain.getLSObject().localUser.GENDER = gender;
            }
            // The server key is stored before the timer starts and before the key is used for map
            // entries and tree nodes.
            accessMain.getLSObject().Server_Key = serverKey;
            
            GlobalVar.SERVER_ID = 2;
            accessMain.getLSObject().nop_obj.StartTimer();

            try {
                // Clears the old list before this login rebuilds it.
                SendUserDetail.user_list.clear();
            } catch (Exception ex) {
            }


            try {
                // A non-empty element 5 turns encryption on with element 6 as the user key. If
                // element 6 is missing, the catch turns encryption off again. An empty or missing
                // element 5 also leaves it off.
                if (!parts[5].trim().equals("")) {
                    accessMain.getLSObject().encrypt = true;
                    accessMain.getLSObject().startCrypt = false;
                    accessMain.getLSObject().userKey = parts[6].trim();
                } else {
                    accessMain.getLSObject().encrypt = false;
                }
            } catch (Exception ex) {
                accessMain.getLSObject().encrypt = false;
            }
            GlobalVar.Licencecount = 1;
            SendUserDetail.GroupNames.clear();
            // Both values must be integers. A non-numeric value throws out of lgs, and every step
            // below is left undone.
            accessMain.getLSObject().ico_val1 = Integer.parseInt(parts[2].trim());
            accessMain.getLSObject().ico_val2 = Integer.parseInt(parts[3].trim());
            
            // "1" means local-server mode: flag 0, the datagram socket is closed, users are
            // cleared and the local thread is set. Any other value sets flag 1 and starts the
            // local thread only if none exists or the last one has ended.
            if (parts[1].trim().equals("1")) {
                accessMain.getLSObject().loc_server = true;
                accessMain.setVFlag(0);
                accessMain.closeDatagramSocket();
                SendUserDetail.user_list.clear();
                accessMain.setLocalThread();
            } else{
                accessMain.setVFlag(1);
                Thread localThread = accessMain.getLocalThread();
                if (localThread == null || (!localThread.isAlive())) {
                    accessMain.StartLocal();
                }
                
                accessMain.getLSObject().loc_server = false;
            }
            
            try {
                accessMain.SetSettingsLSIcon(true);
            } catch (Exception e) {
            }
            accessMain.setLinkServerIcon();
            // Saves the link address so it is the default next time.
            Setting._pref.put("ServiceIp", accessMain.getLSObject().linkip.trim());
            accessMain.getLSObject().localUser.L_UID = serverKey.trim();
            // Unless quit is set, the local user is entered under the server key and announced
            // with sendUser before the list is cleared again below.
            if (!accessMain.getLSObject().quit) {
                SendUserDetail.user_list.put(serverKey.trim(), accessMain.getLSObject().localUser);
                SendUserDetail sendUser = new SendUserDetail(accessMain);
                sendUser.sendUser(GlobalVar.ip.trim(), "Raga", 14110);
            }
            try {

                // The list is emptied again right after the announcement; the local user is put
                // back further down, once the group, mail and phone are set.
                SendUserDetail.user_list.clear();
                accessMain.refresh();
                if (GlobalVar.lspro) {
                    // In lspro mode the offline list is rebuilt from scratch for the key
                    // "displayName^serverKey". Otherwise, records already held are shown under
                    // "[Offline Users]".
                    SendUserDetail.OffLineHash.clear();
                    String luser = GlobalVar.dname + "^" + accessMain.getLSObject().Server_Key.trim();
                    new LoadOfflineUsers(luser, accessMain);
                } else {
                    HashMap OffLineHash = SendUserDetail.OffLineHash;
                    if (!OffLineHash.isEmpty()) {
                        DefaultMutableTreeNode offline = new DefaultMutableTreeNode("[Offline Users]");
                        Iterator keyIterator = OffLineHash.keySet().iterator();
                        DefaultMutableTreeNode offchild = null;
                        while (keyIterator.hasNext()) {
                            try {

                                OfflineRecord rec = (OfflineRecord) OffLineHash.get(keyIterator.next().toString().trim());
                                if (rec.VISIBLE) {
                                    // Node text is a label, "^S#", then an id, and only visible
                                    // records are added. For UNAME u: no display name and no host
                                    // gives "u^S#u"; host h alone gives "u@h^S#u@h"; display name
                                    // D alone gives "D^S#u"; D with host h gives "D^S#u@h".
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
                                // A record that fails is reported and skipped, and the loop goes
                                // on to the next key.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Drops the local user's own entry from the offline view.
                accessMain.removeOffLine(GlobalVar.uname + "@" + GlobalVar.hname);
                String group_name = "";
                if (accessMain.getLSObject().localUser.GNAME.equals("")) {
                    group_name = "Others";
                } else {
                    group_name = accessMain.getLSObject().localUser.GNAME;
                }
                new SendUserDetail(accessMain).setGroupName(group_name);
                try {
                    // Mail and phone are optional; a missing element keeps the previous value.
                    accessMain.getLSObject().localUser.MAIL = parts[16].trim();
                } catch (Exception ex) {
                }
                try {
                    accessMain.getLSObject().localUser.PHONE = parts[17].trim();
                } catch (Exception ex) {
                }
                // Re-adds the local user that was cleared from the list above.
                SendUserDetail.user_list.put(serverKey.trim(), accessMain.getLSObject().localUser);
                String display_name = accessMain.getLSObject().localUser.DNAME;
                DefaultMutableTreeNode parent;
                // The own node uses "displayName^serverKey". Sort mode 1 files it under the group,
                // mode 2 under "MALE" for a gender of "M" in any case and under "FEMALE" for
                // anything else, and any other mode under "Online Users".
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(display_name + "^" + serverKey.trim());
                if (GlobalVar.sort == 1) { //By group
                    parent = new DefaultMutableTreeNode(group_name);
                    accessMain.Tree_Sort(parent, child);
                } else if (GlobalVar.sort == 2) // male/female
                {
                    if (accessMain.getLSObject().localUser.GENDER.trim().equalsIgnoreCase("M")) {
                        parent = new DefaultMutableTreeNode("MALE");
                    } else {
                        parent = new DefaultMutableTreeNode("FEMALE");
                    }
                    accessMain.Tree_Sort(parent, child);
                } else //Nothing
                {
                    parent = new DefaultMutableTreeNode("Online Users");
                    accessMain.Tree_Sort(parent, child);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Expands the tree even if building it threw part way.
                accessMain.treeExpand(false);
            }
            String photo = "";
            try {
                photo = parts[10].trim();
                if (!photo.equals("")) {
                    String savedPhoto = Setting._pref.get("Photo", "");
                    // If the photo name changed, the old file is deleted only when it lies inside
                    // the folder. The new photo is requested, and the preference updated, only
                    // when the new file is inside and absent. If the new file already exists
                    // inside, the preference is updated and the photo shown.
                    if (!photo.equalsIgnoreCase(savedPhoto)) {
                        //Delete old photo only photo is being changed
                        try {
                            String path = "";
                            // The photo folder is "My Documents/OMessenger" under the user home on
                            // systems whose name starts with "Windows", and "OMessenger" under the
                            // user home elsewhere. The branch below rebuilds the same path.
                            String osname = System.getProperty("os.name");
                            if (osname.trim().startsWith("Windows")) {
                                path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
                            } else {
                                path = System.getProperty("user.home") + File.separator + "OMessenger";
                            }
                            if (!savedPhoto.equals("")) {
                                File oldFile = new File(path + File.separator + savedPhoto);
                                if (isInsideFolder(new File(path), oldFile)) {
                                    oldFile.delete();
                                }
                            }
                            //Request the photo from the server if it is not stored locally
                            File file = new File(path + File.separator + photo);
                            if (isInsideFolder(new File(path), file) && !file.exists()) {
                                Setting._pref.put("Photo", photo);
                                new SendMsg(accessMain).Pack(5, "", "\u00ac", false, true, false);
                            } else if (isInsideFolder(new File(path), file)) {
                                Setting._pref.put("Photo", photo);
                                accessMain.SetUserPhoto();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Same photo name as saved: the photo is requested when the file is inside
                        // the folder and absent. In every other case, including a name that
                        // resolves outside the folder, only the current photo is shown.
                        String path = "";
                        String osname = System.getProperty("os.name");
                        if (osname.trim().startsWith("Windows")) {
                            path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
                        } else {
                            path = System.getProperty("user.home") + File.separator + "OMessenger";
                        }
                        //Request the photo from the server if it is not stored locally
                        File file = new File(path + File.separator + photo);
                        if (isInsideFolder(new File(path), file) && !file.exists()) {
                            Setting._pref.put("Photo", photo);
                            new SendMsg(accessMain).Pack(5, "", "\u00ac", false, true, false);
                        } else {
                            accessMain.SetUserPhoto();
                        }
                    }
                } else {
                    // An empty element 10 shows the current photo. A missing one throws into the
                    // empty catch, and no photo call is made.
                    accessMain.SetUserPhoto();
                }
            } catch (Exception ep) {
            }
            if (GlobalVar.lspro) {
                String plist = String.valueOf('\u008a');
                new SendMsg(accessMain).Pack(5, "", plist, false, true, false);
                try {
                    // The parsed value is stored as given under "OMIdle_sec", with "OMIdle" on. A
                    // missing or non-numeric element clears isIdleSet and leaves both preferences
                    // as they were.
                    int idleMin = Integer.parseInt(parts[12].trim());
                    accessMain.getLSObject().isIdleSet = true;
                    Setting._pref.putBoolean("OMIdle", true);
                    Setting._pref.putInt("OMIdle_sec", idleMin);
                } catch (Exception e) {
                    accessMain.getLSObject().isIdleSet = false;
                }
                try {
                    int pwdChange = Integer.parseInt(parts[13].trim());
                    // Only 1 sets the flag; any other value leaves it as it was, so it is never
                    // reset to false here.
                    if (pwdChange == 1) {
                        GlobalVar.changePwd = true;
                    }
                } catch (Exception ex) {
                }

                // Neither element is guarded, so a missing one throws out of lgs and skips the
                // pause and refresh. The group set is cleared first, so "a, b,c" leaves exactly
                // "a", "b" and "c".
                lsproFilter.type = parts[14].trim();
                lsproFilter.group.clear();
                StringTokenizer token = new StringTokenizer(parts[15].trim(), ",");
                while (token.hasMoreTokens()) {
                    lsproFilter.group.add(token.nextToken().trim());
                }
            }
            try {
                // Blocks the calling thread for three seconds before the refresh; an interruption
                // is ignored.
                Thread.sleep(3000);
            } catch (Exception e) {
            }
            new MainProperties(accessMain).RefreshFun(true);
        }

    /**
     * Compares canonical paths, which resolve ".." and links, and adds a trailing separator to the
     * base, so a base ".../OMessenger" does not match ".../OMessenger2/x". A file that resolves to
     * the folder itself gives false. getCanonicalPath may throw IOException, which lgs catches
     * around each call.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}

/*
 * Sends protocol commands over UDP and keeps the messenger's shared static state: the broadcast
 * address list, receive ports, user records, group, preset and offline tables, and the chat font
 * style kept in Preferences. send() escapes a command and sends it to every broadcast address on
 * each receive port, while sendUser() sends to a single host. globalGroup() is the entry point
 * when a user answers a pending item: it looks the key up in the open mail, announcement, offline
 * or group chat tables and then sends files, delivers messages or adds the user to a tree. The
 * constructor sets the shared Preferences node, which InitFont() and setSimpleAttribute() need
 * before use.
 */
package editor;

import announcement.SendFiles;
import announcement.SendLocalAnnouncement;

import com.sun.management.OperatingSystemMXBean;

import groupChat.GroupForm;

import java.awt.Color;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import mail.SendLocalMail;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineMessage;

public class SendUserDetail {

    /**
     * Shared across all instances; set and read through setRegistry and getRegistry.
     */
    public static String regkey = "";
    /**
     * Keys are the text after "^S#" in offline tree node labels, as removed by RemoveOffline.
     */
    public static HashMap OffLineHash = new HashMap();
    static HashMap PresetHash = new HashMap();
    /**
     * Keyed by the same trimmed address string that globalGroup receives as gusip.
     */
    public static HashMap<String, UserRecord> user_list = new HashMap<String, UserRecord>();
    /**
     * Maps an item key to the Vector that globalGroup reads by index; element 0 picks the branch
     * ("Announcement", "Offline" or anything else for mail).
     */
    public static HashMap global_hash = new HashMap();
    public static Vector GroupNames = new Vector();
    /**
     * Port strings; when empty, send() falls back to a single default port.
     */
    public static ArrayList receivePort = new ArrayList();
    /**
     * Current chat text style, filled by InitFont and replaced wholesale by setSimpleAttribute.
     */
    static SimpleAttributeSet simple = new SimpleAttributeSet();
    /**
     * Address strings used as send() targets; setBroadCast replaces the whole Vector.
     */
    static Vector broadcast = new Vector();
    /**
     * Static, so each new instance reassigns the node used by all others.
     */
    public static Preferences _pref;
    private MainInterface accessMain;

    static {
        // Picks the base folder once at class load: Windows puts it under "My Documents" in the
        // home folder, other systems directly under the home folder; both paths end with a
        // separator.
        String osname = System.getProperty("os.name");
        if (osname.trim().startsWith("Windows")) {
            GlobalVar.group_path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger" + File.separator;
        } else {
            GlobalVar.group_path = System.getProperty("user.home") + File.separator + "OMessenger" + File.separator;
        }
    }

    public SendUserDetail(MainInterface accessMain) {
        this.accessMain = accessMain;
        try {
            // Falls back to the system node if the per-user node cannot be opened.
            _pref = Preferences.userNodeForPackage(this.getClass());
        } catch (Exception e) {
            _pref = Preferences.systemNodeForPackage(this.getClass());
        }
    }

    /**
     * Escapes and sends one command to each broadcast address; for "a^b;c<D<d" the wire text is
     * "a>Z>b>H>c^d", so a literal caret or semicolon never collides with the separator, and "<D<"
     * is how callers ask for a real caret.
     */
    public void send(String s) {

        // escape protocol separators before sending
        String rep = s.replaceAll("\\^", ">Z>");
        String _replace = rep.replace(";", ">H>");
        String cmd = _replace.replaceAll("<D<", "\\^");

        InetAddress sendtosocket;
        DatagramPacket senddata;
        DatagramSocket sendsocket;
        // Holds the position of the latest address whose send threw, or -1 if none did;
        // removeInValidAddress acts on it after the loop.
        short index = -1;

        try {
            for (int i = 0; i < broadcast.size(); i++) {
                try {
                    sendtosocket = InetAddress.getByName(broadcast.get(i).toString().trim());
                    byte[] buffer = cmd.getBytes();

                    // With no receive ports registered, each address gets exactly one packet on
                    // port 14110.
                    if (receivePort.isEmpty()) {
                        senddata = new DatagramPacket(buffer, buffer.length, sendtosocket, 14110);
                        sendsocket = new DatagramSocket();
                        try {
                            sendsocket.send(senddata);
                        } catch (Exception eee) {
                            index = (short) i;
                        }
                        sendsocket.close();
                    } else {
                        // Otherwise each address gets one packet per listed port, each on a new
                        // socket; a port string that fails to parse leaves the inner loop and
                        // skips the remaining ports for that address.
                        int count = receivePort.size();
                        int j;
                        for (j = 0; j < count; j++) {
                            String port = receivePort.get(j).toString().trim();
                            int po = Integer.parseInt(port);

                            senddata = new DatagramPacket(buffer, buffer.length, sendtosocket, po);
                            sendsocket = new DatagramSocket();
                            try {
                                sendsocket.send(senddata);
                            } catch (Exception eee) {
                                index = (short) i;
                            }
                            sendsocket.close();
                        }

                    }

                } catch (Exception ee) {

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs once after all addresses are tried, so only the last failing position is seen.
        removeInValidAddress(index);
    }

    /**
     * Drops the entry only when the failing position is 0 or 1; -1 and any later position leave
     * the list unchanged.
     */
    private void removeInValidAddress(short index) {

        if (index == 0 || index == 1) {
            broadcast.remove(index);
        }
    }

    /**
     * Sends one escaped command, using the same rules as send(), to a single host and port; errors
     * are printed, and the socket is closed whether or not the send succeeds.
     */
    public void sendUser(String temp, String s, int port) {

        String rep = s.replaceAll("\\^", ">Z>");
        String _replace = rep.replace(";", ">H>");
        String cmd = _replace.replaceAll("<D<", "\\^");

        InetAddress sendtosocket;
        DatagramPacket senddata;
        DatagramSocket sendsocket = null;

        try {
            sendtosocket = InetAddress.getByName(temp);

            byte[] buffer = cmd.getBytes();
            senddata = new DatagramPacket(buffer, buffer.length, sendtosocket, port);
            sendsocket = new DatagramSocket();
            sendsocket.send(senddata);

        } catch (Exception eee) {
            System.out.println(eee.getMessage());
        } finally {
            if (sendsocket != null) {
                sendsocket.close();
            }
        }
    }

    /**
     * Rebuilds the shared style from saved preferences, defaulting to Arial 12, plain, black, and
     * color key "K".
     */
    public void InitFont() {
        StyleConstants.setFontFamily(simple, _pref.get("FName", "Arial"));
        StyleConstants.setFontSize(simple, _pref.getInt("FSize", 12));
        StyleConstants.setBold(simple, _pref.getBoolean("FBold", false));
        StyleConstants.setItalic(simple, _pref.getBoolean("FItalic", false));
        StyleConstants.setStrikeThrough(simple, _pref.getBoolean("StrikeOut", false));
        StyleConstants.setUnderline(simple, _pref.getBoolean("ULine", false));
        Color c = new Color(_pref.getInt("FRed", 0), _pref.getInt("FGreen", 0), _pref.getInt("FBlue", 0));
        // The color key rides in the attribute set under the plain name "key", so it travels with
        // the style.
        simple.addAttribute("key", _pref.get("ColorKey", "K"));
        StyleConstants.setForeground(simple, c);
    }

    /**
     * Saves each font property of the given set to preferences, then makes that set the shared
     * style, so InitFont later restores the same values.
     */
    public void setSimpleAttribute(SimpleAttributeSet set) {

        _pref.putBoolean("FBold", StyleConstants.isBold(set));
        _pref.putBoolean("FItalic", StyleConstants.isItalic(set));
        _pref.put("FName", StyleConstants.getFontFamily(set));
        _pref.putInt("FSize", StyleConstants.getFontSize(set));
        _pref.putInt("FRed", StyleConstants.getForeground(set).getRed());
        _pref.putInt("FGreen", StyleConstants.getForeground(set).getGreen());
        _pref.putInt("FBlue", StyleConstants.getForeground(set).getBlue());
        _pref.putBoolean("StrikeOut", StyleConstants.isStrikeThrough(set));
        _pref.putBoolean("ULine", StyleConstants.isUnderline(set));


        // A set without a "key" attribute throws on toString; the catch leaves the saved ColorKey
        // unchanged.
        try {
            String ckey = set.getAttribute("key").toString();
            _pref.put("ColorKey", ckey);
        } catch (Exception ee) {
        }

        simple = set;

    }

    public SimpleAttributeSet getSimpleAttribute() {
        return simple;
    }

    /**
     * Splits on each caret and trims the parts; empty parts between adjacent carets are dropped by
     * StringTokenizer, so "a^^b" gives two items.
     */
    public Vector SplitFileCmd(String str) {
        StringTokenizer token = new StringTokenizer(str, "^");
        Vector v = new Vector();
        while (token.hasMoreTokens()) {
            v.add(token.nextToken().trim());
        }
        return v;
    }

    public void setBroadCast(Vector vec) {
        try {
            broadcast = vec;
        } catch (Exception wed) {
        }
    }

    public Vector getBroadCast() {
        return broadcast;
    }

    public void setRegistry(String reg) {
        regkey = reg;
    }

    public String getRegistry() {
        return regkey;
    }

    public void setPresetHash(String key, Vector v) {
        PresetHash.put(key, v);
    }

    public HashMap getPresetHash() {
        return PresetHash;
    }

    public void removePreset(Object key) {
        PresetHash.remove(key);
    }

    public void removeAllPreset() {
        PresetHash.clear();
    }

    public void setGlobalGroup(String key, Vector vec) {
        global_hash.put(key, vec);
    }

    public Vector getGlobalGroup(String key) {
        return (Vector) global_hash.get(key);
    }

    public void removeGlobalGroup(String key) {
        // Trims the key here, while setGlobalGroup stores it as given, so a key saved with spaces
        // is not matched.
        global_hash.remove(key.trim());
    }

    /**
     * Keeps GroupNames free of duplicates by equality check before adding.
     */
    public void setGroupName(String gname) {
        if (!GroupNames.contains(gname)) {
            GroupNames.add(gname);
        }
    }

    public Vector getGroupName() {
        return GroupNames;
    }

    /**
     * The "[Offline Users]" parent clears the entry of each child, while any other node clears
     * only its own; the key is the text after "^S#", so "Bob^S#k1" removes "k1".
     */
    public void RemoveOffline(DefaultMutableTreeNode node) {
        String val = node.toString().trim();
        if (val.equals("[Offline Users]")) {
            for (int i = 0; i < node.getChildCount(); i++) {
                try {
                    String node_val = node.getChildAt(i).toString().trim();
                    int index = node_val.indexOf("^S#");
                    // Without "^S#", indexOf gives -1 and the key becomes the label from its third
                    // character on; per-child errors are swallowed so the loop goes on.
                    String key = node_val.substring(index + 3, node_val.length());
                    OffLineHash.remove(key.trim());
                } catch (Exception rdd) {
                }
            }
        } else {
            int index = val.indexOf("^S#");
            String key = val.substring(index + 3, val.length());
            OffLineHash.remove(key.trim());
        }

    }

    /**
     * Handles a reply from the user at gusip about the item named by key. Any exception, such as a
     * missing user record or a wrong element type, ends the method silently.
     */
    public void globalGroup(String gusip, String key, String gusport) {
        try {
            UserRecord user_obj = user_list.get(gusip.trim());

            if (GlobalVar.FormObj.containsKey(key.trim())) {
                if (global_hash.containsKey(key.trim())) {

                    Vector gus_vec = (Vector) global_hash.get(key.trim());


                    // Announcement Vector layout: 1 and 2 are text, 3 the file Hashtable, 4 the
                    // file list, 5 more text.
                    if (gus_vec.get(0).toString().trim().equals("Announcement")) {

                        // Drops the first character of the address; sent_ip is then checked so
                        // each address receives the announcement only once.
                        String announ_ip = gusip.trim().substring(1, gusip.trim().length());
                        SendLocalAnnouncement obj = (SendLocalAnnouncement) frmMail.announ_obj.get(key.trim());


                        if (!obj.sent_ip.contains(announ_ip.trim())) {


                            obj.sent_ip.add(announ_ip);
                            Hashtable htable = (Hashtable) gus_vec.get(3);
                            String files = gus_vec.get(4).toString().trim();
                            int announ_send_port = Integer.parseInt(gusport.trim());

                            // When SERVER_ID is 2 the server key goes with the files; otherwise
                            // the target's own "address:port" is used.
                            if (GlobalVar.SERVER_ID == 2) {
                                new SendFiles(announ_ip.trim(),announ_send_port, htable, gus_vec.get(1).toString().trim(), gus_vec.get(2).toString().trim(), files, gus_vec.get(5).toString().trim(), accessMain.getLSObject().Server_Key.trim(), "A", "L", false, false, false,accessMain);

                            } else {

                                new SendFiles(announ_ip.trim(),announ_send_port, htable, gus_vec.get(1).toString().trim(), gus_vec.get(2).toString().trim(), files, gus_vec.get(5).toString().trim(), announ_ip.trim() + ":" + announ_send_port, "A", "L", false, false, false,accessMain);
                            }



                        }
                    } else if (gus_vec.get(0).toString().trim().equals("Offline")) {
                        OfflineMessage obj = (OfflineMessage) frmMail.announ_obj.get(key.trim());
                        // Each address gets its stored messages and files only once; keys records
                        // who has already had them.
                        if (!obj.keys.contains(gusip.trim())) {
                            obj.keys.add(gusip.trim());
                            obj.SendOnlineMessage(gusip.trim());
                            obj.SendOnlineFile(gusip.trim());
                        }
                    } else {
                        SendLocalMail obj = (SendLocalMail) frmMail.announ_obj.get(key.trim());

                        // Mail Vector layout: 1, 4, 5 and 6 text, 2 the file Hashtable, 3 the file
                        // list. The reader and display lists grow only for addresses not in
                        // sent_ip, but the files below are sent on every call.
                        if (!obj.sent_ip.contains(gusip.trim())) {


                            obj.readuser = obj.readuser + user_obj.UNAME + "@" + user_obj.HNAME + "||U;";
                            obj.display_name = obj.display_name + user_obj.DNAME + ";";
                        }

                        String files = gus_vec.get(3).toString().trim();
                        String mail_ip = gusip.trim().substring(1, gusip.trim().length());
                        int mail_send_port = Integer.parseInt(gusport.trim());
                        Hashtable fileTable = (Hashtable) gus_vec.get(2);

                        if (GlobalVar.SERVER_ID == 2) {
                            new SendFiles(mail_ip.trim(), mail_send_port,fileTable, gus_vec.get(1).toString().trim(), gus_vec.get(4).toString().trim(), files, gus_vec.get(6).toString().trim(), accessMain.getLSObject().Server_Key.trim(), "M",gus_vec.get(5).toString().trim(),false,false,false, accessMain);
                        } else {
                            new SendFiles(mail_ip.trim(),mail_send_port, fileTable, gus_vec.get(1).toString().trim(), gus_vec.get(4).toString().trim(), files, gus_vec.get(6).toString().trim(), mail_ip.trim() + ":" + mail_send_port, "M", gus_vec.get(5).toString().trim(), false, false, false, accessMain);
                        }




                    }


                }
            } else if (GlobalVar.GChat.containsKey(key.trim())) {
                String grname = user_obj.GNAME;
                String display_name = user_obj.DNAME;
                GroupForm obj = GlobalVar.GChat.get(key.trim());
                // Creating the inner sendGIV object is all that is done with it here.
                obj.new sendGIV(gusip);

                // Tree grouping follows GlobalVar.sort: 1 by the user's group name, 2 by gender
                // with anything but "M" as FEMALE, any other value under "Online Users".
                if (GlobalVar.sort == 1) {
                    obj.addTree(grname, display_name + "^" + gusip.trim());
                } else if (GlobalVar.sort == 2) {
                    if (user_obj.GENDER.equalsIgnoreCase("M")) {
                        obj.addTree("MALE", display_name + "^" + gusip.trim());
                    } else {
                        obj.addTree("FEMALE", display_name + "^" + gusip.trim());
                    }
                } else {
                    obj.addTree("Online Users", display_name + "^" + gusip.trim());
                }

            } else {


                String dname = user_obj.DNAME;


                accessMain.addGlobalUser(dname, user_obj.GENDER);

                // The group-name parent is the default and stays for any sort value other than 2
                // or 3, which differs from the chat branch above.
                DefaultMutableTreeNode parent = new DefaultMutableTreeNode(user_obj.GNAME);
                if (GlobalVar.sort == 2) {
                    if (user_obj.GENDER.equalsIgnoreCase("M")) {
                        parent = new DefaultMutableTreeNode("MALE");
                    } else {
                        parent = new DefaultMutableTreeNode("FEMALE");
                    }
                } else if (GlobalVar.sort == 3) {
                    parent = new DefaultMutableTreeNode("Online Users");
                }


                DefaultMutableTreeNode child = new DefaultMutableTreeNode(dname);
                accessMain.setGlistUser(parent, child);







            }
        } catch (Exception at) {
        }

    }

    /**
     * Turns text/uri-list data into File objects, one per line; lines that are not valid URIs, or
     * that File rejects such as non-file schemes or relative URIs, are skipped without error.
     */
    public List textURIListToFileList(String data) {
        List list = new ArrayList(1);
        for (StringTokenizer st = new StringTokenizer(data, "\r\n"); st.hasMoreTokens();) {
            String s = st.nextToken();
            // lines starting with '#' are comments in text/uri-list
            if (s.startsWith("#")) {
                continue;
            }
            try {
                URI uri = new URI(s);
                File file = new File(uri);
                list.add(file);
            } catch (URISyntaxException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return list;
    }

    /**
     * Total physical memory in whole megabytes, rounded down; 8589934592 bytes gives "8192 MB".
     */
    public String getRamSize() {
        com.sun.management.OperatingSystemMXBean mxbean = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long l = mxbean.getTotalPhysicalMemorySize();
        long ram = l / (1024 * 1024);
        String ram_size = String.valueOf(ram);
        ram_size = ram_size + " MB";

        return ram_size;
    }
}

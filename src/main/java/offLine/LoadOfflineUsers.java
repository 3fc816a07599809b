/*
 * Builds the "[Offline Users]" branch of the main window's user tree from two sources. One is a
 * newline-separated string of "<D<"-delimited records given to lsproOffline. The other is a
 * tab-separated file of earlier users, read by load when the two-argument constructor runs. Each
 * accepted line becomes an OfflineRecord stored in SendUserDetail.OffLineHash under its user key,
 * and a child node labelled display name + "^S#" + key goes to accessMain.Tree_Sort. Both paths
 * call accessMain.treeExpand(false) in a finally block, and a bad line is printed and skipped
 * without stopping the rest.
 */
package offLine;

import editor.SendUserDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import settings.Setting;

public class LoadOfflineUsers {

    /**
     * Folder holding the saved user file; set by load.
     */
    String path = "";
    /**
     * Display name that load keeps out of the tree, compared case-insensitively; stays empty when
     * the one-argument constructor is used.
     */
    String luser = "";
    private MainInterface accessMain;

    /**
     * Reads the saved file at once; anything load throws is swallowed here, though load already
     * catches its own errors.
     */
    public LoadOfflineUsers(String luser, MainInterface accessMain) {
        this.accessMain = accessMain;
        this.luser = luser;
        try {
            load();
        } catch (Exception e) {
        }
    }

    /**
     * Only stores accessMain and reads no file, so users arrive only through lsproOffline.
     */
    public LoadOfflineUsers(MainInterface accessMain) {
        this.accessMain = accessMain;
    }

    public void lsproOffline(String value) {
        try {
            StringTokenizer stoken = new StringTokenizer(value, "\n");
            while (stoken.hasMoreTokens()) {
                try {
                    // Appending "<D<" closes the last field, because Split keeps only text that
                    // comes before a marker: "a<D<b" becomes "a<D<b<D<" and splits to [a, b].
                    String s = stoken.nextToken().trim() + "<D<";

                    // Field order is user name, display name, group, gender, mail, phone, L_UID; a
                    // line with fewer than seven fields throws on vec.get, is caught below and is
                    // skipped.
                    Vector vec = Split(s);


                    OfflineRecord rec = new OfflineRecord();

                    rec.UNAME = vec.get(0).toString().trim();
                    // An empty display name falls back to the user name, and an empty group
                    // becomes "Others".
                    if (vec.get(1).toString().trim().equals("")) {
                        rec.DNAME = vec.get(0).toString().trim();
                    } else {
                        rec.DNAME = vec.get(1).toString().trim();
                    }
                    if (vec.get(2).toString().trim().equals("")) {
                        rec.GNAME = "Others";
                    } else {
                        rec.GNAME = vec.get(2).toString().trim();
                    }
                    rec.GENDER = vec.get(3).toString().trim();
                    rec.MAIL = vec.get(4).toString().trim();
                    rec.PHONE = vec.get(5).toString().trim();
                    rec.L_UID = vec.get(6).toString().trim();


                    // A record whose L_UID equals the server key, ignoring case, is neither stored
                    // nor shown.
                    if (!accessMain.getLSObject().Server_Key.trim().equalsIgnoreCase(rec.L_UID)) {
                        DefaultMutableTreeNode offline = new DefaultMutableTreeNode("[Offline Users]");

                        SendUserDetail.OffLineHash.put(rec.UNAME, rec);
                        DefaultMutableTreeNode offchild = new DefaultMutableTreeNode(rec.DNAME + "^S#" + rec.UNAME);

                        accessMain.Tree_Sort(offline, offchild);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } finally {
            // Runs once after all lines, even if tokenizing or a lookup throws.
            accessMain.treeExpand(false);
        }

    }

    /**
     * Collects the trimmed text between successive "<D<" markers, starting at position 0; text
     * after the last marker is dropped and a string without a marker gives an empty Vector.
     * Example: "x<D< y <D<z" gives [x, y].
     */
    public Vector Split(String cmd) {

        Vector cmd_vec = new Vector();
        int index = 0;
        int pos = 0;
        while ((index = cmd.indexOf("<D<", pos)) != -1) {

            cmd_vec.add(cmd.substring(pos, index).trim());
            // Adding 3 skips the three-character marker.
            pos = index + 3;
        }
        return cmd_vec;

    }

    /**
     * Reads the file named uname@hname from the OMessenger folder, which sits under "My Documents"
     * on Windows and directly under the home folder elsewhere.
     */
    private void load() throws FileNotFoundException, IOException {
        try {
            String osname = System.getProperty("os.name");
            if (osname.trim().startsWith("Windows")) {
                path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
            } else {
                path = System.getProperty("user.home") + File.separator + "OMessenger";
            }


            File file = new File(path.trim() + File.separator + GlobalVar.uname.trim() + "@" + GlobalVar.hname.trim());

            if (file.exists()) {

                FileInputStream ins = new FileInputStream(file);
                DefaultMutableTreeNode offline = new DefaultMutableTreeNode("[Offline Users]");

                // The buffer is sized from available() and filled by a single read; the bytes are
                // decoded with the platform default charset.
                byte[] buf = new byte[ins.available()];
                ins.read(buf);
                ins.close();
                String tmpOffline = new String(buf);

                StringTokenizer token = new StringTokenizer(tmpOffline, "\n");

                String lstart = "";


                // lstart is the server key up to its first "_". Without an LS object it stays
                // empty, and since every string starts with "", lspro mode would then skip every
                // record.
                if (accessMain.getLSObject() != null) {
                    StringTokenizer tokenizer = new StringTokenizer(this.accessMain.getLSObject().Server_Key.trim(), "_");
                    lstart = tokenizer.nextToken();
                }
                while (token.hasMoreTokens()) {
                    try {
                        String temp1 = token.nextToken();

                        // Columns are user@host, gender, display name, group, time, IP, date,
                        // L_UID, personal message, mail, phone; extra columns are ignored, and a
                        // first column without "@" throws at spl[1], so that line is skipped.
                        String split[] = temp1.split("\t");
                        int count = 0;
                        OfflineRecord rec = new OfflineRecord();
                        String key = "";
                        String node = "";


                        for (String str : split) {

                            switch (count) {
                                case 0:
                                    key = str;

                                    String[] spl = key.split("@");

                                    rec.UNAME = spl[0].trim();
                                    rec.HNAME = spl[1].trim();

                                    break;
                                case 1:
                                    rec.GENDER = str;
                                    break;
                                case 2:
                                    // An empty display name uses the whole user@host key as the
                                    // node label.
                                    if (str.trim().equals("")) {
                                        node = key;
                                    } else {
                                        node = str;
                                    }
                                    rec.DNAME = node;
                                    break;
                                case 3:
                                    rec.GNAME = str;
                                    break;
                                case 4:
                                    rec.TIME = str;
                                    break;
                                case 5:
                                    rec.IP = str;
                                    break;
                                case 6:
                                    rec.DATE = str;
                                    break;
                                case 7:
                                    rec.L_UID = str;
                                    break;
                                case 8:
                                    rec.PERSONALMESSAGE = str;
                                    break;
                                case 9:
                                    rec.MAIL = str;
                                    break;
                                case 10:
                                    rec.PHONE = str;
                                    break;
                            }
                            ++count;

                        }



                        // With the RmOffline preference on (its default), only users whose DATE is
                        // less than three days old are kept.
                        if (Setting._pref.getBoolean("RmOffline", true)) {
                            Calendar cal1 = new GregorianCalendar();
                            // DATE is read as month/day/year, and the month is decremented because
                            // GregorianCalendar months count from zero.
                            String[] split_date = rec.DATE.split("/");
                            int date = Integer.parseInt(split_date[1].trim());
                            int month = Integer.parseInt(split_date[0].trim());
                            month--;
                            int year = Integer.parseInt(split_date[2].trim());

                            // create calendar with specific date - set the correct date
                            Calendar cal2 = new GregorianCalendar(year, month, date);

                            // compute difference in milliseconds of the two dates
                            long cal1InMilliseconds = cal1.getTimeInMillis();
                            long cal2InMilliseconds = cal2.getTimeInMillis();
                            long diffInMilliseconds = cal1InMilliseconds - cal2InMilliseconds;

                            // difference in days - 1000 * 60 * 60 * 24 = number of milliseconds in a day
                            long diffInDays = diffInMilliseconds / (1000 * 60 * 60 * 24);
                            if (diffInDays < 3) {

                                boolean flag = true;
                                // In lspro mode, records whose L_UID starts with the server key
                                // prefix are left out.
                                if (GlobalVar.lspro) {
                                    if (rec.L_UID.startsWith(lstart)) {
                                        flag = false;
                                    }
                                }
                                if (flag) {
                                    SendUserDetail.OffLineHash.put(key, rec);


                                    DefaultMutableTreeNode offchild = new DefaultMutableTreeNode(node + "^S#" + key);
                                    // A node matching luser is still put in OffLineHash but not
                                    // added to the tree.
                                    if (!node.trim().equalsIgnoreCase(luser)) {
                                        accessMain.Tree_Sort(offline, offchild);
                                    }
                                }
                            }

                        } else {
                            // With the age check off, the same lspro filter and luser exclusion
                            // apply to every parsed line.
                            boolean flag = true;
                            if (GlobalVar.lspro) {
                                if (rec.L_UID.startsWith(lstart)) {
                                    flag = false;
                                }
                            }
                            if (flag) {
                                SendUserDetail.OffLineHash.put(key, rec);


                                DefaultMutableTreeNode offchild = new DefaultMutableTreeNode(node + "^S#" + key);
                                if (!node.trim().equalsIgnoreCase(luser)) {
                                    accessMain.Tree_Sort(offline, offchild);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } catch (Exception e) {
            // Also reached when the server key has no token, which stops the whole file rather
            // than a single line.
            e.printStackTrace();
        } finally {
            // The tree is expanded even when the file is missing or reading fails.
            accessMain.treeExpand(false);

        }
    }
}

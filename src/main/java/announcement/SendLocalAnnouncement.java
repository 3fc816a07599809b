/*
 * Sends an announcement to the recipients named in a comma-separated list, one of several routes
 * per name. "All Users" and "Online Users" reach every listed user except the local one, and "All
 * Users" also writes XML copies into per-user offline folders. "MALE"/"FEMALE" filter by gender,
 * names containing "(" expand through SendLocalGroup, and global groups are handed to
 * SendUserDetail with a 30-second timer that writes the log later. Other names match users by
 * display or group name, falling back to an offline copy. The public sent_ip vector is shared
 * across calls and stops repeat deliveries on the group and named-user routes.
 */
package announcement;

import editor.SendUserDetail;
import editor.frmMail;

import groupUser.SendLocalGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Timer;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineRecord;

import settings.GroupUser;

/**
 * Each instance keeps its own timer and sent_ip history, so reusing one instance across several
 * send calls carries that history forward.
 */
public class SendLocalAnnouncement {

    /**
     * Replaced on every send call; only the global-group route starts it, and its listener stops
     * it after the first tick.
     */
    Timer global_timer;
    /**
     * Maps attachment names (the ";"-separated entries of files) to their local source paths; it
     * is read when attachments are copied into offline folders.
     */
    Hashtable fileTable;
    /**
     * Addresses already given a SendFiles on the group and named-user routes; send never clears
     * it, so entries persist across calls on the same instance.
     */
    public Vector sent_ip = new Vector();
    MainInterface accessMain;

    public SendLocalAnnouncement(MainInterface accessMain) {
        this.accessMain = accessMain;
    }

    /**
     * str lists the recipients; buf, sec, files and cdate become the message, subject, attachment
     * list and date; filename names the offline XML file. frame_key selects the frmMail form in
     * GlobalVar.FormObj that receives the log entry, with time passed to WriteLog.
     */
    public void send(String str, String buf, String files, String sec, Hashtable fileTable, String cdate, String filename, final String frame_key, final String time) {
        this.fileTable = fileTable;
        // Cleared only on the global-group route, where the log write moves to the timer instead
        // of happening at the end of this method.
        boolean writeflag = true;
        // frame_key, time and files are captured here, which is why the first two are declared
        // final.
        ActionListener global_listener = new ActionListener() {

            // Runs once, 30 seconds after a global-group request is sent, because the timer is
            // stopped before anything else.
            public void actionPerformed(ActionEvent ae) {
                ((Timer) ae.getSource()).stop();
                // Drops the pending entry that setGlobalGroup stored under the same trimmed key,
                // then logs the send on the owning form.
                new SendUserDetail(accessMain).removeGlobalGroup(frame_key.trim());
                frmMail obj = (frmMail) GlobalVar.FormObj.get(frame_key.trim());
                obj.WriteLog(time, frame_key, files);

            }
        };
        // 30000 ms gives the global-group request 30 seconds before the pending entry is removed
        // and the log written.
        global_timer = new Timer(30000, global_listener);

        // A blank recipient list sends nothing and skips the final log write as well.
        if (!(str.trim()).equals("")) {
            // Example: "Bob, MALE ,Staff (2)" yields the trimmed names "Bob", "MALE" and "Staff
            // (2)".
            StringTokenizer token = new StringTokenizer(str, ",");
            Vector vec = new Vector();
            while (token.hasMoreTokens()) {
                vec.add(token.nextToken().trim());
            }

            // If either broadcast name appears, every other name in the list is ignored.
            if (vec.contains("All Users") || vec.contains("Online Users")) {
                Vector ip_vec = new Vector();
                // Keys of user_list are compared with "K" plus the local IP, so the local machine
                // is skipped.
                Iterator userIter = SendUserDetail.user_list.keySet().iterator();
                String localip = "K" + (GlobalVar.ip).trim();
                while (userIter.hasNext()) {
                    try {
                        String key = userIter.next().toString().trim();
                        if (!key.equalsIgnoreCase(localip)) {
                            UserRecord user_obj = SendUserDetail.user_list.get(key);
                            String address = user_obj.IP;

                            // Online addresses are remembered so the offline pass below does not
                            // also write a copy for a user who was just sent one.
                            ip_vec.add(address);
                            // Drops the first character of the stored IP before it is handed to
                            // SendFiles.
                            String ip = address.substring(1, address.length());
                            // Delivery goes through the SendFiles constructor alone; the object is
                            // not kept, and the sender's own address is passed as ip plus
                            // ":14110".
                            SendFiles obj = new SendFiles(ip, user_obj.PORT, fileTable, buf.trim(), sec, files, cdate, GlobalVar.ip.trim() + ":14110", "A", "L", false, false, false,accessMain);
                        }
                    } catch (Exception e) {
                    }
                }

                // Only "All Users" covers offline users; "Online Users" stops after the loop
                // above.
                if (vec.contains("All Users")) {
                    FileInputStream ins = null;
                    FileOutputStream fstream = null;
                    String osname = System.getProperty("os.name");
                    String file_path = "";
                    // Offline copies go under a per-user application folder, placed inside "My
                    // Documents" on Windows and directly under the home folder elsewhere.
                    if (((osname.trim()).startsWith("Windows"))) {
                        file_path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
                    } else {
                        file_path = System.getProperty("user.home") + File.separator + "OMessenger";
                    }
                    File file = new File(file_path + File.separator + "Offline");
                    // mkdir creates only the last folder and returns false if it already exists,
                    // which is why the parent is built by a separate call elsewhere in the path.
                    file.mkdir();
                    file_path = file_path + File.separator + "Offline" + File.separator;
                    // Each entry from getOffline is expected to hold a display name followed by
                    // the "^S#" marker.
                    Vector off_vec = accessMain.getOffline();
                    OfflineRecord rec;
                    HashMap offline = SendUserDetail.OffLineHash;
                    for (int i = 0; i < off_vec.size(); i++) {
                        String off_name = "";
                        String tmpstr = off_vec.get(i).toString().trim();
                        // Example: "Alice^S#x" gives pos 5 and off_name "Alice".
                        int pos = tmpstr.indexOf("^S#");
                        off_name = tmpstr.substring(0, pos);
                        Set set = offline.keySet();
                        Iterator offIter = set.iterator();
                        while (offIter.hasNext()) {
                            // Scans every offline record for one whose display name matches this
                            // entry, ignoring case.
                            rec = (OfflineRecord) offline.get(offIter.next().toString().trim());
                            if (off_name.equalsIgnoreCase(rec.DNAME)) {
                                // ip_vec holds online recipients and copies already written, so a
                                // record at a known IP is passed over and the scan goes on to the
                                // next record.
                                if (!ip_vec.contains(rec.IP)) {
                                    try {
                                        ip_vec.add(rec.IP);
                                        // One folder per recipient, named user@host from the
                                        // offline record.
                                        file = new File(file_path + rec.UNAME + "@" + rec.HNAME);
                                        file.mkdir();
                                        // The XML is built by plain concatenation, so cdate, sec,
                                        // buf and files are inserted without escaping; FROM holds
                                        // the offline record's own name and user@host.
                                        String fileContent = "<?xml version=\"1.0\"?><MAILXML><DATE>";
                                        fileContent += cdate;
                                        fileContent += "</DATE> <FROM>";
                                        fileContent += rec.DNAME + "<" + rec.UNAME + "@" + rec.HNAME + ">";
                                        fileContent += "</FROM><SUBJECT>" + sec + "</SUBJECT> <MESSAGE>";
                                        fileContent += buf;
                                        fileContent += "</MESSAGE> <FILE> ";
                                        fileContent += files;
                                        fileContent += "</FILE>";
                                        fileContent += "<PRIORITY> </PRIORITY>";
                                        fileContent += "<READUSERS></READUSERS></MAILXML>";
                                        // The stream is closed in finally even if the write fails,
                                        // and any exception is printed by the outer catch.
                                        FileOutputStream fos = new FileOutputStream(file_path + rec.UNAME + "@" + rec.HNAME + File.separator + filename.trim());
                                        try {
                                            fos.write(fileContent.getBytes());
                                        } finally {
                                            fos.close();
                                        }
                                        // Attachments are copied only when fileTable holds at
                                        // least one entry.
                                        if (!fileTable.isEmpty()) {
                                            StringTokenizer tokenizer = new StringTokenizer(files, ";");
                                            while (tokenizer.hasMoreTokens()) {
                                                try {
                                                    String file_name = tokenizer.nextToken().trim();
                                                    String filePath = (String) fileTable.get(file_name);
                                                    ins = new FileInputStream(filePath);
                                                    fstream = new FileOutputStream(file_path + rec.UNAME + "@" + rec.HNAME + File.separator + file_name.trim());
                                                    // The copy length is taken from available() once,
                                                    // before reading.
                                                    int avail_byte = ins.available();
                                                    // Example: 9500 bytes gives rm 2, so two 4000-byte
                                                    // blocks are copied and then rm_byte 1500 as a final
                                                    // block; exactly 8000 leaves rm_byte 0 and skips the
                                                    // tail.
                                                    if (avail_byte > 4000) {
                                                        int rm = avail_byte / 4000;
                                                        byte[] content;
                                                        for (int j = 1; j <= rm; j++) {
                                                            content = new byte[4000];
                                                            ins.read(content);
                                                            fstream.write(content);
                                                        }
                                                        int rm_byte = avail_byte - rm * 4000;
                                                        if (rm_byte > 0) {
                                                            content = new byte[rm_byte];
                                                            ins.read(content);
                                                            fstream.write(content);
                                                        }

                                                    } else {
                                                        // Files of 4000 bytes or less are copied in one
                                                        // buffer; an empty file gives a zero-length buffer
                                                        // and an empty copy.
                                                        byte[] content = new byte[avail_byte];
                                                        ins.read(content);
                                                        fstream.write(content);
                                                    }
                                                } finally {
                                                    // Each close is wrapped on its own, so a failure
                                                    // closing the input still lets the output stream
                                                    // close.
                                                    try {
                                                        ins.close();
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        fstream.close();

                                                    } catch (Exception e) {
                                                    }
                                                }

                                            }

                                        }

                                    } catch (Exception e) {
                                        // A failure on one recipient is printed, and the scan
                                        // breaks out to the next offline entry.
                                        e.printStackTrace();
                                    }
                                    // Ends the search for this display name after the first record
                                    // that gets a copy, so later records with the same name are
                                    // not written.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a broadcast name, each name is handled separately and in list order.
                for (int i = 0; i < vec.size(); i++) {
                    String user_name = (vec.get(i)).toString().trim();
                    // The two gender keywords match online users whose GENDER is "M" or "F",
                    // ignoring case, excluding the local user.
                    if (user_name.equalsIgnoreCase("MALE") || user_name.equalsIgnoreCase("FEMALE")) {
                        Iterator userIter = SendUserDetail.user_list.keySet().iterator();
                        String localip = "K" + (GlobalVar.ip).trim();
                        if (user_name.equalsIgnoreCase("MALE")) {
                            while (userIter.hasNext()) {
                                try {
                                    String key = userIter.next().toString().trim();
                                    if (!key.equalsIgnoreCase(localip)) {
                                        UserRecord user_obj = SendUserDetail.user_list.get(key);
                                        // Unlike the group and named-user routes, gender sends do
                                        // not consult or update sent_ip.
                                        if ((user_obj.GENDER).equalsIgnoreCase("M")) {
                                            String address = user_obj.IP;
                                            String ip = address.substring(1, address.length());
                                            SendFiles obj = new SendFiles(ip, user_obj.PORT, fileTable, buf.trim(), sec, files, cdate, GlobalVar.ip.trim() + ":14110", "A", "L", false, false, false,accessMain);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            while (userIter.hasNext()) {
                                try {
                                    String key = userIter.next().toString().trim();
                                    if (!key.equalsIgnoreCase(localip)) {
                                        UserRecord user_obj = SendUserDetail.user_list.get(key);
                                        if ((user_obj.GENDER).equalsIgnoreCase("F")) {
                                            String address = user_obj.IP;
                                            String ip = address.substring(1, address.length());
                                            SendFiles obj = new SendFiles(ip, user_obj.PORT, fileTable, buf.trim(), sec, files, cdate, GlobalVar.ip.trim() + ":14110", "A", "L", false, false, false,accessMain);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        // A name containing "(" is treated as a local group. Example: "Staff (2)"
                        // splits into "Staff " and "2)", so countTokens is 2 and the group name is
                        // "Staff".
                        StringTokenizer tokenizer = new StringTokenizer(user_name, "(");
                        boolean flag = true;
                        // flag tracks whether some route handled the name; it stays true only when
                        // nothing matched, which enables the offline fallback below.
                        if (tokenizer.countTokens() > 1) {
                            flag = false;
                            String grp_name = tokenizer.nextToken().trim();
                            SendLocalGroup obj = new SendLocalGroup(accessMain);
                            // The returned table is read as keys holding a one-character prefix
                            // before the address, mapped to port strings.
                            Hashtable htable = obj.SendAnnouncement(grp_name);
                            String key, name_str, ip, portno;
                            Enumeration keyEnum = htable.keys();
                            while (keyEnum.hasMoreElements()) {
                                try {
                                    key = keyEnum.nextElement().toString().trim();
                                    portno = htable.get(key).toString().trim();
                                    int port;
                                    name_str = key.substring(1, key.length());
                                    // The address is recorded before the port is parsed, so a bad
                                    // port still marks it as sent and the exception is swallowed.
                                    if (!sent_ip.contains(name_str.trim())) {
                                        ip = name_str;
                                        sent_ip.add(ip.trim());
                                        port = Integer.parseInt(portno);
                                        SendFiles sobj = new SendFiles(ip, port, fileTable, buf.trim(), sec, files, cdate, GlobalVar.ip.trim() + ":14110", "A", "L", false, false, false,accessMain);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // Names listed by getGlobalGroups take the deferred global-group
                            // route; other names are looked up among online users.
                            GroupUser usrobj = new GroupUser(accessMain);
                            Vector global_vec = usrobj.getGlobalGroups();
                            // Each online user is compared on display name and on group name, both
                            // ignoring case.
                            if (!global_vec.contains(user_name.trim())) {
                                Iterator userIter = SendUserDetail.user_list.keySet().iterator();
                                while (userIter.hasNext()) {
                                    try {
                                        String key = userIter.next().toString().trim();
                                        UserRecord user_obj = SendUserDetail.user_list.get(key);
                                        String displayname = user_obj.DNAME;
                                        // A display-name match is a single user, so the loop stops
                                        // after it.
                                        if (displayname.equalsIgnoreCase(user_name.trim())) {
                                            flag = false;
                                            String address = key;
                                            String ip = address.substring(1, address.length());
                                            if (!sent_ip.contains(ip.trim())) {
                                                sent_ip.add(ip.trim());
                                                SendFiles obj = new SendFiles(ip, user_obj.PORT, fileTable, buf.trim(), sec, files, cdate, GlobalVar.ip.trim() + ":14110", "A", "L", false, false, false,accessMain);
                                            }
                                            // Reached whether or not the address was already in
                                            // sent_ip.
                                            break;
                                        } else if (user_obj.GNAME.equalsIgnoreCase(user_name.trim())) {
                                            flag = false;
                                            String address = key;
                                            String ip = address.substring(1, address.length());
                                            if (!sent_ip.contains(ip.trim())) {
                                                sent_ip.add(ip.trim());
                                                SendFiles obj = new SendFiles(ip, user_obj.PORT, fileTable, buf.trim(), sec, files, cdate, GlobalVar.ip.trim() + ":14110", "A", "L", false, false, false,accessMain);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                // The global group is handled elsewhere, so no offline fallback
                                // applies and the final log write is left to the timer.
                                flag = false;
                                writeflag = false;
                                Vector ggu_vec = new Vector();
                                ggu_vec.add("Announcement");
                                ggu_vec.add(buf.trim());
                                ggu_vec.add(sec.trim());
                                ggu_vec.add(fileTable);
                                ggu_vec.add(files);
                                ggu_vec.add(cdate);
                                SendUserDetail sudobj = new SendUserDetail(accessMain);
                                // The message parts are stored under frame_key, the same key the
                                // timer listener removes.
                                sudobj.setGlobalGroup(frame_key, ggu_vec);
                                String ggu = '8' + (GlobalVar.ip).trim() + ":14110" + "<D<" + user_name.trim() + "<D<" + frame_key.trim() + "<D<";
                                new SendUserDetail(accessMain).send(ggu);
                                // Starts the 30-second countdown that later removes the stored
                                // entry and writes the log.
                                global_timer.start();
                            }
                        }

                        // Reached only for a plain name that matched no online user.
                        if (flag) {
                            OfflineRecord rec;
                            HashMap offline = SendUserDetail.OffLineHash;
                            Set set = offline.keySet();
                            Iterator offIter = set.iterator();
                            while (offIter.hasNext()) {
                                rec = (OfflineRecord) offline.get(offIter.next().toString().trim());
                                // Every offline record whose display name equals the name is
                                // considered, not only the first.
                                if (rec.DNAME.equalsIgnoreCase(user_name.trim())) {
                                    String user_host = rec.UNAME + "@" + rec.HNAME;
                                    frmMail obj = (frmMail) GlobalVar.FormObj.get(frame_key.trim());
                                    // A copy is written only if the form's user_host_ contains
                                    // this record's user@host.
                                    if (obj.user_host_.contains(user_host)) {
                                        try {
                                            FileInputStream ins = null;
                                            FileOutputStream fstream = null;
                                            String file_path = "";
                                            String osname = System.getProperty("os.name");
                                            if (((osname.trim()).startsWith("Windows"))) {
                                                file_path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
                                            } else {
                                                file_path = System.getProperty("user.home") + File.separator + "OMessenger";
                                            }
                                            File file = new File(file_path + File.separator + "Offline");
                                            file.mkdir();
                                            // The folder path here already ends at user@host, so
                                            // attachment files are joined to it with an extra
                                            // separator.
                                            file_path = file_path + File.separator + "Offline" + File.separator + rec.UNAME + "@" + rec.HNAME;
                                            file = new File(file_path);
                                            file.mkdir();
                                            String fileContent = "<?xml version=\"1.0\"?><MAILXML><DATE>";
                                            fileContent += cdate;
                                            fileContent += "</DATE> <FROM>";
                                            fileContent += rec.DNAME + "<" + rec.UNAME + "@" + rec.HNAME + ">";
                                            fileContent += "</FROM><SUBJECT>" + sec + "</SUBJECT> <MESSAGE>";
                                            fileContent += buf;
                                            fileContent += "</MESSAGE> <FILE> ";
                                            fileContent += files;
                                            fileContent += "</FILE>";
                                            fileContent += "<PRIORITY> </PRIORITY>";
                                            fileContent += "<READUSERS></READUSERS></MAILXML>";
                                            FileOutputStream fos = new FileOutputStream(file_path.trim() + File.separator + filename.trim());
                                            try {
                                                fos.write(fileContent.getBytes());
                                            } finally {
                                                fos.close();
                                            }
                                            // Unlike the All Users route, this loop runs even when
                                            // fileTable is empty; it simply finds no names when
                                            // files has no tokens.
                                            StringTokenizer stoken = new StringTokenizer(files, ";");
                                            while (stoken.hasMoreElements()) {
                                                try {
                                                    String fname = stoken.nextToken().trim();
                                                    String filePath = (String) fileTable.get(fname);
                                                    ins = new FileInputStream(filePath);
                                                    int avail = ins.available();
                                                    fstream = new FileOutputStream(file_path + File.separator + fname);
                                                    // Same chunking as the All Users copy: blocks of
                                                    // 4000 bytes, then the remainder.
                                                    if (avail > 4000) {
                                                        int rm = avail / 4000;
                                                        byte[] content;
                                                        for (int j = 1; j <= rm; j++) {
                                                            content = new byte[4000];
                                                            ins.read(content);
                                                            fstream.write(content);
                                                        }
                                                        int rm_byte = avail - rm * 4000;
                                                        if (rm_byte > 0) {
                                                            content = new byte[rm_byte];
                                                            ins.read(content);
                                                            fstream.write(content);
                                                        }

                                                    } else {
                                                        byte[] content = new byte[avail];
                                                        ins.read(content);
                                                        fstream.write(content);
                                                    }
                                                } finally {
                                                    try {
                                                        ins.close();
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        fstream.close();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Written once per call after all names are handled, unless some name in the list was
            // a global group.
            if (writeflag) {
                frmMail obj = (frmMail) GlobalVar.FormObj.get(frame_key.trim());
                obj.WriteLog(time, frame_key.trim(), files);
            }
        }
    }
}

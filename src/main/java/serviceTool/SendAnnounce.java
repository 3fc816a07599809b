package serviceTool;

import Filter.lsproFilter;

import announcement.Send;
import announcement.SendFiles;

import editor.SendUserDetail;
import editor.frmMail;

import groupChat.ServerUsers;

import groupUser.SendLocalGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineRecord;
import offLine.SendMLF;

import settings.GroupUser;

/**
 * The server-mode twin of announcement.SendLocalAnnouncement, shaped like SendMail: resolves the
 * comma-separated recipients, queues the server users in user_obj, sends LAN users the
 * announcement directly, hands local and global groups on, keeps it for offline users, and sends
 * the text (id "A") once the attachments are out.
 */
public class SendAnnounce
{
    public ServerUsers user_obj;
    public Vector user_key = new Vector();
    SendFile file_obj, file_obj1;
    String plain, rtf, sec, files, key, cdate, filename, time;
    Hashtable file_table;
    /** True while a global group's members are still being collected; the sending then waits. */
    boolean global = false;

    private MainInterface accessMain;

    public SendAnnounce(MainInterface accessMain)
    {
        this.accessMain = accessMain;
    }

    String ownKey()
    {
        return GlobalVar.SERVER_ID == 2 ? accessMain.getLSObject().Server_Key.trim() : GlobalVar.rs_obj.remoteKey.trim();
    }

    public void send(String address, String rtf, String plain, String sec, String files, Hashtable fileTable,
            String key, String cdate, String filename, String time)
    {
        this.rtf = rtf;
        this.plain = plain;
        this.sec = sec;
        this.files = files;
        this.file_table = fileTable;
        this.key = key;
        this.cdate = cdate;
        this.filename = filename;
        this.time = time;
        user_obj = new ServerUsers();
        Vector names = new Vector();
        StringTokenizer token = new StringTokenizer(address, ",");
        while(token.hasMoreTokens())
            names.add(token.nextToken().trim());

        boolean all = names.contains("All Users");
        if(all || names.contains("Online Users"))
        {
            for(Object k : SendUserDetail.user_list.keySet())
                addUser(SendUserDetail.user_list.get(k));
            if(all)
            {
                DefaultMutableTreeNode node = accessMain.GetChild(accessMain.GetChildCount() - 1);
                for(int i = 0; i < node.getChildCount(); i++)
                {
                    String label = node.getChildAt(i).toString().trim();
                    SendOffline((OfflineRecord)SendUserDetail.OffLineHash.get(label.substring(label.indexOf("^S#") + 3)));
                }
            }
        }
        else
        {
            for(int i = 0; i < names.size(); i++)
                sendTo(names.get(i).toString().trim());
        }
        if(!global)
            deliver();
    }

    /** One name of the address bar: MALE/FEMALE, a local group "name (n)", a global group, a user or group name, or an offline user. */
    void sendTo(String name)
    {
        boolean found = false;
        if(name.equalsIgnoreCase("MALE") || name.equalsIgnoreCase("FEMALE"))
        {
            for(Object k : SendUserDetail.user_list.keySet())
            {
                UserRecord user = SendUserDetail.user_list.get(k);
                if(user.GENDER.equalsIgnoreCase(name.substring(0, 1)))
                    addUser(user);
            }
            return;
        }
        if(name.indexOf('(') > 0)
        {
            new SendLocalGroup(accessMain).ServerAnnounce(name.substring(0, name.indexOf('(')).trim(), file_table, sec, files, rtf, key);
            return;
        }
        if(new GroupUser(accessMain).getGlobalGroups().contains(name))
        {
            Vector ggu_vec = new Vector();
            ggu_vec.add("Announcement");
            ggu_vec.add(plain);
            ggu_vec.add(sec);
            ggu_vec.add(files);
            ggu_vec.add(file_table);
            ggu_vec.add(rtf);
            ggu_vec.add(cdate);
            new SendUserDetail(accessMain).setGlobalGroup(key, ggu_vec);
            String ggu = (GlobalVar.SERVER_ID == 3 ? '9' : '8') + ownKey() + "<D<" + name + "<D<" + key.trim();
            new SendMsg(accessMain).Pack(1, "", ggu, GlobalVar.SERVER_ID == 3, true, false);
            // The members answer within a few seconds; then the announcement goes out to them, once.
            if(!global)
            {
                global = true;
                javax.swing.Timer timer = new javax.swing.Timer(5000, e -> deliver());
                timer.setRepeats(false);
                timer.start();
            }
            return;
        }
        for(Object k : SendUserDetail.user_list.keySet())
        {
            UserRecord user = SendUserDetail.user_list.get(k);
            if(user.DNAME.equalsIgnoreCase(name) || user.GNAME.equalsIgnoreCase(name))
            {
                addUser(user);
                found = true;
            }
        }
        if(!found)
        {
            for(Object k : SendUserDetail.OffLineHash.keySet())
            {
                OfflineRecord rec = (OfflineRecord)SendUserDetail.OffLineHash.get(k);
                if(rec.DNAME.equalsIgnoreCase(name))
                    SendOffline(rec);
            }
        }
    }

    /** Queues a server user, or sends a LAN user of this link the announcement directly. */
    void addUser(UserRecord user)
    {
        if(user == null || user.L_UID.equalsIgnoreCase(ownKey()))
            return;
        if(GlobalVar.lspro && !new lsproFilter().isVisible(user.GNAME))
            return;
        String[] l_uid = user.L_UID.split("_");
        if(user.SERVER.equalsIgnoreCase("true"))
        {
            if(!l_uid[0].trim().equals("0"))
                user_obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
            else if(!user_obj.remote_user.contains(l_uid[1].trim()))
                user_obj.remote_user.add(l_uid[1].trim());
        }
        else if(accessMain.getLSObject().loc_server)
        {
            if(!user_obj.others.contains(l_uid[1].trim()))
                user_obj.others.add(l_uid[1].trim());
        }
        else
        {
            String ip = user.IP.substring(1);
            if(!user_key.contains(ip))
            {
                user_key.add(ip);
                new SendFiles(ip, user.PORT, file_table, rtf, sec, files, cdate, ownKey(), "A", "L", false, false, false, accessMain);
            }
        }
    }

    /** Keeps the announcement for an offline user: on the link server (code 17), or as an .aml file. */
    public void SendOffline(OfflineRecord rec)
    {
        try
        {
            if(GlobalVar.SERVER_ID == 2)
            {
                String lkey = ownKey();
                String uid = GlobalVar.lspro ? rec.L_UID + "_" + rec.DNAME : rec.UNAME + "@" + rec.HNAME + "@" + rec.DNAME;
                String text = lkey.startsWith(rec.L_UID.substring(0, 1)) ? rtf : plain;
                new SendMLF(accessMain).Send2Server(text, rec.L_UID, lkey, files, cdate, sec, "L", "", uid, 17, "A", false);
                for(String fname : fileNames())
                {
                    String fkey = FileSend.fileid + "~" + lkey + "0";
                    FileSend.fileid++;
                    SingleFileSend robj = new SingleFileSend(accessMain);
                    FileSend.obj.put(fkey, robj);
                    robj.initialize((String)file_table.get(fname), fkey, fname, true, "", "", false, "A",
                            GlobalVar.lspro ? rec.L_UID : rec.UNAME + "@" + rec.HNAME + "@" + rec.DNAME, true, false);
                }
            }
            else
            {
                File folder = new File(GlobalVar.group_path + "Offline" + File.separator + rec.UNAME + "@" + rec.HNAME + "@" + rec.DNAME);
                folder.mkdirs();
                String content = "<?xml version=\"1.0\"?>\n<MAILXML>\n<DATE>" + cdate + "</DATE>\n<SUBJECT>" + sec
                        + "</SUBJECT>\n<MESSAGE>" + rtf + "</MESSAGE>\n<FILE>" + files + "</FILE>\n</MAILXML>";
                FileOutputStream out = new FileOutputStream(new File(folder, filename));
                out.write(content.getBytes());
                out.close();
                for(String fname : fileNames())
                    Files.copy(new File((String)file_table.get(fname)).toPath(), new File(folder, fname).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catch(Exception e)
        {
            System.out.println("SendAnnounce: " + e.getMessage());
        }
    }

    Vector<String> fileNames()
    {
        Vector<String> names = new Vector<String>();
        StringTokenizer token = new StringTokenizer(files, ";");
        while(token.hasMoreTokens())
            names.add(token.nextToken().trim());
        return names;
    }

    /** Sends the attachments to the queued server users first, then the text; logs it. */
    void deliver()
    {
        try
        {
            String users = "";
            int count = 0;
            for(Object uid : user_obj.remote_user)
            {
                users += (count == 0 ? "" : ",") + uid;
                count++;
            }
            users += "_";
            for(Enumeration e = user_obj.link_users.keys(); e.hasMoreElements();)
            {
                String link = e.nextElement().toString();
                Vector vec = (Vector)user_obj.link_users.get(link);
                users += link + "_";
                for(int i = 0; i < vec.size(); i++, count++)
                    users += vec.get(i) + (i == vec.size() - 1 ? "_" : ",");
            }
            boolean toServer = count > 0, toOthers = !user_obj.others.isEmpty();
            if(file_table.isEmpty() || (!toServer && !toOthers))
            {
                SendMAL();
                SendMAL2Others();
            }
            else
            {
                String own = GlobalVar.SERVER_ID == 2 ? ownKey().split("_")[1].trim() : "";
                if(toServer)
                {
                    file_obj = new SendFile(file_table, key, 1, false);
                    sendFiles(false, 8, users.substring(0, users.length() - 1), own);
                }
                if(toOthers)
                {
                    file_obj1 = new SendFile((Hashtable)file_table.clone(), key, 1, true);
                    sendFiles(true, 14, String.join(",", (ArrayList<String>)user_obj.others), own);
                }
                if(!toServer)
                    SendMAL();
                if(!toOthers)
                    SendMAL2Others();
            }
        }
        catch(Exception e)
        {
            System.out.println("SendAnnounce: " + e.getMessage());
        }
        try
        {
            frmMail form = (frmMail)GlobalVar.FormObj.get(key.trim());
            form.WriteLog(time, key.trim(), files);
        }
        catch(Exception e)
        {
        }
        new SendUserDetail(accessMain).removeGlobalGroup(key.trim());
    }

    /** Offers each attachment to the listed users: frame 8 to server users, 14 to this server's LAN users. */
    void sendFiles(boolean others, int frame, String targets, String own)
    {
        for(String fname : fileNames())
        {
            String fkey = FileSend.fileid + "~" + ownKey() + "1";
            FileSend.fileid++;
            FileSend.obj.put(fkey, new MultipleFileSend((String)file_table.get(fname), null, fkey, fname, true, others,
                    key, "A", others, frame, targets + "|" + own + "|" + fkey, accessMain));
        }
    }

    boolean serverDone, othersDone;

    /** Sends the text to the queued server users: code 2 to one, code 3 to several. */
    public void SendMAL()
    {
        boolean remote = GlobalVar.SERVER_ID != 2;
        for(Enumeration e = user_obj.link_users.keys(); e.hasMoreElements();)
        {
            String link = e.nextElement().toString();
            String uids = String.join(";", (Vector<String>)user_obj.link_users.get(link));
            new Send(accessMain).Send2Server(plain, sec, files, link, uids, 2, remote, ownKey(), cdate, "A", "L");
        }
        ArrayList alist = user_obj.remote_user;
        if(alist.size() == 1)
            new Send(accessMain).Send2Server(plain, sec, files, "", alist.get(0).toString(), 2, remote, ownKey(), cdate, "A", "L");
        else if(alist.size() > 1)
            new Send(accessMain).Send2Server(plain, sec, files, "", String.join(";", (ArrayList<String>)alist), 3, remote, ownKey(), cdate, "A", "L");
        serverDone = true;
        finish();
    }

    /** Sends the text to the LAN users of this link server (code 13). */
    public void SendMAL2Others()
    {
        if(!user_obj.others.isEmpty())
            new Send(accessMain).Send2Server(plain, sec, files, "", String.join(";", (ArrayList<String>)user_obj.others), 13, false, ownKey(), cdate, "A", "L");
        othersDone = true;
        finish();
    }

    void finish()
    {
        if(serverDone && othersDone)
            frmMail.announ_obj.remove(key.trim());
    }
}

/*
 * Reads the group file OM002.dat under GlobalVar.group_path and turns a group name into the online
 * users who belong to it, then uses those users for announcements, mail, group chat and offline
 * delivery. Each line of the file holds a group name, then "<<", then user@host entries split by
 * "|". Each entry is matched case-insensitively against UNAME@HNAME of every UserRecord in
 * SendUserDetail.user_list. Some methods only return lookup tables (IP to port, IP to mail
 * details). Others feed matched users into objects that are already registered under a caller's
 * key: a GroupForm in GlobalVar.GChat, or an OfflineMessage, SendAnnounce or SendMail in
 * frmMail.announ_obj. When GlobalVar.lspro is set, most of the scans first drop users whose GNAME
 * lsproFilter.isVisible rejects.
 */
package groupUser;

import Filter.lsproFilter;

import announcement.SendFiles;

import editor.SendUserDetail;
import editor.frmMail;

import groupChat.GroupForm;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineMessage;

import serviceTool.SendAnnounce;
import serviceTool.SendMail;

/**
 * Keeps no group state between calls: every method opens and parses OM002.dat again, so edits to
 * the file take effect on the next call.
 */
public class SendLocalGroup {
    /**
     * Used to reach the server object through getLSObject(), and passed on to frmMail, GroupForm
     * and SendFiles.
     */
    MainInterface accessMain;
    public SendLocalGroup(MainInterface accessMain) {
        this.accessMain=accessMain;
    }
    
    /**
     * Returns a table that maps each matched member's IP to its PORT as a string. If the file is
     * missing, the group is not found or parsing fails, the table is empty. This path applies no
     * lsproFilter check.
     */
    public Hashtable SendAnnouncement(String gname) {
        String path=GlobalVar.group_path.trim();
        // group_path is joined to the file name with no separator, so it must already end with
        // one.
        File fileobj=new File(path + "OM002.dat");
        Hashtable htable=new Hashtable();
        
        if(fileobj.exists()) {
            FileInputStream fins=null;
            try {
                fins=new FileInputStream(fileobj);
                // The buffer is sized by available() and filled by a single read. The bytes are
                // decoded with the platform default charset.
                byte buf[]=new byte[fins.available()];
                fins.read(buf);
                String own_groups=new String(buf);
                // Splitting on "\n" alone leaves any "\r" at the end of a line, but trim() on each
                // token removes it.
                StringTokenizer token=new StringTokenizer(own_groups, "\n");
                
                while(token.hasMoreTokens()) {
                    String grp=token.nextToken().trim();
                    if(grp.length()==0)
                        continue;
                    // If the matching line has no "<<", split_grp[1] throws, the outer catch
                    // absorbs it, and the result stays empty.
                    String split_grp[]=grp.split("<<");
                    StringTokenizer tokenizer=new StringTokenizer(split_grp[0].trim());
                    // The group name is the first whitespace-separated word before "<<", compared
                    // case-insensitively. For the line "Sales team << a@h1 | b@h2" the name is
                    // "Sales" and the members are "a@h1" and "b@h2". Whitespace-only lines are
                    // skipped above.
                    String own_grp=tokenizer.nextToken().trim();

                    if(gname.trim().equalsIgnoreCase(own_grp)) {
                        // Members are split on "|" and each one is trimmed, so "a@h1 | b@h2" gives
                        // "a@h1" and "b@h2".
                        StringTokenizer userathost=new StringTokenizer(split_grp[1].trim(), "|");
                    
                        while(userathost.hasMoreTokens()) {
                            String tmp_userhost=userathost.nextToken().trim();
                        
                            // Each member triggers a linear scan of the whole user list, so the
                            // cost is members times online users. A member with no online record
                            // is skipped silently.
                            Iterator Enum=SendUserDetail.user_list.keySet().iterator();
                        
                            while(Enum.hasNext()) {
                                UserRecord user_obj=SendUserDetail.user_list.get(Enum.next());
                                String c_user_host=user_obj.UNAME+"@"+user_obj.HNAME;
                            
                                if(c_user_host.equalsIgnoreCase(tmp_userhost)) {
                                    // Keyed by IP, so two members that share an IP leave only one
                                    // entry, holding the last PORT written.
                                    htable.put(user_obj.IP,String.valueOf(user_obj.PORT));
                                    break;
                                }
                            }
                        }
                        // Only the first line whose name matches is used; later lines with the
                        // same first word are ignored.
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                // If the FileInputStream constructor threw, fins is still null here; the close
                // call then throws and the empty catch absorbs it.
                try {
                    fins.close();
                } catch (Exception e) {
                }
            }
        }
        return htable;
    }
    
     /**
      * Opens a frmMail form for the group and registers it in GlobalVar.FormObj under a key taken
      * from the current time.
      */
     public void Announcement(String gname) {
        Date dateobj=new Date();
        // The key uses a 12-hour clock to the second with no AM/PM marker, for example "03:07:09".
        // The same key is therefore produced twice a day, and by any two calls within one second.
        String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
        frmMail obj=new frmMail(1, true, "", null, "", "", key, 2, gname, false, "",accessMain);
        GlobalVar.FormObj.put(key, obj);
    }
    
    /**
     * Returns the text before "<<" on each line, trimmed, so "Sales team << a@h1" gives "Sales
     * team". This is the full label, while setGroups keeps only the first word "Sales".
     */
    public Vector getGroupNames() {
    File fileobj=new File(GlobalVar.group_path.trim() + "OM002.dat");
    Vector vec=new Vector();
    
    if(fileobj.exists()) {
        FileInputStream fins = null;
        try {
            fins=new FileInputStream(fileobj);
            byte buf[]=new byte[fins.available()];
            fins.read(buf);

            String own_group=new String(buf);
            StringTokenizer token=new StringTokenizer(own_group, "\n");

            while(token.hasMoreTokens()) {
                try {
                    String own_grp=token.nextToken().trim();
                    String split_group[]=own_grp.split("<<");
                    // A blank line trims to "", and splitting "" gives [""], so the vector gets an
                    // empty entry. A failure on one line is caught here, so the other lines are
                    // still read.
                    vec.add(split_group[0].trim());
                } catch (Exception e) {}
            }
        } catch (Exception e) {
        } finally {
            try {
                fins.close();
            } catch (Exception e) {}
        }
    }
     return vec;
    }
    
     /**
      * Adds the visible online members of group gname to the GroupForm that is already stored in
      * GlobalVar.GChat under key. Each member gets a GIV and a tree entry. This does the same work
      * as GCForm's non-first branch, written inline.
      */
     public void setGroupUser(String gname, String key) {
        String path=GlobalVar.group_path.trim();
        File fileobj=new File(path + "OM002.dat");
        
        if(fileobj.exists()) {
            FileInputStream fins=null;
            try {
                fins=new FileInputStream(fileobj);
                byte buf[]=new byte[fins.available()];
                fins.read(buf);
                String own_groups=new String(buf);
                StringTokenizer token=new StringTokenizer(own_groups, "\n");

                while(token.hasMoreTokens()) {
                    String grp=token.nextToken().trim();
                    // This loop does not skip blank lines. On a blank line tokenizer.nextToken()
                    // throws NoSuchElementException, and the outer catch ends the whole scan.
                    String split_grp[]=grp.split("<<");
                    StringTokenizer tokenizer=new StringTokenizer(split_grp[0].trim());
                    String own_grp=tokenizer.nextToken().trim();

                    if(gname.trim().equalsIgnoreCase(own_grp)) {
                        StringTokenizer userathost=new StringTokenizer(split_grp[1].trim(), "|");
                
                        while(userathost.hasMoreTokens()) {
                            String tmp_userhost=userathost.nextToken().trim();
                    
                            Iterator Enum=SendUserDetail.user_list.keySet().iterator();
                    
                            while(Enum.hasNext()) {
                                UserRecord user_obj=SendUserDetail.user_list.get(Enum.next());
                                boolean visible=true;
                        
                                // A new lsproFilter is created for every record checked; the
                                // record is kept only if isVisible accepts its GNAME.
                                if(GlobalVar.lspro) {
                                    lsproFilter obj2=new lsproFilter(); //-------------------> LSPRO Filter
                                    visible=obj2.isVisible(user_obj.GNAME);
                                }
                                
                                if(visible) {
                                    String c_user_host=user_obj.UNAME+"@"+user_obj.HNAME;
                            
                                    if(c_user_host.equalsIgnoreCase(tmp_userhost)) {
                                        String group_name=user_obj.GNAME;
                                        String dname=user_obj.DNAME;
                                        String ip_address=user_obj.IP;

                                        // The form must already be registered under key.trim(). If
                                        // it is not, obj is null, the call below throws, and the
                                        // outer catch stops all further members.
                                        GroupForm obj=GlobalVar.GChat.get(key.trim());
                                        
                                        // With SERVER_ID 1 the member is addressed by IP.
                                        // Otherwise it is addressed by L_UID and sendRemoteGIV is
                                        // used.
                                        if(GlobalVar.SERVER_ID == 1) {
                                            obj.new sendGIV(ip_address);   // Sending GIV to Local User
                            
                                            if(GlobalVar.sort==1) 
                                                obj.addTree(group_name,dname+"^"+ip_address);
                                            else if(GlobalVar.sort==2) {
                                                if(user_obj.GENDER.equalsIgnoreCase("M"))
                                                    obj.addTree("MALE",dname+"^"+ip_address);
                                                else
                                                    obj.addTree("FEMALE",dname+"^"+ip_address);
                                            }
                                            else
                                                obj.addTree("Online Users",dname+"^"+ip_address);
                                        } 
                                        else {  
                                            obj.sendRemoteGIV(user_obj.L_UID);
                                            if(GlobalVar.sort==1)
                                                obj.addTree(group_name,dname+"^"+user_obj.L_UID);
                                            else if(GlobalVar.sort==2) {
                                                if(user_obj.GENDER.equalsIgnoreCase("M"))
                                                    obj.addTree("MALE",dname+"^"+user_obj.L_UID);
                                                else
                                                    obj.addTree("FEMALE",dname+"^"+user_obj.L_UID);
                                            }
                                            else
                                                obj.addTree("Online Users",dname+"^"+user_obj.L_UID);
                                        }
                                        // Stops after the first record that matches this member.
                                        // If two records share one user@host, only the one
                                        // iterated first is added.
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        catch (Exception e) {
        } finally {
            try {
                fins.close();
            } catch (Exception e) {}
        }
      }
    }

    /**
     * Returns a map from each matched, visible member's IP to a Vector of [user@host + "||U",
     * DNAME, PORT as a string]. For example, "a@h1" on port 5000 gives ["a@h1||U", its DNAME,
     * "5000"].
     */
    public Hashtable SendMail(String gname) {
        String path=GlobalVar.group_path.trim();
        File fileobj=new File(path + "OM002.dat");
        Hashtable htable=new Hashtable();
        
        if(fileobj.exists()) {
            FileInputStream fins=null;
            try	{
                fins=new FileInputStream(fileobj);
                byte buf[]=new byte[fins.available()];
                fins.read(buf);
                String own_groups=new String(buf);
                StringTokenizer token=new StringTokenizer(own_groups, "\n");
                
                while(token.hasMoreTokens()) {
                    String grp=token.nextToken().trim();
                    String split_grp[]=grp.split("<<");
                    StringTokenizer tokenizer=new StringTokenizer(split_grp[0].trim());
                    String own_grp=tokenizer.nextToken().trim();

                    if(gname.trim().equalsIgnoreCase(own_grp)) {
                        StringTokenizer userathost=new StringTokenizer(split_grp[1].trim(), "|");
                    
                        while(userathost.hasMoreTokens()) {
                            String tmp_userhost=userathost.nextToken().trim();
                        
                            Iterator Enum=SendUserDetail.user_list.keySet().iterator();
                        
                            while(Enum.hasNext()) {
                                UserRecord user_obj=SendUserDetail.user_list.get(Enum.next());
                                boolean visible=true;
                                
                                if(GlobalVar.lspro) {
                                    lsproFilter obj2=new lsproFilter(); //-------------------> LSPRO Filter
                                    visible=obj2.isVisible(user_obj.GNAME);
                                }
                                if(visible) {
                                    String c_user_host=user_obj.UNAME + "@" + user_obj.HNAME;
                        
                                    if(c_user_host.equalsIgnoreCase(tmp_userhost)) {
                                        Vector mail_vec=new Vector();
                                        mail_vec.add(c_user_host+"||U");
                                        mail_vec.add(user_obj.DNAME);
                                        mail_vec.add(String.valueOf(user_obj.PORT));
                                        // Keyed by IP, so members that share an IP overwrite each
                                        // other and only the last one is kept.
                                        htable.put(user_obj.IP, mail_vec);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }		
            } catch (Exception e) {
            } finally {
                try {
                    fins.close();
                } catch (Exception e) {}
            }
        }
        return htable;
    }
    
    /**
     * Starts a group chat with either every online user (gname "All Users") or the members of
     * gname. The first user added creates the GroupForm, and every later user is added to that
     * same form.
     */
    public void groupChat(String gname) {
        Date dateobj=new Date();
        // The "a" adds the AM/PM marker, so the time looks like "03:07:09PM". This is unlike the
        // "hh:mm:ss" key used by Announcement.
        String time=new SimpleDateFormat("hh:mm:ssa").format(dateobj);
        int serverid=GlobalVar.SERVER_ID;
        
        if(serverid == 1) {
            String key="K" + GlobalVar.ip.trim() + ":14110" + "-" + time;
            // lkey has the form compared against each record's IP, so the local user's own entry
            // is left out of "All Users".
            String lkey="K"+GlobalVar.ip.trim();
            // flag is true only until the first GCForm call, so exactly one GroupForm is created
            // per chat. After that, GCForm appends to the stored one.
            boolean flag=true;
            
            // The exact, case-sensitive text "All Users" selects every online user, without
            // lsproFilter. Any other text is looked up in OM002.dat.
            if(gname.trim().equals("All Users")) {
                Iterator Enum=SendUserDetail.user_list.keySet().iterator();
                
                while(Enum.hasNext()) {
                    try {
                        // A failure on one record is caught inside the loop, so the other users
                        // are still added.
                        UserRecord user_obj=SendUserDetail.user_list.get(Enum.next().toString().trim());
                        String ip_address=user_obj.IP; 
                   
                        if(!lkey.equalsIgnoreCase(ip_address)) {
                            GCForm(user_obj, key, flag, ip_address);
                            if(flag)
                                flag=false;
                        }
                    } catch (Exception e) {}
                }
            }
            else {
                String path=GlobalVar.group_path.trim();
                File fileobj=new File(path + "OM002.dat");
                
                if(fileobj.exists()) {
                    FileInputStream fins=null;
                    try	{
                        fins=new FileInputStream(fileobj);
                        byte buf[]=new byte[fins.available()];
                        fins.read(buf);
                        String own_groups=new String(buf);
                        StringTokenizer token=new StringTokenizer(own_groups, "\n");

                        while(token.hasMoreTokens()) {
                            String grp = token.nextToken().trim();
                            String split_grp[] = grp.split("<<");
                            StringTokenizer tokenizer = new StringTokenizer(split_grp[0].trim());
                            String own_grp = tokenizer.nextToken().trim();

                            if (gname.trim().equalsIgnoreCase(own_grp)) {
                                StringTokenizer userathost = new StringTokenizer(split_grp[1].trim(), "|");

                                while (userathost.hasMoreTokens()) {
                                    String tmp_userhost = userathost.nextToken().trim();

                                    Iterator Enum = SendUserDetail.user_list.keySet().iterator();

                                    while (Enum.hasNext()) {
                                        UserRecord user_obj = SendUserDetail.user_list.get(Enum.next());
                                        String c_user_host=user_obj.UNAME + "@" + user_obj.HNAME;

                                        if (c_user_host.equalsIgnoreCase(tmp_userhost)) {
                                            // Local mode addresses the member by IP. The remote
                                            // branch below passes L_UID instead.
                                            GCForm(user_obj, key, flag, user_obj.IP);
                                            if(flag)
                                                flag=false;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }		
                    } catch (Exception e) {
                    } finally {
                        try {
                            fins.close();
                        } catch (Exception e) {}
                    }
                }
            }
        }
        else {
            // SERVER_ID 2 takes its own key from the object returned by getLSObject(). Any other
            // non-1 value takes it from GlobalVar.rs_obj.remoteKey.
            String _ServerKey = "";

            if (serverid == 2)
                _ServerKey = accessMain.getLSObject().Server_Key.trim();
            else
                _ServerKey = GlobalVar.rs_obj.remoteKey;		

            // For example, a server key "S1" at 3:07:09 PM gives "S1_03:07:09PM".
            String key=_ServerKey + "_" + time;
            boolean flag=true;
            if(gname.trim().equals("All Users")) {
                HashMap htable=SendUserDetail.user_list;
                Iterator Enum = htable.keySet().iterator();
                
                while(Enum.hasNext()) {
                    String tmp_key=Enum.next().toString().trim();
                    // Here self-exclusion compares the server key with the user_list map key. The
                    // local branch compares a record's IP instead.
                    if(!_ServerKey.equalsIgnoreCase(tmp_key)) {
                        try {
                            UserRecord user_obj=(UserRecord)htable.get(tmp_key);
                            boolean visible=true;
                        
                            if(GlobalVar.lspro) {
                                lsproFilter obj2=new lsproFilter(); //-------------------> LSPRO Filter
                                visible=obj2.isVisible(user_obj.GNAME);
                            }
                            if(visible) {
                                // Remote chats pass L_UID as the address that GCForm stores in the
                                // tree and sends the GIV to.
                                GCForm(user_obj, key, flag, user_obj.L_UID);
                                if(flag)
                                    flag=false;                     
                            }
                        } catch (Exception e) {}
                    }
                }	
            }
            else {
                String path = GlobalVar.group_path.trim();
                // chat_flag plays the same role as flag: it turns false after the first member
                // opens the form.
                boolean chat_flag = true;
                File fileobj = new File(path + "OM002.dat");

                if (fileobj.exists()) {
                    FileInputStream fins = null;
                    try {
                        fins = new FileInputStream(fileobj);
                        byte buf[] = new byte[fins.available()];
                        fins.read(buf);
                        String own_groups = new String(buf);
                        StringTokenizer token = new StringTokenizer(own_groups, "\n");

                        while (token.hasMoreTokens()) {
                            String grp = token.nextToken().trim();
                            String split_grp[] = grp.split("<<");
                            StringTokenizer tokenizer = new StringTokenizer(split_grp[0].trim());
                            String own_grp = tokenizer.nextToken().trim();

                            if (gname.trim().equalsIgnoreCase(own_grp)) {
                                StringTokenizer userathost = new StringTokenizer(split_grp[1].trim(), "|");

                                while (userathost.hasMoreTokens()) {
                                    String tmp_userhost = userathost.nextToken().trim();

                                    Iterator Enum = SendUserDetail.user_list.keySet().iterator();

                                    while (Enum.hasNext()) {
                                        Object obj1 = Enum.next();
                                        UserRecord user_obj = SendUserDetail.user_list.get(obj1);
                                        boolean visible = true;

                                        if (GlobalVar.lspro) {
                                            lsproFilter obj2 = new lsproFilter(); //-------------------> LSPRO Filter
                                            visible = obj2.isVisible(user_obj.GNAME);
                                        }
                                        if (visible) {
                                            String c_user_host = user_obj.UNAME + "@" + user_obj.HNAME;

                                            if (c_user_host.equalsIgnoreCase(tmp_userhost)) {
                                                // A failure for one member breaks only the record
                                                // scan for that member; the next member is still
                                                // processed.
                                                try {
                                                    GCForm(user_obj, key, chat_flag, user_obj.L_UID);
                                                    if (chat_flag) 
                                                        chat_flag = false;
                                                    break;
                                                } catch (Exception e) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Unlike the other catches in this class, this failure is printed to
                        // standard output and not swallowed silently.
                        System.out.println(e);
                    } finally {
                        try {
                            fins.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }
    
    /**
     * When chat_flag is true, creates and registers the GroupForm for key and opens its window
     * with the first user. Otherwise, adds the user to the form already stored under key. rkey is
     * the address used both for the GIV and for the "DNAME^rkey" tree leaf.
     */
    private void GCForm(UserRecord user_obj, String key,boolean chat_flag, String rkey) {
        String group_name = user_obj.GNAME;
        String dname = user_obj.DNAME;

        if (chat_flag) {
            GroupForm obj = new GroupForm(key.trim(), false,accessMain);
            // The form is stored in GChat before ChatWindow runs, so later non-first calls for the
            // same trimmed key can find it.
            GlobalVar.GChat.put(key.trim(), obj);

            // The folder rule is the same as in setGroupUser: GNAME for sort 1, MALE/FEMALE by
            // GENDER for sort 2, and "Online Users" otherwise.
            if (GlobalVar.sort == 1)
                obj.ChatWindow(dname, group_name, 1, false,rkey);
            else if (GlobalVar.sort == 2) {
                if (user_obj.GENDER.equalsIgnoreCase("M"))
                    obj.ChatWindow(dname, "MALE", 1, false,rkey);
                else
                    obj.ChatWindow(dname, "FEMALE", 1, false,rkey);
            }
            else
                obj.ChatWindow(dname, "Online Users", 1, false,rkey);
        }
        else {
            try {
                GroupForm obj=GlobalVar.GChat.get(key.trim());
                // GIV is sent with the inner sendGIV class in SERVER_ID 1 mode and with
                // sendRemoteGIV otherwise. It is sent before the user is added to the tree.
                if(GlobalVar.SERVER_ID==1)
                    obj.new sendGIV(rkey); // Sending GIV to Local User
                else
                    obj.sendRemoteGIV(rkey);
                 if (GlobalVar.sort == 1)
                    obj.addTree(group_name, dname + "^" + rkey);
                 else if (GlobalVar.sort == 2) {
                    if (user_obj.GENDER.equalsIgnoreCase("M"))
                        obj.addTree("MALE", dname + "^" + rkey);
                    else
                        obj.addTree("FEMALE", dname + "^" + rkey);
                 }
                else
                  obj.addTree("Online Users", dname + "^" + rkey);
             
            }catch(Exception e){}
        }
    }
 
    /**
     * Delivers the pending message and file held by the OfflineMessage registered in
     * frmMail.announ_obj under key to each visible, online member of gname. The sender's own entry
     * is skipped.
     */
    public void SendOffline(String gname, String key) {
        String path=GlobalVar.group_path.trim();
        File fileobj=new File(path+"OM002.dat");
        
        if(fileobj.exists()) {
            FileInputStream fins=null;
            try {
                fins=new FileInputStream(fileobj);
                byte buf[]=new byte[fins.available()];
                fins.read(buf);
                String own_groups=new String(buf);
                StringTokenizer token=new StringTokenizer(own_groups, "\n");

                // current_key is built in the same form as receiverkey below: "K" + ip matches a
                // record's IP in SERVER_ID 1 mode, and the server key matches an L_UID otherwise.
                String current_key="";
                if(GlobalVar.SERVER_ID == 1)
                    current_key="K"+GlobalVar.ip.trim();
                else if(GlobalVar.SERVER_ID == 2)
                    current_key=accessMain.getLSObject().Server_Key.trim();
                else 
                    current_key=GlobalVar.rs_obj.remoteKey.trim();

                while(token.hasMoreTokens()) {
                    String grp=token.nextToken().trim();
                    String split_grp[]=grp.split("<<");
                    StringTokenizer tokenizer=new StringTokenizer(split_grp[0].trim());
                    String own_grp=tokenizer.nextToken().trim();

                    if(gname.trim().equalsIgnoreCase(own_grp)) {
                        StringTokenizer userathost=new StringTokenizer(split_grp[1].trim(), "|");
                    
                        while(userathost.hasMoreTokens()) {
                            String tmp_userhost=userathost.nextToken().trim();
                        
                            Iterator Enum=SendUserDetail.user_list.keySet().iterator();
                        
                            while(Enum.hasNext()) {
                                UserRecord user_obj=SendUserDetail.user_list.get(Enum.next());
                                boolean visible=true;
                            
                                if(GlobalVar.lspro) {
                                    lsproFilter obj2=new lsproFilter(); //-------------------> LSPRO Filter
                                    visible=obj2.isVisible(user_obj.GNAME);
                                }
                                if(visible) {
                                    String c_user_host=user_obj.UNAME+"@"+user_obj.HNAME;
                            
                                    if(c_user_host.equalsIgnoreCase(tmp_userhost)) {
                                        // The receiver is identified by L_UID, except in SERVER_ID
                                        // 1 mode, where the record's IP is used.
                                        String receiverkey = user_obj.L_UID;

                                        if(GlobalVar.SERVER_ID == 1)
                                            receiverkey=user_obj.IP;

                                        // The break sits inside this check. When the matched
                                        // record is the sender, the scan goes on through the
                                        // remaining records and can match another record with the
                                        // same user@host.
                                        if(!current_key.equalsIgnoreCase(receiverkey)) {
                                            OfflineMessage obj=(OfflineMessage) frmMail.announ_obj.get(key.trim());

                                            // obj.keys records every receiver already served by
                                            // this OfflineMessage. A receiver listed twice in the
                                            // group, or listed in an earlier call, gets the
                                            // message and file only once.
                                            if (!obj.keys.contains(receiverkey)) {
                                                obj.keys.add(receiverkey);
                                                // The message is sent before the file for each new
                                                // receiver.
                                                obj.SendOnlineMessage(receiverkey);
                                                obj.SendOnlineFile(receiverkey);
                                            }
                                            break;
                                        }
                                    }  
                                }
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    fins.close();
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Routes an announcement, held by the SendAnnounce registered in frmMail.announ_obj under key,
     * to the visible members of gname. Users on another server are queued on obj.user_obj, and
     * direct users get a SendFiles transfer. current_key is taken only from the server objects, so
     * this path expects SERVER_ID 2 or a remote server.
     */
    public void ServerAnnounce(String gname, Hashtable htable, String sec, String files, String rtf, String key) {
        String path=GlobalVar.group_path.trim();
        File fileobj=new File(path+"OM002.dat");
        
        if(fileobj.exists()) {
            FileInputStream fins=null;
            try	{
                fins=new FileInputStream(fileobj);
                byte buf[]=new byte[fins.available()];
                fins.read(buf);
                String own_groups=new String(buf);
                StringTokenizer token=new StringTokenizer(own_groups, "\n");
                String current_key="";
                
                if(GlobalVar.SERVER_ID==2)
                    current_key=accessMain.getLSObject().Server_Key.trim();
                else
                    current_key=GlobalVar.rs_obj.remoteKey.trim();
                while(token.hasMoreTokens()) {
                    String grp=token.nextToken().trim();
                    String split_grp[]=grp.split("<<");
                    StringTokenizer tokenizer=new StringTokenizer(split_grp[0].trim());
                    String own_grp=tokenizer.nextToken().trim();

                    if(gname.trim().equalsIgnoreCase(own_grp)) {
                        StringTokenizer userathost=new StringTokenizer(split_grp[1].trim(), "|");
                        // The SendAnnounce is fetched once, only after the group line is found. If
                        // no group matches, nothing is touched.
                        SendAnnounce obj=(SendAnnounce) frmMail.announ_obj.get(key.trim());
                        while(userathost.hasMoreTokens()) {
                            String tmp_userhost=userathost.nextToken().trim();
                        
                            Iterator Enum=SendUserDetail.user_list.keySet().iterator();
                        
                            while(Enum.hasNext()) {
                                UserRecord user_obj=SendUserDetail.user_list.get(Enum.next());
                                boolean visible=true;
                            
                                if(GlobalVar.lspro) {
                                    lsproFilter obj2=new lsproFilter(); //-------------------> LSPRO Filter
                                    visible=obj2.isVisible(user_obj.GNAME);
                                }
                                if(visible) {
                                
                                    String c_user_host=user_obj.UNAME+"@"+user_obj.HNAME;
                            
                                    if(c_user_host.equalsIgnoreCase(tmp_userhost)) {
                                        String receiverkey=user_obj.L_UID;
                                        
                                        if(!current_key.equalsIgnoreCase(receiverkey)) {
                                            // L_UID is split on "_" into a prefix and an id. For
                                            // example, "0_17" adds "17" to remote_user, while
                                            // "3_17" calls setLinkUser("3", "17"). An L_UID with
                                            // no "_" makes l_uid[1] throw, which ends the whole
                                            // scan.
                                            String l_uid[]=receiverkey.split("_");
                                            
                                            // Users whose SERVER field is "true" are not contacted
                                            // here; they are only recorded on obj.user_obj for
                                            // later sending. remote_user is checked before adding,
                                            // so it never gets a duplicate id.
                                            if(user_obj.SERVER.equals("true")) {
                                                if(l_uid[0].trim().equals("0")) {
                                                    if(!obj.user_obj.remote_user.contains(l_uid[1].trim()))
                                                        obj.user_obj.remote_user.add(l_uid[1].trim());
                                                }
                                                else 
                                                    obj.user_obj.setLinkUser(l_uid[0].trim(),l_uid[1].trim());

                                            }
                                            else if(accessMain.getLSObject().loc_server) {
                                                // When the server object reports loc_server, a
                                                // non-server user is recorded in others by its id
                                                // instead of being contacted directly.
                                                if(!obj.user_obj.others.contains(l_uid[1].trim()))
                                                    obj.user_obj.others.add(l_uid[1].trim());
                                            }
                                            else {
                                                String tmpstr = user_obj.IP;
                                                // The first character of the stored IP is dropped to
                                                // get the address SendFiles connects to.
                                                String sendip = tmpstr.substring(1, tmpstr.length());

                                                // obj.user_key lists the addresses already sent to
                                                // for this announcement, so each address gets at
                                                // most one SendFiles, even across calls that use the
                                                // same SendAnnounce.
                                                if (!obj.user_key.contains(sendip)) {
                                                    obj.user_key.add(sendip);
                                                    int sendport = user_obj.PORT;

                                                    if(GlobalVar.SERVER_ID == 2)
                                                        new SendFiles(sendip, sendport, htable, rtf, sec, files, "", current_key,"A","LOW",false, false, false, accessMain);
                                                    else
                                                        new SendFiles(sendip, sendport, htable, rtf, sec, files, "", sendip + ":" + sendport, "A", "LOW", false, false, false, accessMain);
                                                }
                                            }
                                        }
                                    }
                                } 
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    fins.close();
                } catch (Exception e) {}
            }
        }
    }    
    
    /**
     * Routes a group mail, held by the SendMail registered in frmMail.announ_obj under key, to the
     * visible members of gname. Every member except the sender is first recorded as a reader, and
     * is then queued or sent to using the same three-way split as ServerAnnounce. The "M" type and
     * the caller's priority and date go to SendFiles.
     */
    public void SendMail(String gname,Hashtable htable, String files, String rtf,String key,String subject,String priority,String date) {
        String path=GlobalVar.group_path.trim();
        File fileobj=new File(path+"OM002.dat");
        
        if(fileobj.exists()) {
            FileInputStream fins=null;
            try	{
                fins=new FileInputStream(fileobj);
                byte buf[]=new byte[fins.available()];
                fins.read(buf);
                String own_groups=new String(buf);
                StringTokenizer token=new StringTokenizer(own_groups, "\n");
                String current_key="";
                
                // Like ServerAnnounce, this takes current_key from the server object in SERVER_ID
                // 2 mode and from rs_obj.remoteKey otherwise.
                if(GlobalVar.SERVER_ID==2)
                    current_key=accessMain.getLSObject().Server_Key.trim();
                else
                    current_key=GlobalVar.rs_obj.remoteKey.trim();
                
                while(token.hasMoreTokens()) {
                    String grp=token.nextToken().trim();
                    String split_grp[]=grp.split("<<");
                    StringTokenizer tokenizer=new StringTokenizer(split_grp[0].trim());
                    String own_grp=tokenizer.nextToken().trim();

                    if(gname.trim().equalsIgnoreCase(own_grp)) {
                        StringTokenizer userathost=new StringTokenizer(split_grp[1].trim(), "|");
                        // The SendMail looked up here is the serviceTool class, not one of this
                        // class's SendMail methods.
                        SendMail obj=(SendMail) frmMail.announ_obj.get(key.trim());
                        Vector sent_ip=new Vector();
                        
                        while(userathost.hasMoreTokens()) {
                            String tmp_userhost=userathost.nextToken().trim();
                        
                            Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                        
                            while(Enum.hasNext()) {
                                UserRecord user_obj=SendUserDetail.user_list.get(Enum.next());
                                boolean visible=true;
                            
                                if(GlobalVar.lspro) {
                                    lsproFilter obj2=new lsproFilter(); //-------------------> LSPRO Filter
                                    visible=obj2.isVisible(user_obj.GNAME);
                                }
                                if(visible) {
                                    String c_user_host=user_obj.UNAME+"@"+user_obj.HNAME;
                            
                                    if(c_user_host.equalsIgnoreCase(tmp_userhost)) {
                                        String receiverkey = user_obj.L_UID;
                                        
                                        if(!current_key.equalsIgnoreCase(receiverkey)) {
                                            String userathostname=c_user_host+"||U";
                                
                                            // readuser and display_name are filled for every
                                            // non-self member before routing, and each check stops
                                            // duplicates. A user matched twice therefore appears
                                            // once in each list.
                                            if(!obj.readuser.contains(userathostname.trim())) 
                                                obj.readuser.add(userathostname.trim());
                                        
                                            String user_dname=user_obj.DNAME;
                                        
                                            if(!obj.display_name.contains(user_dname.trim()))
                                                obj.display_name.add(user_dname.trim());
                                            
                                            // As in ServerAnnounce, "0_<id>" goes to remote_user
                                            // and "<prefix>_<id>" goes to setLinkUser(prefix, id).
                                            String l_uid[]=receiverkey.split("_");
                                            
                                            if(user_obj.SERVER.equals("true")) {
                                                if(l_uid[0].trim().equals("0")) {
                                                    if(!obj.user_obj.remote_user.contains(l_uid[1].trim()))
                                                        obj.user_obj.remote_user.add(l_uid[1].trim());
                                                }
                                                else {
                                                    obj.user_obj.setLinkUser(l_uid[0].trim(),l_uid[1].trim());
                                                }
                                            }
                                            else if(accessMain.getLSObject().loc_server) {
                                                // others is checked before adding, so each id
                                                // appears in it only once.
                                                if(!obj.user_obj.others.contains(l_uid[1].trim()))
                                                    obj.user_obj.others.add(l_uid[1].trim());
                                            }
                                            else {
                                                // sent_ip holds the addresses already sent to in
                                                // this call, so each address gets one SendFiles.
                                                String tmpstr=user_obj.IP;
                                                // As in ServerAnnounce, the first character of the
                                                // stored IP is dropped to get the address to send
                                                // to.
                                                String sendip=tmpstr.substring(1,tmpstr.length());
                                                if(!sent_ip.contains(sendip.trim())) {
                                                    sent_ip.add(sendip.trim());
                                                int send_port=user_obj.PORT;
                                                // In SERVER_ID 2 mode the sender key is read again
                                                // from the server object. Otherwise it is the
                                                // receiver's "ip:port", as in ServerAnnounce.
                                                if(GlobalVar.SERVER_ID==2) 
                                                    new SendFiles(sendip.trim(), send_port, htable, rtf.trim(), subject, files,date,accessMain.getLSObject().Server_Key.trim(), "M", priority.trim(), false, false, false,accessMain);
                                                else
                                                    new SendFiles(sendip.trim(),send_port, htable,rtf.trim(),subject, files,date, sendip.trim()+":"+send_port,"M",priority.trim(), false,false,false,accessMain);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            catch (Exception e) {
            } finally {
                try {
                    fins.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Returns the first whitespace-separated word of each line, which is the same name that the
     * lookup methods compare gname against. "Sales team << a@h1" gives "Sales".
     */
    public Vector setGroups() {
        File fileobj = new File(GlobalVar.group_path.trim() + "OM002.dat");
        Vector vec = new Vector();

        if(fileobj.exists()) {
            FileInputStream fins = null;
            try {
                fins = new FileInputStream(fileobj);
                byte buf[] = new byte[fins.available()];
                fins.read(buf);

                String own_groups = new String(buf);
                StringTokenizer token = new StringTokenizer(own_groups, "\n");

                while(token.hasMoreTokens()) {
                    try {
                        String own_group = token.nextToken().trim();
                        String split_group[] = own_group.split("<<");
                        StringTokenizer tokenizer = new StringTokenizer(split_group[0].trim());
                        // On a blank line nextToken() throws; the inner catch skips only that
                        // line, so unlike getGroupNames no empty entry is added.
                        vec.add(tokenizer.nextToken().trim());
                    } catch (Exception e) {}
                }
            } catch (Exception e) {
            } finally {
                try {
                    fins.close();
                } catch (Exception e) {}
            }
        }

       // If the file is missing or cannot be read, the vector is returned empty rather than null.
       return vec;
    }    
}

/*
 * Delivers a composed mail to the recipients named in a comma-separated list, and keeps the
 * sender's sent copy and the offline recipients' copies as XML text files. send splits the list.
 * The names "All Users" and "Online Users" reach every known user except this host, while any
 * other entry is resolved one at a time as a gender keyword, a local group written with "(", a
 * global group, a known user's display or group name, or an offline user; each online delivery
 * goes through SendFiles. Every delivered recipient is appended to the shared readuser and
 * display_name strings, which fill the READUSERS element of the stored copies. sent_ip keeps the
 * addresses already served by the local-group and named-user paths, so a user reached twice
 * through those paths gets the mail once. When a global group is involved, a five-second Swing
 * timer writes the sent copy after the group has been asked for its members, instead of it being
 * written at once.
 */
package mail;

import announcement.SendFiles;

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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Timer;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineRecord;

import settings.GroupUser;

public class SendLocalMail
{
    /**
     * Swing timer for the delayed sent-copy write; every send call replaces it, and it is started
     * only when an entry matches a global group.
     */
    Timer global_timer;
    /**
     * XML of the sent copy built by send. The timer listener reads this field when it fires, not
     * when it is created, so it sees the version built by the latest pass.
     */
    public String writeContent;
    /**
     * Recipients delivered so far, each as "UNAME@HNAME||U;" (a local group supplies its own entry
     * followed by ";"). It goes into READUSERS before the "<<" separator. send only appends to it
     * and never clears it, so it keeps growing across calls on the same instance.
     */
    public String readuser="";
    /**
     * Display names that pair with readuser, each followed by ";", placed after "<<" in READUSERS;
     * like readuser, it is only ever appended to.
     */
    public String display_name="";
    /**
     * Addresses already sent to by the local-group and named-user paths. Each of those sends
     * checks it first to avoid a second delivery, and send never empties it.
     */
    public Vector sent_ip = new Vector();
    private MainInterface accessMain;
    /**
     * Keeps the main window object, which is handed to the helper objects this class creates for
     * sending, group lookup and reloading the sent box.
     */
    public SendLocalMail(MainInterface mainObj) {
        
        accessMain = mainObj;
        
    }
    /**
     * Sends one mail. str is the recipient list, buf the body and fileTable a map from attachment
     * name to source path. files fills the FILE element of offline copies and filePath that of the
     * sent copy. filename names each .oml file written, addressbar fills FROM, and key names the
     * compose form in GlobalVar.FormObj and the global-group request. cdate goes into DATE
     * unchanged.
     */
    public void send(String str, String buf, String mailsubject, String files, String priority, String cdate, Hashtable fileTable, String filename, String addressbar, String key,String filePath) 
    {
        // A blank or whitespace-only list does nothing at all, not even remove the form entry.
        if (!str.trim().equals(""))
        {
            StringTokenizer token1 = null;
            // stores the sent copy with the recipients gathered once the global group send has had time to run
            ActionListener global_listener = new ActionListener()
            {
                // Rebuilds the sent copy from writeContent, putting in the readuser and
                // display_name values current at firing time in place of the ones stored when
                // writeContent was built.
                public void actionPerformed(ActionEvent ae)
                {
                    // Both tags must be present in writeContent. The copy keeps everything up to
                    // and including "<READUSERS>" (11 characters) and everything from
                    // "</READUSERS>" on, with the current recipient strings placed between them.
                    int startIndex = writeContent.indexOf("<READUSERS>");
                    int endIndex = writeContent.indexOf("</READUSERS>");
                    String first = writeContent.substring(0, startIndex + 11);
                    first = first + readuser + "<<" + display_name;
                    first = first + writeContent.substring(endIndex, writeContent.length());
                    // This file name comes from the DATE element rather than from the filename
                    // argument. "<DATE>" is 6 characters, so the text between the tags is taken
                    // and every '/', space and ':' is dropped; a DATE of "ab/cd ef:gh" gives
                    // "MAILabcdefgh.oml".
                    startIndex = writeContent.indexOf("<DATE>");
                    endIndex = writeContent.indexOf("</DATE>");
                    String cdate = writeContent.substring(startIndex + 6, endIndex);
                    char[] ch = cdate.toCharArray();
                    String current_date = "";
                    for (int j = 0; j < ch.length; j++)
                    {
                        if ((ch[j] != '/') && (ch[j] != ' ') && (ch[j] != ':'))
                        {
                            current_date+=ch[j];
                        }
                    }
                    String filename = "MAIL"+current_date+".oml";
                    String file_path="";
                    // Windows keeps the data folder under the user's My Documents folder and other
                    // systems keep it directly under the home directory; each write in this method
                    // makes the same choice.
                    String osname = System.getProperty("os.name");
                    if(osname.trim().startsWith("Windows"))
                        file_path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
                    else
                        file_path = System.getProperty("user.home")+File.separator+"OMessenger";
                    // mkdir creates only the Mailsend folder itself, one level below the data
                    // folder.
                    File file = new File(file_path+File.separator+"Mailsend");
                    if(!file.exists())
                        file.mkdir();
                    FileOutputStream fout = null;
                    try
                    {
                        // A plain FileOutputStream replaces any earlier file with the same name
                        // rather than appending.
                        fout =new FileOutputStream(file_path+File.separator+"Mailsend"+File.separator+filename);
                        fout.write(first.getBytes());
                        
                    }
                    catch(Exception e)
                    {
                        try
                        {
                            fout.close();
                        }
                        catch(Exception e1){}
                    }
                    finally
                    {
                        try
                        {
                            fout.close();
                        }
                        catch(Exception e1){}
                    }
                    // Reloads the sent box from the data folder. It then stops the timer, so the
                    // write happens once, and clears both the stored global-group data and the
                    // compose form under key.
                    new MailPanelDesign(accessMain).loadSentBox(file_path,false);
                    ((Timer)ae.getSource()).stop();
                    new SendUserDetail(accessMain).removeGlobalGroup(key.trim());
                    GlobalVar.FormObj.remove(key.trim());
                }
            };
            // javax.swing.Timer repeats by default and fires on the Swing event thread; the
            // listener stops it after its first run.
            global_timer = new Timer(5000, global_listener);
            // Stays true unless some entry matches a global group. It decides whether the sent
            // copy is written at once and whether the form entry is removed at the end of send.
            boolean global_flag = true;
            // Each comma-separated entry is trimmed, so "a, b" yields "a" and "b".
            token1 = new StringTokenizer(str, ",");
            Vector vec = new Vector();
            while (token1.hasMoreTokens()){
                vec.add(token1.nextToken().trim());
            }


            // Named recipients only; the else branch handles the two broadcast names.
            if (!vec.contains("All Users")&&!vec.contains("Online Users")){

                 // Copy stored for offline recipients, with files in FILE. It is built once,
                 // before the loop, so its READUSERS holds readuser and display_name as they stood
                 // before this call added anyone.
                 String fileContent = "<?xml version=\"1.0\"?><MAILXML><DATE>";
                 fileContent+=cdate;
                 fileContent+="</DATE> <FROM>";
                 fileContent+=addressbar.trim();
                 fileContent+="</FROM><SUBJECT>";
                 fileContent+=mailsubject;
                 fileContent+="</SUBJECT> <MESSAGE>";
                 fileContent+=buf;
                 fileContent+="</MESSAGE> <FILE> ";
                 fileContent+=files;
                 fileContent+="</FILE>";
                 fileContent+="<PRIORITY>"+priority.trim()+"</PRIORITY>";
                 fileContent+="<READUSERS>"+readuser+"<<"+display_name+"</READUSERS></MAILXML>";

                 // Entries are resolved in list order, and the sent copy is rebuilt at the end of
                 // every pass.
                 for (int i = 0; i < vec.size(); i++)
                 {
                    String user_name = vec.get(i).toString().trim();
                    // The gender keywords, in any letter case, reach every known user whose GENDER
                    // is "M" or "F". These two paths do not consult or update sent_ip.
                    if(user_name.equalsIgnoreCase("MALE")||user_name.equalsIgnoreCase("FEMALE"))
                    {
                        Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                        // This host's own entry in user_list is keyed by "K" plus its IP, so
                        // skipping that key keeps the mail from being sent back to the sender.
                        String address,localip = "K"+GlobalVar.ip.trim();
                        String key1;
                        String ip;
                        int port;
                        UserRecord user_obj;
                        if(user_name.equalsIgnoreCase("MALE"))
                        {
                            while ( Enum.hasNext() ) 
                            {   key1 = Enum.next().toString().trim();
                                if(!key1.equalsIgnoreCase(localip))
                                {try
                                {
                                    user_obj = SendUserDetail.user_list.get(key1);
                                    // An exception for one user is swallowed and the loop goes on
                                    // with the next user.
                                    if(user_obj.GENDER.equalsIgnoreCase("M"))
                                    {
                                        readuser += user_obj.UNAME+"@"+user_obj.HNAME+"||U;";
                                        display_name += user_obj.DNAME+";";
                                        address = user_obj.IP;
                                        
                                        // The stored IP starts with one character that is dropped
                                        // before the address goes to SendFiles. The reply address
                                        // is this host's IP with port 14110, and the type is "M".
                                        ip = address.substring(1,address.length());
                                        port = user_obj.PORT;
                                        new SendFiles(ip, port, fileTable, buf.trim(), mailsubject, files, cdate,GlobalVar.ip.trim()+":14110", "M", priority.trim(), false, false,false,accessMain);   
                                        
                                    }
                                }catch(Exception e){}
                                    
                                }
                            }
                        }
                        else
                        {
                            while ( Enum.hasNext() ) 
                            {   key1 = Enum.next().toString().trim();
                                if(!key1.equalsIgnoreCase(localip))
                                {
                                try
                                {
                                    user_obj = SendUserDetail.user_list.get(key1);
                                    // Same steps as the male branch, but it selects GENDER "F".
                                    if(user_obj.GENDER.equalsIgnoreCase("F"))
                                    {
                                        readuser += user_obj.UNAME+"@"+user_obj.HNAME+"||U;";
                                        display_name += user_obj.DNAME+";";
                                        address = user_obj.IP;
                                        
                                        ip = address.substring(1,address.length());
                                        port = user_obj.PORT;
                                        new SendFiles(ip, port, fileTable, buf.trim(), mailsubject, files, cdate,GlobalVar.ip.trim()+":14110", "M", priority.trim(), false, false,false,accessMain);   
                                        
                                    }
                                }catch(Exception e){}
                                }
                            }
                        }
                  }
                 else
                 {
                        // An entry containing "(" after some text is a local group, and the text
                        // before the first "(" is its name, so "team(x)" looks up "team".
                        StringTokenizer tokenizer = new StringTokenizer(user_name, "(");
                        // flag stays true only if no path below claims the entry, and a true flag
                        // sends the entry to the offline lookup.
                        boolean flag = true;
                        if (tokenizer.countTokens() > 1)
                        {
                            // Cleared even when the group proves empty, so a local-group entry
                            // never reaches the offline lookup.
                            flag = false;
                            // The returned table maps an address to a Vector holding the readuser
                            // entry, the display name and the port text, read below by index 0, 1
                            // and 2.
                            Hashtable htable = new SendLocalGroup(accessMain).SendMail(tokenizer.nextToken().trim());
                            Enumeration Enum = htable.keys();
                            while ( Enum.hasMoreElements() ) 
                            {
                                String key1 = Enum.nextElement().toString().trim();
                                // Skips addresses already served earlier in this call, or in an
                                // earlier call on this instance.
                                if(!sent_ip.contains(key1.trim()))
                                {
                                    sent_ip.add(key1.trim());   
                                    Vector tmp_vec = (Vector)htable.get(key1);
                                    String port_no = tmp_vec.get(2).toString().trim();
                                    readuser+=tmp_vec.get(0).toString().trim()+";";
                                    display_name+=tmp_vec.get(1).toString().trim()+";";
                                    // The address key has one leading character that is stripped,
                                    // as with user IPs, and the port text is parsed as an int.
                                    String ip = key1.substring(1, key1.length());
                                    int port = Integer.parseInt(port_no);
                                    new SendFiles(ip, port, fileTable, buf.trim(), mailsubject, files, cdate,GlobalVar.ip.trim()+":14110", "M", priority.trim(), false, false,false,accessMain);   
                                }

                            }
                        }
                        else
                        {

                            // A global group is not expanded here. The mail parts are stored under
                            // key and a request goes out, and the timer writes the sent copy
                            // later.
                            Vector global_vec = new GroupUser(accessMain).getGlobalGroups();
                            if (global_vec.contains(user_name.trim()))
                            {
                                flag = false;
                                global_flag = false;
                                // Seven items in fixed order: the marker "Mail", the trimmed body,
                                // the attachment table, files, the subject, the priority and the
                                // date.
                                Vector ggu_vec = new Vector();
                                ggu_vec.add("Mail");
                                ggu_vec.add(buf.trim());
                                ggu_vec.add(fileTable);
                                ggu_vec.add(files);
                                ggu_vec.add(mailsubject);
                                ggu_vec.add(priority.trim());
                                ggu_vec.add(cdate.trim());
                                new SendUserDetail(accessMain).setGlobalGroup(key.trim(), ggu_vec);
                                // Request text: '8', this host's IP and ":14110", then the group
                                // name and the key, each preceded by "<D<". Group g and key k give
                                // '8' + ip + ":14110<D<g<D<k".
                                String ggu = new StringBuilder().append('8').append(GlobalVar.ip.trim()).append(":14110").append("<D<").append(user_name.trim()).append("<D<").append(key.trim()).toString();
                                new SendUserDetail(accessMain).send(ggu);
                                // The timer fires five seconds later. global_flag is false from
                                // here on, so later passes skip the immediate sent-copy write.
                                global_timer.start();
                            }
                            else if(!user_name.trim().equalsIgnoreCase(GlobalVar.dname.trim())){

                            Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                            while ( Enum.hasNext() ) 
                            { try
                                {
                                    // Each known user is checked for a display-name match first,
                                    // then a group-name match; an exception for one user is
                                    // swallowed.
                                    UserRecord user_obj = SendUserDetail.user_list.get(Enum.next().toString().trim());
                                    String displayname = user_obj.DNAME;
                                    String groupname = user_obj.GNAME;
                                    // A display-name match sends to that one user and stops the
                                    // search at the first match, even when the address was already
                                    // served.
                                    if (displayname.equalsIgnoreCase(user_name.trim())){
                                        flag = false;
                                        String address = user_obj.IP;
                                        if(!sent_ip.contains(address.trim()))
                                        {
                                            sent_ip.add(address.trim());
                                            readuser += user_obj.UNAME+"@"+user_obj.HNAME+"||U;";
                                            display_name += user_obj.DNAME+";";
                                            String ip = address.substring(1,address.length());
                                            int port = user_obj.PORT;
                                            new SendFiles(ip, port, fileTable, buf.trim(), mailsubject, files, cdate,GlobalVar.ip.trim()+":14110", "M", priority.trim(), false, false,false,accessMain);
                                        }
                                        break;
                                    }
                                    else if (groupname.equalsIgnoreCase(user_name.trim()))
                                    {
                                        flag = false;
                                        String address = user_obj.IP;
                                        if(!sent_ip.contains(address.trim()))
                                        {
                                            sent_ip.add(address.trim());
                                            readuser += user_obj.UNAME+"@"+user_obj.HNAME+"||U;";
                                            display_name += user_obj.DNAME+";";
                                            String ip = address.substring(1,address.length());
                                            int port = user_obj.PORT;
                                            new SendFiles(ip, port, fileTable, buf.trim(), mailsubject, files, cdate,GlobalVar.ip.trim()+":14110", "M", priority.trim(), false, false,false,accessMain);
                                        }
                                    }
                                }catch(Exception e){}
                            }
                        }

                            // The entry matched nothing above, so it is looked up among offline
                            // users by display name.
                            if (flag)
                            {
                                String file_path,osname;
                                HashMap offline = SendUserDetail.OffLineHash;
                                Iterator Enum = offline.keySet().iterator();
                                while(Enum.hasNext())
                                {
                                    OfflineRecord rec = (OfflineRecord) offline.get(Enum.next().toString().trim());
                                    if (rec.DNAME.equalsIgnoreCase(user_name.trim()))
                                    {
                                        String user_host = rec.UNAME+"@"+rec.HNAME;
                                        // The offline copy is written only if the compose form
                                        // stored under key lists this user's "UNAME@HNAME" in
                                        // user_host_, so that form must be present in
                                        // GlobalVar.FormObj.
                                        frmMail obj = (frmMail) GlobalVar.FormObj.get(key.trim());
                                        if (obj.user_host_.contains(user_host))
                                        {
                                            // The loop does not stop here, so each offline record
                                            // with this display name that passes the form check
                                            // gets its own copy.
                                            readuser+=rec.UNAME+"@"+rec.HNAME+"||U;";
                                            display_name+=user_name+";";
                                            flag = false;

                                            osname = System.getProperty("os.name");
                                            file_path="";
                                            if(osname.trim().startsWith("Windows"))
                                                file_path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
                                            else
                                                file_path = System.getProperty("user.home")+File.separator+"OMessenger";
                                            // Creates the Offline folder, then a folder for this
                                            // user named "UNAME@HNAME", and saves the copy there
                                            // under filename.
                                            new File(file_path+File.separator+"Offline").mkdir();
                                            file_path+=File.separator+"Offline"+File.separator+rec.UNAME+"@"+rec.HNAME;
                                            new File(file_path).mkdir();
                                            FileOutputStream fos = null,attachStream;
                                            try
                                            {
                                                fos = new FileOutputStream(file_path.trim()+File.separator+filename.trim());
                                                fos.write(fileContent.getBytes());
                                            }
                                            catch(Exception e)
                                            {
                                                try
                                                {
                                                    fos.close();
                                                }
                                                catch(Exception e2){}
                                            }
                                            finally
                                            {
                                                try
                                                {
                                                    fos.close();
                                                }
                                                catch(Exception e3){}
                                            }
                                           // Copies each attachment from its source path in
                                           // fileTable to a file named by its key inside the
                                           // user's offline folder.
                                           FileInputStream fis = null;
                                           String path,fileKey;int j,rm,rm_byte,avail;byte[] content;
                                           Enumeration fileEnum = fileTable.keys();
                                           while(fileEnum.hasMoreElements())
                                           {
                                               attachStream = null;fis = null;
                                               try
                                               {
                                                   fileKey = fileEnum.nextElement().toString().trim();
                                                   path = (String)fileTable.get(fileKey);
                                                   fis = new FileInputStream(path);
                                                   // available() is used as the file length, and
                                                   // reading goes in 4000-byte chunks. 9500 bytes gives
                                                   // rm = 2 full chunks and a last read of 1500 bytes;
                                                   // 4000 bytes or fewer is read into a single buffer
                                                   // of that size.
                                                   avail = fis.available();
                                                   attachStream = new FileOutputStream(file_path.trim()+File.separator+fileKey.trim());
                                                   if(avail>4000)
                                                   {
                                                       rm = avail/4000;
                                                       for(j=1;j<=rm;j++)
                                                       {
                                                           content = new byte[4000];
                                                           fis.read(content);
                                                           attachStream.write(content);
                                                       }
                                                       rm_byte = avail-(rm*4000);
                                                       if(rm_byte>0)
                                                       {
                                                           content = new byte[rm_byte];
                                                           fis.read(content);
                                                           attachStream.write(content);
                                                       }
                                                   }
                                                   else
                                                   {
                                                       content = new byte[avail];
                                                       fis.read(content);
                                                       attachStream.write(content);
                                                   }
                                               }
                                               catch(Exception e2)
                                               {
                                                   try
                                                   {
                                                       attachStream.close();
                                                   }
                                                   catch(Exception e3){}
                                                   try
                                                   {
                                                       fis.close();
                                                   }
                                                   catch(Exception e3){}
                                               }
                                               finally
                                               {
                                                   try
                                                   {
                                                       attachStream.close();
                                                   }
                                                   catch(Exception e2){}
                                                   try
                                                   {
                                                       fis.close();
                                                   }
                                                   catch(Exception e2){}
                                               }
                                           }
                                       }
                                   }
                               }
                            }
                        }
                 }
                    // Still inside the loop: after each entry the sent copy is rebuilt with
                    // filePath in FILE and every recipient gathered so far, so the last pass holds
                    // the full list.
                    writeContent="";
                    writeContent = "<?xml version=\"1.0\"?><MAILXML><DATE>";
                    writeContent+=cdate;
                    writeContent+="</DATE> <FROM>";
                    writeContent+=addressbar.trim();
                    writeContent+="</FROM><SUBJECT>";
                    writeContent+=mailsubject;
                    writeContent+="</SUBJECT> <MESSAGE>";
                    writeContent+=buf;
                    writeContent+="</MESSAGE> <FILE> ";
                    writeContent+=filePath.trim();
                    writeContent+="</FILE>";
                    writeContent+="<PRIORITY>"+priority.trim()+"</PRIORITY>";
                    writeContent+="<READUSERS>"+readuser+"<<"+display_name+"</READUSERS></MAILXML>";
                    // Until a global group is met, each pass overwrites the same file under
                    // filename and reloads the sent box. After that, only the timer writes the
                    // copy.
                    if(global_flag)
                    {
                        String file_path="";
                        String osname = System.getProperty("os.name");
                        if(osname.trim().startsWith("Windows"))
                            file_path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
                        else
                            file_path = System.getProperty("user.home")+File.separator+"OMessenger";
                        File file = new File(file_path+File.separator+"Mailsend");
                        if(!file.exists())
                            file.mkdir();
                        FileOutputStream fout = null;
                            try
                            {
                                fout =new FileOutputStream(file.getAbsolutePath()+File.separator+filename);
                                fout.write(writeContent.getBytes());
                            }
                            catch(Exception e)
                            {
                                try
                                {
                                    fout.close();
                                }
                                catch(Exception e1){}
                            }
                            finally
                            {
                                try
                                {
                                    fout.close();
                                }
                                catch(Exception e1){}
                            }
                        new MailPanelDesign(accessMain).loadSentBox(file_path,false);
                    }
            }
            }
            else
            {
                // Broadcast branch: each user_list entry except this host's own key is sent to,
                // with no sent_ip check.
                String address,localip;
                Iterator Enum = null;
                Vector ip_vec = new Vector();
                Enum = SendUserDetail.user_list.keySet().iterator();
                localip = "K"+GlobalVar.ip.trim();
                while ( Enum.hasNext() ) 
                { try
                    {
                        String key1 = Enum.next().toString().trim();
                        if(!key1.equalsIgnoreCase(localip))
                        {
                            UserRecord user_obj = SendUserDetail.user_list.get(key1);
                            readuser += user_obj.UNAME+"@"+user_obj.HNAME+"||U;";
                            display_name += user_obj.DNAME+";";
                            address = user_obj.IP;
                            // The address is kept here with its leading character; the offline
                            // step compares each record's IP against these values.
                            ip_vec.add(address);
                            String ip = address.substring(1,address.length());
                            int port = user_obj.PORT;
                            new SendFiles(ip, port, fileTable, buf.trim(), mailsubject, files, cdate,GlobalVar.ip.trim()+":14110", "M", priority.trim(), false, false,false,accessMain);
                        }
                    }catch(Exception e){}
                } 
                // Only "All Users" also stores copies for offline users.
                if(vec.contains("All Users"))
                {
                    String file_path,osname;
                    osname = System.getProperty("os.name");
                    file_path = "";
                    if(osname.trim().startsWith("Windows"))
                        file_path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
                    else
                        file_path = System.getProperty("user.home")+File.separator+"OMessenger";
                    new File(file_path+File.separator+"Offline").mkdir();
                    file_path = file_path+File.separator+"Offline"+File.separator;

                    // Each getOffline entry holds a display name before a "^S#" marker, and the
                    // name is cut at that marker's index, so the marker must be present.
                    Vector off_vec = accessMain.getOffline();
                    HashMap offline = SendUserDetail.OffLineHash;
                    // This offline copy is built after the online sends, so its READUSERS already
                    // lists every online recipient of the broadcast.
                    String fileContent = "<?xml version=\"1.0\"?><MAILXML><DATE>";
                    fileContent+=cdate;
                    fileContent+="</DATE> <FROM>";
                    fileContent+=addressbar.trim();
                    fileContent+="</FROM><SUBJECT>";
                    fileContent+=mailsubject;
                    fileContent+="</SUBJECT> <MESSAGE>";
                    fileContent+=buf;
                    fileContent+="</MESSAGE> <FILE> ";
                    fileContent+=files;
                    fileContent+="</FILE>";
                    fileContent+="<PRIORITY>"+priority.trim()+"</PRIORITY>";
                    fileContent+="<READUSERS>"+readuser+"<<"+display_name+"</READUSERS></MAILXML>";
                    FileInputStream fis = null;
                    FileOutputStream fos = null,attachStream = null;
                    String Path,fileKey,off_name,tmpstr;
                    int pos,j,rm,rm_byte,avail;
                    byte[] content;
                    for(int i=0;i<off_vec.size();i++)
                    {
                        tmpstr = off_vec.get(i).toString().trim();
                        // An entry "name^S#x" gives off_name "name".
                        pos = tmpstr.indexOf("^S#");
                        off_name = tmpstr.substring(0,pos);
                        Enum = offline.keySet().iterator();
                        while(Enum.hasNext())
                        {
                            OfflineRecord rec = (OfflineRecord) offline.get(Enum.next().toString().trim());
                            if (off_name.equalsIgnoreCase(rec.DNAME))
                            {
                                // A record whose IP was already sent to online, or was already
                                // given a copy in this loop, is passed over, and the search goes
                                // on with the next record.
                                if(ip_vec.contains(rec.IP))
                                    continue;
                                readuser+=rec.UNAME+"@"+rec.HNAME+"||U;";
                                display_name+=rec.DNAME+";";
                                try
                                {
                                    // The IP is recorded before anything is written, so a later
                                    // entry resolving to the same record is skipped even if this
                                    // write fails.
                                    ip_vec.add(rec.IP);
                                    new File(file_path+rec.UNAME+"@"+rec.HNAME).mkdir();
                                    fos = new FileOutputStream(file_path.trim()+rec.UNAME+"@"+rec.HNAME+File.separator+filename.trim());
                                    fos.write(fileContent.getBytes());
                                    // The chunked copy works as in the named path. Here one try
                                    // covers the whole user, so a failing attachment ends copying
                                    // for that user.
                                    if(!fileTable.isEmpty())
                                    {
                                        Enumeration fileEnum = fileTable.keys();
                                        while(fileEnum.hasMoreElements())
                                        {
                                            fileKey = fileEnum.nextElement().toString().trim();
                                            Path = (String)fileTable.get(fileKey);
                                            fis = new FileInputStream(Path);
                                            avail = fis.available();
                                            attachStream = new FileOutputStream(file_path.trim()+rec.UNAME+"@"+rec.HNAME+File.separator+fileKey.trim());
                                            if(avail>4000)
                                            {
                                                rm = avail/4000;
                                                for(j=1;j<=rm;j++)
                                                {
                                                    content = new byte[4000];
                                                    fis.read(content);
                                                    attachStream.write(content);
                                                }
                                                rm_byte = avail-(rm*4000);
                                                if(rm_byte>0)
                                                {
                                                    content = new byte[rm_byte];
                                                    fis.read(content);
                                                    attachStream.write(content);
                                                }
                                            }
                                            else
                                            {
                                                content = new byte[avail];
                                                fis.read(content);
                                                attachStream.write(content);
                                            }
                                            attachStream.close();
                                            fis.close();
                                         }
                                    }
                                }
                                catch(Exception e){}
                                finally
                                {
                                    try
                                    {
                                        fos.close();
                                    }
                                    catch(Exception e1){}
                                    try
                                    {
                                        attachStream.close();
                                    }
                                    catch(Exception e1){}
                                    try
                                    {
                                        fis.close();
                                    }
                                    catch(Exception e1){}
                                }
                               // For each offline name, only the first record that matches and is
                               // not skipped gets the copy.
                               break;
                            }
                        }
                    }
                }
                // The sent copy, as for named recipients, lists everyone gathered above.
                writeContent = "<?xml version=\"1.0\"?><MAILXML><DATE>"+cdate+"</DATE> <FROM>"+addressbar.trim()+"</FROM><SUBJECT>"+mailsubject
                        +"</SUBJECT> <MESSAGE>"+buf+"</MESSAGE> <FILE> "+filePath.trim()+"</FILE><PRIORITY>"+priority.trim()+"</PRIORITY>"
                        +"<READUSERS>"+readuser+"<<"+display_name+"</READUSERS></MAILXML>";
                // The broadcast's sent copy is written at once, because global_flag stays true in
                // this branch.
                String file_path = System.getProperty("user.home")+File.separator+"OMessenger";
                if(System.getProperty("os.name").trim().startsWith("Windows"))
                    file_path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
                new File(file_path+File.separator+"Mailsend").mkdir();
                // try-with-resources closes the stream. A failed write is ignored, and the sent
                // box is reloaded anyway.
                try(FileOutputStream fout = new FileOutputStream(file_path+File.separator+"Mailsend"+File.separator+filename))
                {
                    fout.write(writeContent.getBytes());
                }
                catch(Exception e){}
                new MailPanelDesign(accessMain).loadSentBox(file_path,false);
            }
                // Removes the compose form entry unless a global group was met. In that case the
                // timer removes it after writing the sent copy.
                if (global_flag)
                {
                    GlobalVar.FormObj.remove(key.trim());
                }
            }
        }
    }

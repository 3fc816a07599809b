/*
 * Turns one composed mail into deliveries for each recipient named in a comma-separated address
 * string, then files a sent copy and an optional log entry. The ten-argument send stores the
 * message parts in fields and resolves each address token against the online user table, gender,
 * local groups, global groups, display names, group names or offline records. Each match is sorted
 * into the buckets of a ServerUsers object or posted straight to a peer's IP and port. The
 * no-argument send then ships attachments, or the text through SendMAL and SendMAL2Others, and
 * writes the sent copy. rm_obj and loc_user carry state between these steps and decide when the
 * mail's entry in frmMail.announ_obj is removed, so the ten-argument send must run first.
 */
package serviceTool;

import Filter.lsproFilter;

import announcement.Send;
import announcement.SendFiles;

import editor.SendUserDetail;
import editor.frmMail;

import groupChat.ServerUsers;

import groupUser.SendLocalGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;

import mail.MailPanelDesign;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineRecord;
import offLine.SendMLF;

import settings.GroupUser;
import settings.Setting;

/**
 * Holds the state of one mail across its sending steps. readuser, display_name, user_key and
 * timerFlag are never cleared in this class, so a second send on the same instance would inherit
 * the first mail's recipients and timer state.
 */
public class SendMail {
    /**
     * Recipient buckets filled during resolution: remote_user for table keys whose first part is
     * 0, link_users through setLinkUser for other prefixes, and others when the local-server flag
     * is set. A new one is created on each call with a non-blank address.
     */
    public ServerUsers user_obj;
    Timer timer;
    /**
     * Stays true until a global group is addressed. After that, the no-argument send runs from the
     * timer instead of at the end of the ten-argument send, and no second timer is started on this
     * instance.
     */
    boolean timerFlag = true;
    /**
     * Set by SendMAL2Others. SendMAL checks it in the rm_obj 4 case, so the pending entry is
     * removed there only after the local-server recipients have been handled.
     */
    boolean loc_user = false;
    String plain,date,subject,files,priority,key,address,rtf_con,filepath;
    /**
     * Entries take the form UNAME@HNAME||U, one per recipient with no duplicates. They are joined
     * with semicolons into the READUSERS element of the sent copy.
     */
    public Vector readuser = new Vector();
    /**
     * Recipient display names, with no duplicates. They are written after the "<<" separator
     * inside READUSERS.
     */
    public Vector display_name = new Vector();
    /**
     * Maps each attachment name to its file path. Whether it is empty decides if the no-argument
     * send takes the file-transfer path or the text-only path.
     */
    Hashtable file_table;
    /**
     * IPs already sent to directly in the display-name and group-name branch. It keeps that branch
     * to one SendFiles per IP across all tokens of the address.
     */
    public Vector user_key = new Vector();
    /**
     * file_obj covers server-side recipients and file_obj1 the local-server others. The removal
     * checks in SendMAL and SendMAL2Others read their fileTable.
     */
    SendFile file_obj,file_obj1;
    /**
     * Set in the no-argument send: 1 means only others, 2 only remote or link users, 4 both, and 3
     * a mail without attachments. It stays 0 when no bucket was filled.
     */
    int rm_obj = 0;

    private MainInterface accessMain;

    public SendMail(MainInterface accessMain){
        this.accessMain = accessMain;
    }

/**
 * Resolves the recipients and sends the direct and offline copies as side effects. buf is the RTF
 * body, kept as rtf_con, and plain is the text body. files lists the attachment names separated by
 * semicolons, htable maps them to paths, and key identifies the mail's form and pending entry. A
 * blank address does nothing at all, and no sent copy is written.
 */
public void send(String address,String buf,String plain,String files,Hashtable htable,String key,String subject,String priority,String date,String filepath){
    this.plain = plain;
    this.date = date;
    this.subject = subject;
    this.files = files;
    this.priority = priority;
    this.key = key;
    this.address = address;
    this.rtf_con = buf;
    this.filepath = filepath;
    this.file_table = htable;
	
    if(!address.trim().equals("")){
	user_obj = new ServerUsers();
        // Tokens are trimmed, so "Ann, Sales(3)" yields "Ann" and "Sales(3)".
        StringTokenizer token = new StringTokenizer(address, ",");
        Vector vec = new Vector();
        while(token.hasMoreTokens()){
            vec.add(token.nextToken().trim());
        }

        // The sender's own key is compared case-insensitively against each table key in every
        // branch below, so the sender never ends up among the recipients.
        String current_key = "";
            if(GlobalVar.SERVER_ID == 2) {
                current_key = accessMain.getLSObject().Server_Key.trim();
            } else {
                current_key = GlobalVar.rs_obj.remoteKey.trim();
            }

        // Either keyword makes the whole address a broadcast, and any other tokens are ignored.
        // Both walk every online entry; "All Users" additionally reaches offline users through the
        // tree below.
        if(vec.contains("All Users") || vec.contains("Online Users")){
            Iterator keys = SendUserDetail.user_list.keySet().iterator();
            while(keys.hasNext()){
                String receiverkey = keys.next().toString().trim();
                if(!current_key.equalsIgnoreCase(receiverkey)){
                UserRecord user_object = SendUserDetail.user_list.get(receiverkey);
                boolean visible = true;
                // With lspro set, users whose group the filter hides are skipped entirely.
                if(GlobalVar.lspro){
                    visible = new lsproFilter().isVisible(user_object.GNAME);
                }
                if(visible){
				String userathost = user_object.UNAME+"@"+user_object.HNAME + "||U";
                    if(!readuser.contains(userathost.trim())){
                        readuser.add(userathost.trim());
                    }
                    String user_dname = user_object.DNAME;
                    if(!display_name.contains(user_dname.trim())){
                        display_name.add(user_dname.trim());
                    }

                    // Table keys are split on underscores. Key "0_15" adds "15" to remote_user,
                    // while "3_15" calls setLinkUser("3","15"). A repeated id is not added twice
                    // to remote_user or others.
                    String[] l_uid = receiverkey.split("_");
                    // Users flagged SERVER "true" go into server buckets for the later batch send.
                    // All other users go to the local-server list or get a direct peer send.
                    if(user_object.SERVER.equalsIgnoreCase("true")){
                        if(l_uid[0].trim().equals("0")){
                            if(!user_obj.remote_user.contains(l_uid[1].trim())){
                                user_obj.remote_user.add(l_uid[1].trim());
                            }
                        }else{
                            user_obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
                        }
                    }else{
                        if(accessMain.getLSObject().loc_server){
                            if(!user_obj.others.contains(l_uid[1].trim())){
                                user_obj.others.add(l_uid[1].trim());
                            }
                        }else{
                            String tmp_ip = user_object.IP;
                            // Drops the first character of the stored IP string before it is used
                            // as a host.
                            String send_ip = tmp_ip.substring(1, tmp_ip.length());
                            int send_port = user_object.PORT;
                            if(GlobalVar.SERVER_ID == 2) {
                                // The last key argument is the local Server_Key when SERVER_ID is
                                // 2, and otherwise the receiver's own "ip:port".
                                new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,accessMain.getLSObject().Server_Key.trim(),"M",priority.trim(),false,false,false,accessMain);
                            }else{
                                new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,send_ip.trim()+":"+send_port,"M",priority.trim(),false,false,false,accessMain);
                            }
                        }
                    }
                }
                }
            }
            // Each child of the node that GetChild returns for the last index carries an offline
            // key after the "^S#" marker. That key is looked up in OffLineHash and delivered
            // through SendOffline.
            if(vec.contains("All Users")){
                int child_count = accessMain.GetChildCount();
                DefaultMutableTreeNode node = accessMain.GetChild(child_count-1);
                for(int i=0; i<node.getChildCount(); i++){
                    String nodeVal = node.getChildAt(i).toString().trim();
                    int pos = nodeVal.indexOf("^S#");
                    String userathost = nodeVal.substring(pos+3, nodeVal.length());
                    OfflineRecord rec = (OfflineRecord)SendUserDetail.OffLineHash.get(userathost.trim());
                    SendOffline(rec);
                }
            }
        }else{
            // Each remaining token is resolved on its own, and one token may match many users.
            for(int i=0; i<vec.size(); i++){
                String name = vec.get(i).toString().trim();
		// True means this token has not been resolved yet. Only then does the offline search at
		// the end of the loop run for it.
		boolean flag = true;
                // Gender keywords match on GENDER case-insensitively. The offline fallback below
                // is never reached for these tokens.
                if(name.equalsIgnoreCase("MALE") || name.equalsIgnoreCase("FEMALE")){
                    Iterator keys = SendUserDetail.user_list.keySet().iterator();
                    if(name.equalsIgnoreCase("MALE")){
                        while(keys.hasNext()){
                            String receiverkey = keys.next().toString().trim();
                            if(!current_key.equalsIgnoreCase(receiverkey)){
                            UserRecord user_object = SendUserDetail.user_list.get(receiverkey);
                            boolean visible = true;
                            if(GlobalVar.lspro){
                                    visible = new lsproFilter().isVisible(user_object.GNAME);
                            }
                            // Only GENDER "M" counts here, and the lspro visibility filter still
                            // applies.
                            if(user_object.GENDER.equalsIgnoreCase("M") && visible){
							String userathost = user_object.UNAME+"@"+user_object.HNAME + "||U";
                                if(!readuser.contains(userathost.trim())){
                                    readuser.add(userathost.trim());
                                }
                                String user_dname = user_object.DNAME;
                                if(!display_name.contains(user_dname.trim())){
                                    display_name.add(user_dname.trim());
                                }
                                String[] l_uid = receiverkey.split("_");
                                if(user_object.SERVER.equalsIgnoreCase("true")){
                                    if(l_uid[0].trim().equals("0")){
                                        if(!user_obj.remote_user.contains(l_uid[1].trim())){
                                            user_obj.remote_user.add(l_uid[1].trim());
                                        }
                                    }else{
                                        user_obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
                                    }
                                }else{
                                    if(accessMain.getLSObject().loc_server){
                                        if(!user_obj.others.contains(l_uid[1].trim())){
                                            user_obj.others.add(l_uid[1].trim());
                                        }
                                    }else{
                                        String tmp_ip = user_object.IP;
                                        String send_ip = tmp_ip.substring(1, tmp_ip.length());
                                        int send_port = user_object.PORT;
                                        if(GlobalVar.SERVER_ID == 2){
                                            new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,accessMain.getLSObject().Server_Key.trim(),"M",priority.trim(),false,false,false,accessMain);
                                        }else{
                                            new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,send_ip.trim()+":"+send_port,"M",priority.trim(),false,false,false,accessMain);
                                        }
                                    }
                                }
                            }
                            }
                        }
                    }else{
                        while(keys.hasNext()){
                            String receiverkey = keys.next().toString().trim();
                            if(!current_key.equalsIgnoreCase(receiverkey)){
                            UserRecord user_object = SendUserDetail.user_list.get(receiverkey);
                            boolean visible = true;
                            if(GlobalVar.lspro){
                                    visible = new lsproFilter().isVisible(user_object.GNAME);
                            }
                            // Same walk as the male branch, but only GENDER "F" counts.
                            if(user_object.GENDER.equalsIgnoreCase("F") && visible){
							String userathost = user_object.UNAME+"@"+user_object.HNAME + "||U";
                                if(!readuser.contains(userathost.trim())){
                                    readuser.add(userathost.trim());
                                }
                                String user_dname = user_object.DNAME;
                                if(!display_name.contains(user_dname.trim())){
                                    display_name.add(user_dname.trim());
                                }
                                String[] l_uid = receiverkey.split("_");
                                if(user_object.SERVER.equalsIgnoreCase("true")){
                                    if(l_uid[0].trim().equals("0")){
                                        if(!user_obj.remote_user.contains(l_uid[1].trim())){
                                            user_obj.remote_user.add(l_uid[1].trim());
                                        }
                                    }else{
                                        user_obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
                                    }
                                }else{
                                    if(accessMain.getLSObject().loc_server){
                                        if(!user_obj.others.contains(l_uid[1].trim())){
                                            user_obj.others.add(l_uid[1].trim());
                                        }
                                    }else{
                                        String tmp_ip = user_object.IP;
                                        String send_ip = tmp_ip.substring(1, tmp_ip.length());
                                        int send_port = user_object.PORT;
                                        if(GlobalVar.SERVER_ID == 2){
                                            new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,accessMain.getLSObject().Server_Key.trim(),"M",priority.trim(),false,false,false,accessMain);
                                        }else{
                                            new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,send_ip.trim()+":"+send_port,"M",priority.trim(),false,false,false,accessMain);
                                        }
                                    }
                                }
                            }
                            }
                        }
                    }
                }else{                                                                                      //not male or female
                        // A token containing "(" names a local group by the text before it, so
                        // "Sales(3)" sends to group "Sales" through SendLocalGroup.
                        StringTokenizer tokenizer = new StringTokenizer(name,"(");
                        if(tokenizer.countTokens() > 1){
					flag = false;
                            new SendLocalGroup(accessMain).SendMail(tokenizer.nextToken().trim(),htable, files, buf, key, subject, priority, date);
                        }else{
                            // Global group names must match exactly after trimming, because
                            // Vector.contains compares with equals.
                            Vector global_vec = new GroupUser(accessMain).getGlobalGroups();
                            if(global_vec.contains(name.trim())){
						flag = false;
						// send() runs once, 5 seconds from now
						if(timerFlag){
							// Only the first global group starts the timer. Later global groups in
							// the same address rely on the timer that is already pending.
							timerFlag = false;
							timer = new Timer(5000,actionListener);
							timer.start();
							}
                                // The mail parts are stored under key through setGlobalGroup
                                // before the request is packed, in the order Mail, plain, subject,
                                // priority, date, files, htable, buf.
                                if(GlobalVar.SERVER_ID == 3){
                                    Vector ggu_vec = new Vector();
                                    ggu_vec.add("Mail");
                                    ggu_vec.add(plain.trim());
                                    ggu_vec.add(subject.trim());
                                    ggu_vec.add(priority);
                                    ggu_vec.add(date);
                                    ggu_vec.add(files);
                                    ggu_vec.add(htable);
                                    ggu_vec.add(buf);

                                    new SendUserDetail(accessMain).setGlobalGroup(key, ggu_vec);

                                    // A char followed by a String concatenates as text. For
                                    // example, remote key "R", group "G" and mail key "K" give
                                    // "9R<D<G<D<K". The other branch uses prefix 8 and the local
                                    // Server_Key.
                                    String ggu = '9'+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+name.trim()+"<D<"+key.trim();
                                    new SendMsg(accessMain).Pack(1, "", ggu, true, true, false);
                                }else{
                                    Vector ggu_vec = new Vector();
                                    ggu_vec.add("Mail");
                                    ggu_vec.add(plain.trim());
                                    ggu_vec.add(subject.trim());
                                    ggu_vec.add(priority);
                                    ggu_vec.add(date);
                                    ggu_vec.add(files);
                                    ggu_vec.add(htable);
                                    ggu_vec.add(buf);

                                    new SendUserDetail(accessMain).setGlobalGroup(key, ggu_vec);

                                    String ggu = '8'+accessMain.getLSObject().Server_Key.trim()+"<D<"+name.trim()+"<D<"+key.trim();
                                    new SendMsg(accessMain).Pack(1, "", ggu, false, true, false);
                                }

                            }else{
                                // Neither a local nor a global group matched, so the token is
                                // tried as a display name or a group name of each online user.
                                HashMap user_table = SendUserDetail.user_list;
                                Iterator en = user_table.keySet().iterator();
                                while(en.hasNext()){            //search for local users
                                    // Any exception while handling one user is swallowed, so that
                                    // user is skipped and the walk continues.
                                    try{
                                    UserRecord user_object = (UserRecord)user_table.get(en.next());
				    String displayname = user_object.DNAME;
				    String gname = user_object.GNAME;
				    String receiverkey = user_object.L_UID;
	
				    if(!current_key.equalsIgnoreCase(receiverkey)){
					// A display-name match ignores the lspro visibility filter. The group-name
					// match below applies it.
					if(displayname.equalsIgnoreCase(name.trim())){
					    flag = false;
					    String userathost = user_object.UNAME+"@"+user_object.HNAME + "||U";
					    if(!readuser.contains(userathost.trim())){
						    readuser.add(userathost.trim());
					    }
					    String user_dname = user_object.DNAME;
					    if(!display_name.contains(user_dname.trim())){
						display_name.add(user_dname.trim());
					    }
					    String[] l_uid = receiverkey.split("_");
					    if(user_object.SERVER.equalsIgnoreCase("true")){
						if(l_uid[0].trim().equals("0")){
						    if(!user_obj.remote_user.contains(l_uid[1].trim())){
							user_obj.remote_user.add(l_uid[1].trim());
						    }
						}else{
						    user_obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
						}
					    }else{
						if(accessMain.getLSObject().loc_server){
						    if(!user_obj.others.contains(l_uid[1].trim())){
							user_obj.others.add(l_uid[1].trim());
						    }
						}else{
						    String tmp_ip = user_object.IP;
						    String send_ip = tmp_ip.substring(1, tmp_ip.length());
						    // A direct send goes out only once per IP, even when several tokens or
						    // users resolve to the same peer.
						    if(!user_key.contains(send_ip)){
							user_key.add(send_ip);
							int send_port = user_object.PORT;
							if(GlobalVar.SERVER_ID == 2) {
							    new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,accessMain.getLSObject().Server_Key.trim(),"M",priority.trim(),false,false,false,accessMain);
							}else{
							    new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,send_ip.trim()+":"+send_port,"M",priority.trim(),false,false,false,accessMain);
							}
						    }
						}
					    }
					}else if(gname.equalsIgnoreCase(name.trim())){
					    boolean visible = true;  
					    if(GlobalVar.lspro){
						visible = new lsproFilter().isVisible(user_object.GNAME);
					    }
					    if(visible){
						flag = false;
						String userathost = user_object.UNAME+"@"+user_object.HNAME + "||U";
						if(!readuser.contains(userathost.trim())){
								readuser.add(userathost.trim());
						}
						String user_dname = user_object.DNAME;
						if(!display_name.contains(user_dname.trim())){
								display_name.add(user_dname.trim());
						}
						String[] l_uid = receiverkey.split("_");
						if(user_object.SERVER.equalsIgnoreCase("true")){
							if(l_uid[0].trim().equals("0")){
								if(!user_obj.remote_user.contains(l_uid[1].trim())){
								    user_obj.remote_user.add(l_uid[1].trim());
								}
							}else{
								user_obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
							}
						}else{
						    if(accessMain.getLSObject().loc_server){
							if(!user_obj.others.contains(l_uid[1].trim())){
								user_obj.others.add(l_uid[1].trim());
							}
						    }else{
							String tmp_ip = user_object.IP;
							String send_ip = tmp_ip.substring(1, tmp_ip.length());
							if(!user_key.contains(send_ip)){
								user_key.add(send_ip);
								int send_port = user_object.PORT;
								if(GlobalVar.SERVER_ID == 2) {
									new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,accessMain.getLSObject().Server_Key.trim(),"M",priority.trim(),false,false,false,accessMain);
								}else{
								    new SendFiles(send_ip.trim(),send_port,htable,buf.trim(),subject,files,date,send_ip.trim()+":"+send_port,"M",priority.trim(),false,false,false,accessMain);
								}
							}
						    }
						}
						}
					}
				    }
                                    }catch(Exception e){}
                                }
                            }
                        }
                        // Reached only when no local group, global group or online user matched.
                        // Offline records are then searched by display name.
                        if(flag){
                            HashMap offline = SendUserDetail.OffLineHash;
                            Iterator keys = offline.keySet().iterator();
                            //search for offline users
                            while(keys.hasNext()){
                                OfflineRecord rec = (OfflineRecord)offline.get(keys.next().toString().trim());
                                if(rec.DNAME.equalsIgnoreCase(name.trim())){
                                    // The mail form for this key supplies user_host_. When that
                                    // list is non-empty, only offline users listed in it get the
                                    // mail.
                                    frmMail formobj = (frmMail) GlobalVar.FormObj.get(key);
                                    String user_host = rec.UNAME+"@"+rec.HNAME;
                                    // With an empty HNAME, the bare UNAME is compared against the
                                    // form's list.
                                    if(rec.HNAME.equals("")){
                                        user_host = rec.UNAME;
                                    }
                                    if(!formobj.user_host_.isEmpty()){
                                        if(formobj.user_host_.contains(user_host.trim())){
                                            SendOffline(rec);
                                        }
                                    }else{
                                        SendOffline(rec);
                                    }
                                }
                            }
                        }
                }
			}
        }
        
        // Runs the second stage at once unless a global group has handed it to the timer.
        if(timerFlag){
		send();
	}
    }
}
/**
 * Runs the deferred stage and then stops the timer. Without stop, a Swing Timer would keep firing
 * every 5 seconds.
 */
ActionListener actionListener = new ActionListener(){
   public void actionPerformed(ActionEvent actionEvent)
   {
	send();
	timer.stop();
   }
};
/**
 * Delivers one offline recipient. When SERVER_ID is 2, it queues the mail and attachments on the
 * server. Otherwise it writes the mail and copies of the attachments into a local per-user Offline
 * folder. The recipient is also recorded in readuser and display_name.
 */
public void SendOffline(OfflineRecord rec){
    try{
        //record the recipient for the read-users list
	String userathost = rec.UNAME+"@"+rec.HNAME + "||U";
        if(!readuser.contains(userathost.trim())){
                readuser.add(userathost.trim());
        }
        String user_dname = rec.DNAME;
        if(!display_name.contains(user_dname.trim())){
                display_name.add(user_dname.trim());
        }
        if(GlobalVar.SERVER_ID == 2){
            String lkey = accessMain.getLSObject().Server_Key.trim();
            // The first character of the recipient's L_UID is compared with the start of the local
            // server key. For example, L_UID "3_20" with key "3_1" sends the RTF body, and
            // otherwise the plain text is sent.
            String s = rec.L_UID.substring(0,1);
            if(lkey.startsWith(s)){
		    if(GlobalVar.lspro){
			// With lspro set, the recipient is identified as L_UID_DNAME. Otherwise it is
			// UNAME@HNAME@DNAME.
			new SendMLF(accessMain).Send2Server(rtf_con.trim(),rec.L_UID,lkey,files,date,subject,priority,"",rec.L_UID+"_"+rec.DNAME,17,"M",false);
		    }else{
			new SendMLF(accessMain).Send2Server(rtf_con.trim(),rec.L_UID,lkey,files,date,subject,priority,"",rec.UNAME+"@"+rec.HNAME+"@"+rec.DNAME,17,"M",false);
		    }
            }else{
		if(GlobalVar.lspro){
			new SendMLF(accessMain).Send2Server(plain.trim(),rec.L_UID,lkey,files,date,subject,priority,"",rec.L_UID+"_"+rec.DNAME,17,"M",false);
		    }else{
			new SendMLF(accessMain).Send2Server(plain.trim(),rec.L_UID,lkey,files,date,subject,priority,"",rec.UNAME+"@"+rec.HNAME+"@"+rec.DNAME,17,"M",false);
		    }
            }
            //send files
            StringTokenizer stoken = new StringTokenizer(files,";");
            while(stoken.hasMoreTokens()){
                String fname = stoken.nextToken().trim();
                // Each attachment name in files is resolved to its path through file_table.
                String filePath = (String)file_table.get(fname);
                // The transfer key joins the counter, "~", the server key and suffix 0. For
                // example, fileid 7 with key "3_1" gives "7~3_10". The counter is bumped right
                // after, so each transfer gets its own key.
                String fkey = FileSend.fileid+"~"+accessMain.getLSObject().Server_Key.trim()+"0";
                FileSend.fileid++;
                SingleFileSend robj = new SingleFileSend(accessMain);
                // The transfer is registered in FileSend.obj before initialize starts it.
                FileSend.obj.put(fkey, robj);
                if(GlobalVar.lspro){
                    robj.initialize(filePath, fkey, fname, true, "", "", false, "M", rec.L_UID,true,false);
                }else{
                    robj.initialize(filePath, fkey, fname, true, "", "", false, "M", rec.UNAME+"@"+rec.HNAME+"@"+rec.DNAME,true,false);
                }
            }
        }else{
            //create dir & file
            char ch[] = date.toCharArray();
            // Slashes, spaces and colons are stripped from the date to build the file name, so
            // "1/2/3 4:5" becomes "MAIL12345.oml".
            String current_date = "";
            for(int j=0;j<ch.length;j++){
                if((ch[j]!='/') && (ch[j]!=' ') && (ch[j]!=':')){
                    current_date += ch[j];
                }
            }
            String filename = "MAIL" + current_date + ".oml";

            String file_path = "";
            String osname = System.getProperty("os.name");
            // On Windows the base folder sits under "My Documents" in the user's home; elsewhere
            // it sits directly in the home folder.
            if(osname.trim().startsWith("Windows")){
                file_path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
            }else{
                file_path = System.getProperty("user.home")+File.separator+"OMessenger";
            }
            // mkdir creates only one level. If the base folder is missing, the output stream below
            // throws and the outer catch ends the call quietly.
            new File(file_path+File.separator+"Offline").mkdir();
            // When SERVER_ID is 3, the folder name also carries the display name.
            if(GlobalVar.SERVER_ID == 3){
                file_path += File.separator+"Offline" + File.separator + rec.UNAME + "@" + rec.HNAME+"@"+rec.DNAME;
            }else{
                file_path += File.separator+"Offline" + File.separator + rec.UNAME + "@" + rec.HNAME;
            }
            new File(file_path).mkdir();

            // The mail is stored as a small XML document. FROM is built from the recipient record,
            // the body is the RTF text, and READUSERS is left empty.
            String fileContent = "<?xml version=\"1.0\"?>\n" + "<MAILXML>\n" + "<DATE>";
             fileContent += date;
             fileContent += "</DATE> <FROM>";
             fileContent += rec.DNAME+"<"+rec.UNAME+"@"+rec.HNAME+">";
             fileContent += "</FROM>\n" + "<SUBJECT>";
             fileContent += subject;
             fileContent += "</SUBJECT>\n" + "<MESSAGE>";
             fileContent += rtf_con;
             fileContent += "</MESSAGE>\n" + "<FILE> ";
             fileContent += files;
             fileContent += "</FILE>\n" ;
             fileContent += "<PRIORITY>"+priority+"</PRIORITY>\n";
             fileContent += "<READUSERS></READUSERS>\n" + "</MAILXML>";
                  // getBytes uses the platform default charset.
                  FileOutputStream fos = new FileOutputStream(file_path.trim()+ File.separator + filename.trim());
                  fos.write(fileContent.getBytes());
                  fos.close();

             //copy files..
             StringTokenizer stoken = new StringTokenizer(files,";");
                  while(stoken.hasMoreTokens()){
                      FileInputStream fis = null;
                      FileOutputStream fout = null;
                      try{
                           String fname = stoken.nextToken().trim();
				           String filePath = (String)file_table.get(fname);

                           fis = new FileInputStream(filePath);
                           fout = new FileOutputStream(file_path.trim()+ File.separator + fname);
                           // Copies the byte count that available reports, in 4000-byte blocks.
                           // For example, 10000 bytes give two full blocks and a 2000-byte
                           // remainder, while 3000 bytes go in a single block.
                           int avail = fis.available();
                           if(avail > 4000){
                               int rm = avail/4000;
                               for(int i=1; i<=rm; i++){
                                   byte content[] = new byte[4000];
                                   fis.read(content);
                                   fout.write(content);
                               }
                               int rm_byte = avail-(rm*4000);
                               if(rm_byte > 0){
                                   byte content[] = new byte[rm_byte];
                                   fis.read(content);
                                   fout.write(content);
                               }
                           }else{
                               byte content[] = new byte[avail];
                               fis.read(content);
                               fout.write(content);
                           }
                      }finally{
                           try{
                                fis.close();
                           }catch(Exception e){}
                           try{
                                fout.close();
                           }catch(Exception e){}
                      }
                  }
        }
    }catch(Exception e){}
}

/**
 * Second stage, which reads the fields and buckets filled by the ten-argument send. It dispatches
 * attachments or text, writes the sent copy into the Mailsend folder, refreshes the sent box, and
 * appends to the day's RTF log when logging is on.
 */
void send(){
    try{
        // With attachments, only file transfers start here. Without attachments, the text goes out
        // at once through SendMAL and then SendMAL2Others.
        if(!file_table.isEmpty()){
            String users = "";
            int count = 0;
            boolean flag = true;
            // Builds the server recipient string. Remote ids are joined with commas and the last
            // one is closed with an underscore. Each link server then adds its key, an underscore,
            // and its ids closed the same way. Remote [5,7] plus link {3:[9]} gives "5,7_3_9_",
            // and count becomes 3.
            if(!user_obj.remote_user.isEmpty()){
                flag = false;
                ArrayList alist = user_obj.remote_user;
                for(int i=0,size=alist.size();i<size;i++){
                    if(((size-1) == i)){
                        users += alist.get(i).toString().trim()+"_";
                    }else{
                    users += alist.get(i).toString().trim()+",";
                    }
                    count++;
                }
            }else{
                // With no remote users the string starts with a bare underscore, so link {3:[9]}
                // alone gives "_3_9_".
                users = "_";
            }
            //link_users
            if(!user_obj.link_users.isEmpty()){
                flag = false;
                Hashtable server_table = user_obj.link_users;
                Enumeration keys = server_table.keys();
                while(keys.hasMoreElements()){
                    String enumKey = keys.nextElement().toString().trim();
                    users += enumKey+"_";
                    Vector vec1 = (Vector)server_table.get(enumKey);
                    for(int i=0,size=vec1.size();i<size;i++){
                        String t = vec1.get(i).toString().trim();
                        if(((size-1) == i)){
                            users += t + "_";
                        }else{
                        users += t + ",";
                        }
                        count++;
                    }
                }
            }
            
            // Maps which buckets are filled to rm_obj: server and others give 4, server only gives
            // 2, and others only gives 1.
            if(!flag){
                if(!user_obj.others.isEmpty()){
                    rm_obj = 4;
                }else{
                    rm_obj = 2;
                }
            }else{
                if(!user_obj.others.isEmpty()){
                    rm_obj = 1;
                }
            }
            if(!flag){
                // Drops the trailing underscore, so "5,7_3_9_" becomes "5,7_3_9".
                String server_users = users.substring(0, users.length()-1);
                Enumeration keys = file_table.keys();
                // Created once per mail, before the per-file loop.
                file_obj = new SendFile(file_table,key,2,false);
                while(keys.hasMoreElements()){
                    String fname = keys.nextElement().toString().trim();
                    String filePath = (String)file_table.get(fname);
                    if(GlobalVar.SERVER_ID == 2){
                        // A single server recipient gets a point-to-point transfer. Its id is
                        // "0_<uid>" for a remote user, or "<server>_<uid>" for the first id of the
                        // first link server. More recipients share one MultipleFileSend per file,
                        // keyed with suffix 1.
                        if(count == 1){
                                String fkey = FileSend.fileid+"~"+accessMain.getLSObject().Server_Key.trim()+"0";
                                FileSend.fileid++;
                                SingleFileSend robj = new SingleFileSend(accessMain);
                                FileSend.obj.put(fkey, robj);
                                String id = "";
                                if(!user_obj.remote_user.isEmpty()){
                                        id = "0"+"_"+user_obj.remote_user.get(0).toString().trim();
                                }else{
                                        Hashtable server_table = user_obj.link_users;
                                        Enumeration keys1 = server_table.keys();
                                        if(keys1.hasMoreElements()){
                                                String enumKey = keys1.nextElement().toString().trim();
                                                id = enumKey+ "_";
                                                Vector vec1 = (Vector)server_table.get(enumKey);
                                                id += vec1.get(0).toString().trim();
                                        }
                                }
                                // The second underscore-separated part of the local Server_Key is
                                // placed between the recipient string and the transfer key.
                                String[] split_key = accessMain.getLSObject().Server_Key.trim().split("_");
                                robj.initialize(filePath, fkey, fname, true, id, key, false, "M", server_users.trim()+"|"+split_key[1].trim()+"|"+fkey,false,false);
                        }else{
                                String fkey = FileSend.fileid+"~"+accessMain.getLSObject().Server_Key.trim()+"1";
                                FileSend.fileid++;
                                String[] split_key = accessMain.getLSObject().Server_Key.trim().split("_");
                                MultipleFileSend obj = new MultipleFileSend(filePath,null,fkey,fname,true,false,key,"M",false,8,server_users.trim()+"|"+split_key[1].trim()+"|"+fkey,accessMain);		//server users
                                FileSend.obj.put(fkey, obj);
                        }
                    }else{
                        if(count == 1){
                                String fkey = FileSend.fileid+"~"+GlobalVar.rs_obj.remoteKey.trim()+"0";
                                FileSend.fileid++;
                                SingleFileSend robj = new SingleFileSend(accessMain);
                                FileSend.obj.put(fkey, robj);
                                String id = "";
                                if(!user_obj.remote_user.isEmpty()){
                                        id = "0"+"_"+user_obj.remote_user.get(0).toString().trim();
                                }else{
                                        Hashtable server_table = user_obj.link_users;
                                        Enumeration keys1 = server_table.keys();
                                        if(keys1.hasMoreElements()){
                                                String enumKey = keys1.nextElement().toString().trim();
                                                id = enumKey+ "_";
                                                Vector vec1 = (Vector)server_table.get(enumKey);
                                                id += vec1.get(0).toString().trim();
                                        }
                                }
                                // Outside SERVER_ID 2 the middle field stays empty, giving
                                // "ids||fkey".
                                robj.initialize(filePath, fkey, fname, true, id, key, false, "M", server_users+"|"+"|"+fkey,false,false);
                        }else{
                                String fkey = FileSend.fileid+"~"+GlobalVar.rs_obj.remoteKey.trim()+"1";
                                FileSend.fileid++;
                                MultipleFileSend obj = new MultipleFileSend(filePath,null,fkey,fname,true,false,key,"M",false,8,server_users+"|"+"|"+fkey,accessMain);
                                FileSend.obj.put(fkey, obj);
                        }
                    }
                }
            }
            
            // Local-server recipients get file transfers only when SERVER_ID is 2. Their ids are
            // joined with commas and sent with mode 14.
            if(GlobalVar.SERVER_ID == 2){
                String lusers = "";
                if(!user_obj.others.isEmpty()){
                    file_obj1 = new SendFile(file_table,key,2,true);
                    ArrayList alist = user_obj.others;
                    for(int i=0,size=alist.size();i<size; i++){
                        lusers += alist.get(i).toString().trim()+",";
                    }
                }
                if(!lusers.trim().equals("")){
                    String loc_users = lusers.substring(0, lusers.length()-1);
                    Enumeration keys = file_table.keys();
                    while(keys.hasMoreElements()){
                        String fname = keys.nextElement().toString().trim();
                        String filePath = (String)file_table.get(fname);
                        String fkey = FileSend.fileid+"~"+accessMain.getLSObject().Server_Key.trim()+"1";
                        FileSend.fileid++;
                        String[] split_key = accessMain.getLSObject().Server_Key.trim().split("_");
                        MultipleFileSend obj = new MultipleFileSend(filePath,null,fkey,fname,true,true,key,"M",true,14,loc_users+"|"+split_key[1].trim()+"|"+fkey,accessMain);
                        FileSend.obj.put(fkey, obj);
                    }
                }
            }
        }else{
            // Text-only mail. SendMAL runs before SendMAL2Others, so the pending entry is removed
            // by SendMAL2Others, which handles code 3.
            rm_obj = 3;
            SendMAL();
            SendMAL2Others();
        }
    }catch(Exception e){
    }

    // The sent copy is written even if the dispatch above failed, because it sits in its own try.
    try {
	char ch[] = this.date.toCharArray();
	String current_date = "";
	for(int j=0;j<ch.length;j++){
	    if((ch[j]!='/') && (ch[j]!=' ') && (ch[j]!=':')){
		current_date += ch[j];
	    }
	}
	String fileName = "MAIL" + current_date + ".oml";
	String writeContent = "<?xml version=\"1.0\"?>\n" + "<MAILXML>\n" + "<DATE>";
	writeContent += this.date;
	writeContent += "</DATE>\n" + "<FROM>";
	// FROM records the address string as typed, and FILE records filepath rather than the names in
	// files.
	writeContent += address.trim();
	writeContent += "</FROM>\n" + "<SUBJECT>";
	writeContent += subject;
	writeContent += "</SUBJECT>\n" + "<MESSAGE>";
	writeContent += rtf_con;
	writeContent += "</MESSAGE>\n" + "<FILE> ";
	writeContent += filepath.trim();
	writeContent += "</FILE>\n" ;
	writeContent += "<PRIORITY>"+priority.trim()+"</PRIORITY>\n";
	String userathost = "";String display_dname = "";
	// Recipients are joined with trailing semicolons. For example, ["a@h||U"] and ["Ann"] give
	// READUSERS "a@h||U;<<Ann;".
	for(int i=0; i<readuser.size();i++){
	    userathost += readuser.get(i).toString().trim() + ";";
	}
	for(int i=0; i<display_name.size();i++){
	    display_dname += display_name.get(i).toString().trim() + ";";
	}
	writeContent += "<READUSERS>" + userathost + "<<" + display_dname + "</READUSERS>\n</MAILXML>";
	FileOutputStream fout = null;
	String file_path = "";
	String osname = System.getProperty("os.name");
	if(osname.trim().startsWith("Windows")){
	    file_path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
	}else{
	    file_path = System.getProperty("user.home")+File.separator+"OMessenger";
	}

	// Creates the Mailsend folder one level deep if it does not exist yet.
	File file = new File(file_path + File.separator + "Mailsend");
	    if(!file.exists()){
	       file.mkdir();
	   }

	try{
	    fout = new FileOutputStream(file.getAbsolutePath()+File.separator + fileName);
	    fout.write(writeContent.getBytes());

        }catch(Exception e){
        }finally{
	     try{
		 fout.close();
	     }catch(Exception e){
	     }
        }
	// Reloads the sent box from the base folder so the new copy shows up.
	new MailPanelDesign(accessMain).loadSentBox(file_path,false);
	} catch (Exception e) {
	 }

   // Takes the second and third space-separated parts of the date as the time, so "d t AM" gives
   // "t AM". With fewer than three parts nextToken throws, and the exception leaves send since
   // this code sits outside any try.
   StringTokenizer token = new StringTokenizer(date," ");
   token.nextToken();
   String time = token.nextToken().trim()+" "+token.nextToken();
   RTFEditorKit kit=new RTFEditorKit();
   // Logging stays on unless the LogCheck preference is set to false.
   boolean Log = Setting._pref.getBoolean("LogCheck", true);

   if(Log){
	    OutputStream out = null;
	    try{
		    Date dateobj =new Date();
		    String date = new SimpleDateFormat("yyyyMMdd").format(dateobj);
		    String path = GlobalVar.LogfilePath;
		    // The stream opens in append mode, so each mail adds to the day's file.
		    out = new FileOutputStream(path.trim()+"/Log@"+date+".rtf",true);

		    Document  doc = new DefaultStyledDocument();
		    // The time is wrapped in # marks in the header line.
		    doc.insertString(doc.getLength(),"Mail Time : #" + time + "# ------------------------------\n", null);
		    doc.insertString(doc.getLength(),"Mail to : "+address+"\n",null);
		    if(subject.equals("")){
			     doc.insertString(doc.getLength(),"Subject : "+"<No Subject>"+"\n",null);
		    }else{
			     doc.insertString(doc.getLength(),"Subject : "+subject+"\n",null);
		    }
		    if(!files.equals("")){
			      doc.insertString(doc.getLength(),"Files Attached: "+files+"\n",null);
		    }
		    // The header is written as its own RTF document. The body is then appended as a second
		    // document in the same stream.
		    kit.write(out,doc,0,doc.getLength());

		    StyledDocument std = new DefaultStyledDocument();
		    // rtf_con is parsed as RTF into a styled document before it is written again, so the
		    // body's formatting carries into the log.
		    char chr[] = rtf_con.toCharArray();
		    CharArrayReader read = new CharArrayReader(chr);
		    kit.read(read,std,0);
		    std.insertString(std.getLength(),"\n",null);
		    kit.write(out,std,0,std.getLength());

	  }catch(Exception e){
	  }finally{
		     try{out.close();}catch(Exception e){}
	  }
   }

}


/**
 * Sends the text to server recipients. Each link server gets one request listing its ids with mode
 * 2, and remote users get one request. Afterwards the pending entry is removed for rm_obj 2, or
 * for 4 once local transfers are done and SendMAL2Others has run.
 */
public void SendMAL(){
    if(!user_obj.link_users.isEmpty()){ //SENDING MAIL..
        Hashtable htable = user_obj.link_users;
        Enumeration keys = htable.keys();
        while(keys.hasMoreElements()){
            try{
                String enumKey = keys.nextElement().toString().trim();
                Vector vec = (Vector)htable.get(enumKey);
                String uid = "";
                // Ids are joined with semicolons and the trailing one is cut, so [9,11] becomes
                // "9;11".
                for(int i=0; i<vec.size();i++){
                    uid += vec.get(i).toString().trim() + ";";
                }
                if(!uid.trim().equals("")){
                    String userid = uid.trim().substring(0,uid.length()-1);
                    if(GlobalVar.SERVER_ID ==2){
                        // When SERVER_ID is 2, the local Server_Key is sent with flag false;
                        // otherwise the remote key is sent with flag true.
                        new Send(accessMain).Send2Server(plain, subject, files, enumKey, userid, 2, false,accessMain.getLSObject().Server_Key.trim(),date,"M",priority);
                    }else{
                        new Send(accessMain).Send2Server(plain, subject, files, enumKey, userid, 2, true,GlobalVar.rs_obj.remoteKey.trim(),date,"M",priority);
                    }
                }
            }catch(Exception e){}
        }
    }
    if(!user_obj.remote_user.isEmpty()){					//SEND MAIL TO REMOTE USERS.
        ArrayList alist = user_obj.remote_user;
        // One remote user is sent with mode 2, and several are sent together with mode 3 as a
        // semicolon-separated list.
        if(alist.size() == 1){
            if(GlobalVar.SERVER_ID == 2){
                new Send(accessMain).Send2Server(plain, subject, files, "", alist.get(0).toString().trim(), 2, false,accessMain.getLSObject().Server_Key.trim(),date,"M",priority);
            }else{
                new Send(accessMain).Send2Server(plain, subject, files, "", alist.get(0).toString().trim(), 2, true,GlobalVar.rs_obj.remoteKey.trim(),date,"M",priority);
            }
        }else{
            String userid = "";
            for(int i=0; i<alist.size();i++){
                String uid = alist.get(i).toString().trim();
                userid += uid + ";";
            }
            if(!userid.trim().equals("")){
                String l_uid = userid.substring(0,userid.length()-1);
                if(GlobalVar.SERVER_ID == 2){
                    new Send(accessMain).Send2Server(plain, subject, files, "", l_uid.trim(), 3, false,accessMain.getLSObject().Server_Key.trim(),date,"M",priority);
                }else{
                    new Send(accessMain).Send2Server(plain, subject, files, "", l_uid.trim(), 3, true,GlobalVar.rs_obj.remoteKey.trim(),date,"M",priority);
                }
            }
        }
    }
    if(rm_obj == 2){
        frmMail.announ_obj.remove(key.trim());
    }else if(rm_obj == 4){
        if(file_obj1.fileTable.isEmpty()){
            if(loc_user){
                frmMail.announ_obj.remove(key.trim());
            }
        }

    }
}
/**
 * Sends the text to local-server recipients as one semicolon-separated request with mode 13,
 * always under the local Server_Key. It then marks loc_user and removes the pending entry for
 * codes 3 and 1, or for 4 once the server-side file table is empty.
 */
public void SendMAL2Others(){
        if(!user_obj.others.isEmpty()){
            ArrayList alist = user_obj.others;
            String id = "";
            for(int i=0; i<alist.size(); i++){
                id += alist.get(i).toString().trim() + ";";
            }
            String userid = id.substring(0, id.length()-1);
            new Send(accessMain).Send2Server(plain.trim(), subject, files, "", userid, 13, false,accessMain.getLSObject().Server_Key.trim(),date,"M",priority);
        }
    // Set even when there were no local recipients, so SendMAL can tell that this step has run.
    loc_user = true;
    if(rm_obj == 3){
        frmMail.announ_obj.remove(key.trim());
    }else if(rm_obj == 1){
        frmMail.announ_obj.remove(key.trim());
    }else if(rm_obj == 4){				//both exists
        if(file_obj.fileTable.isEmpty()){
            frmMail.announ_obj.remove(key.trim());
        }
    }
}

}

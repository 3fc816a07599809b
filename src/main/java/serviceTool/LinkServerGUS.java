/*
 * Handles one incoming user-status notice whose fields arrive already split: index 1 holds the
 * user key and index 2 the key of an open form or group chat. GUS routes the user to whatever that
 * key names. A pending announcement or mail adds the user to its recipient lists and pushes
 * SendFiles straight to a directly reachable user. An offline message is delivered once per user.
 * A group chat adds a tree entry, and with no match the user joins the main online list. Every
 * route except offline reads SendUserDetail.user_list and, when GlobalVar.lspro is set, drops
 * users that lsproFilter hides by group name.
 */
package serviceTool;

import Filter.lsproFilter;

import announcement.SendFiles;

import editor.SendUserDetail;
import editor.frmMail;

import groupChat.GroupForm;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineMessage;

public class LinkServerGUS
{
	/**
	 * Only indices 1 (the user key, written as prefix_suffix) and 2 (the form or chat key) are
	 * read, so the array needs at least three elements.
	 */
	private String split_gus[];
	private MainInterface accessMain;
	
	public LinkServerGUS(String split_gus[], MainInterface accessMain)
	{
		this.split_gus = split_gus;
		this.accessMain = accessMain;
	}
	
	public void GUS()
	{
		if(GlobalVar.FormObj.containsKey(split_gus[2].trim()))
		{
			// A form key with no global_hash entry is ignored. The vector's first element names
			// the kind of pending item, and its later slots hold send parameters whose positions
			// differ by kind.
			if(SendUserDetail.global_hash.containsKey(split_gus[2].trim()))
			{
				Vector gus_vec = (Vector)SendUserDetail.global_hash.get(split_gus[2].trim());
				if(gus_vec.get(0).toString().trim().equals("Announcement"))
				{
					SendAnnounce obj = (SendAnnounce)frmMail.announ_obj.get(split_gus[2].trim());
					UserRecord user_obj = SendUserDetail.user_list.get(split_gus[1].trim());
					// An unknown user ends the call here. The mail, chat and list branches have no
					// such check and rely on their catch blocks instead.
					if(user_obj == null)
						return;
					boolean visible = true;
					if(GlobalVar.lspro)
						visible = new lsproFilter().isVisible(user_obj.GNAME);
					if(visible)
					{
						// The user key splits on underscore, so "4_17" gives prefix "4" and id
						// "17". A key without an underscore leaves no second element to read.
						String l_uid[] = split_gus[1].trim().split("_");
						// Users flagged as servers are recorded by id. Prefix "0" adds the id once
						// to remote_user, and any other prefix passes both parts to setLinkUser.
						if(user_obj.SERVER.equalsIgnoreCase("true"))
						{
							if(l_uid[0].trim().equals("0"))
							{
								if(!obj.user_obj.remote_user.contains(l_uid[1].trim()))
									obj.user_obj.remote_user.add(l_uid[1].trim());
							}
							else
								obj.user_obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
						}
						else
						{
							// When the link object reports loc_server, ordinary users are only
							// queued in others and not sent to directly.
							if(accessMain.getLSObject().loc_server)
							{
								if(!obj.user_obj.others.contains(l_uid[1].trim()))
									obj.user_obj.others.add(l_uid[1].trim());
							}
							else
							{
								String tmpstr = user_obj.IP;
								// The stored IP loses its first character before use.
								String sendip = tmpstr.substring(1, tmpstr.length());
								// user_key also serves as a sent-to set, so a repeated notice for
								// the same address never starts a second transfer.
								if(!obj.user_key.contains(sendip))
								{
									obj.user_key.add(sendip);
									String files = gus_vec.get(3).toString().trim();
									Hashtable htable = (Hashtable)gus_vec.get(4);
									int sendport = user_obj.PORT;
									// SERVER_ID 3 signs the transfer with the remote server key
									// and any other value with the link server key. Both calls
									// push vector slots 2 to 6 tagged "A".
									if(GlobalVar.SERVER_ID == 3) //RemoteServer
										new SendFiles(sendip, sendport, htable, gus_vec.get(5).toString().trim(), gus_vec.get(2).toString().trim(), files, gus_vec.get(6).toString().trim(), GlobalVar.rs_obj.remoteKey.trim(),"A", "L", false, false, false, accessMain);
									else
										new SendFiles(sendip, sendport, htable, gus_vec.get(5).toString().trim(), gus_vec.get(2).toString().trim(), files, gus_vec.get(6).toString().trim(), accessMain.getLSObject().Server_Key.trim(),"A", "L", false, false, false, accessMain);
								}
							}
						}
					}
				}
				else if(gus_vec.get(0).toString().trim().equals("Offline"))
				{
					OfflineMessage obj = (OfflineMessage)frmMail.announ_obj.get(split_gus[2].trim());
					// keys records users already served, so the message and its file go out only
					// on the first notice for each user.
					if(!obj.keys.contains(split_gus[1].trim()))
					{
						obj.keys.add(split_gus[1].trim());
						obj.SendOnlineMessage(split_gus[1].trim());
						obj.SendOnlineFile(split_gus[1].trim());
					}
				}
				else
				{	
					// Any failure in this branch, a null user record included, is swallowed, and
					// the mail's lists stay as far as they got.
					try
					{
						SendMail obj = (SendMail)frmMail.announ_obj.get(split_gus[2].trim());
						UserRecord user_obj = SendUserDetail.user_list.get(split_gus[1].trim());
						boolean visible = true;
						if(GlobalVar.lspro)
							visible = new lsproFilter().isVisible(user_obj.GNAME);
						if(visible)
						{
							// Read entries take the form UNAME@HNAME||U and are added only if
							// absent. Display names are deduplicated the same way.
							String userathost = user_obj.UNAME + "@" + user_obj.HNAME + '|' + '|' + 'U';
							if(!obj.readuser.contains(userathost.trim()))
								obj.readuser.add(userathost.trim());
							String user_dname = user_obj.DNAME;
							if(!obj.display_name.contains(user_dname.trim()))
								obj.display_name.add(user_dname.trim());
							String l_uid[] = split_gus[1].trim().split("_");
							if(user_obj.SERVER.equalsIgnoreCase("true"))
							{
								if(l_uid[0].trim().equals("0"))
								{
									if(!obj.user_obj.remote_user.contains(l_uid[1].trim()))
										obj.user_obj.remote_user.add(l_uid[1].trim());
								}
								else
									obj.user_obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
							}
							else
							{
								if(accessMain.getLSObject().loc_server)
								{
									if(!obj.user_obj.others.contains(l_uid[1].trim()))
										obj.user_obj.others.add(l_uid[1].trim());
								}
								else
								{
									String tmpstr = user_obj.IP;
									String sendip = tmpstr.substring(1, tmpstr.length());
									if(!obj.user_key.contains(sendip))
									{
										obj.user_key.add(sendip);
										int send_port = user_obj.PORT;
										// Mail vectors use a different slot layout from
										// announcements: files at 5, the table at 6, and further
										// fields at 7, 2, 4 and 3.
										String files = gus_vec.get(5).toString().trim(); 
										Hashtable htable = (Hashtable)gus_vec.get(6);
										// Here SERVER_ID 2 selects the link server key and every
										// other value the remote key, which is the reverse test of
										// the announcement branch.
										if(GlobalVar.SERVER_ID == 2) //LocalServer
											new SendFiles(sendip.trim(), send_port, htable, gus_vec.get(7).toString().trim(), gus_vec.get(2).toString().trim(), files, gus_vec.get(4).toString().trim(), accessMain.getLSObject().Server_Key.trim(), "M", gus_vec.get(3).toString().trim(), false, false, false, accessMain);
										else
											new SendFiles(sendip.trim(), send_port, htable, gus_vec.get(7).toString().trim(), gus_vec.get(2).toString().trim(), files, gus_vec.get(4).toString().trim(), GlobalVar.rs_obj.remoteKey.trim(), "M", gus_vec.get(3).toString().trim(), false, false, false, accessMain);
									}
								}
							}
						}
					}
					catch(Exception e){}
				}
			}
		}
		else if(GlobalVar.GChat.containsKey(split_gus[2].trim()))
		{
			try
			{
				UserRecord user_obj = SendUserDetail.user_list.get(split_gus[1].trim());
				boolean visible = true;
				if(GlobalVar.lspro)
					visible = new lsproFilter().isVisible(user_obj.GNAME);
				if(visible)
				{
					String grname = user_obj.GNAME;
					String display_name = user_obj.DNAME;
					GroupForm obj = GlobalVar.GChat.get(split_gus[2].trim());
					// Sort mode picks the folder. 1 groups by GNAME, 2 by gender (M goes to MALE,
					// anything else to FEMALE), and any other value goes to Online Users. The leaf
					// label joins the display name and the user key with '^'.
					if(GlobalVar.sort == 1)
						obj.addTree(grname,display_name + '^' + split_gus[1].trim());
					else if(GlobalVar.sort == 2)
					{
						if(user_obj.GENDER.equalsIgnoreCase("M"))
							obj.addTree("MALE", display_name + '^' + split_gus[1].trim());
						else
							obj.addTree("FEMALE", display_name + '^' + split_gus[1].trim());
					}
					else
						obj.addTree("Online Users", display_name + '^' + split_gus[1].trim());
					obj.sendRemoteGIV(split_gus[1].trim());
				}
			}
			catch(Exception e){}
		}
		else
		{
			try
			{
				UserRecord user_obj = SendUserDetail.user_list.get(split_gus[1].trim());
				boolean visible = true;
				if(GlobalVar.lspro)
					visible = new lsproFilter().isVisible(user_obj.GNAME);
				if(visible)
				{
					String dname = user_obj.DNAME;
					accessMain.addGlobalUser(dname, user_obj.GENDER);
					// The parent defaults to the group name, so sort 1 and any value other than 2
					// or 3 group by GNAME. In the chat branch, unlisted values fall to Online
					// Users instead.
					DefaultMutableTreeNode parent = new DefaultMutableTreeNode(user_obj.GNAME);
					if(GlobalVar.sort == 2)
					{
						if(user_obj.GENDER.equalsIgnoreCase("M"))
							parent = new DefaultMutableTreeNode("MALE");
						else
							parent = new DefaultMutableTreeNode("FEMALE");
					}
					else if(GlobalVar.sort == 3)
						parent = new DefaultMutableTreeNode("Online Users");
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(dname);
					accessMain.setGlistUser(parent, child);
				}
			}
			catch(Exception e){}
		}
	}
}

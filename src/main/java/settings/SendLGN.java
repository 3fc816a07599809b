/*
 * Performs the login broadcast. After a refresh, every user in the online list except the local
 * machine is copied into the offline table and shown under an offline tree node, and the online
 * list is cleared. A login message built from the local settings is then recorded locally and
 * sent. Finally the local user's node is added under a parent chosen by the sort mode, and the
 * tree is expanded even if a step threw.
 */
package settings;

import editor.SendUserDetail;
import editor.SplitProcess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

import offLine.OfflineRecord;

public class SendLGN
{
	MainInterface accessMain;
	public SendLGN(MainInterface accessMain)
	{
		this.accessMain=accessMain;
	}
	@SuppressWarnings("unchecked")
	public void Send()
	{
		try
		{
			accessMain.refresh();
			// Iterates a shallow copy, so clearing the shared online list later does not touch the
			// entries being copied here.
			HashMap online = (HashMap)SendUserDetail.user_list.clone();
			Iterator it = online.keySet().iterator();
			HashMap OffLineHash = SendUserDetail.OffLineHash;
			String ip = GlobalVar.ip;
			while (it.hasNext())
			{
				try
				{
					UserRecord user_obj = (UserRecord)online.get(it.next());
					String cip = user_obj.IP;
					// Users whose IP equals the local one are skipped. The rest are stored under
					// name@host, which replaces any earlier offline record with that key.
					if (!(ip.equalsIgnoreCase(cip)))
					{
						OfflineRecord rec = new OfflineRecord();
                        rec.UNAME = user_obj.UNAME;
                        rec.HNAME = user_obj.HNAME;
                        rec.GENDER = user_obj.GENDER;
                        rec.DNAME = user_obj.DNAME;
                        rec.GNAME = user_obj.GNAME;
                        // The online TIME is kept behind a "Last Login : " label in the offline
                        // record.
                        rec.TIME = "Last Login : "+user_obj.TIME;
                        rec.IP = user_obj.IP;
                        rec.DATE = user_obj.DATE;
                        rec.L_UID=user_obj.L_UID;
                        rec.PERSONALMESSAGE=user_obj.PERSONALMESSAGE;
                        rec.MAIL=user_obj.MAIL;
                        rec.PHONE=user_obj.PHONE;
                        String key = user_obj.UNAME+"@"+user_obj.HNAME;
                        OffLineHash.put(key,rec);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			SendUserDetail.OffLineHash=OffLineHash;
			String lkey = GlobalVar.uname+"@"+GlobalVar.hname;
			// The local user's own entry is also dropped by its name@host key, independently of
			// the IP check above.
			if (OffLineHash.containsKey(lkey))
			{
				OffLineHash.remove(lkey);
			}
			if (OffLineHash.isEmpty()==false)
			{
				DefaultMutableTreeNode offline  = new DefaultMutableTreeNode("[Offline Users]");				
				DefaultMutableTreeNode offchild=null;
				Iterator Enum = OffLineHash.keySet().iterator();
				while (Enum.hasNext())
				{
					try
					{
						OfflineRecord rec =  (OfflineRecord)OffLineHash.get(Enum.next().toString().trim());
						// Only records marked VISIBLE get a node. Its text joins a display part
						// and an id part with "^S#": the display part is DNAME when set, and the
						// id is name@host, or just the name when the host is empty. For example,
						// UNAME bob, HNAME pc1 and an empty DNAME give "bob@pc1^S#bob@pc1".
						if(rec.VISIBLE)
						{
							if(rec.DNAME.equals(""))
							{
								if(rec.HNAME.equals(""))
								{
									offchild = new DefaultMutableTreeNode(rec.UNAME+"^S#"+rec.UNAME);
								}
								else
								{
									offchild = new DefaultMutableTreeNode(rec.UNAME+"@"+rec.HNAME+"^S#"+rec.UNAME+"@"+rec.HNAME);
								}
							}
							else
							{
								if(rec.HNAME.equals(""))
								{
									offchild = new DefaultMutableTreeNode(rec.DNAME+"^S#"+rec.UNAME);
								}
								else
								{
									offchild = new DefaultMutableTreeNode(rec.DNAME+"^S#"+rec.UNAME+"@"+rec.HNAME);
								}
							}
							accessMain.Tree_Sort(offline,offchild);
						}
					}
					catch(Exception e1)
					{
					}
				}
			}
			// Empties the shared online list after its entries were moved to the offline table.
			SendUserDetail.user_list.clear();
			String status1 = GlobalVar.custom_obj.statusValue;
			String statusmsg = "";
			// A status of "Online" is sent as an empty field; any other status is sent trimmed.
			if (status1.trim().equalsIgnoreCase("Online"))
			{
				statusmsg = "";
			}
			else
			{
				statusmsg = status1.trim();
			}
			String personalMsg=messenger._pref.get("Personal Message","");
			// Missing preferences fall back to uname@hname for the display name and "Others" for
			// the group. Both are saved into GlobalVar before the message below reads them.
			String displayname=Setting._pref.get("display",GlobalVar.uname.trim()+"@"+GlobalVar.hname.trim());
			GlobalVar.dname=displayname;
			accessMain.SetPluginName(displayname);
			String groupname=Setting._pref.get("group", "Others");
			GlobalVar.gname=groupname;
			// login announcement: command byte followed by "<D<"-separated user fields
			char cmd=(char)2;
			String s=cmd+GlobalVar.hname+"<D<"+"K"+GlobalVar.ip+"<D<"+GlobalVar.uname+"<D<"+GlobalVar.dname+"<D<"+GlobalVar.gname+"<D<"+statusmsg+"<D<"+GlobalVar.gender+"<D<"+accessMain.getLocalTime()+"<D<"+GlobalVar.version+"<D<"+"F"+"<D<"+"<D<"+personalMsg;
			SplitProcess sp = new SplitProcess(accessMain);
			// The local copy is split with one more "<D<" appended than the string that is sent,
			// then stored through StoreRecord.
			Vector cmd_vec=sp.Split(s+"<D<");
			sp.StoreRecord(cmd_vec);
			new SendUserDetail(accessMain).send(s);
			// The local node text joins the display name and "K" plus the IP with "^", using the
			// same "K" prefix as the address field in the message.
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(GlobalVar.dname.trim()+"^"+"K"+GlobalVar.ip.trim());
			// Sort mode 1 places the node under the group name, and 2 under MALE or FEMALE: gender
			// "M" in any case gives MALE, anything else FEMALE. Any other mode uses "Online
			// Users".
			if(GlobalVar.sort==1)
			{
				DefaultMutableTreeNode parent  = new DefaultMutableTreeNode(GlobalVar.gname.trim());
				accessMain.Tree_Sort(parent,child);
			}
			else if(GlobalVar.sort==2)
			{
				DefaultMutableTreeNode parent;
				if(GlobalVar.gender.trim().equalsIgnoreCase("M"))
				{
					parent = new DefaultMutableTreeNode("MALE");
				}
				else
				{
					parent = new DefaultMutableTreeNode("FEMALE");
				}
				accessMain.Tree_Sort(parent,child);
			}
			else
			{
				DefaultMutableTreeNode parent  = new DefaultMutableTreeNode("Online Users");
				accessMain.Tree_Sort(parent,child);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even after an exception, so treeExpand(false) is called every time Send ends.
			accessMain.treeExpand(false);
		}
	}
    
}

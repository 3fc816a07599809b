/*
 * Shows a popup of preset messages plus a Settings item at the mouse position, then hands the
 * chosen preset to the window that opened it. PopupWin() stores which screen called it (flag) and
 * that screen's keys in fields, and the listener reads those fields later. Chat and group chat
 * windows receive the preset key, and mail windows receive the message text.
 */
package talraVex;

import editor.ChatFrame;
import editor.SendUserDetail;
import editor.frmMail;

import groupChat.GroupForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import settings.Setting;

public class PresetPopup 
{
	int ChatSeal;
	int flag;
	String s;
	String rip;
	String gkey;
	String mail;
	private MainInterface accessMain;
	
	public PresetPopup(MainInterface accessMain)
	{
		this.accessMain = accessMain;
	}
	
	public void PopupWin(MouseEvent me,int flag,int seal,String s,String rip,String gkey,String mail)
	{
		// This stays true until a preset item is added, so the separator appears only when there
		// is at least one preset.
		boolean PopupFlag = true;
		
		if(flag==1)	//Chat Preset
		{
			ChatSeal = seal;
			this.s = s;
			this.rip = rip;
			this.flag = flag;
		}
		else
		{
			this.flag = flag;
			this.gkey = gkey;
			this.mail = mail;
		}		
		
		HashMap PresetTable = new SendUserDetail(accessMain).getPresetHash();
		Iterator Enum = PresetTable.keySet().iterator();
		
		JPopupMenu popup = new JPopupMenu();
		
		while(Enum.hasNext())
		{
			try
			{
				// Each entry should be a Vector with the message at index 0 and the key at index
				// 1, shown as "message (key)". Entries that do not fit this are skipped without
				// notice.
				Vector vec = (Vector)PresetTable.get(Enum.next().toString().trim());
				String key = vec.get(0).toString().trim() + " (" + vec.get(1).toString().trim() + ")";
				JMenuItem item = new JMenuItem(key);
				popup.add(item);
				item.addActionListener(PresetListener);
				PopupFlag = false;
			}
			catch(Exception e)
			{
				
			}
		}
		
		JMenuItem setting = new JMenuItem("Settings");	//settings Item
		setting.addActionListener(PresetListener);
		
		if(!PopupFlag)
		{
			popup.addSeparator();
		}
		
		popup.add(setting);
		popup.show(me.getComponent(),me.getX(),me.getY());
	}
	
	ActionListener PresetListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			String cmd = ae.getActionCommand();
			
			if(cmd.equals("Settings"))
			{
				new Setting(accessMain).SettingWin(1,true,false);
			}
			else
			{
				try
				{
					String text = cmd.trim();
					// The label is split at its last '(' so that a message containing parentheses
					// is kept whole. For "Hello (h1)", msg is "Hello", the token is "h1)", and the
					// key becomes "h1" once the last character is dropped.
					int open = text.lastIndexOf('(');
					StringTokenizer token = new StringTokenizer(text.substring(open + 1),"(");
					String msg = text.substring(0, open).trim();
					
					if(flag==1)	//1 if from Chat Screen
					{
						try
						{
							String key = token.nextToken().trim();
							String presetKey = key.substring(0,key.length()-1);
							
							// Chat windows are looked up in FormObj by rip, and group chats in
							// GChat by gkey. Any failure is ignored.
							ChatFrame obj = (ChatFrame)GlobalVar.FormObj.get(rip.trim());
							obj.setPresetKey(presetKey);
							obj.SendPresetMsg();
						}
						catch(Exception e)
						{
							
						}
					}
					else if(flag==2)	//2 if from GroupChat Screen
					{
						try
						{
							String key = token.nextToken().trim();
							String presetKey = key.substring(0,key.length()-1);
							
							GroupForm obj = GlobalVar.GChat.get(gkey.trim());
							obj.setPresetKey(presetKey);
							obj.SendPresetMsg();
						}
						catch(Exception e)
						{
							
						}
					}
					else if(flag==4)
					{
						// Flag 4 looks up the form by the mail key, while any other flag looks it
						// up by gkey.
						frmMail obj = (frmMail)GlobalVar.FormObj.get(mail.trim());
						obj.setPresetMsg(msg);
					}
					else	//3 if from GroupMail Screen
					{
						frmMail obj = (frmMail)GlobalVar.FormObj.get(gkey.trim());
						obj.setPresetMsg(msg);
					}
				}
				catch(Exception e)
				{
					
				}
			}
		}
	};
}

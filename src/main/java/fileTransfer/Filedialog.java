/*
 * Lets the user pick a file and starts a NormalFileSend to one peer or to every member of a group.
 * Constructing it calls receiveFun(1) on a new receive object, and setReceiveFlag calls
 * receiveFun(0) on another.
 */
package fileTransfer;

import editor.SendUserDetail;

import groupChat.ServerUsers;

import java.awt.FileDialog;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.FileSend;

public class Filedialog extends JFrame
{
	static final long serialVersionUID = 0L;
	FileDialog c;
	static int count = 0;
	
	MainInterface accessMain;
	public Filedialog(MainInterface accessMain)
	{
		this.accessMain = accessMain;
		try
		{
			new receive(accessMain).receiveFun(1);	
		}catch(Exception e){}	
	}
	
	public void setReceiveFlag(){
		new receive(accessMain).receiveFun(0);	
	}
	
	/**
	 * An empty rip selects group mode, where key names a GlobalVar.GroupUsers entry; otherwise
	 * rip, port and displayname address a single peer.
	 */
	public void FileDialogBox(String rip,int port,String displayname,String key)
	{
		c = new FileDialog(this,"Choose a file",FileDialog.LOAD);
		c.setVisible(true);
		String fname=c.getFile();
		if(fname!=null)
		{
			try
			{
				if(rip.trim().equals(""))
				{
					ServerUsers obj = (ServerUsers)GlobalVar.GroupUsers.get(key);
					Vector vector = obj.group_user;
					// Members whose stored IP matches "K" plus the local IP are skipped.
					String localip = "K" + GlobalVar.ip.trim();
					
					for(int i=0; i<vector.size(); i++)
					{
						// A failing member is passed over, so the others still receive the file.
						try
						{
							UserRecord user_obj = SendUserDetail.user_list.get(vector.get(i).toString().trim());					
							
							String sendip = user_obj.IP;
							if(!sendip.equalsIgnoreCase(localip.trim()))							
							{
								NormalFileSend file_obj = new NormalFileSend(sendip,user_obj.PORT,user_obj.DNAME,c.getDirectory()+fname,fname,false,accessMain);
								// Each sender is registered in FileSend.obj under the chosen file
								// name.
								FileSend.obj.put(fname,file_obj);
							}
						}catch(Exception e){}
					}
				}
				else
				{
					NormalFileSend file_obj = new NormalFileSend(rip,port,displayname,c.getDirectory()+fname,fname,false,accessMain);
					FileSend.obj.put(fname,file_obj);
				}
			}catch(Exception e){
				JOptionPane.showMessageDialog(this,"File could not be sent: " + e,"File Transfer",JOptionPane.ERROR_MESSAGE);
			}
		}
	}	
}

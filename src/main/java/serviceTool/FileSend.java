/*
 * Lets the user pick a file and starts sending it either to one chat contact or to every member of
 * a group chat. FiledialogBox opens a load dialog; a nonblank ckey sends through SendFLN,
 * otherwise it reads the group's ServerUsers record, builds a user list and a vector of
 * "server_user" ids, passes them to MultipleSend, and then sends separately to the group's
 * local-server users. MultipleSend adds the users of linked servers, builds a transfer key from
 * the shared fileid counter, and registers a MultipleFileSend in the static obj table, where
 * FileFrame looks up transfers to cancel.
 */
package serviceTool;

import editor.SendUserDetail;

import fileTransfer.NormalFileSend;

import groupChat.ServerUsers;

import java.awt.FileDialog;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

public class FileSend extends JFrame
{
	// Static Variables
	public static int fileid = 1;
	/**
	 * Shared table of active transfers, keyed by fkey for multiple sends and by file name for
	 * direct sends, so two direct sends of the same file name replace each other's entry.
	 */
	public static Hashtable obj = new Hashtable();
	static final long serialVersionUID = 0;
	
	// Reference Variables
	private MainInterface accessMain;
	
	public FileSend(MainInterface accessMain)
	{
		this.accessMain=accessMain;
	}
    
    public void FiledialogBox(String ckey, String gckey) 
    {
        // The dialog is modal, so setVisible blocks until the user chooses; getFile returns null
        // when the dialog is cancelled, and then nothing is sent.
        FileDialog c = new FileDialog(this, "Choose a file", FileDialog.LOAD);
        c.setVisible(true);
        String fname = c.getFile();
        if (fname != null) 
        {
            try
            {
                // A blank ckey means the call came from a group chat, identified by gckey.
                if(!ckey.trim().equals(""))  // Individual Chat
                {
                    new SendFLN(ckey,fname,c.getDirectory() + fname,accessMain).send();
                }
                else  // Group Chat
                {
                    ServerUsers s_obj = (ServerUsers)GlobalVar.GroupUsers.get(gckey);
                    Vector vec = new Vector();
                    String users = "";
                    // Remote users are joined with commas and end with "_", for example ["a","b"]
                    // gives "a,b_" and adds "0_a" and "0_b" to vec; with none, users is just "_".
                    if(!s_obj.remote_user.isEmpty())
                    {
                        ArrayList alist = s_obj.remote_user;
                        int size = alist.size();
                        for(int i=0;i<size;i++)
                        {
                            if((size-1)==i)
                                users = users + alist.get(i).toString().trim()+"_";
                            else
                                users = users + alist.get(i).toString().trim() + ",";
                            vec.add("0_"+alist.get(i).toString().trim());
                        }
                    }
                    else
                        users = "_";
                    MultipleSend(users,s_obj.link_users,vec,fname,c.getDirectory() + fname);
                    
                    if(!s_obj.others.isEmpty())  // Local Server Users
                    {
                        ArrayList alist = s_obj.others;
                        // A local server forwards through SendFLN for each user; otherwise each
                        // user gets a direct NormalFileSend to their stored IP and port, and a
                        // failure for one user is skipped without stopping the rest.
                        if(accessMain.getLSObject().loc_server)  // Local Server
                        {
                            for(int i=0;i<alist.size();i++)
                                new SendFLN(alist.get(i).toString().trim(),fname,c.getDirectory() + fname,accessMain).send();
                        }
                        else   // Not Local Server - direct Send
                        {
                            for(int i=0;i<alist.size();i++)
                            {
                                try
                                {
                                    String uid = alist.get(i).toString().trim();
                                    UserRecord user_obj = SendUserDetail.user_list.get(uid);
                                    String sendip = user_obj.IP;
                                    NormalFileSend file_obj = new NormalFileSend(sendip,user_obj.PORT,user_obj.DNAME,c.getDirectory() + fname,fname,false,accessMain);
                                    obj.put(fname,file_obj);
                                }
                                catch(Exception ns)
                                {}
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Any exception outside the per-user direct loop ends the send and shows one error
                // dialog.
                JOptionPane.showMessageDialog(this, "The file could not be sent.", "File Send", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    public void MultipleSend(String users,Hashtable link_users,Vector vec,String fname,String path)
    {
        // link_users maps a server key to a Vector of user ids; each server appends "key_" and
        // then its ids, so "a,b_" plus server "S2" with x and y gives "a,b_S2_x,y_" and adds
        // "S2_x" and "S2_y" to vec.
        if(!link_users.isEmpty()) // In this Case , Server_users has also elements
        {
            Hashtable server_table = link_users;
            Enumeration Enum = server_table.keys() ;
            while(Enum.hasMoreElements())
            {
                String Enum_key = Enum.nextElement().toString().trim();
                users = users +Enum_key + "_";
                Vector vec1 = (Vector)server_table.get(Enum_key);
                int size = vec1.size();
                for(int i=0;i<size;i++)
                {
                    String t = vec1.get(i).toString().trim();
                    if((size-1)==i)
                        users = users + t +"_";
                    else
                        users = users + t + ",";
                    vec.add(Enum_key+"_"+t);
                }    
            }    
        }
        if(!users.trim().equals(""))  // There is a users list to send
        {
            // Drops the trailing "_", turning "a,b_S2_x,y_" into "a,b_S2_x,y".
            String server_users = users.substring(0,users.length()-1);
            String fkey = "";
            if(GlobalVar.SERVER_ID == 2)  // Local Server
            {
                try
                {
                    // The key is counter, "~", server key and "1", for example fileid 7 with key
                    // "L_3" gives "7~L_31"; fileid is then incremented so the next send gets a
                    // different key, and the payload becomes "a,b|3|7~L_31".
                    fkey = fileid+"~"+accessMain.getLSObject().Server_Key.trim()+"1";
                    fileid++;
                    String []split_key = accessMain.getLSObject().Server_Key.trim().split("_");
                    MultipleFileSend file_obj = new MultipleFileSend(path,vec,fkey,fname,false,false,"","",false,8,server_users+"|"+split_key[1].trim()+"|"+fkey,accessMain);
                    obj.put(fkey, file_obj);
                    file_obj.displayFrame();
                }
                catch(Exception fl)
                {}
            }
            else   // Not local Server
            {
                try
                {
                    // Without a local server the key uses the remote key, and the middle payload
                    // field is empty, as in "a,b||7~r1".
                    fkey = fileid+"~"+GlobalVar.rs_obj.remoteKey.trim()+"1";
                    fileid++;
                    MultipleFileSend file_obj = new MultipleFileSend(path,vec,fkey,fname,false,false,"","",false,8,server_users+"|"+"|"+fkey,accessMain);
                    obj.put(fkey, file_obj);
                    file_obj.displayFrame();
                }
                catch(Exception fl)
                {}
            }
        }    
    }
}

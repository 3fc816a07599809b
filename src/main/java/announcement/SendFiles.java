/*
 * Sends a message, with any attached files, to a peer at send_ip. The constructor chooses the
 * path. With no attachments, the text goes out at once (offline through SendMLF, otherwise through
 * Send), or in photo mode only a K command is sent. With attachments, Send() starts one
 * SendAttachment thread per file, and a one-second Swing timer watches the shared fileTable. Each
 * thread answers single-byte commands from the peer on send_port+6 and removes its own entry when
 * it ends, so the timer sends the text once the table is empty.
 */
package announcement;

import editor.SendUserDetail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Timer;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.messenger;

import offLine.SendMLF;

import serviceTool.FileFrame;

public class SendFiles
{
	/**
	 * Maps attachment names to file paths; entries are removed as each transfer ends or fails, and
	 * an empty table tells the timer every attachment is done.
	 */
	private Hashtable fileTable;
	String send_ip,buf,sec,files,cdate,ip_port,id,priority;
	int send_port,fileLen;
	boolean offline,photo,adminTool;
	Timer file_timer;
	/**
	 * Static registry of live SendAttachment threads keyed by fkey, shared by every SendFiles
	 * instance; entries are removed on finish, error or disconnect.
	 */
	public static Hashtable SendFile_Obj=new Hashtable();
	/**
	 * Static counter appended to names so keys stay unique across sends, e.g. "a.txt" becomes
	 * "a.txt1", then a later "a.txt" becomes "a.txt2".
	 */
	static int fileVar=1;
	private MainInterface accessMain;

	public SendFiles(String send_ip,int send_port,Hashtable fileTable,String buf,String sec,String files,String cdate,String ip_port,String id,String priority,boolean offline,boolean photo,boolean adminTool,MainInterface accessMain)
	{
		this.accessMain=accessMain;
		this.fileTable=fileTable;
		this.send_ip=send_ip;
		this.send_port=send_port;
		this.buf=buf;
		this.sec=sec;
		this.files=files;
		this.cdate=cdate;
		this.ip_port=ip_port;
		this.id=id;
		this.priority=priority;
		this.offline=offline;
		this.photo=photo;
		this.adminTool=adminTool;
		// Fires every second on the Swing event thread; it only starts when there are attachments,
		// and in photo mode only outside the admin tool.
		file_timer=new Timer(1000,timer_listener);
		if(photo)
		{
			if(fileTable.isEmpty())
			{
				if(!adminTool)
				{
					// Photo mode with nothing to attach sends just the K command.
					String cmd=(char)21+"K"+GlobalVar.ip.trim()+":"+"14110";
					new SendUserDetail(accessMain).sendUser(send_ip,cmd,send_port);
				}
			}
			else
			{
				if(!adminTool)
				{
					// In the admin tool the timer never starts, so no follow-up K command is sent
					// after the photo.
					file_timer.start();
				}
				Send();
			}
		}
		else
		{
			if(fileTable.isEmpty())
			{
				if(offline)
				{
					new SendMLF(accessMain).Send2Local(buf.trim(),send_ip,send_port,files,cdate,sec,priority,id);
				}
				else
				{
					new Send(accessMain).Send2Local(buf.trim(),send_ip,send_port,sec,files,GlobalVar.dname.trim(),cdate,ip_port,id,priority);
				}
			}
			else
			{
				// The timer is started before the threads, so its first check comes a second
				// later.
				file_timer.start();
				Send();
			}
		}
	}

	ActionListener timer_listener=new ActionListener()
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			if(photo)
			{
				// Runs on the first tick whether or not the transfer has finished; fileLen holds
				// the length read by the most recently constructed attachment.
				file_timer.stop();
				String cmd=(char)21+"K"+GlobalVar.ip.trim()+":"+"14110"+"<D<"+files+"<D<"+fileLen;
				new SendUserDetail(accessMain).sendUser(send_ip,cmd,send_port);
			}
			else if(fileTable.isEmpty())
			{
				file_timer.stop();
				if(offline)
				{
					new SendMLF(accessMain).Send2Local(buf.trim(),send_ip,send_port,files,cdate,sec,priority,id);
				}
				else
				{
					new Send(accessMain).Send2Local(buf.trim(),send_ip,send_port,sec,files,GlobalVar.dname.trim(),cdate,ip_port,id,priority);
				}
			}
		}//end of actionPerformed() of timer_listener
	};//end of timer_listener

	//method that starts a sending thread for each attachment
	public void Send()
	{
		Enumeration Enum=fileTable.keys();
		try
		{
			while(Enum.hasMoreElements())
			{
				String fname=Enum.nextElement().toString().trim();
				String filePath=(String)fileTable.get(fname);
				String fkey=fname+fileVar;
				fileVar=fileVar+1;
				SendAttachment attach=new SendAttachment(fname,filePath,fkey);
				SendFile_Obj.put(fkey,attach);
			}
		}//end of try of Send()
		catch(Exception e)
		{
			// On any failure the table is cleared, so the next tick sees it empty and sends the
			// text without attachments.
			Enumeration e2=fileTable.keys();
			while(e2.hasMoreElements())
			{
				fileTable.remove(e2.nextElement());
			}
		}//end of catch of Send()
	}//end of Send()

	public class SendAttachment extends Thread
	{
		int port,vflag=1,totalbyte;
		String fname,fkey,filePath;
		Socket socket;
		private FileInputStream fis;
		FileFrame frm_obj;

		//constructor of SendAttachment class
		SendAttachment(String fname,String filePath,String fkey)
		{
			// Attachments use a port six above the message port, e.g. 5000 gives 5006.
			port=send_port+6;
			this.fname=fname;
			this.filePath=filePath;
			this.fkey=fkey;
			if(photo)
			{
				try
				{
					fis=new FileInputStream(filePath);
					// available() on a fresh file stream is used as the file length.
					fileLen=fis.available();
					totalbyte=fis.available();
					Thread t=new Thread(this);
					t.start();	
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				frm_obj=new FileFrame(accessMain);
				try
				{
					fis=new FileInputStream(filePath);
					totalbyte=fis.available();
					// Only ids "A" and "M" initialise the progress frame; any other id leaves it
					// uninitialised.
					if(id.trim().equals("A"))
					{
						frm_obj.initFrame(totalbyte,fname,"",fkey,true,true,"","Announcement",false);
					}
					else if(id.trim().equals("M"))
					{
						frm_obj.initFrame(totalbyte,fname,"",fkey,true,true,"","Mail",false);
					}
					Thread t=new Thread(this);
					t.start();
				}
				catch(Exception e)
				{
					// A file that cannot be opened is dropped so the timer does not wait for it.
					fileTable.remove(fname);
				}
			}
		}//end of constructor

		//run method of SendAttachment class
		public void run()
		{
			try
			{
				socket=new Socket(send_ip.trim(),port);
				while(vflag!=0)
				{
					byte[] buf=new byte[10];
					// A -1 read means the peer closed the connection; throwing routes control to
					// the cleanup in the catch.
					if(socket.getInputStream().read(buf)==-1)
					{
						throw new IOException();
					}
					String str=new String(buf);
					str=str+'|';
					// Only the first byte read selects the action; the rest of the buffer is
					// ignored.
					char c=str.charAt(0);
					int cmd_val=(int)c;
					switch(cmd_val)
					{
						case 68:
						{
							String udt="";
							// When SERVER_ID is 2, the server key replaces the local ip:port in
							// the reply.
							if(GlobalVar.SERVER_ID==2)
							{
								udt="DK"+accessMain.getLSObject().Server_Key.trim()+'|'+'|'+"EXE"+'|';
							}
							else
							{
								udt="DK"+GlobalVar.ip+":"+"14110"+'|'+'|'+"EXE"+'|';	
							}
							socket.getOutputStream().write(udt.getBytes(messenger.ENCODE));
						}
						break;
						case 71:
						{
							String trs="";		
							if(GlobalVar.SERVER_ID==2)
							{
								trs=";"+'|'+"K"+accessMain.getLSObject().Server_Key.trim()+'|'+"1"+'|'+totalbyte;
							}
							else
							{
								trs=";"+'|'+"K"+GlobalVar.ip+":"+"14110"+'|'+"1"+'|'+totalbyte;
							}
							socket.getOutputStream().write(trs.getBytes(messenger.ENCODE));
						}
						break;

						case 72:
						{
							String tbt="";
							// Ids starting with "A" send "O" in place of the id.
							if(id.startsWith("A"))
							{
								tbt="s"+'|'+"File"+'|'+fname+'|'+totalbyte+'|'+"O";
							}
							else
							{
								tbt="s"+'|'+"File"+'|'+fname+'|'+totalbyte+'|'+id;
							}
							socket.getOutputStream().write(tbt.getBytes(messenger.ENCODE));
						}
						break;

						//case for sending attachment
						case 73:
						{
							// Streams the remaining bytes in 4000-byte chunks, then the remainder.
							// For 9500 bytes it sends 4000, 4000 and 1500, with progress at 4000,
							// 8000 and 9500.
							int avail=fis.available();							
							int progress=0;
							if(avail > 4000)
							{
								int rm=avail/4000;
								for(int i=1;i<=rm;i++)
								{
									progress=progress+4000;
									byte[] content=new byte[4000];
									fis.read(content);
									socket.getOutputStream().write(content);
									if(!photo)
									{
										frm_obj.setProgress(progress);
									}
								}
								int rm_byte=avail-(rm*4000);
								progress=progress+rm_byte;
								if(rm_byte > 0)
								{
									byte[] content=new byte[rm_byte];
									fis.read(content);
									socket.getOutputStream().write(content);
									if(!photo)
									{
										frm_obj.setProgress(progress);
									}
								}
							}
							else
							{
								byte[] content=new byte[avail];
								fis.read(content);
								socket.getOutputStream().write(content);
								if(!photo)
								{
									frm_obj.setProgress(avail);
								}
							}
						}
						break;
						
						case 40:
						{
							// Command 40 ends the loop; the entries are removed before the final
							// byte is written, so the timer can go on.
							vflag=0;
							fileTable.remove(fname);
							SendFile_Obj.remove(fkey);
							if(!photo)
							{
								frm_obj.setFrameVisible();
							}
							socket.getOutputStream().write("\003".getBytes(messenger.ENCODE));
						}
						break;
					}
				}//end of while(vflag!=0)
			}//end of try of run()
			catch(Exception e)
			{
				// Any error gets the same cleanup, so neither the timer nor the registry keeps
				// waiting on this file.
				fileTable.remove(fname.trim());
				SendFile_Obj.remove(fkey);
				if(!photo)
				{
					frm_obj.setFrameVisible();
				}
			}//end of catch of run()
			finally
			{
				try
				{
					fis.close();
				}
				catch(Exception e)
				{}
				try
				{
					socket.close();
				}
				catch(Exception e)
				{}
				// In offline mode the source file is deleted once the transfer ends, whether it
				// succeeded or failed.
				if(offline)
				{
					new File(filePath).delete();
				}
			}
		}//end of run()

		public void disconnect()
		{
			// Closing the socket makes a blocked read in run() throw, which ends that thread
			// through its catch.
			vflag=0;
			try
			{
				socket.close();
			}//end of try of disconnect
			catch(Exception e)
			{}
			if(!photo)
			{
				frm_obj.setFrameVisible();
			}
			fileTable.remove(fname);
			SendFile_Obj.remove(fkey);
		}//end of disconnect()

	}//end of SendAttachment class

}//end of SendFiles class

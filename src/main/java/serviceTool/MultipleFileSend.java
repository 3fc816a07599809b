/*
 * Sends one file to several recipients over a single upstream socket. The constructor reads and
 * prepares the payload and announces it through SendMsg. A later call to send() connects to the
 * link server or the remote server (optionally through a SOCKS proxy) and blocks in StartTimer
 * until an 'r' reply starts run() on its own thread. run() streams the payload in numbered
 * packets, optionally waiting for a 'y' after each full one, then holds the socket until it ends.
 * flag, shared by run and FLD, guards the cleanup in discardObject.
 */
package serviceTool;

import ElnoNor.ExceptionHandle;

import editor.SendUserDetail;
import editor.frmMail;

import fileTransfer.NormalFileSend;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

import qSet.Rijcrypt;

public class MultipleFileSend extends FileFrame implements Runnable
{
	/**
	 * Recipient user keys; displayFrame builds one progress frame per entry.
	 */
	Vector keys;	
	Socket socket;
	String fkey;
	String fname;
	String key;
	String id;
	String filePath;
	String sender_id;
	/**
	 * Maps each recipient user key to its FileFrame. It stays empty until displayFrame runs, so
	 * progress and hide calls made before then do nothing.
	 */
	HashMap file_obj;
	Thread t;
	boolean announ;
	boolean loc_user;
	boolean lServer;
	boolean flag = true;
	/**
	 * Set when the handshake carries a 'y'. This makes run() wait for an acknowledgement after
	 * every full packet.
	 */
	boolean remoteUser = false;
	FileFrame frm_obj;
	int totalbyte = 0;
	/**
	 * Payload bytes per packet; with the five-byte header, each full packet is 1024 bytes.
	 */
	int BUFFER_SIZE = 1019;
	int fileRequest;
	/**
	 * Prepared payload, which is raw, compressed or encrypted. It stays null when SendRequest
	 * fails before assigning it.
	 */
	byte[] file_byte;
	private MainInterface accessMain;
	
	public MultipleFileSend(String filePath, Vector keys, String fkey, String fname, boolean announ, boolean loc_user, String key, String id, boolean lServer,int fileRequest, String sender_id, MainInterface accessMain)
	{
		super(accessMain);
		this.filePath = filePath;
		this.keys = keys;
		this.fkey = fkey;
		this.fname = fname;
		this.announ = announ;
		this.loc_user = loc_user;
		this.key = key;
		this.id = id;
		this.lServer = lServer;
		this.sender_id = sender_id;
		this.fileRequest = fileRequest;
		this.accessMain = accessMain;
		file_obj = new HashMap();
		// SendRequest runs first so totalbyte already holds the prepared length when the
		// announcement frame is built.
		SendRequest();
		if(announ)
		{
			frm_obj = new FileFrame(accessMain);
			// id "A" titles the frame Announcement and "M" titles it Mail. Any other id skips
			// initFrame but still calls setAccept.
			if(id.trim().equals("A"))
				frm_obj.initFrame(totalbyte, fname,displayname,fkey, true, false, l_uid, "Announcement", true);
			else if(id.trim().equals("M"))
				frm_obj.initFrame(totalbyte, fname, displayname, fkey, true, false,l_uid, "Mail", true);
			frm_obj.setAccept(true);
		}
	}
	
	public void send()
	{
		try
		{
			// A missing payload becomes an IOException so it takes the same failure path as a
			// connection error.
			if(file_byte == null)
				throw new IOException("File not read: " + fname);
			if(GlobalVar.SERVER_ID == 2) //LocalServer
			{
				String link_key = accessMain.getLSObject().Server_Key.trim();
				String split_key[] = link_key.split("_");
				socket = new Socket(accessMain.getLSObject().linkip.trim(), 14221);
				String fln = "";
				// The line starts with '%' for a local user or '$' otherwise, then the second
				// underscore part of the server key, then the file key. For example, key "2_9" and
				// file key "f1" give "$9|f1".
				if(loc_user)
					fln = '%' + split_key[1].trim() + '|' + fkey;
				else
					fln = '$' + split_key[1].trim() + '|' + fkey;
				socket.getOutputStream().write(fln.getBytes(messenger.ENCODE));
				socket.getOutputStream().flush();
				StartTimer();
			}
			else //RemoteServer
			{
				String remote_key = GlobalVar.rs_obj.remoteKey.trim();
				String split_key[] = remote_key.split("_");
				if(GlobalVar.rs_obj.proxy)
				{
					String proxy_uname = GlobalVar.rs_obj.proxy_uname;
					String proxy_pass = GlobalVar.rs_obj.proxy_pass;
					String proxy_server = GlobalVar.rs_obj.proxy_server;
					int proxy_port = GlobalVar.rs_obj.proxy_port;
					String remoteip = GlobalVar.rs_obj.remoteip.trim();
					// Authenticator.setDefault replaces the JVM-wide default, so these proxy
					// credentials apply to later authenticated connections throughout the process.
					Authenticator.setDefault(new ProxyAuthentication(proxy_uname,proxy_pass));
					SocketAddress addr = new InetSocketAddress(proxy_server, proxy_port);
					Proxy proxy = new Proxy(Proxy.Type.SOCKS,addr);
					socket = new Socket(proxy);
					int port = GlobalVar.rs_obj.port;
					InetSocketAddress final_addr = new InetSocketAddress(remoteip.trim(), port);
					socket.connect(final_addr);
				}
				else
				{
					int port = GlobalVar.rs_obj.port;
					socket = new Socket(GlobalVar.rs_obj.remoteip.trim(), port);
				}
				// Remote requests add the client id and a K-tagged key part, and the whole line is
				// encrypted before it is written.
				String fln = '$' + GlobalVar.rs_obj.cid + '|' + "K" + split_key[1].trim() + '|' + fkey;
				socket.getOutputStream().write(GlobalVar.rs_obj.crypt_obj.encrypt(fln.getBytes("ASCII"),true));
				socket.getOutputStream().flush();
				StartTimer();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// FLD clears flag and releases the transfer before the error dialog appears.
			FLD();
			setFrameVisibility();
			JOptionPane.showMessageDialog(null, "Unable to send file " + fname.trim(), "OMessenger", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void StartTimer()
	{
		try
		{
			boolean flg = true;
			while(flg)
			{
				// Each read takes up to ten bytes and may hold several ';'-separated tokens, each
				// judged by its first character. 121 ('y') turns on per-packet acknowledgements,
				// and 114 ('r') starts run() on a new thread and ends the wait.
				byte buf[] = new byte[10];
				socket.getInputStream().read(buf);
				// At end of stream the buffer stays zeroed and trims to an empty string, so
				// charAt(0) throws. The catch then returns quietly with no send thread started.
				String r = new String(buf).trim();
				String str[] = r.split(";");
				for(int i=0;i<str.length;i++)
				{	
					String s = str[i].trim();
					char c = s.charAt(0);
					int fss = c;
					if(fss == 121)
						remoteUser = true;
					if(fss == 114)
					{
						flg = false;
						t = new Thread(this);
						t.start();
						break;
					}
				}
			}			
		}
		catch(Exception e){}		
	}
	
	public void run()
	{	
		try
		{
			if(announ)
				frm_obj.filelength = file_byte.length;
				
			totalbyte = file_byte.length;
			// rm counts full packets. For example, 2500 bytes give rm 2, packets 1 and 2 of 1019
			// bytes, then a 462-byte packet 3.
			int rm = totalbyte/BUFFER_SIZE;
			int pos = 1;
			int pro_val = 0;
			// A payload under 1019 bytes, an empty one included, goes out as a single packet at
			// position 1.
			if(rm==0)
			{
				file_pack(file_byte, pos);
				try
				{
					if(!announ)
						setProgressValue(totalbyte);
					else
						frm_obj.setProgress(totalbyte);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
 			}
			else
			{
				for(int i=1;i<=rm;i++)
				{
					byte content[] = new byte[BUFFER_SIZE];
					System.arraycopy(file_byte, pro_val, content, 0, BUFFER_SIZE);
					pro_val +=BUFFER_SIZE;
					file_pack(content,pos);
					pos++;
					if(!announ)
						setProgressValue(pro_val);
					else
					{
						try
						{
							frm_obj.setProgress(pro_val);
						}
						catch(Exception e){}
					}
					// Acknowledgements are awaited only after full packets, not after the final
					// short packet or in the single-packet case.
					if(remoteUser)
					{
						boolean flg = true;
						while(flg)
						{	
							byte buf[] = new byte[10];
							if(socket.getInputStream().read(buf) == -1)
								throw new EOFException();
							// Only the bytes up to the trimmed reply length are scanned for 'y';
							// otherwise reading continues.
							int length = new String(buf).trim().length();
							for(int j=0;j<length;j++)
							{
								if(buf[j] == 121)
								{
									flg = false;
									break;
								}
							}
						}
					}
				}
				int rm_byte = totalbyte - (rm*BUFFER_SIZE);
				if(rm_byte>0)
				{
					byte content[] = new byte[rm_byte];
					System.arraycopy(file_byte, pro_val, content, 0, rm_byte);
					pro_val += rm_byte;
					file_pack(content, pos);
					if(!announ)
						setProgressValue(pro_val);
					else
					{
						try
						{
							frm_obj.setProgress(pro_val);
						}
						catch(Exception e){}
					}
				}
			}	
			// Holds the thread until a read throws or the stream ends, then cleans up.
			while(flag)
			{
				try
				{
					if(socket.getInputStream().read() == -1)
						throw new EOFException();
				}
				catch(Exception e)
				{
					flag = false;
					discardObject();	
				}
			}
		}
		catch(Exception ce)
		{
			// Cleanup is skipped when FLD or the holding loop has already run it.
			if(flag)
			{
				flag = false;
				discardObject();
			}
			ce.printStackTrace();	
		}
		try
		{
			// Frames and the socket are released on every exit from run, whether the transfer
			// finished or failed.
			setFrameVisibility();
		}
		catch(Exception e){}
		try
		{
			socket.close();
		}
		catch(Exception e){}
	}
	  
	/**
	 * Releases everything tied to this transfer. It hides the announcement frame and drops the
	 * file name from the pending item's table (file_obj or file_obj1, chosen by lServer). It then
	 * signals the link server or the paired NormalFileSend and removes fkey from FileSend.obj,
	 * with each step in its own catch.
	 */
	void discardObject()
	{
		try
		{
			if(announ)
			{
				try
				{
					frm_obj.setFrameVisible();
				}
				catch(Exception e){}
				if(id.trim().equals("A"))
				{
					if(!lServer)
					{
						try
						{
							SendAnnounce announce_obj = (SendAnnounce)frmMail.announ_obj.get(key);
							announce_obj.file_obj.fileTable.remove(fname);
						}
						catch(Exception e){}
					}
					else
					{
						try
						{
							SendAnnounce announce_obj = (SendAnnounce)frmMail.announ_obj.get(key);
							announce_obj.file_obj1.fileTable.remove(fname);
						}
						catch(Exception e){}
					}
				}
				else if(id.trim().equals("M"))
				{
					if(!lServer)
					{
						try
						{
							SendMail mail_obj = (SendMail)frmMail.announ_obj.get(key);
							mail_obj.file_obj.fileTable.remove(fname);
						}
						catch(Exception e){}
					}
					else
					{
						try
						{
							SendMail mail_obj = (SendMail)frmMail.announ_obj.get(key);
							mail_obj.file_obj1.fileTable.remove(fname);
						}
						catch(Exception e){}
					}
				}
			}
			if(GlobalVar.SERVER_ID == 2) //LocalServer
			{
				if(accessMain.getLSObject().loc_server)
					new SendMsg(accessMain).Pack(5,"", 'o' + fkey, false, true, false);
				else
				{
					try
					{
						NormalFileSend file_obj = (NormalFileSend)FileSend.obj.get(fname.trim());
						file_obj.socket.getOutputStream().write("-".getBytes(messenger.ENCODE));
						file_obj.terminate();
					}
					catch(Exception e){}
				}
			}
			FileSend.obj.remove(fkey.trim());
			System.gc();
		}
		catch(Exception e)
		{}
	}

	public void FLD()
	{
		// Clearing flag first makes run's holding loop and catch skip their own cleanup when the
		// socket close below makes the read throw.
		flag = false;	
		discardObject();
		try
		{
			frm_obj.frame.setVisible(false);
		}
		catch(Exception e){}
		try
		{
			socket.close();
		}
		catch(Exception e){}
	}
	
	void FLC(String uid)
	{
		// file_obj is keyed by recipient user key, so uid must be one that displayFrame stored.
		FileFrame obj = (FileFrame)file_obj.get(uid);
		JOptionPane.showMessageDialog(null,obj.displayname + " has canceled receiving of file " + fname.trim(), "OMessenger", JOptionPane.INFORMATION_MESSAGE);
		obj.frame.setVisible(false);
	}
	
	// packet header: 2-byte payload length, then 3-byte packet position
	void file_pack(byte bMsg[], int pos)
	{
		int nIndex = 0;
		int lenMsg = bMsg.length;
		// For example, 1019 payload bytes at position 70000 get the header bytes 3, 251, 1, 17,
		// 112.
		byte bPack[] = new byte[4+lenMsg + 1];
		try
		{
			bPack[nIndex++] = (byte)(lenMsg/256);
			bPack[nIndex++] = (byte)(lenMsg%256);
			bPack[nIndex++] = (byte)(pos/65536);
			pos %= 65536;
			bPack[nIndex++] = (byte)(pos/256);
			bPack[nIndex++] = (byte)(pos%256);
			System.arraycopy(bMsg, 0, bPack, nIndex, lenMsg);
			socket.getOutputStream().write(bPack);
		}
		catch(Exception e)
		{
			// Write failures are rethrown unchecked so they leave run()'s loop and reach its
			// cleanup catch.
			throw new RuntimeException(e);
		}
	}
	
	void setProgressValue(int val)
	{
		FileFrame frm_obj;
		Iterator Enum =  file_obj.keySet().iterator();
		while(Enum.hasNext())
		{
			frm_obj = (FileFrame)file_obj.get(Enum.next());
			frm_obj.setProgress(val);
		}
	}
	
	void setFrameVisibility()
	{
		FileFrame frm_obj;
		Iterator Enum =  file_obj.keySet().iterator();
		while(Enum.hasNext())
		{
			frm_obj = (FileFrame)file_obj.get(Enum.next());
			frm_obj.frame.setVisible(false);
		}
	}
	
	public void displayFrame()
	{
		for(int i=0;i<keys.size();i++)
		{
			String user_key = keys.get(i).toString().trim();
			UserRecord user_obj = SendUserDetail.user_list.get(user_key);
			FileFrame frm_obj = new FileFrame(accessMain);
			// Each frame shows the recipient's group name and the prepared length set by
			// SendRequest.
			frm_obj.initFrame(totalbyte, fname, user_obj.GNAME, fkey, false, false, user_key, "", true);
			file_obj.put(user_key, frm_obj);
		}
	}
	
	void SendRequest()
	{
		// The extension after the last dot decides compression, and a name with no dot counts as
		// compressible.
		File f = new File(filePath);
		String name = f.getName();
		int k = name.lastIndexOf(".");
		String ext = null;
		if(k!=-1)
			ext = name.substring(k+1,name.length());
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(filePath);					
			// The buffer is sized by available() and filled by one read.
			byte file_buf[] = new byte[fis.available()];
			fis.read(file_buf);	
			if(GlobalVar.SERVER_ID == 2) //LocalServer
			{
				String compress = "0";
				if(accessMain.getLSObject().encrypt)
				{
					// With encryption on and ico_val2 equal to 1, the file is encrypted by
					// Rijcrypt and never compressed. Any other ico_val2 falls through to the
					// compression rules.
					if(accessMain.getLSObject().ico_val2 == 1)
					{
						try
						{
							file_byte = new Rijcrypt(accessMain).encrypt(file_buf,false);
							totalbyte = file_byte.length;
						}
		    			catch(Error e)
		    			{
		    				throw new ExceptionHandle();
		    			}
					}
					else
					{
						totalbyte = file_buf.length;
						// Compression applies only to sizes strictly between 102400 and 4194304
						// bytes whose extension is not zip or gz, in any case. A 200 KB .txt is
						// compressed and flagged "1", while a 50 KB file or a .zip goes raw with
						// "0".
						if(totalbyte > 100*1024 && totalbyte < 4*1024*1024)
						{
							if(ext == null || (!ext.equalsIgnoreCase("zip") && !ext.equalsIgnoreCase("gz")))
							{
								compress = "1";
								file_byte = new Compress().File_Compress(file_buf,totalbyte);
								totalbyte = file_byte.length;
							}
							else
	 						{
	 							compress = "0";
	 							file_byte = file_buf;
	 						}
						}
						else
							file_byte = file_buf;
					}
				}
				else
				{
					totalbyte = file_buf.length;
					if(totalbyte > 100*1024 && totalbyte < 4*1024*1024)
					{
						if(ext == null || (!ext.equalsIgnoreCase("zip") && !ext.equalsIgnoreCase("gz")))
						{
							compress = "1";
							file_byte = new Compress().File_Compress(file_buf,totalbyte);
							totalbyte = file_byte.length;
						}
						else
 						{
 							compress = "0";
 							file_byte = file_buf;
 						}
					}
					else
						file_byte = file_buf;
				}
					
				// The announced size is the prepared length, not the size on disk. id "" builds a
				// '$' command, "A" a quote-prefixed one carrying "File" and "O", and any other id
				// puts itself in that slot; the compress flag always ends the command.
				String cmd = "";
				String localKey = accessMain.getLSObject().Server_Key.trim();
				if(id.trim().equals(""))
					cmd = '$' + localKey +  "<D<" + fname +  "<D<" + totalbyte + "<D<" + fkey + "<D<" + compress;
				else if(id.equals("A"))
					cmd = '\''+ localKey +  "<D<" + fname +  "<D<" + totalbyte + "<D<" + fkey + "<D<" + "File" + "<D<" + "O" + "<D<" + compress;
				else 
					cmd = '\''+ localKey +  "<D<" + fname +  "<D<" + totalbyte + "<D<" + fkey + "<D<" + "File" + "<D<" + id + "<D<" + compress; 
				// The fourth Pack argument is false on this local path and true on the remote
				// path.
				new SendMsg(accessMain).Pack(fileRequest, sender_id, cmd, false, true, false);
			}
			else //RemoteServer 
			{
				String compress = "0";
				if(GlobalVar.rs_obj.encrypt)
				{
					// Remote encryption skips compression, so encrypted remote payloads announce
					// compress "0".
					file_byte = GlobalVar.rs_obj.crypt_obj.encrypt(file_buf, false);
					totalbyte = file_byte.length;
				}
				else
				{
					totalbyte = file_buf.length;
					if(totalbyte > 100*1024 && totalbyte < 4*1024*1024)
					{
						if(ext == null || (!ext.equalsIgnoreCase("zip") && !ext.equalsIgnoreCase("gz")))
						{
							compress = "1";
							file_byte = new Compress().File_Compress(file_buf,totalbyte);
							totalbyte = file_byte.length;
						}
						else
 						{
 							compress = "0";
 							file_byte = file_buf;
 						}
					}
					else
						file_byte = file_buf;
				}
					
				String cmd = "";
				String localKey = GlobalVar.rs_obj.remoteKey.trim();
				if(id.trim().equals(""))
					cmd = '$' + localKey +  "<D<" + fname +  "<D<" + totalbyte + "<D<" + fkey + "<D<" + compress;
				else if(id.equals("A"))
					cmd = '\''+ localKey +  "<D<" + fname +  "<D<" + totalbyte + "<D<" + fkey + "<D<" + "File" + "<D<" + "O" + "<D<" + compress;
				else 
					cmd = '\''+ localKey +  "<D<" + fname +  "<D<" + totalbyte + "<D<" + fkey + "<D<" + "File" + "<D<" + id + "<D<" + compress; 
				new SendMsg(accessMain).Pack(fileRequest, sender_id, cmd, true, true, false);
			}			
		}
		catch(Exception e)
		{
			// fis may be null here if opening failed; the finally block closes it again either
			// way.
			e.printStackTrace();
			try
			{
				fis.close();
			}
			catch(Exception e1){}
		}
		finally
		{
			try
			{
				fis.close();
			}
			catch(Exception e){}	
		}
	}
}

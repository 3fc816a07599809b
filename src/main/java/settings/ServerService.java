/*
 * Starts the networking side of the application. StartServer records the machine's IPv4 address,
 * then either connects to a stored link-server address or starts the local service, possibly
 * through a remote login screen. When it tries a link server, it starts a Swing timer. On the
 * timer's tick, one of two listeners runs: StartTimer picks which one from startFlag. One listener
 * re-points the link server and the other drops it and goes local. Both listeners and StartServer
 * read the static preferences in Setting, so a Setting must be constructed first.
 */
package settings;

import editor.SendUserDetail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.Timer;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class ServerService
{
	boolean remote;
	/**
	 * startFlag picks which listener StartTimer attaches; start, when true, makes StartServer skip
	 * the link-server path even if an address is stored.
	 */
	boolean startFlag , start;
	String rmip = "" , uname = "" , password = "";
	Timer timer;
	MainInterface accessMain;
	private SendLGN lgnSend;
	private SendUserDetail userdetail;
		
	public ServerService(MainInterface accessMain)
	{
		this.accessMain = accessMain;
		lgnSend = new SendLGN(accessMain);
		userdetail = new SendUserDetail(accessMain);
	}
	
	/**
	 * Runs on the timer tick when startFlag was true. It sends user details, restarts the link
	 * server with the stored address, and starts the local service only if no local thread exists
	 * yet.
	 */
	ActionListener listener = new ActionListener() 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{			
			userdetail.sendUser(GlobalVar.ip.trim(),"raga",14110);
			accessMain.setServiceIcon();

			String serverip = Setting._pref.get("ServiceIp","");
			if(!serverip.trim().equals(""))
			{
				accessMain.getLSObject().setLinkServer(serverip.trim(),true,false);
				accessMain.getLSObject().StartTimer();
			}			
			
			Thread t = accessMain.getLocalThread();
			if(t == null) 
			{
				userdetail.setGroupName(GlobalVar.gname);
				accessMain.StartLocal();
				lgnSend.Send();
			}
				
			try
			{
				accessMain.SetSettingsLSIcon(false);
			}catch(Exception e){}
				
			// Both listeners end by stopping the timer, so the repeating Swing timer acts on its
			// first tick only.
			StopTimer();
		}
	};	
		
	/**
	 * Runs when startFlag was false. It clears the link server's key and closes its connection. If
	 * no local thread exists it starts the local service; otherwise it sends a message built from
	 * the local IP. In both cases it then re-sends login.
	 */
	ActionListener aListener = new ActionListener() 
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			try
			{
				accessMain.getLSObject().Server_Key = "";
				accessMain.getLSObject().terminateConnection();
			}catch(Exception e){}
			
			try
			{
				accessMain.SetSettingsLSIcon(false);
			}catch(Exception e){}
				
			if(GlobalVar.SERVER_ID == 3)
				accessMain.setRemoteServerIcon();
			else
				accessMain.setServiceIcon();
				
			Thread t = accessMain.getLocalThread();
			if(t == null) 
			{
				accessMain.setVFlag(1);
				userdetail.setGroupName(GlobalVar.gname);
				accessMain.StartLocal();
				lgnSend.Send();
			}
			else 
			{
				String qut = "QUTK"+GlobalVar.ip.trim()+":14110<D<";
				userdetail.send(qut);
				lgnSend.Send();
			}
			StopTimer();
		}
	};
		
	public void StartServer()
	{
		InetAddress inet;			
			
		try
		{
			Enumeration enum1 = NetworkInterface.getNetworkInterfaces();
			while(enum1.hasMoreElements())
			{
				NetworkInterface ntAdapter = (NetworkInterface)enum1.nextElement();
				Enumeration e = ntAdapter.getInetAddresses();
					
				while (e.hasMoreElements())
				{
					int flag = 1;
					inet = (InetAddress)e.nextElement();
					char[] ch = inet.getHostAddress().toString().toCharArray();
					// skip IPv6 addresses
					for(int i=0;i<ch.length;i++)
					{
						if(ch[i] == ':')
						{
							flag = 2;
							break;
						}
					}
					// Each match overwrites both the stored preference and GlobalVar.ip, so the
					// last non-loopback IPv4 address enumerated wins.
					if(flag == 1)
					{
						String add = new String(ch);
						if(!add.trim().equals("127.0.0.1"))	
						{
							Setting._pref.put("address",add);
							GlobalVar.ip = add.trim();						
						}
					}						
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String ser_ip = Setting._pref.get("ServiceIp","");
		accessMain.setServiceIcon();
		if(!(ser_ip.trim().equals("")))
		{			
			if(!start)
			{
				remote = false;
				
				if(accessMain.getLSObject() == null)
				{
					accessMain.initLinkServer();
				}
				
				accessMain.getLSObject().setLinkServer(ser_ip,false,true);
				accessMain.getLSObject().StartThread();
				StartTimer(3000);
			}
		}
		else
		{
			// With no stored address, a RemoteScreen is shown when its Connect preference is set,
			// and it connects on its own only if StorePass is also set; otherwise the local
			// service starts directly.
			GlobalVar.login_obj = new RemoteScreen(true,accessMain);		
			if(GlobalVar.login_obj.pref.getBoolean("Connect",false) )
			{
				accessMain.SetFormVisible(false);
				GlobalVar.login_obj.RemoteForm(200,300);
				if(GlobalVar.login_obj.pref.getBoolean("StorePass",false))
					GlobalVar.login_obj.ConnectServer();
			}
			else
			{
				GlobalVar.login_obj = null;
				userdetail.setGroupName(GlobalVar.gname);
				accessMain.StartLocal();
				lgnSend.Send();
			}
		}			
	}
	
	public void setStart(boolean start)
	{
		this.start = start;
	}
	
	public void setFlag(boolean startFlag)
	{
		this.startFlag = startFlag;
	}
	
	public boolean getFlag()
	{
		return startFlag;
	}
			
	public void StartTimer(int interval)
	{
		if(startFlag)
			timer = new Timer(interval,listener);
		else
			timer = new Timer(interval,aListener);
		
		timer.start();
	}
	
	/**
	 * If no timer was ever started, timer is null and the resulting exception is ignored.
	 */
	public void StopTimer()
	{
		try
		{
			timer.stop();
		}catch(Exception e){}
	}
}

/*
 * Listens for incoming file transfers. Each loop opens a server socket on port 14116, accepts one
 * connection and hands it to FileReceive with the mail flag set. It then closes the socket and
 * repeats.
 */
package fileTransfer;

import java.net.ServerSocket;
import java.net.Socket;

import mainPage.MainInterface;

public class AdminReceive extends Thread
{
	private int flag = 1;
	Thread t;
	MainInterface accessMain;

	
	//for server socket
	private ServerSocket ss;
	
	public AdminReceive(MainInterface accessMain){
		this.accessMain = accessMain;		
	}
	
	public void AdminReceiveFun()
	{
		t = new Thread(this);
		t.start();
	}
	
	public void run()
	{
		while(flag != 0)
		{
			try
			{
				ss = new ServerSocket(14116);
				Socket soc = ss.accept();
				new FileReceive(soc,true,accessMain);				
				
				ss.close();
			}
			catch(Exception e)
			{
				// Any failure, such as the port already being bound, ends the loop for good.
				flag = 0;
				try{ss.close();}catch(Exception e1){}
				e.printStackTrace();
			}
		}
	}
}

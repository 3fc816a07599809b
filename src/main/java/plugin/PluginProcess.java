/*
 * Shows a plugin's icon as a label on the main window and polls the plugin's alert page to switch
 * it to an alert icon. The setters fill in the name, icons, pages, URL and interval, and process()
 * reads them, so they must be called first. process() loads icons from the per-user plugin folder,
 * or sends a message asking for any file that is missing. It also starts a Swing timer whose
 * listener calls getAlert(); a positive number from the page makes setAlertPlugin() swap the
 * label's image. Clicking the label sends a token message and puts the normal icon back.
 */
package plugin;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

import mainPage.MainInterface;
import mainPage.messenger;

import nl.ikarus.nxt.priv.imageio.icoreader.lib.ICOReaderSpi;

import serviceTool.SendMsg;

import settings.OpenBrowser;
import settings.Setting;

public class PluginProcess 
{
	private String name;
	private String alertIcon = "";
	private String alertPage = "";
	private String interval;
	private String url = "";
	public String icon = "";
	protected String token = "";
	int _interval;
	int count = 0;
	JLabel pluginLabel;
	Timer timer;
	private MainInterface accessMain;
	
	PluginProcess(MainInterface accessMain)
	{
		this.accessMain = accessMain;
		// The timer ticks every 60 seconds but is only started by process(), and the listener
		// counts the ticks.
		timer = new Timer(60000,listener);
	}
	
	ActionListener listener = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Each tick is one minute, so with _interval 30 getAlert() runs on every 30th tick,
			// which is every 30 minutes. Its exceptions are swallowed so the timer keeps running.
			count++;
			if(count==_interval)
			{
				count = 0;
				try
				{
					getAlert();
				}
				catch(Exception e)
				{
					
				}
			}
		}
	};
	
	private void sendToken()
	{
		// The payload is the plugin name with a fixed marker character in front.
		String token = '\u00A7'+name;
		new SendMsg(accessMain).Pack(5,"",token,false,true,false);
	}
	
	protected void setName(String name)
	{
		this.name = name;
	}
	
	protected void setIcon(String icon)
	{
		this.icon = icon;
	}
	
	protected void setAlertIcon(String alertIcon)
	{
		this.alertIcon = alertIcon;
	}
	
	protected void setAlertPage(String alertPage)
	{
		String lip = Setting._pref.get("ServiceIp", "");
		this.alertPage = alertPage.replaceAll("<<LSIP>>", lip);
	}
	
	protected void setURL(String url)
	{
		String lip = Setting._pref.get("ServiceIp", "");
		this.url = url.replaceAll("<<LSIP>>", lip);
	}
	
	protected void setInterval(String interval)
	{
		this.interval = interval;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}
	
	public void stopTimer()
	{
		if(timer!=null && timer.isRunning())
			timer.stop();
	}
	
	protected void process()throws Exception
	{
		String filename;
		String osname = System.getProperty("os.name");
		// The plugin folder path depends on the OS: Windows adds a "My Documents" level under the
		// user's home folder.
		if(osname.trim().startsWith("Windows"))
		{
		    filename = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger" + File.separator + "Plugin";
		}
		else
		{
			filename = System.getProperty("user.home") + File.separator + "OMessenger" + File.separator + "Plugin";
		}
		
		if(!icon.equals(""))	//icon
		{
			String filePath = filename + File.separator + icon;
			File f = new File(filePath);
			if(!f.exists())	//if no icon files then it should fetch icon
			{
				
				// A missing icon is requested by sending its file name behind a marker character.
				// No label is created on this call.
				String pIcon = '\u008D' + icon;
				new SendMsg(accessMain).Pack(5,"",pIcon,false,true,false);
			}
			else
			{
				try
				{
					addPlugin(f);	//adding the icon to the main window
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		if(!alertIcon.equals(""))	//alert icon
		{
			String filePath = filename + File.separator + alertIcon;
			File f = new File(filePath);
			if(!f.exists())	//if no alert icon files then it should fetch alertIcon
			{
				
				String _alertIcon = '\u008D' + alertIcon;
				new SendMsg(accessMain).Pack(5,"",_alertIcon,false,true,false);
			}
		}
		
		// Polling happens only when both an alert page and an alert icon are set. The first fetch
		// runs at once, and later fetches come from the timer. A missing, non-numeric, zero or
		// negative interval falls back to 30.
		if(!alertPage.equals("") && !alertIcon.equals(""))
		{
			getAlert();
			try
			{
				_interval = Integer.parseInt(interval);
				if(_interval<=0)
					_interval = 30;
				
				timer.start();
			}
			catch(NumberFormatException ne)
			{
				_interval = 30;
				timer.start();
			}
		}
	}
	
	public void openURL()
	{
		String _url = url + "?pluginname="+name+"&plugintoken="+token;
		new OpenBrowser().BrowserWin(_url);
	}
	
	public void getAlert()throws Exception
	{
		String username = accessMain.getLSObject().username;
		Date d = new Date();
		// "mmss" formats the minutes and seconds, so 12:34:56 gives "3456". This makes the dt
		// parameter differ between requests.
		String time = new SimpleDateFormat("mmss").format(d);
		String _url = alertPage + "?username="+username+"&dt="+time;

		URL url = null;
		InputStream in = null;
		boolean flag = true;
		
		try
		{
			url = new URL(_url);
			in = url.openStream();
			flag = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			flag = false;
		}
		
		if(flag)
		{
			try
			{
				// The first byte shows whether the body is empty. The rest is then read in one
				// call sized by available(), and len counts that first byte plus the bytes read.
				// For a body "3": val is '3', temp is empty, read returns 0, so len is 1.
				int val = in.read();
				if(val != -1)
				{
					byte temp[] = new byte[in.available()];
					int len = in.read(temp);
					if(len == -1)
					{
						len = 1;
					}
					else
					{
						len++;
					}
					
					byte receive[] = new byte[len];
					receive[0] = (byte)val;
					if(temp.length>0)
						System.arraycopy(temp, 0, receive, 1, len-1);
	
					String str = new String(receive, messenger.ENCODE);
					// The body must parse as an integer. Zero or a negative value leaves the label
					// unchanged, and text that is not a number throws, is caught and is printed.
					int alertValue = Integer.parseInt(str);
					
					if(alertValue>0)
					{
						setAlertPlugin(true);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try{in.close();}catch(Exception e){}
			}
		}
	}
	
	/**
	 * This picks the alert icon or the normal icon from the same folder that process() uses. It
	 * tries every image reader, and because there is no break, the last reader that succeeds sets
	 * the label's image.
	 */
	private void setAlertPlugin(boolean alert)throws IOException
	{
		String filename;
		String osname = System.getProperty("os.name");
		if(osname.trim().startsWith("Windows"))
		{
		    filename = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger" + File.separator + "Plugin";
		}
		else
		{
			filename = System.getProperty("user.home") + File.separator + "OMessenger" + File.separator + "Plugin";
		}
		
		File f = null;
		if(alert)
			f = new File(filename + File.separator + alertIcon);
		else
			f = new File(filename + File.separator + icon);
		
		try
		{
			// Registration failures are ignored, so the readers already known to ImageIO are still
			// tried.
			ICOReaderSpi.registerIcoReader();
		}
		catch(Exception e)
		{
			
		}
		
		// Opened on the File itself, so closing the image stream also closes the file.
		ImageInputStream in = ImageIO.createImageInputStream(f);
		try
		{
			Iterator it = ImageIO.getImageReaders(in);
			while(it.hasNext())
			{
				try
				{
					ImageReader r = (ImageReader)it.next();
					r.setInput(in);
					BufferedImage im = r.read(0);
					pluginLabel.setIcon(new ImageIcon(im));
				}
				catch(Exception e)
				{
					// The reader may have consumed part of the stream, so it is reopened before
					// the next reader tries.
					in.close();
					in = ImageIO.createImageInputStream(f);
				}
			}
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * The label comes from the first reader that decodes the image. It is sized to that image,
	 * inserted into the main window, and break stops any further reader. If no reader succeeds, no
	 * label is made.
	 */
	public void addPlugin(File f)throws IOException
	{
		try
		{
			ICOReaderSpi.registerIcoReader();
		}
		catch(Exception e)
		{
			
		}
		
		// Opened on the File itself, so closing the image stream also closes the file.
		ImageInputStream in = ImageIO.createImageInputStream(f);
		try
		{
			Iterator it = ImageIO.getImageReaders(in);
			while(it.hasNext())
			{
				try
				{
					ImageReader r = (ImageReader)it.next();
					r.setInput(in);
					BufferedImage im = r.read(0);
					pluginLabel = new JLabel(new ImageIcon(im));
					pluginLabel.setToolTipText(name);
					pluginLabel.addMouseListener(mAdapter);

					pluginLabel.setPreferredSize(new Dimension(im.getWidth(),im.getHeight()));
					accessMain.InsertPluginLabel(pluginLabel);
					break;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					in.close();
					in = ImageIO.createImageInputStream(f);
				}
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * The hand cursor shows on hover. A click sends the token and restores the normal icon, which
	 * clears any alert.
	 */
	MouseAdapter mAdapter = new MouseAdapter()
	{
		public void mouseEntered(MouseEvent me)
		{
			pluginLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		public void mouseExited(MouseEvent me)
		{
			pluginLabel.setCursor(Cursor.getDefaultCursor());
		}
		public void mouseClicked(MouseEvent me)
		{
			sendToken();
			try{setAlertPlugin(false);}catch(Exception e){}
		}
	};
}

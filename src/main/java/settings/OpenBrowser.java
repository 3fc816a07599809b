package settings;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens web pages, files and folders with the desktop's own programs, and carries out the
 * log off, shut down and reboot actions of the reminders.
 */
public class OpenBrowser
{
	String osname = System.getProperty("os.name").toLowerCase();

	public void BrowserWin(String url)
	{
		try
		{
			if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url.trim().replace(" ", "%20").replace('\\', '/')));
			else
				run(url.trim());
		}
		catch(Exception e)
		{
			run(url.trim());
		}
	}

	public void OpenHelp()
	{
		BrowserWin("file:///" + System.getProperty("user.dir") + "/OMHelp/index.html");
	}

	/** Opens a file or folder with its program; a program itself is run. */
	public void OpenFile(String path)
	{
		File file = new File(path.trim());
		try
		{
			if(file.isFile() && file.canExecute() && !osname.startsWith("windows"))
				new ProcessBuilder(file.getAbsolutePath()).start();
			else if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
				Desktop.getDesktop().open(file);
			else
				run(file.getAbsolutePath());
		}
		catch(Exception e)
		{
			run(file.getAbsolutePath());
		}
	}

	public void Logoff()
	{
		if(override("logoff"))			return;
		if(osname.startsWith("windows"))		exec("shutdown", "-l");
		else if(osname.startsWith("mac"))		exec("osascript", "-e", "tell application \"System Events\" to log out");
		else									exec("loginctl", "terminate-user", System.getProperty("user.name"));
	}

	public void Shutdown()
	{
		if(override("shutdown"))			return;
		if(osname.startsWith("windows"))		exec("shutdown", "-s", "-t", "0");
		else if(osname.startsWith("mac"))		exec("osascript", "-e", "tell application \"System Events\" to shut down");
		else									exec("systemctl", "poweroff");
	}

	public void Reboot()
	{
		if(override("reboot"))			return;
		if(osname.startsWith("windows"))		exec("shutdown", "-r", "-t", "0");
		else if(osname.startsWith("mac"))		exec("osascript", "-e", "tell application \"System Events\" to restart");
		else									exec("systemctl", "reboot");
	}

	/** A command line set as -Dreminder.<action> runs in place of the system's own, so a try powers nothing off. */
	private boolean override(String action)
	{
		String command = System.getProperty("reminder." + action);
		if(command != null)
			exec(command.trim().split("\\s+"));
		return command != null;
	}

	/** Hands a URL or path to the system's opener when java.awt.Desktop can't. */
	private void run(String target)
	{
		if(osname.startsWith("windows"))		exec("rundll32", "url.dll,FileProtocolHandler", target);
		else if(osname.startsWith("mac"))		exec("open", target);
		else									exec("xdg-open", target);
	}

	private void exec(String... command)
	{
		try
		{
			new ProcessBuilder(command).start();
		}
		catch(Exception e)
		{
			System.out.println("OpenBrowser: " + e.getMessage());
		}
	}
}

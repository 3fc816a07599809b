package Idle;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Structure;
import com.sun.jna.platform.unix.X11;

/**
 * Time since the last keyboard or mouse input of the X11 display, read through the
 * MIT-SCREEN-SAVER extension (libXss).
 */
public class LinuxIdleTime
{
	interface Xss extends Library
	{
		int XScreenSaverQueryInfo(X11.Display display, X11.Drawable drawable, XScreenSaverInfo info);
	}

	@Structure.FieldOrder({"window", "state", "kind", "til_or_since", "idle", "eventMask"})
	public static class XScreenSaverInfo extends Structure
	{
		public X11.Window window;
		public int state;
		public int kind;
		public NativeLong til_or_since;
		public NativeLong idle;
		public NativeLong eventMask;
	}

	private Xss xss;
	private X11.Display display;
	private X11.Window root;

	public LinuxIdleTime()
	{
		try
		{
			xss = Native.load("Xss", Xss.class);
			display = X11.INSTANCE.XOpenDisplay(null);
			if(display != null)
				root = X11.INSTANCE.XDefaultRootWindow(display);
		}
		catch(Throwable e)
		{
			System.out.println("LinuxIdleTime: " + e.getMessage());
		}
	}

	/** Milliseconds since the last input; 0 where the display can't tell. */
	public long getIdleTimeMillis()
	{
		if(xss == null || display == null)
			return 0;
		XScreenSaverInfo info = new XScreenSaverInfo();
		if(xss.XScreenSaverQueryInfo(display, root, info) == 0)
			return 0;
		return info.idle.longValue();
	}
}

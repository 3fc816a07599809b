package Idle;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinUser;

/**
 * Time since the last keyboard or mouse input on Windows (GetLastInputInfo).
 */
public class WindowsIdleTime
{
	public int getIdleTimeMillisWin32()
	{
		WinUser.LASTINPUTINFO info = new WinUser.LASTINPUTINFO();
		User32.INSTANCE.GetLastInputInfo(info);
		return Kernel32.INSTANCE.GetTickCount() - info.dwTime;
	}
}

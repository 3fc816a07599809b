/*
 * Turns each lock or unlock request into one call on the main interface. Locking passes the pair
 * (true, false) and unlocking passes (false, true), while the general area takes a single flag.
 * The history and file pairs write their boolean straight to the shared LockForm.pref node
 * instead, so a LockForm must be constructed first.
 */
package settings;

import mainPage.MainInterface;

public class LockSettings {
	
	MainInterface accessMain;
	
	public LockSettings(MainInterface accessMain)
	{
		this.accessMain=accessMain;
	}
	
	protected void lockDisplay()
	{
		accessMain.LockDisplay(true, false);
	}
	
	protected void unlockDisplay()
	{
		accessMain.LockDisplay(false, true);
	}
	
	protected void lockNetwork()
	{
		accessMain.LockNetwork(true, false);
	}
	
	protected void unlockNetwork()
	{
		accessMain.LockNetwork(false, true);
	}
	
	protected void lockUsers()
	{
		accessMain.LockUsers(true, false);
	}
	
	protected void unlockUsers()
	{
		accessMain.LockUsers(false, true);
	}
	
	protected void lockLog()
	{
		accessMain.LockLog(true, false);
	}
	
	protected void unlockLog()
	{
		accessMain.LockLog(false, true);
	}
	
	protected void lockGeneral()
	{
		accessMain.LockGeneral(true);
	}
	
	protected void unlockGeneral()
	{
		accessMain.LockGeneral(false);
	}
	
	protected void lockHistory()
	{
		LockForm.pref.putBoolean("history", true);
	}

	protected void unlockHistory()
	{
		LockForm.pref.putBoolean("history", false);
	}
	
	protected void lockFile()
	{
		LockForm.pref.putBoolean("file", true);
	}
	
	protected void unlockFile()
	{
		LockForm.pref.putBoolean("file", false);
	}
}

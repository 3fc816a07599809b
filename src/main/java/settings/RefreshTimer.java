/*
 * Runs a repeating Swing timer that builds a MainProperties and calls RefreshFun(true) every
 * interval minutes. startTimer either creates the timer or restarts it with the current interval.
 */
package settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import mainPage.MainInterface;

import properties.MainProperties;

public class RefreshTimer
{
	private int interval=30;
	private Timer timer;
	private MainInterface accessMain;
	public RefreshTimer(MainInterface accessMain)
	{
		this.accessMain=accessMain;
	}
	/**
	 * Takes effect only at the next startTimer call.
	 */
	public void setInterval(int interval)
	{
		this.interval=interval;
	}
	public void startTimer()
	{
		// interval is in minutes
		if(timer==null)
		{
			// The default of 30 minutes becomes 1,800,000 ms.
			timer=new Timer(interval*60*1000,listener);
			timer.start();
		}
		else
		{
			timer.setDelay(interval*60*1000);
			timer.setInitialDelay(interval*60*1000);
			timer.restart();
		}
	}
	public void stopTimer()
	{
		if(timer!=null) timer.stop();
	}
	ActionListener listener=new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			new MainProperties(accessMain).RefreshFun(true);
		}
	};
}

/*
 * Shows a lock settings window whose seven check boxes each choose one area of the program to
 * lock. Beside each box is a label that shows a lock icon while the box is ticked. The constructor
 * opens a Preferences node and keeps it in the static pref field, which LockPasswordForm,
 * LockSettings and Network also read, so a LockForm must be constructed before those classes run.
 * FormDesign builds the window and loads the ticks from preferences. Apply either calls apply() at
 * once when no password is stored under "LockSet", or opens a LockPasswordForm in verify mode.
 * apply() saves two choices itself and hands the other five to LockSettings.
 */
package settings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mainPage.MainInterface;

public class LockForm {
	
	JFrame frame;
	/**
	 * Current password window. Apply and the password button replace it with a new one and hide
	 * the old one, so at most one is kept here.
	 */
	public LockPasswordForm ref;
	/**
	 * True while ref was opened by Apply in verify mode. The password button then throws it away
	 * and opens a set/change form instead of showing it again.
	 */
	private boolean refVerify;
	/**
	 * Static and shared: every LockForm constructor sets it, and other classes in this package
	 * read it directly.
	 */
	public static  Preferences pref;
	JCheckBox display, file , history , global , linkServer , log , general ;
	JLabel displayLock , subnetLock , globalLock , fileLock , historyLock , serverLock , logLock , generalLock;
	/**
	 * One icon shared by all the lock labels; a label with no icon means its box is unticked.
	 */
	ImageIcon lockImg;
	public JButton password;
	JPanel p;
	private MainInterface accessMain;
	
	public LockForm(MainInterface accessMain)
	{
		this.accessMain=accessMain;
		// Tries the per-user node first and uses the system node only if that throws.
		try 
		{ 
		    pref = Preferences.userNodeForPackage(getClass()); 
		} 
		catch (Exception e) 
		{ 
		    pref = Preferences.systemNodeForPackage(getClass()); 
		}
	}
	
	/**
	 * Builds the window at screen position (x, y) with a fixed 400 by 240 size and shows it. The
	 * listeners also use x and y to place password windows 30 px right and 20 px down; a form at
	 * (100, 50) puts them at (130, 70).
	 */
	public void FormDesign(int x,int y)
	{
		
		Font font = new Font("Arial",Font.PLAIN,12);
		frame = new JFrame("Lock Settings - OMessenger");
		frame.setResizable(false);
		ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/frm-lock.gif"));
		frame.setIconImage(frameImg.getImage());
		JLabel choose = new JLabel("Choose Settings");
		choose.setFont(font);
		lockImg = new ImageIcon(getClass().getResource("/Image/Lock.gif"));
		displayLock = new JLabel(); subnetLock = new JLabel();   globalLock = new JLabel();
		fileLock = new JLabel(); historyLock = new JLabel(); serverLock = new JLabel();
		logLock = new JLabel(); generalLock = new JLabel();
		
		display = new JCheckBox("Display Options");
		display.setFont(font);
		file = new JCheckBox("Sending Files");
		file.setFont(font);
		history = new JCheckBox("Clear History");
		history.setFont(font);
		global = new JCheckBox("Users");
		global.setFont(font);
		linkServer = new JCheckBox("Network");
		linkServer.setFont(font);
		log = new JCheckBox("Other Options(Log)");
		log.setFont(font);
		general = new JCheckBox("Other Options(General)");
		general.setFont(font);
		
		JButton apply = new JButton("Apply");
		apply.setFont(font);
		JButton cancel = new JButton("Cancel");
		cancel.setFont(font);
		password = new JButton("Set Password..");
		password.setFont(font);
		// A non-blank stored password means one exists, so the button offers to change it rather
		// than set it.
		if(!pref.get("LockSet" ,"").trim().equals(""))
			password.setText("Change Password..");
		
		p = new JPanel();
		
		// With no layout manager, every component sits where the bounds given to addComponent put
		// it.
		p.setLayout(null);
		
		addComponent(p, choose, 10, 10, 103, 18);
		addComponent(p, new line(460), 105, 10, 285, 18);
		addComponent(p, displayLock, 15, 40, 20, 20);
		addComponent(p, display, 40, 40, 120, 20);
		addComponent(p, logLock, 210, 40, 20, 20);
		addComponent(p, log, 235, 40, 145, 20);
		addComponent(p, globalLock, 15, 70, 20, 20);
		addComponent(p, global, 40, 70, 150, 20);
		addComponent(p, serverLock, 210, 70, 20, 20);
		addComponent(p, linkServer, 235, 70, 140, 20);
		addComponent(p, historyLock, 15, 100, 20, 20);
		addComponent(p, history, 40, 100, 140, 20);
		addComponent(p, fileLock, 210, 100, 20, 20);
		addComponent(p, file, 235, 100, 110, 20);
		addComponent(p, generalLock, 15, 130, 20, 20);
		addComponent(p, general, 40, 130, 160, 20);
		// Added after the check boxes, so Swing paints this border panel beneath them while it
		// spans the whole panel.
		addComponent(p, new Rect(),0,0,400,300);
		addComponent(p, password, 10, 170, 150, 30);
		addComponent(p, apply, 220, 170, 80, 30);
		addComponent(p, cancel, 310, 170, 80, 30);
		
		frame.add(p);
		frame.setBounds(x, y, 400, 240);
		frame.setVisible(true);
		
		// The item listeners are attached only further down, so loading a tick here fires nothing
		// and the lock icon must be set by hand with it.
		if(pref.getBoolean("DisplaySet" , false))
		{
			display.setSelected(true);
			displayLock.setIcon(lockImg);
		}
		
		if(pref.getBoolean("file" , false))
		{
			file.setSelected(true);
			fileLock.setIcon(lockImg);
		}
		if(pref.getBoolean("history" , false))
		{
			history.setSelected(true);
			historyLock.setIcon(lockImg);
		}
		if(pref.getBoolean("global", false))
		{
			global.setSelected(true);
			globalLock.setIcon(lockImg);
		}
		if(pref.getBoolean("linkServer", false))
		{
			linkServer.setSelected(true);
			serverLock.setIcon(lockImg);
		}
		if(pref.getBoolean("log" , false))
		{
			log.setSelected(true);
			logLock.setIcon(lockImg);
		}
		if(pref.getBoolean("general" , false))
		{
			general.setSelected(true);
			generalLock.setIcon(lockImg);
		}
		
		// Cancel only hides the frame, so unsaved ticks are dropped, and then tells the main
		// interface through setSettingsLock.
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				frame.setVisible(false);
				accessMain.setSettingsLock();
			}
		});
		
		// Each item listener keeps its lock label in step with its box: the icon while ticked,
		// none otherwise.
		display.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if(display.isSelected())
					displayLock.setIcon(lockImg);
				else
					displayLock.setIcon(null);
			}
		});
		
		file.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if(file.isSelected())
					fileLock.setIcon(lockImg);
				else
					fileLock.setIcon(null);
			}
		});
		
		general.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if(general.isSelected())
					generalLock.setIcon(lockImg);
				else
					generalLock.setIcon(null);
			}
		});
		
		history.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if(history.isSelected())
					historyLock.setIcon(lockImg);
				else
					historyLock.setIcon(null);
			}
		});
		
		global.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if(global.isSelected())
					globalLock.setIcon(lockImg);
				else
					globalLock.setIcon(null);
			}
		});
		
		linkServer.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if(linkServer.isSelected())
					serverLock.setIcon(lockImg);
				else
					serverLock.setIcon(null);
			}
		});
		
		log.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if(log.isSelected())
					logLock.setIcon(lockImg);
				else
					logLock.setIcon(null);
			}
		});
		
		password.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Opens a fresh set/change form when none exists or when the current one is a
				// verify form left by Apply. Otherwise it shows the existing set/change form
				// again, with what was typed in it.
				if(ref==null || refVerify)
				{
					if(ref!=null)
						ref.frame.setVisible(false);
					ref = new LockPasswordForm(accessMain);
					ref.PasswordForm(x+30,y+20,false);
					refVerify = false;
				}
				else
					ref.frame.setVisible(true);
			}
		});
		
		// The title-bar close only hides the frame under JFrame's default close operation, and it
		// reports to the main interface just as Cancel does.
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				accessMain.setSettingsLock();
			}
		});
		
		apply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// With no stored password, changes apply at once. Otherwise a verify-mode password
				// form opens and replaces any earlier one, and refVerify marks it so the password
				// button will not reuse it.
				if(pref.get("LockSet", "").trim().equals(""))
					apply();
				else
				{
					if(ref==null)
					{
						ref = new LockPasswordForm(accessMain);
						ref.PasswordForm(x+30, y+20,true);
					}
					else
					{
						ref.frame.setVisible(false);
						ref = new LockPasswordForm(accessMain);
						ref.PasswordForm(x+30, y+20,true);
					}
					refVerify = true;
				}
			}
			
		});
	}
	
	/**
	 * Writes the file and history ticks straight into preferences. Each of the other five boxes
	 * goes through LockSettings as exactly one lock or unlock call, so every box is applied on
	 * each run. Then it hides the window and reports like Cancel.
	 */
	public void apply()
	{
		pref.putBoolean("file" , file.isSelected() );
		pref.putBoolean("history" , history.isSelected() );
		
		LockSettings lsetting = new LockSettings(accessMain);
		
		if(display.isSelected())
			lsetting.lockDisplay();
		else
			lsetting.unlockDisplay();
		
		if(global.isSelected())
			lsetting.lockUsers();
		else
			lsetting.unlockUsers();
		
		if(linkServer.isSelected())
			lsetting.lockNetwork();
		else
			lsetting.unlockNetwork();
		
		if(log.isSelected())
			lsetting.lockLog();
		else
			lsetting.unlockLog();
		
		if(general.isSelected())
			lsetting.lockGeneral();
		else
			lsetting.unlockGeneral(); 
		
		frame.setVisible(false);
		accessMain.setSettingsLock();
	}
	
	/**
	 * Sets absolute bounds and then adds the component, as the panel has no layout manager.
	 */
	private void addComponent(Container container,Component c,int x,int y,int width,int height) 
	{
	    c.setBounds(x,y,width,height);
	    container.add(c);
	}
	
	/**
	 * Draws a sunken 3D border 397 by 160 px from the panel corner, framing the check-box rows
	 * that end at y 150.
	 */
	public class Rect extends JPanel          // Rectangle class for Panel
	{           
		static final long serialVersionUID = 0;
		public void paint(Graphics g) 
		{
		    Graphics2D g2 = (Graphics2D) g;
		    g2.draw3DRect(0, 0,397,160, false);
		}
	}
	
}

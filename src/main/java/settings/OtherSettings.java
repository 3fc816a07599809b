/*
 * Builds the three-tab Options panel (General, Chat, LogFile) for the Settings window and saves
 * its choices to the shared Setting._pref preferences. setOptions builds every control, sets each
 * from its stored preference or a default, and gives each check box one listener that turns on the
 * main window's Apply button. SetOptions reads all those controls back, so setOptions must have
 * run first or its field reads fail. Folder choices made through FileChooserFun are saved at once,
 * not when SetOptions runs. SetOptions also registers or removes launch at login through OS
 * commands, and starts or stops the refresh timer held in GlobalVar.
 */
package settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import logFile.LogFrame;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import playAudio.SoundSelect;

/**
 * This class contains the functionality of General Settings panel in the 
 * Setting window.
 */
public class OtherSettings extends JFrame
{
	static final long serialVersionUID = 0;
	
	/**
	 * Check boxes built by General and Chat; setOptions must run before SetOptions, disableGeneral
	 * or enableGeneral use them.
	 */
	private JCheckBox confirmation, sound, rmoffline, acknowledge, timeStamp, prev_conversation,GChatLeft,clipboard,clipboardCopy ;
	/**
	 * Public, as are path, logButton and view, so code outside this class can reach the log file
	 * controls directly.
	 */
	public JCheckBox logfile ;
	/**
	 * startup stays null unless the OS name starts with Windows or Mac, so every use of it checks
	 * for null first.
	 */
	private JCheckBox startup, idle, refresh;;
	/**
	 * Minute lists for the earlier-conversation window, the idle delay and the refresh interval;
	 * SetOptions parses their selected strings as ints.
	 */
	private JComboBox cbox_min, idle_min, refresh_min ;
	private JTextField receive ;
	/**
	 * Read-only display of the chosen log folder; only FileChooserFun(1) changes its text after it
	 * is built.
	 */
	public JTextField path ;
	JTextPane manageSound;
	/**
	 * Owns the sound file manager window that opens when the "Manage Sound Files" text is clicked.
	 */
	SoundSelect sound_obj;
	Font dis_font ;
	public JButton logButton, view ;
	/**
	 * Supplies Apply enabling, frame colours, the Settings window location and the idle time
	 * setter used throughout this class.
	 */
	MainInterface accessMain;
	
	/**
	 * Keeps the main interface and prepares the sound selector and display font.
	 */
	OtherSettings(MainInterface accessMain)
	{
	    this.accessMain = accessMain;
	    sound_obj = new SoundSelect();
	    dis_font = new Font("Arial",Font.PLAIN,12);
	}
	
	/** Sets the General Panel of the Settings window.
	 */
	public JPanel setOptions()
	{
		ImageIcon OptionImg = new ImageIcon(this.getClass().getResource("/Image/GenOptions.gif"));
		JLabel OptionImage = new JLabel(OptionImg); 
		JLabel optionLab = new JLabel("Options");

		optionLab.setFont(dis_font);
		optionLab.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
		JPanel p1 = new JPanel(new BorderLayout());
		p1.setBorder(BorderFactory.createEmptyBorder(5, 25, 0, 0));
		p1.add(OptionImage, BorderLayout.WEST);
		p1.add(optionLab, BorderLayout.CENTER);
		
		JTabbedPane tab = new JTabbedPane();
		// General runs first because it creates the fields that disableGeneral and enableGeneral
		// depend on; together the three builders fill every field SetOptions reads.
		tab.addTab("General", General());
		tab.addTab("Chat", Chat());
		tab.addTab("LogFile", logFile());
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(p1, BorderLayout.NORTH);
		mainPanel.add(tab, BorderLayout.CENTER);
		
		return mainPanel;
	}
	
	/**
	 * Disables General Panel when password exists
	 */
	public void disableGeneral(){
		// Requires General to have run, since these fields are null until it builds them; the idle
		// and refresh controls are left unchanged here.
		confirmation.setEnabled(false);
		sound.setEnabled(false);
		rmoffline.setEnabled(false);
		if (startup != null) startup.setEnabled(false);
		manageSound.setEditable(false);
		manageSound.setEnabled(false);
	}
	
	/**
	 * Enables General Panel 
	 */
	public void enableGeneral(){
		confirmation.setEnabled(true);
		sound.setEnabled(true);
		rmoffline.setEnabled(true);
		if (startup != null) startup.setEnabled(true);
		manageSound.setEditable(true);
		manageSound.setEnabled(true);		
	}
	
	/**
	 * Activates the Apply button on checking check-box 
	 */
	ItemListener listener = new ItemListener() {
		public void itemStateChanged(ItemEvent ie){
			// ItemListener fires on both selecting and clearing a box, so any toggle turns on
			// Apply; the combo boxes have no listener, so changing only a minute value does not.
			accessMain.ApplyEnable();
		}
	};

	/**
	 * Builds the GUI form of General Panel.
	 */
	JPanel General()
	{
		confirmation =new JCheckBox("Always ask me confirmation,when exit out of Messenger.");
		confirmation.setFont(dis_font); 
		// Each check box starts from its stored preference, with the second argument as the
		// default when the key is missing, e.g. Exit defaults to true.
		confirmation.setSelected(Setting._pref.getBoolean("Exit",true));
		confirmation.addItemListener(listener);
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(confirmation);

		sound= new JCheckBox("Play sound when other users interact with me.");
		sound.setFont(dis_font);
		sound.setSelected(Setting._pref.getBoolean("Sound",true));
		sound.addItemListener(listener);
		
		rmoffline =new JCheckBox("Remove offline users automatically after 3 Days");
		rmoffline.setFont(dis_font);
		rmoffline.setSelected(Setting._pref.getBoolean("RmOffline",true));
		rmoffline.addItemListener(listener);
		
		String osname=System.getProperty("os.name");
		// Only the Windows test trims the name; on any other OS startup stays null and no startup
		// row is added.
		if(osname.trim().startsWith("Windows") || osname.startsWith("Mac")) //only for windows and mac
		{  
			startup =new JCheckBox("Load at startup(recommended)");
			startup.setFont(dis_font);
			startup.setSelected(Setting._pref.getBoolean("StartUp",false));
			startup.addItemListener(listener);
		}
		
		// OMessenger refresh
		refresh = new JCheckBox("Refresh OMessenger automatically after ");
		refresh.setFont(dis_font);
		refresh.setSelected(Setting._pref.getBoolean("OMRefresh", false));
		refresh.addItemListener(listener);
		
		refresh_min=new JComboBox();
		refresh_min.setFont(dis_font); //10,20,30,60
		refresh_min.addItem("10");
		refresh_min.addItem("20");
		refresh_min.addItem("30");
		refresh_min.addItem("60");
		// Stored ints become strings to match the list items; a stored value not in the list
		// leaves the non-editable combo on its first item ("10"), since JComboBox ignores unknown
		// items there.
		refresh_min.setSelectedItem(String.valueOf(Setting._pref.getInt("OMRefresh_sec",30))); // default 30
		
		JLabel refreshLab = new JLabel(" minutes.");
		refreshLab.setFont(dis_font);
		JPanel refreshPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		refreshPanel.add(refresh);
		refreshPanel.add(refresh_min);
		refreshPanel.add(refreshLab);
		
		// OMessenger idle display
		idle = new JCheckBox("Show my status as 'Idle' if i'm inactive for ");
		idle.setFont(dis_font);
		idle.setSelected(Setting._pref.getBoolean("OMIdle", true));
		idle.addItemListener(listener);
		
		idle_min=new JComboBox();
		idle_min.setFont(dis_font); // 5,10,15,20
		idle_min.addItem("5");
		idle_min.addItem("10");
		idle_min.addItem("15");
		idle_min.addItem("20");
		idle_min.setSelectedItem(String.valueOf(Setting._pref.getInt("OMIdle_sec",5))); // default 5
		
		JLabel idleLab = new JLabel(" minutes.");
		idleLab.setFont(dis_font);
		JPanel idlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		idlePanel.add(idle);
		idlePanel.add(idle_min);
		idlePanel.add(idleLab);
		
		// Idle options are locked when the LS object already has idle set
		if(GlobalVar.lspro && accessMain.getLSObject().isIdleSet)
		{
		 // Switches off both the box and its minute list, so the user cannot change the idle
		 // setting from here while this condition holds.
		 idle.setEnabled(false);
		 idle_min.setEditable(false);
		 idle_min.setEnabled(false);
		}
		
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(rmoffline);

		// Manage sound files
		SimpleAttributeSet set = new SimpleAttributeSet();
		// This attribute set is shared with the mouse listener below, which turns underline on and
		// off in it to make the text behave like a link.
		StyleConstants.setForeground(set, Color.blue);
		StyleConstants.setFontSize(set, 12);
		manageSound = new JTextPane();
		manageSound.setToolTipText("Manage Sound Files");
		manageSound.setEditable(false);
		// Using the main frame's background makes the read-only text pane blend in like a label
		// instead of looking like an input box.
		manageSound.setBackground(accessMain.getFrameBackground());
		manageSound.setParagraphAttributes(set, true);
		manageSound.setText("Manage Sound Files");
		manageSound.setForeground(Color.blue);
		
		// disable the fields when password exists 
		if(LockForm.pref.getBoolean("general",false)) 
			disableGeneral();
		else
			enableGeneral();
		
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(sound);
		p1.add(manageSound);
		
		// Eleven fixed rows with zero columns gives one column, and each row takes a fixed 1/11 of
		// the height; the five or six rows added fill the top, so they stay compact.
		JPanel panel = new JPanel(new GridLayout(11,0)); 
		panel.add(p2);
		panel.add(p1);
		panel.add(p3);
		// The startup row is added only when the box exists, so the idle row sits fourth or fifth
		// depending on the OS.
		if(startup != null)
		{
			JPanel p4=new JPanel(new FlowLayout(FlowLayout.LEFT));
			p4.add(startup);
			panel.add(p4);
		}
		panel.add(idlePanel);
		
		panel.add(refreshPanel);
		
		// listener. for manage sound files link
		manageSound.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(final MouseEvent me){
				// The shared set is changed and then reapplied with replace true, because changing
				// the set alone does not update text that already has it.
				StyleConstants.setUnderline(set, true);
				manageSound.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				manageSound.setParagraphAttributes(set, true);
			}
			
			public void mouseExited(final MouseEvent me){
				StyleConstants.setUnderline(set, false);
				manageSound.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				manageSound.setParagraphAttributes(set, true);
			}
			public void mouseClicked(final MouseEvent me ){
				// When sound_obj.flag is true a new sound frame is built at the Settings window's
				// location; otherwise the frame sound_obj already holds is shown again.
				if(sound_obj.flag)
				{
					Point p = accessMain.getSettingsFormLocation();
					sound_obj.SoundFrame(p.x,p.y);
				}
				else
					sound_obj.frame.setVisible(true);	
				}
		});
		return panel;
	}
	
		
	/**
	 * Builds the GUI form of Chat Panel.
	 */
	JPanel Chat()
	{				
		acknowledge = new JCheckBox("Acknowledge sealed & offline message when receipient opens.");
		acknowledge.setFont(dis_font);
		acknowledge.setSelected(Setting._pref.getBoolean("Acknowledge",false));
		acknowledge.addItemListener(listener);

		timeStamp= new JCheckBox("Display Timestamp for chatting messages");
		timeStamp.setFont(dis_font);
		timeStamp.setSelected(Setting._pref.getBoolean("TimeStamp",false));
		timeStamp.addItemListener(listener);
		
		// previous conversation done
		prev_conversation = new JCheckBox("Display conversation done before");
		prev_conversation.setFont(dis_font);
		prev_conversation.setSelected(Setting._pref.getBoolean("prev_conversation",false));
		prev_conversation.addItemListener(listener);
		
		cbox_min=new JComboBox();
		cbox_min.setFont(dis_font); //15,30,60,120 minutes
		cbox_min.addItem("15");
		cbox_min.addItem("30");
		cbox_min.addItem("60");
		cbox_min.addItem("120");
		// Same approach as the other minute lists: default 15, and an unknown stored value leaves
		// "15", the first item, selected.
		cbox_min.setSelectedItem(String.valueOf(Setting._pref.getInt("conversation_sec",15))); // default 15
		
		JLabel lab_conv = new JLabel("minutes in new chat window");
		lab_conv.setFont(dis_font);
		JPanel conv_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		conv_panel.add(prev_conversation);
		conv_panel.add(cbox_min);
		conv_panel.add(lab_conv);
		
		// Group chat: Notify in conversation window when a user left the chat
		GChatLeft= new JCheckBox("Group Chat: Notify in Conversation window when a user left the chat.");
		GChatLeft.setFont(dis_font);
		GChatLeft.setSelected(Setting._pref.getBoolean("GChatLeft", true));
		GChatLeft.addItemListener(listener);
		
        // ALert after sending clipboard text
		clipboard = new JCheckBox("Alert me after sending Clipboard text.");
		clipboard.setFont(dis_font);  
		clipboard.setSelected(Setting._pref.getBoolean("Clipboard",false));
		clipboard.addItemListener(listener);
		
		// Copy to clipboard AutoMatically from received text area
		clipboardCopy = new JCheckBox("AutoCopy the selected text in received box to clipboard");
		clipboardCopy.setFont(dis_font);
		clipboardCopy.setSelected(Setting._pref.getBoolean("ClipboardCopy",true));
		clipboardCopy.addItemListener(listener);
		
		JPanel p1=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(acknowledge);
		
		JPanel p2=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(timeStamp);
	
		JPanel p3=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p3.add(GChatLeft);
		
		JPanel p4=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(clipboard);
		
		JPanel p5=new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(clipboardCopy);
		
		// Nine rows for six components leaves three empty rows at the bottom, so each row keeps a
		// fixed height instead of stretching.
		JPanel panel = new JPanel(new GridLayout(9,0));
		panel.add(p1);
		panel.add(p2);
		panel.add(p3);
		panel.add(p4);
		panel.add(conv_panel);
		panel.add(p5);

		return panel;
	}
	
	/**
	 * Builds the GUI form of LogFile Panel.
	 */
	JPanel logFile()
	{
		ImageIcon img=new ImageIcon(this.getClass().getResource("/Image/Logfile.gif"));        
		JLabel imgLabel=new JLabel(img);
						
		logfile = new JCheckBox("Maintain chatting information log file for future reference");
		logfile.setFont(dis_font);
		logfile.setSelected(Setting._pref.getBoolean("LogCheck",true));
		logfile.addItemListener(listener);

		view = new JButton("View");
		view.setFont(dis_font);

		JLabel PathLab = new JLabel("Path :    ");
		PathLab.setFont(dis_font);
		path = new JTextField(25);
		path.setFont(dis_font);
		path.setEditable(false);
		// An empty stored path shows an empty field; the field is read-only, so only the "..."
		// button can change it.
		path.setText(Setting._pref.get("LogPath",""));

		logButton = new JButton("...");
		logButton.setFont(dis_font);
		logButton.setPreferredSize(new Dimension(25,25));

		JLabel receiveLab = new JLabel("Specify a folder to store all the Received Files");
		receiveLab.setFont(dis_font);

		receive =new JTextField(25);
		receive.setFont(dis_font);
		receive.setEditable(false);
		receive.setText(Setting._pref.get("ReceivePath",""));
		JLabel folder=new JLabel("Folder : ");
		folder.setFont(dis_font);

		JButton receiveButton= new JButton("...");
		receiveButton.setFont(dis_font);
		receiveButton.setPreferredSize(new Dimension(25,25));

		JPanel panel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(PathLab);
		panel.add(path);
		panel.add(logButton);
		panel.add(view); // for viewing log file

		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel2.add(folder);
		panel2.add(receive);
		panel2.add(receiveButton);

		JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel4.add(imgLabel);
		panel4.add(logfile);

		JPanel panel5 = new JPanel(new GridLayout(4,0));
		panel5.add(panel4);
		panel5.add(panel);
		panel5.add(receiveLab);
		panel5.add(panel2);

		JPanel panel6 = new JPanel(new BorderLayout());
		panel6.add(panel5,BorderLayout.NORTH);

		// When the log lock preference is set, only the log file controls are disabled; the
		// received-files folder row stays usable.
		if(LockForm.pref.getBoolean("log",false)) 
		{
			path.setEnabled(false);
			logButton.setEnabled(false);
			view.setEnabled(false);
			logfile.setEnabled(false); 
		}
		// Log file path
		logButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Apply is turned on before the dialog opens, so it is on even if the user then
				// cancels the chooser.
				accessMain.ApplyEnable();
				FileChooserFun(1);
				
			}
		});
		// Receive file path
		receiveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{	
				accessMain.ApplyEnable();
				FileChooserFun(2);
			}
		});
		// View chat information of log file
		view.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Each click builds a new LogFrame, so repeated clicks can open several log
				// windows.
				new LogFrame(accessMain).LogFrameWin();
				
			}
		});
		
		return panel6;
	}
	
	/**
	 * Opens up a JFileChooser in which user can choose a folder
	 * @param flag 1 for the log file path, otherwise the received files path
	 */
	public void FileChooserFun(int flag)
	{
		JFileChooser jfc=new JFileChooser();
		// Only folders can be chosen, so the saved path always names a directory rather than a
		// file.
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); 
		int rval = jfc.showOpenDialog(this); 
		// Cancel or a dialog error returns something other than APPROVE_OPTION, which leaves the
		// field, the preference and GlobalVar unchanged.
		if ( rval == JFileChooser.APPROVE_OPTION )  
		{  
			// The path is the selected folder's absolute path. For example, choosing "Chat"
			// inside "C:\Logs" gives "C:\Logs\Chat".
			String tmpstring = jfc.getSelectedFile().getAbsolutePath().trim();
			// Any flag other than 1, e.g. 2 from the receive button, updates the received-files
			// folder.
			if(flag == 1) 
			{
				path.setText(tmpstring.trim()); //log file path
				// The preference and the GlobalVar copy are updated at once, so the new folder
				// takes effect without SetOptions being called.
				Setting._pref.put("LogPath",tmpstring.trim());
				GlobalVar.LogfilePath = tmpstring.trim();
			}
			else
			{
				receive.setText(tmpstring.trim()); //received file path
				Setting._pref.put("ReceivePath",tmpstring.trim());
				GlobalVar.ReceivefilePath = tmpstring.trim();
			}
		}
	}
	
	/**
	 * Sets all the options in the preferences.
	 */
	public void SetOptions()
	{
		// Every check box is saved on each call, whether or not it changed; SetOptions therefore
		// needs all three tabs built, or these reads fail with null fields.
		Setting._pref.putBoolean("Exit",confirmation.isSelected());
		Setting._pref.putBoolean("Acknowledge",acknowledge.isSelected());
		Setting._pref.putBoolean("Sound",sound.isSelected());
		Setting._pref.putBoolean("TimeStamp",timeStamp.isSelected());
		Setting._pref.putBoolean("LogCheck",logfile.isSelected());
		Setting._pref.putBoolean("RmOffline",rmoffline.isSelected());
		Setting._pref.putBoolean("prev_conversation",prev_conversation.isSelected());
		Setting._pref.putBoolean("Clipboard",clipboard.isSelected());
		Setting._pref.putBoolean("ClipboardCopy",clipboardCopy.isSelected());
		Setting._pref.putBoolean("GChatLeft", GChatLeft.isSelected());
		Setting._pref.putBoolean("OMIdle", idle.isSelected());
		Setting._pref.putBoolean("OMRefresh", refresh.isSelected());
		
		if(startup != null)
		{
			// The preference is stored before the OS command runs, so it stays saved even if the
			// command fails.
			Setting._pref.putBoolean("StartUp",startup.isSelected());
			if(startup.isSelected())
			{
				String osname=System.getProperty("os.name");
				if(osname.startsWith("Windows"))
				{
					try
					{ 
						// Registers the executable in the current user's Run key
						String currentDir = System.getProperty("user.dir"); 
						currentDir = currentDir + File.separator + "OMessenger.exe"; 
						// Adds a value named OMessenger under the current user's Run key, pointing
						// at OMessenger.exe in the working directory; /f overwrites any existing
						// value without asking.
						String cmdd="reg add HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\RUN /v OMessenger /t REG_SZ /d \"" +currentDir+ "\" /f";   
						// The process is started but not waited on, and any exception is
						// swallowed, so a failed registration goes unreported and Apply carries
						// on.
						Runtime.getRuntime().exec(cmdd);
					}
					catch(Exception e){ }
				}
				else if(osname.startsWith("Mac"))
				{
					try 
					{ 
						// An empty relative File resolves to the working directory, so the helper
						// is looked up next to where the program was started.
						String path = new File("").getAbsolutePath(); 
						// "open -g" launches the helper without bringing it to the front;
						// registering and unregistering are both left to these helpers.
						Runtime.getRuntime().exec(new String[] {"open", "-g", path+"/registerOpenatLogin"}); 
					}
					catch(Exception e){ }
				}
			}
			else
			{
				String osname=System.getProperty("os.name");
				if(osname.startsWith("Windows"))
				{
					try 
					{ 
						// Removes the same OMessenger value the add command writes; errors, such
						// as the value not existing, are silently ignored.
						Runtime.getRuntime().exec("reg delete HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\RUN /v OMessenger /f");  
					}
					catch(Exception e){ }
				}
				else if(osname.startsWith("Mac"))
				{
					try 
					{ 
						String path = new File("").getAbsolutePath(); 
						Runtime.getRuntime().exec(new String[] {"open", "-g", path+"/unregisterOpenatLogin"});  
					}
					catch(Exception e){ }
				}
			}
		}
		// Stores in minutes
		int sec = Integer.parseInt(cbox_min.getSelectedItem().toString().trim());
		// The keys end in _sec but hold the minute values from the lists, e.g. choosing "60"
		// stores 60, matching the comment above.
		Setting._pref.putInt("conversation_sec",sec);
		
		int idleMin = Integer.parseInt(idle_min.getSelectedItem().toString().trim());
		Setting._pref.putInt("OMIdle_sec", idleMin);
		
		int refreshMin = Integer.parseInt(refresh_min.getSelectedItem().toString().trim());
		Setting._pref.putInt("OMRefresh_sec",refreshMin );
		
		if(idle.isSelected())
			accessMain.setIdleTime(idleMin);
		if(refresh.isSelected())
		{
			// The timer is created only on first use and then reused, so applying again with a new
			// interval resets it in place, e.g. from 30 to 10 minutes.
			if(GlobalVar.refresh==null) GlobalVar.refresh = new RefreshTimer(accessMain);
			GlobalVar.refresh.setInterval(refreshMin);
			GlobalVar.refresh.startTimer();
		}
		else
		{ 
			if(GlobalVar.refresh != null) 
			{
				GlobalVar.refresh.stopTimer();
				// Clearing the reference means the next time refresh is enabled a new RefreshTimer
				// is built rather than the stopped one reused.
				GlobalVar.refresh = null;
			}
		}
	}
}

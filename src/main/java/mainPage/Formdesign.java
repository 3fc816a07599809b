/*
 * Acts as the messenger's main window: it builds a frame around a JTree of groups and users and
 * swaps the centre of that frame between the user list, login, information, notes, reminder and
 * mail panels. It implements MainInterface mostly by delegating to helper objects (tray, idle,
 * reminders, notes, settings form, service and link server), so other packages reach those helpers
 * through this one object. The tree, the user table SendUserDetail.user_list, the offline table
 * SendUserDetail.OffLineHash and GlobalVar fields such as propertyname, SERVER_ID, sort, FormObj
 * and GChat are shared state that the tree handlers, chat openers and quit path read and change.
 * The constructor must run first, then startMainThread, which creates the frame, tree, panels and
 * listeners that almost every later method dereferences. setting_obj exists only after
 * ShowSettingForm.
 */
package mainPage;

import Filter.lsproFilter;

import Idle.SystemIdle;

import announcement.AnnounceTree;

import dragDrop.FileDrop;
import dragDrop.TreeDragSource;

import editor.CellRenderer;
import editor.ChatFrame;
import editor.CheckBoxTree;
import editor.SendUserDetail;
import editor.SplitProcess;
import editor.frmMail;

import fontDialog.FontColor;

import groupChat.GroupForm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import log.writeLog;

import logFile.LogFrame;

import mail.MailPanelDesign;

import notes.AddNotes;
import notes.NotesMain;

import offLine.LoadOfflineUsers;
import offLine.OfflineRecord;

import plugin.PluginPanel;
import plugin.PluginProcess;

import talraVex.PresetTab;

import properties.MainProperties;
import properties.Properties;
import properties.RequestPhoto;
import properties.UserProperties;

import reminder.IconItem;
import reminder.NewReminder;
import reminder.ReminderMain;
import reminder.TimePanel;

import serviceTool.LinkServer;
import serviceTool.SendMsg;

import settings.LockForm;
import settings.OpenBrowser;
import settings.RefreshTimer;
import settings.RemoteScreen;
import settings.ServerService;
import settings.Setting;
import settings.SettingForm;

import systemTray.SystemTrayApp;

public class Formdesign implements MainInterface
{    public JFrame frame;
     
    /**
     * Root of the tree. Its children are group nodes and their children are user nodes whose text
     * is "display^key". The "[Offline Users]" group holds nodes of the form "name^S#user@host".
     */
    public DefaultMutableTreeNode group;
    /**
     * Structural changes go through this model (insertNodeInto, removeNodeFromParent, reload,
     * nodeStructureChanged), which is what makes the visible JTree update. Changing the nodes
     * directly would not refresh the view.
     */
    public DefaultTreeModel m_model;
    public JTree tree;
    JTextPane pane;
    public JPanel mailPanel;
    /**
     * trayFlag makes closing the window hide it instead of asking to exit. frmVisible records
     * whether the main frame should be shown and is read by setFrameVisible. rmdFocus is set when
     * the reminder panel is shown or the window is hidden to the tray.
     */
    public boolean trayFlag=false,frmVisible=true,rmdFocus=false;
    /**
     * Written by setMailIcon and read back through isMailEmpty.
     */
    protected boolean mail_empty;
    /**
     * Created lazily by NoteSend and null until then. NoteSend and removeNode call isVisible on it
     * inside try blocks, so a null value ends up in their catch handlers rather than escaping.
     */
    public CheckBoxTree sendframe;
    /**
     * service_obj is built by startService. setting_obj is built by ShowSettingForm and cleared by
     * setSettingNull. Methods that reach through setting_obj without a null check need the
     * settings form to exist first. The Lock* methods, SetPresetMsg and HideMainForm tolerate its
     * absence.
     */
    public ServerService service_obj;
    public SettingForm setting_obj;
    
    /**
     * The treeTimer constructor starts its own thread at once, so the periodic renderer refresh is
     * running before startMainThread has created the tree. That is why its timer action checks
     * tree for null.
     */
    treeTimer timer_obj;
    /**
     * Maps a one-letter colour code to a FontColor. It stays null until initFontColor runs at the
     * start of startMainThread.
     */
    public HashMap font_color;
    public NotesMain note_obj;
    public boolean loginFlag=false;
    public loginPanel login;
    private JScrollPane jsp;
    private JPanel cpanel,pnlUser;
    public PluginPanel pluginObj;
    public PnlBottom bottomPanel;
    PnlSearch searchPanel;
    public infoPanel info;
    /**
     * Both helpers are created in field initialisers, so they exist before the constructor body
     * runs and receive this half-built instance.
     */
    private SystemIdle idleObj=new SystemIdle(this);
    private SystemTrayApp tray_obj=new SystemTrayApp(this);
    private InternalCmds cmd_obj;
    private ReminderMain reminder_obj;
    private AddNotes notes;
    private LinkServer ls_obj;
    /**
     * Creates the non-visual helpers and the login panel but no frame. frame, tree, pane, jsp,
     * cpanel and the other panels stay null until startMainThread.
     */
    Formdesign()
    {timer_obj=new treeTimer();
     login=new loginPanel(this);
     note_obj=new NotesMain(this);
     cmd_obj=new InternalCmds(this);
     reminder_obj=new ReminderMain(this);
     searchPanel=new PnlSearch(this);
     notes=new AddNotes(this);
    }  
   
    /************************** Implementation of MainInterface abstract methods *******************************/
    public String getNoteName() {
    return notes.noteName;
    }
    public void setNoteName(String name) {
        notes.noteName=name;
    }
 
    public void setNoteFilename(String fname) {
        note_obj.noteFilename=fname;
    }

    public void addNotesPopup(String fname) {
        notes.NotesPopup.add(fname);
    }

    public void insertNotes(String title,String content,String fname,int startup) {
        notes.insertNote(title,content,fname,startup);
    }

    /**
     * Returns whatever time string cmd_obj last stored. No clock is read here.
     */
    public String getLocalTime() {
        return cmd_obj.time;
    }

    public void setIdleImg(boolean Idle) {
        tray_obj.setIdleImg(Idle);
    }

    public void setTrayPopup() {
        tray_obj.setPopup();
    }

    public void trayFun() {
        tray_obj.fun();
    }

    public void setTrayMail(boolean read) {
        tray_obj.setMailImg(read);
    }

    public void setTrayLog(boolean flag) {
        tray_obj.SetLog(flag);
    }


    public void initServer(boolean start) {
        cmd_obj.initializeServer(start);
    }
    
    public void setVFlag(int vflag) {
       cmd_obj.vflag=vflag;
    }
    public Thread getLocalThread() {
        return cmd_obj.t;
    }

    /**
     * Binds a UDP socket on port 14110 into cmd_obj.ds1. Any exception, such as the port already
     * being bound, is caught and turns into false, leaving ds1 as it was.
     */
    public boolean createDatagramSocket() {
        boolean flag=true;
     try
     {
        cmd_obj.ds1 = new DatagramSocket(14110);
     }
     catch(Exception e)
     {
         flag=false;
     }
     return flag;
    }

    /**
     * Closes the socket only when one was created, so it can be called even after
     * createDatagramSocket returned false.
     */
    public void closeDatagramSocket() {
       if(cmd_obj.ds1!=null)
       {
           cmd_obj.ds1.close();
       }
    }
    public void StartLocal() {
        cmd_obj.StartThread();              
    }

    /**
     * Sets cmd_obj.t to null, so getLocalThread returns null afterwards.
     */
    public void setLocalThread() {
        cmd_obj.t=null;
    }

    public void setReminderName(ArrayList userlist) {
        reminder_obj.newRmd.setNames(userlist);
    }

    public void setReminderDate(Date d) {
       // Splits the date into zero-padded strings. For example, day 5 of month 3 gives _date "05"
       // and _month "03", and _year gets four digits.
       reminder_obj.pnlTool._date=new SimpleDateFormat("dd").format(d);
       reminder_obj.pnlTool._month=new SimpleDateFormat("MM").format(d);
       reminder_obj.pnlTool._year=new SimpleDateFormat("yyyy").format(d);
       
       // Builds an IconItem from the month, day and year strings followed by the fixed values "0",
       // "0" and "AM". It is then handed to pnlTool.p1 together with setDate(true).
       IconItem item=new IconItem(reminder_obj.pnlTool._month,
                              reminder_obj.pnlTool._date,
                              reminder_obj.pnlTool._year,"0","0","AM");
       reminder_obj.pnlTool.p1.setIconItem(item);
       reminder_obj.pnlTool.p1.setDate(true);
    }

    public void setUserReminder(boolean today,boolean start) {
        // Clears the key-to-TimePanel map before the column is set and reminders are reloaded, so
        // panels from the previous listing do not survive alongside the new ones.
        reminder_obj.hmap.clear();
       reminder_obj.SetReminderColumn(today);
       reminder_obj.SetUserReminder(today, start);
    }

    /**
     * Drops the NewReminder reference. The next showNewReminder call then builds a fresh one.
     */
    public void setNewReminder() {
        reminder_obj.newRmd=null;
    }

    public HashMap getReminderMap() {
       return reminder_obj.hmap;
    }

    public String getReminderMonth() {
        return reminder_obj.pnlTool.p1.month.getText().trim();
    }

    public String getReminderDate() {
       return reminder_obj.pnlTool.p1.date.getText().trim();
    }

    public String getReminderYear() {
        return reminder_obj.pnlTool.p1.year.getText().trim();
    }

    public void putReminderMap(String key, TimePanel tp) {
       reminder_obj.hmap.put(key, tp);
    }

    public void refreshReminder(boolean start) {
        reminder_obj.refresh(start);
    }

    public void removeReminder(String rmd, String key) {
       reminder_obj.removeReminder(rmd, key);
    }

    public String getReminderSeparator() {
      return reminder_obj.seperator;
    }

    /**
     * Creates a NewReminder only when none exists, so repeated calls reuse the same instance.
     * openReminderForm, setReminderItem and setReminderName all dereference newRmd and need it to
     * be non-null.
     */
    public void showNewReminder() {
      if(reminder_obj.newRmd==null)
      {
          reminder_obj.newRmd=new NewReminder(this);
      }
    }

    public void setCurrentSelection(int min) {
        reminder_obj.current_selection=min;
    }

    public void openReminderForm() {
        reminder_obj.newRmd.OpenFrame();
    }

    public void setReminderItem(IconItem item, boolean today, String title, String detail, boolean repeat, String tpKey, int id, String userid) {
       reminder_obj.newRmd.setItem(item,today,title,detail,repeat,tpKey,id,userid);
    }

    public void removeReminderFromFile(String key) {
        reminder_obj.RemoveFromFile(key);
    }


    /**
     * Builds the whole window. t1 is the text of the first user node and t2 the text of its group,
     * both placed under the root before anything else. The body runs inside one try block, so a
     * failure part-way leaves the later fields null. The error is logged through writeLog and
     * printed, and repaint still runs.
     */
    public void startMainThread(String t1,String t2)   //tn,gn
    {   initFontColor();
     try
     {
         // The expand and collapse icons are replaced only when os.name does not start with
         // "Windows". Tree.hash set to white blends the connector lines into the background.
         String osname=System.getProperty("os.name");
         if(!osname.trim().startsWith("Windows"))
         {
         UIManager.put("Tree.expandedIcon",new ImageIcon(getClass().getResource("/Image/treeopen.gif")));
         UIManager.put("Tree.collapsedIcon",new ImageIcon(getClass().getResource("/Image/treeclose.gif")));
         }
         UIManager.put("Tree.hash", new Color(255, 255, 255));

         cpanel=new JPanel(true);
         pnlUser=new JPanel(new BorderLayout());
         Font f=new Font("MS Serif",Font.PLAIN,15);
         ImageIcon im=new ImageIcon(getClass().getResource("/Image/network.png"));
         frame=new JFrame("OMessenger");
         // The minimum width is 260 pixels on Windows and 340 elsewhere. The minimum height is 400
         // pixels in both cases.
         if(osname.trim().startsWith("Windows"))
             frame.setMinimumSize(new Dimension(260,400));
         else
             frame.setMinimumSize(new Dimension(340,400));
         frame.setBackground(new Color(236,236,236));
         frame.setResizable(true);
         frame.setIconImage(im.getImage());
         login.setVisible(false);
         bottomPanel=new PnlBottom(this);

         
         // The root label comes from GlobalVar.comname. When that is blank it becomes "User List",
         // which the plugin panel later shows as the title "Trial".
         GlobalVar.title=GlobalVar.comname.trim();
         if(GlobalVar.title.trim().equals(""))
             GlobalVar.title="User List";
          group=new DefaultMutableTreeNode(GlobalVar.title);
         
         DefaultMutableTreeNode g2=new DefaultMutableTreeNode(t2);
         DefaultMutableTreeNode u1=new DefaultMutableTreeNode(t1);
         g2.add(u1);
         group.add(g2);
         m_model=new DefaultTreeModel(group);
         tree=new JTree(m_model);
         
         // Hiding the root makes the groups appear as top-level rows. setSelectionRow(0) therefore
         // selects the first group, which the selection listener is not yet registered to record.
         tree.setRootVisible(false);
         // Casting to BasicTreeUI assumes the installed look and feel uses a BasicTreeUI subclass.
         // A different UI throws a ClassCastException here, which aborts the rest of
         // startMainThread through the catch.
         BasicTreeUI basicTreeUI = (BasicTreeUI)tree.getUI();
         basicTreeUI.setLeftChildIndent(10);
         tree.putClientProperty("JTree.lineStyle", "None");
         tree.setEditable(false);
         tree.setSelectionRow(0);
         
         // JTree shows per-node tooltips from its renderer only after it has been registered with
         // the shared ToolTipManager.
         ToolTipManager.sharedInstance().registerComponent(tree);
      
         // The offline-user loader is given the trimmed text of the first user node along with
         // this window.
         new LoadOfflineUsers(t1.trim(),this);
         ///***********Offline************//
         
         if(Setting._pref.getBoolean("OMIdle",true))
          {    int min=Setting._pref.getInt("OMIdle_sec",5);
               // Idle detection is on by default (OMIdle true). The value stored under OMIdle_sec,
               // 5 when absent, is passed to SystemIdle.setTime.
               idleObj.setTime(min);
          }
       
         if(Setting._pref.getBoolean("OMRefresh",false))
         {
             // A single RefreshTimer lives in GlobalVar.refresh and is reused across calls. Only
             // its interval (OMRefresh_sec, default 30) and start are applied each time.
             if(GlobalVar.refresh==null)
             {
              GlobalVar.refresh=new RefreshTimer(this);
             }
              int interval=Setting._pref.getInt("OMRefresh_sec",30);
              GlobalVar.refresh.setInterval(interval);
              GlobalVar.refresh.startTimer();
      
          }
        
        // Makes the tree a drag source for copy or move, and lets FileDrop install its drop
        // handling on the same tree.
        new TreeDragSource(tree, DnDConstants.ACTION_COPY_OR_MOVE);
        FileDrop fobj=new FileDrop(this);
        fobj.FileDropAction(tree); 
        // The tree is embedded as a component inside a non-editable JTextPane, and that pane sits
        // in the scroll pane jsp. Clicks on the pane outside the tree reach the pane's own mouse
        // listener.
        pane=new JTextPane();
        pane.setToolTipText("Users");
        pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        pane.insertComponent(tree);
        
        // setUserImage is called on the plugin panel's photo object straight after construction,
        // so the user picture shows before the frame does.
        pluginObj=new PluginPanel(this);
        pluginObj.photoObj.setUserImage(); 
        if(GlobalVar.title.equalsIgnoreCase("User List"))
            pluginObj.setTitle("Trial");
        else
        {
             pluginObj.setTitle(GlobalVar.title);
        }
        // The search panel starts hidden at the bottom of pnlUser. setSearchKey reveals it when
        // the user types into the tree.
        jsp=new JScrollPane(pane);
        jsp.setBorder(null);
        searchPanel.setVisible(false);
        pnlUser.add(jsp,BorderLayout.CENTER);
        pnlUser.add(searchPanel,BorderLayout.SOUTH);
        
        // The server indicator depends on GlobalVar.SERVER_ID: 2 uses the link-server icon, 3 the
        // connected chat-server icon, and any other value falls back to setServiceIcon.
        // setLinkServerIcon does nothing while ls_obj is still null.
        int ServerID=GlobalVar.SERVER_ID;
        if(ServerID==2)
           setLinkServerIcon();
        else if(ServerID==3)
           setRemoteServerIcon();
        else
           setServiceIcon();
        
        cpanel.setFont(f);
        cpanel.setLayout(new BorderLayout());
        cpanel.add("North",pluginObj);
        
        info=new infoPanel(this);
        reminder_obj.setVisible(false);
        mailPanel=new JPanel();
        mailPanel.setVisible(false);
        MailPanelDesign md=new MailPanelDesign(this);
        // mailPanel is replaced by the panel that MailPanelDesign.fun returns. From here on, that
        // returned panel is the one the show and hide methods toggle.
        mailPanel=md.fun();
        
        // BorderLayout keeps only the last component added under a given constraint. Of these six
        // "Center" additions, pnlUser is therefore the one shown. Each show method later re-adds
        // its own panel to CENTER to replace whichever panel is there.
        cpanel.add("Center",mailPanel);
        cpanel.add("Center",note_obj);
        cpanel.add("Center",reminder_obj);
        cpanel.add("Center",info);
        cpanel.add("Center",login);
        cpanel.add("Center",pnlUser);
        cpanel.add("South",bottomPanel);
         
        frame.getContentPane().add(cpanel); 
        // The saved bounds default to x 600, y 60, width 300 and height 750. A negative saved x or
        // y is reset to its default: a stored x of -8 becomes 600. Width and height are used as
        // stored.
        int x = messenger._pref.getInt("FrameX",600);
        int y=messenger._pref.getInt("FrameY",60);
        int h=messenger._pref.getInt("FrameH",750);
        int w=messenger._pref.getInt("FrameW",300);
    
        if(x<0)
            x=600;
        if(y<0)
            y=60;

        frame.setBounds(x,y,w,h);
        // In tray mode the frame is built but left hidden, to be shown later through
        // setFrameVisible.
        if(!trayFlag)
        frame.setVisible(true);
         
        pane.setEditable(false);
        // Notes are loaded only after the frame and its panels exist, because note_obj is already
        // one of cpanel's children.
        note_obj.insertNotes();
        // F1 is bound on key release with WHEN_IN_FOCUSED_WINDOW, so it works whichever child of
        // the frame has focus. Any failure while opening help is ignored.
        KeyStroke enter=KeyStroke.getKeyStroke(KeyEvent.VK_F1,0,true);
        cpanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter,"help");
        cpanel.getActionMap().put("help",new AbstractAction("help"){
             public void actionPerformed(ActionEvent evt)
             { 
              try
              {OpenBrowser obj=new OpenBrowser();
               obj.OpenHelp();
              }
              catch(Exception e){}
             }       
        });
        
        // Clicks on the pane area around the tree go to showPaneProperty, which reacts only to the
        // right button.
        pane.addMouseListener(new MouseAdapter() {
        @Override
         public void mousePressed(MouseEvent me) 
         {
          showPaneProperty(me);   
         }
        });    
        tree.addMouseListener(new MouseAdapter()
        {   
         public void mousePressed(MouseEvent e)
         {try
          {
          // Pressing a mouse button first selects the row under the pointer. A click on empty
          // space selects a null path, which empties the selection, and the cast node below is
          // then null.
          TreePath tp=tree.getPathForLocation(e.getX(),e.getY());
          tree.setSelectionPath(tp);
          
          // The pressed node is stored in GlobalVar.propertyname, the node that OpenChatForm,
          // ToolChat and ToolGroup later act on.
          DefaultMutableTreeNode SelNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
          GlobalVar.propertyname=SelNode;
            // A double left-click opens a chat for the node. A NoSuchElementException or
            // NullPointerException from group nodes or empty space is swallowed by the catch
            // below.
            if(e.getClickCount() == 2&&SwingUtilities.isLeftMouseButton(e))
            {
                 ChatWindow(SelNode);
            }
          
          // In AWT mouse events META_MASK has the same value as BUTTON3_MASK, so this branch is
          // the right-button context menu.
          if( (e.getModifiers() & InputEvent.META_MASK) != 0)
          {
              showTreeProperty(SelNode,e);            
          }
          }
          catch(Exception e1){}
        }
        // Resets the cursor to the default arrow whenever the pointer enters the tree.
        public void mouseEntered(MouseEvent me) {

         tree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } 
        });
        
        // Each resize saves the frame's height and width to preferences at once. Position is saved
        // only in QuitMessenger.
        frame.addComponentListener(new ComponentAdapter()
        {
        public void componentResized(ComponentEvent e)
        {
            int h=frame.getSize().height;
            int w=frame.getSize().width;
            messenger._pref.putInt("FrameH",h);
            messenger._pref.putInt("FrameW",w);   
        }
        });
       
        // In tray mode closing hides the frame and sets rmdFocus, and the application keeps
        // running. Otherwise confirmMsg decides whether to quit.
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)  
            { 
             if(trayFlag)
             {   
                
                 rmdFocus=true;
                 // DO_NOTHING_ON_CLOSE stops the frame from also applying its own close action.
                 // The explicit setVisible(false) on the next line does the hiding.
                 frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                 frame.setVisible(false);
                 
             }
             else
             {
                confirmMsg();
             }   
            }
        });
        
      
        // Keeps GlobalVar.propertyname in step when the selection moves by keyboard, not only by
        // mouse.
        tree.addTreeSelectionListener(new TreeSelectionListener() 
        {
        public void valueChanged(TreeSelectionEvent e) 
        {
         DefaultMutableTreeNode node=(DefaultMutableTreeNode)e.getPath().getLastPathComponent();
         GlobalVar.propertyname=node;
       }
      });
   
        // Enter opens a chat for the selected node, Ctrl plus certain letters runs shortcuts, and
        // other letters and digits start a search. The ctrl flag belongs to this one listener
        // instance.
        tree.addKeyListener(new KeyAdapter()
             {
              boolean ctrl=false;
              public void keyPressed(KeyEvent ke)
              {int code=ke.getKeyCode();
               switch(code)
               {
                   case KeyEvent.VK_ENTER:
                      OpenChatForm();
                      break;
                 case KeyEvent.VK_CONTROL:
                      // ctrl is set when Ctrl is pressed and cleared when Ctrl is released or a
                      // Ctrl shortcut runs. The letter cases below treat the key as a shortcut while ctrl is
                      // set, and as search input otherwise.
                      ctrl=true;
                      break;   
                  case KeyEvent.VK_H:
                      if(ctrl)
                      {
                          OpenChatForm();
                          ctrl=false;
                      }
                      else
                      {
                          setSearchKey(ke);
                      }
                      break;
                  case KeyEvent.VK_G:
                      if(ctrl)
                      {
                          ToolGroup(false);
                          ctrl=false;
                      }
                      else
                      {
                          setSearchKey(ke);
                      }
                                    
                      break;
                  case KeyEvent.VK_T: //new File transfer
                       if(ctrl)
                       {
                       ShortcutOption(code,"");
                       ctrl=false;
                       }
                       else
                       {
                          setSearchKey(ke);
                      }  
                       break;
                  case KeyEvent.VK_M:
                       if(ctrl)
                       {   Date dateobj=new Date();
                           String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
                           ShortcutOption(code,key.trim());
                            ctrl=false;
                       }
                       else
                       {
                          setSearchKey(ke);
                      }  

                       break;
                  case KeyEvent.VK_N: //new message
                       if(ctrl)
                       {   Date dateobj=new Date();
                           String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
                           ShortcutOption(code,key.trim());
                            ctrl=false;
                       }
                       else
                       {
                          setSearchKey(ke);
                      }  
                       break;
                  case KeyEvent.VK_F1:
                       String pth=System.getProperty("user.dir");
                       break;
                  case KeyEvent.VK_I:
                       if(ctrl)
                       {  Date dateobj=new Date();
                           String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
                           ShortcutOption(code,key);
                            ctrl=false;
                       }
                       else
                       {
                          setSearchKey(ke);
                      }  
                       break;
                  case KeyEvent.VK_B: //clipboard
                       if(ctrl)
                       {
                           ShortcutOption(code,"");
                           ctrl=false;
                       }
                       else
                       {
                          setSearchKey(ke);
                      }  
                       break;
                  case KeyEvent.VK_L: //log frame
                  {          
                       if(ctrl)
                       {
                           ShortcutOption(code,"");
                           ctrl=false;
                       }
                       else
                       {
                          setSearchKey(ke);
                      }  
                    break;
                  }
                  case KeyEvent.VK_R: // Refresh button
                       if(ctrl)
                       {
                            ShortcutOption(code,"");
                            ctrl=false;
                       }
                       else
                       {
                          setSearchKey(ke);
                      }  
                       break;
                  case KeyEvent.VK_S: // Settings
                       if(ctrl)
                       {
                            ShortcutOption(code,"");
                            ctrl=false;
                       }     
                       else
                       {
                          setSearchKey(ke);
                      }
                       break;    

                default:
                        // Keys that reach default and fall in A–Z, 0–9 or keypad 0–9 are typed
                        // into the search field. Letters with their own case above do their search
                        // handling there, and any other key is ignored.
                        if((code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z)||
                           (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9)||
                           (code >= KeyEvent.VK_NUMPAD0 && code <= KeyEvent.VK_NUMPAD9))
                        {  setSearchKey(ke);
                        }
                         // showing search textfield
                    
               }//close switch
              } // end key pressed   
              // Releasing Ctrl clears the flag, so a later plain letter is treated as search
              // input.
              public void keyReleased(KeyEvent ke)
              {
                  if(ke.getKeyCode()==KeyEvent.VK_CONTROL)
                      ctrl=false;
              }
              
             });
        

        }
        catch(Exception e)
        {
            // The error is written to the bug log together with a file label and the method name,
            // then printed to standard error.
            new writeLog().writeBug(e,"Formdesing.java","startMainThread");
            e.printStackTrace();
        }
        // Runs outside the try, so the frame is repainted even after a construction failure. It
        // still needs frame to have been created.
        frame.repaint();
       
    }

   

    

    public boolean isMailEmpty()
    { return mail_empty;
    } 

    public void SetTreeFocus()
    {
        tree.requestFocus();
    }

    public boolean GetRmdFocus()
    {   return rmdFocus;
    }
   
    public void SetRmdFocus(boolean rmdFocus)
    {
        this.rmdFocus=rmdFocus;
    }  
    
    /**
     * Reaches into the settings form's display tab, so the settings form must be open.
     */
    public void SetUserImage(BufferedImage image) 
    {  setting_obj.display_obj.pframe.setUserImage(image); 
    }
    
    /**
     * Looks up a plugin process by name in the plugin panel's map. An unknown name gives null.
     */
    public PluginProcess GetPlugin(String key) 
    { 
      return pluginObj.pluginMap.get(key);
    }
    
    public HashMap GetPluginMap() 
    {
       return pluginObj.pluginMap;
    }
    
    public void ShowAuthenticationError(String err)
    {  
       login.setAuthentication(err);
    }
    
    public void setIdleState()
    {
        idleObj.setIdleState();
    }

    public void setIdleTime(int idleMin)
    {
        idleObj.setTime(idleMin);
    }

    public void SetBtnSignin()
    {
        login.setBtnSignin();
    }

    public void SetUserPhoto()
    {
       pluginObj.photoObj.setUserImage();
    }

    public Color getFrameBackground()
    {
        return setting_obj.frame.getBackground();
    }

    public void SetUserObject()
    {
        group.setUserObject(GlobalVar.title);  
    }

    public boolean getTrayFlag()
    {
     return trayFlag;
    }
    
    /**
     * Offsets the announcement window 300 pixels horizontally from the main frame. It goes to the
     * right when the frame's x is below 300 and to the left otherwise: x 120 gives 420, and x 900
     * gives 600.
     */
    public void mailSend(String key,String title)
    {
        int x=0;
        if(frame.getLocationOnScreen().x < 300)
        {
           x=frame.getLocationOnScreen().x + 300;     
        }
        else
        {
           x=frame.getLocationOnScreen().x - 300;
        }
       
       // The announcement tree is built from the whole root node, together with the key and title
       // passed in.
       AnnounceTree ano=new AnnounceTree(this);
       ano.Announce(group,key,x,frame.getLocationOnScreen().y,title);   
    }
  
    /**
     * Removes a user node given its key. The group to search is derived the same way the tree is
     * grouped: GlobalVar.sort 1 uses the record's GNAME, 2 uses "MALE" when GENDER is "M" and
     * "FEMALE" otherwise, and any other value uses "Online Users".
     */
    public void removeNode(String add)
    {
     String grname=" ";
     String usname=" ";
     // The record must already be in user_list. An unknown key leaves user_obj null, and the
     // NullPointerException on the next field access escapes this method because the try starts
     // later.
     UserRecord user_obj=SendUserDetail.user_list.get(add.trim()); //receiving user object
     if(GlobalVar.sort==1)
          grname=user_obj.GNAME;
     else if(GlobalVar.sort==2)
     {
         if(user_obj.GENDER.equalsIgnoreCase("M"))
            grname="MALE";
         else
            grname="FEMALE";
     }
     else
     {
       grname="Online Users"; 
     }
        usname=user_obj.DNAME;
        
      try {
                     // Only the first group whose name matches case-insensitively is searched. The
                     // outer break stops the scan after it even when the user was not found there.
                     for(int j=0;j<group.getChildCount();j++)
                       {
                         DefaultMutableTreeNode parent = (DefaultMutableTreeNode)group.getChildAt(j);
                         if(parent.toString().trim().equalsIgnoreCase(grname))
                         {
                             for(int k=0;k<parent.getChildCount();k++)
                             {
                              DefaultMutableTreeNode child=(DefaultMutableTreeNode)parent.getChildAt(k);
                                String node=child.toString().trim();
                                // User nodes must contain "^". Text without a second token throws
                                // NoSuchElementException, which the empty catch swallows,
                                // abandoning the removal.
                                StringTokenizer token=new StringTokenizer(node,"^");     
                                String display_name=token.nextToken();    //taking DisplayName
                                String node_key=token.nextToken().trim(); //taking almos unique names
                                
                                if(node_key.trim().equalsIgnoreCase(add.trim()))
                                {int count=parent.getChildCount();
                                    // When the user is the group's only child, the whole group
                                    // node is removed, so no empty group is left behind.
                                    if(count==1) //last user of the group
                                    {
                                        m_model.removeNodeFromParent(parent);  //Removing group
                                    }
                                    else
                                    {
                                         m_model.removeNodeFromParent(child);  
                                    }
                                      break;     
                                } 
                              }
                              break;
                           }
                        }  
                      // The check-box send window gets the same deletion only while it is open. A
                      // null sendframe throws here and is absorbed by the catch after the tree has
                      // already been updated.
                      if(sendframe.isVisible())
                      {
                          sendframe.deleteNode(grname,usname);
                      }
        }
         catch(Exception e) {} 
        
    }
    
    /**
     * Without a LinkServer object nothing changes.
     */
    public void setLinkServerIcon() 
    {   if(ls_obj!=null)
        {
        int ico_val1=ls_obj.ico_val1;
        int ico_val2=ls_obj.ico_val2;
        ImageIcon serviceImg;
        // ico_val1 and ico_val2 select the icon: (1,1) gives cweb, (1,0) gives dweb, and every
        // other pair gives cserver. The tooltip text is the same for all three.
        if(ico_val1==1 && ico_val2==1)
        serviceImg=new ImageIcon(getClass().getResource("/Image/Service/cweb.png"));
        else if(ico_val1==1 && ico_val2==0)
        serviceImg=new ImageIcon(getClass().getResource("/Image/Service/dweb.png"));  
        else
        serviceImg=new ImageIcon(getClass().getResource("/Image/Service/cserver.png"));
        
         try {
                bottomPanel.browselab.setIcon(serviceImg);
                bottomPanel.browselab.setToolTipText("Link Server Connected");
            }
            catch(Exception e){}
        }    
    }

    //Connected
    public void setRemoteServerIcon() {
       // A failure setting the label, such as bottomPanel still being null, is ignored.
       ImageIcon serviceImg = new ImageIcon(getClass().getResource("/Image/Service/cs.png"));
        try {
            bottomPanel.browselab.setIcon(serviceImg);
            bottomPanel.browselab.setToolTipText("Chat Server Connected");
        } catch(Exception e){}
    }

    /**
     * Opens the check-box recipient window unless one is already visible.
     */
    public void NoteSend()
    {    boolean noteFlag=true;
         try
         {
             // If sendframe is still null, isVisible throws a NullPointerException. The catch
             // leaves noteFlag true, so a first window is created.
             if(sendframe.isVisible())
                noteFlag=false;
             else
                noteFlag=true;
         }   
         catch(NullPointerException ne)
         {
         }   
         
        if(noteFlag)
        {    
            sendframe = new CheckBoxTree(group,this);
            // Uses the same placement rule as mailSend: 300 pixels right of a frame whose x is
            // below 300, otherwise 300 pixels left. The window sits 30 pixels below the frame's
            // top and measures 250 by 600.
            int x=0;
            if(frame.getLocationOnScreen().x < 300)
            {
               x=frame.getLocationOnScreen().x + 300;     
            }
            else
            {
               x=frame.getLocationOnScreen().x - 300;
            }
            ImageIcon frameImg=new ImageIcon(getClass().getResource("/Image/24users.gif"));
            sendframe.setIconImage(frameImg.getImage());
            sendframe.setBounds(x,frame.getLocationOnScreen().y+30,250,600);
            sendframe.setVisible(true);
        }
       
       
    }
    
     public boolean getLSEncrypt()
    {
        return login.getEncrypt();
    }

    /**
     * Hides every other centre panel and re-adds login to CENTER, replacing the current occupant.
     * It shows the frame even in tray mode. The encrypt flag is set before the password field and
     * component states are refreshed.
     */
    public void showLoginForm(boolean encrypt)
    {
        jsp.setVisible(false);
        pane.setVisible(false);
        pnlUser.setVisible(false);
        info.setVisible(false);
        note_obj.setVisible(false);
        reminder_obj.setVisible(false);
        mailPanel.setVisible(false);
        login.setVisible(true);
        login.setEncrypt(encrypt);
        login.setPasswordField();
        login.setComponentEnable();
        cpanel.add(login,BorderLayout.CENTER); //login
        frame.setVisible(true );  
    }
    
    public void hideLoginForm()
    {
        // Clears loginFlag and puts the user list back in the centre. An exception, for example
        // jsp still null before startMainThread, is swallowed, and the remaining steps are
        // skipped.
        try
        {  loginFlag=false;
            login.setVisible(false);
            jsp.setVisible(true);
            pane.setVisible(true);
            pnlUser.setVisible(true);
            info.setVisible(false);
            note_obj.setVisible(false);
            reminder_obj.setVisible(false);
            mailPanel.setVisible(false);
            cpanel.add(pnlUser,BorderLayout.CENTER);//pnluser
        }
        catch(Exception e){}
    }
    
    public void setLoginFlag(boolean loginFlag)
    {
       this.loginFlag=loginFlag;
    }

    public boolean getLoginFlag()
    {
     return loginFlag;
    }
    
    public void SetServiceFlag(boolean flag)
    {
      service_obj.setFlag(flag);
    }
    
    public String GetNoteFileName()
    {
        return note_obj.noteFilename.trim();
    }

    public void InsertNotes()
    {
        note_obj.insertNotes();
  
    }
    
    public void SetTreeSelection()
    {
        tree.setSelectionRow(0);
    }

    public void SetFormVisible(boolean frmVisible)
    {
        this.frmVisible=frmVisible;
    }
    
    public boolean getFormVisible()
    {
     return frmVisible;
    }

    public void SetSettingsLSIcon(boolean status)
    { 
       setting_obj.setLinkServerIcon(status); 
    }

    public void RemoveNotes()
    {
       note_obj.removeNotes();
    }

    public void SetPluginMap(String name, PluginProcess pp) 
    {
         pluginObj.pluginMap.put(name, pp); 
    }

    public void SetPluginName(String dname) 
    {
         if(pluginObj!=null)
         {
            pluginObj.setName(dname);
         }
    }

    public void SetPluginTitle(String title) 
    {
         if(pluginObj!=null)
         {
            pluginObj.setTitle(title);
         }
    }

    public void RemovePlugin() 
    {
       pluginObj.removePlugin();
    }

    public void InsertPluginLabel(JLabel pluginLabel) 
    {
        pluginObj.insertPlugin(pluginLabel);      
    }

    public void initGList() 
    {
      setting_obj.glist_obj.initiate_hash();
    }

    public void setSettingsLock() 
    {
       setting_obj.lock_obj=null;
    }

    public void setLockRef() 
    {
      setting_obj.lock_obj.ref =null;
    }
    
    public void ApplyLock() 
    {
       setting_obj.lock_obj.apply();;
    }

    public void setLockPasswordLabel(String label) 
    {
       setting_obj.lock_obj.password.setText(label);
    }
    
    public void addGlistUser(String dname,String gender) 
    {
         setting_obj.glist_obj.addUser(dname,gender);
    }
   
    public void setGlistUser(DefaultMutableTreeNode parent,DefaultMutableTreeNode child) 
    {
        setting_obj.glist_obj.user(parent,child);
    }
    
    /**
     * The first call after glist_obj.flag is set builds the user list and clears the flag. Later
     * calls refresh the caption instead. Both paths then add the user.
     */
    public void addGlobalUser(String dname,String gender) //for Global Group
    {   
        if(setting_obj.glist_obj.flag)
        {
            setting_obj.glist_obj.UserList();
            setting_obj.glist_obj.flag=false;
        }
        else
        {
          setting_obj.glist_obj.setCaption();
        }
          setting_obj.glist_obj.addUser(dname,gender);
       
    }

    public void ApplyEnable()
    {
      setting_obj.applyEnable();
    }
    
    public void setLSFlag(boolean linkserverFlag)
    {
       setting_obj.linkserverFlag=linkserverFlag;
    }
    
    public void setBroadcast()
    {
       setting_obj.broadcast_obj=null;
    }
    
    public void setSettingDname(String dname)
    {
        setting_obj.display_obj.name.setText(dname);
    }
    
    public String getStatus()
    {
       return bottomPanel.getStatus();
    }
    
    public String getPersonalMsg()
    {
       return bottomPanel.getPersonalMsg();
    }
    
    /**
     * The status change reaches the recipient window only when that window exists and is visible.
     */
    public void sendFrameStatusChange(String gname,String dname,String status)
    {
        if(sendframe!=null)
        {
           if(sendframe.isVisible())
            {
                 sendframe.ChangeState(gname,dname,status);
            }
        }
    }
    
    public DefaultListModel getSettingsModel()
    { return setting_obj.model;
    }
    
    /**
     * Renames the root node's user object. Nothing tells the model, so the label may not repaint
     * until the tree is next refreshed.
     */
    public void setRoot(String s)
    {  
       try
       { 
          group.setUserObject(s);
       }
       catch(Exception e){}
    }

    public void HideMainForm()
    {
       try
       {
            // The main frame is hidden only in tray mode, where frmVisible also becomes false. The
            // settings frame is hidden regardless, and an absent settings form simply ends in the
            // catch.
            if(trayFlag)
            {
               frame.setVisible(false);
               frmVisible=false;   
            }

            setting_obj.frame.setVisible(false);
       }
       catch(Exception e){}
    }

    public void SetNetworkStatus(ImageIcon icon)
    {
        setting_obj.network_obj.imgStatus.setIcon(icon);
    }

    public void WriteNotes(String filename,String title,String content)
    {
        note_obj.WriteNote(filename,title,content); 
    }

    public void StartServiceTimer(int interval)
    {
       service_obj.StartTimer(interval);
    }

    /**
     * Stops the service timer only when the service exists and its flag is set. StopServerTimer
     * below skips the flag test.
     */
    public void StopServiceTimer()
    {
      if(service_obj!=null)
      {  if(service_obj.getFlag())
         {
            service_obj.StopTimer();
         }
      }
    }

    public void StopServerTimer()
    {
      if(service_obj!=null)
      {
            service_obj.StopTimer();
      }
    }

    public int GetChildCount()
    {
        return group.getChildCount();
    }

    public DefaultMutableTreeNode GetChild(int count)
    {
        return (DefaultMutableTreeNode)group.getChildAt(count);
    }

    /**
     * With the settings form open, its preset tab receives the messages. Otherwise a throwaway
     * PresetTab is built just to run setMsg.
     */
    public void SetPresetMsg(Hashtable PMsg)
    {
        if(setting_obj!=null)
        {
            setting_obj.preset_obj.setMsg(PMsg);
        }
        else
        {
            PresetTab pt=new PresetTab(this);
            pt.setMsg(PMsg);
        }
    }

    /**
     * Enables or disables four fields of the display tab. Any exception, including an absent
     * settings form, is ignored.
     */
    public void SetUserDetailEditable(boolean enable)
    {
       try
       {      
                setting_obj.display_obj.dname.setEnabled(enable);
                setting_obj.display_obj.name.setEnabled(enable);
                setting_obj.display_obj.grname.setEnabled(enable);
                setting_obj.display_obj.glist.setEnabled(enable);
             
       }
       catch(Exception e1){}
    }

    public void LockDisplay(boolean display,boolean enable)
    {
       // The preference is written before the null check, so the lock persists even when the
       // settings form is closed. Seven display controls are toggled, compared with four in
       // SetUserDetailEditable.
       LockForm.pref.putBoolean("DisplaySet",display); //if lock pref change
       if(setting_obj!=null)
       {
                setting_obj.display_obj.dname.setEnabled(enable);
                setting_obj.display_obj.name.setEnabled(enable);
                setting_obj.display_obj.grname.setEnabled(enable);
                setting_obj.display_obj.glist.setEnabled(enable);
                setting_obj.display_obj.gender.setEnabled(enable);
                setting_obj.display_obj.gen.setEnabled(enable);
                setting_obj.display_obj.pframe.panel.setEnabled(enable);
       }
    }

    public void LockNetwork(boolean network,boolean enable)
    {
       LockForm.pref.putBoolean("linkServer",network);//if lock pref change
       if(setting_obj!=null)
       {
              setting_obj.network_obj.serviceField.setEditable(enable);
              setting_obj.network_obj.serviceField.setEnabled(enable);
              setting_obj.network_obj.server_detail.setEnabled(enable);
       }
    }

    /**
     * Besides writing the "global" preference and toggling the broadcast, range and global-group
     * controls, this copies lock into GlobalGroup.lock.
     */
    public void LockUsers(boolean lock,boolean enable)
    {
       LockForm.pref.putBoolean("global",lock); //if lock pref change
       if(setting_obj!=null)
       {
              setting_obj.broadcastAdd.setEnabled(enable);
              setting_obj.broadcastDelete.setEnabled(enable);
              setting_obj.broadcastList.setEnabled(enable);
              setting_obj.range_obj.RangeAdd.setEnabled(enable);
              setting_obj.range_obj.RangeDelete.setEnabled(enable);
              setting_obj.range_obj.rangeList.setEnabled(enable);
              setting_obj.GlobalGroup.global_group.setEnabled(enable);
              setting_obj.GlobalGroup.global_add.setEnabled(enable);
              setting_obj.GlobalGroup.global_view.setEnabled(enable);
              setting_obj.GlobalGroup.global_delete.setEnabled(enable);
              setting_obj.GlobalGroup.global_text.setEnabled(enable);
              setting_obj.GlobalGroup.group.setEnabled(enable);
              setting_obj.GlobalGroup.insert.setEnabled(enable);
              setting_obj.GlobalGroup.edit.setEnabled(enable);
              setting_obj.GlobalGroup.delete.setEnabled(enable);
              setting_obj.GlobalGroup.lock=lock;
       }
    }
    
    
    public void LockLog(boolean lock,boolean enable) //if lock pref change
    {    LockForm.pref.putBoolean("log",lock);
         // The tray's log state follows enable whether or not the settings form is open.
         tray_obj.SetLog(enable);
         
        if(setting_obj!=null)
       {
              setting_obj.other_obj.path.setEnabled(enable);
              setting_obj.other_obj.logButton.setEnabled(enable);
              setting_obj.other_obj.view.setEnabled(enable);
              setting_obj.other_obj.logfile.setEnabled(enable);
       }
    }

    /**
     * lock true calls disableGeneral and false calls enableGeneral. Both are skipped when the
     * settings form is absent, but the preference is still written.
     */
    public void LockGeneral(boolean lock) //if lock pref change
    {     
          LockForm.pref.putBoolean("general",lock);
          if(setting_obj!=null)
          {
              if(lock==true) //if lock
              {
               setting_obj.other_obj.disableGeneral();
              }
              else
              {
               setting_obj.other_obj.enableGeneral();
              }
        }
    }

    /**
     * Builds a new SettingForm on every call and overwrites the previous reference.
     */
    public void ShowSettingForm(int flg, boolean preset, boolean network)
    {   
        setting_obj=new SettingForm(this); 
        setting_obj.MainForm(flg, preset, network);
    }

    public void setSettingNull()
    {
       setting_obj=null;
    }

    /**
     * Restores the settings frame from iconified to normal, then shows it. This needs setting_obj
     * to exist.
     */
    public void setSettingState()
    {
        if(setting_obj.frame.getExtendedState()==JFrame.ICONIFIED)
                  setting_obj.frame.setExtendedState(JFrame.NORMAL);  

        setting_obj.frame.setVisible(true); 
    }

    public void setServiceIcon()
    {
        String lServerIP=Setting._pref.get("ServiceIp","");
        boolean RServer=Setting._pref.getBoolean("Online_Roaming",false);
        // The disconnected indicator is chosen by preference. A non-blank ServiceIp gives the
        // server icon, otherwise Online_Roaming true gives the chat-server icon, and otherwise the
        // small logo with its default tooltip is used.
        if(!lServerIP.trim().equals(""))
        {
            ImageIcon disconnectImg=new ImageIcon(getClass().getResource("/Image/Service/dserver.png"));
            try
            {
            bottomPanel.browselab.setIcon(disconnectImg);
            bottomPanel.browselab.setToolTipText("OMessenger Server disconnected");
            }
            catch(Exception e){};
        }
        else if(RServer)
        {
            ImageIcon disconnectImg=new ImageIcon(getClass().getResource("/Image/Service/dcs.png"));
            try
            {
                    bottomPanel.browselab.setIcon(disconnectImg);
                    bottomPanel.browselab.setToolTipText("Chat Server disconnected");
            }
            catch(Exception e){};
        }
        else
        {   ImageIcon disconnectImg=new ImageIcon(getClass().getResource("/Image/LogoGSmall.gif"));
            try
            {
                    bottomPanel.browselab.setIcon(disconnectImg);
                    bottomPanel.browselab.setToolTipText("http://www.chat-app.example");
            }
            catch(Exception e){};   
        }
    }


    /**
     * Dispatches on GlobalVar.propertyname. The root or a group node starts a group chat, the
     * "[Offline Users]" node opens a message to all offline users, a child of that node opens a
     * message to that user, and any other leaf opens a one-to-one chat.
     */
    public void OpenChatForm()
    {
        DefaultMutableTreeNode node=GlobalVar.propertyname;
      // A null propertyname, when nothing has been selected yet, throws a NullPointerException
      // here that is not caught in this method.
      if(node.isRoot())
      {
        ToolGroup(false);
      }
      else if(node.toString().trim().equals("[Offline Users]"))
      {
                    // The message window is keyed in GlobalVar.FormObj by the current "hh:mm:ss"
                    // time.
                    Date dateobj=new Date();
                    String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
                    frmMail obj=new frmMail(1,false,"",null,"","",key,1,"All offline Users",false,"",this);
                    GlobalVar.FormObj.put(key,obj);
      }
      else if(node.getParent().toString().trim().equals("[Offline Users]"))
       {
            // Offline node text "Name^S#user@host" splits at "^S#". displayname becomes "Name",
            // and user_host becomes "user@host" because index+3 skips the three marker characters.
            // Text without the marker does nothing.
            String tmpstr=node.toString().trim();
            int index=tmpstr.indexOf("^S#");
            if(index!=-1)
            {   
                String displayname=tmpstr.substring(0,index);
                String user_host=tmpstr.substring(index+3,tmpstr.length());
                Date dateobj=new Date();
                String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
                frmMail obj=new frmMail(1,false,"",null,"","",key,1,displayname,false,user_host,this);
                GlobalVar.FormObj.put(key,obj);
            }  
      }
      else if(node.getChildCount()==0) //if node is users' node
      {
         // A leaf outside the offline group is a user, so ToolChat handles it.
         ToolChat();  
      }
      else // else it is groups' node
      {
           ToolGroup(false);
      }
      
    }

    /**
     * Tears down the current session and, when logout is true, reopens the server-selection
     * window.
     */
    public void Signout(boolean logout, String csMsg)
    { 
      try
      {
          // Hides any login window. A null login_obj just ends in the empty catch.
          GlobalVar.login_obj.setVisible(false);
      }
      catch(Exception e){}

        GlobalVar.login_obj=null;
        // vflag is set to 1 here and reset to 0 in QuitMessenger.
        cmd_obj.vflag=1;
        // For SERVER_ID 3, the connection timer flag is cleared before disconnect.
        if(GlobalVar.SERVER_ID==3) // If it is remote server
        {
          GlobalVar.rs_obj.connect_obj.timerFlag=false;
          GlobalVar.rs_obj.disconnect();              
        }
         try
              {
                 // Setting.setflag is reset to 0. In tray mode the main frame is hidden, and the
                 // settings frame is hidden when it exists.
                 Setting.setflag=0;
                 if(trayFlag)
                 {
                    frame.setVisible(false);
                    frmVisible=false;
                 }
                 setting_obj.frame.setVisible(false); 
              }
         catch(Exception e){}

         // A logout switches SERVER_ID back to 1. It then shows a fresh RemoteScreen at 200,300
         // whose status label carries csMsg.
         if(logout)
         {  GlobalVar.SERVER_ID=1;
            if(GlobalVar.login_obj!=null)
            {
              GlobalVar.login_obj.setVisible(false);
              GlobalVar.login_obj=null;
            }
              GlobalVar.login_obj=new RemoteScreen(false,this);
              GlobalVar.login_obj.RemoteForm(200,300);
              GlobalVar.login_obj.status.setText(csMsg);
         }
    }

    /**
     * Stores the message in preferences first, so it persists even if sending fails. It then
     * announces the message in the way the current server mode requires.
     */
    public void SendPersonalMsg(String msg)
    {
        messenger._pref.put("Personal Message",msg);
            int ServerID=GlobalVar.SERVER_ID;
            // With a link server (2) or remote server (3), this user's own record in user_list is
            // updated under that server's key. The change is packed with SendMsg and the tree
            // renderer is reinstalled. If that record is missing, a NullPointerException escapes.
            if(ServerID==2)
            {
                String local_key=ls_obj.Server_Key.trim();
                //Update table
                UserRecord user_obj=SendUserDetail.user_list.get(local_key.trim()); //updating values key ->object
                //setting new personal message    
                user_obj.PERSONALMESSAGE=msg;
                SendUserDetail.user_list.put(local_key, user_obj); 

                //send message
                String cst=(char)6+ls_obj.Server_Key.trim()+"<D<"+msg+"<D<"+"C";
                // The outgoing text joins the control character, own key and message with "<D<"
                // separators and ends with "C". Pack's numeric kind and flags differ between the
                // two server modes.
                SendMsg smObj=new SendMsg(this);
                smObj.Pack(6,"",cst,false,false,false);        
                //update tree
                treeRenderer(false);
            }
            else if(ServerID==3)
            {
                    String local_key=GlobalVar.rs_obj.remoteKey.trim();  //loginKey
                    //Update table
                    UserRecord user_obj=SendUserDetail.user_list.get(local_key.trim()); //updating values key -> object
                    //setting new personal message                              
                    user_obj.PERSONALMESSAGE=msg;
                    SendUserDetail.user_list.put(local_key, user_obj);  ////updating values key -> object

                    String csr=(char)7+local_key+"<D<"+msg+"<D<"+"C";
                    SendMsg sm=new SendMsg(this);
                    sm.Pack(4,"",csr,true,false,false);
                    //update tree
                    treeRenderer(false); 
            }
            else
            {
               //send message
                    String cst="\6K"+GlobalVar.ip.trim()+":14110"+"<D<"+msg+"<D<"+"C";
                    // In local mode no table is updated. The message goes out through
                    // SendUserDetail under the key "K" plus the local IP and port 14110.
                    SendUserDetail sm=new SendUserDetail(this);
                    sm.send(cst);
            }
    }

    /**
     * Each show method hides the other centre panels, sets its own visible and re-adds it to
     * BorderLayout.CENTER, which evicts the previous occupant. Here the information panel takes
     * the centre and rmdFocus is cleared.
     */
    public void showInformation()
    {
       rmdFocus=false;
       pane.setVisible(false);
       if(login!=null)
       {
           login.setVisible(false);
       }
       jsp.setVisible(false);
       pnlUser.setVisible(false);
       note_obj.setVisible(false);
       mailPanel.setVisible(false);
       reminder_obj.setVisible(false);
       
       info.setVisible(true);//about
       cpanel.add(info,BorderLayout.CENTER);
       pane.setVisible(false);
    }

    /**
     * Same swap as showInformation, with the notes panel taking the centre and rmdFocus cleared.
     */
    public void showNotes()
    {
       rmdFocus=false;
       jsp.setVisible(false);
       if(login!=null)
       {
           login.setVisible(false);
       }
       pnlUser.setVisible(false);
       info.setVisible(false);
       mailPanel.setVisible(false);
       reminder_obj.setVisible(false);
       
       note_obj.setVisible(true);//Notes
       cpanel.add(note_obj,BorderLayout.CENTER);
       pane.setVisible(false);
    }

    public void showReminder()
    { 
       // rmdFocus is set true in this method and in the tray close path.
       rmdFocus=true;
      
       if(login!=null)
       {
           login.setVisible(false);
       }
       
       jsp.setVisible(false);
       pnlUser.setVisible(false);
       info.setVisible(false);
       mailPanel.setVisible(false);
       note_obj.setVisible(false);
       
       reminder_obj.setVisible(true);//reminder_obj
       cpanel.add(reminder_obj,BorderLayout.CENTER);
       pane.setVisible(false);    
    }

    /**
     * Same swap for the mail panel, with rmdFocus cleared.
     */
    public void showMail()
    { 
       rmdFocus=false;
       pane.setVisible(false);
       if(login!=null)
       {login.setVisible(false);}
       jsp.setVisible(false);
       pnlUser.setVisible(false);
       info.setVisible(false);
       note_obj.setVisible(false);
       reminder_obj.setVisible(false);
       
       mailPanel.setVisible(true);
       cpanel.add(mailPanel,BorderLayout.CENTER);
     }

    public void showUserPanel() 
    {
       rmdFocus=false;
       pane.setVisible(true);
       info.setVisible(false);
       note_obj.setVisible(false);
       mailPanel.setVisible(false);
       reminder_obj.setVisible(false);
       // While a login is pending (loginFlag), returning to the user view shows the login panel
       // instead of the tree.
       if(loginFlag)
       {
            login.setVisible(true);
            cpanel.add(login,BorderLayout.CENTER);
       }
       else
       {
            jsp.setVisible(true);
            pnlUser.setVisible(true);
            cpanel.add(pnlUser,BorderLayout.CENTER);
       }
    }

    //jtree property
    public void treeReload()
    {
        // Removes every group and user node and tells the model to reload, leaving only the hidden
        // root.
        group.removeAllChildren();
        m_model.reload(group); 
    }

    /**
     * Inserts under the root at the given index through the model, so the view updates.
     */
    public void InsertNode(DefaultMutableTreeNode child,int index)
    {
        m_model.insertNodeInto(child,group,index); 
    }

    /**
     * Expands the group named in field 4 of a "<D<"-separated command.
     */
    public void treeExpand(String cmd)
    {
        Vector cmd_vec=new Vector();
        int index=0,pos=0;
        // Collects each piece that ends in a "<D<" separator, and drops text after the last
        // separator. "a<D<b<D<c<D<d<D<Sales<D<" yields fields a, b, c, d and Sales. Fewer than
        // five separators make get(4) throw.
        while((index=cmd.indexOf("<D<",pos))!=-1)
        {
            cmd_vec.add(cmd.substring(pos,index).trim());
            pos=index+3;
        }
       
       //***index of parent group***//
        String parentNode=cmd_vec.get(4).toString().trim();
        // The row index assumes every earlier group is expanded: each earlier group contributes
        // one row plus one per user. With groups A (2 users) then B, B's row is 0+(2+1)=3.
        int count=0;
        int c=group.getChildCount();
        for(int j=0;j<c;j++)
        {
            DefaultMutableTreeNode childnode=(DefaultMutableTreeNode)group.getChildAt(j);
            if(childnode.toString().trim().equalsIgnoreCase(parentNode))
            {
                tree.expandRow(count);
                break;
            }
            count+=(childnode.getChildCount()+1);
        }
    }

    /**
     * Rebuilds the tree view fully expanded while keeping the scroll position, and keeping the
     * selection unless search mode asks for the first user.
     */
    public void treeExpand(boolean search)
    {
     if(tree!=null)
    {
        // The selected rows and viewport position are captured before nodeStructureChanged
        // collapses the tree and resets them.
        int[]rows=tree.getSelectionRows();
        Point p=jsp.getViewport().getViewPosition();
        try
        {
            // A new CellRenderer(false) is installed, so any group-chat renderer set earlier is
            // replaced.
            treeRenderer(false);
            m_model.nodeStructureChanged((TreeNode)m_model.getRoot());
            // getRowCount is re-read on each pass, so rows revealed by expanding a group are
            // themselves reached and expanded.
            for (int i = 0; i < tree.getRowCount(); i++)
            {
                tree.expandRow(i);
            }
            // In search mode row 1, the first user under the first group, is selected.
            // GlobalVar.propertyname is set explicitly in case the selection listener did not
            // fire.
            if(search)
            {
                tree.setSelectionRow(1);
                DefaultMutableTreeNode SelNode=(DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
                GlobalVar.propertyname=SelNode;
            }
            else
            {
               // Only a single-row selection is restored. Multiple or empty selections are left
               // cleared.
               try{if(rows.length==1)
                   {
                    tree.setSelectionRow(rows[0]);
                   }
                 } //restoring selected rows
               catch(Exception e){}
            }
        }
        finally
        {
            // Runs in finally, so the scroll position is restored even if rendering or expansion
            // failed.
            try
            { jsp.getViewport().setViewPosition(p); } //restoring scrollbars position
            catch(Exception e){}
        }
    }
    }

    /**
     * SendUserDetail is given the selected node to remove from its offline data before the node is
     * detached from the model. A null selection makes removeNodeFromParent fail.
     */
    public void RemoveSelectedNode()
    {
       DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
       new SendUserDetail(this).RemoveOffline(selNode);
       m_model.removeNodeFromParent(selNode);
       
    }
    
    /**
     * Opens or re-shows a one-to-one chat for the selected user node, or shows the user's own
     * properties when the node is the local user.
     */
    public void ToolChat()
    {  
        DefaultMutableTreeNode node=GlobalVar.propertyname;
        String linkServerNode=node.toString().trim();
        // Node text "display^key" is split at "^". A node without a second token throws
        // NoSuchElementException to the caller.
        StringTokenizer token=new StringTokenizer(linkServerNode,"^");
        String display_name=token.nextToken().trim();
        String key=token.nextToken().trim();
        
        UserRecord user_obj=SendUserDetail.user_list.get(key.trim());
        
        // Local users are compared against "K" plus the local IP to detect the own entry. Server
        // users are compared against the link-server or remote key.
        if(user_obj.SERVER.equals("Local")) 
        {      
             // For the own entry, a properties window that already exists is focused and shown.
             // Otherwise a photo request is sent, and the window is expected to appear after the
             // reply.
             String localip="K"+GlobalVar.ip.trim();
             if(localip.equalsIgnoreCase(key))
             {  if(!UserProperties.property_obj.containsKey(key))
                {
                 new RequestPhoto(this).sendPhotoRequest(key);
                }
                else
                {
                    UserProperties obj=(UserProperties)UserProperties.property_obj.get(key);
                    obj.requestFocus();
                    obj.setVisible(true);
                }
             }
             else if(!GlobalVar.FormObj.containsKey(key))
             {      ChatFrame obj=new ChatFrame(user_obj.DNAME,key,user_obj.PORT,"Open Normal",user_obj.GNAME,false,0,this);
                    // Chat frames are registered in GlobalVar.FormObj by user key before
                    // formDesign runs, so a second open finds and reuses the same window.
                    GlobalVar.FormObj.put(key,obj);
                    obj.formDesign(false);
             }
             else 
             { 
                // Reusing a frame calls setSeal, refreshes the title from DNAME, restores it from
                // iconified and shows it.
                ChatFrame obj=(ChatFrame )GlobalVar.FormObj.get(key);
                obj.setSeal();
                obj.setTitle(user_obj.DNAME+" - Chat");
                if(obj.getExtendedState()==JFrame.ICONIFIED)
                   obj.setExtendedState(JFrame.NORMAL);
                obj.setVisible(true);
             }
             
        }
        else
        {  String _ServerKey="";
           // SERVER_ID 2 takes the key from ls_obj. Any other non-local mode takes it from
           // GlobalVar.rs_obj.
           if(GlobalVar.SERVER_ID==2)
           {
              _ServerKey=ls_obj.Server_Key.trim();
           }
           else 
           {
              _ServerKey=GlobalVar.rs_obj.remoteKey.trim();
           }
           if(_ServerKey.equals(key))
           {
              if(!UserProperties.property_obj.containsKey(key))
              {
               new RequestPhoto(this).sendPhotoRequest(key);
              }
               else
               {
                    UserProperties obj=(UserProperties)UserProperties.property_obj.get(key);
                    obj.requestFocus();
                    obj.setVisible(true); //accessing properties
               }
           }
           else if(!GlobalVar.FormObj.containsKey(key.trim())) //for chat
           {  ChatFrame obj=new ChatFrame(display_name,key.trim(),user_obj.PORT,"Open Normal",user_obj.GNAME,false,0,this);
              // New non-local frames are titled with the node's display text, while reused frames
              // take DNAME from the record.
              GlobalVar.FormObj.put(key.trim(),obj);
              obj.formDesign(false);
           }
              else
            {
                ChatFrame obj=(ChatFrame)GlobalVar.FormObj.get(key.trim());
                obj.setSeal();
                obj.setTitle(user_obj.DNAME+" - Chat");
                if(obj.getExtendedState()==JFrame.ICONIFIED)
                obj.setExtendedState(JFrame.NORMAL);
                obj.setVisible(true);
            }
        }
    }

//for creating group chat window
    public void ToolGroup(boolean root) 
    {                                                                                                        
        // Builds a group chat from GlobalVar.propertyname. root true gathers all users, a leaf
        // gives just that user, and any other node gives the group's children.
        DefaultMutableTreeNode node=GlobalVar.propertyname;                                                                                                     
        // flag is 0 until the GroupForm has been created and 1 after, so only the first qualifying
        // user opens the window.
        int flag=0;
        Date dateobj=new Date();
        // The time includes seconds and AM/PM, so for example "03:04:05PM". It is appended to this
        // side's own key to form the GChat key.
        String time=new SimpleDateFormat("hh:mm:ssa").format(dateobj);
        // Any mode other than 1 uses server keys: "<serverKey>_<time>" and sendRemoteGIV. Mode 1
        // below uses "K<ip>:14110-<time>" and the sendGIV inner class.
        if(GlobalVar.SERVER_ID!=1)
        {
              
               String _ServerKey="";
               if(GlobalVar.SERVER_ID==2)
                   _ServerKey=ls_obj.Server_Key.trim();
               else
                   _ServerKey=GlobalVar.rs_obj.remoteKey.trim();
               String key=_ServerKey+"_"+time; //Group chat window
               if(root) //if it is root node
               {   
                    HashMap htable=SendUserDetail.user_list;
                    Iterator keys=htable.keySet().iterator();
                    while(keys.hasNext())
                    {
                       String tmp_key=keys.next().toString().trim();
                       UserRecord user_obj=(UserRecord)htable.get(tmp_key);
                       boolean visible=true;

                       // When GlobalVar.lspro is set, lsproFilter hides users whose group name it
                       // rejects, and those users are neither the window opener nor added.
                       if(GlobalVar.lspro)
                       {
                       lsproFilter filter=new lsproFilter();
                       visible=filter.isVisible(user_obj.GNAME);
                       }
                    if(visible)
                    {
                       if(flag==0) //for opening chat window
                       {  GroupForm obj=new GroupForm(key,false,this); 
                          GlobalVar.GChat.put(key.trim(),obj);
                          // The tree heading follows GlobalVar.sort as in the main tree: 1 uses
                          // GNAME, 2 uses "MALE" when GENDER is "M" and "FEMALE" otherwise, and
                          // any other value uses "Online Users".
                          if(GlobalVar.sort==1)  //GNAME                   
                            obj.ChatWindow(user_obj.DNAME,user_obj.GNAME,1,false,user_obj.L_UID);
                          else if(GlobalVar.sort==2) //Gender
                          {
                              if(user_obj.GENDER.equalsIgnoreCase("M"))
                                obj.ChatWindow(user_obj.DNAME,"MALE",1,false,user_obj.L_UID);
                              else
                                obj.ChatWindow(user_obj.DNAME,"FEMALE",1,false,user_obj.L_UID);
                          }
                          else //Online-users
                             obj.ChatWindow(user_obj.DNAME,"Online Users",1,false,user_obj.L_UID);
                          flag=1;  //for chat window
                       } 
                           // Every visible user except this side's own key receives sendRemoteGIV
                           // and a tree entry "DNAME^key", including the user who opened the
                           // window.
                           if(!_ServerKey.equalsIgnoreCase(tmp_key))
                           {  try
                              {                           
                               GroupForm obj=GlobalVar.GChat.get(key.trim());
                               obj.sendRemoteGIV(tmp_key);
                               if(GlobalVar.sort==1)  //GNAME
                                 obj.addTree(user_obj.GNAME,user_obj.DNAME+"^"+tmp_key);
                               else if(GlobalVar.sort==2)  //Gender
                               {   if(user_obj.GENDER.equalsIgnoreCase("M"))
                                      obj.addTree("MALE",user_obj.DNAME+"^"+tmp_key);
                                   else
                                      obj.addTree("FEMALE",user_obj.DNAME+"^"+tmp_key);
                               }
                               else  //Online-user
                                  obj.addTree("Online Users",user_obj.DNAME+"^"+tmp_key);
                             }
                             catch(Exception e){}   
                           }
                    }
                    }
               }
               else if(node.getChildCount()==0) //if node is users' node
               {
                        // For a single user node only the window is opened, and no sendRemoteGIV
                        // or addTree call is made.
                        StringTokenizer token=new StringTokenizer(node.toString().trim(),"^");
                        String name=token.nextToken().trim();
                        String tmp_key=token.nextToken().trim();
                        UserRecord user_obj=SendUserDetail.user_list.get(tmp_key);

                       GroupForm obj=new GroupForm(key,false,this); 
                       GlobalVar.GChat.put(key.trim(),obj);
                       if(GlobalVar.sort==1) 
                         obj.ChatWindow(name,user_obj.GNAME,1,false,tmp_key);
                       else if(GlobalVar.sort==2) //Gander
                       { 
                           if(user_obj.GENDER.equalsIgnoreCase("M"))
                           obj.ChatWindow(name,"MALE",1,false,tmp_key);
                           else
                               obj.ChatWindow(name,"FEMALE",1,false,tmp_key);
                       }
                       else  //Online-User
                          obj.ChatWindow(name,"Online Users",1,false,tmp_key);      
               }
               else // else it is groups' node
               {       DefaultMutableTreeNode child;   
                   // For a group node the first child opens the window. Then each child, including
                   // the first, is invited and added unless it is this side's own key.
                   for(int i=0;i<node.getChildCount();i++)
                   {                                    
                        child=(DefaultMutableTreeNode)node.getChildAt(i);
                        StringTokenizer token=new StringTokenizer(child.toString().trim(),"^");
                        String display_name=token.nextToken();    //taking DisplayName
                        String node_key=token.nextToken().trim(); //taking almos unique names
                        UserRecord user_obj=SendUserDetail.user_list.get(node_key);
                         if(flag==0) //only for one time execution
                         {
                           GroupForm obj=new GroupForm(key,false,this); 
                           GlobalVar.GChat.put(key.trim(),obj);
                           if(GlobalVar.sort==1) 
                             obj.ChatWindow(user_obj.DNAME,user_obj.GNAME,1,false,user_obj.L_UID);
                           else if (GlobalVar.sort==2)
                           {
                               if(user_obj.GENDER.equalsIgnoreCase("M"))
                                obj.ChatWindow(user_obj.DNAME,"MALE",1,false,user_obj.L_UID);
                               else
                                   obj.ChatWindow(user_obj.DNAME,"FEMALE",1,false,user_obj.L_UID);
                           }
                           else  //onlineusers
                              obj.ChatWindow(user_obj.DNAME,"Online Users",1,false,user_obj.L_UID);
                           flag=1;
                          }
                          if(!_ServerKey.equalsIgnoreCase(node_key))
                           {  try
                              {
                               GroupForm obj=GlobalVar.GChat.get(key.trim());
                               obj.sendRemoteGIV(node_key);
                               if(GlobalVar.sort==1)
                                 obj.addTree(user_obj.GNAME,user_obj.DNAME+"^"+node_key);
                               else if(GlobalVar.sort==2)
                               {      if(user_obj.GENDER.equalsIgnoreCase("M"))
                                        obj.addTree("MALE",user_obj.DNAME+"^"+node_key);
                                      else
                                      obj.addTree("FEMALE",user_obj.DNAME+"^"+node_key);
                               }
                               else
                                  obj.addTree("Online Users",user_obj.DNAME+"^"+node_key);
                              }
                              catch(Exception e){}   
                           }   
                    }
               }
        }
        else
        {
            //for group chatframe rendering
            String key="K"+GlobalVar.ip+":14110"+"-"+time; //Group chat window
            // In local mode with root true, the first user opens the window. Then every user,
            // including that first one, gets sendGIV to the record's IP and a tree entry
            // "DNAME^IP".
            if(root==true) //if it is root node
            {   
                 Iterator keys=SendUserDetail.user_list.keySet().iterator(); //iterating users list
                 while(keys.hasNext())
                 {
                         try
                         {     
                            UserRecord user_obj=SendUserDetail.user_list.get(keys.next());
                            String groupnam=user_obj.GNAME;
                            String displayname=user_obj.DNAME;
                            if(flag==0) //for opening chat window
                            {   GroupForm obj=new GroupForm(key,false,this); 
                                GlobalVar.GChat.put(key.trim(),obj);
                                if(GlobalVar.sort==1)
                                   obj.ChatWindow(displayname,groupnam,1,false,user_obj.IP);
                                else if(GlobalVar.sort==2)
                                {      if(user_obj.GENDER.equalsIgnoreCase("M"))
                                         obj.ChatWindow(displayname,"MALE",1,false,user_obj.IP);
                                       else
                                          obj.ChatWindow(displayname,"FEMALE",1,false,user_obj.IP);
                                }
                                else
                                   obj.ChatWindow(displayname,"Online Users",1,false,user_obj.IP);
                                   flag=1;  //for chat window 
                            }
                                GroupForm obj=GlobalVar.GChat.get(key.trim());
                                // obj.new creates an instance of GroupForm's inner class sendGIV
                                // bound to this GroupForm, with the user's IP as argument.
                                obj.new sendGIV (user_obj.IP);
                                if(GlobalVar.sort==1)
                                   obj.addTree(groupnam,displayname+"^"+user_obj.IP);
                                else if(GlobalVar.sort==2)
                                {
                                    if(user_obj.GENDER.equalsIgnoreCase("M"))
                                        obj.addTree("MALE",displayname+"^"+user_obj.IP);
                                    else
                                       obj.addTree("FEMALE",displayname+"^"+user_obj.IP);
                                }
                                else
                                  obj.addTree("Online Users",displayname+"^"+user_obj.IP);                      
                         } 
                        catch(Exception e){}
                 }
            }
            else if(node.getChildCount()==0) //if node is users' node
            {       
                         // A single user node opens a window named after that user's record. Any
                         // lookup or parsing exception is swallowed.
                         String nodenam=node.toString().trim();
                         StringTokenizer token=new StringTokenizer(nodenam,"^");
                         String display_name=token.nextToken();  //taking DisplayName
                         String node_key=token.nextToken().trim();                          //taking almost unique name
                         try
                         {  UserRecord user_obj=SendUserDetail.user_list.get(node_key);
                            String displayname=user_obj.DNAME;
                            GroupForm obj=new GroupForm(key,false,this); 
                            GlobalVar.GChat.put(key.trim(),obj);
                            if(GlobalVar.sort==1)
                              obj.ChatWindow(displayname,user_obj.GNAME,1,false,user_obj.IP);
                            else if(GlobalVar.sort==2)
                            {
                                if(user_obj.GENDER.equalsIgnoreCase("M"))
                                    obj.ChatWindow(displayname,"MALE",1,false,user_obj.IP);
                                else
                                    obj.ChatWindow(displayname,"FEMALE",1,false,user_obj.IP);
                            }
                            else
                                obj.ChatWindow(displayname,"Online Users",1,false,user_obj.IP);
                        }
                        catch(Exception e){}   
            }
            else // else it is groups' node
            {
                   for(int i=0;i<node.getChildCount();i++)
                   {  
                            String nodenam=node.getChildAt(i).toString().trim(); //taking parent ndoes child
                            StringTokenizer token=new StringTokenizer(nodenam,"^");
                            String display_name=token.nextToken();     //taking displayname
                            String node_key=token.nextToken().trim();  //taking almost uniquenames
                            try
                            {       
                                UserRecord user_obj=SendUserDetail.user_list.get(node_key.trim());
                                String groupnam=user_obj.GNAME;
                                String displayname=user_obj.DNAME;
                                // The first child only opens the window. Later children take the
                                // else branch and are invited and added, which leaves the opener
                                // out of the invite.
                                if(flag==0) //only for one time execution
                                {
                                  GroupForm obj=new GroupForm(key,false,this); 
                                  GlobalVar.GChat.put(key.trim(),obj);
                                  if(GlobalVar.sort==1)
                                    obj.ChatWindow(displayname,groupnam,1,false,user_obj.IP);
                                  else if(GlobalVar.sort==2)
                                  {
                                      if(user_obj.GENDER.equalsIgnoreCase("M"))
                                        obj.ChatWindow(displayname,"MALE",1,false,user_obj.IP);
                                      else
                                          obj.ChatWindow(displayname,"FEMALE",1,false,user_obj.IP);
                                  }
                                  else
                                  obj.ChatWindow(displayname,"Online Users",1,false,user_obj.IP);
                                  flag=1;
                              }
                              else
                              {
                                  GroupForm obj=GlobalVar.GChat.get(key.trim());
                                  obj.new sendGIV(user_obj.IP);
                                  if(GlobalVar.sort==1)
                                    obj.addTree(groupnam,displayname+"^"+user_obj.IP);
                                  else if(GlobalVar.sort==2)
                                  {
                                      if(user_obj.GENDER.equalsIgnoreCase("M"))
                                        obj.addTree("MALE",displayname+"^"+user_obj.IP);
                                      else
                                          obj.addTree("FEMALE",displayname+"^"+user_obj.IP);
                                  }
                                  else
                                    obj.addTree("Online Users",displayname+"^"+user_obj.IP);
                              }
                      }
                      catch(Exception e){}
               }
          }
       }
    }

    /**
     * Removes the offline entry whose key follows "^S#" and matches nodekey case-insensitively. It
     * also removes the entry from OffLineHash, dropping the whole offline group when it was the
     * last child.
     */
    public void removeOffLine(String nodekey)
    {
        try
       {
           int count=group.getChildCount();
           for(int j=0;j<count;j++)
           {
              DefaultMutableTreeNode parent = (DefaultMutableTreeNode)group.getChildAt(j);
              // Only the "[Offline Users]" group is searched. Other groups are skipped.
              if(parent.toString().trim().equalsIgnoreCase("[Offline Users]"))
              {
                   int co=parent.getChildCount()+1;
                   for(int k=0;k<co;k++)
                   {
                      DefaultMutableTreeNode child=(DefaultMutableTreeNode)parent.getChildAt(k);
                      String temp=child.toString().trim();
                      // "Name^S#user@host" gives node_key "user@host".
                      int pos=temp.indexOf("^S#");
                      String node_key=temp.substring(pos+3,temp.length());
                      if(node_key.trim().equalsIgnoreCase(nodekey))
                      {
                          // The hash entry is removed in both branches. Only the node removed from
                          // the model differs.
                          int cnt=parent.getChildCount();
                          if(cnt==1)
                          {
                              SendUserDetail.OffLineHash.remove(node_key.trim());
                              m_model.removeNodeFromParent(parent);
                              break;
                          }
                          else
                          {
                              SendUserDetail.OffLineHash.remove(node_key.trim());    
                              m_model.removeNodeFromParent(child);
                              break;
                          }
                      }
                   } // end for
              }
          }
        }
        catch(Exception e){}
    }
    
    //Creating all Node
      public void Tree_Sort(DefaultMutableTreeNode parent,DefaultMutableTreeNode child)
      {
          // Adds child under the group named like parent, keeping groups and users in
          // case-insensitive ascending order. The offline group is kept last.
          boolean visible=true;
          // With GlobalVar.lspro set, lsproFilter decides by group name whether the group is shown
          // at all. A rejected group inserts nothing.
          if(GlobalVar.lspro)
          {
          lsproFilter filter=new lsproFilter();
          String name=parent.toString().trim();
          visible=filter.isVisible(name);
          }
          
          if(visible)
          {
          // flag records that the group exists, flg that the user is already there, iflag that an
          // insert position was found, and pos holds that position.
          int flag=0,iflag=0,flg=0,pos=0;
          try
          {
              for(int j=0;j<group.getChildCount();j++)
              {
                  DefaultMutableTreeNode childnode=(DefaultMutableTreeNode)group.getChildAt(j);
                  if(childnode.toString().trim().equalsIgnoreCase(parent.toString().trim()))
                  {
                      flag=1;flg=0;
                  int c=childnode.getChildCount();
                   for(int k=0;k<c;k++)
                   {
		    String childnod=childnode.getChildAt(k).toString().trim();
                    // An entry equal to the new one, ignoring case, marks a duplicate, so the same
                    // user is not inserted twice.
                    if(child.toString().trim().equalsIgnoreCase(childnod.trim()))
                    {   flg=1;break;
                    }
                    else
                    {
                    // The new user goes before the first entry that sorts after it. Inserting
                    // "Cy^k3" among "Bo^k2" and "Dee^k4" passes "Bo" and stops at "Dee", giving
                    // pos 1.
                    if(childnod.compareToIgnoreCase(child.toString().trim())>0) //for insertence at accesnding order
                    { 
                     pos=k;
                     iflag=1;
                    break; 
                    }
                   }
                   }// end for of child
                    
                   //New user of existing group
		   if(iflag==0)//if it is in last position
                    {
                        // When no larger entry exists the user is appended at the end, unless it
                        // was a duplicate.
                        if(flg==0) //if it is not exists
                        {   
                            pos=childnode.getChildCount();
                            m_model.insertNodeInto(child,childnode,childnode.getChildCount()); //insert node
                        }
                        break;
                    }
                    else
                    {
                        if(flg==0)
                        {
                        m_model.insertNodeInto(child,childnode,pos);
                        }
                        break;
                    }
                 }// endif
              }//end for of group child
              
              //New group
               if(flag==0)
               {  iflag=0;
                 // For a new group the user is attached directly to the detached parent node
                 // first, so the group arrives in the model already holding its user.
                 parent.add(child);//new group
		// The offline group skips the ordering scan and is appended after all existing groups.
		if(!parent.toString().trim().equalsIgnoreCase("[Offline Users]"))
		   {
		    int c=group.getChildCount();  
		    for(int i=0;i<c;i++)
                    {
                     DefaultMutableTreeNode node=(DefaultMutableTreeNode)group.getChildAt(i);
                     // A normal group is inserted before the first group whose name sorts after
                     // it. In compareToIgnoreCase "[" sorts below letters, so the offline group
                     // never stops the scan for names starting with a letter.
                     if(node.toString().trim().compareToIgnoreCase(parent.toString().trim())>0)
                     {
                      iflag=1;
                      m_model.insertNodeInto(parent,group,i);
                      break;
                     }
                   }
                   }
                   else 
                   {   
                       iflag=1; 
                       m_model.insertNodeInto(parent,group,group.getChildCount());
		   }

                  // With no larger group found, the new group goes just before a trailing offline
                  // group, or at the end otherwise. With groups "Admin", "Sales" and "[Offline
                  // Users]", a new "Zed" lands at index 2.
                  if(iflag==0)
                  {  
                      try
                      {     
                            if(group.getLastChild().toString().trim().equalsIgnoreCase("[Offline Users]"))
                             {
                               m_model.insertNodeInto(parent,group,group.getChildCount()-1);  //second last position
                               return;  
                             }
                             else
                                 m_model.insertNodeInto(parent,group,group.getChildCount());  //last position
                      }
                      catch(Exception e)
                       {
                         // getLastChild throws NoSuchElementException when the root has no groups.
                         // The catch then inserts at index 0, the end of the empty root.
                         m_model.insertNodeInto(parent,group,group.getChildCount());
                        
                        }
                  }
                  }
                  }//end try
             catch(Exception e){}
             }
         
        }// End function Tree_sort

    public void refresh()
    { 
      // Sets GlobalVar.Licencecount back to 1 and empties the tree, the same clearing that
      // treeReload performs.
      GlobalVar.Licencecount=1;
      group.removeAllChildren();
      m_model.reload(group);
  
    }

    public void setStatus(String status) 
    {    
       if(bottomPanel!=null)
          bottomPanel.setStatus(status);
    }

    /**
     * Installs a new CellRenderer each time. gchat is passed straight to the renderer.
     */
    public void treeRenderer(boolean gchat) 
    {
        tree.setCellRenderer(new CellRenderer(gchat));
    }

       /**
        * Returns the trimmed text of each offline node, such as "Name^S#user@host", in tree order.
        * The result is empty when the last group is not the offline group.
        */
       public Vector getOffline()
       {
          Vector off_vec=new Vector();
          int count=group.getChildCount()-1;
          // The offline group is the last child, as Tree_Sort keeps it; without offline users
          // there is none. With no groups at all, getChildAt(-1) throws.
          DefaultMutableTreeNode offline=(DefaultMutableTreeNode)group.getChildAt(count);
          if(!offline.toString().trim().equals("[Offline Users]"))
              return off_vec;
          for(int i=0;i<offline.getChildCount();i++)
          {
              off_vec.add(offline.getChildAt(i).toString().trim());
          }
          return off_vec;
       }

    public DefaultMutableTreeNode getGroupMutableTreeNode()
    {
       return group;
    }

    public Point getOMLocation()
    { return frame.getLocationOnScreen();
    }
    
    public Point getSettingsFormLocation()
    {  return setting_obj.frame.getLocationOnScreen();
    }

    public JFrame getSettingsForm()
    {
      return setting_obj.frame;
    }

    public HashMap getFontColor()
    {
      return font_color;
    }

    public void setPwdFrame()
    {
       setting_obj.display_obj.pwdFrame=null;
    }

    public String getGlobalGroupName()
    {
          return setting_obj.GlobalGroup.global_group.getSelectedValue().toString().trim(); //return only global group name
    }

    /**
     * The flag is stored before the bottom panel refreshes its mail icon, so isMailEmpty already
     * returns the new value during that refresh.
     */
    public void setMailIcon(boolean mailFlag)
    {
       mail_empty=mailFlag;
       bottomPanel.setMailIcon();
    }

    public void setMailNotification()
    {
        bottomPanel.setMailNotify();
    }

    public void setTrayFlag(boolean trayFlag)
    {
        this.trayFlag=trayFlag;
    }
    
    public void initNotes()
    { 
       if(note_obj!=null)
       {
           note_obj.initialize();
       }
    }

    public void setInfo(boolean register)
    {
       if(info!=null)
       {
         info.setReg(register);
         info.setComp(); 
       }
    }

    public JFrame getMainForm()
    {      
       return frame;
    }

    /**
     * Each call builds a new ServerService with its flag set and the start mode applied, then
     * starts it. Any previous service object is no longer referenced here.
     */
    public void startService(boolean start)
    {
        service_obj=new ServerService(this);
        service_obj.setFlag(true);
        service_obj.setStart(start);
        service_obj.StartServer();
    }

    public LinkServer getLSObject()
    { return ls_obj;
    }

    /**
     * ls_obj non-null is what setLinkServerIcon, QuitMessenger and the server-mode paths use to
     * reach the link server.
     */
    public void initLinkServer()
    {
        ls_obj=new LinkServer(this);
    }

    public void setLSNull()
    {
        ls_obj=null;
    }

    public void confirmMsg()
    {
            // The confirmation preference "Exit" defaults to true. When false, the application
            // quits without asking.
            boolean confirm=Setting._pref.getBoolean("Exit",true);
            if(confirm)
            {   int n = JOptionPane.showConfirmDialog(frame,"Are you sure to exit from OMessenger?","OMessenger", JOptionPane.YES_NO_OPTION );
                if ( n == JOptionPane.YES_OPTION )
                {
                   QuitMessenger();
                }
                else
                {
                    frame.setVisible(true);
                    // On "No", the frame is shown again and DO_NOTHING_ON_CLOSE keeps it open.
                    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                }
                
            }
            else
            {
                QuitMessenger();
            }
    }

    //Removing or add user from offlinegroup if same user login with new system
       public void removeServerOffline(String key,UserRecord user_obj)
       {
           // Reconciles the offline group when a user named like user_obj.DNAME comes online. An
           // exception at any point, such as a name without "^S#" or a missing hash record, ends
           // the method silently.
           try
           { 
               // This is the same map object as SendUserDetail.OffLineHash, read through a local
               // name.
               HashMap OffLineHash = SendUserDetail.OffLineHash;
               boolean flag=false;
               int count=group.getChildCount();
                for(int j=0;j<count;j++)
                {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)group.getChildAt(j);
                    if(parent.toString().trim().equalsIgnoreCase("[Offline Users]"))
                    {
                        for(int k=0;k<parent.getChildCount();k++)
                        {
                           DefaultMutableTreeNode child=(DefaultMutableTreeNode)parent.getChildAt(k);
                           String tmpName=child.toString().trim();
                           int pos=tmpName.indexOf("^S#");
                           // Offline entries are matched by the display name before "^S#",
                           // ignoring case. One online user can therefore touch several offline
                           // nodes that share the name.
                           String dname=tmpName.trim().substring(0,pos);
                           if(dname.trim().equalsIgnoreCase(user_obj.DNAME))
                           {
                              flag=true;
                              String node_key=tmpName.substring(pos+3,tmpName.length());
                              OfflineRecord rec=(OfflineRecord)OffLineHash.get(node_key);

                              // A record whose "UNAME@HNAME" equals key is this same account. Its
                              // node is removed and a fresh offline record is built from user_obj
                              // through SplitProcess.
                              String _key=rec.UNAME+"@"+rec.HNAME;
                              if(_key.equalsIgnoreCase(key))
                              {
                                  if(parent.getChildCount()==1)
                                  {
                                      m_model.removeNodeFromParent(parent);
                                  }
                                  else
                                  {
                                    m_model.removeNodeFromParent(child);
                                  }
                                    // k is decremented after each removal because the following
                                    // child shifts down into index k.
                                    k--;
                                    SendUserDetail.OffLineHash.remove(node_key.trim());
                                   
                                     SplitProcess sp=new SplitProcess(this);
                                     sp.InsertOfflineRecord(user_obj,key.trim()); //creates and inserts offlineuser record into offlinehashtable
                              }

                              else
                              {
                                   // Other accounts with the same name are judged by the part of
                                   // L_UID before the first "_". "0_…" records are dropped from
                                   // the hash and the tree.
                                   String[] split_id=rec.L_UID.split("_");
                                   //If user is offline user(client side)
                                   if(split_id[0].trim().equals("0"))
                                   {   SendUserDetail.OffLineHash.remove(node_key.trim());
                                       if(parent.getChildCount()==1)
                                       {
                                           m_model.removeNodeFromParent(parent);
                                       }
                                       else
                                       {
                                          m_model.removeNodeFromParent(child);
                                       }
                                       k--;
                                       tree.repaint();
                                       tree.revalidate();
                                   }
                                   //Offline user from remote server
                                   else
                                   {     rec.VISIBLE=false;
                                         // Records from a remote server stay in OffLineHash with
                                         // VISIBLE set to false. Only their tree node is removed.
                                         SendUserDetail.OffLineHash.put(node_key,rec);
                                         if(parent.getChildCount()==1)
                                         {
                                           m_model.removeNodeFromParent(parent);
                                         }
                                         else
                                         {
                                           m_model.removeNodeFromParent(child);
                                         }
                                         k--;
                                         tree.repaint();
                                         tree.revalidate();
                                   }//end if
                              }//end if
                          }//endif
                      }// end for
                    }
                }
               
                // When no offline node carried the display name, a new offline record is still
                // inserted for the user.
                if(!flag)
                {
                    SplitProcess sp=new SplitProcess(this);
                    sp.InsertOfflineRecord(user_obj,key.trim()); //creates and inserts offlineuser record into offlinehashtable
                }
           }
           catch(Exception e){}
       }

    // Shortcut Options
    private void ShortcutOption(int code, String key)
    {
             switch(code)
            {
                            case KeyEvent.VK_L: //log frame
                                     new LogFrame(this).LogFrameWin();
                                  break;
                            case KeyEvent.VK_I:
                                {
                                  // Message windows are stored in GlobalVar.FormObj under the time
                                  // key built by the key listener.
                                  frmMail obj=new frmMail(1,false,"",null,"","",key,1,"All offline Users",false,"",this);
                                  GlobalVar.FormObj.put(key,obj);
                                }
                                  break;
                           case KeyEvent.VK_M:
                                  {
                                       frmMail obj=new frmMail(0,false,"",null,"","",key.trim(),3,"",false,"",this);
                                       GlobalVar.FormObj.put(key,obj);
                                   }
                                   break;
                          case KeyEvent.VK_B: //clipboard
                                  new Properties(this).sendClipboard();
                                   
                                  break;

                          case KeyEvent.VK_N: //new message
                                  {
                                       frmMail obj=new frmMail(0,false,"",null,"","",key,2,"",false,"",this);
                                       GlobalVar.FormObj.put(key,obj);
                                   }
                                  break;

                           case KeyEvent.VK_R:
                               {
                                   // The refresh runs through MainProperties.RefreshFun with true.
                                   new MainProperties(this).RefreshFun(true);
                                   
                               }
                                   break;
                            case KeyEvent.VK_T: //new File transfer
                                
                                new Properties(this).fileTransfer();
                                break;
                            case KeyEvent.VK_S: // Settings
                                  new Setting(this).SettingWin(1, false, false);
                                 break;
            }
    }

    private void showPaneProperty(MouseEvent me) 
    {
       try
        {         
         // Only the right button, via BUTTON3_MASK, opens the general popup. Other clicks and any
         // exception do nothing.
         if( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
         {       new MainProperties(this).MainCheckPopup(me);
         }
        }
        catch(Exception e){}
    }

    /**
     * Chooses the context menu for the node under a right-click.
     */
    private void showTreeProperty(DefaultMutableTreeNode SelNode,MouseEvent e) 
    {
                  // With nothing selected, the general menu is used.
                  if(!tree.isSelectionEmpty())
                  {
                         // The checks run in order: children of the offline group, then the
                         // offline group itself, then user leaves, then any other group.
                         if(SelNode.getParent().toString().trim().equals("[Offline Users]"))
                         {
                              new MainProperties(this).OfflinePopup(e);
                         }
                         else if(SelNode.toString().trim().equals("[Offline Users]"))
                         {
                              new MainProperties(this).OffLinePopupMenu(e);
                         }
                        else if(SelNode.getChildCount()==0)
                         { 
                             // For server modes the node's key is compared, ignoring case, with
                             // this side's server key. A match gets the own-user menu with an
                             // empty key, and others get their key passed.
                             int ServerID=GlobalVar.SERVER_ID;
                             if(ServerID!=1)
                             {  StringTokenizer token=new StringTokenizer(SelNode.toString().trim(),"^");
                                token.nextToken();
                                String key=token.nextToken().trim();
                                String _ServerKey="";
                                if(ServerID==2)
                                    _ServerKey=ls_obj.Server_Key;
                                else
                                    _ServerKey=GlobalVar.rs_obj.remoteKey;
                                if(_ServerKey.equalsIgnoreCase(key))
                                {
                                  new MainProperties(this).checkPopup(e,1,true,"");  // Local user
                                }
                                else
                                {   
                                   new MainProperties(this).checkPopup(e,1,false,key);
                                }
                             }
                             else
                             {
                                String node_val=SelNode.toString().trim();
                                StringTokenizer token=new StringTokenizer(node_val,"^");
                                String display_name=token.nextToken();    //taking DisplayName
                                String node_key=token.nextToken().trim(); //taking almos unique name
                                
                                // In local mode the own entry is the one whose key equals "K" plus
                                // the local IP.
                                String localip="K"+GlobalVar.ip.trim();
                                 if(node_key.trim().equalsIgnoreCase(localip))
                                    new MainProperties(this).checkPopup(e,1,true,""); //single user true
                                 else
                                    new MainProperties(this).checkPopup(e,1,false,node_key); //single user false
                             }
                      } 
                      else 
                       {
                             // Group nodes use menu type 2 with no key.
                             new MainProperties(this).checkPopup(e,2,false,"");                             
                       }
                   }
                   else 
                   {  new MainProperties(this).MainCheckPopup(e);
                   }
                 
    }

    /**
     * Brings the main frame to the front, or the login window when the frame is meant to stay
     * hidden.
     */
    public void setFrameVisible() 
    { 
        if (frmVisible) 
        {
          if (frame != null) 
          {
                try 
                {
                    // Turning always-on-top on and then off raises the window above others without
                    // pinning it there.
                    frame.setAlwaysOnTop(true);
                } 
                catch (Exception e) 
                {
                    // If always-on-top is refused, minimising and restoring is used as the
                    // alternative way to raise the window.
                    frame.setExtendedState(JFrame.ICONIFIED);
                    frame.setExtendedState(JFrame.NORMAL);
                }
                frame.setVisible(true);
                try 
                {
                    // bring to front only once, not permanently on top
                     frame.setAlwaysOnTop(false);
             
                }
                 catch (Exception e)
                 {}
                }
                // Focus goes to the tree so keyboard shortcuts and search work at once. This
                // requires startMainThread to have created the tree.
                tree.requestFocus();
            } 
                else
                {
                if (GlobalVar.login_obj != null)
                {
                   
                    // The login window gets the same raise trick, and focus goes to its server
                    // field.
                    GlobalVar.login_obj.setAlwaysOnTop(true);
                    GlobalVar.login_obj.setVisible(true);
                    GlobalVar.login_obj.server.requestFocus();
                    GlobalVar.login_obj.setAlwaysOnTop(false);
                 
                }
       }
    }

    /**
     * Shows the search panel and appends the typed character to the search text.
     */
    private void setSearchKey(KeyEvent ke)
    {
        searchPanel.setVisible(true);
        // The panel is re-added to SOUTH, which replaces whatever currently holds that position in
        // pnlUser.
        pnlUser.add(searchPanel,BorderLayout.SOUTH);

        searchPanel.tf.requestFocus();
        // Existing text is trimmed before the new character is appended, so "ab" followed by
        // typing "c" becomes "abc". Leading and trailing spaces do not survive.
        String s=searchPanel.tf.getText().trim();
        searchPanel.tf.setText(" ");
        s=s+ke.getKeyChar();
        searchPanel.tf.setText(s);
    }

    /**
     * Handles a double-click on a node.
     */
    public void ChatWindow(DefaultMutableTreeNode node)
    {
            // The node's parent is read first. Offline entries open a message window as in
            // OpenChatForm, and every other node goes to ToolChat.
            if(node.getParent().toString().trim().equals("[Offline Users]"))
            {
                String tmpstr=node.toString().trim();
                int index=tmpstr.indexOf("^S#");
                if(index!=-1)
                {
                    String displayname=tmpstr.substring(0,index);
                    String user_host=tmpstr.substring(index+3,tmpstr.length());
                    Date dateobj=new Date();
                    String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
                    frmMail obj=new frmMail(1,false,"",null,"","",key,1,displayname,false,user_host,this);
                    GlobalVar.FormObj.put(key,obj);
                }
            }
            else  
            {
                  // Group nodes also reach ToolChat here. Their text has no "^", so the resulting
                  // exception is absorbed by the mouse listener's catch.
                  ToolChat();   
            }
    }

  // Quit main Form
   public void  QuitMessenger()
    { 
      // Saves the offline list to disk, releases resources and exits the JVM. Exit happens even
      // when saving fails.
      FileOutputStream fos=null;
      try
      {
          // This is the same map object as SendUserDetail.OffLineHash, read through a local name.
          HashMap OffLineHash = SendUserDetail.OffLineHash;
          Set set=OffLineHash.keySet();
          Iterator keys=set.iterator();
          String osname=System.getProperty("os.name");
          String path="";
          // The save folder is a subfolder of "My Documents" under the user's home on Windows, and
          // directly under the home elsewhere. mkdir creates only that last folder, so a missing
          // parent makes the file open fail.
          if(osname.trim().startsWith("Windows"))
          {
              File f=new File(System.getProperty("user.home")+
                      File.separator+"My Documents"+File.separator+"OMessenger");
              f.mkdir();
              path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
          }
          else
          {
            File f=new File(System.getProperty("user.home")+
                    File.separator+"OMessenger");
            f.mkdir();
            path=System.getProperty("user.home")+File.separator+"OMessenger";
          }
          // The file is named after this user's "uname@hname" and is overwritten on each quit.
          String userathost=GlobalVar.uname+"@"+GlobalVar.hname;
          fos=new FileOutputStream(path.trim()+ File.separator+userathost);
          
          String lstart="";
          // With a link server, the text before the first "_" of its key is kept, so records from
          // that server can be skipped.
          if(ls_obj!=null) //link server
          {
            StringTokenizer token=new StringTokenizer(ls_obj.Server_Key,"_");
            lstart=token.nextToken();
          }
          
          while(keys.hasNext())
          {    
             try
             {
                 String key=keys.next().toString().trim();
                 OfflineRecord rec=(OfflineRecord)OffLineHash.get(key);
                 String _key=rec.UNAME+"@"+rec.HNAME;
                 // The user's own offline record is not written.
                 if(!_key.equalsIgnoreCase(userathost))
                 {
                   boolean flag=true;
                   // When GlobalVar.lspro is set, records whose L_UID starts with that link-server
                   // prefix are skipped.
                   if(GlobalVar.lspro) //for LS start
                   { 
                       if(rec.L_UID.startsWith(lstart))
                          flag=false;
                   }
                   if(flag)
                   {
                    // Each record becomes one line of 11 tab-separated fields: user@host, gender,
                    // display name, group, time, IP, date, L_UID, personal message, mail and
                    // phone. A record that fails to write is skipped by the inner catch.
                    String record=_key+"\t"+rec.GENDER+"\t"+rec.DNAME+"\t"+rec.GNAME+"\t"+rec.TIME+"\t"+rec.IP+"\t"+rec.DATE+"\t"+rec.L_UID+"\t"+rec.PERSONALMESSAGE
                                   +"\t"+rec.MAIL+"\t"+rec.PHONE;
                    fos.write(record.getBytes());
                    fos.write("\n".getBytes());
                   }
                  
                 } 
              }
              catch(Exception e){}
          } //end while
          
         
          // The socket is closed and the frame position saved only when the file was written
          // without error. Any exception jumps past these lines, though exit still follows.
          cmd_obj.ds1.close();
          messenger._pref.putInt("FrameX",frame.getLocationOnScreen().x);
          messenger._pref.putInt("FrameY",frame.getLocationOnScreen().y);
       } 
       catch(Exception e)
       {
           e.printStackTrace();
       }   
       finally
       {
          // Closing in finally releases the file whether or not writing succeeded. A null stream
          // from a failed open is caught here.
          try
          {
           fos.close();
          }
          catch(Exception e){}
       }
          // vflag goes to 0 before System.exit ends the JVM.
          cmd_obj.vflag=0;  
          System.exit(0);
     }//end fun

  //For main jtree rendering
  public class treeTimer extends Thread 
 {   treeTimer()
     {  new Thread (this).start();
     }

  /**
   * Periodically re-renders the main tree and asks for garbage collection.
   */
  public void run() 
  {  
    // The Swing Timer fires on the event dispatch thread, so replacing the renderer and
    // revalidating the tree happen on the UI thread.
    ActionListener actionListener = new ActionListener() 
    {
        public void actionPerformed(ActionEvent actionEvent)
        {  if(tree!=null)
           {tree.setCellRenderer(new CellRenderer(false));
            tree.revalidate();
           }
          // Both Runtime.gc and System.gc are called on each tick. Each is only a request to the
          // JVM.
          Runtime r=Runtime.getRuntime();
                  r.gc();
          System.gc();
          
        }
    };
   // The timer fires every 3000 ms and repeats for the life of the application. run itself returns
   // as soon as the timer is started.
   Timer timer = new Timer(3000, actionListener);
   timer.start();
  }
 } //end class timer ;

 // FontColor
 void initFontColor()
 {
     // Fills the colour table with 16 entries. Each FontColor holds RGB values plus the same
     // one-letter code used as its map key, for example "R" maps to (249, 0, 32).
     font_color=new HashMap();
         
           FontColor Black=new FontColor(0,0,0,"K");
             font_color.put("K",Black);

                 FontColor Maroon=new FontColor(107,0,14,"M");
             font_color.put("M",Maroon);

                 FontColor Green=new FontColor(4,118,0,"G");
             font_color.put("G",Green);

                 FontColor Olive=new FontColor(108,116,7,"O");
             font_color.put("O",Olive);

                 FontColor Navy=new FontColor(18,0,109,"N");
             font_color.put("N",Navy);

                 FontColor Purple=new FontColor(110,0,111,"P");
             font_color.put("P",Purple);

                 FontColor Teal=new FontColor(18,112,108,"T");
             font_color.put("T",Teal);

                 FontColor Gray=new FontColor(110,110,110,"E");
             font_color.put("E",Gray);

                 FontColor Silver=new FontColor(180,180,180,"S");
             font_color.put("S",Silver);

                 FontColor Red=new FontColor(249,0,32,"R");
             font_color.put("R",Red);

                 FontColor Lime=new FontColor(10,255,0,"L");
                 font_color.put("L",Lime);
                
                 FontColor Yellow=new FontColor(250,255,16,"Y");
             font_color.put("Y",Yellow);

                 FontColor Blue=new FontColor(41,0,254,"B");
             font_color.put("B",Blue);

                 FontColor Fuchsia=new FontColor(255,0,255,"F");
             font_color.put("F",Fuchsia);

                 FontColor Aqua=new FontColor(42,255,252,"A");
             font_color.put("A",Aqua);

                 FontColor white=new FontColor(255,255,255,"W");
             font_color.put("W",white);
 }
 
} // Main class End

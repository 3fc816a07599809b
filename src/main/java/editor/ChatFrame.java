/*
 * Implements a one-to-one chat window: text in the input pane `ta` is sent by the Send button,
 * Enter or Ctrl+Enter through SendChatMsg and SendCHT. SendCHT picks a route from the contact's
 * UserRecord and GlobalVar.SERVER_ID, then splits long text into pieces with msg_div for direct
 * sends or send2server for SendMsg packets. Incoming traffic arrives through receive, buzzcmd and
 * STACmd. Both directions are drawn into the read-only transcript `jta` by setEditorKit, which
 * writes a sender header when the speaker changes or a minute has passed. The constructor only
 * builds components and key bindings; formDesign must be called next to show the window, create
 * the seal button and register the mouse, key and window listeners, and receive depends on that
 * button. When the window closes, or the conversation timer finds it hidden, writeLog appends the
 * transcript to a dated RTF file.
 */
package editor;

import dragDrop.PaneDrop;

import emotions.EmotionWin;

import fileTransfer.Filedialog;

import fontDialog.FontDialogBox;

import groupChat.GroupForm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import playAudio.OutlookAudio;

import talraVex.PresetPopup;

import serviceTool.FileSend;
import serviceTool.SendMsg;

import settings.LockForm;
import settings.OpenBrowser;
import settings.Setting;

import systemTray.AlertTask;

public class ChatFrame extends JFrame implements CAD {

    /**
     * keyVal holds the shortcut text built in keyPressed (such as "Ctrl+P") or set through
     * setPresetKey, and it is the lookup key SendPresetMsg uses; keyReleased resets it to empty.
     * message accumulates received text across receive calls until one arrives with msgFlag false.
     */
    String keyVal="",title,message="",osname="";
    /**
     * currentKey and prevKey decide whether a sender header is written. Each send, receive or buzz
     * sets currentKey to the speaker, and a header appears only when it differs,
     * case-insensitively, from prevKey. currentUser is this side's own key, chosen in the
     * constructor from the server mode.
     */
    String displayname = "",winStatus,time,groupname,currentKey,prevKey,currentUser;
    /**
     * fkey and uid both start as the contact key passed in as rip. fkey is the key used for
     * routing, for lookups in SendUserDetail.user_list, for the transcript's component name and
     * for this window's entry in GlobalVar.FormObj.
     */
    public String fkey,uid;
    /**
     * enableflag is 0 while the contact is online and 1 after setLogout. Presets, file transfer,
     * group chat, the local buzz echo and the label toggles act only at 0. seal is the value given
     * to the constructor and is used only by formDesign, to decide whether the seal button covers
     * the transcript. port is passed to every direct send.
     */
    private int enableflag, seal,port;
    /**
     * timer throttles outgoing typing notices, buzzTimer throttles buzzes and typingStatus clears
     * the typing label. Each runs 5000 ms and stops itself in its listener. tipTimer is replaced
     * on every copying drag.
     */
    Timer timer,buzzTimer,typingStatus;
    Timer tipTimer=null;
    /**
     * previous_conversation is created only when the prev_conversation preference is on. It
     * repeats every conversation_sec minutes and stops itself once it finds the window hidden.
     */
    public Timer previous_conversation;
    /**
     * timerFlag is true while a typing notice may be sent, and buzzflag is true while a buzz may
     * be sent. If extState is true, formDesign names the window "Deactive" at start, and buzzcmd
     * checks that name to decide whether to play a tone.
     */
    boolean buzzflag,timerFlag=true,alertFlag=true,extState;
    /**
     * While font_flag is true, the next outgoing piece carries the style string from getStyle.
     * Every send that uses the style sets it to false, and nothing in this class sets it back to
     * true. fileLock mirrors the lock preference "file" and blocks the file button. tipFlag marks
     * that a drag copied text, so the mouse release starts the tooltip timer.
     */
    public boolean font_flag=true,reply=true,fileLock=false,tipFlag=false;
    public EmotionWin smiley_obj;
    ImageIcon icon,alertImg;
    /**
     * cmd is set to (char)1 in the constructor and is the first character of every chat piece
     * built by msg_div and send2server.
     */
    char cmd;
    /**
     * currentTime is set whenever currentKey is set. prevTime is the time of the last header
     * written. setEditorKit subtracts them to force a new header after one minute.
     */
    long currentTime,prevTime;
    JButton sealbutton;
    private MainInterface accessMain;
    
    /**
     * userdetail supplies this side's text attributes, the preset map and the direct sendUser
     * transport.
     */
    SendUserDetail userdetail;
    
    /**
     * Stores the contact and mode data, resolves this side's own key, creates the timers, builds
     * the components, and binds Ctrl+Enter and Escape. It neither positions nor shows the window,
     * and it adds no toolbar or pane listeners; formDesign does that. currentUser follows
     * SERVER_ID: for 1 it is "K" followed by GlobalVar.ip, for 2 the local server object's
     * Server_Key, and for anything else GlobalVar.rs_obj.remoteKey.
     */
    public ChatFrame(String displayname,String rip,int port,String winStatus,String groupname,boolean extState,int seal,MainInterface accessMain) {
        
        this.accessMain=accessMain;
        userdetail=new SendUserDetail(accessMain);
        
        // The lock preference is read only here; within this class the field is not refreshed
        // while the window stays open.
        fileLock=LockForm.pref.getBoolean("file",false);
        
        osname=System.getProperty("os.name");
        this.timerFlag=true;
        this.enableflag=0;
        this.buzzflag = true;
        Date dateobj = new Date();
        // time is the window's creation time in "hh:mm:ss a" form, for example "02:05:09 PM".
        // writeLog uses it as the entry time of every log entry this window writes.
        time = new SimpleDateFormat("hh:mm:ss a").format(dateobj);
        this.displayname=displayname;
        this.fkey=rip;
        this.uid=rip;
        
        if(GlobalVar.SERVER_ID==1) currentUser="K"+GlobalVar.ip;
        else if(GlobalVar.SERVER_ID==2) currentUser=accessMain.getLSObject().Server_Key.trim();
        else currentUser=GlobalVar.rs_obj.remoteKey.trim();
        
        Calendar calendar=Calendar.getInstance();
        // prevTime starts at creation. prevKey starts as null and equalsIgnoreCase(null) is false,
        // so the first message always gets a header.
        this.prevTime=calendar.getTimeInMillis();
        
        this.port=port;
        
        this.winStatus=winStatus;
        this.groupname=groupname;
        this.extState=extState;
        this.seal=seal;
         
        // Both timers must exist before formDesign registers the key listener that starts timer
        // and before STACmd can be called.
        timer=new Timer(5000,typingListener);
        typingStatus=new Timer(5000,typingMsgListener);
        this.cmd=(char)1;
        smiley_obj=new EmotionWin();
        
        initComponents();
        
        // WHEN_IN_FOCUSED_WINDOW lets Ctrl+Enter send from any component in this window, even when
        // the Enter checkbox makes plain Enter insert a line break. The seal choice is read from
        // check1 at the moment of sending.
        KeyStroke alts = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Event.CTRL_MASK);
            sendButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( alts, "ctrl" );
            sendButton.getActionMap().put("ctrl", new AbstractAction("ctrl"){
            @Override
            public void actionPerformed( ActionEvent evt ) {
                int seal=0;
                if(check1.isSelected()) seal=1;
                SendChatMsg(seal);
            }
        });
        // Escape acts like the close button. With prev_conversation on, the window is only hidden
        // and stays registered, so the conversation timer can log it and unregister it later.
        // Otherwise closeFrame logs and unregisters it at once.
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        sendButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "escape" );
        sendButton.getActionMap().put("escape", new AbstractAction("escape"){
            @Override
            public void actionPerformed(ActionEvent ae) {
                if(Setting._pref.getBoolean("prev_conversation",false)){
                    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                    setVisible(false);
                } else {
                    closeFrame();
                }
            }
        });
    }

    /**
     * Runs 5 seconds after the keystroke that sent a typing notice and sets timerFlag again, so
     * the contact gets at most one notice per 5 seconds of typing.
     */
    final ActionListener typingListener=new ActionListener(){    
        @Override
        public void actionPerformed(ActionEvent e){
            timerFlag=true;
            timer.stop();
        }
    };
    
    /**
     * Clears the copy tooltip once the timer fires and discards the timer, so the next drag
     * release creates a fresh one. Exceptions are ignored.
     */
    final ActionListener tipListener=new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent ae){
            try{
                jta.setToolTipText("");
                tipTimer.stop();
                tipTimer=null;
            }catch(Exception e){}
        }
    };
    
    /**
     * Blanks the typing label 5 seconds after the most recent STACmd, because STACmd restarts this
     * timer on every notice.
     */
    final ActionListener typingMsgListener=new ActionListener(){    
        @Override
        public void actionPerformed(ActionEvent e){
          label.setText(" ");
          typingStatus.stop();
        }
    };
    
    /**
     * Each tick hides the emotion window. If the chat window has been hidden by close or Escape,
     * the tick logs the transcript, removes the window from GlobalVar.FormObj and stops the timer.
     * A visible window is left alone and checked again on the next tick.
     */
    ActionListener conversation=new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent ae){
          smiley_obj.setVisibility();
          if(!isVisible()){
              writeLog();
              GlobalVar.FormObj.remove(fkey.trim());
              try{previous_conversation.stop();}
              catch(Exception e){}
          }
      }
    };
    
    /**
     * Puts the transcript's current selection on the system clipboard. It is called by a
     * left-button drag with auto-copy on, by the Copy menu item and by SelectAll.
     */
    void copytoclipboard(){
        Toolkit toolkit=Toolkit.getDefaultToolkit();
        Clipboard myClipboard=toolkit.getSystemClipboard();
        
        String selection = jta.getSelectedText();
        StringSelection string = new StringSelection(selection);
        myClipboard.setContents(string, null);
    }
    
    /**
     * Completes setup after the constructor. It sets the title and icons, places the transcript or
     * the seal button, stores this side's font in GlobalVar.font_style, restores both checkboxes
     * from preferences, and positions and shows the window. It then registers all interactive
     * listeners. alert true minimizes the window on Linux and Windows instead of focusing the
     * input. Each call adds a further set of listeners, so it is meant to run once per window.
     */
    public void formDesign(boolean alert){
  
          double dval;
          int x,y;
          Random r=new Random();
          // The random offset staggers new windows. dval*100 lies in [0,100), so x falls between
          // 101 and 200 and y between 151 and 250; for example, 37.4 truncates to 37 and gives
          // (163,213).
          dval=(r.nextDouble());
          dval=(dval*100);
          
          title=displayname+" - Chat";
          setTitle(title);
          
          icon=new ImageIcon(getClass().getResource("/Image/balloon.png"));
          alertImg=new ImageIcon(getClass().getResource("/Image/Message.png"));
          setIconImage(icon.getImage());
            
          // conversation_sec is in minutes and defaults to 15, so the conversation listener first
          // runs 900000 ms after formDesign and repeats at that interval. A setting of 5 gives
          // 300000 ms.
          if(Setting._pref.getBoolean("prev_conversation",false)){
              int conv_sec=Setting._pref.getInt("conversation_sec",15);
              previous_conversation=new Timer(1000*60*conv_sec,conversation);
              previous_conversation.start();
          }

          // username is the display name up to its first "(", so "Ann (desk)" gives "Ann ". A name
          // with no token left after splitting falls back to the whole display name.
          StringTokenizer token=new StringTokenizer(displayname.trim(),"(");
          String username="";
          if(token.countTokens()!=0){
              username=token.nextToken();
          }else
              username=displayname;
          
          jta.setName(fkey.trim());
          // The input pane's component name joins "c", the username, the contact key and the port
          // with "^". The transcript's name is the trimmed key, and writeLog falls back to that
          // name when the contact has no user record.
          ta.setName("c^"+username+"^"+fkey+"^"+port);
          logout.setVisible(false);
          
          ImageIcon sealimg=new ImageIcon(getClass().getResource("/Image/Sealed.gif"));
          sealbutton=new JButton(sealimg);
          
          // BorderLayout keeps only the last component added to CENTER, so the order of these
          // calls decides what shows. A sealed start leaves the seal button covering the
          // transcript until it is clicked; otherwise the transcript is visible.
          if(seal==1){
              getContentPane().add(jsp,BorderLayout.CENTER);
              getContentPane().add(sealbutton,BorderLayout.CENTER);
          }else{
              getContentPane().add(sealbutton,BorderLayout.CENTER);
              getContentPane().add(jsp,BorderLayout.CENTER);
          }
          
          // This side's attributes are stored under the same own key that SendCHT later passes to
          // setEditorKit. That is how the echo of outgoing messages picks up the sender's chosen
          // font.
          SimpleAttributeSet attribute=userdetail.getSimpleAttribute();
          
         int id=GlobalVar.SERVER_ID;
          if(id==2) GlobalVar.font_style.put(accessMain.getLSObject().Server_Key.trim(),attribute);
          else if(id==3) GlobalVar.font_style.put(GlobalVar.rs_obj.remoteKey.trim(),attribute);
          else GlobalVar.font_style.put("K"+GlobalVar.ip.trim(),attribute);
          
          ta.setParagraphAttributes(attribute,true);
          ta.setForeground(Color.blue);
        
          emotion.setBorderPainted(false);
          preset.setBorderPainted(false);
          buzz.setBorderPainted(false);
          fontBox.setBorderPainted(false);
          file.setBorderPainted(false);
          group.setBorderPainted(false);
        
        
        Font f=new Font("Tahoma",Font.PLAIN,10);
        label.setFont(f);
        label.setForeground(Color.BLACK);
        
        // Both checkboxes read preferences shared through SendUserDetail._pref, so a toggle made
        // in one window carries over to windows opened later.
        check.setSelected(SendUserDetail._pref.getBoolean("AllowEnter",false));
      
        check1.setSelected(SendUserDetail._pref.getBoolean("Seal",false));
        
        // A window created in the background starts named "Deactive". The focus listener below
        // switches the name between "Active" and "Deactive" as the input gains and loses focus,
        // and buzzcmd plays a tone only on "Deactive".
        if(extState)
            setName("Deactive");
        
          x=200-(int)dval;
          y=250-(int)dval;

          if(x<0) x=10;
          if(y<0) y=10;

          jPanel3.setBorder(jsp.getBorder());   //it is used for displaying scroll pane border for sending text area...
          
          setLocation(x,y);

          this.setSize(520,330);
          
          // Extended state 1 is Frame.ICONIFIED, so an alert-created window opens minimized on
          // Linux and Windows. receive and buzzcmd later test getExtendedState()==1 to choose
          // between blinking and raising the window.
          if(alert==true && (osname.trim().startsWith("Linux") || osname.trim().startsWith("Windows"))) this.setExtendedState(1);
          else this.ta.requestFocus();
          
          setVisible(true);

          // The listeners from here on read their preferences when each event arrives, so
          // preference changes take effect without reopening the window.
          check.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed( ActionEvent ae ) {
                  SendUserDetail._pref.putBoolean("AllowEnter",check.isSelected());
              }
          });
          
          ta.addFocusListener(new FocusListener(){
              @Override
              public void focusGained(FocusEvent e){
                  setName("Active");
              }
              @Override
              public void focusLost(FocusEvent e){
                  setName("Deactive");
              }
          });
          
          // Auto-copy applies while the ClipboardCopy preference is on (the default) and the left
          // button drags. Every drag event copies the current selection and sets tipFlag, so the
          // clipboard holds the final selection when the drag ends.
          jta.addMouseMotionListener(new MouseMotionListener() {
              @Override
              public void mouseMoved(MouseEvent me){
                  
              }              
              @Override
              public void mouseDragged(MouseEvent me)
              {   
                  if(Setting._pref.getBoolean("ClipboardCopy",true)){
                      if((me.getModifiers()&me.BUTTON1_MASK)!=0)
                      {
                          tipFlag=true;
                          jta.setToolTipText("Copied the selected text");
                          copytoclipboard();
                      }
                  }
              }
          });
          
          // Builds a right-click menu, shown only when the transcript has non-blank text. One
          // shared listener serves both items by their action command. SelectAll focuses the
          // transcript, selects all its text, and also copies it when auto-copy is on.
          jta.addMouseListener(new MouseAdapter(){
                 
                ActionListener listener=new ActionListener(){
                            
                    @Override
                    public void actionPerformed(ActionEvent ae){
                    String cmd=ae.getActionCommand();
                    
                      if(cmd.equals("Copy")) copytoclipboard();
                    
                      else if(cmd.equals("SelectAll")) {
                          jta.requestFocus();
                          jta.setSelectionStart(0);
                          jta.setSelectionEnd(jta.getText().length());

                          if(Setting._pref.getBoolean("ClipboardCopy",true))
                            copytoclipboard();
                      }
                    }
                };
            @Override
            public void mousePressed(MouseEvent me) {
                
                if((me.getModifiers()&me.BUTTON3_MASK)!=0){
                
                   if(!jta.getText().trim().equals("")){
                    JPopupMenu popup=new JPopupMenu();
                    JMenuItem m1=new JMenuItem("Copy");
                    
                    // With auto-copy on, Copy is disabled because dragging has already filled the
                    // clipboard. Otherwise Copy is enabled unless reading the selection throws.
                    if(Setting._pref.getBoolean("ClipboardCopy",true))
                      m1.setEnabled(false);
                    else{
                      boolean tmpflag=true;
                      try{
                          jta.getSelectedText();
                      }catch(Exception e){
                          tmpflag=false;
                      }

                      if(tmpflag)
                          m1.setEnabled(true);
                      else
                          m1.setEnabled(false);
                    }
                    m1.addActionListener(listener);
                    
                    JMenuItem m2=new JMenuItem("SelectAll");
                    m2.addActionListener(listener);
                   
                    popup.add(m1);
                    popup.add(m2);
                    popup.show(me.getComponent(), me.getX(), me.getY()); 

                    }
                }
            }                  
            @Override
            public void mouseReleased(MouseEvent me){
                // Only a release that ends a copying drag starts a tooltip timer. Any timer still
                // running is stopped first, so the tooltip clears 5 seconds after the latest drag.
                if(tipFlag){
                    tipFlag=false;
                    if(tipTimer!=null) tipTimer.stop();
                    tipTimer=new Timer(5000,tipListener);
                    tipTimer.start();
                }
            }
          });
          
          // Opening a sealed message hides the seal button, puts the transcript back into CENTER
          // and sends the contact a message. That message starts with "T" and the current time,
          // followed by this side's key or address, and it takes the same routes as chat text.
          sealbutton.addActionListener(new ActionListener(){
              @Override
              public void actionPerformed(ActionEvent ae){
                  sealbutton.setVisible(false);
                  jsp.setVisible(true);
                  jta.setVisible(true);
                  getContentPane().add(jsp,BorderLayout.CENTER);
                  repaint();
                  
                  String tmp=fkey.trim();
                  // For a Local contact, the key without its first character is used as the
                  // address for sendUser, matching the "K"-prefixed keys built elsewhere in this
                  // class.
                  String sendip=tmp.substring(1,tmp.length());
                  
                  Date dateobj = new Date();
                  String time = new SimpleDateFormat("hh:mm:ss a").format(dateobj); 
                  
                  UserRecord user_obj=SendUserDetail.user_list.get(fkey.trim());
                  if(user_obj.SERVER.equals("Local")){
                      String mop="T"+time+"<D<"+GlobalVar.ip+":14110"+"<D<";
                      userdetail.sendUser(sendip,mop,port);
                  }else{
                    // Non-local keys are split at "_". When the first part is "0", Pack type 2
                    // goes to "K" plus the second part; for example "0_ab" targets "Kab". Any
                    // other first part uses PackWithLS with "L" plus that part, so "3_ab" gives
                    // "L3" and "ab". Server modes 2 and 3 differ only in the key they send and the
                    // boolean flags.
                    String[] split_userid = fkey.split("_");
                    if(user_obj.SERVER.equals("true")){
                        int id=GlobalVar.SERVER_ID;
                        if(split_userid[0].trim().equals("0")){
                         if(id==2){
                          String mop="T"+time+"<D<"+accessMain.getLSObject().Server_Key.trim();
                          new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),mop,false,true,false);
                         }
                         else if(id==3){
                          String mop="T"+time+"<D<"+GlobalVar.rs_obj.remoteKey.trim();
                          new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),mop,true,true,false);
                         }
                        }else{
                         if(id==2){
                          String mop="T"+time+"<D<"+accessMain.getLSObject().Server_Key.trim();
                          new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),mop,false);
                         }else if(id==3){
                          String mop="T"+time+"<D<"+GlobalVar.rs_obj.remoteKey.trim();
                          new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),mop,true);
                         }
                        }
                    } else{
                        // Contacts whose SERVER field is neither "Local" nor "true" go through
                        // Pack type 12 when the local server object's loc_server is set, and
                        // directly by sendUser otherwise.
                        String mop="T"+time+"<D<"+accessMain.getLSObject().Server_Key.trim();

                        if(accessMain.getLSObject().loc_server)
                            new SendMsg(accessMain).Pack(12,split_userid[1].trim(),mop,false,true,false);
                        else 
                          userdetail.sendUser(sendip,mop,port);
                       }
                    }
                  jta.repaint();
              }
          });
          
          // The window close button behaves like Escape: the window is only hidden while
          // prev_conversation is on, and otherwise closeFrame logs and unregisters it.
          addWindowListener(new WindowAdapter() {
          @Override
          public void windowClosing(WindowEvent we){
              if(Setting._pref.getBoolean("prev_conversation",false)){
                  setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                  setVisible(false);
              } else {
                closeFrame();
              }
          }
          });

          // The first click, while smiley_obj.flag is 0, creates the emotion window beside the
          // button. Later clicks reuse its dialog, moved to 180 pixels above the button at a fixed
          // 215x180 size. Clicks do nothing while the button is disabled after logout.
          emotion.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent me){
                    if(emotion.isEnabled()){
                    int pos=0;
                        int yPos = emotion.getLocationOnScreen().y-180;
                        if(smiley_obj.flag==0) smiley_obj.EmotionWindow(0,fkey.trim(),emotion.getLocationOnScreen().x,emotion.getLocationOnScreen().y+pos);
                        else{
                            try{
                                smiley_obj.emotionDialog.setBounds(emotion.getLocationOnScreen().x, yPos, 215, 180);
                                smiley_obj.emotionDialog.setVisible(true);
                                smiley_obj.emotionDialog.toFront();
                            }catch(Exception e){}
                        }
                    }
                }
                @Override
                public void mouseExited(MouseEvent me){
                    emotion.setBorderPainted(false);
                    emotion.setCursor(Cursor.getDefaultCursor());
                }
                @Override
                public void mouseEntered(MouseEvent me){
                    emotion.setBorderPainted(true);
                    emotion.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            });
          
          preset.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseExited(MouseEvent me){
                    preset.setBorderPainted(false);
                    preset.setCursor(Cursor.getDefaultCursor());
                }
                @Override
                public void mousePressed(MouseEvent me){
                    // Presets open only while the contact is online. The popup receives the
                    // current seal choice, the contact's display name and its key.
                    if(enableflag==0){
                     int seal=0;
                     if(check1.isSelected())
                        seal=1;
                    
                     new PresetPopup(accessMain).PopupWin(me,1,seal,displayname,fkey,"","");
                    }
                }
                @Override
                public void mouseEntered(MouseEvent me){
                    preset.setBorderPainted(true);
                    preset.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            });
          
          fontBox.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseExited(MouseEvent me){
                    fontBox.setBorderPainted(false);
                    fontBox.setCursor(Cursor.getDefaultCursor());
                }
                @Override
                public void mousePressed(MouseEvent me){
                    // The font dialog opens 100 pixels to the right of and above the chat window,
                    // at a fixed 440x430 size, and is built with this contact's key.
                    if(fontBox.isEnabled()){
                     FontDialogBox fontobj=new FontDialogBox(null,fkey,"","","","",accessMain);
                     fontobj.setBounds(getLocationOnScreen().x+100, getLocationOnScreen().y-100,440,430);
                     fontobj.setResizable(false);
                     fontobj.setVisible(true);
                    }
                }
                @Override
                public void mouseEntered(MouseEvent me){
                    fontBox.setBorderPainted(true);
                    fontBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            });

           file.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent me){
                    file.setBorderPainted(false);
                    file.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                @Override
                public void mousePressed(MouseEvent me){
                    // File transfer is blocked by the lock preference and after logout. The caret
                    // first moves to the end of the input. Mode 2 uses FileSend for server
                    // contacts or when loc_server is set, and Filedialog with the record's IP and
                    // PORT otherwise. Mode 3 always uses FileSend, and other modes use Filedialog
                    // with the key and port.
                    if(fileLock==false && enableflag==0){
                        ta.setCaretPosition(ta.getText().length());
                        ta.requestFocus();
                        
                       int id=GlobalVar.SERVER_ID;
                      if(id==2){
                          UserRecord user_obj=SendUserDetail.user_list.get(fkey.trim());
                          if(user_obj.SERVER.equals("true"))
                              new FileSend(accessMain).FiledialogBox(fkey.trim(),"");
                          else{
                            if(accessMain.getLSObject().loc_server)
                                new FileSend(accessMain).FiledialogBox(fkey.trim(),"");
                            else
                                new Filedialog(accessMain).FileDialogBox(user_obj.IP,user_obj.PORT,displayname,null);
                          }
                      }else if(id==3){
                        new FileSend(accessMain).FiledialogBox(fkey.trim(),"");
                      }else{
                        new Filedialog(accessMain).FileDialogBox(fkey,port,displayname,null);
                      }
                        
                    }
                }
                @Override
                public void mouseEntered(MouseEvent me){
                    file.setBorderPainted(true);
                    file.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
          });
          
          group.addMouseListener(new MouseAdapter() {
               @Override
               public void mouseExited(MouseEvent me){
                    group.setBorderPainted(false);
                    group.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               }
               @Override
                public void mousePressed(MouseEvent me){
                 try{
                    if(enableflag==0){
                     ta.setCaretPosition(ta.getText().length());
                     ta.requestFocus();
                     
                     Date dateobj = new Date();
                     // The group key joins this side's key and the time in "hh:mm:ssa" form, which
                     // has no space. Modes 2 and 3 join them with "_" and the fallback joins them
                     // with "-". The form is put into GlobalVar.GChat before ChatWindow opens it.
                     String time = new SimpleDateFormat("hh:mm:ssa").format(dateobj); 
                     
                     int id=GlobalVar.SERVER_ID;
                     UserRecord user_obj=SendUserDetail.user_list.get(fkey.trim());
                     
                     if(id==2){
                       String key=accessMain.getLSObject().Server_Key.trim()+"_"+time;
                        GroupForm obj=new GroupForm(key,false,accessMain);
                        GlobalVar.GChat.put(key,obj);
                         // The group label follows GlobalVar.sort. A value of 1 uses this window's
                         // groupname, 2 uses "MALE" or "FEMALE" from the contact's GENDER field,
                         // and anything else uses "Online Users". Any exception, including a
                         // missing user record, is ignored.
                         if(GlobalVar.sort==1)
                            obj.ChatWindow(displayname, groupname, 1,false,fkey.trim());
                         else if (GlobalVar.sort==2){
                            if(user_obj.GENDER.equalsIgnoreCase("M"))
                                obj.ChatWindow(displayname,"MALE",1,false,fkey.trim());
                            else
                                obj.ChatWindow(displayname,"FEMALE",1,false,fkey.trim());
                        }else
                            obj.ChatWindow(displayname,"Online Users",1,false,fkey.trim());
                     }else if(id==3){
                       String key=GlobalVar.rs_obj.remoteKey.trim()+"_"+time;
                        GroupForm obj=new GroupForm(key,false,accessMain);
                        GlobalVar.GChat.put(key,obj);
                        if(GlobalVar.sort==1)
                           obj.ChatWindow(displayname, groupname,1,false,fkey.trim());
                        else if (GlobalVar.sort==2){
                           if(user_obj.GENDER.equalsIgnoreCase("M"))
                               obj.ChatWindow(displayname,"MALE",1,false,fkey.trim());
                           else
                               obj.ChatWindow(displayname,"FEMALE",1,false,fkey.trim());
                       }else
                           obj.ChatWindow(displayname,"Online Users",1,false,fkey.trim());
                     }else{
                      String key="K"+GlobalVar.ip+":14110"+"-"+time;
                      GroupForm obj=new GroupForm(key,false,accessMain);
                      GlobalVar.GChat.put(key,obj);
                       if(GlobalVar.sort==1)
                            obj.ChatWindow(displayname, groupname,1,false,fkey.trim());
                       else if (GlobalVar.sort==2){
                            if(user_obj.GENDER.equalsIgnoreCase("M"))
                                obj.ChatWindow(displayname,"MALE",1,false,fkey.trim());
                            else
                                obj.ChatWindow(displayname,"FEMALE",1,false,fkey.trim());
                       }else
                            obj.ChatWindow(displayname,"Online Users",1,false,fkey.trim());
                      }
                     
                    }
                 }catch(Exception e){}
                }
               @Override
               public void mouseEntered(MouseEvent me){
                    group.setBorderPainted(true);
                    group.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
               }
            });
          
          // Pressing Enter while the Send button has focus, for example after Tab from the input,
          // also sends with the current seal choice.
          sendButton.addKeyListener(new KeyAdapter() {
              @Override
              public void keyTyped(KeyEvent ke) {
                  switch(ke.getKeyChar()) {
                    case  KeyEvent.VK_ENTER :
                        int seal=0;
                        if(check1.isSelected())
                        seal=1;
                    SendChatMsg(seal);
                    break;
                  }
              }
          });
        
          ta.addKeyListener(new KeyAdapter(){
              @Override
              public void keyTyped(KeyEvent e){
                // The first keystroke sends a typing notice, "2" followed by this side's key or
                // address, routed like chat text. It then clears timerFlag, so no further notice
                // goes out until typingListener runs 5 seconds later. Every typed key counts,
                // including Enter.
                if(timerFlag){
                    timerFlag=false;
                    timer.start();

                    UserRecord user_obj=SendUserDetail.user_list.get(fkey.trim());
                    if(user_obj.SERVER.equals("Local")){
                        String tmpstr=fkey.trim();
                        String sendip=tmpstr.substring(1,tmpstr.length());
                        String sta="2K"+GlobalVar.ip.trim()+":14110";
                        userdetail.sendUser(sendip,sta,port);
                    }
                    else {
                        String[] split_userid = fkey.split("_");
                        if(user_obj.SERVER.equals("true")){
                            int id=GlobalVar.SERVER_ID;
                           if(id==2){
                                String sta="2"+accessMain.getLSObject().Server_Key.trim();
                                if(split_userid[0].trim().equals("0"))
                                   new SendMsg(accessMain).Pack(2, "K"+split_userid[1].trim(), sta, false, true, false);
                                else
                                   new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(), split_userid[1].trim(), sta, false);

                          }else if(id==3){
                                String sta="2"+GlobalVar.rs_obj.remoteKey;
                                if(split_userid[0].trim().equals("0"))
                                   new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),sta,true, true, false);
                                else
                                   new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(), split_userid[1].trim(), sta, true);
                          }
                        } else {
                            String sta="2"+accessMain.getLSObject().Server_Key.trim();
                            if(accessMain.getLSObject().loc_server)
                                new SendMsg(accessMain).Pack(12, split_userid[1].trim(), sta, false, true, false);
                            else{
                                String tmpstr=user_obj.IP;
                                String sendip=tmpstr.substring(1,tmpstr.length());
                                userdetail.sendUser(sendip,sta,port);
                            }
                        }
                    }
                }
                  
                // When Enter sends, keyPressed has already sent the message and cleared the input.
                // The pane's own Enter handling then inserts a line break, and trimming here
                // removes it again.
                switch(e.getKeyChar()){
                  case KeyEvent.VK_ENTER :
                    if(check.isSelected()){}
                    else{
                      String str = ta.getText().trim();
                      ta.setText(str);

                    }
                    break;
                }
              }
              
              @Override
              public void keyPressed(KeyEvent ke){
                  
                  // F1 opens OMHelp/index.html, found under the working directory, through
                  // OpenBrowser as a file URL.
                  if(ke.getKeyCode()==KeyEvent.VK_F1){
                      String cdir=System.getProperty("user.dir");
                      new OpenBrowser().BrowserWin("file:///"+cdir+"/OMHelp/index.html");
                  }  
                  else if(ke.getKeyCode()==KeyEvent.VK_ENTER){
                      // With the Enter checkbox ticked, Enter only inserts a line break. Otherwise
                      // Enter sends, and the seal checkbox is unticked right after its value is
                      // read, so a seal set for Enter lasts one message. The Send button and
                      // Ctrl+Enter leave it ticked.
                      if(check.isSelected()){}
                      else{
                        int seal=0;
                        if(check1.isSelected())
                            seal=1;
                        check1.setSelected(false);
                        SendChatMsg(seal);
                      }
                  }
                  else if(ke.getKeyCode()==KeyEvent.VK_TAB){
                     
                              // Tab moves focus to Send instead of inserting a tab character.
                              // consume keeps the pane from inserting it, and the text is trimmed
                              // on the way.
                              String str = ta.getText().trim();
                              ta.setText("");
                              ta.setText(str);
                              sendButton.setFocusable(true);
                              sendButton.requestFocus();
                              ke.consume();
                  }
                  else{
                            // Builds keyVal from the modifier and the key: Ctrl with P gives
                            // "Ctrl+P", Shift with F2 gives "Shift+F2", Alt with Backspace gives
                            // "Alt+Bksp", and F5 alone gives "F5". Alt is checked first, then
                            // Ctrl, then Shift. SendPresetMsg looks the result up on every key
                            // press, so a matching preset fires immediately. Plain keys leave
                            // keyVal as keyReleased last set it, which is empty.
                            if(ke.isAltDown()){
                            
                                if(ke.getKeyCode()==KeyEvent.VK_BACK_SPACE)
                                    keyVal = "Alt+Bksp";
                            }
                      
                            else if(ke.isControlDown()){
                                
                                keyVal = "Ctrl+";
                                if(ke.getKeyCode()!=KeyEvent.VK_CONTROL)
                                    keyVal+=KeyEvent.getKeyText(ke.getKeyCode());
                            }  
                    
                            else if(ke.isShiftDown()){
                                
                                keyVal = "Shift+";
                                if(ke.getKeyCode()!=KeyEvent.VK_SHIFT)
                                    keyVal+=KeyEvent.getKeyText(ke.getKeyCode());
                            }
                    
                            else if(ke.isActionKey()){   
                                keyVal = KeyEvent.getKeyText(ke.getKeyCode());
                            }
                            
                            SendPresetMsg();
                    }
              }
                
                @Override
                public void keyReleased(KeyEvent ke){
                    // Resetting on release stops the same shortcut from firing again on the next
                    // unmodified key.
                    keyVal = "";
                }
          });

          // Sets buzzflag back 5 seconds after a buzz, which limits buzzes to one per 5 seconds.
          ActionListener buzzListener=new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent ae){
                    buzzflag=true;
                    buzzTimer.stop();
                }
          };
          
          buzzTimer=new Timer(5000,buzzListener);
          buzz.addMouseListener(new MouseAdapter(){
              @Override
              public void mouseExited(MouseEvent me){
                  buzz.setBorderPainted(false);
                  buzz.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              }
              @Override
              public void mousePressed(MouseEvent me){
                  
                    // A buzz is sent only while buzzflag allows. The message is "N<D<" followed by
                    // this side's key or address, routed like chat text. While the contact is
                    // online, a bulleted red "BUZZ!!" line is also appended locally and the window
                    // shakes. Errors, including a missing user record, are swallowed.
                    currentKey=currentUser;
                    Calendar calendar=Calendar.getInstance();
                    currentTime=calendar.getTimeInMillis();
                  try
                  {
                   if(buzzflag==true){
                       UserRecord user_obj=SendUserDetail.user_list.get(fkey.trim());
                       if(user_obj.SERVER.equals("Local")){
                            String tmpstr=fkey.trim();
                            String ipaddress=tmpstr.substring(1,fkey.length());
                            String buz="N<D<K"+GlobalVar.ip.trim()+":14110";
                            userdetail.sendUser(ipaddress,buz,port);
                       }
                       else {
                        String[] split_userid = fkey.split("_");
                        if(user_obj.SERVER.equals("true")){
                            int id=GlobalVar.SERVER_ID;
                            if(id==2){
                                String buz="N<D<"+accessMain.getLSObject().Server_Key.trim();
                                if(split_userid[0].trim().equals("0")) 
                                    new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),buz,false,true,false);
                                else 
                                    new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),buz,false);
                            }else if(id==3){
                                String buz="N<D<"+GlobalVar.rs_obj.remoteKey.trim();
                                if(split_userid[0].trim().equals("0"))
                                    new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),buz,true,true,false);
                                else
                                    new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),buz,true);
                            }
                        } else {
                            String buz="N<D<"+accessMain.getLSObject().Server_Key.trim();
                            if(accessMain.getLSObject().loc_server)
                                new SendMsg(accessMain).Pack(12,split_userid[1].trim(),buz,false,true,false);
                            else {
                                String tmpstr=user_obj.IP;
                                String sendip=tmpstr.substring(1,tmpstr.length());
                                userdetail.sendUser(sendip,buz,port);
                            }
                        }
                      }
                         
                    if(enableflag==0){
                            
                        Document doc=jta.getDocument();

                        // A header is written only when the previous speaker was someone else. It
                        // uses grey, as the echo of outgoing messages does, and reads "name
                        // [hh:mm]" with the TimeStamp preference on or "name Says" otherwise.
                        if(!currentKey.equalsIgnoreCase(prevKey)){
                                prevKey=currentKey;
                                SimpleAttributeSet sample=new SimpleAttributeSet();
                                StyleConstants.setBold(sample,false);
                                StyleConstants.setForeground(sample, new Color(102,102,102));

                                boolean timeStamp=Setting._pref.getBoolean("TimeStamp",false);
                                if(timeStamp){
                                  Date dateobj = new Date();
                                  String time = new SimpleDateFormat("hh:mm").format(dateobj);
                                  doc.insertString(doc.getLength(),GlobalVar.dname.trim()+" ["+time+"]\n", sample);
                                }else
                                  doc.insertString(doc.getLength(),GlobalVar.dname.trim()+" Says\n", sample);
                        }

                        SimpleAttributeSet sa = new SimpleAttributeSet();
                        StyleConstants.setBold(sa,true);
                        StyleConstants.setFontSize(sa,12);
                        StyleConstants.setForeground(sa,Color.RED);
                        ImageIcon bulletImg=new ImageIcon(getClass().getResource("/Image/bullet.jpg"));
                            SimpleAttributeSet bullet=new SimpleAttributeSet();
                            StyleConstants.setIcon(bullet,bulletImg);
                            doc.insertString(doc.getLength(),"    ",null);
                            doc.insertString(doc.getLength()," ",bullet);

                        doc.insertString(doc.getLength(),"  "+"BUZZ!!"+"\n", sa);

                        // Each of the four rounds jumps to four diagonal offsets of 15 pixels and
                        // back to the start. The moves run back to back on the event thread.
                        int x=getLocation().x;
                        int y=getLocation().y;
                        
                        for(int j=0;j<4;j++)
                          {
                           setLocation(x-15,y+15);
                           setLocation(x+15,y-15);
                           setLocation(x+15,y+15);
                           setLocation(x-15,y-15);
                           setLocation(x,y);
                          }
                    }//endif
                  // Clearing the flag and starting buzzTimer blocks further buzzes until
                  // buzzListener runs.
                  buzzflag=false;
                  buzzTimer.start();
                  ta.setCaretPosition(ta.getText().length());
                  ta.requestFocus();
                  }//endif
                 } catch(Exception e){}//endCatch
              }
              @Override
              public void mouseEntered(MouseEvent me){
                  buzz.setBorderPainted(true);
                  buzz.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
              }
          });
          
          sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent ae ) {
                int seal=0;
                if(check1.isSelected())
                    seal=1;
                SendChatMsg(seal);
            }
        });
          
          new PaneDrop(accessMain).PaneDropAction(ta);
          new PaneDrop(accessMain).PaneDropAction(jta);
    }
    
    /**
     * Logs first, because writeLog saves and then clears the transcript. It then hides the emotion
     * window, removes this window from GlobalVar.FormObj and hides the frame. Errors are printed,
     * not rethrown.
     */
    public void closeFrame(){
        try{
            writeLog();
            smiley_obj.setVisibility();
            GlobalVar.FormObj.remove(fkey.trim());
            setVisible(false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Lets other code choose the shortcut text before calling SendPresetMsg.
     */
    public void setPresetKey(String pkey){
        keyVal=pkey;
    }
    
    /**
     * Looks up the trimmed keyVal in the preset map. Each entry is a Vector whose item 0 is the
     * text and whose item 2 decides use. "No" (any case) puts the text into the input, appending
     * it with the paragraph attributes when the input is non-blank and replacing it otherwise. Any
     * other value sends the text at once through SendCHT with the current seal. Errors such as a
     * short vector are swallowed.
     */
    public void SendPresetMsg(){
        HashMap preset=userdetail.getPresetHash();
        if(preset.containsKey(keyVal.trim()))
        {
            try{
                Vector vec=(Vector)preset.get(keyVal.trim());
                String msg=vec.get(0).toString().trim();
                
                int seal=0;
                if(check1.isSelected())
                    seal=1;
                
                if(vec.get(2).toString().trim().equalsIgnoreCase("No"))
                {
                    if (!ta.getText().trim().equals("")) { 
                        Document doc = ta.getDocument();
                        AttributeSet attribute = ta.getParagraphAttributes();          
                        doc.insertString(doc.getLength(), msg, attribute);
                    }
                    else{
                        ta.setText(msg);
                    }
                }
                else
                {
                    SendCHT(seal,msg);
                }
            }catch(Exception e){}
        }
    }
    
    /**
     * Sends one message and echoes it into the transcript. The limit is 16384 bytes in the
     * platform default encoding; a larger message shows a dialog and is neither sent nor echoed.
     * For example, 10000 ASCII characters pass the check and msg_div sends them in three pieces.
     */
    public void SendCHT(int seal,String plain) {
        currentKey=currentUser;
        Calendar calendar=Calendar.getInstance();
        currentTime=calendar.getTimeInMillis();
        int msg_len = plain.getBytes().length;
        if(msg_len>16384)
        {
            JOptionPane.showMessageDialog(null, "Chat Message length exceeds the 16KB", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
        }else{
        UserRecord user_obj=SendUserDetail.user_list.get(fkey.trim());
        if(user_obj.SERVER.equals("Local")){
            // The echo is drawn before sending, under this side's own key, so the font registered
            // by formDesign applies and the header is grey.
            setEditorKit(plain,GlobalVar.dname.trim(),"K"+GlobalVar.ip.trim());

            String tmpstr=fkey;
            String sendip=tmpstr.substring(1,fkey.length());
            
            msg_div(plain.trim(),seal,sendip,port,"K"+GlobalVar.ip+":14110");
        }
        else {
            int id=GlobalVar.SERVER_ID;
            if(id==2)
                setEditorKit(plain,GlobalVar.dname.trim(),accessMain.getLSObject().Server_Key.trim());
            else if(id==3)
                setEditorKit(plain,GlobalVar.dname.trim(),GlobalVar.rs_obj.remoteKey.trim());

            // Server contacts go through send2server with the mode's key; mode 3 passes true as
            // the remote flag. Other contacts use send2server with lServer true when loc_server is
            // set, or msg_div to the record's IP without its first character.
            String[] split_userid = fkey.split("_");
            if(user_obj.SERVER.equals("true")){
                  if(id==2)
                    send2server(plain.trim(),seal,accessMain.getLSObject().Server_Key.trim(),false,split_userid,false);
                  else if(id==3)
                    send2server(plain.trim(),seal,GlobalVar.rs_obj.remoteKey,true,split_userid,false);

            } else {
                if(accessMain.getLSObject().loc_server)
                    send2server(plain.trim(),seal,accessMain.getLSObject().Server_Key.trim(),false,split_userid,true);
                else {
                    String tmpstr=user_obj.IP;
                    String sendip=tmpstr.substring(1,tmpstr.length());
                    msg_div(plain.trim(),seal,sendip,port,accessMain.getLSObject().Server_Key.trim());
                }
            }
          }
        }
    }
    
     /**
      * Splits the text into 900-character pieces for SendMsg through setPack. Each piece is cmd
      * and the text, then "<D<" and local_ip. The style field follows while font_flag is true and
      * is left empty after that, and the seal follows as 1 or empty. Full pieces end with "<D<F";
      * the last piece has no marker, and when unsealed it omits the seal field entirely.
      */
     public void send2server(String plain,int seal,String local_ip,boolean remote,String[] split_userid,boolean lServer)
     {
         String msg="";
         if(plain.length()>900)
         {
              int len=plain.length();
              // For 2000 characters, div is 2, so the pieces are [0,900) and [900,1800), both
              // marked, followed by the tail [1800,2000). A length that is an exact multiple, such
              // as 1800, leaves an empty tail that is still sent as the final piece.
              int div=plain.length()/900;

              for(int i=1;i<=div;i++)
              {
                    String cht_msg=plain.substring((i-1)*900,(i*900));

                    if(seal==1){
                        if(font_flag)
                        {
                        String style = getStyle();
                        msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+style+"<D<"+seal+"<D<"+"F";
                        font_flag=false;
                        }else{
                            msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+"<D<"+seal+"<D<"+"F";
                        }
                    }
                    else{
                    if(font_flag)
                    {
                        String style = getStyle();
                        msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+style+"<D<"+"<D<"+"F";
                        font_flag=false;
                    }else{
                        msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+"<D<"+"<D<"+"F";
                    }
                    }
                    setPack(lServer,split_userid,msg,remote);
                }

                String cht_msg=plain.substring(div*900,len);
                if(seal==1)
                {
                    if(font_flag)
                    {
                        String style = getStyle();
                        msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+style+"<D<"+seal;
                        font_flag=false;
                    }else{
                        msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+"<D<"+seal;
                    }
                }else{
                if(font_flag)
                {
                String style = getStyle();
                msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+style;
                font_flag=false;
                }else{
                    msg=cmd+cht_msg+"<D<"+local_ip;
                }
               }
                    
               setPack(lServer,split_userid,msg,remote);
          }
         else
         {
                if(seal==1)
                {
                    if(font_flag){
                        String style = getStyle();
                        msg=cmd+plain+"<D<"+local_ip+"<D<"+style+"<D<"+seal;
                        font_flag=false;
                    }else{
                        msg=cmd+plain+"<D<"+local_ip+"<D<"+"<D<"+seal;
                    }
                }else{
                    if(font_flag){
                        String style = getStyle();
                        msg=cmd+plain+"<D<"+local_ip+"<D<"+style;
                        font_flag=false;
                    }else{
                        msg=cmd+plain+"<D<"+local_ip;
                    }
                }
                setPack(lServer,split_userid,msg,remote);
         }
      }

    /**
     * Chooses the transport for one piece. lServer sends Pack type 12 to the second key part. A
     * first part of "0" sends Pack type 2 to "K" plus the second part, and any other first part
     * uses PackWithLS to "L" plus the first part. For example, "0_ab" targets "Kab".
     */
    private void setPack(boolean lServer,String[] split_userid,String msg,boolean remote){
        if(lServer) new SendMsg(accessMain).Pack(12,split_userid[1].trim(),msg,remote,true,false);
        else if(split_userid[0].trim().equals("0")) new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),msg,remote,true,false);
        else new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),msg,remote);
    }
    
    /**
     * Splits the text into 4000-character pieces and sends each directly with sendUser. It uses
     * the same field layout as send2server, except that an unsealed last piece still ends with
     * "<D<" after the key or after the style. Text of exactly 4000 characters goes out as one
     * piece. For 9000, div is 2, so the pieces are [0,4000), [4000,8000) and the tail [8000,9000).
     */
    public void msg_div(String rtf,int seal,String sendip,int port,String local_ip)
    {
        String msg;
        if(rtf.length()>4000)
        {	
            int len=rtf.length();
            int div=rtf.length()/4000;
            
            for(int i=1;i<=div;i++)
            {
                String cht_msg=rtf.substring((i-1)*4000,(i*4000));
                
                if(seal==1)
                {
                    if(font_flag){
                        String style = getStyle();        	
                         msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+style+"<D<"+seal+"<D<"+"F";
                         font_flag=false;
                    }else{
                         msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+"<D<"+seal+"<D<"+"F";
                    }            
                }else{
                    if(font_flag){
                        String style = getStyle();
                         msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+style+"<D<"+"<D<"+"F";
                         font_flag=false;
                    }else{
                        msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+"<D<"+"<D<"+"F";
                    }
                }
                userdetail.sendUser(sendip,msg,port);
            }
            
            String cht_msg=rtf.substring(div*4000,len);
           
            if(seal==1)
            {
                if(font_flag){
                    String style = getStyle();
                    msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+style+"<D<"+seal;
                    font_flag=false;
                }else{
                    msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+"<D<"+seal;
                } 
                userdetail.sendUser(sendip,msg,port);
            }else{
                if(font_flag){
                    String style = getStyle();
                    msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+style+"<D<";
                    font_flag=false;
                }else{
                    msg=cmd+cht_msg+"<D<"+local_ip+"<D<"+"<D<";
                }
            
                userdetail.sendUser(sendip,msg,port);
            }
        }
	//send small message 
        else
        {
          if(seal==1)
          {
                if(font_flag){
                    String style = getStyle();
                    msg=cmd+rtf+"<D<"+local_ip+"<D<"+style+"<D<"+seal;
                    font_flag=false;
                }else{
                    msg=cmd+rtf+"<D<"+local_ip+"<D<"+"<D<"+seal;
                }
          }
          else
          {
                if(font_flag){
                    String style = getStyle();
                    msg=cmd+rtf+"<D<"+local_ip+"<D<"+style;
                    font_flag=false;
                }else{
                    msg=cmd+rtf+"<D<"+local_ip+"<D<";
                }
          }
          
          userdetail.sendUser(sendip,msg,port);
        }
    }
    
    /**
     * Encodes this side's font as "color|family|size|flags". The color is the "key" attribute, or
     * empty when it is missing or "K". The family is empty when it equals the hard-coded name. The
     * flags combine B, I, U and S. For example, bold italic size 12 with an empty color and family
     * gives "||12|BI".
     */
    public String getStyle(){
    
         SimpleAttributeSet attribute = userdetail.getSimpleAttribute();

         String fcolor = "";
        
         try{
             fcolor=attribute.getAttribute("key").toString().trim();
             if(fcolor.equals("K")) fcolor="";

         }catch(Exception e){}
         
         String fname=StyleConstants.getFontFamily(attribute);
         if(fname.trim().equalsIgnoreCase("Verdana"))
            fname="";
         
         int fontsize=StyleConstants.getFontSize(attribute);
         String fstyle="";
         
         if(StyleConstants.isBold(attribute))
             fstyle+="B";
         if(StyleConstants.isItalic(attribute))
             fstyle+="I";
         if(StyleConstants.isUnderline(attribute))
             fstyle+="U";
         if(StyleConstants.isStrikeThrough(attribute))
             fstyle+="S";
         
        return fcolor+"|"+fname+"|"+fontsize+"|"+fstyle;
    }
    
   /**
    * Shows an incoming message. Text is added to message; with msgFlag true it is only kept, and
    * the next call with msgFlag false shows the combined text once. For example, "Hel" and then
    * "lo" display "Hello". After showing, the window is raised or alerts. With seal 1 the
    * transcript is hidden behind the seal button, and message is reset even if display failed.
    */
   public void receive(String s,String dname,int seal,boolean msgFlag,boolean isCreate){

        currentKey=fkey;
        Calendar calendar=Calendar.getInstance();
        currentTime=calendar.getTimeInMillis();
        message=message+s;

        if(msgFlag!=true){
          try{
            boolean showAlert=false;
            // On Linux and Windows a minimized window blinks, plays a tone and raises an alert.
            // Otherwise it is brought forward by toggling always-on-top, and on Windows it is also
            // made visible. On other systems a newly created window is minimized with an alert, a
            // minimized one plays a tone with an alert, and any other window is shown and brought
            // forward.
            if(osname.trim().startsWith("Linux") || osname.trim().startsWith("Windows")){
               if(getExtendedState()==1){
                   showAlert=true;
                   blink();
                   new OutlookAudio().MessageTone();
               }else{
                   if(osname.trim().startsWith("Windows"))
                    this.setVisible(true);
                   setAlwaysOnTop(true);
                   setAlwaysOnTop(false);
               }
            }
            else {
                if(isCreate){
                    showAlert=true;
                    setExtendedState(1);
                } else if(getExtendedState()==1){
                    new OutlookAudio().MessageTone();
                    showAlert=true;
                } else{
                    setVisible(true);
                    setAlwaysOnTop(true);
                    setAlwaysOnTop(false);
                }
            }

            // Only one AlertTask per contact key is kept in GlobalVar.chatAlert. A second message
            // updates it with the accumulated text instead of opening another, and an Error while
            // constructing one is ignored.
            if(showAlert){
                if(GlobalVar.chatAlert.containsKey(fkey)){
                    AlertTask alertObj=GlobalVar.chatAlert.get(fkey);
                    alertObj.setMessage(message);
                } else{
                    try{
                        AlertTask alertObj=new AlertTask(dname,message,fkey);
                        GlobalVar.chatAlert.put(fkey,alertObj);
                    }catch(Error e){}
                }
            }

            // Passing the contact key makes setEditorKit write the header in blue and use the
            // contact's font from GlobalVar.font_style, if one is stored.
            setEditorKit(message,dname,fkey);

            if(seal==1){
                jsp.setVisible(false);
                jta.setVisible(false);
                sealbutton.setVisible(true);
                getContentPane().add(sealbutton,BorderLayout.CENTER);
                validate();
                repaint();
            }
          }catch(Exception e){}
            message="";
        }
    }
    
    /**
     * The loop runs for n equal to 1 and 2, giving two back-and-front cycles with 100 ms pauses.
     * That blocks the calling thread for about 400 ms.
     */
    private void blink(){
        for(int n=1;n!=3;n++)
        {
            try
            {
                toBack();
                Thread.sleep(100);
                toFront();
                Thread.sleep(100);
            }
            catch(InterruptedException x)
            {
                x.printStackTrace();
            }
        }
    }
    
    /**
     * Handles an incoming buzz. It shows or blinks the window, appends a blue header when the
     * speaker changed, and adds a bulleted red "BUZZ!!" line. It then shakes the window two rounds
     * and plays a tone when the window's name is "Deactive". Errors are swallowed, and
     * always-on-top is cleared at the end either way.
     */
    public void buzzcmd(String dname){

            currentKey=fkey;
            Calendar calendar=Calendar.getInstance();
            currentTime=calendar.getTimeInMillis();

            try {
              if(osname.trim().startsWith("Linux") || osname.trim().startsWith("Windows"))
              {
                    if(getExtendedState()==1)
                          blink();
                    else{
                        setTitle(title);
                        setVisible(true);
                    }
              }
              else{
                  if(!isVisible()) setVisible(true);
                  setAlwaysOnTop(true);
              }
          Document doc=jta.getDocument();
          if(!currentKey.equalsIgnoreCase(prevKey))
          {
            prevKey=currentKey;
            SimpleAttributeSet sample=new SimpleAttributeSet();
            StyleConstants.setBold(sample,false);
            StyleConstants.setForeground(sample, new Color(51,153,255));
            
            boolean timeStamp=Setting._pref.getBoolean("TimeStamp",false);
            if(timeStamp){
              Date dateobj = new Date();
              String time = new SimpleDateFormat("hh:mm").format(dateobj);
              doc.insertString(doc.getLength(),dname.trim()+" ["+time+"]\n", sample);
            }
            else
              doc.insertString(doc.getLength(),dname.trim()+" Says\n", sample);
          }
        
            SimpleAttributeSet sa = new SimpleAttributeSet();
            StyleConstants.setBold(sa,true);
            StyleConstants.setFontSize(sa,12);
            StyleConstants.setForeground(sa,Color.RED);
            ImageIcon bulletImg=new ImageIcon(getClass().getResource("/Image/bullet.jpg"));
            SimpleAttributeSet bullet=new SimpleAttributeSet();
            StyleConstants.setIcon(bullet,bulletImg);
            doc.insertString(doc.getLength(),"    ",null);
            doc.insertString(doc.getLength()," ",bullet);
           
            doc.insertString(doc.getLength(),"  "+"BUZZ!!"+"\n", sa);
            jta.setCaretPosition(doc.getLength());
            jta.setFocusable(true);

            // shake the window
            int x=getLocation().x;
            int y=getLocation().y;
            for(int j=0;j<2;j++)
            {        
             setLocation(x-15,y+15);
             setLocation(x+15,y-15);
             setLocation(x+15,y+15);
             setLocation(x-15,y-15);
             setLocation(x,y);
            }
            
            String state=getName().trim();
            if(state.equals("Deactive"))
              new OutlookAudio().MessageTone();
          
        }catch(Exception e){}
        // Placed outside the try block so the window does not stay pinned on top when an error
        // interrupts the buzz display.
        setAlwaysOnTop(false);
    }
    
    /**
     * Shows "name is typing Message" under the input. Restarting typingStatus on every call means
     * the label clears 5 seconds after the last notice, not the first.
     */
    public void STACmd(String dname) {
        if(typingStatus.isRunning())
            typingStatus.stop();
        typingStatus.start();
        try {
            Font f=new Font("Tahoma",Font.PLAIN,10);
            label.setFont(f);
            label.setForeground(Color.black);
            label.setText(dname+" is typing Message");
        }catch(Exception e){}
    }
    
     /**
      * Appends text to the end of the input using the pane's current input attributes, then moves
      * the caret to the end. Errors are ignored.
      */
     public void setSmiley(String str){
        try{
            Document doc=ta.getDocument();
            MutableAttributeSet mute=ta.getInputAttributes();
            doc.insertString(doc.getLength(),str, mute);
     
            ta.setCaretPosition(ta.getDocument().getLength());
            ta.setFocusable(true);
        }catch(Exception e){}
    }
     
    /**
     * Replaces the input pane's paragraph attributes, so text typed afterwards shows the given
     * font.
     */
    public void setSimpleAttributeSet(SimpleAttributeSet simple){
        ta.setParagraphAttributes(simple,true);
    }
     
    /**
     * Appends one message to the transcript. First comes a header when the speaker changed or a
     * minute has passed. Next the text is styled with the sender's font from GlobalVar.font_style,
     * one point larger, and passed through smiley_obj.setSmiley. The result is copied after a
     * prefix of four spaces, a bullet icon and two spaces, and a newline ends it. Callers must set
     * currentKey and currentTime first. Errors are swallowed.
     */
    public void setEditorKit(String s,String dname,String fkey)
    {  
        try{
          Document doc = jta.getDocument();
          
          // Integer division truncates: a 90000 ms gap gives 1 minute and clears prevKey, forcing
          // a header, while 59999 ms gives 0 and keeps it.
          long diff = (currentTime - this.prevTime);
          long diffInMinutes = diff / (60 * 1000);
        
          if(diffInMinutes>=1) this.prevKey = "";
          
        if(!currentKey.equalsIgnoreCase(prevKey)){
            prevKey=currentKey;
            prevTime=currentTime;
            SimpleAttributeSet sample=new SimpleAttributeSet();
            StyleConstants.setBold(sample,false);
            // A header is blue when the key passed in equals this window's contact key, which
            // marks an incoming message, and grey otherwise.
            if(this.fkey.equalsIgnoreCase(fkey))
              StyleConstants.setForeground(sample, new Color(51,153,255));
            else
              StyleConstants.setForeground(sample, new Color(102,102,102));
            
            boolean timeStamp=Setting._pref.getBoolean("TimeStamp",false);
            if(timeStamp){
                    Date dateobj = new Date();
                    String time = new SimpleDateFormat("hh:mm").format(dateobj);
                    doc.insertString(doc.getLength(),dname.trim()+" ["+time+"]\n", sample);
                }else
                    doc.insertString(doc.getLength(),dname.trim()+" Says\n", sample);
        }
         
        StyledDocument sdoc1;
        
        // The stored attribute set is shared through GlobalVar.font_style, so the size is raised
        // only for this insert and then lowered back. Without the restore, each message would grow
        // it further; for example, 12 is inserted at 13 and stored again as 12.
        SimpleAttributeSet attribute=(SimpleAttributeSet)GlobalVar.font_style.get(fkey);
        if(attribute!=null)
        {
          int fSize=StyleConstants.getFontSize(attribute);
          fSize+=1;
          StyleConstants.setFontSize(attribute,fSize);
          StyledDocument sdoc=new DefaultStyledDocument();
          sdoc.insertString(0,s,attribute);
          
          fSize-=1;
          StyleConstants.setFontSize(attribute,fSize);
          
          sdoc1=smiley_obj.setSmiley(sdoc);
        
        } else {
        
          StyledDocument sdoc=new DefaultStyledDocument();
          sdoc.insertString(0,s,attribute);
          
          sdoc1=smiley_obj.setSmiley(sdoc);
          
        }
         ImageIcon bulletImg=new ImageIcon(getClass().getResource("/Image/bullet.jpg"));
     
         SimpleAttributeSet bullet=new SimpleAttributeSet();
         StyleConstants.setIcon(bullet,bulletImg);
         doc.insertString(doc.getLength(),"    ",null);
         doc.insertString(doc.getLength()," ",bullet);
         doc.insertString(doc.getLength(),"  ",null);
        
         
          // Copies character by character so each keeps its own attributes, including smiley
          // icons. After every newline, eight spaces indent the next line.
          for(int j=0;j<sdoc1.getLength();j++)
            {
              Element element = sdoc1.getCharacterElement(j);

              SimpleAttributeSet simple = new SimpleAttributeSet(
              element.getAttributes());

              String str = sdoc1.getText(j,1);

              doc.insertString(doc.getLength(),str,simple);
              if(str.equals("\n")){
                doc.insertString(doc.getLength(),"        ",null);
              }
            }//end for
          
          doc.insertString(doc.getLength(),"\n",null);
          
          jta.setCaretPosition(jta.getDocument().getLength());

        } catch (Exception e) {}
    }
    
    /**
     * Marks the contact as logged off. It sets enableflag to 1, shows a yellow banner with the
     * logoff time, makes the input read-only, and disables sending, the toolbar and both toggles
     * until setLogin.
     */
    public void setLogout(){

      Date dateobj = new Date();
      String time = new SimpleDateFormat("hh:mm:ss a").format(dateobj);

      enableflag=1;
      logout.setBackground(Color.yellow);
      logout.setForeground(Color.red);
      logout.setText(displayname+" Logged off : "+time);
      logout.setVisible(true);
      sendButton.setEnabled(false);
      allowEnter.setEnabled(false);
      jLabel1.setEnabled(false);
      
      ta.setEditable(false);
      emotion.setEnabled(false);
      fontBox.setEnabled(false);
      group.setEnabled(false);
      buzz.setEnabled(false);
      file.setEnabled(false);
      preset.setEnabled(false);
      check.setEnabled(false);
      check1.setEnabled(false);
    }
    
    
    /**
     * Undoes setLogout: it clears enableflag, hides the banner and re-enables input, sending, the
     * toolbar and both toggles.
     */
    public void setLogin()
    {
      enableflag=0;
      logout.setVisible(false);
      sendButton.setEnabled(true);
      ta.setEditable(true);
      emotion.setEnabled(true);
      allowEnter.setEnabled(true);
      jLabel1.setEnabled(true);
      fontBox.setEnabled(true);
      group.setEnabled(true);
      buzz.setEnabled(true);
      file.setEnabled(true);
      preset.setEnabled(true);
      check.setEnabled(true);
      check1.setEnabled(true);
    }
      

    /**
     * Appends the transcript to the day's log file and clears it. The entry is named after the
     * contact's UNAME@HNAME, or after the transcript's component name when the contact has no
     * record.
     */
    public void writeLog(){
        
        try{
            RTFEditorKit kit=new RTFEditorKit();
            String userathost="";
            if(SendUserDetail.user_list.containsKey(fkey.trim()))
            {
                UserRecord user_obj=SendUserDetail.user_list.get(fkey.trim());
                userathost=user_obj.UNAME+"@"+user_obj.HNAME;
            }
            else {
                userathost=jta.getName().trim();
            }
            
            // Check whether chat logging is enabled
            boolean LogBoolean=Setting._pref.getBoolean("LogCheck",true);
            if(LogBoolean==true && !jta.getText().trim().equals("")){
                OutputStream out=null;
                try {
                    Date dateobj = new Date();
                    String date = new SimpleDateFormat("yyyyMMdd").format(dateobj);
                    String path=GlobalVar.LogfilePath;   

                    out = new FileOutputStream(path.trim()+"/Log@" + date + ".rtf", true);

                    JTextPane tempPane=new JTextPane();
                    Document doc=tempPane.getDocument();
                    doc.insertString(doc.getLength(),"Entry Time : #"+time+"# ------------------------------\n",null);
                    doc.insertString(doc.getLength(),"Chat to : "+userathost,null);

                    // write the text to the RTF file
                    kit.write( out, tempPane.getDocument(), 0, tempPane.getDocument().getLength());
                    kit.write( out, jta.getDocument(), 0, jta.getDocument().getLength());

                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, "Could not write the chat log: "+ex.getMessage(), "OMessenger", JOptionPane.ERROR_MESSAGE);
                    return;
                } finally{
                    try {out.close();} catch (Exception e) {}
                }
            }
            
                // The transcript is cleared unless writing the log failed, so a later call does not
                // write the same text again.
                jta.setText("");
            
        }catch(Exception e){
            System.out.println("Log Error "+e.getMessage());
        }
    }
    
    /**
     * Trims the input and sends it when non-empty; a blank input sends nothing. Exceptions from
     * sending are ignored. The input is cleared and refocused in every case.
     */
    public void SendChatMsg(int seal){
        String text = ta.getText().trim();
        ta.setText("");
        ta.setText(text);
        
        String content=ta.getText().trim();
        if(!content.equals("")){
            try {
            SendCHT(seal,content);
            }catch(Exception e){}
        }
        
        ta.setText("");
        ta.setCaretPosition(0);
        ta.requestFocus();
    }
    
    /**
     * Builds the layout: the transcript scroll pane fills the center, the logoff banner sits at
     * the top, and the bottom panel stacks the toolbar with both toggles, the input beside the
     * Send button, and the typing label. pack sizes the frame before formDesign resizes it.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jsp = new JScrollPane();
        jta = new JTextPane();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        toolbar = new JToolBar();
        emotion = new JButton();
        preset = new JButton();
        buzz = new JButton();
        fontBox = new JButton();
        file = new JButton();
        group = new JButton();
        jPanel4 = new JPanel();
        pnlEnter = new JPanel();
        check = new JCheckBox();
        allowEnter = new JLabel();
        pnlSeal = new JPanel();
        check1 = new JCheckBox();
        jLabel1 = new JLabel();
        jPanel3 = new JPanel();
        jScrollPane2 = new JScrollPane();
        ta = new JTextPane();
        jPanel5 = new JPanel();
        sendButton = new JButton();
        label = new JLabel();
        logout = new JLabel();

        // Keeps the frame at least 420x300 so the 100-pixel bottom panel and toolbar stay usable.
        setMinimumSize(new Dimension(420, 300));

        jta.setEditable(false);
        jsp.setViewportView(jta);

        getContentPane().add(jsp, BorderLayout.CENTER);

        jPanel1.setPreferredSize(new Dimension(400, 100));
        jPanel1.setLayout(new BorderLayout());

        jPanel2.setPreferredSize(new Dimension(420, 25));
        jPanel2.setLayout(new BorderLayout());

        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setPreferredSize(new Dimension(100, 20));

        emotion.setIcon(new ImageIcon(getClass().getResource("/Image/smile.png"))); // NOI18N
        emotion.setToolTipText("Emotion");
        emotion.setFocusPainted(false);
        emotion.setFocusable(false);
        emotion.setHorizontalTextPosition(SwingConstants.CENTER);
        emotion.setPreferredSize(new Dimension(23, 16));
        emotion.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(emotion);

        preset.setIcon(new ImageIcon(getClass().getResource("/Image/Preset.gif"))); // NOI18N
        preset.setToolTipText("Preset Messages");
        preset.setFocusPainted(false);
        preset.setFocusable(false);
        preset.setHorizontalTextPosition(SwingConstants.CENTER);
        preset.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(preset);

        buzz.setIcon(new ImageIcon(getClass().getResource("/Image/Buzz.gif"))); // NOI18N
        buzz.setToolTipText("Send Buzz !");
        buzz.setFocusPainted(false);
        buzz.setFocusable(false);
        buzz.setHorizontalTextPosition(SwingConstants.CENTER);
        buzz.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(buzz);

        fontBox.setIcon(new ImageIcon(getClass().getResource("/Image/fontblank.gif"))); // NOI18N
        fontBox.setToolTipText("Font");
        fontBox.setFocusPainted(false);
        fontBox.setFocusable(false);
        fontBox.setHorizontalTextPosition(SwingConstants.CENTER);
        fontBox.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(fontBox);

        file.setIcon(new ImageIcon(getClass().getResource("/Image/FileTransfer.gif"))); // NOI18N
        file.setToolTipText("File Transfer");
        file.setFocusPainted(false);
        file.setFocusable(false);
        file.setHorizontalTextPosition(SwingConstants.CENTER);
        file.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(file);

        group.setIcon(new ImageIcon(getClass().getResource("/Image/balloons.png"))); // NOI18N
        group.setToolTipText("Group Chat");
        group.setFocusPainted(false);
        group.setFocusable(false);
        group.setHorizontalTextPosition(SwingConstants.CENTER);
        group.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolbar.add(group);

        jPanel2.add(toolbar, BorderLayout.CENTER);

        jPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        pnlEnter.setLayout(new BorderLayout());

        check.setMnemonic('A');
        pnlEnter.add(check, BorderLayout.WEST);

        allowEnter.setIcon(new ImageIcon(getClass().getResource("/Image/Enter_18.png"))); // NOI18N
        allowEnter.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                allowEnterMouseClicked(evt);
            }
        });
        pnlEnter.add(allowEnter, BorderLayout.CENTER);

        jPanel4.add(pnlEnter);

        pnlSeal.setLayout(new BorderLayout());

        check1.setMnemonic('S');
        check1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                check1ActionPerformed(evt);
            }
        });
        pnlSeal.add(check1, BorderLayout.CENTER);

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/Image/seal_18.png"))); // NOI18N
        jLabel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jLabel1MouseClicked(evt);
            }
        });
        pnlSeal.add(jLabel1, BorderLayout.EAST);

        jPanel4.add(pnlSeal);

        jPanel2.add(jPanel4, BorderLayout.EAST);

        jPanel1.add(jPanel2, BorderLayout.NORTH);

        jPanel3.setBackground(new Color(255, 255, 255));
        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setPreferredSize(new Dimension(79, 65));
        jPanel3.setLayout(new BorderLayout());

        jScrollPane2.setBorder(null);

        ta.setBorder(null);
        jScrollPane2.setViewportView(ta);

        jPanel3.add(jScrollPane2, BorderLayout.CENTER);

        jPanel5.setBackground(new Color(255, 255, 255));

        sendButton.setText("Send");
        sendButton.setMargin(new Insets(5, 14, 2, 14));
        sendButton.setPreferredSize(new Dimension(75, 48));
        jPanel5.add(sendButton);

        jPanel3.add(jPanel5, BorderLayout.EAST);

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        label.setPreferredSize(new Dimension(0, 15));
        jPanel1.add(label, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        logout.setPreferredSize(new Dimension(0, 20));
        getContentPane().add(logout, BorderLayout.NORTH);

        pack();
    }

    /**
     * Clicking the Enter icon toggles the Enter checkbox and saves the choice, but only while the
     * contact is online.
     */
    private void allowEnterMouseClicked(MouseEvent evt) {
       if(enableflag==0){
         if(check.isSelected()){
          check.setSelected(false);
          SendUserDetail._pref.putBoolean("AllowEnter",false);
         }else{
          check.setSelected(true);
          SendUserDetail._pref.putBoolean("AllowEnter",true);
         }
       }
    }

    /**
     * Clicking the seal icon toggles the seal checkbox and saves the choice, but only while the
     * contact is online.
     */
    private void jLabel1MouseClicked(MouseEvent evt) {
       if(enableflag==0){
         if(check1.isSelected()){
            check1.setSelected(false);
            SendUserDetail._pref.putBoolean("Seal",false);
         }else{
            check1.setSelected(true);
            SendUserDetail._pref.putBoolean("Seal",true);
         }
       }
    }

    /**
     * Saves the seal checkbox whenever the user clicks it, so new windows start with the same
     * choice.
     */
    private void check1ActionPerformed(ActionEvent evt) {
        SendUserDetail._pref.putBoolean("Seal",check1.isSelected());
    }
    
    /**
     * Re-reads both checkboxes from the shared preferences, for example after another window has
     * changed them.
     */
    public void setSeal(){
        check.setSelected(SendUserDetail._pref.getBoolean("AllowEnter",false));
        check1.setSelected(SendUserDetail._pref.getBoolean("Seal",false));
    }

    private JLabel allowEnter;
    private JButton buzz;
    private JCheckBox check;
    private JCheckBox check1;
    private JButton emotion;
    private JButton file;
    private JButton fontBox;
    private JButton group;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane2;
    private JScrollPane jsp;
    /**
     * The read-only transcript. Every message, header and buzz line is appended to its document,
     * and writeLog saves it and clears it.
     */
    public JTextPane jta;
    private JLabel label;
    private JLabel logout;
    private JPanel pnlEnter;
    private JPanel pnlSeal;
    private JButton preset;
    /**
     * The input pane. SendChatMsg reads and clears it, while SendPresetMsg and setSmiley append to
     * it.
     */
    public JTextPane ta;
    private JButton sendButton;
    private JToolBar toolbar;
   
}

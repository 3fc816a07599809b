/*
 * Builds and runs a Swing sign-in window for a remote server. It keeps every field in a
 * java.util.prefs Preferences node and passes the chosen settings to the shared GlobalVar.rs_obj
 * object. RemoteForm builds the window once, loads each field from the preferences and wires the
 * listeners. The sign-in button's caption (Ok, Sign in, Cancel or Sign Out) acts as the window's
 * state and decides what a click does. ConnectServer checks the email, updates a recent-server
 * list capped at five when a new entry is added, saves the settings and starts the connection
 * thread. setStatus reports back and restores the controls, while EnableFalse and EnableTrue lock
 * and unlock the inputs around these steps.
 */
package settings;

import editor.SendUserDetail;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import serviceTool.RServer;

public class RemoteScreen extends javax.swing.JFrame{
    
    /**
     * True while the Options section is expanded; the Options button toggles it, and unchecking
     * the connect box clears it.
     */
    private boolean optionFlag = false;
    /**
     * True means the next RemoteForm call builds the window from scratch. It is cleared on the
     * first build and set again on window close and on every sign-in button click; while it is
     * false, RemoteForm only shows the existing window again.
     */
    private boolean Flag = true;
    /**
     * Holds the combo box's server names in insertion order so ConnectServer can drop the oldest
     * one once five are held. It is filled only from the saved list and by ConnectServer, so it
     * matches the combo box only through those two paths.
     */
    private Queue queue = new LinkedList();
    private javax.swing.JPanel p1;
    private javax.swing.JPanel p2;
    private javax.swing.JPanel p3;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JCheckBox encrypt;
    private javax.swing.JCheckBox use_proxy;
    private javax.swing.JCheckBox savePassword;
    private javax.swing.JButton signIn;
    private javax.swing.JButton options;
    private javax.swing.JTextField email;
    private javax.swing.JTextField proxy_server;
    private javax.swing.JTextField port;
    private javax.swing.JTextField userName;
    private javax.swing.JPasswordField password;
    private javax.swing.JPasswordField passw;
    private javax.swing.JPasswordField user_key;
    private javax.swing.JRadioButton systemKey;
    private javax.swing.JRadioButton userKey;
    private javax.swing.JLabel lab;
    private javax.swing.JLabel lab1;
    private javax.swing.JLabel lab2;
    private javax.swing.JLabel lab3;
    private javax.swing.JLabel lab4;
    private javax.swing.JLabel lab5;
    private javax.swing.JLabel lab6;
    /**
     * Public and written by setStatus and the sign-in handlers; setStatus also restores the button
     * caption and the inputs, so a direct setText changes only the text.
     */
    public JLabel status;
    /**
     * Preference node behind every saved field: the server list, selected server, email,
     * passwords, keys and the connect, encryption and proxy flags.
     */
    public Preferences pref;
    public boolean startFlag = false;
    public JComboBox server;
    public JCheckBox connect;
    private MainInterface accessMain;

    /**
     * Only stores its arguments and opens the preference node. No component exists until
     * RemoteForm runs, so setStatus, ConnectServer and the Enable methods must not be called
     * before that.
     */
    public RemoteScreen(boolean startFlag,  MainInterface accessMain1){
        this.startFlag = startFlag;
        accessMain=accessMain1;
        // If the per-user node for this package cannot be obtained, the system-wide node for the
        // same package is used instead.
        try{
            pref = Preferences.userNodeForPackage(this.getClass());
        }
        catch(Exception e) {
            pref = Preferences.systemNodeForPackage(this.getClass());
        }
    }
   /**
    * Re-enables the connect box and sets the caption and inputs from it: unchecked gives Ok with
    * the inputs locked, checked gives Sign in with them unlocked. ConnectServer also calls this to
    * leave its Signing In state when the proxy port is invalid.
    */
   public void setStatus(String msg)
   {
       connect.setEnabled(true);
       if (!connect.isSelected()) { 
            signIn.setText("Ok");
            EnableFalse();
       } else {
            signIn.setText("Sign in");
            EnableTrue();
       }
       status.setText(msg);
   }
    /**
     * Shows the window at x, y. Components and listeners are built only when Flag is set;
     * otherwise the existing window is just made visible again.
     */
    public void RemoteForm(int x,int y){
       if (Flag){
        Flag = false;
        java.awt.Font font = new java.awt.Font("Arial", 0, 12);
        setTitle("OMessenger Remote Login Screen");
        setResizable(false);
        ImageIcon frmImg = new ImageIcon(getClass().getResource("/Image/Service/icon.png"));
        setIconImage(frmImg.getImage());
        lab = new javax.swing.JLabel("Server:");
        lab.setFont(font);
        lab1 = new javax.swing.JLabel("Email:");
        lab1.setFont(font);
        lab2 = new javax.swing.JLabel("Password:");
        lab2.setFont(font);
        server = new javax.swing.JComboBox();
        // Saved servers form one string in which each name ends with a caret, so "a^b^" gives
        // items a and b. Text after the last caret is ignored, because only caret-terminated parts
        // are read.
        String server_name = pref.get("Servers", "");
        int pos = 0, index;
        while ((index = server_name.indexOf("^", pos)) != -1) {
          String t = server_name.substring(pos, index);
          pos = index + 1;
          server.addItem(t);
          queue.add(t);
        }
        server.setSelectedItem(pref.get("SelectedServer", ""));
        server.setFont(font);
        server.setEditable(true);
        email = new javax.swing.JTextField(20);
        // The email, passwords and keys are stored as byte arrays in the platform default charset
        // and decoded the same way. An absent key gives an empty field.
        String user_name = new String(pref.getByteArray("UserName", "".getBytes()));
        email.setText(user_name);
        email.setFont(font);
        password = new javax.swing.JPasswordField(20);
        savePassword = new JCheckBox("Save Password");
        password.setFont(font);
        String pass_word = new String(pref.getByteArray("Password", "".getBytes()));
        password.setText(pass_word);
        if(pref.getBoolean("StorePass", false)){
            savePassword.setSelected(true);
        }
        // Every panel uses a null layout, so each component sits at the absolute setBounds values
        // below, and the resize handlers must move them by hand.
        p1 = new javax.swing.JPanel(null);
        p1.setBounds(10, 10, 360, 125);
        lab.setBounds(20, 25, 50, 20);
        p1.add(lab);
        server.setBounds(120, 25, 220, 20);
        p1.add(server);
        lab1.setBounds(20, 50, 50, 20);
        p1.add(lab1);
        email.setBounds(120, 50, 220, 20);
        p1.add(email);
        lab2.setBounds(20, 75, 70, 20);
        p1.add(lab2);
        password.setBounds(120, 75, 220, 20);
        p1.add(password);
        savePassword.setBounds(220, 100, 120, 20);
        p1.add(savePassword);
        connect = new JCheckBox("Connect to OMessenger Chat Server");
        connect.setSelected(pref.getBoolean("Connect", false));
        connect.setFont(font);
        // Placed at y 125 inside p1, which is only 125 high until Options enlarges it. The
        // encryption and proxy panels therefore stay out of view in the collapsed form.
        p2 = new javax.swing.JPanel(null);
        p2.setBounds(20, 125, 320, 60);
        systemKey = new javax.swing.JRadioButton("System Key");
        systemKey.setSelected(pref.getBoolean("SystemEKey", true));
        systemKey.setFont(font);
        systemKey.setBounds(10, 25, 100, 20);
        p2.add(systemKey);
        userKey = new javax.swing.JRadioButton("User Key:");
        userKey.setSelected(pref.getBoolean("CustomEKey", false));
        userKey.setFont(font);
        userKey.setBounds(115, 25, 90, 20);
        p2.add(userKey);
        // The selections are restored before the buttons join the group. If both were saved as
        // selected, systemKey is added first and keeps its selection, and userKey is cleared.
        javax.swing.ButtonGroup bg = new ButtonGroup();
        bg.add(systemKey);
        bg.add(userKey);
        user_key = new javax.swing.JPasswordField();
        user_key.setText(new String(pref.getByteArray("CustomKey", new byte[0])));
        user_key.setFont(font);
        user_key.setBounds(210, 25, 100, 20);
        p2.add(user_key);
        encrypt = new JCheckBox("Use Encryption");
        encrypt.setSelected(pref.getBoolean("encrypt", false));
        encrypt.setFont(font);
        // The encryption check box stays hidden until Options expands the form.
        encrypt.setVisible(false);
        p1.add(p2);
        encrypt.setFocusPainted(false);
        // The check box is passed to the border together with the panel it frames, so it serves as
        // that panel's title.
        CheckBoxTitledBorder ecryptBorder = 
            new CheckBoxTitledBorder(encrypt,p2,BorderFactory.createEtchedBorder());
        p2.setBorder(ecryptBorder);
        p3 = new javax.swing.JPanel(null);
        p3.setBounds(20, 210, 320, 80);
        lab3 = new javax.swing.JLabel( "Proxy Server: ");
        lab3.setFont(font);
        lab3.setBounds(10, 25, 100, 20);
        p3.add(lab3);
        proxy_server = new javax.swing.JTextField();
        proxy_server.setText(pref.get("proxy_server", ""));
        proxy_server.setFont(font);
        proxy_server.setBounds(100, 25, 110, 20);
        p3.add(proxy_server);
        lab4 = new javax.swing.JLabel("Port:");
        lab4.setFont(font);
        lab4.setBounds(230, 25, 40, 20);
        p3.add(lab4);
        port = new javax.swing.JTextField();
        port.setText(pref.get("proxy_port", ""));
        port.setFont(font);
        port.setBounds(260, 25, 50, 20);
        p3.add(port);
        lab5 = new javax.swing.JLabel("User Name:");
        lab5.setFont(font);
        lab5.setBounds(10, 50, 75, 20);
        p3.add(lab5);
        userName = new javax.swing.JTextField();
        userName.setText(pref.get("proxy_uname", ""));
        userName.setBounds(90, 50, 90, 20);
        p3.add(userName);
        lab6 = new javax.swing.JLabel("Passw:");
        lab6.setFont(font);
        lab6.setBounds(185, 50, 45, 20);
        p3.add(lab6);
        passw = new javax.swing.JPasswordField();
        passw.setText(new String(pref.getByteArray("proxy_pass", new byte[0])));
        passw.setBounds(235, 50, 75, 20);
        p3.add(passw);
        use_proxy = new JCheckBox("Use Socks Proxy Server" );
        use_proxy.setSelected(pref.getBoolean("proxy", false));
        use_proxy.setFont(font);
        use_proxy.setFocusPainted(false);
        CheckBoxTitledBorder proxyBorder = 
            new CheckBoxTitledBorder(use_proxy,p3,BorderFactory.createEtchedBorder());
        p3.setBorder(proxyBorder);
        p1.add(p3);
        mainPanel = new javax.swing.JPanel();
        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.setLayout(null);
        connect.setBounds(25, 12, 260, 15);
        signIn  = new javax.swing.JButton("Sign in");
        // This caption is provisional; the block after setVisible sets the final caption and
        // enabled state from SERVER_ID and the connect box.
        if(connect.isSelected()){
            signIn.setText("Ok");
        }
        else if (GlobalVar.SERVER_ID==3) {
            signIn.setText("Sign Out");
        }
        signIn.setFont(font);
        signIn.setBounds(165, 150, 100, 30);
        options  = new javax.swing.JButton("Options >>");
        options.setFont(font);
        options.setBounds(270, 150, 100, 30);
        status = new JLabel("");
        status.setFont(font);
        status.setBounds(15, 155, 150, 30);
        mainPanel.add(p1);
        mainPanel.add(signIn);
        mainPanel.add(options);
        mainPanel.add(status);
        connect.setFocusPainted(false);
        CheckBoxTitledBorder componentBorder = 
            new CheckBoxTitledBorder(connect,p1,BorderFactory.createEtchedBorder());
        p1.setBorder(componentBorder);
        this.getContentPane().add(mainPanel);
        setBounds(x,y, 380, 220);
        // Turning always-on-top on around setVisible brings the new window to the front once, then
        // lets other windows cover it again.
        setAlwaysOnTop(true);
        setVisible(true);
        setAlwaysOnTop(false);
        // The proxy fields start disabled unless the saved proxy flag is set; EnableFalse may lock
        // them again just below.
        if (!use_proxy.isSelected()) {
          proxy_server.setEnabled(false);
          port.setEnabled(false);
          userName.setEnabled(false);
          passw.setEnabled(false);
          lab3.setEnabled(false);
          lab4.setEnabled(false);
          lab5.setEnabled(false);
          lab6.setEnabled(false);
        }
        if (!encrypt.isSelected()) {
         systemKey.setEnabled(false);
         userKey.setEnabled(false);
         user_key.setEnabled(false);
        }
        // A SERVER_ID of 3 locks the connect box and offers only Sign Out. Otherwise the caption
        // follows the connect box, as in setStatus.
        if(GlobalVar.SERVER_ID!=3) {
           if(!connect.isSelected()) {
              signIn.setText("Ok");
              EnableFalse();
           } else {
              signIn.setText("Sign in");
              EnableTrue();
           }
        } else {
           connect.setEnabled(false);
           signIn.setText("Sign Out");
           EnableFalse();
        }
        // Closing sets Flag so the next RemoteForm rebuilds, clears the shared login_obj
        // reference, and ends the whole process when the main form is not visible.
        this.addWindowListener(new WindowAdapter() { 
          public void windowClosing(WindowEvent we) {
              Flag=true;
              GlobalVar.login_obj=null;
              if(accessMain.getFormVisible()==false){
                  System.exit(0);
              }
          }
        });
        // Reacts only to mouse clicks on the connect box. Unchecking also collapses the Options
        // section to the small layout; checking just unlocks the inputs and leaves the layout as
        // it is.
        connect.addMouseListener(new MouseAdapter() { 
           public void mouseClicked(MouseEvent me) {
               if (connect.isEnabled() == true) {
                   if (!connect.isSelected()) {
                       signIn.setText("Ok");
                       EnableFalse();
                       optionFlag = false;
                       p2.setVisible(false);
                       p3.setVisible(false);
                       use_proxy.setVisible(false);
                       encrypt.setVisible(false);
                       p1.setBounds(10, 10, 360, 125);
                       signIn.setBounds(165, 150, 100, 30);
                       options.setBounds(270, 150, 100, 30);
                       status.setBounds(15, 155, 150, 30);
                       options.setText("Options >>");
                       // Windows frames get 10 pixels more height than other systems for the same
                       // content. The Options handler uses the same pairs: 220/210 collapsed and
                       // 400/390 expanded.
                       String osname = System.getProperty("os.name");
                       if (osname.trim().startsWith("Windows")) {
                           setSize(380, 220);
                       } else {
                           setSize(380, 210);
                       }

                   } else {
                       signIn.setText("Sign in");
                       EnableTrue();
                   }
               }
           }
        });
        // The StorePass preference is written at once on each click, whether or not a sign-in
        // follows.
        savePassword.addMouseListener(new MouseAdapter() { 
           public void mouseClicked(MouseEvent me) {
               pref.putBoolean("StorePass", savePassword.isSelected());
           }
        });

        // Follows the startup rule: the proxy fields and their labels are enabled exactly when the
        // proxy box is checked.
        use_proxy.addMouseListener(new MouseAdapter() { 
           public void mouseClicked(MouseEvent me) {
              if(!use_proxy.isSelected()){
                 proxy_server.setEnabled(false);
                 port.setEnabled(false);
                 userName.setEnabled(false);
                 passw.setEnabled(false);
                 lab3.setEnabled(false);
                 lab4.setEnabled(false);
                 lab5.setEnabled(false);
                 lab6.setEnabled(false);
              }
              else{
                 proxy_server.setEnabled(true);
                 port.setEnabled(true);
                 userName.setEnabled(true);
                 passw.setEnabled(true);
                 lab3.setEnabled(true);
                 lab4.setEnabled(true);
                 lab5.setEnabled(true);
                 lab6.setEnabled(true);
              }
           }
        });

        // The key radio buttons and the custom key field are enabled exactly when the encryption
        // box is checked.
        encrypt.addMouseListener(new MouseAdapter() { 
           public void mouseClicked(MouseEvent me) {
              if(!encrypt.isSelected()){
                 systemKey.setEnabled(false);
                 userKey.setEnabled(false);
                 user_key.setEnabled(false);
              }
              else{
                 systemKey.setEnabled(true);
                 userKey.setEnabled(true);
                 user_key.setEnabled(true);
              }
           }
        });

        // Choosing the system key empties the custom key field, so switching back to User Key
        // means typing the key again. The saved CustomKey preference is not changed here.
        systemKey.addMouseListener(new MouseAdapter() { 
           public void mouseClicked(MouseEvent me) {
              if(systemKey.isEnabled() == true){
                  user_key.setText("");
              }
           }
        });

        // Switches between two layouts. Collapsed: p1 is 125 high and the buttons sit at y 150.
        // Expanded: p1 is 310 high and the buttons sit at y 330, which reveals the encryption and
        // proxy panels and their check boxes.
        options.addActionListener(new java.awt.event.ActionListener() { 
            @Override
           public void actionPerformed(java.awt.event.ActionEvent ae) {
              if(optionFlag){
                 optionFlag = false;
                 p2.setVisible(false);
                 p3.setVisible(false);
                 use_proxy.setVisible(false);
                 encrypt.setVisible(false);
                 p1.setBounds(10, 10, 360, 125);
                 signIn.setBounds(165, 150, 100, 30);
                 options.setBounds(270, 150, 100, 30);
                 status.setBounds(15, 155, 150, 30);
                 options.setText("Options >>");
                  String osname = System.getProperty("os.name");
                  if (osname.trim().startsWith("Windows")) {
                    setSize(380, 220);
                } else {
                    setSize(380, 210);
                }
              }
              else{
                 optionFlag = true;
                 p2.setVisible(true);
                 p3.setVisible(true);
                 use_proxy.setVisible(true);
                 encrypt.setVisible(true);
                 p1.setBounds(10, 10, 360, 310);
                 signIn.setBounds(165, 330, 100, 30);
                 options.setBounds(270, 330, 100, 30);
                 status.setBounds(15, 335, 150, 30);
                 options.setText("Options <<");
                   String osname = System.getProperty("os.name");
                    if (osname.trim().startsWith("Windows")) {
                        setSize(380, 400);
                    } else {
                        setSize(380, 390);
                    }
              }
           }
        });

        // The button's current caption decides the action, so every path that changes the caption
        // also changes what the next click does.
        signIn.addActionListener(new java.awt.event.ActionListener() { 
            @Override
           public void actionPerformed(java.awt.event.ActionEvent ae) {
               // Set on every click, so the next RemoteForm call builds a new set of components
               // instead of showing this one again.
               Flag=true;
                String state = signIn.getText().trim();
                // Ok closes the window without a remote sign-in. It stops any remote timer and
                // saves the connect choice. Unless SERVER_ID is 2, it shows the main form, points
                // the link server at the saved ServiceIp when one is set, and starts the local
                // thread if it is missing or finished.
                if(state.equals("Ok")){
                    if(GlobalVar.rs_obj!=null){
                        GlobalVar.rs_obj.StopTimer();
                    }
                    setVisible(false);
                    GlobalVar.login_obj=null;
                    pref.putBoolean("Connect", connect.isSelected());
                    if(GlobalVar.SERVER_ID!=2){
                      accessMain.setVFlag(1);
                      accessMain.SetFormVisible(true);
                      String serverip = Setting._pref.get("ServiceIp", "");
                      if(!serverip.trim().equals("")){
                         // The link server object is created on first use, before it is configured
                         // and its timer started.
                         if (accessMain.getLSObject() == null){
                             accessMain.initLinkServer();
                         }
                         accessMain.getLSObject().setLinkServer(serverip.trim(), true,false);
                         accessMain.getLSObject().StartTimer();
                      }
                      // Both branches below do the same work; a live local thread is left running
                      // and nothing is sent again.
                      Thread t=accessMain.getLocalThread();
                      if(t==null){
                          // The detail sender gets the group name before the local thread starts,
                          // and the SendLGN message is sent after it.
                          SendUserDetail sd=new SendUserDetail(accessMain);
                          sd.setGroupName(GlobalVar.gname);
                          accessMain.StartLocal();
                          SendLGN slt=new SendLGN(accessMain);
                          slt.Send();
                      }
                      else if(t.isAlive()==false){
                          SendUserDetail sd=new SendUserDetail(accessMain);
                          sd.setGroupName(GlobalVar.gname);
                          accessMain.StartLocal();
                          SendLGN slt=new SendLGN(accessMain);
                          slt.Send();
                      }
                     
                    }
                }
                else if(state.equalsIgnoreCase("Sign In")){
                   pref.putBoolean("Connect", connect.isSelected());
                   ConnectServer();
                }
                else if(state.equalsIgnoreCase("Sign Out")){
                    setVisible(false);
                    GlobalVar.login_obj=null;
                    accessMain.setVFlag(1);
                    if(GlobalVar.SERVER_ID==3){
                        GlobalVar.rs_obj.connect_obj.timerFlag=false;
                        GlobalVar.rs_obj.disconnect();
                    }
                    try{
                        Setting.setflag=0;
                        accessMain.HideMainForm();
                    } catch(Exception e){
                    } 
                    
                    
                }
                else if(state.equalsIgnoreCase("Cancel")){
                    if(GlobalVar.rs_obj!=null){
                       GlobalVar.rs_obj.StopTimer();
                      
                    }   
                      status.setText("");
                      connect.setEnabled(true);                         
                      if(GlobalVar.SERVER_ID==3){   
                        GlobalVar.rs_obj.connect_obj.timerFlag=false;
                        GlobalVar.rs_obj.disconnect();
                      }
                      if (!connect.isSelected()) {                             
                         signIn.setText("Ok");
                         EnableFalse();
                      } else {
                         signIn.setText("Sign in");
                         EnableTrue();
                      }
       
                }
           }
        });
      } else {
       setVisible(true);
      }
    }

    /**
     * Needs a non-empty email that contains @; otherwise it only shows a dialog and saves nothing.
     * When the email passes, it locks the form, creates the shared RServer on first use, adds the
     * server to the recent list, saves all settings and starts the connection thread.
     */
    public void ConnectServer() {
        String mail_id = email.getText();
        if (mail_id.equals("")) {
           JOptionPane.showMessageDialog(this, "EMail is required", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
        } else if (mail_id.indexOf("@") != -1) {
           status.setText("Signing In...");
           signIn.setText("Cancel");
           connect.setEnabled(false);
           EnableFalse();
           // One RServer is shared through GlobalVar and reused across attempts; only the settings
           // passed below change.
           if (GlobalVar.rs_obj == null) {
              GlobalVar.rs_obj = new RServer(accessMain);
           }
           // With five or more entries, a new server removes the oldest one and the combo box is
           // rebuilt from the queue: a,b,c,d,e plus f becomes b,c,d,e,f. A server already in the
           // list leaves it unchanged.
           if (queue.size() >= 5) {
              Object selectedObj = server.getSelectedItem();
              if (!queue.contains(selectedObj)) {
                 queue.remove();
                 queue.add(server.getSelectedItem());
                 server.removeAllItems();
                 for (Iterator it = queue.iterator(); it.hasNext(); ) {
                    server.addItem(it.next());
                 }
                 // Rebuilding the items changes the selection, so the chosen server is selected
                 // again.
                 server.setSelectedItem(selectedObj);
              }
           }  else {
              Object selectedObj = server.getSelectedItem();
              if (!queue.contains(selectedObj)) {
                 queue.add(server.getSelectedItem());
                 server.addItem(selectedObj.toString());
                 server.setSelectedItem(selectedObj);                
              }
           }
           // Writes the list back in the caret-terminated form RemoteForm reads; items b and c
           // become "b^c^".
           String server_ip = "";
           int ic = server.getItemCount();
           for (int i = 0; i < ic; i++) {
              server_ip += server.getItemAt(i) +"^";
           }
           pref.put("Servers", server_ip.trim());
           pref.putByteArray("UserName", mail_id.getBytes());
           char []c = password.getPassword();
           String pass = new String(c);
           // The account password is stored only while Save Password is checked; otherwise any
           // stored copy is removed.
           if (savePassword.isSelected()) {
              pref.putByteArray("Password", pass.getBytes());
           } else {
              pref.remove("Password");
           }
           // The selection is read again after the list update; since the combo box is editable,
           // it can be text the user typed.
           String SelectedServer = server.getSelectedItem().toString();
           pref.put("SelectedServer", SelectedServer);
           if (use_proxy.isSelected()) {
              pref.putBoolean("proxy", true);
              String proxyServer = proxy_server.getText().trim();
              int proxy_port;
              try {
                 // A port that is not an integer stops here through setStatus, which unlocks the
                 // form. The proxy flag and the settings saved above remain written, but no proxy
                 // address is stored and no connection starts.
                 proxy_port = Integer.parseInt(port.getText().trim());
              } catch (NumberFormatException nfe) {
                 setStatus("Invalid proxy port");
                 return;
              }
              String proxy_uname = userName.getText().trim();
              char[] c1 = passw.getPassword();
              String proxy_pass = new String(c1);
              pref.put("proxy_server", proxyServer);
              pref.put("proxy_port", port.getText().trim());
              pref.put("proxy_uname", proxy_uname);
              // The proxy password follows the same Save Password box as the account password.
              if (savePassword.isSelected()) {
                 pref.putByteArray("proxy_pass", proxy_pass.getBytes());
              } else {
                 pref.remove("proxy_pass");
              }
              GlobalVar.rs_obj.setRemoteServer(SelectedServer, mail_id, pass, true, proxyServer, proxy_port, proxy_uname, proxy_pass);
           } else {
              pref.putBoolean("proxy", false);
              // Without a proxy, empty strings and port 0 fill the proxy arguments.
              GlobalVar.rs_obj.setRemoteServer(SelectedServer, mail_id, pass, false, "", 0, "", "");
           }

           // If encryption is on but neither radio button is selected, rs_obj keeps whatever
           // userKey it already held.
           if (encrypt.isSelected()) {
              GlobalVar.rs_obj.encrypt = true;
              pref.putBoolean("encrypt", true);
              if (systemKey.isSelected()) {
                 // The system key option puts a fixed string into rs_obj rather than the text
                 // field's content.
                 GlobalVar.rs_obj.userKey = "SYSTEM_KEY_PLACEHOLDER";
                 pref.putBoolean("SystemEKey", true);
                 pref.putBoolean("CustomEKey", false);
              } else if (userKey.isSelected()) {
                 pref.putBoolean("CustomEKey", true);
                 pref.putBoolean("SystemEKey", false);
                 char[] c1 = user_key.getPassword();
                 String key = new String(c1);
                 GlobalVar.rs_obj.userKey = key;
                 // The custom key is saved only while Save Password is checked, like the
                 // passwords.
                 if (savePassword.isSelected()) {
                    pref.putByteArray("CustomKey", key.getBytes());
                 } else {
                    pref.remove("CustomKey");
                 }
              }
           } else {
              pref.putBoolean("encrypt", false);
              GlobalVar.rs_obj.encrypt = false;
           }
           // The thread starts last, so rs_obj already holds the server, credentials, proxy and
           // encryption settings when it runs.
           GlobalVar.rs_obj.StartThread();
        } else {
          JOptionPane.showMessageDialog(this, "Invalid EMail", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Locks every input and the Options button; the connect box, the sign-in button and the status
     * label are left as they were.
     */
    public void EnableFalse(){
        lab.setEnabled(false);
        lab1.setEnabled(false);
        lab2.setEnabled(false);
        lab3.setEnabled(false);
        lab4.setEnabled(false);
        lab5.setEnabled(false);
        lab6.setEnabled(false);
        server.setEnabled(false);
        email.setEnabled(false);
        password.setEnabled(false);
        savePassword.setEnabled(false);
        encrypt.setEnabled(false);
        systemKey.setEnabled(false);
        userKey.setEnabled(false);
        user_key.setEnabled(false);
        use_proxy.setEnabled(false);
        proxy_server.setEnabled(false);
        port.setEnabled(false);
        userName.setEnabled(false);
        passw.setEnabled(false);
        options.setEnabled(false);        
    }
    /**
     * Unlocks the main inputs and Options, but the key controls only when encryption is checked
     * and the proxy fields and labels only when the proxy box is checked. Fields inside a section
     * that is switched off therefore never become editable here.
     */
    void EnableTrue(){
        lab.setEnabled(true);
        lab1.setEnabled(true);
        lab2.setEnabled(true);
        server.setEnabled(true);
        email.setEnabled(true);
        password.setEnabled(true);
        savePassword.setEnabled(true);
        encrypt.setEnabled(true);
        if(encrypt.isSelected()){
            systemKey.setEnabled(true);
            userKey.setEnabled(true);
            user_key.setEnabled(true);
        }
        use_proxy.setEnabled(true);
        if(use_proxy.isSelected()){
            proxy_server.setEnabled(true);
            port.setEnabled(true);
            userName.setEnabled(true);
            passw.setEnabled(true);
            lab3.setEnabled(true);
            lab4.setEnabled(true);
            lab5.setEnabled(true);
            lab6.setEnabled(true);
        }
          options.setEnabled(true);        
    }
}

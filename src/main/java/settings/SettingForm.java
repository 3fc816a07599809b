package settings;

import editor.SendUserDetail;

import groupUser.GlobalUserlist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import log.writeLog;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import talraVex.PresetTab;

import serviceTool.LSSignout;

/**
 * Builds the Preferences window and carries its edits into the running messenger. MainForm
 * assembles the tabs and wires the buttons. Ok and Apply both go through setPreferences, which
 * saves options, broadcast targets and identity, and may reconnect to the link server. Cancel and
 * closing the window go through closeForm, which hides the window and any child windows it opened.
 * Helper tab objects made in the constructor, and network_obj and display_obj made in MainForm,
 * are shared by all of these paths, so MainForm must run before any of them.
 */
public class SettingForm extends ChangeForm {

    private boolean remoteserverFlag = false;
    /**
     * Set to true by a key press in the service IP field that ServicePanel builds, except while
     * SERVER_ID is 3. setPreferences checks it to decide whether to restart the link server
     * connection, then clears it. MainForm also clears it each time the window is built.
     */
    public boolean linkserverFlag = false;
    public JFrame frame;             
    /**
     * Created with the form and only ever hidden, both on Ok and in closeForm; the calls are
     * wrapped in try blocks that ignore any exception.
     */
    public JFrame remote_frame = new JFrame("Remote User");
    JCheckBox Remote_Check;
    JTextField serviceField;
    /**
     * Backing store for the broadcast list. BroadCast fills it from the "Broadcast" preference,
     * the Remove button edits it, and ApplyFun writes it back as "$"-joined text. It is null until
     * BroadCast has run.
     */
    public DefaultListModel model;
    public JLabel serviceImage, Server_Status, imgStatus, lockImage,helpImage;
    public JButton apply, broadcastAdd, broadcastDelete;
    /**
     * Copied from MainForm's reg argument. A value of 0 selects the first-run branch in
     * setPreferences, which does full identity setup and starts the main thread and server. In
     * closeForm the same value makes cancelling end the whole program.
     */
    int register;     
    public OtherSettings other_obj;
    public RangeSetting range_obj;
    public PresetTab preset_obj;
    public GroupUser GlobalGroup;
    public Display display_obj;
    public LockForm lock_obj;
    /**
     * Created on the first Add click and reused afterwards; closeForm hides it and sets it back to
     * null so the next Add builds a fresh window.
     */
    public BroadcastForm broadcast_obj = null;
    JTextPane lock;
    public Network network_obj;
    public GlobalUserlist glist_obj;
    public JList broadcastList;
    private MainInterface accessMain;
    private JPanel buttonPanel, lockPanel, footerPanel, labelPanel, subnetLabelPanel, subnetPanel, headerPanel, broadcastPanel, userGroup, tabPanel;
    private JButton ok, cancel;
    private JTabbedPane tab1, tabbedPane;
    private JLabel imglab, lab1, lab2, subnet;

    /**
     * Only the helpers whose panels don't depend on saved state are built here. network_obj and
     * display_obj are created later in MainForm, so calling setPreferences or closeForm before
     * MainForm will fail on those fields.
     */
    public SettingForm(MainInterface accessMain) {
        super(accessMain);
        this.accessMain = accessMain;
        glist_obj = new GlobalUserlist(accessMain);
        other_obj = new OtherSettings(accessMain);
        GlobalGroup = new GroupUser(accessMain);
        preset_obj = new PresetTab(accessMain);
        range_obj = new RangeSetting(accessMain);
    }

    /**
     * Builds and shows the window. preset opens the Messages tab and takes precedence over
     * network, which opens the Network tab and focuses its IP field. The tab indices follow the
     * addTab order below: Display 0, Users 1, Messages 2, Others 3, Network 4. Adding or
     * reordering tabs shifts these indices.
     */
    public void MainForm(int reg, boolean preset, boolean network) {
        linkserverFlag = false;
        remoteserverFlag = false;
        register = reg;
        Font dis_font = new Font("Arial", Font.PLAIN, 12);
        frame = new JFrame("OMessenger - Preferences");
        ImageIcon icon = new ImageIcon(getClass().getResource("/Image/Settings.gif"));
        ImageIcon lockImg = new ImageIcon(getClass().getResource("/Image/Lock.gif"));
        ImageIcon helpImg = new ImageIcon(getClass().getResource("/Image/Help.gif"));
        frame.setIconImage(icon.getImage());
        // Seeds the Network tab with the saved server IP, or an empty string if none is saved.
        network_obj = new Network(Setting._pref.get("ServiceIp", ""), accessMain);

        // One attribute set is shared by the lock text and the mouse listeners below. They flip
        // its underline flag and reapply it to show a link-style hover.
        SimpleAttributeSet set = new SimpleAttributeSet();
        StyleConstants.setForeground(set, new Color(80, 23, 237));

        //Lock Setting 
        lock = new JTextPane();
        lock.setText("Lock Settings");
        lock.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
        lock.setForeground(new Color(80, 23, 237));
        // Giving the read-only text pane the frame's background makes it look like a plain
        // clickable label.
        lock.setBackground(frame.getBackground());
        lock.setParagraphAttributes(set, true);
        lock.setEditable(false);
        lockImage = new JLabel(lockImg);
        helpImage = new JLabel(helpImg);
        helpImage.setBorder(BorderFactory.createEmptyBorder(3, 30, 0, 5));
        lockPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lockPanel.add(helpImage);
        lockPanel.add(lockImage);
        lockPanel.add(lock);
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        apply = new JButton("Apply");
        apply.setFont(dis_font);
        apply.setPreferredSize(new Dimension(80, 30));
        ok = new JButton("Ok");
        ok.setFont(dis_font);
        ok.setPreferredSize(new Dimension(80, 30));
        cancel = new JButton("Cancel");
        cancel.setFont(dis_font);
        cancel.setPreferredSize(new Dimension(80, 30));
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        buttonPanel.add(apply);
        tab1 = new JTabbedPane();
        // BroadCast creates model and the broadcast buttons as a side effect. ApplyFun and the
        // Remove handler depend on those objects, so this call has to happen before either is
        // used.
        tab1.addTab("Broadcast", BroadCast());
        tab1.addTab("Range", range_obj.RangeTab());
        tab1.setPreferredSize(new Dimension(540, 140));
        broadcastPanel = new JPanel(new BorderLayout());
        ImageIcon image = new ImageIcon(getClass().getResource("/Image/stock_network-24.gif"));
        imglab = new JLabel(image);
        imglab.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        lab1 = new JLabel("Add Subnetwork users by providing their IP Addresses or Broadcast");
        lab1.setFont(dis_font);
        lab2 = new JLabel("IP Address of the network and include them in chat list");
        lab2.setFont(dis_font);
        lab2.setBorder(BorderFactory.createEmptyBorder(0, 0, 7, 0));
        labelPanel = new JPanel(new GridLayout(2, 1));
        labelPanel.add(lab1);
        labelPanel.add(lab2);
        subnetLabelPanel = new JPanel(new BorderLayout());
        subnetLabelPanel.add(imglab, BorderLayout.WEST);
        subnetLabelPanel.add(labelPanel, BorderLayout.CENTER);
        subnet = new JLabel("Subnetwork Chat");
        subnet.setFont(dis_font);
        subnetPanel = new JPanel(new BorderLayout());
        subnetPanel.add(subnet, BorderLayout.WEST);
        subnetPanel.add(new line(445), BorderLayout.CENTER);
        headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(subnetPanel, BorderLayout.NORTH);
        headerPanel.add(subnetLabelPanel, BorderLayout.CENTER);
        headerPanel.setPreferredSize(new Dimension(540, 50));
        broadcastPanel.add(headerPanel, BorderLayout.NORTH);
        broadcastPanel.add(tab1, BorderLayout.CENTER);
        footerPanel = new JPanel(new GridLayout(1, 0));
        footerPanel.add(lockPanel);
        footerPanel.add(buttonPanel);
        // The group panel is built by the helper created in the constructor and sized to stack
        // under the broadcast panel inside the Users tab.
        userGroup = GlobalGroup.UserGroup();
        userGroup.setPreferredSize(new Dimension(540, 170));
        tabPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tabPanel.add(broadcastPanel);
        tabPanel.add(userGroup);
        tabbedPane = new JTabbedPane();
        String photo = Setting._pref.get("Photo", "");
        // The saved photo path is passed to the Display tab. Its pframe is repainted after the
        // frame is shown and is saved on every Ok or Apply.
        display_obj = new Display(photo, accessMain);
        tabbedPane.addTab("Display", display_obj);
        tabbedPane.addTab("Users", tabPanel);
        tabbedPane.addTab("Messages", preset_obj.PresetMsg());
        tabbedPane.addTab("Others", other_obj.setOptions());
        tabbedPane.addTab("Network", network_obj);
        frame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        frame.getContentPane().add(footerPanel, BorderLayout.SOUTH);
        frame.setResizable(false);
        frame.setBounds(200, 200, 570, 470);
        // The window is made visible before the tab is selected and the focus is requested,
        // because requestFocus only takes effect on a showing component.
        frame.setVisible(true);
        frame.setFocusable(true);
        display_obj.pframe.repaint();
        if (preset) {
            tabbedPane.setSelectedIndex(2);
        } else if (network) {
            tabbedPane.setSelectedIndex(4);
            network_obj.serviceField.requestFocus();
        } else {
            frame.requestFocus();
        }
        // The help icon shows a hand cursor on hover and opens the help page through OpenBrowser
        // when pressed.
        helpImage.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                StyleConstants.setUnderline(set, true);
                helpImage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent me) {
                StyleConstants.setUnderline(set, false);
                helpImage.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            public void mousePressed(MouseEvent me) {
                new OpenBrowser().OpenHelp();
            }
        });
        // Pressing the "Lock Settings" text opens the lock window. It is built once, placed 80 px
        // right and 100 px below the settings frame, and on later presses it is re-shown instead
        // of rebuilt.
        lock.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                StyleConstants.setUnderline(set, true);
                lock.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                lock.setParagraphAttributes(set, true);
            }

            public void mouseExited(MouseEvent me) {
                StyleConstants.setUnderline(set, false);
                lock.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                lock.setParagraphAttributes(set, true);
            }

            public void mousePressed(MouseEvent me) {
                if (lock_obj == null) {
                    lock_obj = new LockForm(accessMain);
                    lock_obj.FormDesign(frame.getLocationOnScreen().x + 80, frame.getLocationOnScreen().y + 100);
                } else {
                    // Extended state 1 is Frame.ICONIFIED, so a minimised lock window is restored
                    // before it is made visible.
                    if (lock_obj.frame.getExtendedState() == 1) {
                        lock_obj.frame.setExtendedState(Frame.NORMAL);
                    }
                    lock_obj.frame.setVisible(true);
                }
            }
        });
        // Does the same as the lock text, but reacts to a full click instead of a press and does
        // no underline styling.
        lockImage.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                lockImage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent me) {
                lockImage.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            public void mouseClicked(MouseEvent me) {
                if (lock_obj == null) {
                    lock_obj = new LockForm(accessMain);
                    lock_obj.FormDesign(frame.getLocationOnScreen().x + 80, frame.getLocationOnScreen().y + 100);
                } else {
                    if (lock_obj.frame.getExtendedState() == 1) {
                        lock_obj.frame.setExtendedState(Frame.NORMAL);
                    }
                    lock_obj.frame.setVisible(true);
                }
            }
        });
        // Closing through the title bar is routed to closeForm, the same as Cancel, so unsaved
        // edits are discarded.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                closeForm();
            }
        });
        // Ok saves and dismisses the window. Apply (below) saves, keeps the window open and
        // disables itself until the next edit.
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                setPreferences(false);
            }
        });
        apply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                setPreferences(true);
            }
        });
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                closeForm();
            }
        });
    }

    /**
     * Saves every tab's values. When _apply is false (Ok), the windows are hidden first, and at
     * the end the main interface is told the settings form is gone. Identity handling depends on
     * register: 0 writes everything and starts the main thread, while other values push only the
     * name, group or gender changes that Display flagged. Errors in that block are logged, but the
     * photo save, link server update and admin sync after it still run.
     */
    private void setPreferences(boolean _apply) {
        if (!_apply) {
            try {
                remote_frame.setVisible(false);
            } catch (Exception e) {
            }
            frame.setVisible(false);
        }
        Setting.setflag = 0;
        try {
            // Saves the Others tab first, then ApplyFun saves broadcast and range targets, before
            // any identity work that could throw.
            other_obj.SetOptions();
            ApplyFun();
            String temp = display_obj.name.getText().trim();
            Setting._pref.put("address", display_obj.address.getSelectedItem().toString());
            // First run: the start flag is switched off, all identity preferences and GlobalVar
            // fields are filled, and the messenger is brought up.
            if (register == 0) {
                Setting._pref.putBoolean("Start", false);
                String displayname = "";
                // An empty name falls back to the user and host names joined with "@", for example
                // "user@host".
                if (temp.equals("")) {
                    displayname = GlobalVar.uname.trim() + "@" + GlobalVar.hname.trim();
                } else {
                    displayname = temp;
                }

                accessMain.SetPluginName(displayname);
                // Only the first character of the selected gender is kept in GlobalVar, while the
                // full text is what gets stored in the preferences.
                String gen = display_obj.gender.getSelectedItem().toString().substring(0, 1);
                Setting._pref.put("display", displayname);
                Setting._pref.put("gender", display_obj.gender.getSelectedItem().toString());
                Setting._pref.put("group", display_obj.glist.getSelectedItem().toString());
                Setting._pref.put("address", display_obj.address.getSelectedItem().toString());
                GlobalVar.dname = displayname;
                GlobalVar.gender = gen;
                GlobalVar.gname = display_obj.glist.getSelectedItem().toString().trim();
                GlobalVar.ip = display_obj.address.getSelectedItem().toString().trim();
                String networkAddress = network_obj.serviceField.getText().trim();
                Setting._pref.put("ServiceIp", networkAddress);
                new SendUserDetail(accessMain).setGroupName(GlobalVar.gname);
                // The user key is built as the display name, "^", "K" and the IP; the group is
                // passed separately.
                accessMain.startMainThread(GlobalVar.dname + "^" + "K" + GlobalVar.ip.trim(), GlobalVar.gname);
                GlobalVar.Licencecount++;                
                // initServer starts the local receiver and sends the login itself when no server
                // address is set.
                accessMain.initServer(true);

            } else {
                // Each change flag is cleared before its change is sent, so pressing Apply again
                // without new edits does not resend it.
                if (display_obj.nameFlag) {
                    display_obj.nameFlag = false;
                    String displayname = "";
                    if (temp.equals("")) {
                        displayname = GlobalVar.uname.trim() + "@" + GlobalVar.hname.trim();
                    } else {
                        displayname = temp;
                    }
                    accessMain.SetPluginName(displayname);
                    NameChange(displayname, false);
                }
                if (display_obj.gchangeFlag) {
                    display_obj.gchangeFlag = false;
                    String groupname = display_obj.glist.getSelectedItem().toString().trim();
                    String group = "";
                    // A blank group selection is sent as the group "Others".
                    if (groupname.equals("")) {
                        group = "Others";
                    } else {
                        group = groupname;
                    }
                    GroupChange(group);
                }
                if (display_obj.genderFlag) {
                    display_obj.genderFlag = false;
                    String gen = display_obj.gender.getSelectedItem().toString().trim().substring(0, 1);
                    GenderChange(gen);
                }
            }
            // Apply disables itself once the save succeeds; the edit listeners (applyEnable, the
            // broadcast buttons and key presses in the IP field) turn it back on.
            if (_apply) {
                apply.setEnabled(false);
            }
        } catch (Exception e) {
            new writeLog().writeBug(e, "SettingForm.java", "setPreferences");
            e.printStackTrace();
        }
        display_obj.pframe.save();
        // Runs only after the service IP field was edited. A non-empty IP selects server id 1,
        // creates the link server object if it is missing, stops and disconnects it, restarts the
        // service timer and then reconnects to the new address. An empty field signs out of the
        // link server instead.
        if (linkserverFlag) {
            linkserverFlag = false;
            if (!network_obj.serviceField.getText().trim().equals("")) {
                GlobalVar.SERVER_ID = 1;
                if (accessMain.getLSObject() == null) {
                    accessMain.initLinkServer();
                }
                accessMain.getLSObject().StopTimer();
                accessMain.getLSObject().disconnectLinkServer();
                accessMain.SetServiceFlag(false);
                accessMain.StartServiceTimer(1000);
                accessMain.getLSObject().setLinkServer(network_obj.serviceField.getText().trim(), true, false);
                Setting._pref.put("ServiceIp", network_obj.serviceField.getText().trim());
                accessMain.getLSObject().StartTimer();
                accessMain.getLSObject().StartThread();
            } else {
                new LSSignout(accessMain).signoutLS();
            }
            // The tray or main icon is refreshed from GlobalVar.SERVER_ID: 2 shows the link server
            // icon, 3 the remote server icon, and anything else the service icon. closeForm uses
            // the same mapping.
            if (GlobalVar.SERVER_ID == 2) {
                accessMain.setLinkServerIcon();
            } else if (GlobalVar.SERVER_ID == 3) {
                accessMain.setRemoteServerIcon();
            } else {
                accessMain.setServiceIcon();
            }
        }
        // Only Ok releases the form in the main interface; Apply keeps it registered because the
        // window stays open.
        if (!_apply) {
            accessMain.setSettingNull();
        }
        // When lspro is set, the new settings are also pushed to the server whose key the link
        // server object holds. That server's stored IP has its first character removed before use.
        // Any failure, such as a missing user record, is printed and ignored.
        if (GlobalVar.lspro) {
            try {
                UserRecord user_obj = SendUserDetail.user_list.get(accessMain.getLSObject().Server_Key);
                String setting_ip = user_obj.IP.substring(1, user_obj.IP.length());
                AdminToolSetting obj = new AdminToolSetting(false, accessMain);
                obj.setSettingFlag();
                obj.SendUserSettings(setting_ip, user_obj.PORT, accessMain.getLSObject().Server_Key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }    

    /**
     * Builds the broadcast list with its Add and Remove buttons and fills model from the
     * "Broadcast" preference. Both buttons enable Apply as soon as they are pressed, even if
     * nothing ends up changing.
     */
    public JPanel BroadCast() {
        model = new DefaultListModel();
        Font dis_font = new Font("Arial", Font.PLAIN, 12);
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.PAGE_AXIS));
        broadcastAdd = new JButton("   Add   ");
        broadcastAdd.setFont(dis_font);
        // The fixed button width is applied everywhere except on Mac OS, where the default size is
        // kept.
        String osname = System.getProperty("os.name");
        if (!osname.startsWith("Mac")) {
            broadcastAdd.setPreferredSize(new Dimension(83, 25));
        }
        broadcastAdd.setToolTipText("Add IP");
        broadcastList = new JList();
        broadcastList.setFont(dis_font);
        broadcastList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        broadcastList.setToolTipText("Broad Cast IP");
        broadcastList.setModel(model);
        JScrollPane jsp = new JScrollPane(broadcastList);
        jsp.setPreferredSize(new Dimension(414, 70));
        broadcastDelete = new JButton("Remove");
        broadcastDelete.setPreferredSize(new Dimension(75, 26));
        broadcastDelete.setFont(dis_font);
        broadcastDelete.setToolTipText("Remove IP");
        buttons.add(broadcastAdd);
        buttons.add(broadcastDelete);
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(jsp, BorderLayout.CENTER);
        listPanel.add(buttons, BorderLayout.EAST);
        // When the lock preferences set "global", the list and both buttons are disabled so
        // broadcast targets can't be edited.
        if (LockForm.pref.getBoolean("global", false)) {
            broadcastAdd.setEnabled(false);
            broadcastDelete.setEnabled(false);
            broadcastList.setEnabled(false);
        }
        try {
            // The default "ERROR" acts as a marker for a missing preference and is filtered out
            // below, so a missing or empty preference leaves the list empty.
            String temp = Setting._pref.get("Broadcast", "ERROR");
            StringTokenizer token = new StringTokenizer(temp, "$");
            while (token.hasMoreTokens()) {
                String tempstr = token.nextToken();
                if (!tempstr.trim().equals("ERROR")) {
                    model.addElement(tempstr);
                }
            }
        } catch (Exception e) {
        }
        // Add opens the broadcast entry window about 100 px right and 20 px above the list. It is
        // built once and reshown on later clicks.
        broadcastAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                apply.setEnabled(true);
                if (broadcast_obj == null) {
                    broadcast_obj = new BroadcastForm(accessMain);
                    broadcast_obj.designForm(broadcastList.getLocationOnScreen().x + 100, broadcastList.getLocationOnScreen().y - 20);
                } else {
                    broadcast_obj.frame.setVisible(true);
                }
            }
        });
        broadcastDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                apply.setEnabled(true);
                // nothing selected, nothing to remove
                if (broadcastList.getSelectedValue() == null) {
                    return;
                }
                int n = JOptionPane.showConfirmDialog(null, "Are you sure to delete the Selected item(s) " + broadcastList.getSelectedValue().toString().trim() + " ?", "OMessenger", JOptionPane.YES_NO_OPTION);
                // A return value of 0 is JOptionPane.YES_OPTION. "No" or closing the dialog keeps
                // the entry.
                if (n == 0) {
                    try {
                        // The list allows single selection, so this array holds one index and the
                        // loop removes just that entry.
                        int index[] = broadcastList.getSelectedIndices();
                        for (int i = 0; i < index.length; i++) {
                            model.removeElementAt(index[i]);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        return listPanel;
    }

    /**
     * Swaps the Network tab's server image between the connected and disconnected icons. When
     * status is false, the IP field is also cleared. Exceptions, including the one raised when
     * network_obj has not been built yet, are ignored.
     */
    public void setLinkServerIcon(boolean status) {
        if (status) {
            ImageIcon image = new ImageIcon(getClass().getResource("/Image/Service/cserver.GIF"));
            try {
                network_obj.serviceImage.setIcon(image);
            } catch (Exception e) {
            }
        } else {
            ImageIcon image = new ImageIcon(getClass().getResource("/Image/Service/dserver.GIF"));
            try {
                network_obj.serviceImage.setIcon(image);
                network_obj.serviceField.setText("");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Discards edits and hides this window and the lock, broadcast, range and sound child windows,
     * resetting their references so they are rebuilt next time. The main icon is refreshed by
     * server id first, just as in setPreferences.
     */
    public void closeForm() {
        try {
            remote_frame.setVisible(false);
        } catch (Exception e) {
        }
        if (GlobalVar.SERVER_ID == 2) {
            accessMain.setLinkServerIcon();
        } else if (GlobalVar.SERVER_ID == 3) {
            accessMain.setRemoteServerIcon();
        } else {
            accessMain.setServiceIcon();
        }
        Setting.setflag = 0;
        // On first run (register 0) cancelling ends the program, so none of the cleanup below
        // runs.
        if (register == 0) {
            System.exit(0);
        }
        frame.setVisible(false);
        accessMain.setSettingNull();
        if (lock_obj != null) {
            try {
                lock_obj.frame.setVisible(false);
                lock_obj = null;
            } catch (Exception e) {
                lock_obj = null;
            }
        }
        if (broadcast_obj != null) {
            try {
                broadcast_obj.frame.setVisible(false);
                broadcast_obj = null;
            } catch (Exception e) {
                broadcast_obj = null;
            }
        }
        // Besides hiding the range window, this sets the static RangeFlag back to true and drops
        // range_obj.
        if (range_obj != null) {
            try {
                range_obj.frame.setVisible(false);
                RangeSetting.RangeFlag = true;
                range_obj = null;
            } catch (Exception e) {
                range_obj = null;
            }
        }
        if (other_obj.sound_obj != null) {
            try {
                other_obj.sound_obj.frame.setVisible(false);
                other_obj.sound_obj = null;
            } catch (Exception e) {
                other_obj.sound_obj = null;
            }
        }        
    }

    /**
     * Builds a panel with the link server IP field and the chat server account status. The server
     * image shows connected only when SERVER_ID is 2, and the account image shows connected only
     * when it is 3. serviceField and serviceImage here are this form's own fields; MainForm's
     * Network tab uses network_obj's fields instead.
     */
    public JPanel ServicePanel() {
        Font dis_font = new Font("Arial", Font.PLAIN, 12);
        JLabel serviceLabel = new JLabel("OMessenger Server Service");
        serviceLabel.setFont(dis_font);
        serviceLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
        serviceImage = new JLabel();
        serviceImage.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        serviceField = new JTextField(9);
        serviceField.setFont(dis_font);
        String server_ip = Setting._pref.get("ServiceIp", "");
        if (server_ip.trim().equals("")) {
            serviceField.setText("");
        } else {
            serviceField.setText(server_ip.trim());
        }
        if (GlobalVar.SERVER_ID != 2) {
            ImageIcon image = new ImageIcon(getClass().getResource("/Image/Service/dserver.GIF"));
            serviceImage.setIcon(image);
        } else {
            ImageIcon image = new ImageIcon(getClass().getResource("/Image/Service/cserver.GIF"));
            serviceImage.setIcon(image);
        }
        serviceField.requestFocus();
        JLabel serviceLabel1 = new JLabel("OMessenger Server helps to link VPN / Subnetwork users. Provide the IP Address");
        serviceLabel1.setFont(dis_font);
        JLabel serviceLabel2 = new JLabel("where OMessenger Server Service is running.");
        serviceLabel2.setFont(dis_font);
        JPanel descPanel = new JPanel(new GridLayout(0, 1));
        descPanel.add(serviceLabel1);
        descPanel.add(serviceLabel2);
        JLabel ipLabel = new JLabel("OMessenger Server IP Address");
        ipLabel.setFont(dis_font);
        JPanel ipPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ipPanel.add(ipLabel);
        ipPanel.add(serviceField);
        JPanel imagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        imagePanel.add(serviceImage);
        imagePanel.add(descPanel);
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.add(serviceLabel, BorderLayout.WEST);
        titlePanel.add(new line(600), BorderLayout.CENTER);
        JPanel fieldsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fieldsPanel.add(imagePanel);
        fieldsPanel.add(ipPanel);
        JPanel servicePanel = new JPanel(new BorderLayout());
        servicePanel.add(titlePanel, BorderLayout.NORTH);
        servicePanel.add(fieldsPanel, BorderLayout.CENTER);
        servicePanel.setPreferredSize(new Dimension(200, 130));
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(servicePanel, BorderLayout.NORTH);
        JPanel accountTitlePanel = new JPanel(new BorderLayout());
        JLabel lab = new JLabel("OMessenger Chat Server Account");
        lab.setFont(dis_font);
        accountTitlePanel.add(lab, BorderLayout.WEST);
        accountTitlePanel.add(new line(445), BorderLayout.CENTER);
        final JButton server_detail = new JButton("Server Details..");
        server_detail.setFont(dis_font);        
        Server_Status = new JLabel("Use OMessenger Chat Server");
        Server_Status.setPreferredSize(new Dimension(360, 25));
        Server_Status.setFont(dis_font);        
        JPanel accountHeader = new JPanel(new BorderLayout());
        accountHeader.add(accountTitlePanel, BorderLayout.NORTH);
        if (GlobalVar.SERVER_ID == 3) {
            imgStatus = new JLabel(new ImageIcon(getClass().getResource("/Image/Service/cserver_connect.gif")));
        } else {
            imgStatus = new JLabel(new ImageIcon(getClass().getResource("/Image/Service/cserver_dconnect.gif")));
        }
        imgStatus.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(imgStatus, BorderLayout.WEST);
        statusPanel.add(Server_Status, BorderLayout.CENTER);
        statusPanel.add(server_detail, BorderLayout.EAST);
        JPanel accountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        accountPanel.add(accountHeader);
        accountPanel.add(statusPanel);
        mainPanel.add(accountPanel, BorderLayout.CENTER);
        // When the lock preferences set "linkServer", the IP field is made read-only and disabled.
        if (LockForm.pref.getBoolean("linkServer", false)) {
            serviceField.setEditable(false);
            serviceField.setEnabled(false);
        }
        // The server details window is stored in GlobalVar.login_obj. It is created once, placed
        // 350 px left and 220 px above the button, and shown again on later clicks.
        server_detail.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (GlobalVar.login_obj == null) {
                    GlobalVar.login_obj = new RemoteScreen(false, accessMain);
                    GlobalVar.login_obj.RemoteForm(server_detail.getLocationOnScreen().x - 350, server_detail.getLocationOnScreen().y - 220);
                } else {
                    GlobalVar.login_obj.setVisible(true);
                }
            }
        });
        serviceField.requestFocus();
        serviceField.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent ke) {
            }

            @Override
            public void keyTyped(KeyEvent ke) {
            }

            // Every key press, including arrows and Tab, enables Apply. While connected to the
            // roaming account (SERVER_ID 3) the field is cleared with a warning. Otherwise the
            // press marks the link server for reconnection on the next save.
            @Override
            public void keyPressed(KeyEvent ke) {
                apply.setEnabled(true);
                if (GlobalVar.SERVER_ID == 3) {
                    JOptionPane.showMessageDialog(null, "you are connected to Online Roaming Account , Please disconnect it and change Link Server IP !", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
                    serviceField.setText("");
                } else {
                    linkserverFlag = true;
                }
            }
        });
        return mainPanel;
    }

    /**
     * Called by the tab helpers when one of their controls changes, so Apply reflects unsaved
     * edits.
     */
    public void applyEnable() {
        apply.setEnabled(true);
    }

    /**
     * Builds the full list of broadcast targets and hands it to SendUserDetail. The list is the
     * "BroadcastIP" preference entries, then each model entry, then every address inside each
     * range. Only the model text and the range text are written back, as "Broadcast" and "Range".
     * Any exception, for example a malformed range, skips both the send and the preference writes.
     */
    public void ApplyFun() {
        try {
            Vector vec = new Vector();
            // "BroadcastIP" is read here but never written, so its entries always come first in
            // the vector and are kept apart from the user's own list.
            String temp = Setting._pref.get("BroadcastIP", "");
            StringTokenizer defaultIp = new StringTokenizer(temp, "$");
            while (defaultIp.hasMoreTokens()) {
                vec.add(defaultIp.nextToken());
            }
            String tmpbroadcast = "";
            String tempRange = "";
            // Each entry is followed by "$", so two entries a and b are stored as "a$b$". The
            // tokenizer in BroadCast skips the trailing empty piece when reading it back.
            for (int i = 0; i < model.getSize(); i++) {
                tmpbroadcast = tmpbroadcast + model.getElementAt(i).toString().trim() + "$";
                vec.add(model.getElementAt(i).toString().trim());
            }
            for (int i = 0; i < range_obj.RangeModel.getSize(); i++) {
                String tmpRange = range_obj.RangeModel.getElementAt(i).toString().trim();
                tempRange = tempRange + tmpRange.trim() + "$";
                // Each range is "start-end" with dotted addresses. The first three parts of the
                // start address are kept, and only the last part of each end is read. For example
                // "a.b.c.10-a.b.c.12" adds a.b.c.10, a.b.c.11 and a.b.c.12.
                StringTokenizer token = new StringTokenizer(tmpRange, "-");
                String startip = token.nextToken();
                String endip = token.nextToken();
                StringTokenizer token1 = new StringTokenizer(startip, ".");
                StringTokenizer token2 = new StringTokenizer(endip, ".");
                String tempip1 = token1.nextToken();
                // These calls skip the end address's first three parts, so any differences there
                // are ignored and only its last number bounds the loop.
                token2.nextToken();
                String tempip2 = token1.nextToken();
                token2.nextToken();
                String tempip3 = token1.nextToken();
                token2.nextToken();
                String tempip4 = token1.nextToken();
                String tempip5 = token2.nextToken();
                int start = Integer.parseInt(tempip4.trim());
                int end = Integer.parseInt(tempip5.trim());
                // The loop is inclusive at both ends, and a start larger than the end adds nothing
                // for that range.
                for (int j = start; j <= end; j++) {
                    vec.add(tempip1.trim() + "." + tempip2.trim() + "." + tempip3.trim() + "." + j);
                }
            }
            // setBroadCast receives the entries in the order described above and is not checked
            // for duplicates, so an address listed twice is passed twice.
            new SendUserDetail(accessMain).setBroadCast(vec);
            Setting._pref.put("Broadcast", tmpbroadcast);
            Setting._pref.put("Range", tempRange);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}

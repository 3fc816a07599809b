/*
 * Builds the bottom strip of the main window: a row of icon buttons that switch the main view,
 * plus a status line with the user's status, a personal message and a right-hand label. Every user
 * action is passed to the MainInterface held in accessMain, and shared state in GlobalVar (server
 * id, custom status object, remote objects) decides which menu items appear and how a status
 * change is reported. The personal message uses a button and a text field in the same slot,
 * swapping which one is visible, and is seeded from stored preferences at construction. Two popup
 * menus, one with fixed statuses and one with custom statuses from
 * GlobalVar.custom_obj.StatusHash, feed the statusListener and customListener fields.
 */
package mainPage;

import editor.SendUserDetail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import serviceTool.SendMsg;

import settings.OpenBrowser;
import settings.RemoteScreen;

/**
 * Swing panel whose components are all created in initComponents; the listener fields below are
 * instance initializers, so they already exist when the constructor body runs.
 */
public class PnlBottom extends javax.swing.JPanel {

    /**
     * Callback target for every button, popup item and message edit in this panel; handlers call
     * it without a null check, so it must be non-null.
     */
    MainInterface accessMain;

    /**
     * initComponents must run first because the following lines write into lblPersonal and
     * personalMsg, which it creates.
     */
    public PnlBottom(MainInterface accessMain) {
        this.accessMain = accessMain;
        initComponents();

        String personalMessage =
                messenger._pref.get("Personal Message", ""); //Preferences object get value

        // A stored value made only of whitespace counts as no message, so the button shows the
        // placeholder and the text field is left empty.
        if (personalMessage.trim().equals("")) {
            lblPersonal.setText("<" + "Enter Personal Message" + ">");
        } else {
            lblPersonal.setText(personalMessage);
            personalMsg.setText(personalMessage);
        }

        // Only the button form is shown at start; lblPersonalMouseClicked swaps in the text field
        // when the user wants to edit.
        personalMsg.setVisible(false);
        revalidate();

        KeyStroke ctrlH = KeyStroke.getKeyStroke(17, 72);

        btnChat.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrlH, "chat");
        btnChat.getActionMap().put("chat",
                new javax.swing.AbstractAction("chat") {

                    public void actionPerformed(ActionEvent ae) {
                    }
                });

        // F1 with no modifiers opens help; binding it under WHEN_IN_FOCUSED_WINDOW makes it fire
        // whenever the window has focus, not just when btnChat does.
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);

        btnChat.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "help");
        btnChat.getActionMap().put("help",
                new javax.swing.AbstractAction("help") {

                    public void actionPerformed(ActionEvent ae) {
                        new OpenBrowser().OpenHelp();
                    }
                });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        btnNotes = new javax.swing.JButton();
        btnReminder = new javax.swing.JButton();
        btnMail = new javax.swing.JButton();
        btnHelp = new javax.swing.JButton();
        btnChat = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        status = new javax.swing.JLabel();
        btnStatus = new javax.swing.JButton();
        lblPersonal = new javax.swing.JButton();
        personalMsg = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        browselab = new JLabel();

        // The panel is 400 by 60: jPanel1 with the icon buttons takes the centre and jPanel2 (25
        // high) sits at the bottom.
        setPreferredSize(new java.awt.Dimension(400, 60));
        setLayout(new java.awt.BorderLayout());

        // With a null layout each button must get explicit bounds after being added; the buttons
        // end up 50 pixels apart at x 10 (chat), 60 (reminder), 110 (notes), 160 (mail) and 210
        // (help), each 25 by 25.
        jPanel1.setLayout(null);

        btnNotes.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/notes.png"))); // NOI18N
        btnNotes.setToolTipText("Notes");
        btnNotes.setBorderPainted(false);
        btnNotes.setContentAreaFilled(false);
        btnNotes.setFocusPainted(false);
        btnNotes.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnNotesMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnNotesMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnNotesMouseExited(evt);
            }
        });
        jPanel1.add(btnNotes);
        btnNotes.setBounds(110, 5, 25, 25);

        btnReminder.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/Reminder.png"))); // NOI18N
        btnReminder.setToolTipText("Reminder");
        btnReminder.setBorderPainted(false);
        btnReminder.setContentAreaFilled(false);
        btnReminder.setFocusPainted(false);
        btnReminder.setFocusable(false);
        btnReminder.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnReminder.setPreferredSize(new java.awt.Dimension(27, 29));
        btnReminder.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnReminder.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnReminderMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnReminderMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnReminderMouseExited(evt);
            }
        });
        jPanel1.add(btnReminder);
        btnReminder.setBounds(60, 5, 25, 25);

        btnMail.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/mail.png"))); // NOI18N
        btnMail.setToolTipText("Mail");
        btnMail.setBorderPainted(false);
        btnMail.setContentAreaFilled(false);
        btnMail.setFocusPainted(false);
        // The mail button's name is used as a selection flag: the mail click sets it to "Select"
        // and the other navigation clicks reset it to "Unselect".
        btnMail.setName("Unselect");
        btnMail.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnMailMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnMailMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnMailMouseExited(evt);
            }
        });
        jPanel1.add(btnMail);
        btnMail.setBounds(160, 5, 25, 25);

        btnHelp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/help.png"))); // NOI18N
        btnHelp.setToolTipText("Information");
        btnHelp.setBorderPainted(false);
        btnHelp.setContentAreaFilled(false);
        btnHelp.setFocusPainted(false);
        btnHelp.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnHelpMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnHelpMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnHelpMouseExited(evt);
            }
        });
        jPanel1.add(btnHelp);
        btnHelp.setBounds(210, 5, 25, 25);

        btnChat.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/user.png"))); // NOI18N
        btnChat.setToolTipText("User");
        btnChat.setBorderPainted(false);
        btnChat.setContentAreaFilled(false);
        btnChat.setFocusPainted(false);
        btnChat.setFocusable(false);
        btnChat.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnChat.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnChatMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnChatMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnChatMouseExited(evt);
            }
        });
        jPanel1.add(btnChat);
        btnChat.setBounds(10, 5, 25, 25);

        add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setPreferredSize(new java.awt.Dimension(400, 25));
        jPanel2.setLayout(new java.awt.BorderLayout());

        // Left-aligned flow with 5 px horizontal and 2 px vertical gaps, holding in order the
        // status text, its arrow, the personal message (button or field) and the custom-status
        // arrow.
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        // Starts as "Online", the same text setStatus uses for an empty status.
        status.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        status.setText("Online");
        status.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                statusMouseClicked(evt);
            }
        });
        jPanel3.add(status);

        btnStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/down.gif"))); // NOI18N
        btnStatus.setBorderPainted(false);
        btnStatus.setContentAreaFilled(false);
        btnStatus.setFocusPainted(false);
        btnStatus.setPreferredSize(new java.awt.Dimension(20, 20));
        btnStatus.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnStatusMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                btnStatusMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                btnStatusMouseExited(evt);
            }
        });
        jPanel3.add(btnStatus);

        // Despite its name this is a JButton drawn flat in gray so it reads as text but still gets
        // hover and click events.
        lblPersonal.setForeground(new java.awt.Color(111, 111, 111));
        lblPersonal.setBorderPainted(false);
        lblPersonal.setContentAreaFilled(false);
        lblPersonal.setFocusPainted(false);
        lblPersonal.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblPersonal.setMargin(new java.awt.Insets(2, 0, 2, 0));
        lblPersonal.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblPersonalMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                lblPersonalMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                lblPersonalMouseExited(evt);
            }
        });
        jPanel3.add(lblPersonal);

        // Sized to 15 columns; it shares its place in the flow with lblPersonal and only one of
        // the two is visible at a time.
        personalMsg.setColumns(15);
        personalMsg.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                personalMsgFocusGained(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                personalMsgFocusLost(evt);
            }
        });
        personalMsg.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyTyped(java.awt.event.KeyEvent evt) {
                personalMsgKeyTyped(evt);
            }
        });
        jPanel3.add(personalMsg);

        // Looks the same as btnStatus but opens the custom status list (jButton1MouseClicked)
        // instead of the fixed status menu.
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/down.gif"))); // NOI18N
        jButton1.setBorderPainted(false);
        jButton1.setContentAreaFilled(false);
        jButton1.setFocusPainted(false);
        jButton1.setPreferredSize(new java.awt.Dimension(20, 20));
        jButton1.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jButton1MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jButton1MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                jButton1MouseExited(evt);
            }
        });
        jPanel3.add(jButton1);

        jPanel2.add(jPanel3, java.awt.BorderLayout.CENTER);

        browselab.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                browselabMouseClicked(evt);
            }
        });
        // initComponents gives this label no text or icon; it is protected, so code in the same
        // package or subclasses can fill it, and its clicks go to browselabMouseClicked.
        jPanel2.add(browselab, java.awt.BorderLayout.EAST);

        add(jPanel2, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hover pattern used by every flat button here: fill and border are drawn only while the mouse
     * is over the button and removed on exit.
     */
    private void btnChatMouseEntered(java.awt.event.MouseEvent evt) {
        btnChat.setContentAreaFilled(true);
        btnChat.setBorderPainted(true);
    }

    private void btnChatMouseExited(java.awt.event.MouseEvent evt) {
        btnChat.setContentAreaFilled(false);
        btnChat.setBorderPainted(false);
    }

    private void btnReminderMouseEntered(java.awt.event.MouseEvent evt) {
        btnReminder.setContentAreaFilled(true);
        btnReminder.setBorderPainted(true);
    }

    private void btnReminderMouseExited(java.awt.event.MouseEvent evt) {
        btnReminder.setContentAreaFilled(false);
        btnReminder.setBorderPainted(false);
    }

    private void btnNotesMouseEntered(java.awt.event.MouseEvent evt) {
        btnNotes.setContentAreaFilled(true);
        btnNotes.setBorderPainted(true);
    }

    private void btnNotesMouseExited(java.awt.event.MouseEvent evt) {
        btnNotes.setContentAreaFilled(false);
        btnNotes.setBorderPainted(false);
    }

    private void btnMailMouseEntered(java.awt.event.MouseEvent evt) {
        btnMail.setContentAreaFilled(true);
        btnMail.setBorderPainted(true);
    }

    private void btnMailMouseExited(java.awt.event.MouseEvent evt) {
        btnMail.setContentAreaFilled(false);
        btnMail.setBorderPainted(false);
    }

    private void btnHelpMouseEntered(java.awt.event.MouseEvent evt) {
        btnHelp.setContentAreaFilled(true);
        btnHelp.setBorderPainted(true);
    }

    private void btnHelpMouseExited(java.awt.event.MouseEvent evt) {
        btnHelp.setContentAreaFilled(false);
        btnHelp.setBorderPainted(false);
    }

    private void btnStatusMouseEntered(java.awt.event.MouseEvent evt) {
        btnStatus.setContentAreaFilled(true);
        btnStatus.setBorderPainted(true);
    }

    /**
     * Builds a fresh popup on each click, so changes to StatusHash show up the next time the menu
     * opens.
     */
    private void jButton1MouseClicked(java.awt.event.MouseEvent evt) {
        JPopupMenu popup = new JPopupMenu();

        Hashtable statusHash = GlobalVar.custom_obj.StatusHash;

        if (statusHash.size() != 0) {
            // Hashtable enumeration order is not defined, so the custom entries may appear in any
            // order; each item's text is the trimmed key and doubles as its action command for
            // customListener.
            Enumeration keys = statusHash.keys();

            while (keys.hasMoreElements()) {
                JMenuItem statusItem = new JMenuItem(keys.nextElement().toString().trim());
                statusItem.addActionListener(customListener);
                popup.add(statusItem);
            }

            // The separator is added only when there is at least one custom entry, so an empty
            // table gives a menu with just "Custom...".
            popup.addSeparator();
        }

        JMenuItem custom = new JMenuItem("Custom...");
        custom.addActionListener(customListener);
        popup.add(custom);

        // Opened at the click point relative to the clicked button.
        popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private void btnStatusMouseClicked(java.awt.event.MouseEvent evt) {
        showPopup(evt);
    }

    /**
     * Behaviour depends on GlobalVar.SERVER_ID: 1 opens a fixed web address in a browser, 3 shows
     * the remote screen, and any other value does nothing.
     */
    private void browselabMouseClicked(java.awt.event.MouseEvent evt) {
        if (GlobalVar.SERVER_ID == 1) {
            new OpenBrowser().BrowserWin("http://www.product.example");
        } else if (GlobalVar.SERVER_ID == 3) {
            // The RemoteScreen is created once and kept in GlobalVar.login_obj; later clicks just
            // make the same window visible again.
            if (GlobalVar.login_obj == null) {
                GlobalVar.login_obj = new RemoteScreen(false, accessMain);
                GlobalVar.login_obj.RemoteForm(400, 400);
            } else {
                GlobalVar.login_obj.setVisible(true);
            }
        }
    }

    /**
     * Each navigation click other than mail clears the mail selection flag and refreshes the mail
     * icon before asking the main window to switch its panel.
     */
    private void btnChatMouseClicked(java.awt.event.MouseEvent evt) {
        btnMail.setName("Unselect");
        setMailIcon();

        accessMain.showUserPanel();
    }

    private void btnHelpMouseClicked(java.awt.event.MouseEvent evt) {
        btnMail.setName("Unselect");
        setMailIcon();

        accessMain.showInformation();
    }

    private void btnNotesMouseClicked(java.awt.event.MouseEvent evt) {
        btnMail.setName("Unselect");
        setMailIcon();

        accessMain.showNotes();
    }

    private void btnReminderMouseClicked(java.awt.event.MouseEvent evt) {
        btnMail.setName("Unselect");
        setMailIcon();

        accessMain.showReminder();
    }

    /**
     * The mail click sets the flag to "Select" and then refreshes the icon, which may also notify
     * the tray when no mail is waiting.
     */
    private void btnMailMouseClicked(java.awt.event.MouseEvent evt) {
        btnMail.setName("Select");
        setMailIcon();

        accessMain.showMail();
    }

    /**
     * Called for each typed character; it limits length and treats Enter as "submit".
     */
    private void personalMsgKeyTyped(java.awt.event.KeyEvent evt) {
        String msg = personalMsg.getText().trim();
        // Once the trimmed text has 100 or more characters the typed character is consumed, so a
        // 100-character message cannot grow; this check does not stop the Enter handling below.
        if (msg.length() >= 100) {
            evt.consume();
        }

        // Enter sends the trimmed message, then personalMsgFocusLost is called directly with null
        // to swap back to the button; that method does not read its argument.
        switch (evt.getKeyChar()) {
            case KeyEvent.VK_ENTER: //Enter Key code
                accessMain.SendPersonalMsg(personalMsg.getText().trim());
                personalMsgFocusLost(null);
                break;
        }
    }

    /**
     * Clears the field only if it holds exactly the placeholder text, so the user does not have to
     * delete it before typing.
     */
    private void personalMsgFocusGained(java.awt.event.FocusEvent evt) {
        String msg = personalMsg.getText().trim();
        if (msg.equals("<Enter Personal Message>")) {
            personalMsg.setText("");
        }
    }

    private void btnStatusMouseExited(java.awt.event.MouseEvent evt) {
        btnStatus.setContentAreaFilled(false);
        btnStatus.setBorderPainted(false);
    }

    private void jButton1MouseEntered(java.awt.event.MouseEvent evt) {
        jButton1.setContentAreaFilled(true);
        jButton1.setBorderPainted(true);
    }

    private void jButton1MouseExited(java.awt.event.MouseEvent evt) {
        jButton1.setContentAreaFilled(false);
        jButton1.setBorderPainted(false);
    }

    private void statusMouseClicked(java.awt.event.MouseEvent evt) {
        showPopup(evt);
    }

    /**
     * Hides the field, shows the button again and sends the trimmed text in both branches; only
     * the button's caption differs.
     */
    private void personalMsgFocusLost(java.awt.event.FocusEvent evt) {
        personalMsg.setVisible(false);
        lblPersonal.setVisible(true);

        String msg = personalMsg.getText().trim();
        // An empty message puts the placeholder back on the button while sending an empty string,
        // which lets the user clear a message.
        if (msg.equals("")) {
            lblPersonal.setText("<" + "Enter Personal Message" + ">");
            accessMain.SendPersonalMsg(personalMsg.getText().trim());
        } else {
            lblPersonal.setText(msg);
            accessMain.SendPersonalMsg(personalMsg.getText().trim());
        }
    }

    /**
     * Swaps the button for the editable field, selects its text from 0 to the trimmed length and
     * focuses it so typing replaces the old message.
     */
    private void lblPersonalMouseClicked(java.awt.event.MouseEvent evt) {
        lblPersonal.setVisible(false);
        personalMsg.setVisible(true);

        int len = personalMsg.getText().trim().length();
        personalMsg.setSelectionStart(0);
        personalMsg.setSelectionEnd(len);
        personalMsg.requestFocus();
    }

    /**
     * Besides the hover look, the button is marked selected while the mouse is over it and
     * unmarked on exit.
     */
    private void lblPersonalMouseEntered(java.awt.event.MouseEvent evt) {
        lblPersonal.setBorderPainted(true);
        lblPersonal.setContentAreaFilled(true);
        lblPersonal.setSelected(true);
    }

    private void lblPersonalMouseExited(java.awt.event.MouseEvent evt) {
        lblPersonal.setBorderPainted(false);
        lblPersonal.setContentAreaFilled(false);
        lblPersonal.setSelected(false);
    }

    /**
     * Builds the fixed status menu each time it is opened; every item goes to statusListener,
     * which reads the item's text as the command.
     */
    private void showPopup(java.awt.event.MouseEvent evt) {
        JPopupMenu popup = new JPopupMenu();

        JMenuItem online = new JMenuItem("Online");
        JMenuItem idle = new JMenuItem("Idle");
        JMenuItem stepped = new JMenuItem("Stepped Out");
        JMenuItem lunch = new JMenuItem("Lunch");
        JMenuItem meeting = new JMenuItem("Meeting");
        JMenuItem busy = new JMenuItem("Busy");

        online.addActionListener(statusListener);
        idle.addActionListener(statusListener);
        stepped.addActionListener(statusListener);
        lunch.addActionListener(statusListener);
        meeting.addActionListener(statusListener);
        busy.addActionListener(statusListener);

        popup.add(online);
        popup.addSeparator();
        popup.add(idle);
        popup.add(stepped);
        popup.add(lunch);
        popup.add(meeting);
        popup.add(busy);

        // "Sign Out" is offered only when SERVER_ID is 3, after its own separator.
        if (GlobalVar.SERVER_ID == 3) {
            JMenuItem signout = new JMenuItem("Sign Out");
            signout.addActionListener(statusListener);
            popup.addSeparator();
            popup.add(signout);
        }

        // Opened at the click point, whether the click came from the status text or its arrow.
        popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Picks the mail icon from the main window's mail state: empty mail gives the plain icon and
     * tells the tray there is no new mail, otherwise the filled icon is shown.
     */
    protected void setMailIcon() {
        if (accessMain.isMailEmpty()) {
            ImageIcon img = new ImageIcon(getClass().getResource("/Image/mail.png"));
            btnMail.setIcon(img);
            accessMain.setTrayMail(true);
        } else {
            ImageIcon img = new ImageIcon(getClass().getResource("/Image/mailf.png"));
            btnMail.setIcon(img);
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Public Methods ">
    public void setMailNotify() {
        // Sets the filled mail icon directly, without asking whether mail is empty, so it can be
        // called when new mail arrives.
        ImageIcon img = new ImageIcon(getClass().getResource("/Image/mailf.png"));
        btnMail.setIcon(img);
    }

    /**
     * Reads the text field, not the button caption, so when only the placeholder is shown this
     * returns an empty string.
     */
    public String getPersonalMsg() {
        return personalMsg.getText().trim();
    }

    /**
     * Any non-empty argument is treated as idle: "" gives "Online", while "x" or "Busy" both give
     * "Idle"; the label and GlobalVar.custom_obj.statusValue are kept equal.
     */
    public void setStatus(String _status) {
        if (_status.equals("")) {
            status.setText("Online");
            GlobalVar.custom_obj.statusValue = "Online";
        } else {
            status.setText("Idle");
            GlobalVar.custom_obj.statusValue = "Idle";
        }
    }

    /**
     * Returns the trimmed text of the status label, which statusListener and setStatus keep up to
     * date.
     */
    public String getStatus() {
        return status.getText().trim();
    }
    // </editor-fold>

    //Custom Listener
    ActionListener customListener =
            new ActionListener() {

                // Handles items from the custom status popup: "Custom..." opens the custom status
                // frame, and any other item becomes the personal message.
                public void actionPerformed(ActionEvent ae) {
                    String cmd = ae.getActionCommand().trim();
                    if (cmd.equals("Custom...")) {
                        GlobalVar.custom_obj.showFrame();
                    } else {
                        // A chosen custom status is shown in both the field and the button so the
                        // two stay in step, then sent like a typed message.
                        personalMsg.setVisible(false);
                        lblPersonal.setVisible(true);

                        personalMsg.setText(cmd);
                        lblPersonal.setText(cmd);
                        accessMain.SendPersonalMsg(cmd);
                    }
                }
            };

    //Status Listener
    ActionListener statusListener =
            new ActionListener() {

                // Handles the fixed status menu: Sign Out signs out, anything else updates the
                // status text and reports it in the way GlobalVar.SERVER_ID selects.
                public void actionPerformed(ActionEvent ae) {
                    String cmd = ae.getActionCommand();
                    String user_status = "";

                    if (cmd.trim().equals("Sign Out")) {
                        accessMain.Signout(false, "");
                    } else {
                        String statusVar = "";

                        // Online sends an empty code and clears the idle image; Idle also calls
                        // setIdleState; every other status only sets the idle image, and both
                        // non-online paths keep the full text in user_status.
                        if (cmd.trim().equals("Online")) {
                            statusVar = "";
                            accessMain.setIdleImg(false);
                        } else if (cmd.trim().equals("Idle")) {
                            user_status = cmd;
                            accessMain.setIdleState();
                            // The code is the first letter of the command, for example "Idle"
                            // gives "I", "Stepped Out" gives "S" and "Busy" gives "B".
                            statusVar = cmd.substring(0, 1);
                            accessMain.setIdleImg(true);
                        } else {
                            user_status = cmd;
                            statusVar = cmd.substring(0, 1);
                            accessMain.setIdleImg(true);
                        }

                        // The label shows the full command text, while only the one-letter code is
                        // sent.
                        status.setText(cmd);
                        //Report to server
                        int ServerID = GlobalVar.SERVER_ID;

                        // For server id 2 the local user's record in SendUserDetail.user_list is
                        // found by the trimmed server key, its STATUS updated and put back, then a
                        // status message is packed and sent and the user tree is redrawn.
                        if (ServerID == 2) {
                            String local_key = accessMain.getLSObject().Server_Key.trim();

                            UserRecord user_obj = SendUserDetail.user_list.get(local_key);
                            user_obj.STATUS = user_status;
                            SendUserDetail.user_list.put(local_key, user_obj);

                            // Message format is a fixed leading character, the key, the separator
                            // "<D<" and the code, so key "abc" with Busy gives that character
                            // followed by "abc<D<B".
                            String cst = "\06" + local_key + "<D<" + statusVar;
                            new SendMsg(accessMain).Pack(6, "", cst, false, false, false);
                            accessMain.treeRenderer(false);
                        }//RemoteServer
                        else if (ServerID == 3) {
                            // For server id 3 the same record update is done under the remote key
                            // from GlobalVar.rs_obj, and the message is sent with a different
                            // leading character and Pack arguments.
                            String local_key = GlobalVar.rs_obj.remoteKey.trim();

                            UserRecord user_obj = SendUserDetail.user_list.get(local_key);
                            user_obj.STATUS = user_status;
                            SendUserDetail.user_list.put(local_key, user_obj);

                            String csr = "\07" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + statusVar;
                            new SendMsg(accessMain).Pack(4, "", csr, true, false, false);
                            accessMain.treeRenderer(false);
                        } else {
                            String cst = "\06K" + GlobalVar.ip.trim() + ":14110" + "<D<" + statusVar.trim();
                            new SendUserDetail(accessMain).send(cst);
                        }
                        // Keeps the custom status object's stored value equal to the label after
                        // every status change except Sign Out.
                        GlobalVar.custom_obj.statusValue = status.getText().trim();
                    }
                }
            };
    // Variables declaration - do not modify
    protected javax.swing.JLabel browselab;
    private javax.swing.JButton btnChat;
    private javax.swing.JButton btnHelp;
    private javax.swing.JButton btnMail;
    private javax.swing.JButton btnNotes;
    private javax.swing.JButton btnReminder;
    private javax.swing.JButton btnStatus;
    private javax.swing.JButton jButton1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    /**
     * Declared as a button, not a label, so it can show hover feedback and receive clicks.
     */
    private javax.swing.JButton lblPersonal;
    private javax.swing.JTextField personalMsg;
    /**
     * Holds the current status text read by getStatus and written by setStatus and statusListener.
     */
    private javax.swing.JLabel status;
    // End of variables declaration//GEN-END:variables
}

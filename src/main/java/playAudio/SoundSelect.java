package playAudio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import mainPage.GlobalVar;

/**
 * @(#)SoundSelect.java
 * This is the user-interface design for sound Select
 */
public class SoundSelect {

    /**
     * Variable declaration start here.
     */
    static final long serialVersionUID = 0L;
    //** flag is true initially and false while SoundFrame is open.
    public boolean flag = true;
    //** loginPath, logoutPath and messagePath are Text Field 
    //** that shows sound's path
    JTextField loginPath, logoutPath, messagePath;
    //** "restore" text pane is on bottom that clears the sound paths
    JTextPane restore;
    //** _pref is Preferences that stores values uniquely
    Preferences _pref;
    //** login, logout and message are label that shows heading
    JLabel login, logout, message;
    //** LoginPlay, LogoutPlay and MessagePlay are Button that plays sound
    JButton LoginPlay, Logindialog, LogoutPlay, Logoutdialog,
            MessagePlay, Messagedialog, ok, cancel;
    //** set is attribute set that sets underline on "restore" pane
    SimpleAttributeSet set;
    /**
     * frame is JFrame which show frame.
     */
    public JFrame frame;

    /**
     * Constructor that initializes Preferences.
     */
    public SoundSelect() {
        // Settings are kept in the per-user node for this package; the system node is used only if
        // the user node throws.
        try {
            _pref = Preferences.userNodeForPackage(this.getClass());
        } // or if user node isn't available:
        catch (Exception e) {
            _pref = Preferences.systemNodeForPackage(this.getClass());
        }
    }

    /**
     * SoundFrame is function initializes variables, controls and shows frame
     */
    public void SoundFrame(final int x, final int y) {
        // flag stops a second frame from being built while one is open. It is cleared here and set
        // again on OK, Cancel or window close. The else branch brings the open frame forward.
        if (flag) {
            flag = false;
            Font f = new Font("Arial", Font.PLAIN, 13);
            frame = new JFrame("Select Sound Files");
            ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/Mail/sound.gif"));
            frame.setIconImage(frameImg.getImage());
            frame.setResizable(false);
            // The frame is placed relative to the caller's x, y and has a fixed 450x165 size. It
            // uses a null layout, so every child below needs absolute bounds.
            frame.setBounds(x + 25, y + 100, 450, 165);
            frame.setLayout(null);
            frame.setBackground(new java.awt.Color(236, 236, 236));
            login = new JLabel("Login");
            login.setFont(f);
            loginPath = new JTextField(25);
            loginPath.setFont(f);
            // The path fields are read-only; they change only through the "..." dialogs or Restore
            // Default.
            loginPath.setEditable(false);
            // Initial text comes from the stored preferences, not GlobalVar, so it shows what OK
            // last saved.
            loginPath.setText(_pref.get("LoginAudio", ""));
            // One icon instance is shared by all three play buttons.
            ImageIcon img = new ImageIcon(getClass().getResource("/Image/play.gif"));
            LoginPlay = new JButton(img);
            Logindialog = new JButton("...");
            logout = new JLabel("Logout");
            logout.setFont(f);
            logoutPath = new JTextField(25);
            logoutPath.setFont(f);
            logoutPath.setEditable(false);
            logoutPath.setText(_pref.get("LogoutAudio", ""));
            LogoutPlay = new JButton(img);
            Logoutdialog = new JButton("...");
            message = new JLabel("Message");
            message.setFont(f);
            messagePath = new JTextField(25);
            messagePath.setEditable(false);
            messagePath.setFont(f);
            messagePath.setText(_pref.get("MessageAudio", ""));
            MessagePlay = new JButton(img);
            Messagedialog = new JButton("...");
            ok = new JButton("OK");
            ok.setFont(f);
            cancel = new JButton("Cancel");
            cancel.setFont(f);
            restore = new JTextPane();
            restore.setEditable(false);
            restore.setBackground(new java.awt.Color(236, 236, 236));
            set = new SimpleAttributeSet();
            StyleConstants.setForeground(set, Color.blue);
            // The same attribute set is later reused by the hover handler, so it keeps the blue
            // foreground while the underline is toggled.
            restore.setParagraphAttributes(set, true);
            restore.setText("Restore Default");
            addComponent(frame, login, 7, 10, 70, 20);
            addComponent(frame, loginPath, 68, 10, 302, 22);
            addComponent(frame, LoginPlay, 380, 10, 25, 22);
            addComponent(frame, Logindialog, 415, 10, 25, 22);
            addComponent(frame, logout, 7, 42, 70, 20);
            addComponent(frame, logoutPath, 68, 42, 302, 22);
            addComponent(frame, LogoutPlay, 380, 42, 25, 22);
            addComponent(frame, Logoutdialog, 415, 42, 25, 22);
            addComponent(frame, message, 7, 74, 70, 20);
            addComponent(frame, messagePath, 68, 74, 302, 22);
            addComponent(frame, MessagePlay, 380, 74, 25, 22);
            addComponent(frame, Messagedialog, 415, 74, 25, 22);
            addComponent(frame, Messagedialog, 415, 74, 25, 22);
            addComponent(frame, ok, 270, 105, 80, 30);
            addComponent(frame, cancel, 360, 105, 80, 30);
            addComponent(frame, restore, 15, 115, 110, 20);
            frame.setVisible(true);
            restore.addMouseListener(new MouseAdapter() {

                public void mouseEntered(MouseEvent me) {
                    // Changing the underline on the shared set has no effect until the set is
                    // reapplied to the pane.
                    StyleConstants.setUnderline(set, true);
                    restore.setParagraphAttributes(set, true);
                    restore.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                public void mouseExited(MouseEvent me) {
                    StyleConstants.setUnderline(set, false);
                    restore.setParagraphAttributes(set, true);
                    restore.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

                public void mousePressed(MouseEvent me) {
                    // Only the fields are cleared; nothing is stored until OK. A blank path means
                    // the bundled default sound.
                    loginPath.setText("");
                    logoutPath.setText("");
                    messagePath.setText("");
                }
            });
            frame.addWindowListener(new WindowAdapter() {

                public void windowClosing(WindowEvent we) {
                    // Closing the window saves nothing. Resetting flag makes the next SoundFrame
                    // call build a new frame, reloaded from preferences.
                    frame.dispose();
                    flag = true;
                }
            });
            Logindialog.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    Dialogbox(1);//Method Dialogbox with param 1 is called if Login dialog clicked
                }
            });
            Logoutdialog.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    Dialogbox(2);//Method Dialogbox with param 2 is called if Logout dialog clicked
                }
            });
            Messagedialog.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    Dialogbox(3);//Method Dialogbox with param 3 is called if Message dialog clicked
                }
            });
            cancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // Unsaved edits are dropped, because the next open builds a new frame from
                    // preferences.
                    frame.dispose();//dispose frame if cancel is clicked
                    flag = true;
                }
            });
            LoginPlay.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // Plays whatever the field shows, including a path not yet saved with OK, so a
                    // choice can be previewed.
                    PlayAudio(loginPath.getText(), 1);/*Play Login sound if Login Play button
                     * is clicked, PlayAudio is a method with first param
                     * is path and second is define that it is Login*/
                }
            });
            LogoutPlay.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    PlayAudio(logoutPath.getText(), 2);/*Play Logout sound if Logout Play button
                     * is clicked, PlayAudio is a method with first param
                     * is path and second is define that it is Logout*/
                }
            });
            MessagePlay.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    PlayAudio(messagePath.getText(), 3);/*Play Message sound if Message Play button
                     * is clicked, PlayAudio is a method with first param
                     * is path and second is define that it is A Message*/
                }
            });
            ok.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // The trimmed paths go both to preferences, for the next start, and to
                    // GlobalVar, so OutlookAudio uses them at once.
                    _pref.put("LoginAudio", loginPath.getText().trim());/*Text
                     * on login text field is stored on Preferences with key
                     * LoginAudio*/
                    _pref.put("LogoutAudio", logoutPath.getText().trim());/*Text
                     * on logout text field is stored on Preferences with key
                     * LogoutAudio*/
                    _pref.put("MessageAudio", messagePath.getText().trim());/*Text
                     * on message text field is stored on Preferences with key
                     * MessageAudio*/
                    GlobalVar.lgnSound = loginPath.getText().trim();//Global Login Sound is set
                    GlobalVar.loutSound = logoutPath.getText().trim();//Global Logout Sound is set
                    GlobalVar.msgSound = messagePath.getText().trim();//Global Message Sound is set
                    frame.dispose();//Sound Frame is disposed when OK pressed
                    flag = true;//flag is set true 
                }
            });
        } else {
            try {
                // Reached only while a frame built earlier is still open (flag false).
                frame.requestFocus();
                frame.setVisible(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * addComponent is method used to reduce tedious work, this sets boundary of
     * component when placing component on specified Container
     */
    private void addComponent(Container container, Component c, int x, int y,
            int width, int height) {
        // Bounds must be set because the containers here use a null layout.
        c.setBounds(x, y, width, height);
        container.add(c);
    }

    /**
     * Dialogbox is Method that opens a dialog box to choose sound file and
     * shows selected sound file path on specified textField.
     */
    public void Dialogbox(int which) {
        // The FileDialog is modal, so setVisible blocks until the user picks a file or cancels.
        // getFile returns null on cancel, which leaves the field unchanged.
        FileDialog c = new FileDialog(frame, "Open");
        c.setVisible(true);
        String fname = c.getFile();
        if (fname != null) {
            // which: 1 means login, 2 means logout, and any other value means message. For
            // example, directory "/home/u/snd/" and file "a.wav" give "/home/u/snd/a.wav".
            if (which == 1) {
                loginPath.setText(c.getDirectory() + fname);
            } else if (which == 2) {
                logoutPath.setText(c.getDirectory() + fname);
            } else {
                messagePath.setText(c.getDirectory() + fname);
            }
        }
    }

    /**
     * PlayAudio is a Method that plays sound with its param of path of file and
     * what is sound type that is login, logout or message
     */
    public void PlayAudio(String path, int which) {
        try {
            // A blank path selects the bundled clip with the same mapping: 1 login, 2 logout,
            // anything else message.
            if (path.trim().equals("")) {
                URL url;
                if (which == 1) {
                    url = OutlookAudio.class.getResource("/audio/Login.wav");
                } else if (which == 2) {
                    url = OutlookAudio.class.getResource("/audio/Logout.wav");
                } else {
                    url = OutlookAudio.class.getResource("/audio/Message.wav");
                }
                // An OutlookAudio instance is created only because play is an inner class and
                // needs an enclosing instance.
                new OutlookAudio().new play(url);
            } else {
                URL url = new URL("file:///" + path);
                new OutlookAudio().new play(url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * SetAudioPath is a Method that loads the stored sound paths from
     * Preferences into the global variables.
     */
    public void SetAudioPath() {
        // A missing key yields "", which the players treat as the bundled default sound.
        GlobalVar.lgnSound = _pref.get("LoginAudio", "");//Login sound values taken from Preferences
        GlobalVar.loutSound = _pref.get("LogoutAudio", "");//Logout sound values taken from Preferences
        GlobalVar.msgSound = _pref.get("MessageAudio", "");//Message sound values taken from Preferences
    }

}

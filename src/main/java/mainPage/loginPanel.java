/*
 * Swing panel that collects a username and password, saves or clears them in Setting._pref, and
 * sends a login request through the main window's link-server object. One button does two jobs: it
 * signs in, then its text turns to "Cancel" and the next press signs out. A grey placeholder text
 * field sits at the same bounds as the real password field, and focus handlers swap which of the
 * two is visible. The constructor must run initComponents before it touches any field, and it
 * creates a Setting before reading Setting._pref.
 */
package mainPage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import serviceTool.LSSignout;

import settings.Setting;

/**
 * Login panel with username and password fields, an option to save the
 * credentials and a link to the network settings.
 */

public class loginPanel extends JPanel {

    /**
     * Main window the panel calls back into for the link-server object, the login flag, the
     * sign-out service and redisplaying the login form.
     */
    MainInterface accessMain;
    /**
     * Chooses which login request signInLSPro builds: when true, the username and password go
     * through the link-server's crypt object and the message starts with a different leading
     * character; the value is also passed to showLoginForm on cancel.
     */
    private boolean encrypt = false;
    // Variables declaration - do not modify
    private JButton btnSignin;
    private JLabel connectionInfo;
    private JLabel jLabel1;
    /**
     * Placeholder shown in place of the password field (same bounds 10,120,200,20) while the
     * password is empty or hidden.
     */
    private JTextField jTextField1;
    private JPasswordField password;
    private JCheckBox savePassword;
    private JLabel setting;
    private JTextField txtUsername;

    // End of variables declaration

    public loginPanel(MainInterface accessMain) {
        this.accessMain = accessMain;
        initComponents();
        new Setting(accessMain);
        // "LSSave" is true only when the last accepted sign-in had Save Password checked; then the
        // saved credentials are shown in plain black text instead of the grey placeholder.
        boolean _savePassword = Setting._pref.getBoolean("LSSave", false);
        if (_savePassword) {
            savePassword.setSelected(true);
            Font f = new Font("Tahoma", 0, 11);
            txtUsername.setFont(f);
            txtUsername.setForeground(Color.black);

            txtUsername.setText(Setting._pref.get("LSUsername", ""));
            password.setFont(f);
            password.setForeground(Color.black);
            password.setText(Setting._pref.get("LSPassword", ""));
            // The real password field holds saved text, so the placeholder on top of it is hidden.
            jTextField1.setVisible(false);
        } else {
            // Hidden so the placeholder shows in its place until it gains focus.
            password.setVisible(false);
        }
        setting.setText("<html><u>Network Settings</u></html>");

        //Action for Enter key (Sign In)
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Enter anywhere in the window call signIn, exactly like a
        // click, including while the button reads "Cancel".
        btnSignin.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "enter");
        btnSignin.getActionMap().put("enter", new AbstractAction("enter") {
            public void actionPerformed(ActionEvent ae) {
                signIn();
            }
        });
    }

    /**
     * The button text decides the action: "Sign In" locks the fields and submits; any other text
     * (set to "Cancel" by signInLSPro) unlocks the fields, resets the button, sets the login flag,
     * signs out and shows the login form again.
     */
    private void signIn() {

        if (btnSignin.getText().trim().equals("Sign In")) {
            txtUsername.setEnabled(false);
            txtUsername.setBackground(Color.white);
            password.setEnabled(false);
            password.setBackground(Color.white);
            // signInLSPro overwrites this with 1 when no link-server object exists yet.
            GlobalVar.SERVER_ID = 2;
            signInLSPro();
        } else {

            txtUsername.setEnabled(true);
            password.setEnabled(true);
            setBtnSignin();
            accessMain.setLoginFlag(true);
            new LSSignout(accessMain).signoutLSPro();
            accessMain.showLoginForm(encrypt);
        }
    }

    /**
     * Unlocks the fields that signIn disabled, used when validation fails so the user can correct
     * them.
     */
    protected void setComponentEnable() {
        txtUsername.setEnabled(true);
        password.setEnabled(true);
    }

    public void setBtnSignin() {
        btnSignin.setText("Sign In");
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public boolean getEncrypt() {
        return encrypt;
    }

    /**
     * Validation order: with an empty password the password warning wins, even if the username is
     * also missing; a username still equal to the placeholder "Username" counts as missing.
     * Example: username "Username", password "abc" gives "User Name is required!".
     */
    private void signInLSPro() {
        String username = txtUsername.getText().trim();
        char[] c = password.getPassword();
        String _password = new String(c);

        if (accessMain.getLSObject() != null) {
            // Set on an existing link object before validation, so it is set even when the input
            // is rejected.
            accessMain.getLSObject().sPasswordFlag = true;
        }
        if (!username.equals("") && !_password.equals("") && !username.equals("Username")) {
            // From here the button reads "Cancel", so the next signIn call takes the sign-out
            // branch.
            btnSignin.setText("Cancel");
            btnSignin.revalidate();

            // The credentials are written or blanked on each accepted submit, so unchecking the
            // box clears what was saved earlier.
            if (savePassword.isSelected()) {
                Setting._pref.putBoolean("LSSave", true);
                Setting._pref.put("LSUsername", username);
                Setting._pref.put("LSPassword", _password);
            } else {
                Setting._pref.putBoolean("LSSave", false);
                Setting._pref.put("LSUsername", "");
                Setting._pref.put("LSPassword", "");
            }
            // An existing link object gets the login request directly; otherwise one is created,
            // given the credentials and started.
            if (accessMain.getLSObject() != null) {
                String personalMsg = messenger._pref.get("Personal Message", "");
                String status = GlobalVar.custom_obj.statusValue;
                String statusmsg = "";
                // "Online" is sent as an empty status; any other status is sent trimmed, e.g. "
                // Away " becomes "Away".
                if (status.trim().equalsIgnoreCase("Online")) {
                    statusmsg = "";
                } else {
                    statusmsg = status.trim();
                }
                // Login request fields are separated by "<D<"
                if (encrypt) {
                    try {
                        byte[] _uname = accessMain.getLSObject().crypt_obj.encrypt(username.getBytes(messenger.ENCODE), true);
                        byte[] _pass = accessMain.getLSObject().crypt_obj.encrypt(_password.getBytes(messenger.ENCODE), true);

                        // ISO-8859-1 maps each byte to one char, so the encrypted bytes carry over
                        // into the string unchanged.
                        String uname = new String(_uname, messenger.ENCODE);
                        String pass = new String(_pass, messenger.ENCODE);

                        // Field order: hname, "K" plus ip, uname, dname, gname, status, gender,
                        // local time, version, "F", an empty field, personal message, user name,
                        // password; only the leading character and the credential encoding differ
                        // from the plain branch.
                        String lgn = ((char) 182) + GlobalVar.hname + "<D<" + "K" + GlobalVar.ip + "<D<" + GlobalVar.uname + "<D<" + GlobalVar.dname + "<D<" + GlobalVar.gname + "<D<" + statusmsg + "<D<" + GlobalVar.gender + "<D<" + accessMain.getLocalTime() + "<D<" + GlobalVar.version + "<D<" + "F" + "<D<" + "<D<" + personalMsg + "<D<" + uname + "<D<" + pass;

                        accessMain.getLSObject().setUser(username, _password);
                        accessMain.getLSObject().send(lgn);
                    } catch (Exception e) {
                        // If encryption throws, the request is not sent, and the button stays
                        // "Cancel".
                        e.printStackTrace();
                    }
                } else {
                    String lgn = ((char) 2) + GlobalVar.hname + "<D<" + "K" + GlobalVar.ip + "<D<" + GlobalVar.uname + "<D<" + GlobalVar.dname + "<D<" + GlobalVar.gname + "<D<" + statusmsg + "<D<" + GlobalVar.gender + "<D<" + accessMain.getLocalTime() + "<D<" + GlobalVar.version + "<D<" + "F" + "<D<" + "<D<" + personalMsg + "<D<" + username + "<D<" + _password;

                    accessMain.getLSObject().setUser(username, _password);
                    accessMain.getLSObject().send(lgn);
                }
            } else {
                GlobalVar.SERVER_ID = 1;
                if (accessMain.getLSObject() == null) {
                    accessMain.initLinkServer();
                }
                // The credentials are stored on the new link object before its timer and thread
                // are started.
                accessMain.getLSObject().setSignin();
                accessMain.getLSObject().setUser(username, _password);

                accessMain.SetServiceFlag(false);
                accessMain.StartServiceTimer(1000);

                // Link-server address from the "ServiceIp" preference, trimmed; an empty string
                // when unset.
                String linkip = Setting._pref.get("ServiceIp", "");
                accessMain.getLSObject().setLinkServer(linkip.trim(), true, false);
                accessMain.getLSObject().StartTimer();
                accessMain.getLSObject().StartThread();
            }


        } else if (_password.equals("")) {
            JOptionPane.showMessageDialog(this, "Password is required!", "OMessenger", JOptionPane.WARNING_MESSAGE);
            setComponentEnable();
            // Focusing the placeholder makes its focus handler reveal and focus the real password
            // field.
            jTextField1.requestFocus();
        } else {
            JOptionPane.showMessageDialog(this, "User Name is required!", "OMessenger", JOptionPane.WARNING_MESSAGE);
            setComponentEnable();
            txtUsername.requestFocus();
        }
    }

    /**
     * Shows connection or authentication status text below the button.
     */
    public void setAuthentication(String info) {
        connectionInfo.setText(info);
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        txtUsername = new JTextField();
        password = new JPasswordField();
        savePassword = new JCheckBox();
        btnSignin = new JButton();
        connectionInfo = new JLabel();
        jTextField1 = new JTextField();
        setting = new JLabel();

        setBackground(new Color(255, 255, 255));
        // With no layout manager, the setBounds calls alone place each child, which is what lets
        // the password field and its placeholder overlap exactly.
        setLayout(null);

        jLabel1.setFont(new Font("Tahoma", 1, 11));
        jLabel1.setForeground(new Color(153, 153, 153));
        jLabel1.setText("Sign In");
        add(jLabel1);
        jLabel1.setBounds(10, 55, 100, 20);

        // Style 2 is Font.ITALIC: grey italic text marks the placeholder; the focus handlers
        // switch it to plain black.
        txtUsername.setFont(new Font("Tahoma", 2, 11));
        txtUsername.setForeground(new Color(153, 153, 153));
        txtUsername.setText("Username");
        txtUsername.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                txtUsernameFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                txtUsernameFocusLost(evt);
            }
        });

        add(txtUsername);
        txtUsername.setBounds(10, 90, 200, 20);

        password.setCursor(new Cursor(Cursor.TEXT_CURSOR));

        password.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                passwordFocusLost(evt);
            }
        });
        add(password);
        password.setBounds(10, 120, 200, 20);

        savePassword.setBackground(new Color(255, 255, 255));
        savePassword.setText("Save Password");

        add(savePassword);
        savePassword.setBounds(6, 150, 200, 23);

        btnSignin.setText("Sign In");
        btnSignin.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnSigninActionPerformed(evt);
            }
        });
        add(btnSignin);
        btnSignin.setBounds(115, 190, 90, 25);

        add(connectionInfo);
        connectionInfo.setBounds(10, 230, 370, 20);

        jTextField1.setFont(new Font("Tahoma", 2, 11));
        jTextField1.setForeground(new Color(153, 153, 153));
        jTextField1.setText("Password");
        jTextField1.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextField1FocusGained(evt);
            }
        });

        add(jTextField1);
        jTextField1.setBounds(10, 120, 200, 20);

        setting.setForeground(new Color(128, 128, 128));
        setting.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent evt) {
                settingMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                settingMouseExited(evt);
            }

            public void mouseClicked(MouseEvent evt) {
                settingMouseClicked(evt);
            }
        });

        add(setting);
        setting.setBounds(10, 260, 130, 20);

    }


    private void txtUsernameFocusGained(FocusEvent evt) {
        // Matching ignores case, so a typed "USERNAME" is also cleared as if it were the
        // placeholder; any other text is selected so typing replaces it.
        if (txtUsername.getText().trim().equalsIgnoreCase("username")) {
            txtUsername.setText("");
            Font f = new Font("Tahoma", Font.PLAIN, 11);
            txtUsername.setFont(f);
            txtUsername.setForeground(Color.black);
        } else {
            String text = txtUsername.getText().trim();
            txtUsername.setSelectionStart(0);
            // The selection end is the length of the trimmed text.
            txtUsername.setSelectionEnd(text.length());
        }
    }

    private void txtUsernameFocusLost(FocusEvent evt) {
        // Whitespace-only input also counts as empty and brings back the grey placeholder.
        if (txtUsername.getText().trim().equals("")) {
            Font f = new Font("Tahoma", Font.ITALIC, 11);
            txtUsername.setFont(f);
            txtUsername.setForeground(new Color(153, 153, 153));
            txtUsername.setText("Username");
        }
    }

    private void jTextField1FocusGained(FocusEvent evt) {
        // Shows and focuses the real field, selects any characters it holds, then hides the
        // placeholder.
        password.setVisible(true);
        password.requestFocus();

        char[] c = password.getPassword();
        password.setSelectionStart(0);
        password.setSelectionEnd(c.length);
        jTextField1.setVisible(false);
    }

    private void passwordFocusLost(FocusEvent evt) {
        char[] c = password.getPassword();
        String pass = new String(c);
        // Restores the placeholder only when the password is empty or whitespace-only; otherwise
        // the typed password stays visible as masked text.
        if (pass.trim().equals("")) {
            jTextField1.setVisible(true);
            password.setVisible(false);
        }
    }

    private void btnSigninActionPerformed(ActionEvent evt) {
        signIn();
    }

    private void settingMouseEntered(MouseEvent evt) {
        setting.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void settingMouseExited(MouseEvent evt) {
        setting.setCursor(Cursor.getDefaultCursor());
    }

    private void settingMouseClicked(MouseEvent evt) {
        new Setting(accessMain).SettingWin(1, false, true);
    }

    /**
     * Clears the password and restores the placeholder unless credentials are saved; with "LSSave"
     * true the fields are left unchanged.
     */
    protected void setPasswordField() {
        boolean savePassword = Setting._pref.getBoolean("LSSave", false);

        if (!savePassword) {
            password.setVisible(false);
            jTextField1.setVisible(true);
            password.setText("");
        }
    }
}

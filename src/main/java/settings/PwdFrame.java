/*
 * A fixed-layout window for changing the login password. The typed old password must equal the one
 * held by the main interface's LS object, and the new one must be typed identically twice. On
 * success it sends the new password through SendMsg and updates the in-memory copy. The stored
 * copy is also updated if the LSSave preference is on. Enter and Escape act as Ok and Cancel
 * anywhere in the window, and cancel, window close and success all call accessMain.setPwdFrame().
 */
package settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

import mainPage.MainInterface;

import serviceTool.SendMsg;

public class PwdFrame extends JFrame 
{
    MainInterface accessMain;
    
    private JButton cancel;
    private JLabel lblConfirm;
    private JLabel lblNew;
    private JLabel lblOld;
    private JButton ok;
    private JPasswordField pfConfirm;
    private JPasswordField pfNew;
    private JPasswordField pfOld;


    /**
     * x and y place the window; the 345x165 size here overrides whatever pack() chose in
     * initComponents.
     */
    public PwdFrame(int x, int y, MainInterface accessMain)
    {
        this.accessMain = accessMain;
        initComponents();
        setBounds(x, y, 345, 165);
        
        // Bound with WHEN_IN_FOCUSED_WINDOW, so Enter runs changePwd whichever field has focus.
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        ok.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter, "enter");
        ok.getActionMap().put("enter", new AbstractAction("enter")
        {
            public void actionPerformed(ActionEvent ae)
            {
                changePwd();
            }
        });
        
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        cancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "escape");
        cancel.getActionMap().put("escape", new AbstractAction("escape")
        {
            public void actionPerformed(ActionEvent ae)
            {
                cancel();
            }
        });
    }

    private void initComponents()
    {
        lblOld = new JLabel();
        lblNew = new JLabel();
        lblConfirm = new JLabel();
        ok = new JButton();
        cancel = new JButton();
        pfOld = new JPasswordField();
        pfNew = new JPasswordField();
        pfConfirm = new JPasswordField();

        setResizable(false);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        // Null layout: each component gets absolute bounds after being added.
        getContentPane().setLayout(null);

        lblOld.setText("Enter Old Password");
        getContentPane().add(lblOld);
        lblOld.setBounds(10, 10, 110, 20);

        lblNew.setText("Enter New Password");
        getContentPane().add(lblNew);
        lblNew.setBounds(10, 40, 110, 20);

        lblConfirm.setText("Confirm Password");
        getContentPane().add(lblConfirm);
        lblConfirm.setBounds(10, 70, 110, 20);

        ok.setText("Ok");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okActionPerformed(evt);
            }
        });

        getContentPane().add(ok);
        ok.setBounds(160, 100, 75, 25);

        cancel.setText("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelActionPerformed(evt);
            }
        });

        getContentPane().add(cancel);
        cancel.setBounds(255, 100, 75, 25);

        getContentPane().add(pfOld);
        pfOld.setBounds(130, 10, 200, 20);

        getContentPane().add(pfNew);
        pfNew.setBounds(130, 40, 200, 20);

        getContentPane().add(pfConfirm);
        pfConfirm.setBounds(130, 70, 200, 20);

        pack();
    }

    private void formWindowClosing(WindowEvent evt)
    {
        accessMain.setPwdFrame();
    }

    private void cancelActionPerformed(ActionEvent evt)
    {
        cancel();
    }

    private void okActionPerformed(ActionEvent evt)
    {
        changePwd();
    }

    private void cancel()
    {
        setVisible(false);
        accessMain.setPwdFrame();
    }
    
    /**
     * Compares plain text with the LS object's password; a mismatch clears only the old field and
     * refocuses it, leaving the new entries typed.
     */
    private void changePwd()
    {
        String oldPwd = new String(pfOld.getPassword());
        if(oldPwd.equals(accessMain.getLSObject().password))
        {
            checkPassword();
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Please enter valid password.", 
                                                        "OMessenger", JOptionPane.INFORMATION_MESSAGE);
            pfOld.setText("");
            pfOld.requestFocus();
        }
    }

    private void checkPassword()
    {
        String newPassword = new String(pfNew.getPassword());
        String confirmPassword = new String(pfConfirm.getPassword());

        // A mismatch clears both new fields and refocuses the first, but keeps the verified old
        // password.
        if (!newPassword.equals(confirmPassword)) 
        {
            JOptionPane.showMessageDialog(null, "Retype your password", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
            pfNew.setText("");
            pfConfirm.setText("");
            pfNew.requestFocus();
        } 
        else 
        {
            setVisible(false);
            
            // The new password is prefixed with the 0x90 character to form the command, packed
            // with type 5, which PhotoFrame also uses for its clear command.
            String reg = (char)0x90 + newPassword;
            new SendMsg(accessMain).Pack(5,"", reg,false,true,false);
            // Later changes compare the old password against this updated value.
            accessMain.getLSObject().password = newPassword;
            // The saved copy is rewritten only when LSSave is on; otherwise the preference keeps
            // its previous value.
            if(Setting._pref.getBoolean("LSSave", false))
                Setting._pref.put("LSPassword", newPassword);
            
            accessMain.setPwdFrame();
        }
    }
}

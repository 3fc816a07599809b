/*
 * Asks for the lock-settings password in one of three layouts. Verify mode (one field) is used
 * when the form is opened with apply true, change mode (old, new, confirm) when a password is
 * stored, and set mode (new, confirm) otherwise. PasswordForm copies the stored "LockSet" value
 * into lockPassword and builds the window. SetAction, reached from OK or Enter, checks the entry
 * for the chosen mode. In verify mode a match calls ApplyLock on the main interface. In the other
 * modes CheckPassword stores the new value and updates the main interface's button label.
 */
package settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

import mainPage.MainInterface;

public class LockPasswordForm
{
	JFrame frame;
	JPasswordField password, confirm, oldPassword;
	/**
	 * Copy of the stored password taken when the window is built; this instance does not see later
	 * changes to preferences.
	 */
	String lockPassword;
	/**
	 * Selects verify mode when true; PasswordForm sets it and SetAction reads it.
	 */
	boolean apply;
	MainInterface accessMain;
	
	LockPasswordForm(MainInterface accessMain)
	{
		lockPassword = "";
		this.accessMain = accessMain;
	}
	
	public void PasswordForm(int x,int y,boolean apply)
	{
		this.apply=apply;
		lockPassword = LockForm.pref.get("LockSet" ,"");

		Font font = new Font("Arial",Font.PLAIN,12);
		
		frame = new JFrame("Protect Lock Settings - OMessenger");
		frame.setResizable(false);
		ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/frm-lock.gif"));
		frame.setIconImage(frameImg.getImage());
		JLabel lab = new JLabel("Please enter the password to Protect the Lock Settings");
		lab.setFont(font);
		JLabel oldPass = new JLabel("Enter Old Password");
		oldPass.setFont(font);
		JLabel newPass = new JLabel("Enter New Password");
		newPass.setFont(font);
		JLabel confirmPass = new JLabel("Confirm Password");
		confirmPass.setFont(font);
		
		password = new JPasswordField();
		password.setFont(font);
		confirm = new JPasswordField();
		confirm.setFont(font);
		oldPassword = new JPasswordField();
		oldPassword.setFont(font);
		
		JButton ok = new JButton("OK");
		ok.setFont(font);
		JButton cancel = new JButton("Cancel");
		cancel.setFont(font);
		
		JPanel p = new JPanel();
		p.setLayout(null);
		addComponent(p, lab, 15, 10, 320, 20);
		
		// Each extra row of fields adds 30 px: one field gives a 135 px frame, two give 165 and
		// three give 195.
		if(apply)
		{
			newPass.setText("Enter Password");
			
			addComponent(p, newPass, 10, 40, 120, 20);
			addComponent(p, password, 150, 40, 170, 20);
			addComponent(p, ok, 160, 65, 80, 30);
			addComponent(p, cancel, 240, 65, 80, 30);
			
			frame.setBounds(x, y, 340, 135);
		}
		else if(!lockPassword.equals(""))
		{
			addComponent(p, oldPass, 10, 40, 120, 20);
			addComponent(p, oldPassword, 150, 40, 170, 20);
			addComponent(p, newPass, 10, 70, 120, 20);
			addComponent(p, password, 150, 70, 170, 20);
			addComponent(p, confirmPass, 10, 100, 120, 20);
			addComponent(p, confirm, 150, 100, 170, 20);
			addComponent(p, ok, 160, 125, 80, 30);
			addComponent(p, cancel, 240, 125, 80, 30);
			
			frame.setBounds(x, y, 340, 195);
		}
		else
		{
			addComponent(p, newPass, 10, 40, 120, 20);
			addComponent(p, password, 150, 40, 170, 20);
			addComponent(p, confirmPass, 10, 70, 120, 20);
			addComponent(p, confirm, 150, 70, 170, 20);
			addComponent(p, ok, 160, 95, 80, 30);
			addComponent(p, cancel, 240, 95, 80, 30);
			
			frame.setBounds(x, y, 340, 165);
		}

		frame.setBackground(new Color(236, 236, 236));
		frame.add(p);
		frame.setVisible(true);
		
		// Enter is consumed here so that the window-wide Enter binding on OK does not run
		// SetAction a second time. Escape is not consumed, so after this hides the frame the
		// Cancel binding can still run closeFrame.
		password.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				int code=ke.getKeyCode();
				if(code ==KeyEvent.VK_ENTER)
				{
					ke.consume();
					SetAction();
				}
				else if(code ==KeyEvent.VK_ESCAPE)
					frame.setVisible(false);
			}
		});
		
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{	
				closeFrame();
			}
		});
		
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				SetAction();
			}
		});
		
		// The title-bar close reports to the main interface the same way Cancel does.
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				accessMain.setLockRef();
			}
		});
		
		// Window-wide bindings let Escape and Enter work whichever field has focus.
		KeyStroke esc = KeyStroke.getKeyStroke("pressed ESCAPE");
		cancel.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(esc, "escape");
		cancel.getActionMap().put("escape", new AbstractAction("escape") 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				closeFrame();
			}
		});
		
		KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
		ok.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(enter, "enter");
		ok.getActionMap().put("enter", new AbstractAction("enter") 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				SetAction();
			}
		});
	}
	
	private void closeFrame() 
	{
		frame.setVisible(false);
		accessMain.setLockRef();
	}
	
	/**
	 * Verify mode compares the trimmed entry with the stored password and ignores case, so "
	 * Secret " matches "secret". Change mode first needs the old password to match in the same way
	 * and then calls CheckPassword. Set mode goes straight to CheckPassword. A wrong entry shows a
	 * message, clears the field and puts focus back on it.
	 */
	void SetAction()
	{
		if(apply)
		{
			String pass = new String(password.getPassword());
			if(lockPassword.trim().equalsIgnoreCase(pass.trim()))
			{
				frame.setVisible(false);
				accessMain.ApplyLock();
			}
			else
			{
				JOptionPane.showMessageDialog(frame, "Please enter valid password.","OMessenger",JOptionPane.INFORMATION_MESSAGE);
				password.setText("");
				password.requestFocus();
			}
		}
		else if(!lockPassword.trim().equals(""))
		{
			String old = new String(oldPassword.getPassword());
			if(old.trim().equalsIgnoreCase(lockPassword.trim()))
				CheckPassword();
			else
			{
				JOptionPane.showMessageDialog(frame, "Please enter valid password.","OMessenger",JOptionPane.INFORMATION_MESSAGE);
				oldPassword.setText("");
				oldPassword.requestFocus();
			}
		}
		else
			CheckPassword();
	}
	
	/**
	 * Stores the trimmed new password when both entries match, ignoring case. A blank pair stores
	 * an empty value, which later reads treat as no password, so the label goes back to "Set
	 * Password..". On a mismatch both fields are cleared and focus returns to the first.
	 */
	public void CheckPassword()
	{
		String pass = new String(password.getPassword());
		String confirmPassword = new String(confirm.getPassword());
		
		if (pass.equalsIgnoreCase(confirmPassword)) 
		{
			LockForm.pref.put("LockSet", pass.trim());
			
			if(pass.trim().equals(""))
				accessMain.setLockPasswordLabel("Set Password..");
			else
				accessMain.setLockPasswordLabel("Change Password..");
			
			accessMain.setLockRef();
			frame.setVisible(false);
		}
		else
		{
			JOptionPane.showMessageDialog(null, "Retype your password", "OMessenger",JOptionPane.INFORMATION_MESSAGE);
			password.setText("");
			confirm.setText("");
			password.requestFocus();
		}
	}
	
	private void addComponent(Container container,Component c,int x,int y,int width,int height) 
	{
	    c.setBounds(x,y,width,height);
	    container.add(c);
	}
}

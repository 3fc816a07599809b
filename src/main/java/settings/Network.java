/*
 * Builds the network settings panel: an IP field for the server service, a status icon for the
 * chat server account, and a button that opens the server details window. The icons depend on
 * GlobalVar.SERVER_ID. A true "linkServer" value in LockForm.pref disables the field and the
 * button, so LockForm.pref must be set before this panel is built. Typing in the field enables
 * Apply in the main interface and marks the change through setLSFlag. When SERVER_ID is 3 it shows
 * a message and clears the field instead.
 */
package settings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class Network extends JPanel 
{

	static final long serialVersionUID = 166;
	JLabel serviceImage;
	public JLabel imgStatus;
	public JTextField serviceField;
	public JButton server_detail;
	private MainInterface accessMain;

	/**
	 * The field shows server_ip trimmed; a blank or spaces-only value leaves it empty.
	 */
	Network(String server_ip,MainInterface accessMain)
	{
		this.accessMain=accessMain;
		
		Font dis_font = new Font("Arial",Font.PLAIN,12);
		JLabel serviceLabel=new JLabel("OMessenger Server Service");
		serviceLabel.setFont(dis_font);
		serviceImage=new JLabel();
		
		serviceField=new JTextField(9);
		serviceField.setFont(dis_font);

		if(server_ip.trim().equals(""))
			serviceField.setText("");
		else
			serviceField.setText(server_ip.trim());
		
		// Any SERVER_ID other than 2 takes the first icon.
		if(GlobalVar.SERVER_ID != 2)
		{
			ImageIcon image=new ImageIcon(getClass().getResource("/Image/Service/dserver.GIF"));
			serviceImage.setIcon(image);
		}
		else
		{
			ImageIcon image=new ImageIcon(getClass().getResource("/Image/Service/cserver.GIF"));
			serviceImage.setIcon(image);
		}
		
		serviceField.requestFocus();
		JLabel serviceLabel1=new JLabel("OMessenger Server helps to link VPN / Subnetwork users. Provide the IP Address");
		serviceLabel1.setFont(dis_font);
		JLabel serviceLabel2=new JLabel("where OMessenger Server Service is running.");
		serviceLabel2.setFont(dis_font);
		JLabel ipLabel=new JLabel("OMessenger Server IP Address");
		ipLabel.setFont(dis_font);
	
		JLabel lab=new JLabel("OMessenger Chat Server Account");
		lab.setFont(dis_font);
		
		if(GlobalVar.SERVER_ID == 3)
			imgStatus=new JLabel(new ImageIcon(getClass().getResource("/Image/Service/cserver_connect.gif")));
		else
			imgStatus=new JLabel(new ImageIcon(getClass().getResource("/Image/Service/cserver_dconnect.gif")));
		
		JLabel Server_Status=new JLabel("Use OMessenger Chat Server");
		Server_Status.setFont(dis_font);
		
		server_detail=new JButton("Server Details..");
		server_detail.setFont(dis_font);
		
		// When the network area is locked, the field can no longer be edited or used and the
		// details button is disabled.
		if(LockForm.pref.getBoolean("linkServer", false))
		{
			serviceField.setEditable(false);
			serviceField.setEnabled(false);
			server_detail.setEnabled(false);
		}
		
		// With no layout manager, positions come from the absolute bounds in addComponent, and the
		// field's 100 px width takes the place of its 9-column preferred size.
		setLayout(null);
		
		addComponent(this, serviceLabel, 3, 3, 115, 18);
		addComponent(this, new line(460), 115, 3, 425, 18);
		addComponent(this, serviceImage, 20, 35, 33, 35);
		addComponent(this, serviceLabel1, 60, 33, 430, 20);
		addComponent(this, serviceLabel2, 60, 50, 220, 20);
		addComponent(this, ipLabel, 20, 85, 150, 20);
		addComponent(this, serviceField, 160, 87, 100, 20);

		addComponent(this, lab, 3, 150, 250, 20);
		addComponent(this, new line(460), 235, 153, 305, 18);
		addComponent(this, imgStatus, 20, 180, 33, 35);
		addComponent(this, Server_Status, 65, 190, 210, 20);
		addComponent(this, server_detail, 400, 185, 130, 30);
		serviceField.requestFocus();
		
		server_detail.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				showRemoteScreen();
			}
		});
		
		serviceField.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent ke)
			{
				
			}
			public void keyTyped(KeyEvent ke)
			{
				
			}
			// keyPressed fires for every key, arrows and Shift included, so any press in the field
			// counts as a change and enables Apply.
			public void keyPressed(KeyEvent ke)
			{
				accessMain.ApplyEnable();
				if(GlobalVar.SERVER_ID == 3)
				{
					JOptionPane.showMessageDialog(null,"you are connected to Online Roaming Account , Please disconnect it and change OMessenger Server IP !","OMessenger",JOptionPane.INFORMATION_MESSAGE);
					serviceField.setText("");
				}
				else
					accessMain.setLSFlag(true);
			}
		});
	}
	
	/**
	 * Keeps a single details window in GlobalVar.login_obj. The first call creates it 350 px left
	 * of and 220 px above the button, so a button at (600, 400) on screen gives (250, 180). Later
	 * calls restore it if it is minimized and show it again.
	 */
	private void showRemoteScreen()
	{
		if(GlobalVar.login_obj == null)
		{
			GlobalVar.login_obj = new RemoteScreen(false,accessMain);
			GlobalVar.login_obj.RemoteForm(server_detail.getLocationOnScreen().x - 350, server_detail.getLocationOnScreen().y - 220);
		}
		else
		{
			if(GlobalVar.login_obj.getExtendedState() == Frame.ICONIFIED)
				GlobalVar.login_obj.setExtendedState(Frame.NORMAL);
			GlobalVar.login_obj.setVisible(true);
		}
	}
	
	private void addComponent(Container container,Component c,int x,int y,int width,int height) {
	    c.setBounds(x,y,width,height);
	    container.add(c);
	}
}

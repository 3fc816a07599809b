/*
 * Shows a small window where the user types an IPv4 address to add to the broadcast list held in
 * the main interface's settings model. designForm builds and shows the window. OK runs Check,
 * which validates the text and appends it to that model. Cancel, closing the window and a
 * successful add all call setBroadcast on the main interface.
 */
package settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mainPage.MainInterface;

public class BroadcastForm{
	
	/**
	 * frame and address are set only by designForm, so designForm must run before Check.
	 */
	JFrame frame;
	JTextField address;
	
	//---------Reference MainInterface Class Object-------------
	MainInterface accessMain;

	public BroadcastForm(MainInterface accessMain){
		
		//---------Initialise MainInterface Class Object-------
		this.accessMain = accessMain;
	}

	/**
	 * x and y place the window's top-left corner on screen; the size is fixed at 300 by 140.
	 */
	public void designForm(int x,int y){

		Font font = new Font("Arial",Font.PLAIN,12);
		frame = new JFrame("Broadcast");
		frame.setResizable(false);
		
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/Image/Service/Network-2-Configuration.gif"));
		
		frame.setIconImage(img.getImage());
		JLabel messageLabel = new JLabel(
				"Specify the IP Address for Broadcast");
		messageLabel.setFont(font);
		JLabel addressLabel = new JLabel("IP Address: ");
		addressLabel.setFont(font);
		address = new JTextField();
		address.setFont(font);
		JButton ok = new JButton("OK");
		ok.setFont(font);
		JButton cancel = new JButton("Cancel");
		cancel.setFont(font);

		JPanel panel = new JPanel();
		panel.setLayout(null);

		addComponent(panel, messageLabel, 25, 10, 320, 20);
		addComponent(panel, addressLabel, 10, 40, 80, 20);
		addComponent(panel, address, 90, 40, 200, 22);
		addComponent(panel, ok, 130, 70, 80, 35);
		addComponent(panel, cancel, 210, 70, 80, 35);
		frame.setBackground(new Color(236, 236, 236));
		
		frame.add(panel);
		frame.setBounds(x, y, 300, 140);
		frame.setVisible(true);
		
		//---------CANCEL BUTTON -----------------------------------------------------
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				frame.dispose();
				accessMain.setBroadcast();
			}
		});
		
		//---------OK BUTTON ---------------------------------------------------------
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				Check();
			}
		});
		
		frame.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we){
				accessMain.setBroadcast();
			}
		});
	}
	
	/**
	 * Blank input does nothing. Nothing is added, and no message is shown, if any trimmed list
	 * entry equals the input or equals 255.255.255.255.
	 */
	public void Check(){
		try{
			String temp = address.getText().trim();
			if(!temp.equals("")){
				int flag = 0;
				DefaultListModel lmodel = accessMain.getSettingsModel();
				for(int i=0;i<lmodel.getSize();i++){
					if((((lmodel.getElementAt(i)).toString()).trim()).equals(temp) || (((lmodel.getElementAt(i)).toString()).trim()).equals("255.255.255.255")){
						flag = 1;
					}
				}
				if(flag == 0){
					try{
					StringTokenizer st = new StringTokenizer(temp,".");
					int count = st.countTokens();
					// Each of the first four parts must parse as an int from 0 to 255, and any other
					// part throws into the catch below.
					parsePart(st.nextToken());
					parsePart(st.nextToken());
					parsePart(st.nextToken());
					parsePart(st.nextToken());
					if(count == 4){
						lmodel.addElement(temp);
						frame.dispose();
						accessMain.setBroadcast();
					}else
						{
						JOptionPane.showMessageDialog(null, "Invalid IPAddress","OMessenger",
								JOptionPane.INFORMATION_MESSAGE);
						address.setText("");
						address.requestFocus();
						}
					}catch(Exception e)
					{
						// Reached for too few parts, non-numeric text or a part outside 0 to 255;
						// the field is cleared and focused for another try.
						JOptionPane.showMessageDialog(null, "Invalid IPAddress","OMessenger",
								JOptionPane.INFORMATION_MESSAGE);
							address.setText("");
							address.requestFocus();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Both non-numeric text and out-of-range values end as a NumberFormatException, which Check
	 * catches to show the message.
	 */
	private int parsePart(String s) {
		int v = Integer.parseInt(s);
		if (v < 0 || v > 255)
			throw new NumberFormatException(s);
		return v;
	}

	/**
	 * The panel has no layout manager, so each component gets explicit bounds before it is added.
	 */
	private void addComponent(Container container, Component c, int x,
			int y, int width, int height) {
		c.setBounds(x, y, width, height);
		container.add(c);
	}

}

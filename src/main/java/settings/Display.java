/*
 * Builds the Display section of the settings panel: display name, editable group list, gender, IP
 * address choice, a photo and, when enabled, a Change Password link. The constructor lays out
 * everything with absolute bounds and loads the saved photo from the user's OMessenger folder. It
 * fills the address list from local IPv4 interfaces and the group list from SendUserDetail, then
 * loads the current values from GlobalVar or from Setting._pref. Listeners enable the main
 * interface's Apply button and set the public change flags, and choosing an address also rewrites
 * the stored BroadcastIP. Which fields can be edited depends on GlobalVar.SERVER_ID,
 * GlobalVar.lspro and the DisplaySet lock preference.
 */
package settings;

import editor.SendUserDetail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

public class Display extends JPanel {
	static final long serialVersionUID = 2L;
	
	public JTextField name;
	public JComboBox glist,gender,address;
	/**
	 * Set to true by the listeners below when name, group or gender change; nothing in this class
	 * resets them.
	 */
	boolean nameFlag = false,gchangeFlag = false,genderFlag = false;
	public PhotoFrame pframe;
	public JLabel dname,grname,gen;
	private JLabel lblEmail;
	private JLabel lblPhone;
	private JTextField txtEmail;
	private JTextField txtPhone;
	
	private JTextPane pwdChange;
    /**
     * Created on the first click of the Change Password link and reused after that.
     */
    public PwdFrame pwdFrame;
	MainInterface accessMain;
	
	/**
	 * filename names the photo inside the OMessenger folder; an empty name leaves the photo frame
	 * without an image.
	 */
	Display(String filename,MainInterface accessMain){
		
		//---------Initialise MainInterface Class Object--------------------------
		this.accessMain = accessMain;
		
		//---------DISPLAY LABEL--------------------------------------------------
		Font dis_font=new Font("Arial",Font.PLAIN,12);
		JLabel display = new JLabel(" Display");
		display.setFont(dis_font);
		
		//---------NICKNAME IMAGE ICON--------------------------------------------
		ImageIcon img = new ImageIcon(getClass().getResource("/Image/NickName.gif"));
		JLabel imglab = new JLabel(img);
		
		//---------Create GroupList Combo Box Specify Custom Group Name Label-----
		Font font = new Font("Arial",Font.PLAIN,11);
	    JLabel hintLabel = new JLabel("(Type for Custom Group Name)");
	    hintLabel.setForeground(Color.gray);
	    hintLabel.setFont(font);
	    
	    JButton PresetAdd = new JButton("Add");
	    PresetAdd.setFont(dis_font);
		
		//---------SPECIFY YOUR DETAILS LABEL-------------------------------------
		JLabel label = new JLabel("Specify your details");
		label.setFont(dis_font);
		
		//---------DISPLAY NAME LABEL---------------------------------------------
		dname = new JLabel("Display Name:  ");
		dname.setFont(dis_font);
		
		//---------DISPLAY NAME TEXT----------------------------------------------
		name = new JTextField(15);
		name.setFont(dis_font);

		//---------GENDER LABEL---------------------------------------------------
		gen = new JLabel("Gender:  ");
		gen.setFont(dis_font);
		
		//---------GENDER COMBOBOX------------------------------------------------
		gender = new JComboBox();
		gender.setFont(dis_font);
		gender.addItem("Male");
		gender.addItem("Female");

		//---------GROUP NAME LABEL-----------------------------------------------
		grname = new JLabel("Group Name:  ");
		grname.setFont(dis_font);

		//---------GROUP NAME COMBOBOX--------------------------------------------
		glist = new JComboBox();
		glist.setFont(dis_font);
		glist.setEditable(true);

		//---------ADDRESS LABEL--------------------------------------------------
		JLabel ipaddress = new JLabel("IP Address:  ");
		ipaddress.setFont(dis_font);
		
		//---------ADDRESS COMBOBOX-----------------------------------------------
		address = new JComboBox();
		address.setFont(dis_font);
		
		//---------Disable name and group fields----------------------------------
		if(GlobalVar.SERVER_ID == 3){
			name.setEnabled(false);
			glist.setEnabled(false);
			name.setBackground(Color.white);
			glist.setBackground(Color.white);
		}
		
		//---------IF Display setting is LOCK-------------------------------------
		if(LockForm.pref.getBoolean("DisplaySet",false) || GlobalVar.lspro){
			name.setEnabled(false);
			glist.setEnabled(false);
			gender.setEnabled(false);
			name.setBackground(Color.white);
			glist.setBackground(Color.white);
			gender.setBackground(Color.white);
		}
		//---------Design Panel---------------------------------------------------
		setLayout(null);
		addComponent(this, display, 0, 0, 50, 18);
		addComponent(this, new line(460), 50, 0, 500, 18);
		addComponent(this, imglab, 5, 18, 40, 40);
		addComponent(this,label,43,25,350,20);
		addComponent(this, dname, 10, 60, 100, 22);
		addComponent(this, name, 108, 61,185, 22);
		addComponent(this, grname, 10, 92, 100, 22);
		addComponent(this, glist, 108, 92, 185, 22);
		addComponent(this, hintLabel, 115, 111, 185, 22);
		addComponent(this, gen, 10, 137, 100, 22);
		addComponent(this, gender, 108, 139, 80, 22);
		
		// With lspro, read-only Email and Phone rows take y 168 and 197, which pushes the IP
		// Address row from y 170 down to 226.
		if(GlobalVar.lspro){
			lblEmail = new JLabel("Email:");
			lblPhone = new JLabel("Phone:");
			txtEmail = new JTextField();
			txtEmail.setEnabled(false);
			txtEmail.setBackground(Color.white);
			txtPhone = new JTextField();
			txtPhone.setEnabled(false);
			txtPhone.setBackground(Color.white);
			addComponent(this, lblEmail, 10, 168, 100, 22);
			addComponent(this, txtEmail, 108, 168, 185, 22);
			addComponent(this, lblPhone, 10, 197, 100, 22);
			addComponent(this, txtPhone, 108, 197, 185, 22);
			addComponent(this, ipaddress, 10, 226, 100,22);
			addComponent(this, address, 108, 226, 120, 22);
		}
		else{
			addComponent(this, ipaddress, 10, 170, 100,22);
			addComponent(this, address, 108, 170, 120, 22);
		}
		BufferedImage obj = null;
		
		// On Windows the folder is My Documents/OMessenger under the user's home, elsewhere
		// OMessenger directly under home. A missing file or a read error leaves obj null, so
		// PhotoFrame gets no image.
		if(!filename.trim().equals("")){//IF user image file name is exist 
			try{
				//----------Retrieve user image from oMessenger folder----------------
				String path="";
				String osname = System.getProperty("os.name");
				if(osname.trim().startsWith("Windows")){
					path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator +"OMessenger";
				}
				else{
					path = System.getProperty("user.home") + File.separator + "OMessenger";
				}
				File file = new File(path + File.separator +filename);//Create the Image FileObject with file name
				if(file.exists())
					obj = ImageIO.read(file);//Store the image if that is exist
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//---------PHOTO FRAME----------------------------------------------------
		pframe = new PhotoFrame(obj,accessMain);
		
		//---------ADD PHOTO TEXT-------------------------------------------------
		addComponent(this, pframe.panel, 330, 60, 50, 20);
		addComponent(this, pframe, 330, 85,50, 50);

		//---------Change password------------------------------------------------
		if(GlobalVar.changePwd){

			// One attribute set is shared by the text and the hover handlers, which toggle
			// underline on it and reapply it so the link looks clickable.
			SimpleAttributeSet set =  new SimpleAttributeSet();
			Font f = dname.getFont();
			StyleConstants.setFontFamily(set,f.getFamily());
			StyleConstants.setFontSize(set, f.getSize());
			StyleConstants.setForeground(set, Color.blue);

			pwdChange = new JTextPane();
			pwdChange.setEditable(false);
			pwdChange.setBackground(accessMain.getFrameBackground());
			pwdChange.setParagraphAttributes(set, true);
			pwdChange.setText("Change Password");
			addComponent(this, pwdChange, 330, 155, 150, 20);
			pwdChange.addMouseListener(new MouseAdapter(){

				public void mouseEntered(MouseEvent me){
					StyleConstants.setUnderline(set, true);//Enable Underline  
					pwdChange.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					pwdChange.setParagraphAttributes(set, true);

				}
				public void mouseExited(MouseEvent me){
					StyleConstants.setUnderline(set, false);//Disable Underline                       	  		
					pwdChange.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					pwdChange.setParagraphAttributes(set, true); 
				}
				public void mouseClicked(MouseEvent me){
					// The first click opens the password window 170 pixels left of and 30 above
					// the link on screen; later clicks only show the same window again.
					if(pwdFrame==null){
						int x = pwdChange.getLocationOnScreen().x-170;
						int y = (pwdChange.getLocationOnScreen().y-30);
						pwdFrame = new PwdFrame(x,y,accessMain);
						pwdFrame.setVisible(true);
					}else
						pwdFrame.setVisible(true);
				}
			});
		}
		//---------ADDRESS COMBOBOX ITEM LISTENER---------------------------------
		address.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ie){
				accessMain.ApplyEnable();// ENABLE APPLY BUTTON
				String broadcastip = "255.255.255.255$";
				StringTokenizer token = new StringTokenizer(address.getSelectedItem().toString().trim(),".");
				for(int i=0;i<=2;i++)
					broadcastip = broadcastip+token.nextToken()+".";
				broadcastip = broadcastip+"255";
				Setting._pref.put("BroadcastIP",broadcastip);
			}
		});
		
		//---------NAME TEXT KEY LISTENER-----------------------------------------
		name.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent ke){
				accessMain.ApplyEnable();// ENABLE APPLY BUTTON
				nameFlag = true;
			}
		});
		
		
		//---------GROUPNAME COMBO BOX ITEM LISTENER------------------------------
		glist.addItemListener(new ItemListener(){
			// Like the address listener, this one and the gender listener are registered before
			// the constructor selects the saved values below, so those selections can also set the
			// flags and enable Apply.
			public void itemStateChanged(ItemEvent ie){
				accessMain.ApplyEnable();// ENABLE APPLY BUTTON
				gchangeFlag = true;
			}
		});

		//---------GENDER COMBOBOX ITEM LISTENER----------------------------------
		gender.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ie){
				accessMain.ApplyEnable();// ENABLE APPLY BUTTON
				genderFlag = true;
			}
		});

		
		//---------GROUPNAME COMBOBOX ACTION LISTENER ------------------------------------------------------------------------------
		glist.addActionListener(new ActionListener(){
			// Handles a typed group name. If no existing item matches it ignoring case and it is
			// not blank, it is saved with SendUserDetail.setGroupName and appended. For example,
			// with Sales listed, typing sales adds nothing, while Support is saved and added.
			public void actionPerformed(ActionEvent ae){
				JComboBox cb = (JComboBox)ae.getSource();
				String petName = (String)cb.getSelectedItem(); 
				int cflag = 0;
				for (int i = 0; i < glist.getItemCount(); i++) {
					String group = glist.getItemAt(i).toString();
					if (group.equalsIgnoreCase(petName.trim())) {
						cflag = 1;
						break;
					}
				}
				if(cflag == 0 && petName != null && !petName.trim().equals(""))
				{
					new SendUserDetail(accessMain).setGroupName(petName);
					glist.addItem(petName);
				}
			}
		});//---------------------------------------------------------------------------------------------------------------------------
		
		//---------NETWORK INTERFACE----------------
		try	{        
			NetworkInterface ntAdapter=null;
			InetAddress inet=null;
			// Collects every address of every interface, skipping any containing a colon (IPv6)
			// and the loopback 127.0.0.1.
			for(Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();){
				ntAdapter = (NetworkInterface)interfaces.nextElement();
				for (Enumeration addresses = ntAdapter.getInetAddresses(); addresses.hasMoreElements();){
					int flag=1;
					inet = (InetAddress)addresses.nextElement();
					char add[] = inet.getHostAddress().toString().toCharArray();
					for(int i=0;i<add.length;i++){
						if(add[i]==':'){
							flag = 2;
							break;
						}
					}
					if(flag == 1){
						String add1 = new String(add);
						if(!add1.trim().equals("127.0.0.1"))
							address.addItem(add1.trim());
					}
				}
			}
			// The combo box is not editable, so the saved address is chosen only if it is in the
			// list; an absent value such as the ERROR default leaves the first added address
			// selected.
			address.setSelectedItem(Setting._pref.get("address","ERROR"));

		}catch(Exception e){
			e.printStackTrace();
		}
		// Blank group names from SendUserDetail are skipped.
		Vector gvec = new SendUserDetail(accessMain).getGroupName();
		for (int i = 0; i < gvec.size(); i++) {
				String value = gvec.get(i).toString().trim();
				if(!value.equals(""))
					glist.addItem(gvec.get(i));
		}
		try {
			
			String regname = "",reggroup = "",reggender="";
			// With lspro the values come from GlobalVar, and email and phone come from this user's
			// record keyed by the server key; if that lookup fails both fields stay empty.
			// Otherwise the values come from preferences with blank defaults.
			if(GlobalVar.lspro){
				regname  = GlobalVar.dname;
				reggroup = GlobalVar.gname;
				reggender = GlobalVar.gender;
				
				try {
					String key = accessMain.getLSObject().Server_Key;
					UserRecord user_obj = SendUserDetail.user_list.get(key);
					txtEmail.setText(user_obj.MAIL);
					txtPhone.setText(user_obj.PHONE);
				} catch (Exception e) {
					
				}
			}
			else{
				regname  = Setting._pref.get("display", " ");
				reggroup = Setting._pref.get("group", " ");
				reggender = Setting._pref.get("gender","");
			}
			name.setText(regname.trim());
			// Empty text or text starting with M or m selects Male; anything else, such as Female,
			// selects Female.
			if(reggender.trim().equals("") || reggender.charAt(0) == 'M' || reggender.charAt(0) == 'm')
				gender.setSelectedItem("Male");
			else
				gender.setSelectedItem("Female");
			glist.setSelectedItem(reggroup.trim());		    
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The panel has no layout manager, so each component needs explicit bounds before it is added.
	 */
	private void addComponent(Container container, Component c, int x,
			int y, int width, int height) {
		c.setBounds(x, y, width, height);
		container.add(c);
	}
}

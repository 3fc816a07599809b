/*
 * Builds a licence window that either checks a typed company name and registration ID, or asks
 * another listed user to send their key. UpgradeForm opens at most one window at a time, guarded
 * by the static upgradeflag. It keeps the frame and status label in static fields, so setResult
 * can report an answer on the last window built. The flag argument decides whether Cancel, the
 * purchase button and a manual Register attempt end the process or only hide the window. A
 * successful registration passes the company name to the main interface through setRoot,
 * SetPluginTitle and setInfo.
 */
package dorlaLio;

import editor.CAD;
import editor.SendUserDetail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import qSet.KeyValid;

import serviceTool.SendMsg;

import settings.OpenBrowser;

public class UpgradeLicence implements CAD
{
    // 1 while no licence window is open, 2 while one is shown
    static int upgradeflag = 1;
    /**
     * Status line under the user list. It is static, so setResult on any instance writes to the
     * label of the most recently built window.
     */
    static JLabel result;
    /**
     * Most recently built window, shared the same way; the button handlers and setResult hide it
     * instead of disposing it.
     */
    static JFrame frame;
    /**
     * Filled with one entry per known user when the window is built; requestKey reads its selected
     * item.
     */
    private JComboBox userlist;
    private MainInterface accessMain;
    SendUserDetail userdetail;
    
    /**
     * Each instance makes its own SendUserDetail, which supplies the stored key through
     * getRegistry and sends direct messages through sendUser.
     */
    public UpgradeLicence(MainInterface accessMain)
    {
        this.accessMain=accessMain;
        userdetail=new SendUserDetail(accessMain);
    }
    
    /**
     * Builds and shows the window only when upgradeflag is 1, so a second call while one is open
     * does nothing. With flag true, Cancel, the purchase button and any manual Register attempt
     * end the process with System.exit. With flag false they only hide the window.
     */
    public void UpgradeForm(final boolean flag)
    {	
       if(upgradeflag == 1)
       {	   
           // Marks the window open before building it. The title-bar close, Cancel, purchase, logo
           // and successful-register paths each set it back to 1.
           upgradeflag = 2;
           // An empty stored company name means nothing is registered yet, so the title and the
           // manual option read Register rather than Upgrade.
           String tempstr = GlobalVar.comname.trim();
           
           frame = new JFrame("OMessenger - Upgrade Licence Key");
           if(tempstr.trim().equals("")) frame.setTitle("OMessenger - Register Licence Key");
           else	frame.setTitle("OMessenger - Upgrade Licence Key");
	   ImageIcon regimg=new ImageIcon(getClass().getResource("/Image/Register.gif"));
	   frame.setIconImage(regimg.getImage());
           frame.setResizable(false);
           
           ImageIcon img=new ImageIcon(getClass().getResource("/Image/OmLogoAlter.gif"));
           JLabel label = new JLabel(img);
           label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	   
           JLabel link= new JLabel("Version "+GlobalVar.version,SwingConstants.CENTER);
           link.setForeground(Color.blue);
           JLabel link1= new JLabel("	www.lanchat.example",SwingConstants.CENTER);
           link1.setForeground(Color.blue);
	   
           JPanel panel = new JPanel(new BorderLayout());
           panel.add(link,"Center");
           panel.add(link1,"South");
	   panel.setBackground(Color.white);
	   
           JPanel panel1 = new JPanel(new BorderLayout());
           panel1.setBackground(Color.white);
           panel1.add(label,"Center");
           panel1.add(panel,"South");
           panel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	   JLabel title=new JLabel("OMessenger V"+GlobalVar.version);
           title.setBorder(BorderFactory.createEmptyBorder(0, 2, 5, 0));
           final JRadioButton rb1 = new JRadioButton();
           if(tempstr.trim().equals("")) rb1.setText("Register Licence Key manually");
           else  rb1.setText("Upgrade Licence Key manually");
	   rb1.setSelected(true);
           rb1.setBorder(BorderFactory.createEmptyBorder(0, 2, 5, 0));
           JPanel panel2=new JPanel(null);
           JLabel cname=new JLabel("Company Name:	");
           cname.setBounds(5,10,100,20);
           final JTextField ctext=new JTextField(20);
           ctext.setBounds(110,10,200,20);
           if(tempstr.trim().equals("")) tempstr = "";
           // Prefills the company field with the trimmed stored name, which is empty when none is
           // stored.
           ctext.setText(tempstr.trim());
           JLabel regid=new JLabel("Registration ID: 	");
           regid.setBounds(5,40,100,20);
           final  JTextField regtext=new JTextField(20);
           regtext.setBounds(110,40,200,20);
	   
           panel2.add(cname);
           panel2.add(ctext);
           panel2.add(regid);
           panel2.add(regtext);
           panel2.setBorder(BorderFactory.createEtchedBorder());
	   
           JPanel panel3 = new JPanel(new BorderLayout());
           panel3.add(title,"Center");
           panel3.add(rb1,"South");
	   
           JPanel panel4 = new JPanel(new BorderLayout());
           JLabel empty = new JLabel("       ");
           panel4.add(panel3,"North");
           panel4.add(panel2,"Center");
           panel4.add(empty,"West");
	   
           JPanel panel5 = new JPanel(new BorderLayout());
           panel5.add(panel1,"West");
           panel5.add(panel4,"Center");
	   
           final JRadioButton rb2 = new JRadioButton("Use Licence Key from the other user: ");
           userlist = new JComboBox();
           userlist.setPreferredSize(new Dimension(170,25));
	   
           // Each entry has the shape DisplayName<user@host>, for example Dev<dev@host1>.
           // requestKey relies on the text before the first '<' being the display name. Entries
           // follow the map's key iteration order.
           for(Iterator keys=SendUserDetail.user_list.keySet().iterator();keys.hasNext();){
           UserRecord user_obj = SendUserDetail.user_list.get(keys.next().toString().trim());
           String temp=user_obj.DNAME+"<"+user_obj.UNAME+"@"+user_obj.HNAME+">";
           userlist.addItem(temp);
           }
	   
           JPanel panel8 = new JPanel(new FlowLayout(FlowLayout.LEFT));
           panel8.add(rb2);
           panel8.add(userlist);
	   
           ButtonGroup group = new ButtonGroup();
           group.add(rb1);
           group.add(rb2);
	   
           result = new JLabel(" ",JLabel.CENTER);
           JButton morelic = new JButton("Purchase more licences...");
           final JButton register = new JButton("Register");
           
           // When a key is already stored, manual mode starts with the button reading Upgrade and
           // disabled. Typing in the ID field or choosing the other-user option enables it again.
           String regkey=userdetail.getRegistry();
           if(!regkey.trim().equals(""))
           {
               register.setText("Upgrade");
               register.setEnabled(false);
           }
	   
           JButton cancel = new JButton("Cancel");
           JPanel panel6 = new JPanel(new FlowLayout(FlowLayout.CENTER));
           panel6.add(morelic);
           panel6.add(register);
           panel6.add(cancel);
           JPanel panel7 = new JPanel(new BorderLayout());
           JPanel panel9 = new JPanel(new BorderLayout());
           panel9.add(panel8,"North");
           panel9.add(result,"Center");
	   
           panel7.add(panel9,"North");
           panel7.add(panel6,"Center");
	   
           JLabel lab=new JLabel("Copyright Vendorsoft Labs . www.vendorsoft.example");
           panel7.add(lab,"South");
	   
           panel4.add(panel7,"South");
           frame.getContentPane().add(panel5);
           frame.setBounds(150, 300,670,260);
           frame.setVisible(true);
		   
           // Only a title-bar close fires this. Hiding the frame with setVisible does not, so
           // every hide path below resets the flag itself.
           frame.addWindowListener(new WindowAdapter()
           {
               public void windowClosing(WindowEvent we)
               {	
                   upgradeflag = 1;
               }
           });
		   
	   // Requesting a key needs no typed ID, so this option always enables the button.
	   rb2.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent ae)
               {
                   if(rb2.isSelected())
                   {
                       register.setText("Upgrade");
                       register.setEnabled(true);
                   }
               }
           });
		   
	   // Re-reads the stored key on each switch back, restoring the same Register or
	   // disabled-Upgrade state that the window starts with.
	   rb1.addActionListener(new ActionListener()
           {
               public void actionPerformed(ActionEvent ae)
               {
                   if(rb1.isSelected())
                   {
                       String tempkey=userdetail.getRegistry();
                       if(tempkey.trim().equals("")){
			register.setText("Register");
                        register.setEnabled(true);
                       }else{
                        register.setText("Upgrade");
                        register.setEnabled(false);
                       }
                   }
               }
           });
		   
	   // The logo panel acts as a link. Pressing it opens the site and hides the window, resetting
	   // the flag, and unlike Cancel it never ends the process.
	   panel1.addMouseListener(new MouseAdapter()
            {
                public void mouseEntered(MouseEvent me)
                {
                    panel1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                public void mouseExited(MouseEvent me)
                {
                    panel1.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                public void mousePressed(MouseEvent me)
                {
                    new OpenBrowser().BrowserWin("http://www.lanchat.example");
		    frame.setVisible(false);
		    upgradeflag = 1;
                }
            });
	    
	    morelic.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // If either the stored company name or the stored key is empty, the plain site
                    // address is used. Otherwise both are appended as CompanyName and RegId query
                    // parameters.
                    String companyname=GlobalVar.comname.trim();
                    String regkey=userdetail.getRegistry();
                    String link=" ";
		    if(companyname.trim().equals("") || regkey.trim().equals(""))
                        link="http://www.lanchat.example";
                     else
                        link="http://www.vendorsoft.example/om/upgrade.asp?CompanyName="+companyname.trim()+"&RegId="+regkey.trim();
		    
                    new OpenBrowser().BrowserWin(link);
                    if(!flag)
                        frame.setVisible(false);
                    else if(flag)
                        System.exit(0);
                    upgradeflag = 1;
		}
            });
	    
	    cancel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {   
                    if(!flag)
                        frame.setVisible(false);
                    else if(flag)
                        System.exit(0);
                    upgradeflag = 1;
                }
            });
	    
	    register.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Manual path: the typed name and ID are checked by KeyValid, and only a reply
                    // equal to Register, ignoring case, counts as success. The pack size is read
                    // from KeyValid's static field right after that call and shown in the success
                    // dialog.
                    if(rb1.isSelected())
                    {
                        String comname=ctext.getText().trim();
                        String regid=regtext.getText().trim();
			String regresult=new KeyValid(accessMain).KeyValidation(comname,regid);
			int licencepack=KeyValid.Licencepack;
		    
			if (regresult.trim().equalsIgnoreCase("Register"))
                        {
                            result.setText("Registered To : "+comname.trim());
                            
			    JOptionPane.showMessageDialog(null,"Registered to "+comname+" for "+licencepack+" Users Licence Pack!","OMessenger",JOptionPane.INFORMATION_MESSAGE);
                            
			    // The flag is reset and the window hidden before the main interface takes the new
			    // company name as its root and title.
			    upgradeflag = 1;
                            frame.setVisible(false);
                            accessMain.setRoot(comname);
                            accessMain.SetPluginTitle(comname);
                            accessMain.setInfo(true);
			}else{
                            result.setText("Not Register");
			}
		    
		    // With flag true the process exits after either outcome, so a rejected key also ends
		    // it.
		    if(flag)
                            System.exit(0);
                    }
                    
                    // No answer is awaited here. setResult reports a result later, on the static
                    // label and frame.
                    if(rb2.isSelected())
                    {
                        requestKey();
                    }
		}
            });
		   
           // Any key typed in either field clears the last status text.
           ctext.addKeyListener(new KeyAdapter()
           {
               public void keyTyped(KeyEvent ke)
               {	
                   result.setText(" ");
               }
           });
		   
           regtext.addKeyListener(new KeyAdapter()
            {
               public void keyTyped(KeyEvent ke)
                {
                   result.setText(" ");
                   // Re-enables the button that a stored key disabled, so a new ID can be
                   // submitted as an upgrade.
                   register.setEnabled(true);
                }
           });       
        }	
    }

    // Sends a licence key request to the user picked in the combo box
    private void requestKey()
    {
        // Takes the display name as the text before the first '<'; Dev<dev@host1> gives Dev. Every
        // listed user whose display name matches, ignoring case, is sent a request, not only the
        // first.
        StringTokenizer token = new StringTokenizer(userlist.getSelectedItem().toString(),"<");
	String tempstr = token.nextToken().trim();
        
        for(Iterator keys=SendUserDetail.user_list.keySet().iterator();keys.hasNext();)
        {    
	// The try sits inside the loop, so a failure for one user is dropped silently and the loop
	// moves on to the next user.
	try
        {
            UserRecord user_obj = SendUserDetail.user_list.get(keys.next().toString().trim());
            String displayname = user_obj.DNAME;
	    
            if(displayname.equalsIgnoreCase(tempstr.trim()))
            {
                // A Local user gets the command sent straight to their address and port. Other
                // users get a command built from the session key of server mode 2 or 3, routed as
                // chosen below.
                if(user_obj.SERVER.equals("Local"))
                {
                    String cmd = "W<D<K"+GlobalVar.ip.trim()+"<D<"+GlobalVar.hname.trim()+"<D<"+GlobalVar.uname.trim()+"<D<"+GlobalVar.dname.trim()+"<D<"+"14110"+"<D<";
                    String ip = user_obj.IP;
                    // Drops the first character of the stored IP before sending.
                    String subip = ip.substring(1,ip.length());
                    userdetail.sendUser(subip, cmd,user_obj.PORT);
                } else{
                    int id = GlobalVar.SERVER_ID;
                    String cmd="";
		    
                    if(id == 2)
                   	cmd="WK"+accessMain.getLSObject().Server_Key.trim()+"<D<"+GlobalVar.hname.trim()+"<D<"+GlobalVar.uname.trim()+"<D<"+GlobalVar.dname.trim()+"<D<"+"14110"+"<D<";
                    else if(id == 3)
                        cmd="WK"+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+GlobalVar.hname.trim()+"<D<"+GlobalVar.uname.trim()+"<D<"+GlobalVar.dname.trim()+"<D<"+"14110"+"<D<";
		
                    // L_UID is split on '_' and needs at least two parts. A first part of 0 sends
                    // through Pack with K plus the second part, so 0_17 gives K17. Any other first
                    // part sends through PackWithLS with L plus the first part and the second
                    // part, so 3_17 gives L3 and 17.
                    String[] split_userid = user_obj.L_UID.split("_");
                   
                    if(user_obj.SERVER.equals("true"))
		    {
                        if(split_userid[0].trim().equals("0"))
                        {
                          // Server mode 2 passes false where the other modes pass true.
                          if(id == 2) new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),cmd,false,true,false); 
                          else new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),cmd,true,true,false);
			} else{
                          if(id == 2) new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),cmd,false);
                          else new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),cmd,true);
			}
                    }else{
                        // When loc_server is set, the request goes through Pack type 12 with the
                        // second part of L_UID; otherwise it is sent directly to the user's
                        // address.
                        if(accessMain.getLSObject().loc_server) new SendMsg(accessMain).Pack(12,split_userid[1].trim(),cmd,false,true,false);
                        else{
                            String ip = user_obj.IP;
                            String subip = ip.substring(1,ip.length());
                            userdetail.sendUser(subip, cmd,user_obj.PORT);
			}
		    }
                }
            }
        }catch(Exception e){}
        }
    }

    /**
     * Uses the stored company name rather than the typed field. It runs the same success steps as
     * the manual path but never exits the process, whatever flag the window was built with.
     */
    public void setResult(String res)
    {
        String comname=GlobalVar.comname.trim();
	int licencepack=KeyValid.Licencepack;
        if (res.trim().equalsIgnoreCase("Register"))
        {        	
	    result.setText("Registered To : "+comname.trim());
            
            JOptionPane.showMessageDialog(null,"Registered to "+comname+" for "+licencepack+" Users Licence Pack!","OMessenger",JOptionPane.INFORMATION_MESSAGE);
	    frame.setVisible(false);
	    upgradeflag = 1;
            accessMain.setRoot(comname);
            accessMain.SetPluginTitle(comname);
            accessMain.setInfo(true);
        }else{
            result.setText("Not Register");
        }
    }
}

/*
 * Shows a borderless notice of the licence state for a status of Trial or Expired, with OK,
 * purchase and register buttons. Trial shows the days left out of 20; Expired says the product has
 * expired, and OK then ends the process. The purchase button always ends the process after opening
 * the site. Register opens the licence window, which exits on close only for an expired status.
 */
package dorlaLio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mainPage.MainInterface;

import settings.OpenBrowser;

public class VersionForm
{
    MainInterface accessMain;
    
    public VersionForm(MainInterface accessMain)
    {
        this.accessMain=accessMain;
    }
    
    
    /**
     * Returns false as soon as the window is shown. The buttons act later on the event thread, so
     * the return value never reflects the user's choice.
     */
    public  boolean VersionWindow(final String user,long remain)
    {
        final JFrame frame=new JFrame();
	frame.setBackground(new Color(0,100,172));
        frame.setUndecorated(true);
        
        ImageIcon image= new ImageIcon(getClass().getResource("/Image/OmLogoAlter.gif"));
        JLabel imglab=new JLabel(image);
        JPanel p5=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5.add(imglab);

        JLabel lab=new JLabel("This Software Is Registered to");
        
        JLabel lab1=new JLabel("Unregistered Evaluation Version");
        JLabel lab2=new JLabel("             <> Users                ");
	lab2.setBorder(BorderFactory.createEmptyBorder(15,0, 0, 0));
        JLabel lab3=new JLabel("<> days Remaining");
	lab3.setBorder(BorderFactory.createEmptyBorder(10,0, 0, 0));
        long temp;
        
        if(user.trim().equals("Trial")){
       
        lab2.setText("           No of Users (Trial)             ");
        // trial period is 20 days
        temp = 20L-remain;
        lab3.setText(temp+" days Remaining");
       
       }else if(user.trim().equals("Expired")){
  
        // Any status other than Trial or Expired keeps the placeholder texts.
        lab2.setText("   ");
        lab3.setText("OMessenger Expired");
       }
       
        JPanel panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
	panel.add(lab);
	panel.add(lab1);
        panel.add(lab2);
	panel.add(lab3);
	
        JButton ok=new JButton("Ok");
        JButton buy=new JButton("Buy It");
        JButton register=new JButton("Register");
	JPanel p1=new JPanel(new FlowLayout(FlowLayout.CENTER));
	p1.add(ok);
        JPanel p2=new JPanel(new FlowLayout(FlowLayout.CENTER));
	p2.add(buy);
	p2.add(register);
        JPanel p4 = new JPanel(new GridLayout(2,0));
        p4.add(p1);
	p4.add(p2);
	
        JPanel p3=new JPanel(new BorderLayout());
        p3.add(panel,"Center");
        p3.add(p4,"South");
	
        JPanel p6 = new JPanel(new GridLayout(1,0));
        p6.add(p5);
	p6.add(p3);
	
        frame.getContentPane().add(p6);
        frame.setBounds(350,300,430,230);
        frame.setVisible(true);
        
        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                frame.setVisible(false);
                if(user.trim().equals("Expired")) System.exit(0);
            }
        });
        
        buy.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
                new OpenBrowser().BrowserWin("http://www.lanchat.example");
                frame.setVisible(false);
                System.exit(0);
            }
        });
        
        register.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae)
            {
              // For any other status, nothing opens and the notice is only hidden.
              if(user.trim().equals("Trial")){
            	  new UpgradeLicence(accessMain).UpgradeForm(false);
              }
              else if(user.trim().equals("Expired")){
            	  new UpgradeLicence(accessMain).UpgradeForm(true);
              }
              frame.setVisible(false);
            }
        });
        return false;
    }
}

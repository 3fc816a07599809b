/*
 * Builds and shows a small fixed-size popup window for either a reminder or a status change. The
 * popup has an icon, a bold heading, a read-only tinted message pane and a timestamp. The rmd flag
 * chooses the title, the heading and message wording, and the date format, and rmdUser chooses
 * which icon appears. The window is made visible before its texts are filled in. It is kept
 * always-on-top only while it is being shown and filled, then released so other windows can cover
 * it.
 */
package status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class Alert{

    /**
     * When rmd is false, the text and yahoomsg arguments are joined with nothing between them, so
     * the caller supplies any spacing; for example, "Bob" and " is away" give the heading "Bob
     * Status Change:" and the message "Bob is away".
     */
    public void AlertForm(String text,String yahoomsg,boolean rmd,boolean rmdUser){
        
        Font boldfont=new Font("Arial",Font.BOLD,12);
        Font simplefont=new Font("Arial",Font.PLAIN,12);
        
        JFrame frame=new JFrame();
        ImageIcon img=new ImageIcon(getClass().getResource("/Image/Reminder/Rmd.gif"));
        frame.setResizable(false);
        // Disposing on close releases only this popup, so the rest of the application keeps
        // running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setIconImage(img.getImage());
        
        JLabel ImageLabel=new JLabel();
        if(rmdUser)
            ImageLabel.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/RmdUsr.gif")));
        else
            ImageLabel.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/RMDmeAlter.gif")));
        
        JLabel lab=new JLabel();
        lab.setFont(boldfont);
        
        JTextPane message=new JTextPane();
        message.setEditable(false);
        message.setFont(simplefont);
        message.setBorder(BorderFactory.createEtchedBorder());
        message.setBackground(new Color(253,255,181));
        
        JLabel time=new JLabel("Time : ");
        time.setFont(boldfont);
        
        // The time is taken once, when the popup is built, and both branches format this same
        // instant.
        Date dateobj=new Date();
        JLabel timeValue=new JLabel();
        timeValue.setFont(simplefont);
        
        JPanel p=new JPanel();
        p.setBackground(new Color(231,230,208));
        // With no layout manager, each child is shown only because addComponent gives it explicit
        // bounds that fit inside the 350x180 frame.
        p.setLayout(null);
        
        this.addComponent(p,ImageLabel,10,5,20,20);
        this.addComponent(p,lab,35,5,320,20);
        this.addComponent(p,message,10,30,330,90);
        this.addComponent(p,time,10,125,50,20);
        this.addComponent(p,timeValue,60,125,200,20);
        
        frame.setBounds(200, 200, 350, 180);
        frame.setAlwaysOnTop(true);
        frame.add(p);
        frame.setVisible(true);
        
        if(rmd){
            frame.setTitle("Reminder Message - OMessenger");
            lab.setText(text);
            message.setText(yahoomsg);
            
            // Reminders show the month as an abbreviated name and status changes as a number; both
            // use a 12-hour clock with an AM/PM marker.
            String date=new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a").format(dateobj);
            timeValue.setText(date);
            
        }else{
            frame.setTitle("Status Change - OMessenger");
            lab.setText(text + " Status Change:");
            message.setText(text + yahoomsg);
            
            String date=new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(dateobj);
            timeValue.setText(date);
        }
        // Clearing always-on-top here means the popup came up above other windows but does not
        // stay pinned there.
        frame.setAlwaysOnTop(false);
    }

    /**
     * Bounds must be set before or along with adding, because the null-layout panel never sizes
     * its children itself.
     */
    private void addComponent(Container container,Component c,int x,int y,int width,int height){
        c.setBounds(x, y, width, height);
        container.add(c);
    }
}

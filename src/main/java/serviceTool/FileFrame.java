/*
 * Builds and drives a small progress window for one outgoing file transfer, and tears the transfer
 * down when the user presses Cancel. A caller constructs it with the main interface and then calls
 * initFrame, which stores the transfer details and builds the window through display. After that,
 * setProgress moves the bar and setAccept records whether the receiver accepted; the Cancel
 * handler reads both. For the "toServer", "Announcement" and "Mail" modes the window starts
 * hidden, and a one-second timer shows it only if the transfer is still registered in FileSend.obj
 * or SendFiles.SendFile_Obj.
 */
package serviceTool;

import announcement.SendFiles;

import editor.SendUserDetail;

import fileTransfer.NormalFileSend;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.Border;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

public class FileFrame 
{
	// Instance Variables
	JProgressBar progress;
    /**
     * Total transfer size in bytes; it is also the progress bar maximum, so values passed to
     * setProgress are on the same scale.
     */
    int filelength;
    /**
     * fname appears in the label and is the key used to find a NormalFileSend in FileSend.obj;
     * displayname only goes into the window title.
     */
    String fname,displayname;
    /**
     * Key of this transfer in FileSend.obj or SendFiles.SendFile_Obj, also carried in the cancel
     * messages built by the Cancel handler.
     */
    String fkey;
    /**
     * User id of the form "part0_part1", split on "_" when cancelling, and used as the key into
     * SendUserDetail.user_list.
     */
    String l_uid;
    /**
     * Mode string: "toServer", "Announcement" and "Mail" start the window hidden behind the timer,
     * and any other value shows it at once.
     */
    String mail;
    /**
     * Stays false until setAccept is called; when flag is set, Cancel uses it to choose between
     * closing an accepted socket and sending a refusal message.
     */
    boolean accept = false;
    /**
     * Together with accept, these pick the Cancel path; normal is tested first, then flag, then
     * accept, then multiple.
     */
    boolean flag = true,normal,multiple;
    
    // UI Components
    JFrame frame;
    /**
     * Created only in the three hidden modes, so showListener runs only for those modes.
     */
    Timer showTimer;
    
    // Reference Variables
    private MainInterface accessMain;
    /**
     * Builds and sends the cancel notifications, using the same main interface as this frame.
     */
    SendMsg sm;
    
    // Constructor
    public FileFrame(MainInterface accessMain)
    {
    	// Stored so the Cancel handler can ask whether this client is a local server.
    	this.accessMain=accessMain;
    	sm = new SendMsg(accessMain);
    }
    
    // ActionListener
    ActionListener showListener = new ActionListener()
    {
        // Stopping the timer first makes this repeating Swing timer fire only once, one second
        // after display.
        public void actionPerformed(ActionEvent actionEvent) 
        {
            showTimer.stop(); 
            // FileSend.obj is checked with the trimmed key, SendFile_Obj with fkey as given; if
            // neither holds the key, the window stays hidden.
            if(FileSend.obj.containsKey(fkey.trim())
                    || ((mail.trim().equals("Announcement") || mail.trim().equals("Mail"))
                        && SendFiles.SendFile_Obj.containsKey(fkey)))
                frame.setVisible(true);
        }
    };
    
    /**
     * Must run before setProgress, setAccept or setFrameVisible, because display creates the frame
     * and progress bar those methods use.
     */
    public void initFrame(int filelength, String fname, String displayname, String fkey,boolean flag,
    						boolean normal, String l_uid, String mail, boolean multiple)
    {
        this.filelength = filelength;
        this.fname = fname;
        this.displayname = displayname;
        this.fkey = fkey;
        this.flag = flag;
        this.normal = normal;
        this.l_uid = l_uid;
        this.mail = mail;
        this.multiple = multiple;
        // display reads every field assigned above, so all assignments must come first.
        display();
    }
    
    @SuppressWarnings("static-access")
	public void display()
    {
        try
        {
            // The OS name only chooses the progress bar size and border.
            String osname = System.getProperty("os.name");
            frame = new JFrame("Sending to "+displayname+" - OMessenger");
            ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/directory-server_send.gif"));  // Sending
            frame.setIconImage(frameImg.getImage());
            // The title-bar close button does nothing, so the window closes only through Hide,
            // Cancel or setFrameVisible.
            frame.setDefaultCloseOperation(frame.DO_NOTHING_ON_CLOSE);
            frame.setResizable(false);
            progress = new JProgressBar();
            progress.setMaximum(filelength);
            progress.setStringPainted(true);
            // On macOS the bar is 330x27 with no border; elsewhere it is 315x22 with a 2-pixel
            // pink line border.
            if(osname.trim().startsWith("Mac"))
                progress.setPreferredSize(new Dimension(330,27)); 
            else
            {
                Border border = BorderFactory.createLineBorder(Color.pink,2); 
                progress.setBorder(border);
                progress.setPreferredSize(new Dimension(315,22)); 
            }
            ImageIcon image = new ImageIcon(getClass().getResource("/Image/directory-server_send.gif"));  //Sending.GIF
            JLabel label = new JLabel(image,JLabel.LEFT);
            JPanel p3 = new JPanel(new GridLayout(0,1));
            String size="";
            // Sizes up to exactly 1024 show as bytes; larger sizes are rounded to whole KB and
            // switch to MB at 1024 KB, for example 5000 gives 4.88, rounds to 5 and shows "5 KB",
            // while 3000000 gives 2930 KB and then "2.9 MB".
            if(filelength > 1024)
            {
                Float f = new Float((double)filelength/1024);
                int SizeInKB = Math.round(f.floatValue());
                if(SizeInKB >= 1024)
                {
                    Float f1 = new Float((double)SizeInKB/1024);
                    size = new DecimalFormat("0.#").format(f1.floatValue())+" MB";
                }
                else
                    size = String.valueOf(SizeInKB)+" KB";
            }
            else
                size = String.valueOf(filelength)+" Bytes";
                
            JLabel dis = new JLabel("Sending File : "+fname+" "+size);
            p3.add(dis);
            JPanel p2 = new JPanel(new BorderLayout()); 
            p2.add(label,BorderLayout.WEST);
            p2.add(p3,BorderLayout.CENTER);
            JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p4.add(progress);
            JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton b1 = new JButton(" Hide ");
            JButton b2 = new JButton("Cancel");
            p1.add(b1);
            p1.add(b2);
            JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p5.add(p2);
            p5.add(p4);            
            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().add(p5,BorderLayout.CENTER);
            frame.getContentPane().add(p1,BorderLayout.SOUTH);
            // A random offset from 0 to 99 moves the window to x between 1 and 100 and y between
            // 151 and 250, so windows opened together seldom sit exactly on top of one another.
            Random r = new Random();
            double dval = r.nextDouble();
            dval = dval*100;
            frame.setBounds(100-(int)dval,250-(int)dval,350,155);
            // The three hidden modes differ only in their title: each starts the one-second show
            // check, relabels the text as an attachment and hides the Hide button.
            if(mail.trim().equals("toServer"))
            {
                showTimer = new Timer(1000,showListener);
                showTimer.start();
                frame.setVisible(false);
                frame.setTitle("Offline - OMessenger");
                dis.setText("Sending Attachment "+fname);
                b1.setVisible(false);
            }
            else if(mail.trim().equals("Announcement"))
            {
                showTimer = new Timer(1000,showListener);
                showTimer.start();
                frame.setVisible(false);
                frame.setTitle("Announcement - OMessenger");
                dis.setText("Sending Attachment "+fname);
                b1.setVisible(false);
            }
            else if(mail.trim().equals("Mail"))
            {
                showTimer = new Timer(1000,showListener);
                showTimer.start();
                frame.setVisible(false);
                frame.setTitle("Mail - OMessenger");
                dis.setText("Sending Attachment "+fname);
                b1.setVisible(false);
            }
            else
                frame.setVisible(true);
            // Hide only hides the window; the transfer keeps running and the frame is not
            // disposed.
            b1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    frame.setVisible(false);
                }     
            });
            // Cancel hides the window first and then picks a teardown path from normal, flag,
            // accept and multiple.
            b2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    frame.setVisible(false);
                    if(normal)
                    {
                        // Announcement and Mail transfers are attachments found in
                        // SendFiles.SendFile_Obj by fkey; every other normal transfer is a
                        // NormalFileSend found by fname.
                        if(mail.trim().equals("Announcement") || mail.trim().equals("Mail"))
                        {
                            SendFiles.SendAttachment obj = (SendFiles.SendAttachment)SendFiles.SendFile_Obj.get(fkey);
                            obj.disconnect();
                        }
                        else
                        {
                            NormalFileSend file_obj = (NormalFileSend)FileSend.obj.get(fname.trim());
                            try
                            {
                                // A single "-" encoded with messenger.ENCODE is written to the
                                // peer before terminate; a failed write is ignored so terminate
                                // still runs.
                                file_obj.socket.getOutputStream().write("-".getBytes(messenger.ENCODE));
                            }
                            catch(Exception et)
                            {}
                            file_obj.terminate();
                        }
                    }
                    else
                    {
                        if(flag)
                        {
                            try
                            {
                                // Once the receiver has accepted, cancelling closes the transfer
                                // socket of the MultipleFileSend or SingleFileSend stored under
                                // fkey.
                                if(accept)
                                {
                                    if(multiple)
                                    {
                                        MultipleFileSend obj = (MultipleFileSend)FileSend.obj.get(fkey.trim());
                                        obj.socket.close();
                                    }
                                    else
                                    {
                                        SingleFileSend robj = (SingleFileSend)FileSend.obj.get(fkey.trim());
                                        robj.socket.close();
                                        // The fourth Pack argument is false only when
                                        // GlobalVar.SERVER_ID is 2. The body is 'n', then fkey,
                                        // then "|", then K and the user id when the part of l_uid
                                        // before the first "_" is "0", and L and that part otherwise.
                                        if(GlobalVar.SERVER_ID == 2)
                                        {
                                            // For example, fkey "5~k1" with l_uid "0_42" gives the
                                            // body "n5~k1|K42", and l_uid "3_7" gives "n5~k1|L3".
                                            String []split_id = l_uid.split("_");
                                            if(split_id[0].trim().equals("0"))
                                                sm.Pack(5,"",'n'+fkey+"|"+"K"+split_id[1].trim(),false,true,false);
                                            else
                                                sm.Pack(5,"",'n'+fkey+"|"+"L"+split_id[0].trim(),false,true,false);
                                        }
                                        else
                                        {
                                            String []split_id = l_uid.split("_");
                                            if(split_id[0].trim().equals("0"))
                                                sm.Pack(5,"",'n'+fkey+"|"+"K"+split_id[1].trim(),true,true,false); 
                                            else
                                                sm.Pack(5,"",'n'+fkey+"|"+"L"+split_id[0].trim(),true,true,false);
                                        }
                                    }
                                }
                                else
                                {
                                    // Before acceptance, a user whose SERVER field is "true" is
                                    // sent a type 2 message with body '-' plus fkey: a "0" first
                                    // part goes to "K" plus the second part, any other to "L" plus
                                    // the first part, with the second part passed to PackWithLS.
                                    UserRecord user_obj = SendUserDetail.user_list.get(l_uid);
                                    if(user_obj.SERVER.equals("true"))
                                    {
                                        String []split_uid = l_uid.split("_");
                                        if(split_uid[0].trim().equals("0"))
                                        {
                                            if(GlobalVar.SERVER_ID == 2)
                                                sm.Pack(2,"K"+split_uid[1].trim(),'-'+fkey,false,true,false);
                                            else
                                                sm.Pack(2,"K"+split_uid[1].trim(),'-'+fkey,true,true,false);
                                        }
                                        else
                                        {
                                            if(GlobalVar.SERVER_ID == 2)
                                                sm.PackWithLS(2,"L"+split_uid[0].trim(),split_uid[1].trim(),'-'+fkey,false);
                                            else
                                                sm.PackWithLS(2,"L"+split_uid[0].trim(),split_uid[1].trim(),'-'+fkey,true);
                                        }
                                    }
                                    else
                                    {
                                        // A user not reached through the server gets a type 12
                                        // message when this client is a local server; otherwise
                                        // the direct NormalFileSend keyed by fname gets the "-"
                                        // write and is terminated.
                                        if(accessMain.getLSObject().loc_server)
                                        {
                                            String []split_uid = l_uid.split("_");
                                            sm.Pack(12,split_uid[1].trim(),'-'+fkey,false,true,false);
                                        }
                                        else
                                        {
                                            NormalFileSend file_obj = (NormalFileSend)FileSend.obj.get(fname.trim());
                                            try
                                            {
                                                file_obj.socket.getOutputStream().write("-".getBytes(messenger.ENCODE));
                                            }
                                            catch(Exception et)
                                            {}    
                                            file_obj.terminate();
                                        }
                                    }
                                    // After the notice, the socket of the SingleFileSend under
                                    // fkey is closed; a missing entry or another type throws, and
                                    // the surrounding catch ignores it.
                                    SingleFileSend robj = (SingleFileSend)FileSend.obj.get(fkey.trim());
                                    robj.socket.close();
                                }
                            }
                            catch(Exception ft)
                            {}
                        }
                        else
                        {
                            // When flag is false, the same notification logic as the
                            // not-yet-accepted case runs, but no socket is closed and there is no
                            // enclosing try.
                            UserRecord user_obj = SendUserDetail.user_list.get(l_uid);
                            if(user_obj.SERVER.equals("true"))
                            {
                                String []split_uid = l_uid.split("_");
                                if(split_uid[0].trim().equals("0"))
                                {
                                    if(GlobalVar.SERVER_ID == 2)
                                        sm.Pack(2,"K"+split_uid[1].trim(),'-'+fkey,false,true,false);
                                    else
                                        sm.Pack(2,"K"+split_uid[1].trim(),'-'+fkey,true,true,false);
                                }
                                else
                                {
                                    if(GlobalVar.SERVER_ID == 2)
                                        sm.PackWithLS(2,"L"+split_uid[0].trim(),split_uid[1].trim(),'-'+fkey,false);
                                    else
                                        sm.PackWithLS(2,"L"+split_uid[0].trim(),split_uid[1].trim(),'-'+fkey,true);
                                }
                            }
                            else
                            {
                                if(accessMain.getLSObject().loc_server)
                                {
                                    String []split_uid = l_uid.split("_");
                                    sm.Pack(12,split_uid[1].trim(),'-'+fkey,false,true,false);
                                }
                                else
                                {
                                    NormalFileSend file_obj = (NormalFileSend)FileSend.obj.get(fname.trim());
                                    try
                                    {
                                        file_obj.socket.getOutputStream().write("-".getBytes(messenger.ENCODE));
                                    }
                                    catch(Exception et)
                                    {}    
                                    file_obj.terminate();
                                }   
                            }
                        }
                    }
                }
            });
        }
        catch(Exception e)
        {}
    }
    
    /**
     * val is on the filelength scale; the painted percentage is val divided by filelength.
     */
    public void setProgress(int val)
    {
        progress.setValue(val);
    }
    
    /**
     * Read only by the Cancel handler, on the path where normal is false and flag is true.
     */
    public void setAccept(boolean acc)
    {
        accept = acc;
    }
    
    public void setFrameVisible()
    {
    	// Hides the window and releases its native resources.
    	frame.setVisible(false);
    	frame.dispose();
    }
}

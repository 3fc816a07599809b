package mail;

import editor.frmMail;

import emotions.EmotionWin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import settings.OpenBrowser;

/**
 * Window that shows a single received or sent mail, with navigation, forward, reply, delete and
 * attachment saving.
 */
public class MailReceiveFrame {           //Function to show the Received mail in new window
MainInterface accessMain;                 //Reference for MainInterface Class
    public MailReceiveFrame(MainInterface obj)     //Constructor of MailReceiveFrame class
    {
        accessMain=obj;   //assigning reference

    }

     /**
      * Builds and shows one mail window. mail1 equal to "Inbox" (after trim) selects received-mail
      * behaviour, and any other value is treated as sent mail. filenames is ';'-separated and path
      * is their directory.
      */
     public void ReceiveFrame(String dname,String userathost,String mailsubject,String maildate,String message,String key,String mail1,String filenames,String path,String sentto)
     {
      JFrame frame=new JFrame("Mailbox");     //window to display the mail
      // The frame name carries the current mail key. Navigation, hover and delete parse it with
      // Integer.parseInt, so key must be an integer string.
      frame.setName(key);                     //Setting key value for the frame
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      Font font=new Font("Arial",Font.PLAIN,12);  //normal font
      Font font1=new Font("Arial",Font.BOLD,12);  //bold font

      ImageIcon read_img=new ImageIcon(getClass().getResource("/Image/Mail/mail_openbox.gif"));  //for read & 1:1 mails
      ImageIcon unread_img=new ImageIcon(getClass().getResource("/Image/Mail/mail_unread.gif")); //for unread mails
      ImageIcon arrow_img=new ImageIcon(getClass().getResource("/Image/Mail/arrow.png")); // for 1:n mails

      //Giving mailbox icons based on inbox & outbox
      if(mail1.trim().equals("Inbox"))
      {
       ImageIcon frameIcon=new ImageIcon(getClass().getResource("/Image/Mail/Mailbox.gif"));
       frame.setIconImage(frameIcon.getImage());

     }
     else
        {
            ImageIcon frameIcon=new ImageIcon(getClass().getResource("/Image/Mail/MailOut.gif"));
            frame.setIconImage(frameIcon.getImage());
 }
        ImageIcon next=new ImageIcon(getClass().getResource("/Image/Mail/right_arrow.gif"));   //for next mail
        final JButton next_mail=new JButton(next);
    next_mail.setToolTipText("Next Mail");
	next_mail.setBorderPainted(false);
	next_mail.setBackground(new Color(224,223,228));

        ImageIcon previous=new ImageIcon(getClass().getResource("/Image/Mail/left_arrow.gif"));  //For previous mail
        final JButton previous_mail=new JButton(previous);
    previous_mail.setToolTipText("Previous Mail");
	previous_mail.setBorderPainted(false);
	previous_mail.setBackground(new Color(224,223,228));

        ImageIcon forwardImg=new ImageIcon(getClass().getResource("/Image/Mail/redo.gif"));  //For forwarding mail
      	final JButton forward=new JButton(forwardImg);
        forward.setToolTipText("Forward Mail");
	forward.setBorderPainted(false);
	forward.setBackground(new Color(224,223,228));

        ImageIcon replyImg=new ImageIcon(getClass().getResource("/Image/Mail/reply.gif"));  //For reply a mail
        final JButton reply=new JButton(replyImg);
        reply.setName(dname);        //setting the sender as button name
        reply.setToolTipText("Reply Mail");
	reply.setBorderPainted(false);
	reply.setBackground(new Color(224,223,228));

        ImageIcon trashImg=new ImageIcon(getClass().getResource("/Image/Mail/trash.gif")); //For deleting a mail
        final JButton trash=new JButton(trashImg);
        trash.setBorderPainted(false);
	trash.setToolTipText("Delete Mail");
	trash.setBackground(new Color(224,223,228));

        // Toolbar for the mail
        JToolBar toolbar=new JToolBar();    //adding mail operation icons to the toolbar
	toolbar.setBackground(new Color(224,223,228));
	toolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	toolbar.add(previous_mail);       //adding previous mail to toolbar
	toolbar.add(next_mail);           //adding next mail to toolbar
	toolbar.add(forward);             //adding forward button to forward the mail
	// Only received mails get a reply button, so the reply listener can only fire for Inbox
	// frames.
	if(mail1.trim().equals("Inbox"))  // adding reply button only for mails received
	toolbar.add(reply);
	toolbar.addSeparator(new Dimension(10,10));
	toolbar.add(trash);               //deleting a mail operation
	//mail info details
	JLabel fromlabel=new JLabel("From : ");   //sender details
        fromlabel.setFont(font1);        //setting font type

        JLabel subjectlabel=new JLabel("Subject : "); //subject details
        subjectlabel.setFont(font1);                  // setting font type

        JLabel timelabel=new JLabel("Sent on : ");    //time details
        timelabel.setFont(font1);                     //setting font type

        JLabel read_lab=new JLabel("");     //checking whether a mail is read or not
        JLabel from;                        //displaying sender details
        if(mail1.trim().equals("Inbox"))    //only for receiving mails
        {
         // Inbox frames show dname and userathost joined with no separator.
         from=new JLabel(dname+userathost);   //setting username & hostname for receiving mails
         from.setFont(font);                  // setting font
        }
        else    // For sending mails
        {
            // Outbox userathost is a ';'-separated list, one entry per recipient. More than one
            // entry means a group or multi-address send.
            StringTokenizer token=new StringTokenizer(userathost.trim(),";");  //separating usernames & host address
                  int count=token.countTokens();
                  if(count!=1)                     // For sending mails to groups/more than 1 address
                  {
                    from=new JLabel(sentto+" ");   //displaying Group name
                    from.setFont(font);            //setting font type & style
                    read_lab.setIcon(arrow_img);
                  }
                  else            //displaying 1 sent mail only
                  {
                     // A single outbox entry has the form "user||flag". The same '|' splitting as
                     // the hover window applies, and a missing flag token throws
                     // NoSuchElementException.
                     StringTokenizer token1=new StringTokenizer(token.nextToken().trim(),"||");
                     String str=token1.nextToken().trim();         //Username
                         if((token1.nextToken().trim()).equals("R"))
                        {
                           read_lab.setIcon(read_img);     //if mail is read
                        }
                        else
                        {
                           read_lab.setIcon(unread_img);   //if mail is unread
                        }
                     // Drops the last character of dname before adding the address. An empty dname
                     // throws here.
                     from=new JLabel(dname.substring(0, dname.length()-1)+"<"+str+"> "); //setting sender/display name & address
                     from.setFont(font);             //setting font type
                  }
          }

         //mail subject details
        JLabel subject=new JLabel();
        // A blank or whitespace-only subject is shown as "<No Subject>".
        if(mailsubject.trim().equals(""))          //for blank subject
        {
            subject.setText("<No Subject>");
        }
        else
        {
            subject.setText(mailsubject);
        }
         // Setting font type & style
        subject.setFont(font);
        JLabel time=new JLabel(maildate);          //displaying Mail Date
        time.setFont(font);                        //setting font type & style

        //Setting mail information components to the panel
        GridBagConstraints c=new GridBagConstraints();

	GridBagLayout gblayout=new GridBagLayout();

	JPanel p1=new JPanel(gblayout);
	p1.setBackground(new Color(224,223,228));
	//from details- Mail sender details
	c.fill=GridBagConstraints.BOTH;
	c.gridx=0;
	c.gridy=0;
	c.insets=new Insets(0,0,5,0);
	gblayout.setConstraints(fromlabel,c);
	p1.add(fromlabel);

	c.gridx=1;
	c.gridy=0;
	gblayout.setConstraints(from,c);
	p1.add(from);

	c.gridx=2;
	c.gridy=0;
	gblayout.setConstraints(read_lab,c);
	p1.add(read_lab);

	//subject details
	c.gridx=0;
	c.gridy=1;
	c.insets=new Insets(0,0,5,0);
	gblayout.setConstraints(subjectlabel,c);
	p1.add(subjectlabel);

	c.gridx=1;
	c.gridy=1;
	gblayout.setConstraints(subject,c);
	p1.add(subject);

	//time details sent on
	c.gridx=0;
	c.gridy=2;
	gblayout.setConstraints(timelabel,c);
	p1.add(timelabel);

	c.gridx=1;
	c.gridy=2;
	gblayout.setConstraints(time,c);
	p1.add(time);

	//For save attachment
	SimpleAttributeSet set=new SimpleAttributeSet();  //Attribute set for setting style of the text
	StyleConstants.setForeground(set,Color.blue);     //setting blue color for the text
	StyleConstants.setUnderline(set,true);            //Setting the text underline
	StyleConstants.setFontFamily(set,"Arial");        //Setting font type
	StyleConstants.setFontSize(set,12);               //Setting font Size =12

	final JTextPane savePane=new JTextPane();         //creating a text Pane
        savePane.setBackground(new Color(224,223,228));   //setting background color
	savePane.setParagraphAttributes(set,true);        //setpare paragraph for the text
	savePane.setEditable(false);                      //disabling editor
	savePane.setText("Save attachments");             //text for saving attachments of the mail

	JLabel flabel=new JLabel("File attached  ");          //attach label for the mail
	flabel.setFont(font1);   //setting default font
	//adding save attachments & files attached labels
	JPanel p2=new JPanel(new FlowLayout(FlowLayout.LEFT));
	p2.setBackground(new Color(224,223,228));
	p2.add(flabel);
	p2.add(savePane);

	DefaultListModel model = new DefaultListModel();
     final JList fileList = new JList(model);         //creating JList for attach files
     // The list name stores the attachment directory. Navigation replaces it, and save, open,
     // forward and reply read it back from here.
     fileList.setName(path.trim());                   //setting the file path to the JList
     fileList.setBackground(new Color(224,223,228));

     JScrollPane spane=new JScrollPane(fileList);     //ScrollPane for attach file list
     spane.setPreferredSize(new Dimension(150,50));   //Preferred size of the ScrollPane
     fileList.setBorder(BorderFactory.createEtchedBorder());

	JPanel p3=new JPanel(new BorderLayout());        //Attachments files are set to a label & list of files
	p3.setBackground(new Color(224,223,228));
	p3.add(p2,BorderLayout.NORTH);
	p3.add(spane,BorderLayout.CENTER);
	// The visibility of p3 doubles as the "has attachments" flag. Forward and reply check
	// isVisible() to decide whether to pass files on.
	if(filenames.trim().equals(""))    //based on Files avaliablity
	{
		p3.setVisible(false);   //if no files, the attachment panel is hidden
	}
	else
	{
		// Attachment names are ';'-separated and trimmed. Empty segments between separators are
		// skipped by StringTokenizer.
		StringTokenizer fileToken=new StringTokenizer(filenames,";");  //adding files to the list one by one
		while(fileToken.hasMoreTokens())
		{
			model.addElement(fileToken.nextToken().trim());
		}
	}
        //Text Pane to display the content of the mail
        final JTextPane content=new JTextPane();           //creating text Pane to show mail contents
        content.setEditable(false);                        //disabling to write to the Text Pane
        JScrollPane jsp_msg=new JScrollPane(content);      //Scroll Pane for Text Pane to show mail contents
        content.setBorder(BorderFactory.createEtchedBorder());

        JPanel p4=new JPanel(new BorderLayout());          //Panel holding the toolbar and the mail content
	p4.setBackground(new Color(224,223,228));
	p4.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
	p4.add(jsp_msg,BorderLayout.CENTER);               //adding Scroll Pane of Text Pane to CENTER
	p4.add(toolbar,BorderLayout.NORTH);                // adding Tool bar to north to this panel

	JPanel p5=new JPanel(new BorderLayout());          // Another panel contains mail info at West & attachments at East as labels
	p5.setBackground(new Color(224,223,228));
	p5.add(p1,BorderLayout.WEST);
	p5.add(p3,BorderLayout.EAST);

	//Another panel for OMessenger mail logo(label) at bottom of the page
	JPanel p6=new JPanel(new FlowLayout(FlowLayout.LEFT));
	p6.setBackground(new Color(224,223,228));
	p6.setBorder(BorderFactory.createLoweredBevelBorder());
	JLabel maillabel=new JLabel("OMessenger Mail");
	maillabel.setFont(font);
	p6.add(maillabel);
       //final panel (big panel) to show all other components to this panel
	JPanel mainPanel=new JPanel(new BorderLayout());
	mainPanel.setBackground(new Color(224,223,228));
	mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	mainPanel.add(p5,BorderLayout.NORTH);         // Mail Information Labels & attachment files labels panel
	mainPanel.add(p4,BorderLayout.CENTER);        //Scroll Pane for Text Pane
	mainPanel.add(p6,BorderLayout.SOUTH);

        //adding main to frame
        frame.getContentPane().add(mainPanel);

        Random r=new Random();
        // The random offset in [0,100) cascades new windows, giving an origin x in (100,200] and y
        // in (150,250], so several opened mails do not sit exactly on top of each other.
        double dval=r.nextDouble()*100;
	frame.setBounds(200-(int)dval,250-(int)dval,600,450);
        frame.setVisible(true);
          ///-------- window to view recipients & their read status

	final JWindow win=new JWindow();    //this window shows each recipient's read status of a sent mail
	frame.addWindowListener(new WindowAdapter(){
		public void windowClosed(WindowEvent we)
		{
			win.dispose();
		}
	});

	read_lab.addMouseListener(new MouseAdapter(){

            public void mouseEntered(MouseEvent me)    //when mouse enter on the mail read/unread image
	    {
		// The recipient window only appears for sent mails with more than one recipient. Inbox
		// mails and single sends show nothing on hover.
		if(!mail1.trim().equals("Inbox"))
                  {
                      String frameKey=frame.getName().trim();   //getting key value of the panel
                      int keyVal=Integer.parseInt(frameKey);

		      // Recipient data is re-fetched on every hover using the current key, so it follows
		      // navigation.
		      Vector vec=new MailPanelDesign(accessMain).getSentMails(String.valueOf(keyVal));   //fetch sent mail details
                      String dname=vec.get(0).toString().trim();
                      String user_host=vec.get(1).toString().trim();

			String[] display_name=dname.split(";");
                      StringTokenizer token=new StringTokenizer(user_host.trim(),";");
                      int count=token.countTokens();

                      if(count>1)
                      {
			Font f1=new Font("Arial",Font.PLAIN,12);
                        int mod=count%2;
                        int row=0;
                        if(mod==1)
                        {
                         // Row count is count/2 rounded up, e.g. 5 recipients give 3 rows and 4
                         // give 2. GridLayout with fixed rows adds columns as needed, so the list
                         // wraps into two columns.
                         row=(count/2)+1;
                        }
                        else
                        {
                           row=(count/2);
                        }

                        Vector read_val=new Vector();

                        while(token.hasMoreTokens())
                        {
                          String str=token.nextToken().trim();
                          // StringTokenizer treats each '|' as a delimiter, so "user||R" yields
                          // "user" and "R". The second token is the read flag, and only "R" counts
                          // as read.
                          StringTokenizer token1=new StringTokenizer(str,"||");
                          token1.nextToken();
                          read_val.add(token1.nextToken());
                        }
			JPanel mainPanel=new JPanel(new GridLayout(row,1));
                        int size=0;
			int pos=0;
                        for(int i=0;i<display_name.length;i++)
                        {
				JLabel lab=new JLabel(display_name[i]);
				lab.setFont(f1);
                              JLabel img_lab=new JLabel();
                              // read_val is indexed by the position in display_name. The ';'-split
                              // display names and the user_host entries must line up one to one,
                              // or get(i) throws.
                              if(read_val.get(i).toString().trim().equals("R"))
                              {
                                ImageIcon img=new ImageIcon(getClass().getResource("/Image/Mail/mail_openbox.gif"));
                                img_lab.setIcon(img);
                              }
                              else
                              {
                                  ImageIcon img=new ImageIcon(getClass().getResource("/Image/Mail/mail_unread.gif"));
                                img_lab.setIcon(img);
                              }

                                JPanel panel=new JPanel(new FlowLayout(FlowLayout.LEFT));
					panel.add(img_lab);
					panel.add(lab);
					mainPanel.add(panel);
					if(pos<panel.getPreferredSize().width)
					{
						pos=panel.getPreferredSize().width;
					}
					size=size+20;

                        }
			mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                        win.setBackground(Color.white);
			win.getContentPane().removeAll();
			win.getContentPane().add(mainPanel);
			// Width is twice the widest recipient row because the grid becomes two columns. Height
			// is 20 per recipient. For 5 recipients that gives a 3x1 grid holding 5 panels, so the
			// layout makes 2 columns, and the height is 100. The window opens 15 pixels below the
			// icon.
			win.setBounds(read_lab.getLocationOnScreen().x,read_lab.getLocationOnScreen().y+15,pos+pos,size);
                        win.setVisible(true);

                      }
                  }
            }

              public void mouseExited(MouseEvent me)
              {
                  // Hides the recipient window as soon as the pointer leaves the read icon.
                  win.setVisible(false);            //hide the window when mouse goes from the read/unread mail Image
              }
	});

         //adding mouse listener to open an attached file on double click
        fileList.addMouseListener(new MouseAdapter(){
           public void mouseClicked(MouseEvent me)
           {
		   
		  if (SwingUtilities.isLeftMouseButton(me))
		  {
			  if(me.getClickCount()==2)
			  {
				  // The list's name holds the attachment directory, so the full path is that
				  // directory plus the clicked file name.
				  String filePath=fileList.getName().trim();
				  String fname= fileList.getSelectedValue().toString().trim();
                                  OpenBrowser c=new OpenBrowser();
                                  c.OpenFile(filePath.trim()+File.separator+fname);
			  }
		  }
           }
                   });
	//adding mouse listener for save Text pane
	savePane.addMouseListener(new MouseAdapter(){
	public void mouseEntered(MouseEvent me)
	{
		savePane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	public void mouseExited(MouseEvent me)
	{
		savePane.setCursor(Cursor.getDefaultCursor());
	}
	public void mouseClicked(MouseEvent me)
	{
		Enumeration Enum=model.elements();
		String path=fileList.getName().trim();

		while(Enum.hasMoreElements())
		{
			// One save dialog opens per attachment, in list order. The dialog is shown before the
			// matching file name is taken from the list.
			FileDialog c=new FileDialog(frame,"Save",FileDialog.SAVE);
			c.setVisible(true);
			String savefile=c.getFile();
			String fname=Enum.nextElement().toString().trim();
			// Cancelling the dialog skips this attachment.
			if(savefile==null)
			{
				continue;
			}
			else
			{
				int index=savefile.lastIndexOf(".");
				if(index==-1)
				{
					// A saved name without a '.' borrows the source file's extension, e.g. source
					// "report.pdf" saved as "copy" becomes "copy.pdf". A source without an
					// extension adds nothing.
					index=fname.lastIndexOf(".");
					if(index!=-1)
					{
						String s2=fname.substring(index+1,fname.length());
						savefile=savefile+"."+s2;
					}
				}
			}
			String savePath=c.getDirectory();
			FileOutputStream fos=null;
			FileInputStream fis=null;
			try
			{
				fis=new FileInputStream(path+File.separator+fname);
				// The buffer is sized by available() and filled by a single read call.
				byte[]buffer=new byte[fis.available()];
				fis.read(buffer);
				fos=new FileOutputStream(savePath+File.separator+savefile);
				fos.write(buffer);
			}
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(frame,"Could not save "+fname,"Save",JOptionPane.ERROR_MESSAGE);
				// Streams are closed both here and in finally. Close errors, including a stream
				// that was never opened, are ignored.
				try{fos.close();}
				catch(Exception ec){}
				try{fis.close();}
				catch(Exception ec){}
			}
			finally
			{
				try{fos.close();}
				catch(Exception ec){}
				try{fis.close();}
				catch(Exception ec){}
			}
		}
	}
	});
          // adding mouse listener to view next mail
         next_mail.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent me)    //when mouse enter on the next mail
             {
                 next_mail.setBorderPainted(true);
             }
             public void mouseExited(MouseEvent me)
             {
                 next_mail.setBorderPainted(false);
             }
             public void mouseClicked(MouseEvent me)
             {
                 String frameKey=frame.getName().trim();  //getting key value of the frame
                 int keyVal=Integer.parseInt(frameKey);
                 // Next mail is the key minus one, and previous mail is the key plus one. The
                 // frame name is only updated after every field has loaded. Any exception is
                 // swallowed and leaves the frame on its old key.
                 keyVal=keyVal-1;                         //selecting next mail value
                 try
                 {
                  Vector vec;
                  if(mail1.trim().equals("Inbox"))        // showing the inbox mails
                  {
                      vec=new MailPanelDesign(accessMain).getInboxMails(String.valueOf(keyVal));
                  }
                  else                                    // showing the outbox mails
                  {
                      vec=new MailPanelDesign(accessMain).getSentMails(String.valueOf(keyVal));
                  }

                   // Mail vector layout relied on here: 0 display names, 1 user/host entries, 2
                   // subject, 3 date, 4 body, 5 ';'-separated attachments, 6 attachment directory,
                   // 7 passed to setPriority, 8 group name for sent mails with several recipients.
                   String dnames=vec.get(0).toString().trim();     //fetching user details
                   String user_host=vec.get(1).toString().trim();

                   subject.setText(vec.get(2).toString().trim());   //setting mail subject
                   time.setText(vec.get(3).toString().trim());      //setting time details
                   String message=vec.get(4).toString().trim();     //fetching content of the next mail
                   String attachfiles=vec.get(5).toString().trim(); //fetching attach files
                   String path=vec.get(6).toString().trim();

                 if(mail1.trim().equals("Inbox"))                   // For receiving mails
                  {
                     reply.setName(dnames);                         //setting the sender as reply button name
                     // Index 7 of the mail vector goes to setPriority together with the new key,
                     // before the unread scan below, so this mail's state is already updated when
                     // the table is scanned.
                     new MailPanelDesign(accessMain).setPriority(vec.get(7).toString().trim(),String.valueOf(keyVal),true);  //setting open & closed mails

                 try
                       {
                         boolean emptyFlag=true;
		  // The unread indicator is cleared only when no entry in MailPanelDesign.htable is still
		  // "unread". One unread entry keeps emptyFlag false.
		  Hashtable htable=MailPanelDesign.htable;
             java.util.Enumeration Enum=htable.keys();
             while(Enum.hasMoreElements())
             {
              MailPanelDesign.panelDesign obj=(MailPanelDesign.panelDesign)htable.get(Enum.nextElement());
                if(obj.read.trim().equals("unread"))
                {
                  emptyFlag=false;
                  break;
                }
            }
            accessMain.setMailIcon(emptyFlag);
        }
        catch(Exception e){}

               from.setText(dnames+user_host);                //setting sender details

                  }
              else
              {
                  StringTokenizer token=new StringTokenizer(user_host.trim(),";");  //separating usernames & host address
                  if(token.countTokens()==1)
                  {
                     StringTokenizer token1=new StringTokenizer(token.nextToken().trim(),"||");
                     String str=token1.nextToken().trim();         //Username
                     if((token1.nextToken().trim()).equals("R"))
                     {
                        read_lab.setIcon(read_img);     //if mail is read
                     }
                     else
                     {
                        read_lab.setIcon(unread_img);   //if mail is unread
                     }
                  from.setText(dnames.substring(0, dnames.length()-1)+"<"+str+">  ");  //setting sender details
                  from.setFont(font);
                  }
                  else            //mail sent to a group/more than 1 address
                  {
                    // With more than one recipient only index 8 is shown, and the read icon
                    // becomes the arrow.
                    from.setText(vec.get(8).toString().trim()+" ");   //setting Group name
                    from.setFont(font);            //setting font type & style
                    read_lab.setIcon(arrow_img);   //arrow icon, 1:n mails
                  }
              }

               content.setText("");                               //clears the content of the  previous mail from content window
             try                                                  // if mail content contains Smiley symbols
               {
                // The body is first parsed as RTF. When that yields an empty document, the body is
                // treated as plain text. Either way setSmiley runs on the result. A parse failure
                // is swallowed and leaves content empty, because it was cleared above.
                RTFEditorKit kit = new RTFEditorKit();
                StyledDocument std = new DefaultStyledDocument();
                char buf[] = message.toCharArray();
                CharArrayReader read = new CharArrayReader(buf);
                kit.read(read, std, 0);
                if(std.getLength()==0)
                {
                    JTextPane tmpPane=new JTextPane();
                    tmpPane.setText(message);
                    StyledDocument sdoc=tmpPane.getStyledDocument();
                    StyledDocument sdoc1=new EmotionWin().setSmiley(sdoc);
                    content.setDocument(sdoc1);
                }
                else
                {
                StyledDocument sdoc=new EmotionWin().setSmiley(std);
                content.setDocument(sdoc);
                }
                }
                catch(Exception ex){}

                //adding attach file to content window

                if(attachfiles.trim().equals(""))      //for mails without attach files
                {
                     // Hiding p3 also tells forward and reply that this mail has no attachments.
                     p3.setVisible(false);
                }
                else
                {
                    p3.setVisible(true);               // for mails with files in attach
		    // The list is cleared before refilling so files from the previous mail do not remain.
		    model.removeAllElements();

		  fileList.setName(path.trim());
		  StringTokenizer token=new StringTokenizer(attachfiles,";");
		while(token.hasMoreTokens())
		{
			model.addElement(token.nextToken().trim());
		}
                 }

                //changing key value for a frame
               frame.setName(String.valueOf(keyVal));

                 }
                 catch(Exception e){}

             }
        });
         // adding mouse listener to view previous mail
         previous_mail.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent me)    //when mouse enter on the previous mail
             {
                 previous_mail.setBorderPainted(true);
             }
             public void mouseExited(MouseEvent me)
             {
                 previous_mail.setBorderPainted(false);
             }
             public void mouseClicked(MouseEvent me)
             {
                String frameKey=frame.getName().trim();  //getting key value of the frame
                int keyVal=Integer.parseInt(frameKey);
                 keyVal=keyVal+1;                         //selecting previous mail value
               try
                 {
                  Vector vec;
                  if(mail1.trim().equals("Inbox"))        // showing the inbox mails
                  {
                      vec=new MailPanelDesign(accessMain).getInboxMails(String.valueOf(keyVal));
                  }
                  else                                    // showing the outbox mails
                  {
                      vec=new MailPanelDesign(accessMain).getSentMails(String.valueOf(keyVal));
                  }
                 String dnames=vec.get(0).toString().trim();     //fetching user details
                 String user_host=vec.get(1).toString().trim();
                 subject.setText(vec.get(2).toString().trim());   //setting mail subject
                 time.setText(vec.get(3).toString().trim());      //setting time details
                 String message=vec.get(4).toString().trim();     //fetching content of the previous mail
                 String attachfiles=vec.get(5).toString().trim(); //fetching attach files
                 String path=vec.get(6).toString().trim();
                 if(mail1.trim().equals("Inbox"))
                 {
                  new MailPanelDesign(accessMain).setPriority(vec.get(7).toString().trim(),String.valueOf(keyVal),true);  //setting open & closed mails
                  reply.setName(dnames);                      //setting the sender as reply button name

                  from.setText(dnames+user_host);
                 
                  try
                  {
                 boolean emptyFlag=true;
		  Hashtable htable=MailPanelDesign.htable;
             java.util.Enumeration Enum=htable.keys();
             while(Enum.hasMoreElements())
             {
              MailPanelDesign.panelDesign obj=(MailPanelDesign.panelDesign)htable.get(Enum.nextElement());
                if(obj.read.trim().equals("unread"))
                {
                  emptyFlag=false;
                  break;
                }
            }
            accessMain.setMailIcon(emptyFlag);
                  }
                  catch(Exception e){}
                  }
              else
              {
                  StringTokenizer token=new StringTokenizer(user_host.trim(),";");  //separating usernames & host address
                  if(token.countTokens()==1)
                  {
                     StringTokenizer token1=new StringTokenizer(token.nextToken().trim(),"||");
                     String str=token1.nextToken().trim();         //Username
                     if((token1.nextToken().trim()).equals("R"))
                     {
                        read_lab.setIcon(read_img);     //if mail is read
                     }
                     else
                     {
                        read_lab.setIcon(unread_img);   //if mail is unread
                     }
                  from.setText(dnames.substring(0, dnames.length()-1)+"<"+str+"> ");  //setting sender details
                  from.setFont(font);
                  }
                  else            //mail sent to a group/more than 1 address
                  {
                    from.setText(vec.get(8).toString().trim()+" ");   //setting Group name
                    from.setFont(font);            //setting font type & style
                    read_lab.setIcon(arrow_img);   //arrow icon, 1:n mails
                  }
              }
               content.setText("");                               //clears the content of the  previous mail from content window
               try                                                  // if mail content contains Smiley symbols
               {                
                RTFEditorKit kit = new RTFEditorKit();
                StyledDocument std = new DefaultStyledDocument();
                char buf[] = message.toCharArray();
                CharArrayReader read = new CharArrayReader(buf);
                kit.read(read, std, 0);
                if(std.getLength()==0)
                {
                    JTextPane tmpPane=new JTextPane();
                    tmpPane.setText(message);
                    StyledDocument sdoc=tmpPane.getStyledDocument();
                    StyledDocument sdoc1=new EmotionWin().setSmiley(sdoc);
                    content.setDocument(sdoc1);
                }
                else
                {
                StyledDocument sdoc=new EmotionWin().setSmiley(std);
                content.setDocument(sdoc);
                }
                }
                catch(Exception ex){}
                //adding attach file to content window
                if(attachfiles.trim().equals(""))      //for mails without attach files
                {
                     p3.setVisible(false);
                }
                else
                { 
                  p3.setVisible(true);                // for mails with files in attach
                   model.removeAllElements();           // removing attach files to another mail
                    fileList.setName(path.trim()); 
                  StringTokenizer token=new StringTokenizer(attachfiles,";");
                  while(token.hasMoreTokens())
                  {
                  model.addElement(token.nextToken().trim());
                  }
                 }
                //changing key value for a frame
               frame.setName(String.valueOf(keyVal));

             }
               catch(Exception e){}            
	}
        });

         //adding mouse listener for delete mail
        trash.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent me)
             {
                 trash.setBorderPainted(true);
             }
             public void mouseExited(MouseEvent me)
             {
                 trash.setBorderPainted(false);
             }
             public void mouseClicked(MouseEvent me)
             {
                 String frameKey=frame.getName().trim();  //getting key value of the frame
                 // Deletes whichever mail the frame currently shows, because the key follows
                 // navigation.
                 new MailPanelDesign(accessMain).removeMail(mail1,frameKey);   //removing the mail
		 frame.dispose();
             }
        });

         //adding mouse listener for forward mail
        forward.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent me)
             {
                 forward.setBorderPainted(true);
             }
             public void mouseExited(MouseEvent me)
             {
                 forward.setBorderPainted(false);
             }
             public void mouseClicked(MouseEvent me)
             {
                 // The forward name is the "From" text up to the first '<'. For multi-recipient
                 // sent mails this is the group name.
                 StringTokenizer fwdToken=new StringTokenizer(from.getText().trim(),"<");
                 String fwdname=fwdToken.nextToken().trim();             //forward name details
                 StyledDocument sdoc=content.getStyledDocument();        //getting document content of the mail content window
                 String fwdmsg="------Forward Message Details------\n";//Taking forward message
                 if(mail1.trim().equals("Inbox"))                       // For receiving mails
                 {
                   fwdmsg=fwdmsg+"Sent by: "+fwdname+"\n";
				
                 }
                 else                                                  // For sending mails
                 {
                fwdmsg=fwdmsg+"Sent to: "+fwdname+"\n";
				
                 }
                 fwdmsg=fwdmsg+"sent date: "+time.getText().trim()+"\n\n";

                 try
                 {
                   // Inserts the header at offset 0 of the displayed document itself, so the text
                   // shown here changes too. The document is then handed to the new form.
                   sdoc.insertString(0,fwdmsg,null);                  // inset fwdmsg to the text pane
                 }
                 catch(Exception ec){}

                 //----For subject
                 String fwdsubject="FWD: "+subject.getText().trim();    //forward subject details

                  //---- for attachments
                  String fwdattach="";

                  if(p3.isVisible())                                    // if files are attached to the received mail
                    {
                       String files="";
                       Enumeration Enum=model.elements();
                    while(Enum.hasMoreElements())
                    {
                        files=files+Enum.nextElement().toString().trim()+";";
                    }
                      // Builds "dir" + separator + "a.txt;b.txt;". Only the first name carries the
                      // directory prefix, and the list always ends with ';'.
                      fwdattach=fwdattach+fileList.getName().trim()+File.separator+files;
                    }

                  Date dateobj=new Date();
                  // The form key is the time on a 12-hour clock with no date. Forms opened in the
                  // same second, or exactly 12 hours apart, get the same key in GlobalVar.FormObj.
                  String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);

                  frmMail obj=new frmMail(1,true,fwdsubject,sdoc,fwdattach,"",key.trim(),3,"",false,"",accessMain);
                  GlobalVar.FormObj.put(key,obj);
                 frame.dispose();     //close existing Page
             }
        });

         //adding mouse listener for ReplyMail
        reply.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent me)
             {
                 reply.setBorderPainted(true);
             }
             public void mouseExited(MouseEvent me)
             {
                 reply.setBorderPainted(false);
             }
             public void mouseClicked(MouseEvent me)
             {

                 StyledDocument sdoc=content.getStyledDocument();        //getting document content of the mail content window

                 // The leading blank lines leave room above the quoted header for the reply text.
                 String Remsg="\n\n\n\n------Original Message Details------\n";
                 Remsg=Remsg+"Received date: "+time.getText().trim()+"\n\n";

                 try
                 {
                   sdoc.insertString(0,Remsg,null);                  // inset Remsg to the text pane
                 }
                 catch(Exception ec){}

				 //----For subject
                 String Resubject="Re: "+subject.getText().trim();    //reply subject details
     
				 //---- for attachments
                  String Reattach="";

                  if(p3.isVisible())                                    // if files are attached to the received mail
                    {
						String files="";
						Enumeration Enum=model.elements();
						while(Enum.hasMoreElements())
						{
							files=files+Enum.nextElement().toString().trim()+";";
						}
						Reattach=Reattach+fileList.getName().trim()+File.separator+files;
					}

                  Date dateobj=new Date();
                  String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
                  // The reply button's name holds the sender, set at construction and on each
                  // Inbox navigation, and is used as the reply recipient.
                  frmMail obj=new frmMail(1,true,Resubject,sdoc,Reattach,reply.getName().trim(),key.trim(),3,"",false,"",accessMain);
                  GlobalVar.FormObj.put(key,obj);
                 frame.dispose();     //close existing Page
            }
       });
        // Same RTF-then-plain-text loading as in navigation, run once for the mail passed in.
        try                                  // if mail content contains Smiley symbols
               {  
        RTFEditorKit kit = new RTFEditorKit();
        StyledDocument std = new DefaultStyledDocument();
        char buf[] = message.toCharArray();
        CharArrayReader read = new CharArrayReader(buf);
        kit.read(read, std, 0);
        if(std.getLength()==0)
                {
                    JTextPane tmpPane=new JTextPane();
                    tmpPane.setText(message);
                    StyledDocument sdoc=tmpPane.getStyledDocument();
                    StyledDocument sdoc1=new EmotionWin().setSmiley(sdoc);
                    content.setDocument(sdoc1);
                }
                else
                {
                StyledDocument sdoc=new EmotionWin().setSmiley(std);
                content.setDocument(sdoc);
                }
        }
            catch(Exception ex){}
}
}

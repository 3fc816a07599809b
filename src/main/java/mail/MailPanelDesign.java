/*
 * Builds a Swing mail panel with a toolbar of New, View and Delete labels, two tab labels that
 * switch between an inbox list and a sent-mail list, and two read-only text panes that hold one
 * embedded row panel per mail. Rows come from tagged text files in a "Mail" folder and a
 * "Mailsend" folder under a per-user data directory. The files are parsed by tag offsets, and each
 * row is stored in the static tables htable or senttable under its position in name order. The
 * selected row is recognised everywhere by the background colour 255,255,225, and button, tab and
 * checkbox states are kept as component names such as "Enable", "select" or "ucheckopen". Deleting
 * mails, marking them read and recording that a recipient has read a sent mail all rewrite or
 * remove those files, and deletes then rebuild the tables from disk; fun() creates the panes and
 * tables every other method uses, so it has to run first.
 */
package mail;

import editor.frmMail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class MailPanelDesign 
{
    /**
     * Inbox text pane that receives the row panels. It is created anew on every fun() call, and
     * because it is static, rows built by any instance insert into the latest one.
     */
    static JTextPane pane;
    /**
     * Sent-mail text pane, created once when the class loads rather than in fun(), so every fun()
     * call reuses the same pane.
     */
    static JTextPane sentPane=new JTextPane();
    static JPanel mailPanel;
    /**
     * Sent rows (MailSendpanelDesign) keyed by the string form of their load position, such as "0"
     * or "1". loadSentBox replaces the whole table before reloading.
     */
    public static Hashtable senttable;
    /**
     * Inbox rows (panelDesign) keyed the same way as senttable. The up and down arrow handlers
     * compute neighbour keys as the numeric key plus or minus one, so the keys must stay numeric
     * strings.
     */
    public static Hashtable  htable;
    /**
     * These four fields record the file name and table key of the last clicked inbox row and the
     * last clicked sent row. They are written by the row mouse handlers.
     */
    static String selected_box_name;
    static String selected_box_index;
    static String selected_sent_name;
    static String selected_sent_index;
    /**
     * Enabled and disabled icons for the Delete and View labels. They are loaded in fun() and
     * swapped by rows and tabs together with the label's "Enable"/"Disable" name.
     */
    static ImageIcon delete_img;
    static ImageIcon delete_disable_img;
    static ImageIcon view_img;    
    static ImageIcon view_disable_img;
    /**
     * Toolbar labels that act as buttons. Their component name, "Enable" or "Disable", is the
     * state that every click handler checks before acting; the icon only mirrors it.
     */
    static JLabel mail_delete;
    static JLabel mail_view;
    /**
     * Chooses the last popup item: true shows "Select All" and false shows "Unselect All". The
     * popup listeners flip it after acting, and clicking the matching tab resets it to true.
     */
    static boolean allInbox = true;
    static boolean allSentMail = true;
    /**
     * Handed to every compose form, viewer and SendMLR created here, and used to switch the main
     * mail icon between its empty and unread states.
     */
    private MainInterface accessMain;
   
    /**
     * Mail Panel Constructor
     * @param accessMain MainInterface
     */
    public MailPanelDesign(MainInterface accessMain)
    {
       this.accessMain = accessMain;
    }

    
    /**
     * Builds the panel, loads both folders from disk and wires every listener, then returns the
     * panel. Because pane, mailPanel and both tables are static, each call replaces the ones a
     * previous call made.
     */
    public JPanel fun()
    {
        // The sent pane is a container for embedded row panels, not for text, so editing is
        // switched off.
        sentPane.setEditable(false);
        final JScrollPane jsp = new JScrollPane(sentPane);
        jsp.setBorder(BorderFactory.createEmptyBorder());
        // Enabled icons for the three toolbar labels. The disabled variants below are swapped in
        // by the tab and row handlers.
        ImageIcon new_img = new ImageIcon(this.getClass().getResource("/Image/Mail/Mail-New.gif"));
        view_img = new ImageIcon(this.getClass().getResource("/Image/Mail/Mail-View.gif"));
        delete_img = new ImageIcon(this.getClass().getResource("/Image/Mail/Mail-Delete.gif"));
        
         // Disabled variants, set together with the name "Disable" when the sent tab is clicked or
         // a checkbox is cleared.
         ImageIcon new_disable_img = new ImageIcon(this.getClass().getResource("/Image/Mail/Mail_New.gif"));
         view_disable_img = new ImageIcon(this.getClass().getResource("/Image/Mail/Mail_View.gif"));
         delete_disable_img = new ImageIcon(this.getClass().getResource("/Image/Mail/Mail_Delete.gif"));
        
        // Inbox tab icons for its selected, unselected and hover states. The hover icon is applied
        // only while the tab is unselected, so it never covers the selected look.
        final ImageIcon box_sel_img = new ImageIcon(this.getClass().getResource("/Image/Mail/mailbox_sel.png"));
        final ImageIcon box_unsel_img = new ImageIcon(this.getClass().getResource("/Image/Mail/mailbox_unsel.gif"));
        final ImageIcon box_over_img = new ImageIcon(this.getClass().getResource("/Image/Mail/mailbox_mouseover.gif"));
        
         // The same three icon states for the sent tab.
         final ImageIcon send_sel_img = new ImageIcon(this.getClass().getResource("/Image/Mail/mailsend_sel.gif")); 
         final ImageIcon send_over_img = new ImageIcon(this.getClass().getResource("/Image/Mail/mailsend_mouseover.gif")); 
         final ImageIcon send_unsel_img = new ImageIcon(this.getClass().getResource("/Image/Mail/mailsent_unsel.gif")); 
        
        
        
         // The inbox tab starts as "select" with its selected icon, which matches the inbox scroll
         // pane being the one laid out at start.
         final JLabel box_sel = new JLabel(box_sel_img); 
         
         box_sel.setName("select");
        
         // The sent tab starts as "unselect", so hovering over it shows its hover icon until it is
         // clicked.
         final JLabel send_sel = new JLabel(send_unsel_img);
         send_sel.setName("unselect");
         
        
         // Holds the inbox tab. It is docked at the bottom so the tab sits on the toolbar's lower
         // edge.
         JPanel panel2 = new JPanel(new BorderLayout());
         panel2.setBorder(BorderFactory.createEmptyBorder());
         panel2.setBackground(new Color(245, 245, 245));
         panel2.add(box_sel, BorderLayout.SOUTH);         
        
         // All three toolbar labels start as "Enable", so View and Delete work at start on
         // whichever row later gets highlighted.
         final JLabel mail_new = new JLabel(new_img);
         mail_new.setToolTipText("New Mail");
         mail_new.setName("Enable");
         
         
         mail_view = new JLabel(view_img);
         mail_view.setToolTipText("View Mail");
         mail_view.setName("Enable");
         
         mail_delete =  new JLabel(delete_img);
         mail_delete.setToolTipText("Delete Mail");
         mail_delete.setName("Enable");
         
         JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
         panel1.setBackground(new Color(245, 245, 245));
         panel1.add(mail_new);
         panel1.add(mail_view);
         panel1.add(mail_delete);
         
         // A one-pixel-high, non-editable text pane used only as a coloured rule under the
         // buttons.
         JTextPane line = new JTextPane();
         line.setBackground(new Color(157,177,186));
         line.setEditable(false);        
         line.setPreferredSize(new Dimension(100,1));
         
         JPanel panel3 = new JPanel(new BorderLayout());
         panel3.add(panel1, BorderLayout.CENTER);
         panel3.add(line, BorderLayout.SOUTH);
         
         // Nesting: panel4 puts buttons and rule in the centre with the inbox tab to the east, and
         // panel5 then adds the sent tab east of that. The two tabs therefore sit side by side at
         // the right end of the toolbar.
         JPanel panel4 = new JPanel(new BorderLayout());
         panel4.add(panel3, BorderLayout.CENTER);
         panel4.add(panel2, BorderLayout.EAST);
         
         
         JPanel panel5 = new JPanel(new BorderLayout());
         panel5.add(panel4, BorderLayout.CENTER);
        
         JPanel panel6 = new JPanel(new BorderLayout());
         panel6.setBackground(new Color(245, 245, 245));
         panel6.add(send_sel, BorderLayout.SOUTH);
         
        
         panel5.add(panel6, BorderLayout.EAST);
         
         
         
         
          // Inbox pane, created here so loadInbox and every panelDesign row can insert into it.
          pane=new JTextPane();
          pane.setEditable(false);
          
          final JScrollPane jsp1=new JScrollPane(pane);
          jsp1.setBorder(BorderFactory.createEmptyBorder());
          // Replaces the text-insertion cursor a JTextPane shows by default with the normal arrow,
          // since nothing here is typed.
          pane.setCursor(Cursor.getDefaultCursor()); 
          
          // Both scroll panes go to CENTER. BorderLayout lays out only the component added last to
          // a region, so the inbox scroll pane (jsp1) is the one shown at start, and each tab
          // click re-adds its own pane to take that region over.
          mailPanel = new JPanel(new BorderLayout());
          mailPanel.add(panel5, BorderLayout.NORTH);
          mailPanel.add(jsp, BorderLayout.CENTER);
          mailPanel.add(jsp1, BorderLayout.CENTER);
          
          // Fresh tables before loading, so lookups never reach rows from an earlier fun() call.
          htable=new Hashtable();
          senttable = new Hashtable();
          
       
          
          // The data directory is <home>/My Documents/<app folder> on Windows and <home>/<app
          // folder> elsewhere. removeInbox, removeSentMail, setPriority, mlr and removeMail repeat
          // the same expression, so all of them must change together.
          String osname=System.getProperty("os.name");  
          
          String file_path="";
          if(osname.trim().startsWith("Windows"))
           file_path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
          else
            file_path=System.getProperty("user.home")+File.separator+"OMessenger";
          
          // The remove flag is false, so each new row simply inserts its panel into its pane
          // instead of rebuilding the pane.
          loadInboxMails(file_path,false);
          loadSentMails(file_path,false);
                
        // Hover feedback follows the label's name: a hand cursor and tooltip only while it is
        // "Enable", and no tooltip while it is disabled.
        mail_new.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent me)
            {
                String name = mail_new.getName().trim();
                if(name.equals("Enable"))
                {
                    mail_new.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    mail_new.setToolTipText("New Mail");
                }
                else
                {
                    mail_new.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    mail_new.setToolTipText("");
                }
                
            }
            
            public void mouseExited(MouseEvent me)
            {
              mail_new.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            
            // When enabled, opens a compose form keyed by the current time formatted as "hh:mm:ss"
            // (12-hour clock) and registers it in GlobalVar.FormObj under that key.
            public void mouseClicked(MouseEvent me)
            {
                String name = mail_new.getName().trim();
                if(name.equals("Enable"))
                {
                    Date dateobj = new Date();
                    String key = new SimpleDateFormat("hh:mm:ss").format(dateobj);                    
                    frmMail obj = new frmMail(0,true,"",null,"","",key.trim(),3,"",false,"",accessMain);                   
                    GlobalVar.FormObj.put(key,obj);
                }
            }
        });
        
        // Repaints the inbox pane after each wheel movement of its scroll pane. The listener below
        // does the same for the sent pane.
        jsp1.addMouseWheelListener(new MouseWheelListener()
        {
           public void mouseWheelMoved(MouseWheelEvent we)
           {
               pane.repaint();
           }
        });
        
        jsp.addMouseWheelListener(new MouseWheelListener()
        {
           public void mouseWheelMoved(MouseWheelEvent we)
           {
               sentPane.repaint();
           }
        });
        
        // Unlike New and Delete, the View label always shows the hand cursor, whatever its state.
        mail_view.addMouseListener(new MouseAdapter()
        {
           public void mouseEntered(MouseEvent me)
           {
              mail_view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
           }
            
           public void mouseExited(MouseEvent me)
           {
               mail_view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           }
           
           // When enabled, acts on whichever list is visible. jsp1 stays visible until the sent
           // tab is clicked, so the inbox is the default.
           public void mouseClicked(MouseEvent me)
           {
               String status = mail_view.getName().trim();
               if(status.equals("Enable"))
               {
                    if(jsp1.isVisible())
                    {
                        // Scans for the highlighted row. Hashtable enumeration order is
                        // unspecified, so the break takes the first match. Only one match is
                        // expected, because every highlight first resets all rows through
                        // changeBackground.
                        Enumeration keys=htable.keys();
                        while(keys.hasMoreElements())
                        {
                            panelDesign obj=(panelDesign)htable.get(keys.nextElement());
                            Color c=obj.p1.getBackground();
                            int red=c.getRed();
                            int green=c.getGreen();
                            int blue=c.getBlue();
                            if(red==255&&green==255&&blue==225)
                            {
                                // MailRead marks the mail read if needed, updates the main icon
                                // and opens the viewer.
                                obj.MailRead();
                                break;
                            }
                        }
                    }
                    else
                    {
                        Enumeration keys=senttable.keys();
                        while(keys.hasMoreElements())
                        {
                            // For a sent mail, the row's fields go straight to a new
                            // MailReceiveFrame labelled "Sent". The row's FROM value is passed as
                            // the last argument, which inbox views leave empty.
                            MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());
                            Color c=obj.p1.getBackground();
                            int red=c.getRed();
                            int green=c.getGreen();
                            int blue=c.getBlue();
                            if(red==255&&green==255&&blue==225)
                            {                         
                                String  dname=obj.name;
                                String userathost=obj.userathost;
                                String mailsubject=obj.subject;
                                String maildate=obj.time;
                                String message=obj.message;
                                String key=obj.key;
                                String filenames=obj.attachfiles;
                                String path=obj.path;
                                String sentto=obj.from;
                                MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
                                mrf.ReceiveFrame(dname,userathost,mailsubject,maildate,message,key,"Sent",filenames,path,sentto);
                                break;
                            }
                        }
                    }
              
               }
           }
        });
        
        
   
        // Hover behaviour mirrors the New label: a hand cursor and tooltip only while the name is
        // "Enable".
        mail_delete.addMouseListener(new MouseAdapter()
        {
           public void mouseEntered(MouseEvent me)
           {
               String name = mail_delete.getName().trim();
               if(name.equals("Enable"))
               {
                   mail_delete.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                   mail_delete.setToolTipText("Delete Mail");
               }
               else
               {
                   mail_delete.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                   mail_delete.setToolTipText("");
               }
              
           }
           
           public void mouseExited(MouseEvent me)
           {
                mail_delete.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           }
           
           public void mouseClicked(MouseEvent me)
           {
               
               String status = mail_delete.getName().trim();
               if(status.equals("Enable"))
               {
                   // Deletes from the visible list. Both remove methods ask for confirmation first
                   // and then reload their folder from disk.
                   if(jsp1.isVisible())    
                    removeInbox();
                   else
                    removeSentMail();
                   
               }  
               
           }
        });
        
        
        // The inbox tab stores its state in its name, "select" or "unselect", which the hover and
        // click handlers read.
        box_sel.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent me)
            {
                String box_name = box_sel.getName();
                if(box_name.trim().equals("unselect"))
                   box_sel.setIcon(box_over_img);
            }
            
            public void mouseExited(MouseEvent me)
            {
                String box_name = box_sel.getName().trim(); 
                if(box_name.equals("unselect"))
                  box_sel.setIcon(box_unsel_img);
            }
            
            // On every click, even when the inbox is already selected, New is enabled and View and
            // Delete are disabled until a row is clicked again.
            public void mouseClicked(MouseEvent me)
            {
                mail_new.setIcon(new_img);
               mail_new.setName("Enable");                   
               mail_delete.setIcon(delete_disable_img);
               mail_delete.setName("Disable");
               mail_view.setIcon(view_disable_img);
               mail_view.setName("Disable");
                
               String box_name = box_sel.getName().trim(); 
               // The switch only runs when the inbox is not already selected, so a repeated click
               // does not reset the rows.
               if(box_name.equals("unselect"))
               {
                   allInbox=true;
                   jsp1.setVisible(true);
                   jsp.setVisible(false);
                   // Re-adding to CENTER makes BorderLayout lay out the inbox scroll pane instead
                   // of the sent one. setVisible alone would leave the sent pane in that region.
                   mailPanel.add(jsp1, BorderLayout.CENTER);
                   box_sel.setName("select");
                   send_sel.setName("unselect");
                   box_sel.setIcon(box_sel_img);
                   send_sel.setIcon(send_unsel_img);
                   // One pass resets every row to the normal colour, clears its checkbox and
                   // tracks the largest numeric key. For keys "0", "1" and "3", highKey ends at 3.
                   // If the cast or the parse throws, the catch skips the rest of that row only.
                   Enumeration keys=htable.keys();
                   int highKey = 0;
                   while(keys.hasMoreElements())
                   {    
                       try
                       {
                            panelDesign obj=(panelDesign)htable.get(keys.nextElement());      
                            int ckey = Integer.parseInt(obj.key);
                            if(highKey < ckey)
                                highKey = ckey;
                           
                            obj.p1.setBackground(new Color(172, 196, 244));
                            obj.p2.setBackground(new Color(172, 196, 244)); 
                            String name= obj.imglabel.getName().trim();
                             // Clearing keeps the opened state and drops the checked state:
                             // "check" or "ucheck" becomes "ucheck" with img1, and "checkopen" or
                             // "ucheckopen" becomes "ucheckopen" with img4.
                             if(name.equals("check")|| name.equals("ucheck"))
                             {
                                obj.imglabel.setIcon(obj.img1);
                                obj.imglabel.setName("ucheck");
                             }
                             else if(name.equals("checkopen")||name.equals("ucheckopen"))
                             {
                                obj.imglabel.setIcon(obj.img4);
                                obj.imglabel.setName("ucheckopen");
                             }
                       }
                       catch(Exception e)
                       {}
                       
                   }
                                           
                    // Highlights the row with the largest key, the last file in name order, and
                    // focuses its p1 so the arrow and Enter keys go to that row's KeyListener.
                    // With an empty table, get("0") returns null and the exception is swallowed,
                    // so nothing is highlighted.
                    try
                    {
                        panelDesign obj1 = (panelDesign) htable.get(String.valueOf(highKey));
                        obj1.p1.setBackground(new Color(255, 255, 225)); 
                        obj1.p2.setBackground(new Color(255, 255, 225)); 
                        obj1.p1.requestFocus();
                    }
                    catch(Exception e)
                    {}
                   
               }
                
            }
        });
        
        
        // Same tab logic as the inbox tab, with the roles of the two tabs and panes swapped.
        send_sel.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent me)
            {
                String sendbox_name = send_sel.getName();
                if(sendbox_name.trim().equals("unselect"))
                   send_sel.setIcon(send_over_img);
            }
            
            public void mouseExited(MouseEvent me)
            {
                String sendbox_name = send_sel.getName().trim(); 
                if(sendbox_name.equals("unselect"))
                  send_sel.setIcon(send_unsel_img);
            }
            
            // Clicking the sent tab disables all three toolbar labels, New included, until a sent
            // row is clicked. The sent rows then enable only Delete and View.
            public void mouseClicked(MouseEvent me)
            {
               mail_new.setIcon(new_disable_img);
               mail_new.setName("Disable");                   
               mail_view.setIcon(view_disable_img);
               mail_view.setName("Disable");
               mail_delete.setIcon(delete_disable_img);
               mail_delete.setName("Disable");                 
               
               String sendbox_name = send_sel.getName().trim(); 
               // Switches only when the sent tab is not already selected. The inbox tab is marked
               // "unselect", so its hover icon works again.
               if(sendbox_name.equals("unselect"))
               {
                   allSentMail=true;
                   jsp.setVisible(true);
                   jsp1.setVisible(false);                   
                   // Re-adding makes the sent scroll pane the one BorderLayout lays out in CENTER.
                   mailPanel.add(jsp, BorderLayout.CENTER);
                   send_sel.setName("select");
                   box_sel.setName("unselect");
                   send_sel.setIcon(send_sel_img);
                   box_sel.setIcon(box_unsel_img);
                   // Resets each sent row to the sent list's normal colour while tracking the
                   // largest key, using the same approach as the inbox loop.
                   Enumeration keys=senttable.keys();
                   int highKey = 0;
                   while(keys.hasMoreElements())
                   {
                       try
                       {
                            MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());
                            int ckey = Integer.parseInt(obj.key);
                            if(highKey < ckey)
                                highKey = ckey;  
                            
                            obj.p1.setBackground(new Color(226, 231, 233));
                            obj.p2.setBackground(new Color(226, 231, 233));
                            String name = obj.imglabel.getName().trim();
                            if(name.equals("check")|| name.equals("ucheck")){
                                 obj.imglabel.setIcon(obj.img1);
                            }
                       }
                       catch(Exception e)
                       {}
                      
                   }
                   
                    // Highlights and focuses the sent row with the largest key. An empty table
                    // leaves nothing highlighted.
                    try
                    {
                        MailSendpanelDesign obj1 = (MailSendpanelDesign) senttable.get(String.valueOf(highKey));
                        obj1.p1.setBackground(new Color(255, 255, 225)); 
                        obj1.p2.setBackground(new Color(255, 255, 225)); 
                        obj1.p1.requestFocus();
                    }
                    catch(Exception e)
                    {}
               }
                
            }
        });
        
         
         
        // A right-click on the inbox pane opens the inbox popup. New is always enabled there, and
        // View and Delete are enabled only if some row currently has the highlight colour.
        pane.addMouseListener(new MouseAdapter()
        {
           public void mouseClicked(MouseEvent me)
           {
               if(SwingUtilities.isRightMouseButton(me))
               { 
                    boolean flag=false;  
                    Enumeration keys=htable.keys();                   
                    while(keys.hasMoreElements())
                    {
                        panelDesign obj=(panelDesign)htable.get(keys.nextElement());
                        Color c=obj.p1.getBackground();
                        int red=c.getRed();
                        int green=c.getGreen();
                        int blue=c.getBlue();
                        if(red==255&&green==255&&blue==225)
                        {
                            flag=true;
                            break;
                        }
                    }
                   
                    // The same flag enables both View and Delete, since both act on the
                    // highlighted row.
                    InboxPopup(me,true,flag,flag);
                    
                    return;
               }
               
           }
        });
        

        // Sent-pane counterpart of the listener above. sentPopup itself always disables New.
        sentPane.addMouseListener(new MouseAdapter()
        {
           public void mouseClicked(MouseEvent me)
        {
               if(SwingUtilities.isRightMouseButton(me))
               { 
                   boolean flag=false;                  
                   Enumeration keys=senttable.keys();
                   while(keys.hasMoreElements())
                   {
                       MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());
                       Color c=obj.p1.getBackground();
                       int red=c.getRed();
                       int green=c.getGreen();
                       int blue=c.getBlue();
                       if(red==255&&green==255&&blue==225)
                       {
                           flag=true;
                           break;
                       }
                   }
                   sentPopup(me,flag,flag);
                    
                    return;
               }
                 
        } 
              
        });
        
        // The caller receives the panel with both lists loaded and the inbox shown.
        return mailPanel;
    }
    
    /**
     * Loads every file in the Mailsend folder, with no extension filter unlike the inbox. Files
     * are read in name order, and one sent row is added per file that parses. If the folder is
     * missing, nothing is loaded and the table stays as it was.
     */
    private void loadSentMails(String file_path,boolean remove)
    {
        File file=new File(file_path+File.separator+"Mailsend");
           
          if(file.exists())
          {
              File[] mailFiles=file.listFiles();
              
              Vector vec=new Vector();
              
              for(int i=0;i<mailFiles.length;i++)
                vec.add(mailFiles[i].getName().trim());
              
            // subList(0, size) is a view over the whole vector, so sorting it sorts vec in place.
            // The order is plain String order, so "10.x" comes before "9.x".
            List list = vec.subList(0,vec.size());
            Collections.sort(list);
            Iterator itr = list.iterator();
              // i advances for every file, including ones whose parsing throws, so a skipped file
              // leaves a gap in the keys. Arrow-key navigation stops at such a gap, because the
              // neighbour lookup returns null.
              int i=0;
              while(itr.hasNext())
              {
                  FileInputStream fis=null;
                  try
                  {
                     String fname=itr.next().toString().trim();
                     
                     fis=new FileInputStream(file_path+File.separator+"Mailsend"+File.separator+fname);
                     // available() sizes the buffer for a single read of a local file, and the
                     // bytes are decoded with the platform default charset.
                     byte[] buf=new byte[fis.available()];
                     fis.read(buf); 
                     String fcontent=new String(buf);
                     
                       // Each field is found as the text between an opening and a closing tag: the
                       // start is the opening tag's index plus its length (6 for "<DATE>"). A
                       // missing tag gives -1, so substring throws, the outer catch skips this
                       // mail, and i still advances.
                       int startIndex=fcontent.indexOf("<DATE>");
                       int endIndex=fcontent.indexOf("</DATE>");
                       String date=fcontent.substring(startIndex+6,endIndex);

                       startIndex=fcontent.indexOf("<FROM>");
                       endIndex=fcontent.indexOf("</FROM>");
                       String from=fcontent.substring(startIndex+6,endIndex);

                       startIndex=fcontent.indexOf("<SUBJECT>");
                       endIndex=fcontent.indexOf("</SUBJECT>");
                       String subject=fcontent.substring(startIndex+9,endIndex);

                     // A blank subject is shown as "<No Subject>".
                     if(subject.trim().equals(""))
                        subject="<No Subject>";

                       startIndex=fcontent.indexOf("<FILE>");
                       endIndex=fcontent.indexOf("</FILE>");
                       String filepath=fcontent.substring(startIndex+6,endIndex);

                       startIndex=fcontent.indexOf("<MESSAGE>");
                       endIndex=fcontent.indexOf("</MESSAGE>");
                       String message=fcontent.substring(startIndex+9,endIndex);

                       // READUSERS holds the recipients with their read states, then "<<", then
                       // display names. It is written as, for example, "a@h||U;b@h||R;<<Names".
                       startIndex=fcontent.indexOf("<READUSERS>");
                       endIndex=fcontent.indexOf("</READUSERS>");
                       String readUsers=fcontent.substring(startIndex+11,endIndex);

                       // StringTokenizer treats each character of "<<" as a delimiter, so it
                       // splits at every "<". For "a@h||U;<<Names", the first token is "a@h||U;"
                       // and the second is "Names". A name list containing "<" would be cut at
                       // that character.
                       StringTokenizer readToken=new StringTokenizer(readUsers,"<<");
                       String userathost=readToken.nextToken().trim();

                       String dnames=readToken.nextToken().trim();

                      // DATE must have at least three space-separated tokens, the first being
                      // year/month/day. "yyyy/mm/dd hh:mm xx" becomes "mm/dd/yyyy hh:mm xx". With
                      // fewer tokens, nextToken throws and the mail is skipped.
                      StringTokenizer token=new StringTokenizer(date," ");
                      
                      String maildate=token.nextToken().trim();

                      StringTokenizer token1=new StringTokenizer(maildate,"/");

                      String year=token1.nextToken().trim();
                      String month=token1.nextToken().trim();
                      String date1=token1.nextToken().trim();
                      String final_date=month+"/"+date1+"/"+year+" "+token.nextToken().trim()+" "+token.nextToken().trim();                      

                       // A row shows the attachment icons only when the FILE tag is not blank.
                       boolean attach=true;
                         
                        if(filepath.trim().equals(""))
                              attach=false;
                              // The folder of the first attachment becomes path, and files lists
                              // the attachments joined by ";". For FILE "d/x.doc;y.txt", path is
                              // "d/" and files is "x.doc;y.txt". An empty FILE makes the first
                              // nextToken throw, leaving both as "".
                              String path = "";
                              String files = "";
                             try{
                              StringTokenizer filetokenizer = new StringTokenizer(filepath,";");
                             String first_file = filetokenizer.nextToken().trim(); 
                             File attachfile = new File(first_file);
                             int len = attachfile.getName().length();
                             path = first_file.substring(0,first_file.length()-len);                              
                              files = attachfile.getName().trim();   
                              while(filetokenizer.hasMoreTokens())
                              {
                                  files =files +";"+filetokenizer.nextToken();
                              }
                             }
                             catch(Exception e)
                             {}
                      // The row key is the file's position in the sorted listing, and the remove
                      // argument becomes the row's pane-rebuild flag.
                      addSentMail(final_date,subject,dnames,attach,fname,userathost,message,remove,files,path,from,String.valueOf(i));
                  }
                  catch(Exception e)
                  {}
                  finally
                  {                                            
                      // fis is still null when opening failed; the resulting exception is
                      // swallowed with the close.
                      try{
                          fis.close();
                      }
                      catch(Exception e)
                      {
                          
                      }
                  }
                  i++;    
                
              }                            
          }    
    }
   
    /**
     * Loads every ".oml" file in the Mail folder in name order, adds one inbox row per file that
     * parses, and finally tells the main interface whether any mail is unread.
     */
    public void loadInboxMails(String file_path, boolean remove) {
        File file = new File(file_path + File.separator + "Mail");
        // Stays true unless at least one loaded mail has a two-token priority. A missing folder
        // therefore also reports no unread mail.
        boolean emptyFlag = true;

        if (file.exists()) {
            File[] mailFiles = file.listFiles();

            Vector vec = new Vector();

            for (int i = 0; i < mailFiles.length; i++) {
                String s = mailFiles[i].getName().trim();

                // The extension is the text after the last dot, compared without case, so
                // "a.b.OML" is accepted. A name without a dot is skipped.
                int index = s.lastIndexOf(".");
                if (index != -1) {
                    String ext = s.substring(index + 1, s.length());
                    if (ext.trim().equalsIgnoreCase("oml")) {
                        vec.add(s);
                    }
                }
            }

            // Sorted in place through the whole-list view, as in loadSentMails, so keys follow
            // String order of the file names.
            List list = vec.subList(0, vec.size());
            Collections.sort(list);
            Iterator itr = list.iterator();

            // Counts every accepted file, so a file that fails to parse leaves a gap in the keys.
            int i = 0;
            while (itr.hasNext()) {
                FileInputStream fis = null;
                try {
                    String fname = itr.next().toString().trim();

                    fis = new FileInputStream(file_path + File.separator + "Mail" + File.separator + fname);

                    byte[] buf = new byte[fis.available()];
                    fis.read(buf);

                    String fcontent = new String(buf);

                    // Same tag-offset extraction as for sent mails. Here PRIORITY is required,
                    // READUSERS is not read, and any missing tag skips the mail.
                    int startIndex = fcontent.indexOf("<DATE>");
                    int endIndex = fcontent.indexOf("</DATE>");
                    String date = fcontent.substring(startIndex + 6, endIndex);

                    startIndex = fcontent.indexOf("<FROM>");
                    endIndex = fcontent.indexOf("</FROM>");
                    String from = fcontent.substring(startIndex + 6, endIndex);

                    startIndex = fcontent.indexOf("<SUBJECT>");
                    endIndex = fcontent.indexOf("</SUBJECT>");
                    String subject = fcontent.substring(startIndex + 9, endIndex);

                    if (subject.trim().equals("")) {
                        subject = "<No Subject>";
                    }

                    startIndex = fcontent.indexOf("<FILE>");
                    endIndex = fcontent.indexOf("</FILE>");
                    String filepath = fcontent.substring(startIndex + 6, endIndex);

                    startIndex = fcontent.indexOf("<MESSAGE>");
                    endIndex = fcontent.indexOf("</MESSAGE>");
                    String message = fcontent.substring(startIndex + 9, endIndex);

                    startIndex = fcontent.indexOf("<PRIORITY>");
                    endIndex = fcontent.indexOf("</PRIORITY>");
                    String priority = fcontent.substring(startIndex + 10, endIndex);

                    // FROM is expected as "Display Name <user@host>": dname[0] is the display name
                    // and userathost keeps the "<" again, so "Name <a@h>" gives "Name " and
                    // "<a@h>". Without a "<", dname[1] throws and the mail is skipped.
                    String dname[] = from.split("<");
                    String userathost = "<" + dname[1].trim();

                    StringTokenizer token = new StringTokenizer(date, " ");

                    String maildate = token.nextToken().trim();

                    StringTokenizer token1 = new StringTokenizer(maildate, "/");
                    String year = "";
                    String month = "";
                    String date1 = "";

                    // If "/" yields a single token, the date is retried with "-" separators. Both
                    // "yyyy/mm/dd" and "yyyy-mm-dd" therefore end up as "mm/dd/yyyy".
                    if (token1.countTokens() == 1) {
                        token1 = new StringTokenizer(maildate, "-");
                        year = token1.nextToken().trim();
                        month = token1.nextToken().trim();
                        date1 = token1.nextToken().trim();

                    } else {
                        year = token1.nextToken().trim();
                        month = token1.nextToken().trim();
                        date1 = token1.nextToken().trim();
                    }

                    // The time part needs two more space-separated tokens; otherwise the mail is
                    // skipped.
                    String final_date = month + "/" + date1 + "/" + year + " " + token.nextToken().trim() + " " + token.nextToken().trim();

                    boolean attach = true;

                    if (filepath.trim().equals("")) {
                        attach = false;
                    }
                    // A priority with two "|"-separated tokens marks the mail unread, for example
                    // "L|x". setPriority later cuts it to one token, "L", which this check reads
                    // as read.
                    StringTokenizer token2 = new StringTokenizer(priority, "|");
                    String read1 = "read";
                    if (token2.countTokens() == 2) {
                        read1 = "unread";
                        emptyFlag = false;
                    }

                    // attachfiles is the raw FILE value and path is the Mail folder. The row key
                    // is the mail's position in the sorted listing.
                    addMail2Inbox(final_date, subject, dname[0].trim(), priority, attach, fname, userathost, message, remove, filepath, file_path + File.separator + "Mail", read1, String.valueOf(i));

                } catch (Exception e) {
                } finally {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
                i++;

            }

           

        }
        
        // Reached whether or not the folder exists, so the main icon always reflects this load.
        accessMain.setMailIcon(emptyFlag);
    }

    
    /**
     * Chooses the attachment or plain icon family and creates the sent row. The six icons are
     * passed in the order the row uses as img1 to img6: unchecked unread, checked unread,
     * unchecked partly read, checked partly read, unchecked read and checked read.
     */
    public void addSentMail(String date,String subject,String dname,boolean attach,String file_name,String userathost,String message,boolean flag,String attachfiles,String path,String from,String index)
    {
         // Icons are loaded again for every mail, so each row holds its own ImageIcon instances.
         final ImageIcon img= new ImageIcon(this.getClass().getResource("/Image/Mail/mailsent_uncheck.gif"));
         final ImageIcon img1= new ImageIcon(this.getClass().getResource("/Image/Mail/mailsent_check.gif"));
         final ImageIcon img2 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullclose_attach_unchec.gif"));
         final ImageIcon img3 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullclose_attach_check.gif"));
         final ImageIcon img4 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullopen_unselect.gif"));
         final ImageIcon img5 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullopen_select.gif"));
         final ImageIcon img6 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullopen_attach_uncheck.gif"));
         final ImageIcon img7 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullopen_attach_check.gif"));
         final ImageIcon img8 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailhalfopen_uncheck.gif"));
         final ImageIcon img9 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailhalfopen_check.gif"));
         final ImageIcon img10 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailhalfopen_attach_uncheck.gif"));
         final ImageIcon img11 = new ImageIcon(this.getClass().getResource("/Image/Mail/mailhalfopen_attach_check.gif"));  
        MailSendpanelDesign obj;
        if(attach)
        {
           obj=new MailSendpanelDesign(img2,img3,img10,img11,img6,img7,date,subject,dname,attach,file_name,index,userathost,message,flag,attachfiles,path,from);
        }
        else
        {            
            obj=new MailSendpanelDesign(img,img1,img8,img9,img4,img5,date,subject,dname,attach,file_name,index,userathost,message,flag,attachfiles,path,from);
        }
        
        // The row is put into the table only after its constructor has run, so it is not in
        // senttable while design() inserts its panel.
        senttable.put(index,obj);        
    }
    
    
    /**
     * Creates one inbox row. The first priority token chooses the icon family: "L" gives one set,
     * any other value the other. attach picks the attachment variants, and a two-token priority
     * starts the row as unopened ("ucheck") while any other count starts it as opened
     * ("ucheckopen").
     */
    public void addMail2Inbox(String time,String subject,String name,String priority,boolean attach,String file_name,String userathost,String message,boolean flag,String attachfiles,String path,String read,String key)
    {
        // Each family is passed in the order panelDesign uses as img1 to img4: unchecked unopened,
        // checked unopened, checked opened and unchecked opened, matching "ucheck", "check",
        // "checkopen" and "ucheckopen".
        final ImageIcon img1= new ImageIcon(this.getClass().getResource("/Image/Mail/checkbox_uncheck.gif"));
        final ImageIcon img2= new ImageIcon(this.getClass().getResource("/Image/Mail/checkbox_check.gif"));
        final ImageIcon img9= new ImageIcon(this.getClass().getResource("/Image/Mail/mailcheck_open.gif"));
        final ImageIcon img10= new ImageIcon(this.getClass().getResource("/Image/Mail/mailuncheck_open.gif"));
        final ImageIcon img11 = new ImageIcon(this.getClass().getResource("/Image/Mail/attach_yellow_uncheck.gif"));
        final ImageIcon img12 = new ImageIcon(this.getClass().getResource("/Image/Mail/attach_yellow_check.gif"));
        final ImageIcon img13= new ImageIcon(this.getClass().getResource("/Image/Mail/mailcheck_open_attach.gif"));
         final ImageIcon img14= new ImageIcon(this.getClass().getResource("/Image/Mail/mailuncheck_open_attach.gif"));
        
         final ImageIcon img3= new ImageIcon(this.getClass().getResource("/Image/Mail/uncheck_red.gif"));
        final ImageIcon img4= new ImageIcon(this.getClass().getResource("/Image/Mail/check_red.gif"));
        final ImageIcon img5= new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullopen_check_red.gif"));
        final ImageIcon img6= new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullopen_uncheck_red.gif"));
        
        final ImageIcon img7= new ImageIcon(this.getClass().getResource("/Image/Mail/file_attach_uncheak_red.gif"));
         final ImageIcon img8= new ImageIcon(this.getClass().getResource("/Image/Mail/file_attach_cheak_red.gif"));
         final ImageIcon img15= new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullopenattach_check_re.gif"));
         final ImageIcon img16= new ImageIcon(this.getClass().getResource("/Image/Mail/mailfullopenattach_uncheck_.gif"));
        
        
        // The token count is taken before nextToken consumes anything. For "L|x" the count is 2
        // and pri is "L"; for a blank priority, nextToken throws out of this method.
        StringTokenizer priorityToken=new StringTokenizer(priority.trim(),"|");
        int tokenCount=priorityToken.countTokens();   
        String pri=priorityToken.nextToken().trim();
        if(pri.trim().equals("L"))
        {
            if(attach)
            {
                if(tokenCount==2)
                {
                   // All four branches store the new row under key, which replaces any row already
                   // under that key.
                   panelDesign obj=new panelDesign(img11,img12,img13,img14,time,subject,name,attach,file_name,key,userathost,message,flag,"ucheck",attachfiles,path,read);
                    
                       htable.put(key,obj);
                }
                else
                {
                   panelDesign obj=new panelDesign(img11,img12,img13,img14,time,subject,name,attach,file_name,key,userathost,message,flag,"ucheckopen",attachfiles,path,read); 
                   htable.put(key,obj); 
                } 
            }
            else
            {            
                if(tokenCount==2){                
                    
                        panelDesign obj=new panelDesign(img1,img2,img9,img10,time,subject,name,attach,file_name,key,userathost,message,flag,"ucheck",attachfiles,path,read);                        
                        htable.put(key,obj);
                    
                }
                else
                {

                    panelDesign obj=new panelDesign(img1,img2,img9,img10,time,subject,name,attach,file_name,key,userathost,message,flag,"ucheckopen",attachfiles,path,read);
                    htable.put(key,obj);            
                }
            }
        }
        
        else
        {                   
            if(attach)
            {
                if(tokenCount==2)
                {                 
                        panelDesign obj=new panelDesign(img7,img8,img15,img16,time,subject,name,attach,file_name,key,userathost,message,flag,"ucheck",attachfiles,path,read);                        
                        htable.put(key,obj);
                    
                }
                else
                {
                   panelDesign obj=new panelDesign(img7,img8,img15,img16,time,subject,name,attach,file_name,key,userathost,message,flag,"ucheckopen",attachfiles,path,read); 
                   htable.put(key,obj);
                } 
            }
            else
            {            
                if(tokenCount==2)
                {                 
                        panelDesign obj=new panelDesign(img3,img4,img5,img6,time,subject,name,attach,file_name,key,userathost,message,flag,"ucheck",attachfiles,path,read);                        
                        htable.put(key,obj);
                }
                else
                {
                    panelDesign obj=new panelDesign(img3,img4,img5,img6,time,subject,name,attach,file_name,key,userathost,message,flag,"ucheckopen",attachfiles,path,read);
                    htable.put(key,obj);            
                }
            }
        }   
        
    }
    
  /**
   * One inbox row: the panels and labels shown in the inbox pane, the mail's fields and its open
   * and checkbox state. It listens for keys on p1, which the click handlers focus, so the arrow
   * and Enter keys act on the clicked row.
   */
  class panelDesign implements KeyListener
  {
      /**
       * p1 is the top strip with the state icon and time; p2 holds subject, sender name and a
       * separator line. panel stacks the two and is the component inserted into the pane.
       */
      final JPanel p2=new JPanel(new BorderLayout());
      final JPanel panel=new JPanel();
      final JPanel p1=new JPanel(new FlowLayout(FlowLayout.LEFT));
      final JLabel imglabel=new JLabel();
      /**
       * img1 to img4 are the icons for the states "ucheck", "check", "checkopen" and "ucheckopen",
       * in that order.
       */
      final ImageIcon img1,img2,img3,img4;
      final String time,subject,name,file_name,key,message,openLabel,attachfiles,path;
      /**
       * read flips from "unread" to "read" the first time the mail is opened, and other rows read
       * it when they count unread mails.
       */
      String read,userathost;
      /**
       * flag true makes design() clear the inbox pane and re-insert every row rather than
       * appending this one.
       */
      final boolean attach,flag;
   
      panelDesign(ImageIcon img1,ImageIcon img2,ImageIcon img3,ImageIcon img4,String time,String subject,String name,boolean attach,String file_name,String key,String userathost,String message,boolean flag,String openLabel,String attachfiles,String path,String read)
      {
                       this.img1=img1;
                    this.time=time;
                    this.img2=img2;
                    this.subject=subject;
                    this.name=name;
                    this.img3=img3;
                    this.img4=img4;
                    this.attach=attach;
                    this.file_name=file_name;
                    this.key=key;
                    this.userathost=userathost;
                    this.message=message;
                    this.flag=flag;
                    this.openLabel=openLabel;
                    this.attachfiles=attachfiles;
                    this.path=path;
                    this.read=read;
                    
                    p1.addKeyListener(this);                    
                    design();
      }
      
      /**
       * Lays out the row, wires its mouse handlers and inserts its panel into the inbox pane. It
       * is called once from the constructor.
       */
      void design()
      {                                
                   Font font=new Font("Arial",Font.PLAIN,12);
                   
                    // The state icon's name holds two facts at once. "check" versus "ucheck" tells
                    // whether the row is marked for deletion, and the "open" suffix tells whether
                    // the mail has been opened.
                    imglabel.setName(openLabel);
                    if(openLabel.trim().equals("ucheck"))
                        imglabel.setIcon(img1);
                    else if(openLabel.trim().equals("ucheckopen"))
                    {
                            imglabel.setIcon(img4);
                    }                       
                    JLabel timelabel;
                    // With an attachment, the time gets three leading spaces instead of five.
                    if(attach)
                        timelabel=new JLabel("   "+time);
                    else
                        timelabel=new JLabel("     "+time);
                        
                    timelabel.setFont(font);
                    JLabel subjectlabel=new JLabel(" "+subject);
                    subjectlabel.setText(" "+subject);
                    subjectlabel.setName(read);
                    subjectlabel.setFont(font);
                    
                    JLabel namelabel=new JLabel(" "+name);
                    namelabel.setFont(font);
                    namelabel.setForeground(Color.blue);
                    p1.setCursor(Cursor.getDefaultCursor());
                    // 172,196,244 is the inbox's normal row colour, which changeBackground and the
                    // inbox tab restore. Only 255,255,225 counts as selected.
                    p1.setBackground(new Color(172, 196, 244));
                    p1.add(imglabel);
                    p1.add(timelabel);
                    
                    p2.setBackground(new Color(172, 196, 244));
                    
                    JTextPane seperate=new JTextPane();
                    seperate.setEditable(false);
                    seperate.setPreferredSize(new Dimension(100,2));
                    seperate.setBackground(Color.white);
                    p2.setCursor(Cursor.getDefaultCursor());
                    p2.add(subjectlabel,BorderLayout.NORTH);
                    p2.add(namelabel,BorderLayout.CENTER);
                    p2.add(seperate,BorderLayout.SOUTH);                              
                   
                    panel.setLayout(new BorderLayout());
                    panel.add(p1,BorderLayout.NORTH);
                    panel.add(p2,BorderLayout.CENTER);
                     
                    // Each row asks for 1000 by 60 pixels inside the text pane.
                    panel.setPreferredSize(new Dimension(1000,60));                               
                    
                    // Clicking the subject area focuses the row and records it as the last clicked
                    // inbox mail. A double left-click opens it and a right-click shows the popup;
                    // any click then highlights the row.
                    p2.addMouseListener(new MouseAdapter()
                    {
                        public void mouseClicked(MouseEvent me)
                        {
                            p1.requestFocus();   
                            selected_box_name=file_name.trim();
                            selected_box_index = key;
                            
                            if(SwingUtilities.isLeftMouseButton(me))
                            {
                                if(me.getClickCount()==2)
                                {
                                    // On the first open of an unread mail, the row is switched to
                                    // the opened icon, setPriority rewrites the file with a
                                    // one-token priority, and a SendMLR is constructed for the
                                    // sender's address. actionFlag is false because the row has
                                    // already been updated here.
                                    if(read.trim().equals("unread"))
                                    {
                                        read="read";
                                        imglabel.setName("ucheckopen");
                                        imglabel.setIcon(img4);
                                        setPriority(file_name,key,false);    
                                      SendMLR mlr=new SendMLR(file_name,userathost,accessMain);
                                    }
                                    // Recounts unread rows across the whole table, so the main
                                    // icon clears only when this was the last unread mail.
                                    try{
                                        boolean emptyFlag=true;
                                        Enumeration keys=htable.keys();
                                        while(keys.hasMoreElements())
                                        {
                                            panelDesign obj=(panelDesign)htable.get(keys.nextElement());
                                            if(obj.read.trim().equals("unread"))
                                            {
                                               emptyFlag=false;                                               
                                               break;
                                            }
                                        }  
                                        accessMain.setMailIcon(emptyFlag);
                                    }
                                    catch(Exception e)
                                    {
                                        
                                        
                                    }                               
                                      // Opens the viewer labelled "Inbox" with an empty last
                                      // argument.
                                      MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
                                      mrf.ReceiveFrame(name,userathost,subject,time,message,key,"Inbox",attachfiles,path,"");
                                }
                            }
                            
                            else if(SwingUtilities.isRightMouseButton(me))                            
                              InboxPopup(me,true,true,true);
                              
                             // Every click path ends here: all rows return to the normal colour,
                             // this row gets the highlight colour, and View and Delete are
                             // enabled.
                             changeBackground();
                             p1.setBackground(new Color(255,255,225));
                             p2.setBackground(new Color(255,255,225));

                            mail_delete.setIcon(delete_img);
                           mail_delete.setName("Enable");
                           mail_view.setIcon(view_img);
                           mail_view.setName("Enable");

                        }
                    });
                    
                    // Clicking the state icon toggles only the checkbox part of the state and
                    // keeps the opened part. Checking enables Delete and unchecking disables it,
                    // whatever other rows are checked.
                    imglabel.addMouseListener(new MouseAdapter()
                    {
    
                        public void mouseClicked(MouseEvent me)
                        {
                            String check=imglabel.getName();
                            if(check.trim().equals("checkopen"))
                            {
                              imglabel.setName("ucheckopen");
                              imglabel.setIcon(img4); 
                              mail_delete.setIcon(delete_disable_img);
                            mail_delete.setName("Disable");
                            }
                            else if(check.trim().equals("ucheckopen"))
                            {
                              imglabel.setName("checkopen");
                              imglabel.setIcon(img3); 
                              mail_delete.setIcon(delete_img);
                            mail_delete.setName("Enable");
                            }                                             
                            else if(check.trim().equals("ucheck"))
                            {
                            imglabel.setIcon(img2);
                            imglabel.setName("check");
                             mail_delete.setIcon(delete_img);
                            mail_delete.setName("Enable");
                              
                            }
                            else if(check.trim().equals("check"))
                            {
                            imglabel.setIcon(img1);
                            imglabel.setName("ucheck");
                                 mail_delete.setIcon(delete_disable_img);
                                mail_delete.setName("Disable");
                            }
                        }
    
                    });
                    
                     
                    // Same behaviour as the p2 handler, so a click anywhere in the row selects it.
                    p1.addMouseListener(new MouseAdapter()
                    {
    
                        public void mouseClicked(MouseEvent me)
                        {
                            p1.requestFocus();   
                            
                            selected_box_name=file_name.trim();
                            
                            selected_box_index = key;
                            
                            if(SwingUtilities.isLeftMouseButton(me))
                            {
                                if(me.getClickCount()==2)
                                {
                                    if(read.trim().equals("unread"))
                                    {
                                        read="read";
                                        imglabel.setName("ucheckopen");
                                        imglabel.setIcon(img4);
                                        setPriority(file_name,key,false);    
                                      SendMLR mlr=new SendMLR(file_name,userathost,accessMain);
                                    }
                                    try{
                                       boolean emptyFlag=true;
                                        Enumeration keys=htable.keys();
                                        while(keys.hasMoreElements())
                                        {
                                            panelDesign obj=(panelDesign)htable.get(keys.nextElement());
                                            if(obj.read.trim().equals("unread"))
                                            {
                                               emptyFlag=false;                                               
                                               break;
                                            }
                                        }  
                                        accessMain.setMailIcon(emptyFlag);
                                    }
                                    catch(Exception e)
                                    {
                                        
                                        
                                    }                               
                                      MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
                                      mrf.ReceiveFrame(name,userathost,subject,time,message,key,"Inbox",attachfiles,path,"");
                                }
                            }
                            
                            else if(SwingUtilities.isRightMouseButton(me))                          
                             InboxPopup(me,true,true,true);
                             
                                 changeBackground();
                                 p1.setBackground(new Color(255,255,225));                                
                                 p2.setBackground(new Color(255,255,225));
                            
                                mail_delete.setIcon(delete_img);
                            	mail_delete.setName("Enable");
                                mail_view.setIcon(view_img);
                                mail_view.setName("Enable");

                        }
                    });
                    
                    // With flag true the pane is cleared, this panel is inserted, and then every
                    // panel in htable is inserted in enumeration order. This row is not in htable
                    // yet, so it appears only once. With flag false the panel is inserted at the
                    // caret.
                    if(flag)
                    {
                        pane.setText("");
                        pane.insertComponent(panel);
                        try
                        {
                            Enumeration keys=htable.keys();

                            while(keys.hasMoreElements())
                            {
                                panelDesign obj=(panelDesign)htable.get(keys.nextElement());
                                pane.insertComponent(obj.panel);                                                     
                            }                  

                       }
                       catch(Exception e)
                       {}
                    }
                    else
                        pane.insertComponent(panel);
                    
       }

       public void keyReleased(KeyEvent ke)
       {}

       /**
        * Down moves the highlight to the row whose key is one less and Up to the row whose key is
        * one more. From key "5", Down goes to "4" and Up to "6".
        */
       public void keyPressed(KeyEvent ke)
       { 
          if(ke.getKeyCode()==KeyEvent.VK_DOWN)
          {
              try{
                 
                  // Non-numeric keys cannot occur here, since every key comes from String.valueOf
                  // of a counter; a parse failure would just be swallowed.
                  int key_val=Integer.parseInt(key);
                  key_val--;
                  
                  panelDesign obj=(panelDesign)htable.get(String.valueOf(key_val));
                  // throws when there is no neighbouring mail, skipping the rest
                  obj.p1.getName();
                  // The reset happens only after the neighbour is known to exist, so a failed move
                  // leaves the current highlight in place.
                  changeBackground();
                      
                  obj.p1.setBackground(new Color(255,255,225)); 
                  obj.p2.setBackground(new Color(255,255,225));
                  // Focus moves with the highlight, so the next key press goes to the newly
                  // selected row's listener.
                  obj.p1.requestFocus();
              }
              catch(Exception e)
              {}                   
          }
          else if(ke.getKeyCode()==KeyEvent.VK_UP)
          {
              try{
                  
                  int key_val=Integer.parseInt(key);
                  key_val++;
                  
                 panelDesign obj=(panelDesign)htable.get(String.valueOf(key_val));
                 // throws when there is no neighbouring mail, skipping the rest
                 obj.p1.getName();
                    
                       changeBackground();
                       obj.p1.setBackground(new Color(255,255,225));  
                       obj.p2.setBackground(new Color(255,255,225));
                       obj.p1.requestFocus();
              }
              catch(Exception e)
              {}                  
          }
          else if(ke.getKeyCode()==KeyEvent.VK_ENTER)
          {
              // Enter marks an unread mail as read, as a double-click does, and then opens the
              // viewer.
              if(read.trim().equals("unread"))
              {
                  read="read";
                  imglabel.setName("ucheckopen");
                  imglabel.setIcon(img4);
                    setPriority(file_name,key,false); 
                    SendMLR mlr=new SendMLR(file_name,userathost,accessMain);
              }                                           
              MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
              mrf.ReceiveFrame(name,userathost,subject,time,message,key,"Inbox",attachfiles,path,"");
          }
       }

       public void keyTyped(KeyEvent ke)
       { }
      
       /**
        * Resets every inbox row to its normal colour. Callers highlight one row right afterwards,
        * which keeps at most one row in the highlight colour.
        */
       void changeBackground()
       {
           Enumeration keys=htable.keys();
           while(keys.hasMoreElements())
           {
               panelDesign obj=(panelDesign)htable.get(keys.nextElement());
               obj.p1.setBackground(new Color(172, 196, 244)); 
               obj.p2.setBackground(new Color(172, 196, 244));
           }
       }
         /**
          * Opens this mail for the View button and the popup's View item: it marks the row read if
          * needed, recounts unread mails for the main icon, and then opens the viewer.
          */
         void MailRead()
         {
            if(read.trim().equals("unread"))
           {
               read="read";
               imglabel.setName("ucheckopen");
               imglabel.setIcon(img4);
               setPriority(file_name,key,false);    
               SendMLR mlr=new SendMLR(file_name,userathost,accessMain);
           }
           try
           {
              boolean emptyFlag=true;
               Enumeration keys=htable.keys();
               while(keys.hasMoreElements())
               {
                   panelDesign obj=(panelDesign)htable.get(keys.nextElement());
                   if(obj.read.trim().equals("unread"))
                   {
                      emptyFlag=false;                                               
                      break;
                   }
               }  
               accessMain.setMailIcon(emptyFlag);
           }
           catch(Exception e)
           {
               
               
           }                               
           MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
           mrf.ReceiveFrame(name,userathost,subject,time,message,key,"Inbox",attachfiles,path,"");
         }
               
  }
    
    
    
/**
 * Remove selected mail(s) from Inbox
 */ 
private void removeInbox()
   {
         // Deletes only after a Yes answer. Any other answer, including closing the dialog, leaves
         // everything untouched.
         int n=JOptionPane.showConfirmDialog(null,"Are you sure to delete the selected Mail(s)?","OMessenger",JOptionPane.YES_NO_OPTION);                                                     
                                                    if(n==JOptionPane.YES_OPTION)
                                                    {
                                                        String osname=System.getProperty("os.name");
                                                        String file_path;
                                                        if(osname.trim().startsWith("Windows"))
                                                         file_path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
                                                        else
                                                          file_path=System.getProperty("user.home")+File.separator+"OMessenger"; 
                                                        
                                                        // Every row is checked on its own: rows marked
                                                        // "check" or "checkopen" are deleted, and otherwise
                                                        // the highlighted row is deleted. Checked rows and
                                                        // the highlighted row therefore all go together.
                                                        Enumeration keys=htable.keys();
                                                        while(keys.hasMoreElements())
                                                        {
                                                              String key=keys.nextElement().toString().trim();

                                                              panelDesign obj=(panelDesign)htable.get(key);
                                                              String value=obj.imglabel.getName().trim();
                                                              Color c=obj.p1.getBackground();
                                                              int red=c.getRed();
                                                              int green=c.getGreen();
                                                              int blue=c.getBlue();
                                                              // Both checked states count, opened or not.
                                                              if(value.equals("check")||value.equals("checkopen")){

                                                               File file=new File(file_path+File.separator+"Mail"+File.separator+obj.file_name);
                                                               if(file.exists())
                                                                file.delete();         
                                                                // FILE entries are resolved inside the Mail folder
                                                                // and split on ";". A name is deleted only if its
                                                                // canonical path lies under the Mail folder, so an
                                                                // entry such as "../x" is left alone. A failure on
                                                                // one name does not stop the others.
                                                                if(!obj.attachfiles.trim().equals(""))
                                                                {

                                                                        StringTokenizer token = new StringTokenizer(obj.attachfiles.trim(),";");
                                                                        while(token.hasMoreTokens())
                                                                        {
                                                                            try
                                                                            {
                                                                            File delFile = new File(file_path+File.separator+"Mail"+File.separator+token.nextToken().trim());
                                                                            if(isInsideFolder(new File(file_path+File.separator+"Mail"), delFile))
                                                                                delFile.delete();
                                                                            }
                                                                            catch(Exception e)
                                                                            {}
                                                                        }

                                                                }

                                                             } 
                                                            else if(red==255&&green==255&&blue==225)
                                                            {                         
                                                               // The highlighted row is removed the same way as a
                                                               // checked one, attachments included.
                                                               File file=new File(file_path+File.separator+"Mail"+File.separator+obj.file_name);
                                                                if(file.exists())
                                                                 file.delete();        
                                                                 
                                                                 if(!obj.attachfiles.trim().equals(""))
                                                                 {
                                                                      StringTokenizer token = new StringTokenizer(obj.attachfiles.trim(),";");
                                                                         while(token.hasMoreTokens())
                                                                         {
                                                                            try
                                                                            { 
                                                                             File delFile = new File(file_path+File.separator+"Mail"+File.separator+token.nextToken().trim());
                                                                             if(isInsideFolder(new File(file_path+File.separator+"Mail"), delFile))
                                                                                 delFile.delete();
                                                                            }
                                                                             catch(Exception e)
                                                                             {}
                                                                         }
                                                                 }

                                                           }
                                                                               

                                                        }
                                                        
                                                        // The inbox is rebuilt from disk in name order,
                                                        // which also resets the highlight and all checkbox
                                                        // states.
                                                        loadInbox(file_path,false);
                                                    }
    }




/**
 * Load all mails from Inbox
 * @param file_path String
 * @param flag boolean
 */
public void loadInbox(String file_path,boolean flag)
{
    // Swaps in an empty table and clears the pane before rereading the folder, so deleted files
    // disappear and the remaining rows get fresh consecutive keys.
    htable=new Hashtable();
    pane.setText("");
  
      // flag becomes each new row's pane-rebuild flag; callers here pass false.
      loadInboxMails(file_path,flag);
   
}

/**
 * Remove selected mail(s) from Sent Mail
 */
private void removeSentMail()
{
     // Sent-mail deletion removes only the mail files, not any attachments, then reloads the sent
     // folder.
     int n=JOptionPane.showConfirmDialog(null,"Are you sure to delete the selected Mail(s)?","OMessenger",JOptionPane.YES_NO_OPTION);                                                     
     if(n==JOptionPane.YES_OPTION){
     
                                                        String osname=System.getProperty("os.name");
                                                        String file_path;
                                                        if(osname.trim().startsWith("Windows"))
                                                          file_path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
                                                        else
                                                         file_path=System.getProperty("user.home")+File.separator+"OMessenger"; 
                                                        
                                                        Enumeration keys=senttable.keys();
                                                        while(keys.hasMoreElements())
                                                        {
                                                               String key=keys.nextElement().toString().trim();  
                                                              MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(key);
                                                              String img_name=obj.imglabel.getName().trim();
                                                              // Sent icon names have the form
                                                              // "checkstate^readstate", such as "check^read", so
                                                              // only the part before "^" decides whether the row
                                                              // is marked.
                                                              StringTokenizer token=new StringTokenizer(img_name,"^");
                                                              String value=token.nextToken().trim();
                                                              Color c=obj.p1.getBackground();
                                                              int red=c.getRed();
                                                              int green=c.getGreen();
                                                              int blue=c.getBlue();
                                                              if(value.equals("check")||value.equals("checkopen")){
                                                            
                                                               File file=new File(file_path+File.separator+"Mailsend"+File.separator+obj.file_name);
                                                               if(file.exists())
                                                                   file.delete();
                                                                 
                                                             } 
                                                            else if(red==255&&green==255&&blue==225)
                                                            {                         
                                                               File file=new File(file_path+File.separator+"Mailsend"+File.separator+obj.file_name);
                                                               if(file.exists())
                                                                   file.delete();
                                                              
                                                           }
                                                                               

                                                        }
                                                        // As with the inbox, the sent box is reloaded in
                                                        // name order.
                                                        loadSentBox(file_path,false);
     }
}
     

/**
 * Set the priority of mail to read
 * @param filename String
 * @param key String
 * @param actionFlag boolean
 */
public void setPriority(String filename,String key,boolean actionFlag)
{   
    // Rewrites an inbox file to cut its priority to its first token, which the loaders read as
    // read. The file is changed only when the priority has two tokens; a file that is already read
    // is left as it is.
    String osname=System.getProperty("os.name");
    String file_path="";
    if(osname.trim().startsWith("Windows"))
     file_path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
    else
      file_path=System.getProperty("user.home")+File.separator+"OMessenger" ;  
  
    
  FileInputStream fis=null;
  FileOutputStream fout=null;
    
  try{
      fis=new FileInputStream(file_path+File.separator+"Mail"+File.separator+filename.trim());
      // The whole file is read at once, as in the loaders, so all tags can be searched by index.
      byte[] buf=new byte[fis.available()];
      fis.read(buf);
      
       String fcontent=new String(buf);
       int startIndex=fcontent.indexOf("<PRIORITY>");
       int endIndex=fcontent.indexOf("</PRIORITY>");
       String priority=fcontent.substring(startIndex+10,endIndex);
       
       StringTokenizer token=new StringTokenizer(priority.trim(),"|");
      
       // Only a two-token priority is rewritten. For "L|x" the new priority is "L"; any other
       // count skips the write.
       if(token.countTokens()==2)
       {
           startIndex=fcontent.indexOf("<DATE>");
           endIndex=fcontent.indexOf("</DATE>");
           String date=fcontent.substring(startIndex+6,endIndex);

           startIndex=fcontent.indexOf("<FROM>");
           endIndex=fcontent.indexOf("</FROM>");
           String from=fcontent.substring(startIndex+6,endIndex);

           startIndex=fcontent.indexOf("<SUBJECT>");
           endIndex=fcontent.indexOf("</SUBJECT>");
           String subject=fcontent.substring(startIndex+9,endIndex);

           // A blank subject is written back as the literal text "<No Subject>".
           if(subject.trim().equals(""))
              subject="<No Subject>";

           startIndex=fcontent.indexOf("<FILE>");
           endIndex=fcontent.indexOf("</FILE>");
           String filepath=fcontent.substring(startIndex+6,endIndex);

           startIndex=fcontent.indexOf("<MESSAGE>");
           endIndex=fcontent.indexOf("</MESSAGE>");
           String message=fcontent.substring(startIndex+9,endIndex);
           
           // READUSERS is required here, even though the inbox loader does not read it. If it is
           // missing, substring throws before the file is opened for writing, so the file keeps
           // its old content.
           startIndex=fcontent.indexOf("<READUSERS>");
           endIndex=fcontent.indexOf("</READUSERS>");
           String readUsers=fcontent.substring(startIndex+11,endIndex);
           
           // The file is rebuilt with a fixed tag order: DATE, FROM, SUBJECT, MESSAGE, FILE,
           // PRIORITY, READUSERS. Any other content of the original is dropped.
           String content="<?xml version=\"1.0\"?><MAILXML>";
           content=content+"<DATE>"+date+"</DATE>";
           content=content+"<FROM>"+from+"</FROM>";
           content=content+"<SUBJECT>"+subject+"</SUBJECT>";
           content=content+"<MESSAGE>"+message+"</MESSAGE>";
           content=content+"<FILE>"+filepath+"</FILE>";
           content=content+"<PRIORITY>"+token.nextToken().trim()+"</PRIORITY>";
           content=content+"<READUSERS>"+readUsers+"</READUSERS>";
           content=content+"</MAILXML>";
           // The output stream opens only after every field has been parsed, so a parse failure
           // never leaves a truncated file.
           fout=new FileOutputStream(file_path+File.separator+"Mail"+File.separator+filename.trim());
           fout.write(content.getBytes());
           // When actionFlag is true, the in-memory row for key is updated as well; the row click
           // and key paths pass false because they have already updated it.
           if(actionFlag)
           {
               panelDesign obj=(panelDesign)htable.get(key);
               obj.imglabel.setName("ucheckopen");
               obj.imglabel.setIcon(obj.img4);
               obj.read="read";
               pane.repaint();
           }
           
       }
       
  }
  catch(Exception e)
  {
  }
  finally
  {
      // Both streams may be null when an earlier step threw; each close has its own catch so the
      // other still runs.
      try{
          fout.close();
      }
      catch(Exception e)
      {}
      
      
      try{
          fis.close();
      }
      catch(Exception e)
      {}
      
  }
         
     
}

/**
 * Server send the mail(sender) status
 * @param uname String
 * @param hname String
 * @param filename String
 */
public void mlr(String uname,String hname,String filename)
{            
    // Records that recipient uname@hname has read the sent mail in filename. It sets that
    // recipient's state to "R" in the file's READUSERS and updates the matching sent row's icon
    // through Set_MLR.
    String osname=System.getProperty("os.name");
    String file_path="";
    if(osname.trim().startsWith("Windows"))
      file_path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
    else
      file_path=System.getProperty("user.home")+File.separator+"OMessenger" ;  
    
  FileInputStream file=null;
  FileOutputStream fout=null;
    
  try{
      // Returns early, without reading or writing anything, when the name resolves outside the
      // Mailsend folder.
      if(!isInsideFolder(new File(file_path+File.separator+"Mailsend"), new File(file_path+File.separator+"Mailsend"+File.separator+filename)))
          return;
      file = new FileInputStream(file_path+File.separator+"Mailsend"+File.separator+filename);
      
     byte[] buf=new byte[file.available()];
    file.read(buf);
    
    String str=new String(buf);
    int startIndex=str.indexOf("<READUSERS>");
    int endIndex=str.indexOf("</READUSERS>");
    String readuser=str.substring(startIndex+11,endIndex);
    
    // Unlike the loader's StringTokenizer, split uses "<<" as one regex separator. splitStr[0] is
    // the recipient list and splitStr[1] the display names.
    String[] splitStr=readuser.split("<<");
    
    String[] splituser=splitStr[0].split(";");
  
     for(int i=0;i<splituser.length;i++)
     {
         // Entries look like "a@h||U". The tokenizer splits on "|", so the first token is the
         // address.
         StringTokenizer token=new StringTokenizer(splituser[i],"||");
         String name=token.nextToken().trim();
                 
         // The match ignores case and trims both parts, so uname "a" and hname "h" match "A@H||U".
         // The entry becomes "A@H||R", keeping the stored spelling.
         if(name.equalsIgnoreCase(uname.trim()+"@"+hname.trim()))
         {
             splituser[i]=name.trim()+"||"+"R";
           
         }
            
     }
    
    // The entries are joined back with ";" and get a trailing ";". For "a@h||R" and "b@h||U" the
    // result is "a@h||R;b@h||U;".
    String userathost="";
    for(int i=0;i<splituser.length;i++)
    {
         userathost+=splituser[i];
        if(i!=splituser.length-1)
          userathost+=";";
    }
    
    userathost+=";";
    // Set_MLR receives the list before the names part is appended. If the file has no "<<", the
    // next line throws after the row has been updated, and the file is not rewritten.
    Set_MLR(userathost,filename);
    userathost+="<<"+splitStr[1].trim();
    
    startIndex=str.indexOf("<DATE>");
    endIndex=str.indexOf("</DATE>");
    String date=str.substring(startIndex+6,endIndex);

    startIndex=str.indexOf("<FROM>");
    endIndex=str.indexOf("</FROM>");
    String from=str.substring(startIndex+6,endIndex);

    startIndex=str.indexOf("<SUBJECT>");
    endIndex=str.indexOf("</SUBJECT>");
    String subject=str.substring(startIndex+9,endIndex);

        if(subject.trim().equals(""))
           subject="<No Subject>";


             startIndex=str.indexOf("<FILE>");
             endIndex=str.indexOf("</FILE>");
             String filepath=str.substring(startIndex+6,endIndex);

             startIndex=str.indexOf("<MESSAGE>");
                endIndex=str.indexOf("</MESSAGE>");
            String message=str.substring(startIndex+9,endIndex);                                                                                                      

                startIndex=str.indexOf("<PRIORITY>");
                endIndex=str.indexOf("</PRIORITY>");
             String priority=str.substring(startIndex+10,endIndex);


                      // The file is rebuilt with the same fixed tag order as setPriority; only
                      // READUSERS changes, and PRIORITY is kept as read.
                      String content="<?xml version=\"1.0\"?><MAILXML>";
                      content=content+"<DATE>"+date+"</DATE>";
                      content=content+"<FROM>"+from+"</FROM>";
                      content=content+"<SUBJECT>"+subject+"</SUBJECT>";
                      content=content+"<MESSAGE>"+message+"</MESSAGE>";
                      content=content+"<FILE>"+filepath+"</FILE>";
                      content=content+"<PRIORITY>"+priority+"</PRIORITY>";
                      content=content+"<READUSERS>"+userathost+"</READUSERS>";
                      content=content+"</MAILXML>";


         fout=new FileOutputStream(file_path+File.separator+"Mailsend"+File.separator+filename);
        fout.write(content.getBytes());

     
  }
  catch(Exception e)
  {
      // Failures are printed to standard output with the exception message and otherwise ignored.
      System.out.println(e.getMessage());
  }
  finally
  {
      try
      {
          file.close();              
      }
      catch(Exception e)
      {}
      
      try
      {
          fout.close();
      }
      catch(Exception e)
      {}
  }
    
  }

/**
 * Both paths are made canonical, which resolves ".." and links, and a separator is appended to the
 * base. With base "/x/Mail", "/x/Mail/a" passes, while "/x/Mail2/a" and the folder "/x/Mail"
 * itself fail. It throws IOException when a path cannot be made canonical.
 */
private static boolean isInsideFolder(File base, File target) throws IOException
{
    String basePath = base.getCanonicalPath() + File.separator;
    return target.getCanonicalPath().startsWith(basePath);
}

/**
 * Set the mail as read in sender
 * @param userathost String
 * @param filename String
 */
public void Set_MLR(String userathost,String filename){
   
     // Updates every sent row whose file name matches, ignoring case. It stores the new recipient
     // list and picks the read, unread or partly read icon from it. Any checkbox mark on the row
     // is reset to "ucheck".
     Enumeration keys=senttable.keys();
     while(keys.hasMoreElements())
     {       
         MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());
         if(obj.file_name.trim().equalsIgnoreCase(filename.trim()))
         {
             try{
                 obj.userathost=userathost;
                 
                  StringTokenizer token = new StringTokenizer(userathost.trim(),";");
                 // With a single recipient, only the state "R" counts as read; any other state
                 // shows the unread icon.
                 if(token.countTokens()==1)
                 {
                     String str1 = token.nextToken().trim();
                     StringTokenizer loc_token = new StringTokenizer(str1.trim(),"||");
                     loc_token.nextToken();
                     if(loc_token.nextToken().trim().equals("R"))
                     {
                         obj.imglabel.setIcon(obj.img5);   
                         obj.imglabel.setName("ucheck^read");
                     }
                     else
                     {
                         obj.imglabel.setName("ucheck^unread");
                         obj.imglabel.setIcon(obj.img1);
                     }
                        
                 }
                 else
                 {
                     // With several recipients, "U" entries count as unread and every other state
                     // as read. All unread gives the unread icon, all read gives the read icon,
                     // and a mix gives the partly read icon (img3). For "a@h||R;b@h||U;", count is
                     // 2, unread 1 and read 1, so the result is partly read.
                     int count = token.countTokens();
                     int unread = 0;
                     int read = 0;
                     while(token.hasMoreTokens())
                     {
                        String str1 = token.nextToken().trim();
                       
                        StringTokenizer loc_token = new StringTokenizer(str1.trim(),"||");
                        loc_token.nextToken();
                        if(loc_token.nextToken().trim().equals("U"))
                           unread++;
                        else
                           read ++;
                            
                     }
                     
                     if(count==unread){
                       obj.imglabel.setIcon(obj.img1);
                       obj.imglabel.setName("ucheck^unread");
                     }
                     else if(count==read)
                     {
                         obj.imglabel.setIcon(obj.img5);
                         obj.imglabel.setName("ucheck^read");
                     }
                     else
                     {
                        obj.imglabel.setIcon(obj.img3); 
                        obj.imglabel.setName("ucheck^halfread");
                     }
                 }
                 
             }
             catch(Exception e)
             {
                 
             }
            
         }                
         
     }
}

/**
 * Remove selected mail(s)
 * @param type String
 * @param key String
 */ 
public void removeMail(String type,String key)
{
    // Deletes the single mail under key after confirmation, then reloads that folder. "Inbox"
    // selects the inbox table and any other type the sent table; attachments are not deleted. The
    // key must exist, otherwise obj is null and the file lookup throws.
    int n=JOptionPane.showConfirmDialog(null,"Are you sure to delete the Mail?","OMessenger",JOptionPane.YES_NO_OPTION);                                                     
    if(n==JOptionPane.YES_OPTION)
    {
        String osname=System.getProperty("os.name");
        String file_path;
        if(osname.trim().startsWith("Windows"))
         file_path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
         else
           file_path=System.getProperty("user.home")+File.separator+"OMessenger"; 
      
        if(type.trim().equals("Inbox"))
        {
             panelDesign obj=(panelDesign)htable.get(key);                
             File rmfile=new File(file_path+File.separator+"Mail"+File.separator+obj.file_name.trim());

             rmfile.delete();
             loadInbox(file_path,false);
        }
        else
        {
        
                 MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(key);                
                 File rmfile=new File(file_path+File.separator+"Mailsend"+File.separator+obj.file_name.trim());

                 rmfile.delete();
                 loadSentBox(file_path,false);
        }
    
    }                                                    
}

/**
 * Load all mails from Sent Mail
 * @param file_path String
 * @param flag boolean
 */
public void loadSentBox(String file_path,boolean flag)
{
    // Sent-mail counterpart of loadInbox: an empty table and a cleared pane, then a fresh load
    // with consecutive keys.
    senttable=new Hashtable();
    sentPane.setText("");
      
    loadSentMails(file_path,flag);
   
}

/**
 * One sent-mail row, shown and wired like an inbox row. Its state icon, however, shows how many
 * recipients have read the mail, and opening it never changes any file.
 */
class MailSendpanelDesign implements KeyListener
  {
      final JPanel panel=new JPanel();
      final JPanel p2=new JPanel(new BorderLayout());
      final JPanel p1=new JPanel(new FlowLayout(FlowLayout.LEFT));
      final JLabel imglabel=new JLabel();
      /**
       * img1 to img6 are unchecked unread, checked unread, unchecked partly read, checked partly
       * read, unchecked read and checked read.
       */
      final ImageIcon img1,img2,img3,img4,img5,img6;
      final String time,subject,file_name,key,message,attachfiles,path,from;
      /**
       * userathost is replaced by Set_MLR when a read notice arrives.
       */
      String userathost,name;
      final boolean attach,flag;
     
      MailSendpanelDesign(ImageIcon img1,ImageIcon img2,ImageIcon img3,ImageIcon img4,ImageIcon img5,ImageIcon img6,String time,String subject,String name,boolean attach,String file_name,String key,String userathost,String message,boolean flag,String attachfiles,String path,String from)
      {
                       this.img1=img1;
                    this.time=time;
                    this.img2=img2;
                    this.img3 = img3;
                    this.img4 = img4;
                    this.img5=img5;
                    this.img6 = img6;
                    this.subject=subject;
                    this.name=name;
                    this.attach=attach;
                    this.file_name=file_name;
                    this.key=key;
                    this.flag=flag;
                    this.userathost=userathost;
                    this.message=message;
                    this.attachfiles=attachfiles;
                    this.path=path;
                    this.from=from;
                    
                    
                    p1.addKeyListener(this);                    
                    design();
      }
      
      void design()
      {                                
                   Font font=new Font("Arial",Font.PLAIN,12);
                   
               // Picks the initial icon from the recipient states, the same way Set_MLR does. An
               // entry without a "||" state makes nextToken throw out of the constructor, and
               // loadSentMails then skips that mail.
               StringTokenizer token = new StringTokenizer(userathost.trim(),";");
                 if(token.countTokens()==1)
                 {
                     String str = token.nextToken().trim();
                     StringTokenizer loc_token = new StringTokenizer(str.trim(),"||");
                     loc_token.nextToken();
                     if(loc_token.nextToken().trim().equals("R"))
                     {
                          imglabel.setIcon(img5);
                          imglabel.setName("ucheck^read");
                     }
                     else
                     {
                         imglabel.setName("ucheck^unread");
                         imglabel.setIcon(img1);
                     }
                 }
                 else
                 {
                     int count = token.countTokens();
                     int unread = 0;
                     int read = 0;
                     while(token.hasMoreTokens())
                     {
                        String str = token.nextToken().trim();
                        StringTokenizer loc_token = new StringTokenizer(str.trim(),"||");
                        loc_token.nextToken();
                        if(loc_token.nextToken().trim().equals("U"))
                           unread++;
                        else
                           read ++;
                            
                     }
                     
                     if(count==unread)
                     {
                       imglabel.setIcon(img1);
                       imglabel.setName("ucheck^unread");
                     }
                     else if(count==read)
                     {
                          imglabel.setIcon(img5);
                          imglabel.setName("ucheck^read");
                     }
                     else
                     {
                        imglabel.setIcon(img3); 
                        imglabel.setName("ucheck^halfread");
                     }
                 }
                    
                    // With an attachment, the time gets three leading spaces instead of five.
                    JLabel timelabel;
                    if(attach)
                        timelabel=new JLabel("   "+time);
                    else
                        timelabel=new JLabel("     "+time);
                        
                    timelabel.setFont(font);
                    JLabel subjectlabel=new JLabel(" "+subject);
                     subjectlabel.setFont(font);
                    
                    // The second line shows the FROM value, not the display names.
                    JLabel namelabel=new JLabel(" "+from);
                    namelabel.setFont(font);
                     namelabel.setForeground(Color.blue);
                    
                    p1.setCursor(Cursor.getDefaultCursor());
                    // 226,231,233 is the sent list's normal row colour, which the sent
                    // changeBackground and the sent tab restore.
                    p1.setBackground(new Color(226,231,233));
                    p1.add(imglabel);
                    p1.add(timelabel);
                    
                    p2.setBackground(new Color(226,231,233));
                    
                    JTextPane seperate=new JTextPane();
                    seperate.setEditable(false);
                    seperate.setPreferredSize(new Dimension(100,2));
                    seperate.setBackground(Color.white);
                    p2.setCursor(Cursor.getDefaultCursor());
                    p2.add(subjectlabel,BorderLayout.NORTH);
                    p2.add(namelabel,BorderLayout.CENTER);
                    p2.add(seperate,BorderLayout.SOUTH);                              
                   
                    panel.setLayout(new BorderLayout());
                    panel.add(p1,BorderLayout.NORTH);
                    panel.add(p2,BorderLayout.CENTER);
                     
                    panel.setPreferredSize(new Dimension(1000,60));                               
                    
                    // Clicking a sent row records it as the last clicked sent mail. A double
                    // left-click opens it in a viewer labelled "send", and a right-click opens the
                    // sent popup with View and Delete enabled.
                    p2.addMouseListener(new MouseAdapter()
                    {
                        public void mouseClicked(MouseEvent me)
                        {
                            p1.requestFocus();   
                            selected_sent_name=file_name.trim();
                           selected_sent_index = key;
                            if(SwingUtilities.isLeftMouseButton(me))
                            {
                                if(me.getClickCount()==2)
                                {
                                  
                                    
                                      MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
                                      mrf.ReceiveFrame(name,userathost,subject,time,message,key,"send",attachfiles,path,from);
                                }
                            }
                             else if(SwingUtilities.isRightMouseButton(me))
                            {                          
                             sentPopup(me,true,true);
                            }
                        
                          // Every click highlights this row alone and enables Delete and View.
                          changeBackground();
                          p1.setBackground(new Color(255,255,225));
                         p2.setBackground(new Color(255,255,225));

                         mail_delete.setIcon(delete_img);
                        mail_delete.setName("Enable");
                        mail_view.setIcon(view_img);
                        mail_view.setName("Enable");
                        }
                    });
                    
                    // Toggles the checkbox part of the name and keeps the read part: "ucheck^read"
                    // becomes "check^read" with img6, and the reverse uses img5. The other read
                    // states map the same way. Checking enables Delete and unchecking disables it.
                    imglabel.addMouseListener(new MouseAdapter()
                    {
    
                        public void mouseClicked(MouseEvent me)
                        {
                            String check=imglabel.getName();
                            StringTokenizer imgtoken = new StringTokenizer(check.trim(),"^");
                            String first = imgtoken.nextToken().trim();
                            String second = imgtoken.nextToken().trim();
                            if(first.equals("ucheck"))
                            {
                              if(second.equals("read"))
                              {
                                  imglabel.setIcon(img6);
                                  imglabel.setName("check^read");
                              }
                              else if(second.equals("unread"))
                              {
                                    imglabel.setIcon(img2);
                                    imglabel.setName("check^unread");
                              }
                              else
                              {
                                  imglabel.setIcon(img4);
                                  imglabel.setName("check^halfread");
                              }
                              
                             mail_delete.setIcon(delete_img);
                            mail_delete.setName("Enable");
                            }                         
                            else
                            {
                                if(second.equals("read"))
                                {
                                  imglabel.setIcon(img5);
                                  imglabel.setName("ucheck^read");
                                }
                                else if(second.equals("unread"))
                                {
                                    imglabel.setIcon(img1);
                                    imglabel.setName("ucheck^unread");
                                }
                                else
                                {
                                  imglabel.setIcon(img3);
                                  imglabel.setName("ucheck^halfread");
                                }
                              
                                mail_delete.setIcon(delete_disable_img);
                                mail_delete.setName("Disable");
                            }
                        }
    
                    });
                    
                     
                    p1.addMouseListener(new MouseAdapter()
                    {
    
                        public void mouseClicked(MouseEvent me)
                        {
                            p1.requestFocus();   
                            
                            selected_sent_name=file_name.trim();
                             selected_sent_index = key;
                            if(SwingUtilities.isLeftMouseButton(me))
                            {
                                if(me.getClickCount()==2)
                                {
                                  
                                    
                                      MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
                                      mrf.ReceiveFrame(name,userathost,subject,time,message,key,"send",attachfiles,path,from);
                                }
                            }
                             else if(SwingUtilities.isRightMouseButton(me))
                            {               
                             sentPopup(me,true,true);
                            }
                      changeBackground();
                      
                         p1.setBackground(new Color(255,255,225));
                         
                         p2.setBackground(new Color(255,255,225));
                       
                       mail_delete.setIcon(delete_img);
                       mail_delete.setName("Enable");
                       mail_view.setIcon(view_img);
                       mail_view.setName("Enable");

                        }
                    });
                    
                    // Same pane handling as inbox rows: with flag true the sent pane is rebuilt
                    // from this panel plus all panels in senttable. This row is not in the table
                    // yet, so it is inserted only once.
                    if(flag)
                    {
                        sentPane.setText("");
                        sentPane.insertComponent(panel);
                        try
                        {
                            Enumeration keys=senttable.keys();

                            while(keys.hasMoreElements())
                            {
                                MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());
                                sentPane.insertComponent(obj.panel);                                                     
                            }                  

                       }
                       catch(Exception e)
                       {}
                    }
                    else
                    {
                        sentPane.insertComponent(panel);
                    }
                    
       }

       public void keyReleased(KeyEvent ke)
       {}

       public void keyPressed(KeyEvent ke)
       { 
          // Down moves the highlight to key minus one and Up to key plus one, as in inbox rows. A
          // gap or the end of the list leaves the highlight where it is.
          if(ke.getKeyCode()==KeyEvent.VK_DOWN)
          {
              try{
                 
                  int key_val=Integer.parseInt(key);
                  key_val--;

                  MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(String.valueOf(key_val));
                  // throws when there is no neighbouring mail, skipping the rest
                  obj.p1.getName();
                  changeBackground();
                      
                  obj.p1.setBackground(new Color(255,255,225)); 
                  obj.p2.setBackground(new Color(255,255,225));
                  obj.p1.requestFocus();
              }
              catch(Exception e)
              {}                   
          }
          else if(ke.getKeyCode()==KeyEvent.VK_UP)
          {
              try{
                  
                  int key_val=Integer.parseInt(key);
                  key_val++;                  
                  MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(String.valueOf(key_val));
                  // throws when there is no neighbouring mail, skipping the rest
                  obj.p1.getName();
                  
                  changeBackground();
                  obj.p1.setBackground(new Color(255,255,225));  
                  obj.p2.setBackground(new Color(255,255,225));
                  obj.p1.requestFocus();
              }
              catch(Exception e)
              {}                  
          }
          else if(ke.getKeyCode()==KeyEvent.VK_ENTER)
          {
              MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
              mrf.ReceiveFrame(name, userathost, subject, time, message, key, "send", attachfiles, path, from);             
          }
       }

       public void keyTyped(KeyEvent ke)
       { }
      
       /**
        * Resets every sent row to the normal sent colour before one row is highlighted.
        */
       void changeBackground()
       {
           Enumeration keys=senttable.keys();
           while(keys.hasMoreElements())
           {
               MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());
               obj.p1.setBackground(new Color(226,231,233)); 
               obj.p2.setBackground(new Color(226,231,233));
           }
       }

   
  }

/**
 * Returns the inbox row's fields in a fixed order: name, userathost, subject, time, message,
 * attachfiles, path and file_name. For an unknown key, obj is null, the first add throws and is
 * swallowed, and an empty Vector is returned.
 */
public Vector getInboxMails(String key)
{
    panelDesign obj=(panelDesign)htable.get(key);
    Vector vec = new Vector();
    try{
       vec.add(obj.name);
       vec.add(obj.userathost);
       vec.add(obj.subject);
       vec.add(obj.time);
       vec.add(obj.message);
       vec.add(obj.attachfiles);
       vec.add(obj.path);
       vec.add(obj.file_name);
    }
    catch(Exception e)
    {
        
    }
    
    return vec;
}

/**
 * Same for sent rows, with from appended as a ninth element. An unknown key again gives an empty
 * Vector.
 */
public Vector getSentMails(String key)
{
    MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(key);
    Vector vec = new Vector();
    try{
        vec.add(obj.name);
        vec.add(obj.userathost);
        vec.add(obj.subject);
        vec.add(obj.time);
        vec.add(obj.message);
        vec.add(obj.attachfiles);
        vec.add(obj.path);
        vec.add(obj.file_name);
        vec.add(obj.from);
    }
    catch(Exception e)
    {
        
    }  
    return vec;
}     

/**
 * Shows the inbox popup at the click point. nflag, vflag and dflag enable New, View and Delete;
 * the fourth item is always enabled.
 */
public void InboxPopup(MouseEvent me,boolean nflag,boolean vflag,boolean dflag)
{
    JPopupMenu popup=new JPopupMenu();
    final JMenuItem newMail=new JMenuItem("New Mail");
    final JMenuItem view=new JMenuItem("View Mail");
    final JMenuItem delete=new JMenuItem("Delete Mail");
    // The last item's text follows allInbox. The listener tells "Select All" and "Unselect All"
    // apart by allInbox, not by the item text.
    JMenuItem all=null;
    if(allInbox)
       all=new JMenuItem("Select All"); 
    else
       all=new JMenuItem("Unselect All"); 

    popup.add(newMail);
    popup.add(view);
    popup.add(delete);
    popup.addSeparator();
    popup.add(all);
    
      if(!nflag)  
          newMail.setEnabled(false);
      
      if(!vflag)  
          view.setEnabled(false);
      
      if(!dflag)  
          delete.setEnabled(false);
    
    // All four items share one listener, which dispatches on the item text as its action command.
    newMail.addActionListener(inboxListener);
    view.addActionListener(inboxListener);
    delete.addActionListener(inboxListener);
    all.addActionListener(inboxListener);
   
     popup.show(me.getComponent(), me.getX(), me.getY());
  
}

ActionListener inboxListener=new ActionListener(){
    
    // New opens a compose form like the toolbar label, View opens the highlighted row, and Delete
    // runs removeInbox. Any other command toggles every checkbox.
    public void actionPerformed(ActionEvent ae){
    
        String cmd=ae.getActionCommand();
        if(cmd.equals("New Mail"))
        {
             // Same compose form and time-based key as the New toolbar label.
             Date dateobj = new Date();
             String key = new SimpleDateFormat("hh:mm:ss").format(dateobj);                    
             frmMail obj = new frmMail(0,true,"",null,"","",key.trim(),3,"",false,"",accessMain);                   
             GlobalVar.FormObj.put(key,obj);
        }
        else if(cmd.equals("View Mail"))
        {
            // Opens the first row found with the highlight colour through MailRead. If no row is
            // highlighted, nothing happens.
            Enumeration keys=htable.keys();
            while(keys.hasMoreElements())
            {
                panelDesign obj=(panelDesign)htable.get(keys.nextElement());
                Color c=obj.p1.getBackground();
                int red=c.getRed();
                int green=c.getGreen();
                int blue=c.getBlue();
                if(red==255&&green==255&&blue==225)
                {
                    
                    obj.MailRead();
                    
                    break;
                }
            }
            
            
        }
        else if(cmd.equals("Delete Mail"))
        {          
            removeInbox();
        }
        else
        {
            // Select All checks every row and keeps its opened state: unopened rows become "check"
            // with img2, and opened rows become "checkopen" with img3. The Delete toolbar label is
            // not changed here.
            if(allInbox)
            {
                Enumeration keys=htable.keys();
                   while(keys.hasMoreElements())
                   {    
                       panelDesign obj=(panelDesign)htable.get(keys.nextElement());      
                        
                            String name= obj.imglabel.getName().trim();                             
                             if(name.equals("check")|| name.equals("ucheck"))
                             {
                                   obj.imglabel.setIcon(obj.img2);
                                obj.imglabel.setName("check");
                             }
                             else if(name.equals("checkopen")||name.equals("ucheckopen"))
                             {
                                obj.imglabel.setIcon(obj.img3);
                                obj.imglabel.setName("checkopen");
                             }
                       
                   }
                   // Flipped so the next popup offers "Unselect All".
                   allInbox=false; 
            }
            else
            {
                // Unselect All clears every checkbox back to "ucheck" with img1 or "ucheckopen"
                // with img4, then flips allInbox so the next popup offers "Select All".
                Enumeration keys=htable.keys();
                   while(keys.hasMoreElements())
                   {    
                       panelDesign obj=(panelDesign)htable.get(keys.nextElement());      
                        
                            String name= obj.imglabel.getName().trim();                             
                             if(name.equals("check")|| name.equals("ucheck"))
                             {
                                   obj.imglabel.setIcon(obj.img1);
                                obj.imglabel.setName("ucheck");
                             }
                             else if(name.equals("checkopen")||name.equals("ucheckopen"))
                             {
                                obj.imglabel.setIcon(obj.img4);
                                obj.imglabel.setName("ucheckopen");
                             }
                       
                   }
                   allInbox=true; 
            }
        }
    }
  };
  
  /**
   * Sent-list popup with the same items as the inbox popup. New is always disabled, and vflag and
   * dflag enable View and Delete.
   */
  public void sentPopup(MouseEvent me,boolean vflag,boolean dflag)
  {
      JPopupMenu popup=new JPopupMenu();
      final JMenuItem newMail = new JMenuItem("New Mail");
      final JMenuItem view=new JMenuItem("View Mail");
      final JMenuItem delete=new JMenuItem("Delete Mail");
      JMenuItem all=null;
      if(allSentMail)
           all=new JMenuItem("Select All"); 
      else
           all=new JMenuItem("Unselect All"); 
      
      popup.add(newMail);
      popup.add(view);
      popup.add(delete);
      popup.addSeparator();
      popup.add(all);  
      newMail.setEnabled(false);
      if(!vflag)  
          view.setEnabled(false);
      
      if(!dflag)  
          delete.setEnabled(false);
      
      newMail.addActionListener(SentMailListener);
      view.addActionListener(SentMailListener);
      delete.addActionListener(SentMailListener);
      all.addActionListener(SentMailListener);
   
     popup.show(me.getComponent(), me.getX(), me.getY());
  }
  
  
  /**
   * Dispatches on the item text: View opens the highlighted sent row and Delete runs
   * removeSentMail. Any other command toggles the checkboxes, decided by allSentMail.
   */
  ActionListener SentMailListener=new ActionListener()
  {      
      public void actionPerformed(ActionEvent ae)
      {
          String cmd=ae.getActionCommand();          
          // Finds the first row in the highlight colour and opens it, passing its fields with the
          // label "sent". If no row is highlighted, nothing opens.
          if(cmd.equals("View Mail"))
          {     
                    Enumeration keys=senttable.keys();
                    while(keys.hasMoreElements())
                    {
                        MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());
                        Color c=obj.p1.getBackground();
                        int red=c.getRed();
                        int green=c.getGreen();
                        int blue=c.getBlue();
                        if(red==255&&green==255&&blue==225)
                        { 
                            String  dname=obj.name;
                            String userathost=obj.userathost;
                            String mailsubject=obj.subject;
                            String maildate=obj.time;
                            String message=obj.message;
                            String key=obj.key;
                            String filenames=obj.attachfiles;
                            String path=obj.path;
                            String sentto=obj.from;
                            MailReceiveFrame mrf=new MailReceiveFrame(accessMain);
                            mrf.ReceiveFrame(dname,userathost,mailsubject,maildate,message,key,"sent",filenames,path,sentto);
                            break;
                        }
                    }            
            
          }
          else if(cmd.equals("Delete Mail"))
          {
            removeSentMail();  
          }
          else
          {
              // Select All changes only rows whose name starts with "ucheck", switching each to
              // the checked icon for its read state. Delete is enabled for each row changed.
              if(allSentMail)
              {
                  
                   Enumeration keys=senttable.keys();
                   while(keys.hasMoreElements())
                   {    
                       MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());      
                        
                            String name= obj.imglabel.getName().trim();
                             StringTokenizer imgtoken = new StringTokenizer(name.trim(),"^");
                            String first = imgtoken.nextToken().trim();
                            String second = imgtoken.nextToken().trim();
                            if(first.equals("ucheck"))
                            {
                              if(second.equals("read"))
                              {
                                  obj.imglabel.setIcon(obj.img6);
                                  obj.imglabel.setName("check^read");
                              }
                              else if(second.equals("unread"))
                              {
                                    obj.imglabel.setIcon(obj.img2);
                                    obj.imglabel.setName("check^unread");
                              }
                              else
                              {
                                  obj.imglabel.setIcon(obj.img4);
                                  obj.imglabel.setName("check^halfread");
                              }
                              
                             mail_delete.setIcon(delete_img);
                            mail_delete.setName("Enable");
                            }    
                       
                     
                         
                   }
                   // Flipped so the next popup offers "Unselect All".
                   allSentMail=false;
              }
              else
              {
                  
                  // Unselect All turns every "check" row back into its unchecked icon for the same
                  // read state. Delete is disabled once for each row in the table, so it ends
                  // disabled whenever the table is not empty.
                  Enumeration keys=senttable.keys();
                   while(keys.hasMoreElements())
                   {    
                       MailSendpanelDesign obj=(MailSendpanelDesign)senttable.get(keys.nextElement());      
                        
                            String name= obj.imglabel.getName().trim();                             
                            StringTokenizer imgtoken = new StringTokenizer(name.trim(),"^");
                            String first = imgtoken.nextToken().trim();
                            String second = imgtoken.nextToken().trim();
                            if(first.equals("check"))
                            {
                                if(second.equals("read"))
                                {
                                  obj.imglabel.setIcon(obj.img5);
                                  obj.imglabel.setName("ucheck^read");
                                }
                                else if(second.equals("unread"))
                                {
                                    obj.imglabel.setIcon(obj.img1);
                                    obj.imglabel.setName("ucheck^unread");
                                }
                                else
                                {
                                  obj.imglabel.setIcon(obj.img3);
                                  obj.imglabel.setName("ucheck^halfread");
                                }
                                
                             
                            }                              
                                mail_delete.setIcon(delete_disable_img);
                                mail_delete.setName("Disable");
                       
                   }
                   // Flipped back so the next popup offers "Select All".
                   allSentMail=true;
              }
          }
      }
  };
  
}

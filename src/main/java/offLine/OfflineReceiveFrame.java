/*
 * Collects the parts of one incoming offline message and shows them in a window once the last part
 * arrives. Each ReceiveFrame call appends its text to the shared message field, and a call with
 * cont set to false builds the window. The window parses the collected text as RTF, falls back to
 * plain text, and applies smileys through EmotionWin. Closing the window, Cancel and Reply each
 * append the shown document to a daily RTF log and remove the key from GlobalVar.receive_obj.
 * Reply also stores a "dname^key" tree node in GlobalVar.propertyname and then calls
 * accessMain.ToolChat.
 */
package offLine;

import emotions.EmotionWin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;

/** Used to show a received offline message.
 * 
 * Message parts are collected until the last part arrives,
 * then the whole message is shown in one window.
 * 
 * User has option to reply or cancel.
 * 
 * Once user clicks on any of the buttons - Reply, Cancel -
 * the message is written to the log file, the respective
 * operation is performed and this window is closed. 
 */ 



public class OfflineReceiveFrame
{
  /**
   * Holds the text of every part received by this instance so far, in arrival order.
   */
  String message = "";
  boolean flag   = true;
  private MainInterface accessMain;
  public OfflineReceiveFrame(MainInterface accessMain)
  { this.accessMain = accessMain;}
  
  public void ReceiveFrame(String dname, String msg, String key,boolean cont)
  {
    // The part is appended before the cont check, so the final call's own text is included in what
    // gets shown.
    message = message + msg;
    if(flag)
      flag = false;
      
    // When cont is true, more parts follow, so the method returns before any window is built.
    if(cont)
      return;

    Date dateobj = new Date();
    // The window's opening time is captured once and reused by all three logging paths, so the log
    // entry shows when the message was displayed.
    String time = new SimpleDateFormat("hh:mm:ss a").format(dateobj);
    
    JFrame frame = new JFrame("Offline Message - OMessenger");
    frame.setResizable(false);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    
    ImageIcon img  = new ImageIcon(getClass().getResource("/Image/Offline.gif"));
    frame.setIconImage(img.getImage());
    JLabel imglab = new JLabel(img);
    JLabel lab = new JLabel("Message from : "+dname);
 
    

    JTextPane pane = new JTextPane();
    pane.setEditable(false);

    pane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

    JScrollPane jsp = new JScrollPane(pane);

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(imglab);
    panel.add(lab);

    JButton reply     = new JButton("Reply");
    
    JButton cancel    = new JButton("Cancel");
    
    JPanel panel1      = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel1.add(reply); panel1.add(cancel);
    
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    mainPanel.add(panel, BorderLayout.NORTH ); mainPanel.add(jsp, BorderLayout.CENTER); mainPanel.add(panel1, BorderLayout.SOUTH);
    frame.getContentPane().add(mainPanel);
    
    // The random offset is between 0 and 199, so the window's x lies in 200..399 and its y in
    // 151..350; several message windows therefore open staggered rather than stacked.
    Random r = new Random();double dval = r.nextDouble()*200;   
    frame.setBounds(200+(int)dval, 350-(int)dval, 440, 400);
    frame.setVisible(true);
    
    // dispose() does not raise windowClosing, so Cancel and Reply log only through their own
    // handlers, and this path logs only when the title-bar close is used.
    frame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent we)
      {
         WriteLogfile(time, pane);
         try{
            GlobalVar.receive_obj.remove(key);
         }catch(Exception e){}

      }
    });
    
    RTFEditorKit kit = new RTFEditorKit();
    StyledDocument std = new DefaultStyledDocument();
    try
    {
      StringReader sread = new StringReader(message);
      // The collected text is parsed as RTF into std; any exception from parsing or smiley
      // handling leaves the pane empty.
      kit.read(sread, std, 0);
      // An empty result means the text carried no RTF content, so it is loaded as plain text
      // through a temporary pane to get a styled document for the smiley pass.
      if((std.getLength()==0))
      {
          JTextPane tmpPane = new JTextPane();
          tmpPane.setText(message);
          StyledDocument sdoc = tmpPane.getStyledDocument();
          StyledDocument sdoc1 = new EmotionWin().setSmiley(sdoc);
          pane.setDocument(sdoc1);
      }else{
          StyledDocument sdoc = new EmotionWin().setSmiley(std);
          pane.setDocument(sdoc);
      }
    } catch (Exception e) {}

    cancel.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
         WriteLogfile(time, pane);
         try{
           GlobalVar.receive_obj.remove(key);
         }catch(Exception e){}
         frame.dispose();
          
      }
    });
    
    
    reply.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
          WriteLogfile(time, pane);
          try{
            GlobalVar.receive_obj.remove(key);
          }catch(Exception e){}
          
          try
          {
            // The node text joins the sender's display name and key with '^', and it is placed in
            // the shared field before ToolChat runs.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(dname+"^"+key);
            GlobalVar.propertyname = node;
            accessMain.ToolChat();
          }catch(Exception e){}
          
          frame.dispose();
      }
    });

  }

  public void WriteLogfile(String time, JTextPane pane) {
        // create instance of RTFEditorKit
        RTFEditorKit kit = new RTFEditorKit();
        OutputStream out = null;
        
        try {
           Date dateobj = new Date();
           String date = new SimpleDateFormat( "yyyyMMdd").format(dateobj);
           String path = GlobalVar.LogfilePath;
            
            // Opening in append mode keeps earlier entries of the same day; the trailing
            // whitespace of the configured path is trimmed before the file name is added.
            out = new FileOutputStream(path.trim()+"/Log@"+date+".rtf", true);
            JTextPane tempPane = new JTextPane();
            Document doc = tempPane.getDocument();
            // The header takes the form "Entry Time : #hh:mm:ss a#" followed by dashes, which
            // marks where each message starts in the log.
            doc.insertString(doc.getLength(), "Entry Time : #"+time+"# ------------------------------", null);


            kit.write(out, tempPane.getDocument(), 0, tempPane.getDocument().getLength());
            kit.write(out, pane.getDocument(), 0, pane.getDocument().getLength());
        } catch (Exception e1) {}
        finally{
            try{
                out.close();
            }catch(Exception e){}
        }
  }

}

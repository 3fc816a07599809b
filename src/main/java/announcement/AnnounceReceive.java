/*
 * Shows one received announcement in its own window, built by AnnounceFrame from the sender, the
 * message text and a semicolon-separated attachment list. Text from calls with cont set to true is
 * added to the message field but shows nothing; the next call with cont false displays the whole
 * joined text and then clears it. An optional countdown built from tot_sec closes the window when
 * it runs out. The window offers saving the text as RTF, replying through frmMail, saving
 * attachments out of GlobalVar.ReceivefilePath, and opening them. WriteLog appends the
 * announcement to a daily RTF log when the window is closed, when the user replies, or when the
 * countdown ends.
 */
package announcement;

import ElnoNor.FileNotFound;
import ElnoNor.IOError;

import editor.frmMail;

import emotions.EmotionWin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import playAudio.OutlookAudio;

import settings.OpenBrowser;
import settings.Setting;

public class AnnounceReceive{
    /**
     * Holds text from calls made with cont true until a call with cont false displays it; it is
     * reset to empty right after display.
     */
    String message="";
    /**
     * Set on every AnnounceFrame call and read later by WriteLog, so WriteLog depends on
     * AnnounceFrame having run first.
     */
    String files;
    /**
     * Stays null when tot_sec is blank, which is why the reply and close handlers check for null
     * before stopping it.
     */
    Timer dec_timer;

    /**
     * The con text is trimmed and added to message before the cont check, so pieces of one
     * announcement are joined without separators. The date and time are taken once here, and the
     * same values feed the labels, the saved RTF header, the reply header and the log entry. The
     * key is removed from GlobalVar.receive_obj only after the window is built.
     */
    public void AnnounceFrame(String name,String con,String files, String uname, String tot_sec, boolean cont,String key, MainInterface accessMain){
        this.files=files;
        message+=con.trim();
        // With cont true the method returns at this point, having only stored the text.
        if(!cont){
            java.util.Date dateobj=new java.util.Date();
            final String cdate=new SimpleDateFormat("MM/dd/yyyy").format(dateobj);
            final String time=new SimpleDateFormat("hh:mm:ss a").format(dateobj);

            JFrame frame=new JFrame("Announcement - OMessenger");
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            // Always-on-top is switched on so the new window comes to the front, and it is
            // switched off again at the end of the method. If that call throws, the window is
            // iconified and then restored instead.
            try{
                frame.setAlwaysOnTop(true);
            }catch(Exception e){
                frame.setExtendedState(Frame.ICONIFIED);
                frame.setExtendedState(Frame.NORMAL);
            }

            ImageIcon frameImg=new ImageIcon(getClass().getResource("/Image/Mail/sound.gif"));
            frame.setIconImage(frameImg.getImage());

            final JTextPane content=new JTextPane();
            JToolBar toolbar=new JToolBar();
            toolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

            ImageIcon save_img=new ImageIcon(getClass().getResource("/Image/Mail/save.gif"));
            final JButton save_button=new JButton(save_img);
            save_button.setBorderPainted(false);
            save_button.setToolTipText("Save");
            toolbar.add(save_button);

            ImageIcon reply_img=new ImageIcon(getClass().getResource("/Image/Mail/reply.gif"));
            final JButton reply=new JButton(reply_img);
            reply.setBorderPainted(false);
            reply.setToolTipText("Reply");
            toolbar.add(reply);

            // The timer, pause button and hh:mm:ss display exist only when a duration in seconds
            // was given. A value that is not a number makes Long.parseLong throw here.
            if(!tot_sec.trim().equals("")){
                ImageIcon img=new ImageIcon(getClass().getResource("/Image/Mail/pause.png"));
                final JButton pause_button=new JButton(img);
                pause_button.setToolTipText("Stop Time");
                pause_button.setBackground(toolbar.getBackground());
                pause_button.setBorderPainted(false);
                toolbar.add(pause_button);

                JLabel lab3=new JLabel("  ");
                toolbar.add(lab3);

                JPanel panel=new JPanel(new FlowLayout(FlowLayout.LEFT));
                panel.setBackground(Color.white);

                JLabel lab1=new JLabel(":");
                lab1.setBackground(Color.white);
                JLabel lab2=new JLabel(":");
                lab2.setBackground(Color.white);

                final JTextField hour=new JTextField();
                hour.setEditable(false);
                hour.setBorder(BorderFactory.createEmptyBorder());
                hour.setPreferredSize(new Dimension(18,12));
                final JTextField min=new JTextField();
                min.setBorder(BorderFactory.createEmptyBorder());
                min.setEditable(false);
                min.setPreferredSize(new Dimension(18,12));
                final JTextField second=new JTextField();
                second.setEditable(false);
                second.setBorder(BorderFactory.createEmptyBorder());
                second.setPreferredSize(new Dimension(18,12));

                panel.add(hour);
                panel.add(lab1);
                panel.add(min);
                panel.add(lab2);
                panel.add(second);

                JTextPane pane=new JTextPane();
                pane.insertComponent(panel);
                pane.setEditable(false);
                panel.setBorder(BorderFactory.createEtchedBorder());
                pane.setMaximumSize(new Dimension(100,25));

                toolbar.add(pane);

                // Splits the total into hours, minutes and seconds. For example, 3725 gives h=1
                // and leaves 125, then m=2 leaves 5, so the display reads 01:02:05.
                long sec=Long.parseLong(tot_sec);
                long h=(sec/3600);
                if(h!=0){
                    long tmp=(h*3600);
                    sec=sec-tmp;
                }
                long m=(sec/60);
                if(m!=0){
                    long tmp=m*60;
                    sec=sec-tmp;
                }

                // Values below ten get a leading zero so each field shows two digits, which the
                // tick handler reads back with parseInt.
                if(h<10){
                    hour.setText("0"+h);
                }else{
                    hour.setText(String.valueOf(h));
                }

                if(m<10){
                    min.setText("0"+m);
                }else{
                    min.setText(String.valueOf(m));
                }

                if(sec<10){
                    second.setText("0"+sec);
                }else{
                    second.setText(String.valueOf(sec));
                }


                // Every second the handler reads the three text fields back as the current state
                // and counts down. When seconds are 0 it borrows from minutes, which become 59
                // again after a borrow from hours, and seconds become 59. So 01:00:00 becomes
                // 00:59:59 on the next tick.
                dec_timer=new Timer(1000,new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        int sc=Integer.parseInt(second.getText().trim());
                        if(sc==0){
                            int mn=Integer.parseInt(min.getText().trim());
                            if(mn==0){
                                int hr=Integer.parseInt(hour.getText().trim());
                                if(hr==0){
                                    // countdown finished: log the announcement and dispose the window
                                    dec_timer.stop();
                                    WriteLog(content,time,name,uname);
                                    frame.dispose();
                                }else{
                                    hr--;
                                    if(hr<10){
                                        hour.setText("0"+hr);
                                    }else{
                                        hour.setText(String.valueOf(hr));
                                    }
                                }
                                mn=59;
                            }else{
                                mn--;
                            }
                            if(mn<10){
                                min.setText("0"+mn);
                            }else{
                                min.setText(String.valueOf(mn));
                            }
                            sc=59;
                        }else{
                            sc--;
                        }
                        second.setText("");
                        if(sc<10){
                            second.setText("0"+sc);
                        }else{
                            second.setText(String.valueOf(sc));
                        }
                    }
                });
                dec_timer.start();

                // The flag follows whether the timer is running. Each click flips it, stopping or
                // restarting the timer and swapping the tooltip.
                pause_button.addMouseListener(new MouseAdapter(){
                    boolean flag=true;

                    public void mouseEntered(MouseEvent me){
                        pause_button.setBorderPainted(true);
                    }

                    public void mouseExited(MouseEvent me){
                        pause_button.setBorderPainted(false);
                    }

                    public void mouseClicked(MouseEvent me){
                        if(flag){
                            pause_button.setToolTipText("Start Time");
                            dec_timer.stop();
                            flag=false;
                        }else{
                            pause_button.setToolTipText("Stop Time");
                            dec_timer.start();
                            flag=true;
                        }
                    }
                });
            }

            JLabel from=new JLabel("From : ");
            // The user name is stored only as the component name. The label shows "From : ", and
            // the display name goes in fromLabel.
            from.setName(uname);
            final JLabel rec=new JLabel("Received on : ");
            final JLabel fromLabel=new JLabel("");
            final JLabel receive=new JLabel("");
            content.setEditable(false);

            JScrollPane jsp=new JScrollPane(content);
            jsp.setBorder(BorderFactory.createEtchedBorder());

            JPanel p1=new JPanel(new FlowLayout(FlowLayout.LEFT));
            p1.add(from);
            p1.add(fromLabel);

            JPanel p2=new JPanel(new FlowLayout(FlowLayout.LEFT));
            p2.add(rec);
            p2.add(receive);

            JPanel p3=new JPanel(new GridLayout(0,1));
            p3.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
            p3.add(p1);
            p3.add(p2);

            DefaultListModel model=new DefaultListModel();
            JList fileList=new JList(model);
            JScrollPane spane=new JScrollPane(fileList);
            spane.setPreferredSize(new Dimension(150,50));
            fileList.setBorder(BorderFactory.createEtchedBorder());

            JPanel p5=new JPanel(new BorderLayout());
            p5.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
            // The attachment list and the save link appear only when files is not blank. Each
            // semicolon-separated token becomes one list entry, kept as written without trimming.
            if(!files.trim().equals("")){
                final SimpleAttributeSet set=new SimpleAttributeSet();
                StyleConstants.setForeground(set,Color.blue);
                final JTextPane savePane=new JTextPane();
                savePane.setBackground(frame.getBackground());
                savePane.setParagraphAttributes(set,true);
                savePane.setEditable(false);
                savePane.setText("Save attachments");                

                JLabel flabel=new JLabel("File Attached : ");

                JPanel p7=new JPanel(new FlowLayout(FlowLayout.LEFT));
                p7.add(flabel);
                p7.add(savePane);

                p5.add(p7,"North");
                p5.add(spane,"Center");

                StringTokenizer token=new StringTokenizer(files,";");
                while(token.hasMoreTokens()){
                    model.addElement(token.nextToken());
                }

                // savePane acts as a hyperlink: hovering underlines it and shows a hand cursor
                // through the shared attribute set.
                savePane.addMouseListener(new MouseAdapter(){
                    public void mouseEntered(MouseEvent me){
                        savePane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        StyleConstants.setUnderline(set,true);
                        savePane.setParagraphAttributes(set,true);
                    }

                    public void mouseExited(MouseEvent me){
                        StyleConstants.setUnderline(set,false);
                        savePane.setParagraphAttributes(set,true);
                        savePane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }

                    // One save dialog opens for each attachment, in list order, so three
                    // attachments mean three dialogs in a row.
                    public void mousePressed(MouseEvent me){
                        StringTokenizer tokenizer=new StringTokenizer(files,";");
                        String rPath=GlobalVar.ReceivefilePath;
                        while(tokenizer.hasMoreTokens()){
                            FileDialog c=new FileDialog(frame,"Save",FileDialog.SAVE);
                            c.setVisible(true);
                            String savefile=c.getFile();
                            String fname=tokenizer.nextToken().trim();

                            // A cancelled dialog returns null, and that attachment is skipped.
                            if(savefile==null){
                                continue;
                            }else{
                                // When the chosen name has no dot, the attachment's extension is
                                // added. Choosing "report" for "q3.pdf" saves "report.pdf". A name
                                // that already contains a dot is kept as typed.
                                int index=savefile.lastIndexOf(".");
                                if(index==-1){
                                    index=fname.lastIndexOf(".");
                                    if(index!=-1){
                                        String s2=fname.substring(index+1,fname.length());
                                        savefile+="."+s2;
                                    }
                                }
                            }

                            String savePath=c.getDirectory();
                            FileInputStream fis=null;
                            FileOutputStream fos=null;
                            try{
                                // Names that do not resolve to a file inside the receive folder
                                // are skipped without any message.
                                if(!isInsideFolder(rPath,fname)){
                                    continue;
                                }
                                File file=new File(rPath+File.separator+fname);
                                fis=new FileInputStream(file);
                                // The whole file is read into one buffer sized by available() and
                                // written to the chosen directory. The source in the receive
                                // folder is then deleted, so each attachment can be saved out only
                                // once.
                                byte buffer[]=new byte[fis.available()];
                                fis.read(buffer);
                                fos=new FileOutputStream(savePath+File.separator+savefile);
                                fos.write(buffer);
                                fos.close();
                                file.delete();
                            }catch(FileNotFound fe){
                                System.out.println(fe);
                            }catch(IOError ie){
                                System.out.println(ie);
                            }catch(Exception e){
                                JOptionPane.showMessageDialog(frame,"The attachment "+fname+" could not be saved.");
                            }finally{
                                try{
                                    fis.close();
                                }catch(Exception e){};
                                try{
                                    fos.close();
                                }catch(Exception e){};
                            }
                        }
                    }
                });
            }

            JPanel p4=new JPanel(new BorderLayout());
            p4.add(p3,"Center");
            p4.add(p5,"East");

            JPanel p6=new JPanel(new BorderLayout());
            p6.add(toolbar,"North");
            p6.add(jsp,"Center");

            JPanel mainPanel=new JPanel(new BorderLayout());
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            mainPanel.add(p4,"North");
            mainPanel.add(p6,"Center");

            frame.getContentPane().add(mainPanel);

            // The window is placed with a random offset so several announcements do not stack
            // exactly on top of each other. A draw of 37.8 gives x=163 and y=213. x always falls
            // in (100,200] and y in (150,250].
            Random r=new Random();
            double dval=r.nextDouble()*100;
            int x=200-(int)dval;
            int y=250-(int)dval;

            if(x<0){
                x=10;
            }
            if(y<0){
                y=10;
            }

            frame.setLocation(x,y);
            // The window is sized and shown before the listeners below are added and before the
            // content document is filled in.
            frame.setSize(500,350);
            frame.setVisible(true);

            reply.addMouseListener(new MouseAdapter(){
                public void mouseEntered(MouseEvent me){
                    reply.setBorderPainted(true);
                }

                public void mouseExited(MouseEvent me){
                    reply.setBorderPainted(false);
                }

                // Replying logs the announcement and closes the window. It then opens a frmMail
                // prefilled with the text, the attachments and a header, and records it in
                // GlobalVar.FormObj.
                public void mouseClicked(MouseEvent me){
                    WriteLog(content,time,name,uname);
                    if(dec_timer!=null&&dec_timer.isRunning()){
                        dec_timer.stop();
                    }
                    frame.dispose();
                            
                    // The sender's name is the text before the first "<". For example, "Sales Desk
                    // <desk01>" gives "Sales Desk".
                    StringTokenizer fwdToken=new StringTokenizer(name,"<");
                    String fwdname=fwdToken.nextToken().trim();

                    StyledDocument sdoc=content.getStyledDocument();
                    String fwdmsg="------Forward Announcement Details------\n";
                    fwdmsg+="Sent by: "+fwdname+"\n";
                    fwdmsg+="Received date: "+cdate+" "+time+"\n\n";
                    try{
                        // The header is inserted at position 0 of the displayed document itself,
                        // so the original text follows it. Insertion failures are ignored.
                        sdoc.insertString(0,fwdmsg,null);
                    }catch(Exception e){}

                    java.util.Date dateobj=new java.util.Date();
                    // The key for the new mail window is the current time to the second, so two
                    // replies opened within the same second would share a key in FormObj.
                    String key=new SimpleDateFormat("hh:mm:ss").format(dateobj);
                    frmMail obj=new frmMail(1,false,"",sdoc,files,"",key,2,fwdname,false,"",accessMain);
                    GlobalVar.FormObj.put(key,obj);
                }
            });

            save_button.addMouseListener(new MouseAdapter(){
                public void mouseEntered(MouseEvent me){
                    save_button.setBorderPainted(true);
                }

                public void mouseExited(MouseEvent me){
                    save_button.setBorderPainted(false);
                }

                // The save writes a new RTF file that starts with a bold 10-point header with the
                // product name, date and sender. The header is followed by the displayed message
                // with its formatting.
                public void mouseClicked(MouseEvent me){
                    JFileChooser jfc=new JFileChooser();
                    int rval=jfc.showSaveDialog(frame);
                    if(rval==JFileChooser.APPROVE_OPTION){
                        OutputStream fos=null;
                        try{
                           RTFEditorKit kit=new RTFEditorKit();
                           fos=new FileOutputStream(jfc.getSelectedFile());

                           Document doc=new DefaultStyledDocument();
                           SimpleAttributeSet simple=new SimpleAttributeSet();
                           StyleConstants.setBold(simple,true);
                           StyleConstants.setFontSize(simple,10);
                           doc.insertString(doc.getLength(),"OMESSENGER\n",simple);
                           doc.insertString(doc.getLength(),"Date : ",simple);
                           doc.insertString(doc.getLength(),cdate+" "+time+"\n",null);
                           doc.insertString(doc.getLength(),"From : ",simple);
                           doc.insertString(doc.getLength(),name+"\n",null);

                           // The message is read in after the header, and both are written as
                           // one RTF document.
                           ByteArrayOutputStream bos=new ByteArrayOutputStream();
                           // The message is written to memory as RTF and read back at the end of
                           // the header document. This way its styles are copied into the new
                           // document instead of being lost as plain text.
                           kit.write(bos,content.getDocument(),0,content.getDocument().getLength());
                           kit.read(new ByteArrayInputStream(bos.toByteArray()),doc,doc.getLength());
                           kit.write(fos,doc,0,doc.getLength());
                        }catch(FileNotFound fe){
                            System.out.println(fe);
                        }catch(IOError ie){
                            System.out.println(ie);
                        }catch(Exception e){
                            JOptionPane.showMessageDialog(frame,"The announcement could not be saved.");
                        }finally{
                            try{
                                fos.close();
                            }catch(Exception e){};
                        }
                    }
                }
            });

            receive.setText(cdate+" "+time);
            fromLabel.setText(name);

            // The message is first parsed as RTF. If that yields no text, it is treated as plain
            // text in a temporary pane instead. Either document then passes through
            // EmotionWin.setSmiley before being shown.
            try{
                StringReader sread=new StringReader(message);
                DefaultStyledDocument std=new DefaultStyledDocument();
                RTFEditorKit kit=new RTFEditorKit();
                kit.read(sread,std,0);
                if(std.getLength()==0){
                    JTextPane tmpPane=new JTextPane();
                    tmpPane.setText(message);
                    StyledDocument sdoc=tmpPane.getStyledDocument();
                    StyledDocument sdoc1=new EmotionWin().setSmiley(sdoc);
                    content.setDocument(sdoc1);
                }else{
                    StyledDocument sdoc=new EmotionWin().setSmiley(std);
                    content.setDocument(sdoc);
                }
            }catch(Exception e){
                System.out.println(e);
            }
            message="";

            // The tone plays only when the "Sound" preference is on. It defaults to true when the
            // preference is not set.
            boolean b=Setting._pref.getBoolean("Sound",true);
            if(b) new OutlookAudio().MessageTone();

            // Only a close by the user fires this; the reply and countdown paths dispose the frame
            // and write the log themselves.
            frame.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent we){
                    WriteLog(content,time,name,uname);
                    if(dec_timer!=null&&dec_timer.isRunning()){
                        dec_timer.stop();
                    }
                }
            });

            fileList.addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent me){
                    // A double click opens the selected attachment from the receive folder. The
                    // file opens only if its name resolves inside that folder. After the save link
                    // has moved a file out, the entry stays listed but its file is gone.
                    if(me.getClickCount()==2){
                        String fname=fileList.getSelectedValue().toString().trim();
                        if(isInsideFolder(GlobalVar.ReceivefilePath,fname)){
                            new OpenBrowser().OpenFile(GlobalVar.ReceivefilePath+File.separator+fname);
                        }
                    }
                }
            });

            try{
                // Any failure while removing the pending key is ignored.
                GlobalVar.receive_obj.remove(key);
            }catch(Exception e){}

            try{
                frame.setAlwaysOnTop(false);
            }catch(Exception e){}
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and links. The result is true only for a
     * path strictly under the base folder. For example, "a.txt" passes, while "../a.txt" and an
     * empty name, which resolves to the folder itself, fail. An IOException while resolving
     * returns false.
     */
    private static boolean isInsideFolder(String base, String fname){
        try{
            File dir=new File(base+File.separator).getCanonicalFile();
            File file=new File(base+File.separator+fname).getCanonicalFile();
            return !file.equals(dir)&&file.toPath().startsWith(dir.toPath());
        }catch(IOException e){
            return false;
        }
    }

    public void WriteLog(JTextPane content, String time, String name,String uname){
        RTFEditorKit kit=new RTFEditorKit();
        java.util.Date dateobj=new java.util.Date();
        boolean Log=Setting._pref.getBoolean("LogCheck",true);
        // Nothing is logged when the "LogCheck" preference is off (it defaults to true) or when
        // the displayed text is blank.
        if(Log&&!content.getText().trim().equals("")){
            OutputStream out=null;
            try{
                String date=new SimpleDateFormat("yyyyMMdd").format(dateobj);
                String path=GlobalVar.LogfilePath;
                out=new FileOutputStream(path.trim()+"/Log@"+date+".rtf",true);
                Document doc=new DefaultStyledDocument();
                // The header carries the receive time between "#" marks, the sender's display name
                // with the user name in brackets, and the raw attachment list when there is one.
                doc.insertString(doc.getLength(),"Announcement Time : #"+time+"# "+"------------------------------\n",null);
                doc.insertString(doc.getLength(),"Announcement from : "+name+" ["+uname+"]",null);
                if(!files.trim().equals("")){
                    doc.insertString(doc.getLength(),"\nFiles Attached : "+files,null);
                }
                kit.write(out,doc,0,doc.getLength());
                // A newline is added to the end of the live displayed document, not a copy, before
                // the message is written after the header. Calling this twice on the same pane
                // leaves two newlines.
                content.getDocument().insertString(content.getDocument().getLength(),"\n",null);
                kit.write(out,content.getDocument(),0,content.getDocument().getLength());
            }catch(Exception e){
            }finally{
                try{
                    // Every error in writing the log is ignored, and closing is attempted even
                    // when opening the file failed.
                    out.close();
                }catch(Exception e){}
            }
        }
    }
}

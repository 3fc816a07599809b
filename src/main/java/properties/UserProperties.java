/*
 * Shows a read-only "User Properties" window for one contact, picked by `key` from either the
 * offline table (`flag` 2) or the live user list in `SendUserDetail`. The constructor builds the
 * widgets, sizes and shows the frame, then fills the labels through `setProperty`. `setPhoto` and
 * `setStatusHistory` are public and run separately; they load a picture and a `^`/`|`-separated
 * status file from disk into the same frame, and may delete the file afterwards. The OK button,
 * the Escape key and the window close all remove `key` from the shared static maps `property_obj`
 * and, for offline users, `offlineProperty`.
 */
package properties;

import editor.SendUserDetail;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import mainPage.GlobalVar;
import mainPage.UserRecord;

import offLine.OfflineRecord;

public class UserProperties extends javax.swing.JFrame {
    /**
     * Shared by every instance and keyed by the same `key` the frame was built with. Each close
     * path removes that entry, so a later lookup under the key finds nothing.
     */
    public static HashMap property_obj = new HashMap();
    /**
     * Used only for offline frames (`flag` 2). Each close path removes `key` here as well as from
     * `property_obj`.
     */
    public static HashMap offlineProperty = new HashMap();
    /**
     * The single-space defaults stay in place when the record lookup in `setProperty` fails.
     * Because a space is not equal to "", such a frame still takes the "host (ip)" branch when the
     * Host label is built.
     */
    String ip = " ";
    String unam = " ";
    String hnam = " ";
    String dnam = " ";
    String ugender = " ";
    String gname = " ";
    String key = "";
    String mail = "";
    String phone = "";
    int flag = 0;    //flag==2 for an offline user
    
    public UserProperties(int flag,String key) 
    {
        // The flag and key must be stored before `setProperty` runs, because it picks its data
        // source from them.
        this.flag=flag;
        this.key=key;
        initComponents();
        ImageIcon frameImg= new ImageIcon(getClass().getResource("/Image/property.GIF"));
        setIconImage(frameImg.getImage());
        
               
        // When `GlobalVar.lspro` is set, the frame is tall enough for the status table. Otherwise
        // the status widgets are hidden and the frame is shorter. Only the height changes between
        // operating systems.
        if(GlobalVar.lspro)
        {
          String osname=System.getProperty("os.name");
          if(osname.trim().startsWith("Windows"))
          setBounds(300,230,386,425); 
          else
          setBounds(300,230,386,435);   
        }
        else
        {
            status.setVisible(false);
            jspStatus.setVisible(false);
            jSeparator3.setVisible(false);
            
             String osname=System.getProperty("os.name");
          if(osname.trim().startsWith("Linux"))
          setBounds(300,270,386,320);
          else
          setBounds(300,270,386,300);   
        }
      
        // The frame becomes visible first, and the labels are filled in just after by
        // `setProperty`.
        setVisible(true);
        setProperty();
        
        KeyStroke esc=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
        // Input map 2 is `JComponent.WHEN_IN_FOCUSED_WINDOW`, so Escape fires from anywhere in the
        // window, not only when OK has focus. The action does the same as `okActionPerformed`.
        ok.getInputMap(2).put(esc,"escape");
        ok.getActionMap().put("escape",new AbstractAction("escape")
        {
                public void actionPerformed(ActionEvent ae)
               {
                    property_obj.remove(key);
                    setVisible(false);
                
                    if(flag==2)
                    {
                        offlineProperty.remove(key);
                    }
               }          
        }); 
    }
    
    /**
     * Copies one record into the string fields and then into the labels. A missing record or a
     * null field throws, and the empty catch swallows it. The fields then keep whatever was set
     * before the failure, and the label step below still runs.
     */
    private void setProperty()
    {
        if(flag==2)
        {
            HashMap offLineHash=SendUserDetail.OffLineHash;
            try
            {
                // The offline table is read with a trimmed key, while the live list below uses
                // `key` untrimmed.
                OfflineRecord rec=(OfflineRecord)offLineHash.get(key.trim());

                unam=rec.UNAME;
                hnam=rec.HNAME;

                // An empty display name falls back to "user@host". For example, UNAME "ann" and
                // HNAME "pc1" give "ann@pc1".
                if(rec.DNAME.equals(""))
                dnam=rec.UNAME + "@" + rec.HNAME;
                else
                dnam=rec.DNAME;

                // Any gender value other than "M" or "m" is shown as "Female", including an empty
                // one.
                if(rec.GENDER.equalsIgnoreCase("M"))
                ugender="Male";
                else
                ugender="Female";

                gname=rec.GNAME;
                phone=rec.PHONE;
                mail=rec.MAIL;

                String tmpip=rec.IP;
                if(!tmpip.equals(""))
                ip=tmpip.substring(1,tmpip.length()); 
             }
             catch(Exception e){}
             
            // Runs after `ugender` has been set, because the placeholder image is chosen from it.
            // Only offline frames get a placeholder here.
            setEmptyImage();
        }
        else
        {
             try
            {                 
                 UserRecord user_obj=SendUserDetail.user_list.get(key);
                 unam=user_obj.UNAME;
                 hnam=user_obj.HNAME;
                 dnam=user_obj.DNAME;
                 
                 if(user_obj.GENDER.equalsIgnoreCase("M"))
                 ugender="Male";
                 else
                 ugender="Female";

                 mail=user_obj.MAIL;
                 phone=user_obj.PHONE;
                 gname=user_obj.GNAME;
                 String t=user_obj.IP;
                 // This substring throws on an empty IP, which would skip the assignment to `ip`.
                 t=t.substring(1,t.length());
                 ip=t;
            }catch(Exception e){}
        }
        
            dname.setText(dnam);
            username.setText(unam);
            
            if(!hnam.equals("") && !ip.equals(""))
            hname.setText(hnam + " (" + ip + ")");
            else if(!hnam.equals("")) 
            hname.setText(hnam);
            else
            hname.setText(ip);
                                                   
            gen.setText(ugender);
            gr.setText(gname);
            email.setText(mail);
            mobile.setText(phone);        
          
    }
    
    
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        dname = new javax.swing.JTextField();
        jSeparator1 = new javax.swing.JSeparator();
        lbluser = new javax.swing.JLabel();
        username = new javax.swing.JLabel();
        host = new javax.swing.JLabel();
        hname = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        Gender = new javax.swing.JLabel();
        gen = new javax.swing.JLabel();
        group = new javax.swing.JLabel();
        gr = new javax.swing.JLabel();
        jSeparator3 = new javax.swing.JSeparator();
        status = new javax.swing.JLabel();
        jspStatus = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        photo = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        email = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        mobile = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        ok = new javax.swing.JButton();

        setTitle("User Properties - OMessenger");  
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTabbedPane1.setToolTipText("");
        jTabbedPane1.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // The panel has a null layout, so every child sits at the fixed pixel bounds set right
        // after it is added.
        jPanel1.setLayout(null);

        jLabel1.setText("Display name : ");  
        jPanel1.add(jLabel1);
        jLabel1.setBounds(20, 13, 100, 18);

        // A non-editable, borderless, transparent text field makes the display name look like a
        // label while still letting the user select and copy it.
        dname.setEditable(false);
        dname.setBorder(null);
        dname.setOpaque(false);
        jPanel1.add(dname);
        dname.setBounds(130, 12, 210, 20);

        jPanel1.add(jSeparator1);
        jSeparator1.setBounds(10, 42, 350, 3);

        lbluser.setText("User name : ");  
        jPanel1.add(lbluser);
        lbluser.setBounds(20, 50, 90, 18);

        jPanel1.add(username);
        username.setBounds(120, 50, 175, 18);

        host.setText("Host :");  
        jPanel1.add(host);
        host.setBounds(20, 75, 90, 18);

        jPanel1.add(hname);
        hname.setBounds(120, 75, 175, 18);

        jPanel1.add(jSeparator2);
        jSeparator2.setBounds(10, 105, 350, 3);

        Gender.setText("Gender :");  
        jPanel1.add(Gender);
        Gender.setBounds(20, 110, 90, 18);

        jPanel1.add(gen);
        gen.setBounds(120, 110, 175, 18);

        group.setText("Group :");  
        jPanel1.add(group);
        group.setBounds(20, 135, 90, 18);

        jPanel1.add(gr);
        gr.setBounds(120, 135, 175, 18);

        jPanel1.add(jSeparator3);
        jSeparator3.setBounds(10, 210, 350, 3);

        status.setText("Last Status Of User");  
        jPanel1.add(status);
        status.setBounds(20, 215, 230, 18);

        // The row sorter lets the user sort by clicking a header. Sorting compares the cell
        // strings, so the Date and Time columns sort as text.
        jTable1.setAutoCreateRowSorter(true);
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Date",
                "Time",
                "Status"
               
            }
        ) {
            // Every column is marked non-editable, so `isCellEditable` always returns false and
            // the status history stays read-only.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable1.setShowHorizontalLines(false);
        jTable1.setShowVerticalLines(false);
        jspStatus.setViewportView(jTable1);

        jPanel1.add(jspStatus);
        jspStatus.setBounds(15, 240, 340, 90);

        // A 50×50 opaque white box that shows "Loading.." until `setPhoto` or `setEmptyImage` puts
        // an icon in it. `setPhoto` resizes it to fit the image.
        photo.setBackground(new java.awt.Color(255, 255, 255));
        photo.setText("Loading..");  
        photo.setBorder(BorderFactory.createEtchedBorder());
        photo.setOpaque(true);
        jPanel1.add(photo);
        photo.setBounds(300, 50, 50, 50);

        jLabel2.setText("EMail :");  
        jPanel1.add(jLabel2);
        jLabel2.setBounds(20, 160, 90, 18);

        jPanel1.add(email);
        email.setBounds(120, 160, 175, 18);

        jLabel3.setText("Phone :");  
        jPanel1.add(jLabel3);
        jLabel3.setBounds(20, 185, 90, 18);

        jPanel1.add(mobile);
        mobile.setBounds(120, 185, 175, 18);

        jTabbedPane1.addTab("General", jPanel1);  

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        jTabbedPane1.getAccessibleContext().setAccessibleName("General");  

        jPanel2.setPreferredSize(new java.awt.Dimension(389, 30));
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        ok.setText("OK");  
        ok.setPreferredSize(new java.awt.Dimension(80, 23));
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okActionPerformed(evt);
            }
        });

        jPanel2.add(ok);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    /**
     * Hides the frame rather than disposing of it. It then drops the key from the shared maps, so
     * the same user can be opened again under that key.
     */
    private void okActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okActionPerformed
        property_obj.remove(key);
        setVisible(false);
        
        if(flag==2)
        {
            offlineProperty.remove(key);
        }
    }//GEN-LAST:event_okActionPerformed

    /**
     * Does not hide the frame itself; JFrame's default close operation hides it. The method only
     * keeps the shared maps in step with the other close paths.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        property_obj.remove(key);
        
        if(flag==2)
        {
            offlineProperty.remove(key);
        }
    }//GEN-LAST:event_formWindowClosing
    
    /**
     * Any value other than "Male" (ignoring case and spaces), including the default " ", gets the
     * female placeholder.
     */
    public void setEmptyImage()
    {
       if(ugender.trim().equalsIgnoreCase("Male"))
       {
        ImageIcon img=new ImageIcon(getClass().getResource("/Image/User_male.gif"));
        photo.setIcon(img);
       }
       else
       {
        ImageIcon img=new ImageIcon(getClass().getResource("/Image/User_female.gif"));
        photo.setIcon(img);
       }
    }
    
    /**
     * Reads `fname` from the per-user OMessenger folder, whose path differs on Windows. Each
     * record becomes one table row, and the file is deleted in `finally` whether or not parsing
     * succeeded.
     */
    public void setStatusHistory(String fname)
    {
        String path="";
        String osname=System.getProperty("os.name");
        if(osname.trim().startsWith("Windows"))
        path=System.getProperty("user.home") + File.separator +"My Documents" + File.separator + "OMessenger";
        else 
        path=System.getProperty("user.home") + File.separator + "OMessenger";
        
        File f = null;
        FileInputStream fis=null;
        
        try
        {
            // Throws if `fname` leads outside the folder. The exception is caught below, and `f`
            // stays null, so nothing is deleted.
            f = fileInFolder(path, fname);
            fis=new FileInputStream(f);
            // The whole file is read in one call, into a buffer sized by `available()`. The bytes
            // are decoded with the platform charset.
            byte file_buf[]=new byte[fis.available()];
            fis.read(file_buf);
            String status=new String(file_buf);
            
            // records are separated by '|', fields (date^time^status) by '^'
            StringTokenizer token = new StringTokenizer(status,"|");
            DefaultTableModel dm = (DefaultTableModel)jTable1.getModel();

            while(token.hasMoreTokens())
            {
                String spl = token.nextToken();
                if(!spl.equals(""))
                {
                    // `StringTokenizer` skips empty fields. So "d^t^online" yields three parts and
                    // becomes a row, while "d^^online" yields two and is dropped by the size check
                    // below.
                    StringTokenizer tokenizer = new StringTokenizer(spl,"^");
                    Vector v=new Vector();

                    while(tokenizer.hasMoreTokens())
                    {
                        v.add(tokenizer.nextToken());                    
                    }

                    // Rows are appended at the end, so the table keeps the order in which they
                    // appear in the file.
                    if(v.size()==3)
                    dm.insertRow(dm.getRowCount(),v);
                }
            }
            
        }catch(Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(fis!=null)
            {
                try
                {    
                   fis.close();
                }catch(Exception e){}
            }
            
            if(f!=null)
            f.delete();        
        }    
    }
    
    /**
     * Resolves `fname` under `base` and rejects any name whose canonical path is not inside it.
     * For example, with base "/h/OMessenger", the name "../x" resolves to "/h/x" and throws. The
     * trailing separator on `prefix` also rejects a sibling folder such as "/h/OMessengerX".
     */
    private static File fileInFolder(String base, String fname) throws IOException
    {
        String dirPath = new File(base + File.separator).getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        File target = new File(base + File.separator + fname);
        if(!target.getCanonicalPath().startsWith(prefix))
            throw new IOException("Invalid file name: " + fname);
        return target;
    }
              
    /**
     * `luser` picks the folder: the per-user OMessenger folder when true, or
     * `GlobalVar.ReceivefilePath` when false. Only the file from the receive folder is deleted
     * after display.
     */
    public void setPhoto(String fname,boolean luser)
    {
        if(!fname.equals(""))
        {   
            try
            {               
           
                        
           File file,f1;
           
           if(luser)
           {
                String path="";
                 String osname=System.getProperty("os.name");
                if(osname.trim().startsWith("Windows"))
               path=System.getProperty("user.home") + File.separator +"My Documents" + File.separator + "OMessenger";
               else 
               path=System.getProperty("user.home") + File.separator + "OMessenger";
              
                file=fileInFolder(path, fname);
            
                f1 = file;   
           } 
           else
           {
                file=fileInFolder(GlobalVar.ReceivefilePath, fname);
            
                f1 = file;
           }
                     
                // `ImageIO.read` returns null for a format it cannot decode, and `getWidth` then
                // throws. The catch only prints this, and the file is not deleted.
                BufferedImage image = ImageIO.read(file);
                int w=image.getWidth();
                int h=image.getHeight();
                
                   
                // Images up to 180×140 are shown at their own size. The label is resized to match,
                // and its position depends on `GlobalVar.lspro`.
                if(w<=180 && h<=140)
                {
                   if(GlobalVar.lspro)
                   photo.setBounds(290,50,w,h);
                   else
                   photo.setBounds(220,40,w,h);
                   photo.setIcon(new ImageIcon(image));
                }
                else
                {
                   // Only one dimension is clamped. For example, 400×300 becomes 180×300, because
                   // w > 150 is tested first. 100×200 becomes 100×140. 160×200 also takes the
                   // first branch and becomes 180×200.
                   if(w>150)
                   w=180;
                   else if(h>110)
                   h=140;
                   
                   if(GlobalVar.lspro)
                   photo.setBounds(290,50,w,h);
                   else
                   photo.setBounds(220,40,w,h);
                   // Hint 1 is `Image.SCALE_DEFAULT`. The aspect ratio is not kept, because only
                   // one side was changed above.
                   photo.setIcon(new ImageIcon(image.getScaledInstance(w,h,1)));             
                 }   
             
                
                if(!luser)
                f1.delete();
              }
           catch(Exception e)
              {
                  System.out.println(e);
              }  
          }    
           else
           {
               // With no file name for the local user, the placeholder text is cleared but no icon
               // is set.
               if(luser)
               photo.setText("");
           }   
        }
       
    
    private javax.swing.JTextField dname;  
    /**
     * Public, unlike the other widgets, so code outside this class can reach the picture label
     * directly.
     */
    public javax.swing.JLabel photo;  
    private javax.swing.JLabel lbluser; 
    private javax.swing.JLabel username;
    private javax.swing.JLabel host;
    private javax.swing.JLabel Gender; 
    private javax.swing.JLabel group; 
    private javax.swing.JButton ok;
    private javax.swing.JLabel status;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel gen;
    private javax.swing.JLabel gr;
    private javax.swing.JLabel email;
    private javax.swing.JLabel mobile;
    private javax.swing.JLabel hname;
    private javax.swing.JTable jTable1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JScrollPane jspStatus;
    // End of variables declaration//GEN-END:variables
    
}

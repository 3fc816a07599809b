/*
 * Manages a user's custom status messages; each entry pairs a status text with a reply message and
 * a chat-window action ("Open Normal", "Minimize" or "Close") and is stored in java.util.prefs.
 * The constructor loads every saved preference into StatusHash as a three-element Vector [status,
 * reply, window]. On its first call, showFrame builds the window, copies StatusHash into the table
 * and attaches the listeners; later calls only show it again. Adding writes an entry to the table,
 * StatusHash and the preferences together, stored as "reply$window", and remove deletes it from
 * all three.
 */
package status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class Custom extends javax.swing.JFrame {
   
    /**
     * Stays true until the first showFrame builds the components, so that initComponents and the
     * listeners run only once.
     */
    boolean statusFlag=true;
    public String statusValue="";
    /**
     * Keyed by status text, which is also the preference key; each value is a Vector of status,
     * reply and window, the same shape as a table row.
     */
    public Hashtable StatusHash=new Hashtable();
    Preferences _pref;
    
    public Custom(){
        // The per-user preference node is used unless obtaining it throws, in which case the
        // system node for the package is used.
        try{
        _pref=Preferences.userNodeForPackage(this.getClass());
       }catch(Exception e){
        _pref=Preferences.systemNodeForPackage(this.getClass());
       }
        
        try{
            String[] keys=_pref.keys();
            for(int i=0;i<keys.length;i++){
            String str=_pref.get(keys[i]," ");
           // The window is the text after the last "$" and the reply is everything before it, so
           // a saved "$Minimize" gives an empty reply and a reply may itself contain "$".
           int sep=str.lastIndexOf('$');
           Vector vec=new Vector();
           vec.add(keys[i].trim());
           // If no "$" is found, sep is -1, so the reply becomes empty and the whole stored string
           // is taken as the window.
           vec.add(sep<0?"":str.substring(0,sep));
           vec.add(str.substring(sep+1));
           StatusHash.put(keys[i], vec);
        }
        }catch(Exception e){
            // An exception while reading stops the loop, so only the entries read before it remain
            // in StatusHash.
            e.printStackTrace();
        }
  }
    
   public void showFrame(){
        if(statusFlag){
           statusFlag=false;
           // Components must exist before the listeners below are attached, because every handler
           // refers to these fields.
           this.initComponents();
           ImageIcon img=new ImageIcon(getClass().getResource("/Image/status.gif"));
           setIconImage(img.getImage());
           
           if(StatusHash.size()!=0){
            Enumeration keys=StatusHash.keys();
            Vector tmpvec;
            DefaultTableModel dm=(DefaultTableModel)table.getModel();
            // Rows come out in Hashtable enumeration order, so the table order need not match the
            // order in which entries were saved.
            while(keys.hasMoreElements()){
            tmpvec=(Vector)StatusHash.get(keys.nextElement().toString().trim());
            dm.insertRow(dm.getRowCount(),tmpvec);
           }
          }
           table.addMouseListener(new MouseAdapter(){
             public void mouseClicked(MouseEvent me){
                 DefaultTableModel dm=(DefaultTableModel)table.getModel();
                 // Delete is enabled only when there is at least one row that could be selected.
                 if(dm.getRowCount()!=0)
                    delete.setEnabled(true);
                 else
                     delete.setEnabled(false);
             }
           });
           
           status_2.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent ke){
                 save.setEnabled(true);
                 delete.setEnabled(true);
                // Blank or whitespace-only input disables both buttons, so an empty status can
                // never be added.
                if(status_2.getText().trim().equals("")){
                    save.setEnabled(false);
                    delete.setEnabled(false);
                  }
               }
           });
           
           status_2.addFocusListener(new FocusAdapter(){
              public void focusLost(FocusEvent fe){
              }
            
              public void focusGained(FocusEvent fe){
                  // Entering the status field disables Delete; typing a status or clicking the
                  // table enables it again.
                  delete.setEnabled(false);
                
              }
           });
          
           
           save.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae) {
                     String statusMsg=status_2.getText().trim();
                     if(!statusMsg.equals("")){
                         
                         // When tmpflag is true, the message is stored; the same flag later
                         // decides whether Delete is enabled.
                         boolean tmpflag=true;
                          Vector vec=(Vector)StatusHash.get(statusMsg);
                     // throws when the status is not stored yet
                     try{
                            vec.get(0).toString();
                              tmpflag=false;
                     }catch(Exception e){
                              tmpflag=true;
                      }
                      
                      DefaultTableModel dm=(DefaultTableModel)table.getModel();
                      if(tmpflag){
                      String replyMsg=rmsg.getText().trim();
                      String win=box.getSelectedItem().toString().trim();
                      // A preference key may not be longer than Preferences.MAX_KEY_LENGTH (80
                      // characters), so a longer status is refused before anything is stored.
                      if(statusMsg.length()>Preferences.MAX_KEY_LENGTH){
                          JOptionPane.showMessageDialog(null,"This status message is too long","OMessenger",JOptionPane.INFORMATION_MESSAGE);
                          tmpflag=false;
                      }else{
                      Vector tmpvec=new Vector();
                      tmpvec.add(statusMsg);
                      tmpvec.add(replyMsg);
                      tmpvec.add(win);
                      dm.insertRow(dm.getRowCount(),tmpvec);
                      
                      StatusHash.put(statusMsg,tmpvec);
                      // The window choice goes after the last "$", which lets the constructor
                      // recover it even if the reply contains "$"; for example, "a$b" with "Close"
                      // is stored as "a$b$Close" and splits back into "a$b" and "Close".
                      _pref.put(statusMsg,replyMsg+"$"+win);
                      }
                     }else{
                         JOptionPane.showMessageDialog(null,"This message is already exists","OMessenger",JOptionPane.INFORMATION_MESSAGE);}
                      if(tmpflag)
                              delete.setEnabled(true);
                }
               // The inputs are reset whether the entry was added, refused as a duplicate, refused
               // as too long, or the field was blank, and Save stays off until the user types
               // again.
               status_2.setText("");
               rmsg.setText("");
               box.setSelectedItem("Open Normal");
               save.setEnabled(false);
               status_2.requestFocus();
            }
          });
           
           table.addKeyListener(new KeyAdapter(){
              public void keyPressed(KeyEvent ke ){
                  // 127 is the Delete key's code (KeyEvent.VK_DELETE), so pressing Delete in the
                  // table works the same as the Delete button.
                  if(127==ke.getKeyCode()){
                      remove();
                  status_2.requestFocus();
                  }
             }
           });
      
           delete.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae) {
                    remove();
                status_2.requestFocus();
            }
          });
           
           close.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent ae){
                // Close only hides the frame, so the built components and StatusHash stay in place
                // for the next showFrame.
                Custom.this.setVisible(false);
             }
           });
          
           this.setBounds(250, 350, 455, 290);
           this.setVisible(true);
      }else{
                // Extended state 1 is the iconified state, so a minimized window is restored
                // before it is shown again.
                if(getExtendedState()==1){
                 setExtendedState(JFrame.NORMAL);
               }
                this.setVisible(true);
      }
   }
   
   /**
    * Asks for confirmation and, on Yes (option 0), removes each selected row from StatusHash, the
    * preferences and the table. Rows are removed from the highest index down so that earlier
    * indices stay valid: with rows 1 and 3 selected, row 3 goes first and row 1 is still where it
    * was, whereas going upward would remove row 1 and then hit the wrong row at index 3.
    */
   private void remove(){
       int n=JOptionPane.showConfirmDialog(this,"Are you sure to delete the selected status?","Status Messages",JOptionPane.YES_NO_OPTION);
                    DefaultTableModel dm=(DefaultTableModel)table.getModel();
                if(n==0){
                int[] select=table.getSelectedRows();
                 for(int i=select.length-1;i>=0;i--){
                  StatusHash.remove(table.getValueAt(select[i],0));
                  _pref.remove(table.getValueAt(select[i],0).toString().trim());
                  dm.removeRow(select[i]);
                 }
                // When the table becomes empty, Delete is disabled because nothing is left to
                // select.
                if(dm.getRowCount()==0)
                    delete.setEnabled(false);
               }
   }
 
    /**
     * Places every control at fixed coordinates in a null layout. The combo box offers the three
     * window actions that the Add handler stores, and the table has the same three columns as the
     * Vectors in StatusHash.
     */
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        status_2 = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        box = new javax.swing.JComboBox();
        jLabel3 = new javax.swing.JLabel();
        rmsg = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        save = new javax.swing.JButton();
        delete = new javax.swing.JButton();
        close = new javax.swing.JButton();

        setTitle("Status - OMessenger");
        setResizable(false);
        getContentPane().setLayout(null);

        jLabel1.setText("Enter Custom Status :");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(7, 5, 130, 20);
        getContentPane().add(status_2);
        status_2.setBounds(5, 30, 320, 20);

        jLabel2.setText("Chat Window");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(340, 5, 90, 20);

        box.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Open Normal","Minimize", "Close" }));
        getContentPane().add(box);
        box.setBounds(340, 30, 100, 20);

        jLabel3.setText("Reply Message for this Status :");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(7, 55, 180, 20);
        getContentPane().add(rmsg);
        rmsg.setBounds(5, 80, 435, 20);

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Status","Reply Message","Window"
            }
        ) {
            // No cell is editable, so rows change only through Add and Delete, which keeps the
            // table in step with StatusHash and the preferences.
            boolean[] canEdit = new boolean [] {
                false, false,false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(table);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(5, 110, 350, 140);

        save.setText("Add");
        getContentPane().add(save);
        save.setBounds(360, 110, 80, 25);

        delete.setText("Delete");
        getContentPane().add(delete);
        delete.setBounds(360, 140, 80, 25);

        close.setText("Close");
        getContentPane().add(close);
        close.setBounds(360, 170, 80, 25);

        pack();
    }

    private javax.swing.JComboBox box;
    private javax.swing.JButton close;
    private javax.swing.JButton delete;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField rmsg;
    private javax.swing.JButton save;
    private javax.swing.JTextField status_2;
    private javax.swing.JTable table;
  
}

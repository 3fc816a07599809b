/*
 * Builds the settings panel for chat groups, with a Local tab listing custom groups and a Global
 * tab listing subscribed global group names. The Global names are kept one per line in OM001.dat
 * under GlobalVar.group_path. Local add and edit open frames from a shared AddGroup object, and
 * insertGroup and removeGroup are public hooks that change the static local list model. Global
 * subscriptions are appended to, rewritten in and read from that file directly. view sends a
 * request for a group's members over the route chosen by GlobalVar.SERVER_ID. UserGroup must run
 * before anything touches the list models or component fields, since only it creates them.
 */
package settings;

import editor.SendUserDetail;

import groupUser.AddGroup;
import groupUser.SendLocalGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import serviceTool.SendMsg;

/**
 * Holds the controls in public fields so other code can reach them once UserGroup has built them.
 */
public class GroupUser
{
    /**
     * Static, so every GroupUser shares one local-group model. It is only assigned in UserGroup,
     * so insertGroup and removeGroup need UserGroup to have run first.
     */
    static DefaultListModel lmodel;
    public JList global_group,group;
    public JButton global_add,global_view,global_delete,insert,edit,delete;
    public JTextField global_text;
    /**
     * When true, every control on both tabs is disabled. It is set from the stored preference at
     * the start of UserGroup.
     */
    public boolean lock = false;
    /**
     * One AddGroup instance serves every local-group action: Add, Edit, double click, Enter and
     * both delete paths.
     */
    AddGroup grp_obj;
    private MainInterface accessMain;
    /**
     * Only stores the main window and creates the AddGroup helper. No Swing component exists until
     * UserGroup is called.
     */
    public GroupUser(MainInterface accessMain)
    {      
        this.accessMain = accessMain;
        grp_obj = new AddGroup(accessMain);
    }
    /**
     * Builds and wires the whole panel and returns it. Each call creates new models and components
     * and reassigns the fields.
     */
    public JPanel UserGroup()
    {
        // Uses the preference key "global" and stays unlocked when the key was never stored.
        lock = LockForm.pref.getBoolean("global", false);
        final Font dis_font = new Font("Arial", Font.PLAIN, 12);        
        JLabel label = new JLabel("Chat Groups");
        label.setFont(dis_font);
        
        lmodel = new DefaultListModel();
        final DefaultListModel global_model = new DefaultListModel();
        // Local group names come from SendLocalGroup, and each is trimmed before it enters the
        // model.
        Vector gname = new SendLocalGroup(accessMain).setGroups();
        for(int i=0;i<gname.size();i++)
            lmodel.addElement(gname.get(i).toString().trim());
        
        // subscribed global group names, one per line
        File fileObj = new File(GlobalVar.group_path.trim()+"OM001.dat");
        // A missing file just leaves the Global list empty. Otherwise the whole file is read in
        // one read sized by available() and split on newlines. StringTokenizer skips empty tokens,
        // so blank lines add no entries.
        if(fileObj.exists()) 
        {
            FileInputStream fstream = null;
            try
            {
                fstream = new FileInputStream(fileObj);
                byte buf[] = new byte[fstream.available()];
                fstream.read(buf);
                String ggroups = new String(buf);
                StringTokenizer token = new StringTokenizer(ggroups,"\n");
                while(token.hasMoreTokens())
                    global_model.addElement(token.nextToken().trim());
        }
        catch(Exception e){}
        finally
        {
            // The close has its own guard because the stream may never have opened.
            try{fstream.close();} catch(Exception e){}
        }
        }
        
        group = new JList(lmodel);
        group.setFont(dis_font);
        group.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        insert = new JButton("Add");
        insert.setFont(dis_font);
        insert.setPreferredSize(new Dimension(75,25));
        edit = new JButton("Edit");
        edit.setFont(dis_font);edit.setPreferredSize(new Dimension(75,25));
        delete = new JButton("Delete");
        delete.setFont(dis_font);delete.setPreferredSize(new Dimension(75,25));
        JScrollPane jsp = new JScrollPane(group);
        jsp.setPreferredSize(new Dimension(20,100));
        jsp.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        JPanel buttonPanel = new JPanel(new GridLayout(3,1));
        buttonPanel.add(insert);
        buttonPanel.add(edit);
        buttonPanel.add(delete);
        JPanel localPanel = new JPanel(new BorderLayout());
        localPanel.setPreferredSize(new Dimension(100,50));
        localPanel.add(jsp,BorderLayout.CENTER);
        localPanel.add(buttonPanel,BorderLayout.EAST);
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.add(label,BorderLayout.WEST);
        titlePanel.add(new line(445),BorderLayout.CENTER);
        global_text = new JTextField();
        global_text.setFont(dis_font);
        global_group = new JList(global_model);
        global_group.setFont(dis_font);global_group.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane spane = new JScrollPane(global_group);
        global_add = new JButton("Add");
        global_add.setFont(dis_font);global_add.setPreferredSize(new Dimension(75,25));
        global_view = new JButton("View");
        global_view.setFont(dis_font);global_view.setPreferredSize(new Dimension(75,25));
        global_delete = new JButton("Delete");
        global_delete.setFont(dis_font);global_delete.setPreferredSize(new Dimension(75,25));
        JPanel globalButtonPanel = new JPanel(new GridLayout(3,1));
        globalButtonPanel.add(global_add);
        globalButtonPanel.add(global_view);
        globalButtonPanel.add(global_delete);
        JPanel subscribePanel = new JPanel(new GridLayout(1,2));
        subscribePanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        final JLabel subscribe = new JLabel("  Subscribe to group name ");
        subscribe.setFont(dis_font);
        subscribePanel.add(subscribe);
        subscribePanel.add(global_text);
        JPanel globalCenterPanel = new JPanel(new BorderLayout());
        globalCenterPanel.add(subscribePanel,BorderLayout.NORTH);
        globalCenterPanel.add(spane,BorderLayout.CENTER);
        JPanel globalPanel = new JPanel(new BorderLayout());
        globalPanel.add(globalCenterPanel,BorderLayout.CENTER);
        globalPanel.add(globalButtonPanel,BorderLayout.EAST);
        final JTabbedPane group_tab = new JTabbedPane();
        group_tab.addTab("Local",localPanel);
        group_tab.addTab("Global",globalPanel);
        ImageIcon img = new ImageIcon(getClass().getResource("/Image/24users.gif"));
        JLabel imgLabel = new JLabel(img);
        final JLabel textLabel = new JLabel("Manage your own group of users for communication");
        textLabel.setFont(dis_font);
        JPanel iconTextPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        iconTextPanel.add(imgLabel);
        iconTextPanel.add(textLabel);
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setPreferredSize(new Dimension(400,40));
        headerPanel.add(titlePanel,BorderLayout.NORTH);
        headerPanel.add(iconTextPanel,BorderLayout.CENTER);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(headerPanel,BorderLayout.NORTH);mainPanel.add(group_tab,BorderLayout.CENTER);
        // The lock is applied once, at build time. The global list's double-click handler also
        // checks lock itself.
        if(lock)
        {
            global_add.setEnabled(false);global_view.setEnabled(false);global_delete.setEnabled(false);
            global_text.setEditable(false);global_group.setEnabled(false);group.setEnabled(false);
            insert.setEnabled(false);edit.setEnabled(false);delete.setEnabled(false);
        }
        // Keeps the header hint in step with the tab: index 0 is Local, and any other index is
        // Global.
        group_tab.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent ce){
                if(group_tab.getSelectedIndex()==0)
                    textLabel.setText("Manage your own group of users for communication");
                else
                    textLabel.setText("Subscribe to virtual global groups. Users auto grouped based on group name.");
            }
        });                 
        insert.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){                                
                // An empty name with mode "Add" asks AddGroup for a new group.
                grp_obj.AddFrame("","Add");
            }
        });
        edit.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){                                
                // With nothing selected, getSelectedValue returns null and toString throws. The
                // catch then makes the click do nothing.
                try{
                    String g_name = group.getSelectedValue().toString().trim();
                    grp_obj.AddFrame(g_name,"Edit");
                }catch(Exception e){}
            }
        });
        delete.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){                                
                try{
                    String gname = group.getSelectedValue().toString().trim();
                    int answer = JOptionPane.showConfirmDialog(null,"Are you sure to delete the Custom group '"+gname+"' ?","OMessenger",JOptionPane.YES_NO_OPTION);
                    if(answer == JOptionPane.YES_OPTION)
                    {
                        // The index is read after the dialog closes. The entry is removed from the
                        // model by index, then AddGroup is asked to remove the group by name.
                        int index = group.getSelectedIndex();
                        lmodel.remove(index);grp_obj.removeGroup(gname);
                    }
                }catch(Exception e){}
            }
        });
        group.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent me){
                // Only a left-button double click opens the selected group for editing, the same
                // as the Edit button.
                if((me.getModifiers() & InputEvent.BUTTON1_MASK) !=0 && me.getClickCount()==2)
                {
                    try{
                        String g_name = group.getSelectedValue().toString().trim();
                        grp_obj.AddFrame(g_name,"Edit");
                    }catch(Exception e){}
                }
            }
        });
        group.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent ke){
                // Enter edits the selection, and Delete removes it with the same confirmation as
                // the Delete button. Other keys are ignored.
                if(ke.getKeyCode() == KeyEvent.VK_ENTER)
                {                                
                    try{
                        String g_name = group.getSelectedValue().toString().trim();
                        grp_obj.AddFrame(g_name,"Edit");
                    }catch(Exception e){System.out.println(e.getMessage());}
                }
                else if(ke.getKeyCode() == KeyEvent.VK_DELETE)
                {                                
                    try{
                        String gname = group.getSelectedValue().toString().trim();
                        int answer = JOptionPane.showConfirmDialog(null,"Are you sure to delete the Custom group '"+gname+"' ?","OMessenger",JOptionPane.YES_NO_OPTION);
                        if(answer == JOptionPane.YES_OPTION)
                        {
                            int index = group.getSelectedIndex();
                            lmodel.remove(index);grp_obj.removeGroup(gname);
                        }
                    }catch(Exception e){}
                }
            }
        });
        global_add.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){                    
                String str = global_text.getText().trim();
                // Blank input only shows a prompt. In every case the field is cleared and
                // refocused at the end.
                if(!str.equals(""))
                {
                    // The duplicate check is DefaultListModel.contains, which compares with
                    // equals. So "Chess" and "chess" count as different names here, unlike the
                    // case-insensitive match used on delete.
                    if(!global_model.contains(str.trim()))
                    {                        
                        File fileObj = new File(GlobalVar.group_path.trim()+"OM001.dat");
                        // An existing file is opened in append mode so earlier subscriptions are
                        // kept; otherwise the file is created. Both branches write the name plus
                        // "\n", matching the one-per-line format the readers split on.
                        if(fileObj.exists())
                        {                           
                            FileOutputStream fout = null;
                            try
                            {
                                fout = new FileOutputStream(fileObj,true);
                                String group = str+"\n";
                                fout.write(group.getBytes());  
                            }catch(Exception e){}
                            finally
                            {
                                try{fout.close();}catch(Exception e){}       
                            }
                        }
                        else
                        {                              
                            FileOutputStream fout = null;
                            try
                            {
                                fout = new FileOutputStream(GlobalVar.group_path.trim()+"OM001.dat");
                                String group = str+"\n";
                                fout.write(group.getBytes());  
                            }catch(Exception e){}
                            finally
                            {
                                try{fout.close();}catch(Exception e){}       
                            }
                        }                        
                        // The new name is shown in the list after the write step.
                        global_model.addElement(str);                            
                    }
                    else
                        JOptionPane.showMessageDialog(null,"Group already exist","OMessenger",JOptionPane.INFORMATION_MESSAGE);
                }
                else
                    JOptionPane.showMessageDialog(null,"Please enter Global group name","OMessenger",JOptionPane.INFORMATION_MESSAGE);
                    
                global_text.setText("");global_text.requestFocus();
            }
        });
        global_group.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent me){
                // A double click on a global group views it, unless lock is set.
                if(!lock)
                    if((me.getModifiers() & InputEvent.BUTTON1_MASK) !=0 && me.getClickCount()==2)
                        view();
            }
        });
        global_view.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){         
                view();
            }
        });
        global_delete.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){                    
                FileOutputStream fout = null;
                FileInputStream fin = null;
                try
                {
                    // A null selection throws here, and the catch ends the action before any
                    // dialog appears.
                    String str = global_group.getSelectedValue().toString().trim();
                    int answer = JOptionPane.showConfirmDialog(null,"Are you sure to delete the Global group '"+str+"' ?","OMessenger",JOptionPane.YES_NO_OPTION);
                    if(answer == JOptionPane.YES_OPTION)
                    {
                        File fileObj = new File(GlobalVar.group_path.trim()+"OM001.dat");
                        if(fileObj.exists())
                        {
                            fin = new FileInputStream(GlobalVar.group_path.trim()+"OM001.dat");
                            byte buf[] = new byte[fin.available()];
                            fin.read(buf);
                            String ggroups = new String(buf);
                            // Rebuilds the file without the chosen name, and matching ignores
                            // case. For example, a file "alpha\nBeta\n" with "beta" selected
                            // becomes "alpha\n". The file is then overwritten whole, not appended.
                            StringTokenizer token = new StringTokenizer(ggroups,"\n");
                            String groups = "";
                            while(token.hasMoreTokens())
                            {
                                String t = token.nextToken().trim();
                                if(!t.equalsIgnoreCase(str))
                                    groups += t+"\n";
                            }
                            fout = new FileOutputStream(GlobalVar.group_path.trim()+"OM001.dat");
                            fout.write(groups.getBytes());
                        }                       
                        // The model entry is removed by index whether or not the file existed.
                        int index = global_group.getSelectedIndex();
                        global_model.remove(index);                            
                    }
                }catch(Exception e){}
                finally
                {
                    // Each close has its own guard, so a failure on one stream does not skip
                    // closing the other.
                    try{fout.close();} catch(Exception e){}
                    try{fin.close();} catch(Exception e){}
                }
            }
        });     
        return mainPanel;
    }
    /**
     * Adds the name only when it is absent, so a repeated name leaves a single entry. The check
     * uses the trimmed name, while the name is added as given.
     */
    public void insertGroup(String gname)
    {
        if(!lmodel.contains(gname.trim()))
            lmodel.addElement(gname);
    }
    /**
     * Removes the first equal element. A name not in the list leaves the model unchanged.
     */
    public void removeGroup(String gname)
    {
        lmodel.removeElement(gname);
    }
    /**
     * Reads the file fresh on each call rather than the Global list model. Returns the trimmed
     * names in file order, or an empty Vector when the file is missing or unreadable.
     */
    public Vector getGlobalGroups()
    {
        Vector vec = new Vector();
        File fileObj = new File(GlobalVar.group_path.trim()+"OM001.dat");
        if(fileObj.exists())
        {
            FileInputStream fstream = null;
            try
            {
                fstream = new FileInputStream(fileObj);
                byte buf[] = new byte[fstream.available()];
                fstream.read(buf);
                String groups = new String(buf);
                StringTokenizer token = new StringTokenizer(groups,"\n"); 
                while(token.hasMoreTokens())
                    vec.add(token.nextToken().trim());
            }
            catch(Exception e){}
            finally
            {
                try{fstream.close();}catch(Exception e){}
            }
        }   
        return vec;
    }
    /**
     * Looks up a trimmed name in the file without regard to case; for example, "  Chess " matches
     * a line "chess". Returns false when the file is missing or cannot be read.
     */
    public boolean isGroupExist(String group)
    {
        boolean flag = false;
        File fileObj = new File(GlobalVar.group_path.trim()+"OM001.dat");
        if(fileObj.exists())
        {
            FileInputStream fin = null;
            try
            {
                fin = new FileInputStream(fileObj);
                byte buf[] = new byte[fin.available()];
                fin.read(buf);
                String groups = new String(buf);
                StringTokenizer token = new StringTokenizer(groups,"\n");
                while(token.hasMoreTokens())
                {
                    String t = token.nextToken().trim();
                    if(t.equalsIgnoreCase(group.trim()))
                    {
                        flag = true;
                        break;
                    }
                }
            }
            catch(Exception e){}
            finally
            {
                try{fin.close();}catch(Exception e){}
            }
        }
        return flag;
    }
    /**
     * Requests the member list of the selected global group. initGList runs first, so it happens
     * even when nothing is selected and the selection lookup then throws. The request format
     * depends on SERVER_ID, and the local user is added to the list afterwards.
     */
    void view()
    {
        try
        {
            accessMain.initGList();
            String global_gname = (global_group.getSelectedValue().toString().trim());
            // IDs 3 and 2 both send through SendMsg.Pack, differing in the key source, the leading
            // character and one boolean flag. Any other ID sends directly with SendUserDetail to
            // GlobalVar.ip on port 14110.
            if(GlobalVar.SERVER_ID == 3)
            {
                // Fields are joined by "<D<". For group "chess" the message is '9', then the
                // trimmed remote key, then "<D<chess<D<gview".
                String ggr = '9'+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+global_gname+"<D<"+"gview";
                new SendMsg(accessMain).Pack(1,"",ggr,true,true,false);
            }
            else if(GlobalVar.SERVER_ID == 2)
            {
                // Same layout as above, but with a leading '8' and the key taken from the main
                // window's LS object.
                String ggu = '8'+accessMain.getLSObject().Server_Key.trim()+"<D<"+global_gname+"<D<"+"gview";
                new SendMsg(accessMain).Pack(1,"",ggu,false,true,false);
            }
            else
            {
                // Here the address with its port takes the key's place, and the last field is
                // "view" rather than "gview".
                String ggu = '8'+GlobalVar.ip.trim()+":14110"+"<D<"+global_gname.trim()+"<D<"+"view";
                new SendUserDetail(accessMain).send(ggu);
            }
            // The current user is added to the group list using their own display name and gender,
            // so they appear among the members.
            String dname = GlobalVar.dname.trim();
            accessMain.addGlistUser(dname,GlobalVar.gender.trim());
        }catch(Exception e){}
    }
}

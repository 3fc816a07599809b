/*
 * Shows a checkbox tree window in which the user picks recipients, then hands the picked labels
 * either to the reminder feature or to a mail form. Announce copies the caller's group/user tree
 * into CheckNodes and merges offline users from accessMain.getOffline(), using Sort_nodes to keep
 * them in alphabetical order. It then builds the window and wires its listeners.
 * NodeSelectionListener keeps userlist in step with the check marks; OK passes userlist on, while
 * Cancel and window close drop it. Announce must run first, because it creates the shared group,
 * m_model, tree and userlist fields that Sort_nodes, the listeners and garbage() all use.
 */
package announcement;

import editor.CheckNode;
import editor.CheckRenderer;
import editor.SendUserDetail;
import editor.frmMail;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import offLine.OfflineRecord;

public class AnnounceTree
{
    final long serialVersionUID = 0;
    DefaultTreeModel m_model;
    DefaultMutableTreeNode group;
    JTree tree;
    /**
     * Trimmed labels of the checked leaf nodes, with no duplicates; labels of offline users keep
     * their "^S#" suffix.
     */
    ArrayList userlist;
    public JFrame frame;
    private MainInterface accessMain;

    public AnnounceTree(MainInterface accessMain) {
      this.accessMain = accessMain;
    }

    /**
     * A key of "RMD" sends the result to the reminder; any other key is looked up in
     * GlobalVar.FormObj and used only if it maps to a frmMail. The frame opens 30 px below y, at
     * 250x600.
     */
    public void Announce(DefaultMutableTreeNode root,final String key,int x,int y,String title)  {
        frame=new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        ImageIcon frameImg=new ImageIcon(getClass().getResource("/Image/24users.gif"));
        frame.setIconImage(frameImg.getImage());

        // A fresh copy is built, so checking boxes never alters the caller's root nodes.
        group = new CheckNode(root.toString().trim());
        m_model = new DefaultTreeModel(group);
        userlist=new ArrayList();
        int cc=0;

        // getLastChild throws when root has no children, so root must have at least one. A
        // trailing "[Offline Users]" group is skipped because those users are re-added below from
        // their records and regrouped.
        if(root.getLastChild().toString().trim().equalsIgnoreCase("[Offline Users]"))
          cc=root.getChildCount()-1;
        else
          cc=root.getChildCount();

        for (int i = 0; i < cc; i++) {

              DefaultMutableTreeNode node =(DefaultMutableTreeNode)root.getChildAt(i);

              DefaultMutableTreeNode parent = new CheckNode(node.toString().trim());

              m_model.insertNodeInto(parent, group, group.getChildCount());
              group.add(parent);

              for (int j=0; j< node.getChildCount(); j++) {
                  DefaultMutableTreeNode child = new CheckNode(node.getChildAt(j).toString().trim());
                  m_model.insertNodeInto(child,parent,parent.getChildCount());
                  parent.add(child);
              }
              m_model.nodeStructureChanged((TreeNode)m_model.getRoot());
        }

        try {
          Vector off_vec=accessMain.getOffline();
          HashMap offline=SendUserDetail.OffLineHash;
          for(int i=0;i<off_vec.size();i++)
          {
            String tmpstr=off_vec.get(i).toString().trim();
            // The record key is the text after "^S#", e.g. "Ann^S#u7" gives "u7"; if the marker is
            // absent, indexOf returns -1 and the key starts at index 2.
            int pos=tmpstr.indexOf("^S#");
            String off_name = tmpstr.substring(pos+3, tmpstr.length());
            // The inner try isolates each entry: a key missing from OffLineHash yields null,
            // rec.DNAME throws, and only that user is skipped.
            try {
               OfflineRecord rec=(OfflineRecord)offline.get(off_name);
               String displayname=rec.DNAME;

               DefaultMutableTreeNode parent=new CheckNode(rec.GNAME);

               // GlobalVar.sort picks the group label: 1 uses the record's group name, 2 uses
               // gender (anything other than "M" goes under FEMALE), and any other value uses
               // "Online Users".
               if(GlobalVar.sort==1) //by groupname
                 parent=new CheckNode(rec.GNAME);
               else if(GlobalVar.sort==2) // by gender
               {
                 if(rec.GENDER.equalsIgnoreCase("M"))
                   parent=new CheckNode("MALE");
                 else
                   parent=new CheckNode("FEMALE");
               }
               else
                 parent=new CheckNode("Online Users");

               String name="";

               // A blank display name falls back to UNAME@HNAME.
               if(displayname.trim().equals(""))
                 name=rec.UNAME+"@"+rec.HNAME;
               else
                 name=displayname;

               DefaultMutableTreeNode child=new CheckNode(name+"^S#"+off_name);
               // Sort_nodes either merges the child into an existing group with the same label or
               // adds the new group in sorted position.
               Sort_nodes(parent,child);
            }
            catch(Exception e)
            {}
          }
        }
        catch(Exception e) {}

        tree = new JTree(m_model);
        tree.setRootVisible(false);
        tree.setCellRenderer(new CheckRenderer());
        tree.putClientProperty("JTree.lineStyle", "None");
        tree.addMouseListener(new NodeSelectionListener(tree));

        JScrollPane sp=new JScrollPane(tree);

        // getRowCount grows as rows expand, so this loop also reaches rows that appear only after
        // their parent opens.
        for(int i=0; i<tree.getRowCount(); i++)
              tree.expandRow(i);

        new treeTimer();

        JButton ok=new JButton("Ok");
        ok.setPreferredSize(new Dimension(80,30));
        JButton cancel=new JButton("Cancel");
        cancel.setPreferredSize(new Dimension(80,30));
        JPanel p1=new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p1.add(ok);
        p1.add(cancel);

        JPanel mainPanel=new JPanel(new BorderLayout());
        mainPanel.add(sp,BorderLayout.CENTER);
        mainPanel.add(p1,BorderLayout.SOUTH);
        frame.add(mainPanel);

        // The position is offset 30 px below the given y.
        frame.setBounds(x,y+30,250,600);
        frame.setVisible(true);

        cancel.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent ae)
           {
               frame.dispose();

               // The reminder has no form whose treeView needs releasing.
               if(!key.trim().equals("RMD"))
               {
                 Object o=GlobalVar.FormObj.get(key.trim());
                 if(o instanceof frmMail)
                 {
                   frmMail obj=(frmMail)o;
                   obj.treeView=null;
                 }
               }

               garbage();
           }
        });

        ok.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent ae)
           {
             // userlist is handed over before garbage(); garbage only nulls the field, so the
             // receiver keeps the populated list.
             if(key.trim().equals("RMD"))
               accessMain.setReminderName(userlist);
             else
             {
               Object o=GlobalVar.FormObj.get(key.trim());
               if(o instanceof frmMail)
               {
                 frmMail obj=(frmMail)o;
                 obj.treeView=null;
                 obj.setNames(userlist);
               }
             }
             frame.dispose();
             garbage();
           }
        });

        sp.addMouseWheelListener(new MouseWheelListener()
        {
          public void mouseWheelMoved(MouseWheelEvent mwe)
          {
             // The renderer is reset on each wheel scroll, in the same way the timer resets it.
             tree.setCellRenderer(new CheckRenderer());
          }
        });

        // Closing the window runs the same cleanup as Cancel; DISPOSE_ON_CLOSE disposes the frame
        // itself.
        frame.addWindowListener(new WindowAdapter()
        {
          public void windowClosing(WindowEvent we)
          {
              if(!key.trim().equals("RMD"))
              {
                Object o=GlobalVar.FormObj.get(key.trim());
                if(o instanceof frmMail)
                {
                  frmMail obj=(frmMail)o;
                  obj.treeView=null;
                }
              }
              garbage();
          }
        });
    }

    /**
     * Inserts child under the group in group whose label matches parent's label (ignoring case and
     * trimming), keeping children alphabetical; if no group matches, parent becomes a new group in
     * alphabetical position. An equal child label is not inserted a second time.
     */
    public void Sort_nodes(DefaultMutableTreeNode parent,DefaultMutableTreeNode child)
    {
      int flag=0,iflag=0,flg=0;
      int pos=0;

      try
      {
            for(int j=0;j<group.getChildCount();j++)
            {
                DefaultMutableTreeNode childnode=(DefaultMutableTreeNode)group.getChildAt(j);
                if(childnode.toString().trim().equalsIgnoreCase(parent.toString().trim()))
                {
                    flag=1;
                    flg=0;
                    int c=childnode.getChildCount();
                    for(int k=0;k<c;k++)
                    {
                        String childnod=childnode.getChildAt(k).toString().trim();
                        // A matching label sets flg, which suppresses both insert branches below.
                        if(child.toString().trim().equalsIgnoreCase(childnod.trim()))
                        {
                          flg=1;
                          break;
                        }
                        else if(childnod.compareToIgnoreCase(child.toString().trim())>0)
                        {
                          pos=k;
                          iflag=1;
                          break;
                        }
                    }

                    // When no child sorts after the new one, it is appended at the end.
                    if(iflag==0)
                    {
                      if(flg==0)
                      {
                        pos=childnode.getChildCount();
                        m_model.insertNodeInto(child,childnode,childnode.getChildCount());
                      }
                    }
                    else if(flg==0)
                      m_model.insertNodeInto(child,childnode,pos);

                    m_model.nodeStructureChanged((TreeNode)m_model.getRoot());
                    tree.setSelectionRow(pos);
                    break;
                }
            }

            // Example: groups "Alpha" and "Delta" with new parent "Beta" put Beta at index 1; with
            // "Zed" the loop finds nothing greater and Zed is appended.
            if(flag==0)
            {
              iflag=0;
              parent.add(child);
              int c=group.getChildCount();
              for(int i=0;i<c;i++)
              {
                DefaultMutableTreeNode node1=(DefaultMutableTreeNode)group.getChildAt(i);
                if(node1.toString().trim().compareToIgnoreCase(parent.toString().trim())>0)
                {
                  iflag=1;
                  m_model.insertNodeInto(parent,group,i);
                  break;
                }
              }

              if(iflag==0)
                m_model.insertNodeInto(parent,group,group.getChildCount());

              m_model.nodeStructureChanged((TreeNode)m_model.getRoot());
            }
      }
      catch(Exception e)
      {}
    }

    /**
     * The constructor starts a separate Thread running run(). run only creates and starts a Swing
     * Timer, whose ticks run on the event thread every 2000 ms.
     */
    public class treeTimer extends Thread
    {

        treeTimer() {
            Thread t=new Thread(this);
            t.start();
        }

        public void run() {

            // refresh the cell renderer every 2 seconds
            ActionListener actionListener=new ActionListener() {
              public void actionPerformed(ActionEvent actionEvent) {
                  try
                  {
                     // garbage() sets tree to null, so the first tick after cleanup stops this
                     // timer.
                     if(tree==null)
                     {
                       ((Timer)actionEvent.getSource()).stop();
                       return;
                     }
                     tree.setCellRenderer(new CheckRenderer());
                  }
                  catch(Exception e) {}
               }
            };

           Timer timer=new Timer(2000,actionListener);
           timer.start();
        }
    }

    class NodeSelectionListener extends MouseAdapter {

        JTree tree;

        NodeSelectionListener(JTree tree) {
            this.tree = tree;
        }

        public void mouseClicked(MouseEvent e) {

            int x = e.getX();
            int y = e.getY();
            // A click outside any row gives -1, getPathForRow returns null, and the click is
            // ignored.
            int row = tree.getRowForLocation(x, y);
            TreePath path = tree.getPathForRow(row);

            if ( path != null ) {
                // Every node in the model is created as a CheckNode, so this cast holds.
                CheckNode node = (CheckNode) path.getLastPathComponent();

                // For a leaf, the check mark is toggled and its label is added to or removed from
                // userlist; the contains checks prevent duplicates.
                if(node.getChildCount()==0)
                {
                    boolean isSelected = ! (node.isSelected());
                    node.setSelected(isSelected);

                    if(node.isSelected)
                    {
                      if(!userlist.contains(node.toString().trim()))
                        userlist.add(node.toString().trim());
                    }
                    else
                    {
                      if(userlist.contains(node.toString().trim()))
                        userlist.remove(node.toString().trim());
                    }

                    ((DefaultTreeModel)tree.getModel()).nodeChanged(node);
                    tree.revalidate();
                    tree.repaint();
                }
                else
                {
                    // For a group, only the group node is toggled directly. userlist then follows
                    // whatever selection state each child reports afterwards.
                    boolean isSelected = ! (node.isSelected());
                    node.setSelected(isSelected);

                    for(int i=0;i<node.getChildCount();i++)
                    {
                      CheckNode node1=(CheckNode)node.getChildAt(i);
                      // Each child's current state is read and written back unchanged, and
                      // userlist is synced to it.
                      isSelected=node1.isSelected();
                      node1.setSelected(isSelected);
                      if(node1.isSelected)
                      {
                        if(!userlist.contains(node1.toString().trim()))
                          userlist.add(node1.toString().trim());
                      }
                      else
                      {
                        if(userlist.contains(node1.toString().trim()))
                          userlist.remove(node1.toString().trim());
                      }

                      ((DefaultTreeModel)tree.getModel()).nodeChanged(node1);
                      tree.revalidate();
                      tree.repaint();
                    }
                }
            }
        }
    }

    /**
     * Nulls the shared fields and requests a collection. The tree-refresh timer sees the null tree
     * and stops on its next tick.
     */
    public void garbage()
    {
      m_model=null;
      group=null;
      tree=null;
      userlist=null;
      Runtime r=Runtime.getRuntime();
      r.gc();

    }
}

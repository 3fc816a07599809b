/*
 * Rebuilds the contact tree in the main window from the shared online user table and the offline
 * record table in SendUserDetail. With an empty search text it adds every visible offline user,
 * adds every online user under a parent chosen by GlobalVar.sort, and removes online users from
 * the offline list. With search text it adds only online and offline users whose lowercased name
 * starts with that text. Offline users already matched as online are left out. The tree is
 * expanded in every case, even after an error.
 */
package mainPage;

import editor.SendUserDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import offLine.OfflineRecord;

public class NodeSearch
{
        /**
         * An empty string selects the full rebuild. Any other value is used as a prefix, as given,
         * against lowercased names.
         */
        String displayname;
        private MainInterface accessMain;
    public NodeSearch(String displayName, MainInterface accessMain_)
    {
        displayname=displayName;
        accessMain = accessMain_;
    }
    /**
     * A null displayname makes the first equals call throw. The outer catch swallows it, and the
     * tree is only expanded.
     */
    public void startProcess()
    {
        try
        {
            
            if(displayname.equals(""))
            {    
                // In the full rebuild, refresh runs before any node is added. The filtered branch
                // uses treeReload instead.
                accessMain.refresh();
                
                HashMap OffLineHash=SendUserDetail.OffLineHash;
                if(!OffLineHash.isEmpty())
                {
                    DefaultMutableTreeNode offline = new DefaultMutableTreeNode("[Offline Users]");
                    Iterator Enum = OffLineHash.keySet().iterator();
                    DefaultMutableTreeNode offchild = null;;
                    while(Enum.hasNext())
                    {
                        try
                        {
                            OfflineRecord rec=(OfflineRecord)OffLineHash.get(Enum.next().toString().trim());
                            if(rec.VISIBLE)
                            {
                                // The label is DNAME if it is set, otherwise the user and host.
                                // The id after "^S#" is always UNAME, plus "@HNAME" when a host is
                                // set. For example, UNAME "ann" and HNAME "pc1" give
                                // "ann@pc1^S#ann@pc1" without a DNAME, or "Ann^S#ann@pc1" with
                                // DNAME "Ann".
                                if(rec.DNAME.equals(""))
                                {
                                    if(rec.HNAME.equals(""))
                                        offchild = new DefaultMutableTreeNode(rec.UNAME+"^S#"+rec.UNAME);
                                    else
                                        offchild = new DefaultMutableTreeNode(rec.UNAME+"@"+rec.HNAME+"^S#"+rec.UNAME+"@"+rec.HNAME);
                                }
                                else
                                {
                                    if(rec.HNAME.equals(""))
                                        offchild = new DefaultMutableTreeNode(rec.DNAME+"^S#"+rec.UNAME);
                                    else
                                        offchild = new DefaultMutableTreeNode(rec.DNAME+"^S#"+rec.UNAME+"@"+rec.HNAME);
                                }
                                // Records with VISIBLE false are skipped, and an error in one
                                // record is swallowed so the remaining records are still added.
                                accessMain.Tree_Sort(offline, offchild);
                            }
                        }catch(Exception e){}
                    }
                }
                 HashMap hmap=SendUserDetail.user_list;
                Iterator  Enum = hmap.keySet().iterator();
                // This loop has no per-record try. One failing record stops it, skips
                // treeRenderer, and reaches the finally block through the outer catch.
                while(Enum.hasNext())
                {
                    String key = Enum.next().toString().trim();
                    UserRecord Record =  (UserRecord)hmap.get(key);
                    DefaultMutableTreeNode child;
                    // When SERVER_ID is 1, the node id is the user's IP. For any other value it is
                    // L_UID, so "Bob" becomes "Bob^" followed by that value.
                    if(GlobalVar.SERVER_ID==1)
                    {
                        child=new DefaultMutableTreeNode(Record.DNAME+"^"+Record.IP);
                        DefaultMutableTreeNode parent;
                        // A sort value of 1 groups by GNAME and 2 groups by gender. Any other
                        // value puts everyone under "Online Users".
                        if(GlobalVar.sort==1){
                        parent = new DefaultMutableTreeNode(Record.GNAME);
                        accessMain.Tree_Sort(parent,child);
                        }
                        else if(GlobalVar.sort==2){
                            // Only "M", ignoring case and surrounding spaces, counts as male.
                            // Every other value, including blank, is filed under "FEMALE".
                            if(Record.GENDER.trim().equalsIgnoreCase("M"))parent = new DefaultMutableTreeNode("MALE");
                            else parent = new DefaultMutableTreeNode("FEMALE");
                            accessMain.Tree_Sort(parent,child);
                        }
                        else{
                        parent = new DefaultMutableTreeNode("Online Users");
                        accessMain.Tree_Sort(parent,child);}
                    }
                    else
                    {
                        child=new DefaultMutableTreeNode(Record.DNAME+"^"+Record.L_UID);
                        DefaultMutableTreeNode parent;
                        if(GlobalVar.sort==1){
                        parent = new DefaultMutableTreeNode(Record.GNAME);
                        accessMain.Tree_Sort(parent,child);}
                        else if(GlobalVar.sort==2){
                            if(Record.GENDER.trim().equalsIgnoreCase("M"))parent = new DefaultMutableTreeNode("MALE");
                            else parent = new DefaultMutableTreeNode("FEMALE");
                            accessMain.Tree_Sort(parent,child);
                        }
                        else{
                        parent = new DefaultMutableTreeNode("Online Users");
                        accessMain.Tree_Sort(parent,child);}
                    }
                    // Offline nodes are added before the online users, and each online user is
                    // then passed to removeOffLine as "UNAME@HNAME".
                    accessMain.removeOffLine(Record.UNAME.trim()+"@"+Record.HNAME.trim());
                }

                // Only reached when every online record was processed without an exception.
                accessMain.treeRenderer(false);
            }
            else
            {
                accessMain.treeReload();
                HashMap user_table=SendUserDetail.user_list;
                Iterator it=user_table.keySet().iterator();
                List alist=null;
                // Collects "UNAME@HNAME" of each matching online user so the offline pass below
                // can skip them.
                alist=new ArrayList(5);
                while(it.hasNext())
                {
                    try
                    {
                        UserRecord user_obj=(UserRecord)user_table.get(it.next());
                        String name=user_obj.DNAME.toLowerCase();
                        // Only the record's name is lowercased. For example, search text "al"
                        // matches DNAME "Alice" ("alice"), while "Al" matches nothing.
                        if (name.startsWith(displayname))
                        {
                            alist.add(user_obj.UNAME+"@"+user_obj.HNAME);
                            // The parent defaults to GNAME here. Sort value 2 switches it to
                            // gender and 3 to "Online Users", so 1 or any other value keeps the
                            // group. This differs from the full rebuild, where only 1 selects the
                            // group.
                            DefaultMutableTreeNode parent=new DefaultMutableTreeNode(user_obj.GNAME);
                            if(GlobalVar.sort==2)
                            {  if(user_obj.GENDER.equalsIgnoreCase("M")) parent=new DefaultMutableTreeNode("MALE");
                               else parent=new DefaultMutableTreeNode("FEMALE");
                            }
                            else if(GlobalVar.sort==3)
                            {  parent=new DefaultMutableTreeNode("Online Users");
                               }
                            DefaultMutableTreeNode child;
                            if(GlobalVar.SERVER_ID==1)
                            {
                                child=new DefaultMutableTreeNode(user_obj.DNAME+"^"+user_obj.IP);
                                accessMain.Tree_Sort(parent,child);
                            }
                            else
                            {
                                child=new DefaultMutableTreeNode(user_obj.DNAME+"^"+user_obj.L_UID);
                                accessMain.Tree_Sort(parent,child);
                            }
                        }
                    }catch(Exception error){}
                }

                
                HashMap OffLineHash=SendUserDetail.OffLineHash;
                if(!OffLineHash.isEmpty())
                {
                    DefaultMutableTreeNode offline = new DefaultMutableTreeNode("[Offline Users]");
                    Iterator Enum = OffLineHash.keySet().iterator();
                    DefaultMutableTreeNode offchild = null;;
                    while(Enum.hasNext())
                    {
                        try
                        {
                            OfflineRecord rec=(OfflineRecord)OffLineHash.get(Enum.next().toString().trim());
                            if(rec.VISIBLE)
                            {
                                // Built without "@" when HNAME is empty. The alist entries always
                                // contain "@", so such a user is never skipped here.
                                String userathost="";
                                if(rec.HNAME.equals(""))
                                    userathost = rec.UNAME;
                                else
                                    userathost = rec.UNAME+"@"+rec.HNAME;
                                if(!alist.contains(userathost))
                                {
                                    // Reset for each record so that a non-matching record does not
                                    // re-add the previous record's node.
                                    offchild = null;
                                    if(rec.DNAME.equals(""))
                                    {
                                        String str=userathost.toLowerCase();
                                        // Without a DNAME, the prefix is tested against the
                                        // lowercased user@host text, and that text is both label
                                        // and id.
                                        if(str.startsWith(displayname))
                                        {
                                            offchild = new DefaultMutableTreeNode(userathost+"^S#"+userathost);
                                        }
                                    }
                                    else
                                    {
                                        String str=rec.DNAME.toLowerCase();
                                        if(str.startsWith(displayname))
                                            offchild = new DefaultMutableTreeNode(rec.DNAME+"^S#"+userathost);
                                    }
                                    if(offchild!=null)
                                        accessMain.Tree_Sort(offline, offchild);
                                }
                            }
                        }catch(Exception e){}
                    }
                }
            }
        }catch(Exception e){}
        finally
        {
            // Runs on every path, including after a swallowed exception, so the tree is always
            // expanded with whatever nodes were added.
            accessMain.treeExpand(true);
        }
    }
}

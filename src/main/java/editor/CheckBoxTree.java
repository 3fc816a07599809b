package editor;

import groupChat.GroupForm;
import groupChat.ProcessGCT;
import groupChat.ServerUsers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

/**
* This Class creates a tree of online users
* By selecting the checkbox of the online users you can send notes to
* the selected users
*/
public class CheckBoxTree extends JFrame {
	static final long serialVersionUID = 0L;
	static DefaultTreeModel m_model;
	static DefaultMutableTreeNode group;//the node object of the tree
	static ArrayList userlist;
	static JTree tree;
	private MainInterface accessMain;
	
	public CheckBoxTree(DefaultMutableTreeNode root,MainInterface accessMain) {
		super("Select users - Send Notes - OMessenger");
		this.accessMain=accessMain;
		userlist = new ArrayList();
		//set the current DefaultMutableTreeNode into the Checknode
		group = new CheckNode(root.toString().trim());
		m_model = new DefaultTreeModel(group);
		int cc=0;
		//check whether the DefaultMutableTreeNode contains offline users
		if(root.getLastChild().toString().trim().equalsIgnoreCase("[Offline Users]")) {
			//decrement the group count if the offline users group is present in the DefaultMutableTreeNode
			cc = root.getChildCount() - 1;
		} else {
			//set the group count of the users
			cc = root.getChildCount();
		}
		for (int i=0;i<cc;i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
			//add the node to the checknode
			DefaultMutableTreeNode parent = new CheckNode(node.toString().trim());
			// insertNodeInto has already made parent the last child, so group.add only re-adds it
			// at the same last position.
			m_model.insertNodeInto(parent,group,group.getChildCount());
			group.add(parent);
			for (int j=0; j<node.getChildCount();j++) {
				DefaultMutableTreeNode child = new CheckNode(node.getChildAt(j).toString().trim());
				m_model.insertNodeInto(child, parent, parent.getChildCount());
				parent.add(child);
			}
		}
		tree = new JTree(m_model);
		tree.setCellRenderer(new CheckRenderer());
		//hide the tree lines
		tree.putClientProperty("JTree.lineStyle", "None");
		tree.addMouseListener(new NodeSelectionListener(tree));
		JScrollPane sp = new JScrollPane(tree);
		// getRowCount grows as rows open, so this single pass also expands the rows it reveals,
		// down to every user.
		for (int i=0; i<tree.getRowCount();i++) {
			//open the tree
			tree.expandRow(i);
		}
		//call to the timer
		new treeTimer();
		JButton ok = new JButton("Ok");
		ok.setPreferredSize(new Dimension(80,30));
		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80,30));
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p1.add(ok);
		p1.add(cancel);
		//design the page layout
		getContentPane().add(sp,BorderLayout.CENTER);
		getContentPane().add(p1,BorderLayout.SOUTH);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//hide the form
				setVisible(false);
			}
		});
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//call to the method to send the notes
				new CheckboxSelection().sendNotes();
				//hide the form
				setVisible(false);
			}
		});
		// Scrolling reinstalls the renderer so the rows that come into view are drawn afresh.
		sp.addMouseWheelListener(new MouseWheelListener(){
			public void mouseWheelMoved(MouseWheelEvent mwe){
				tree.setCellRenderer(new CheckRenderer());
			}
		});
	}
	/**
	* The following method is to change the state of the tree as per the situation
	* This is to remove and add the Status in the tree 
	*/
	public void ChangeState(String parent,String child ,String status) {
		int c = group.getChildCount();
		for (int i=0;i<c;i++) {
			if(group.getChildAt(i).toString().trim().equalsIgnoreCase(parent.trim())) {
				//get the group node
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)group.getChildAt(i);
				int count = node.getChildCount();
				for (int j=0;j<count;j++) {
					String str = node.getChildAt(j).toString().trim();
					// The display name is the text before the first "(": "Ann(Away)" gives "Ann".
					// A label with no tokens (empty, or only "(") is used whole.
					StringTokenizer token = new StringTokenizer(str,"(");
					String dname = "";
					if(token.countTokens() == 0) {
						//set the Dname
						dname = str;
					} else {
						//set the Dname
						dname = token.nextToken();
					}
					if(dname.trim().equalsIgnoreCase(child.trim())) {
						// An empty status gives " Ann"; "Busy" gives " Ann(Busy)". Every matching
						// user in every matching group is relabelled. setUserObject fires no model
						// event here, so the new label appears on the next repaint.
						if(status.trim().equals("")) {
							DefaultMutableTreeNode childnode = (DefaultMutableTreeNode)node.getChildAt(j);
							//set the Dname
							childnode.setUserObject(" "+dname);
						} else {
							DefaultMutableTreeNode childnode = (DefaultMutableTreeNode)node.getChildAt(j);
							//set the Dname
							childnode.setUserObject(" "+dname+"("+status.trim()+")");
						}
					}
				}
			}
		}
	}
	/**
	* This method is to delete the node from the tree if exists
	*/
	public void deleteNode(String grname,String usname) {
		int c = group.getChildCount();
		nextGroup: for (int i=0;i<c;i++) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)group.getChildAt(i);
			// The group name is compared untrimmed, but case is ignored.
			if(parent.toString().trim().equalsIgnoreCase(grname)) {
				//if root group has no users then remove that group from the tree
				if(parent.getChildCount() == 0) {
					//remove the node
					m_model.removeNodeFromParent(parent);
					c--;
					i--;
				} else {
					int count = parent.getChildCount();
					for (int j=0;j<count;j++)
					{
						DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(j);
						String dname = "";
						//create the StringTokenizer object for parsing the DefaultMutableTreeNode
						StringTokenizer token = new StringTokenizer(child.toString().trim(),"(");
						if(token.countTokens() == 0) {
							//set the Dname
							dname = child.toString().trim();
						} else {
							//set the Dname
							dname = token.nextToken();
						}
						if(dname.trim().equalsIgnoreCase(usname.trim())) {
							//remove the node from the tree
							m_model.removeNodeFromParent(child);
							//remove the group from the tree when its last user is gone
							if(parent.getChildCount() == 0) {
								m_model.removeNodeFromParent(parent);
								c--;
								i--;
							}
							//set the Checkbox to the tree
							tree.setCellRenderer(new CheckRenderer());
							// Only the first matching user in a group is removed. The loop leaves
							// before the shifted indices are read again.
							continue nextGroup;
						}
					}
				}
			}
		}
	}
	/**
	* This method is to insert the node if the user added in the tree
	*/
	public void insertNode(String parentName,String childName) {
		//create the new node object of tree
		DefaultMutableTreeNode parent = new CheckNode(parentName);
		DefaultMutableTreeNode child = new CheckNode(childName);
		// flag marks that the group exists; iflag marks that the child was placed before a later
		// sibling.
		int flag=0;
		//insert the child node in the tree
		int iflag=0;
		int count = group.getChildCount();
		for (int i=0;i<count;i++)
		{
			DefaultMutableTreeNode childnode = (DefaultMutableTreeNode)group.getChildAt(i);
			if(childnode.toString().trim().equalsIgnoreCase(parent.toString().trim())) {
				flag = 1;
				int c = childnode.getChildCount();
				for (int j=0;j<c;j++) {
					if(child.toString().trim().equalsIgnoreCase(childnode.getChildAt(j).toString().trim())) {
						iflag=1;
						break;
					}
					// Children are kept in case-insensitive alphabetical order. With "Ann" and
					// "Cid", "Bob" is inserted at index 1.
					if(childnode.getChildAt(j).toString().trim().compareToIgnoreCase(child.toString().trim()) > 0) {
						//add the node object to the childnode
						m_model.insertNodeInto(child,childnode,j);
						iflag=1;
						break;
					}
				}
				if(iflag==0) {
					//add the node to the childnode
					m_model.insertNodeInto(child,childnode,childnode.getChildCount());
				}
				break;
			}
		}
		if(flag == 0) {
			iflag=0;
			// The child is attached before the group enters the model, so one insert event carries
			// both.
			parent.add(child);
			int c = group.getChildCount();
			for(int i=0;i<c;i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)group.getChildAt(i);
				// New groups follow the same alphabetical order among the top-level groups.
				if(node.toString().trim().compareToIgnoreCase(parent.toString().trim())>0) {
					iflag=1;
					//add the parent node to the group
					m_model.insertNodeInto(parent,group,i);
					break;
				}
			}
			if(iflag == 0) {
				//add the parent node into the group
				m_model.insertNodeInto(parent,group,group.getChildCount());
			}
			//get the tree rows
			for (int i=0; i<tree.getRowCount();i++)
			{
				//open the tree node
				tree.expandRow(i);
			}
		}
	}
	class NodeSelectionListener extends MouseAdapter {
		JTree tree;
		// constructor for the NodeSelectionListener class
		NodeSelectionListener(JTree tree) {
			this.tree=tree;
		}
	
		public void mouseClicked(MouseEvent e)
		{
			//get the pointing coordinates of x and y axis
			int x=e.getX();
			int y=e.getY();
			//get the Row for the currently pointing cursor in the tree
			int row = tree.getRowForLocation(x,y);
			//get the Path for the currently pointing cursor in the tree
			TreePath path = tree.getPathForRow(row);
			if(path != null) {
				// Every row is a CheckNode because only CheckNodes are built into this model.
				CheckNode node = (CheckNode)path.getLastPathComponent();
				// A node with no children counts as a user, and its label goes into userlist as it
				// stands.
				if(node.getChildCount() == 0) {
					boolean isSelected = !node.isSelected();
					node.setSelected(isSelected);		
					if(node.isSelected) {
						//add the selection if the CheckBox is selected
						new CheckboxSelection().addSelection(node.toString().trim());
					} else {
						//remove the selection if the CheckBox is deselected
						new CheckboxSelection().removeSelection(node.toString().trim());
					}
					((DefaultTreeModel)tree.getModel()).nodeChanged(node);
					//refresh the tree component
					tree.revalidate();
					//repaint the tree component
					tree.repaint();
				} else {
					boolean isSelected = !node.isSelected();
					node.setSelected(isSelected);
					for (int i=0;i<node.getChildCount();i++) {
						//get the child node from the parent node
						CheckNode node1 = (CheckNode)node.getChildAt(i);
						isSelected = node1.isSelected();
						node1.setSelected(isSelected);
						if(node1.isSelected) {
							//add the selection if the CheckBox is selected
							new CheckboxSelection().addSelection(node1.toString().trim());
						} else {
							//remove the selection if the CheckBox is deselected
							new CheckboxSelection().removeSelection(node1.toString().trim());
						}
						((DefaultTreeModel)tree.getModel()).nodeChanged(node1);
						//refresh the tree component
						tree.revalidate();
						//repaint the tree component
						tree.repaint();
					}
				}
			}
		}
	}
	
	class CheckboxSelection {
		/**
		* This method is to add the selected user in the ArrayList
		*/
		public void addSelection(String name) {
			//add the user to the ArrayList
			if(!userlist.contains(name)) {
				userlist.add(name);
			}
		}
		/**
		* This method is to remove the selected user from the ArrayList
		*/
		public void removeSelection(String name) {
			//remove the user from the ArrayList
			if(userlist.contains(name)) {
				userlist.remove(name);
			}
		}
		/**
		* This method is to send notes to the selected users
		*/
		public void sendNotes() {
			// The note file is read from user.home/OMessenger/Notes/<name>.nte. On Windows, "My
			// Documents" sits between user.home and OMessenger.
			String fname = accessMain.getNoteName();
			String msg = "";
			String osname = System.getProperty("os.name");
			FileInputStream fis = null;
			String ip = GlobalVar.ip.trim();
			try {
				if(osname.trim().startsWith("Windows")) {
					//set the FileInputStream
					fis = new FileInputStream(System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger" + File.separator+ "Notes" + File.separator + fname+".nte");
				} else {
					fis = new FileInputStream(System.getProperty("user.home") + File.separator + "OMessenger" + File.separator + "Notes" + File.separator + fname+".nte");
				}
				//declare the temporary byte array
				byte [] buf = new byte[fis.available()];
				fis.read(buf);
				//get the permanent filename and the content from file
				String content = new String(buf);
				
				// The file is split on "|". The second field is the message, and the first is
				// skipped.
				StringTokenizer token = new StringTokenizer(content,"|");
				//bypass the first token
				token.nextToken();
				msg = token.nextToken();
			} catch(Exception e) {
				// If the file is missing, fis is still null, close fails, and the error is
				// swallowed. msg then stays empty, and nothing is sent.
				try {
					fis.close();
				} catch (Exception ee) {
				}
			} finally {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			// One selected user opens a single chat. Any other count starts a group chat.
			if(!msg.trim().equals("")) {
				int id = GlobalVar.SERVER_ID;
				if(userlist.size() == 1) {
					// Selected labels must have the form "name^key". The part after "^" is the
					// lookup key into SendUserDetail.user_list, and a label without "^" throws
					// here.
					String username = userlist.get(0).toString().trim();
					StringTokenizer token = new StringTokenizer(username,"^");
					//bypass 0th token
					token.nextToken().trim();
					String key=token.nextToken().trim();//set the key
					UserRecord user_obj=SendUserDetail.user_list.get(key);
					//declare the chatframe object
					ChatFrame obj;
					// For SERVER_ID 1 frames are keyed by the user's IP. For other ids they are
					// keyed by the user key.
					if(id != 1) {
						// The user key splits on "_" into the id parts passed to send2server.
						String l_uid[]=key.split("_");
						if (!GlobalVar.FormObj.containsKey(key.trim())) {
							//initialize the chatframe object
							obj=new ChatFrame(user_obj.DNAME,key.trim(),user_obj.PORT,"Open Normal",user_obj.GNAME,false,0,accessMain);
							//add the chatframe object
							GlobalVar.FormObj.put(key.trim(),obj);
							//call to the formDesign
							obj.formDesign(false);
						} else {
							obj=(ChatFrame)GlobalVar.FormObj.get(key.trim());
							obj.setVisible(true);
						}
						obj.currentKey=obj.currentUser;
						if(id == 2) {
							//set document to the main editor pane
							obj.setEditorKit(msg,GlobalVar.dname,accessMain.getLSObject().Server_Key.trim());
							if(user_obj.SERVER.equals("true")) {
								//send the message to server
								obj.send2server(msg.trim(),0,accessMain.getLSObject().Server_Key.trim(),false,l_uid,false);
							} else {
								if(accessMain.getLSObject().loc_server) {
									//send the message to server
									obj.send2server(msg.trim(),0,accessMain.getLSObject().Server_Key.trim(),false,l_uid,true);
								} else {
									String tmpstr=user_obj.IP;
									//get the actual ip
									String sendip=tmpstr.substring(1,tmpstr.length()); 
									obj.msg_div(msg.trim(),0,sendip,user_obj.PORT,accessMain.getLSObject().Server_Key.trim());
								}
							}
						} else if (id == 3) {
							obj.setEditorKit(msg,GlobalVar.dname,GlobalVar.rs_obj.remoteKey.trim());
							obj.send2server(msg.trim(),0,GlobalVar.rs_obj.remoteKey,true,l_uid,false);
						}
					} else {
						try {
							String userIp = user_obj.IP;
							/* getting the real ip from the original ip containing ip with special character(K) */
							String address = userIp.substring(1,userIp.length());
							// Frames opened here are stored under the IP including its prefix.
							if (!GlobalVar.FormObj.containsKey(userIp)) {
								//initialize the chatframe object
								obj=new ChatFrame(user_obj.DNAME,userIp,user_obj.PORT,"Open Normal",user_obj.GNAME,false,0,accessMain);
								//add the chatframe object
								GlobalVar.FormObj.put(userIp,obj);
								//call to the formDesign
								obj.formDesign(false);
							} else {
								obj=(ChatFrame)GlobalVar.FormObj.get(userIp);
							}
							obj.currentKey=obj.currentUser;
							//set document to the main editor pane
							obj.setEditorKit(msg,GlobalVar.dname.trim(),"K"+GlobalVar.ip.trim());
							//send msg to the destination user
							obj.msg_div(msg.trim(),0,address,user_obj.PORT,"K" + GlobalVar.ip + ":14110");
						} catch(Exception c) {
							c.printStackTrace();
						}
					}
				} else {
					if(id != 1) {
						boolean flag = true;
						//create the Date class object
						Date dateobj=new Date();
						//set the SimpleDateFormat
						SimpleDateFormat formatter=new SimpleDateFormat("hh:mm:ssa");
						//set the format of date and time
						String time=formatter.format(dateobj);
						String key="";
						GroupForm obj = null;
						if(id == 2) {
							//set the key
							key = accessMain.getLSObject().Server_Key.trim() + "_" + time;
							//create the GroupForm object
							obj = new GroupForm(key,false,accessMain);
							//create the ServerUsers class object
							ServerUsers sobj=new ServerUsers();
							// Server_Key must contain "_". Its first part becomes the link_users
							// key and its second part the listed id.
							String u_id[]=accessMain.getLSObject().Server_Key.trim().split("_");
							//declare and set the Vector object
							java.util.Vector tmp_vec=new java.util.Vector();
							tmp_vec.add(u_id[1].trim());
							//add the Vector object into the Hashtable
							sobj.link_users.put(u_id[0].trim(),tmp_vec);
						} else if(id==3) {
							key = GlobalVar.rs_obj.remoteKey.trim() + "_" + time;
							obj = new GroupForm(key,accessMain);
							ServerUsers sobj=new ServerUsers();
							String u_id[]=GlobalVar.rs_obj.remoteKey.trim().split("_");
							sobj.remote_user.add(u_id[1].trim());
						}
						
						Vector key_vec = new Vector();
						String _ServerKey="";
						if(id == 2) {
							_ServerKey=accessMain.getLSObject().Server_Key.trim();
						} else {
							_ServerKey=GlobalVar.rs_obj.remoteKey;
						}
						int c=userlist.size();
						for (int i=0;i<c;i++) {
							String username = userlist.get(i).toString().trim();
							//create the StringTokenizer object
							StringTokenizer token = new StringTokenizer(username,"^");
							token.nextToken();
							//set the local key
							String user_key=token.nextToken().trim();
							// The sender's own key is skipped so the sender is not added as a
							// member.
							if(!_ServerKey.equalsIgnoreCase(user_key.trim())) {
								obj.sendRemoteGIV(user_key);
								key_vec.add(user_key);
								//set the user detail object
								UserRecord user_obj=SendUserDetail.user_list.get(user_key.trim());
								// The first member opens the group window and registers it under
								// key. Later members are only added to its tree.
								if(flag) {
									//add the GroupForm object of the Hashtable
									GlobalVar.FormObj.put(key.trim(),obj);
									// sort 1 groups members by their group name, and sort 2 by
									// gender ("M" gives MALE, anything else FEMALE). Any other
									// value puts everyone under "Online Users".
									if (GlobalVar.sort == 1) {
										obj.ChatWindow(user_obj.DNAME, user_obj.GNAME, 0,false, user_obj.L_UID);
									} else if (GlobalVar.sort == 2) {
										if (user_obj.GENDER.equalsIgnoreCase("M")) {
											obj.ChatWindow(user_obj.DNAME, "MALE", 0,false, user_obj.L_UID);
										} else {
											obj.ChatWindow(user_obj.DNAME, "FEMALE", 0,false, user_obj.L_UID);
										}
									}
									else {
										obj.ChatWindow(user_obj.DNAME, "Online Users", 0,false, user_obj.L_UID);
									}
									//set flag to false
									flag = false;
								} else {
									if (GlobalVar.sort == 1) {
										obj.addTree(user_obj.GNAME, user_obj.DNAME + "^" + user_obj.L_UID);
									} else if (GlobalVar.sort == 2) {
										if (user_obj.GENDER.equalsIgnoreCase("M")) {
											obj.addTree("MALE", user_obj.DNAME + "^" + user_obj.L_UID);
										} else {
											obj.addTree("FEMALE", user_obj.DNAME + "^" + user_obj.L_UID);
										}
									}
									else {
										obj.addTree("Online Users", user_obj.DNAME + "^" + user_obj.L_UID);
									}
								}
							}
						}
						obj.sendGCT(msg);
					} else {
						//declare and create the Hashtable object
						Hashtable htable = new Hashtable();
						//declare the ServerUsers object
						ServerUsers s_obj=new ServerUsers();
						int c=userlist.size();
						for (int i=0;i<c;i++) {
							String temp = userlist.get(i).toString().trim();
								//create the StringTokenizer object
							StringTokenizer token = new StringTokenizer(temp,"^");
							token.nextToken();
							//set the key
							String node_key=token.nextToken().trim();
							// This host's own "K"+ip entry is left out. A user whose record lookup
							// fails is skipped silently.
							if(!node_key.trim().equalsIgnoreCase("K"+GlobalVar.ip.trim())) {
								try {
									java.util.Vector userdetail;
													//get the user detail from the Hashtable
									UserRecord user_obj=SendUserDetail.user_list.get(node_key.trim());
									//declare and create the object of the Vector
									userdetail=new java.util.Vector();
									//add the object to the vector
									userdetail.add(user_obj.DNAME);
									//add the object to the vector
									userdetail.add(user_obj.GNAME);
									//add the object to the vector
									userdetail.add(String.valueOf(user_obj.PORT));
									//add the object to the vector
									userdetail.add(user_obj.GENDER);
									// Members are keyed by IP, so two selected entries with the
									// same IP end up as one member.
									htable.put(user_obj.IP,userdetail);
								} catch (Exception e) {
								}
							}
						}
						//create the Date class object
						Date dateobj=new Date();
						//set the SimpleDateFormat
						SimpleDateFormat formatter=new SimpleDateFormat("hh:mm:ssa");
						//set the format of date and time
						String time=formatter.format(dateobj);
						// The group key joins this host's prefixed address, the fixed port 14110
						// and the time.
						String key="K"+ip+":14110"+"-"+time;
						//add the ServerUsers object into the Hashtable
						GlobalVar.GroupUsers.put(key,s_obj);
						boolean flag = true;
						Enumeration keys=htable.keys();
						int c1=htable.size();
						for (int i=0;i<c1;i++) {
							String groupaddress=ip.trim()+":14110,";
							String address=keys.nextElement().toString().trim();
							Vector vector=(Vector)htable.get(address);
							String username=vector.get(0).toString().trim();
							String groupname=vector.get(1).toString().trim();//get the groupname from the vector
							String port=vector.get(2).toString().trim();//get the port number from the vector
							String gender=vector.get(3).toString().trim();
							// The Hashtable is not changed between the two enumerations, so both
							// walk its keys in the same order, and position j here matches
							// position i in the outer loop. This lets i != j skip the member the
							// address list is being built for.
							Enumeration enumeration=htable.keys();
							for (int j=0;j<c1;j++)
							{
									if(i != j)
									{
									String tab_key=enumeration.nextElement().toString().trim();
									String sendip=tab_key.trim().substring(1,tab_key.length());
									Vector Note_vec=(Vector)htable.get(tab_key);
									groupaddress=groupaddress+sendip+":"+Note_vec.get(2).toString().trim()+",";
								}
								else
								{
									enumeration.nextElement();
								}
							}
							if(!s_obj.group_user.contains(address.trim()))
							{
								//add the user into the ArrayList
								s_obj.group_user.add(address.trim());
							}
							String sendip=address.substring(1,address.length());
							//set the GIV to send remote users
							String giv="@"+groupaddress+"<D<"+"K"+GlobalVar.ip.trim()+":14110"+"<D<"+key+"<D<"+"<D<"+sendip.trim()+":"+port+"<D<"+"<D<"+"<D<";
							//send the GIV to the remote users
							new SendUserDetail(accessMain).sendUser(sendip,giv,Integer.parseInt(port.trim()));
							// The first member creates the GroupForm and stores it in GChat. Later
							// members fetch it by the same key.
							if(flag) {
								//create the GroupForm object
								GroupForm obj=new GroupForm(key,false,accessMain);
								GlobalVar.GChat.put(key.trim(),obj);
								if (GlobalVar.sort == 1) {
									obj.ChatWindow(username, groupname, 0,false, address);
								} else if (GlobalVar.sort == 2) {
									if (gender.equalsIgnoreCase("M")) {
										obj.ChatWindow(username, "MALE", 0,false, address);
									} else {
										obj.ChatWindow(username, "FEMALE", 0,false, address);
									}
								}
								else {
									obj.ChatWindow(username, "Online Users", 0,false, address);
								}
								flag = false;
							} else {
								// catch the exception
								try {
									GroupForm obj=GlobalVar.GChat.get(key.trim());
									if (GlobalVar.sort == 1) {
										obj.addTree(groupname, username);
									} else if (GlobalVar.sort == 2) {
										if (gender.equalsIgnoreCase("M")) {
											obj.addTree("MALE", username);
										} else {
											obj.addTree("FEMALE", username);
										}
									}
									else {
										obj.addTree("Online Users", username);
									}
								} catch(Exception e) {
								}
							}
						}
						Enumeration enumkeys=htable.keys();
						// catch the exception occurs in this method
						try
						{
							String userAddress;
							//get the GroupForm from the hashtable
							GroupForm obj=GlobalVar.GChat.get(key.trim());
							ProcessGCT gct;
							// One ProcessGCT is kept per group key and reused if it already
							// exists.
							if(GlobalVar.gct_obj.containsKey(key))
							{
								//get the ProcessGCT object from the Hashtable
								gct=(ProcessGCT)GlobalVar.gct_obj.get(key);
							}
							else
							{
								//create the ProcessGCT object
								gct=new ProcessGCT(accessMain);
								GlobalVar.gct_obj.put(key,gct);
							}
							//put the sending text into the Hashtable
							gct.message.put("K"+GlobalVar.ip.trim(),msg);
							obj.setEditorKit("K"+GlobalVar.ip.trim());
							while(enumkeys.hasMoreElements())
							{
								Vector vector;
								try
								{
									userAddress=enumkeys.nextElement().toString().trim();
									//get the user vector from the Hashtable
									vector=(Vector)htable.get(userAddress);
									String port=vector.get(2).toString().trim();//get the port number
									String sendip=userAddress.substring(1,userAddress.length());
										// If the stored port is not a number, the default port
										// 14110 is used.
										try
									{
										//send the text to the group users
										obj.msg_div(msg,sendip,Integer.parseInt(port),"K"+GlobalVar.ip.trim()+":14110",key);
									}
									catch(NumberFormatException ne)
									{
										//send the text to the group users
										obj.msg_div(msg,sendip,14110,"K"+GlobalVar.ip.trim()+":14110",key);
									}
								} catch(Exception e) {
								}
							}
						} catch(Exception e) {
						}
					}
				}
			}
		}
	}
	public class treeTimer extends Thread {
		treeTimer() {
			// run only starts the Swing timer, which then fires on the event thread; this extra
			// thread ends right after.
			Thread t = new Thread(this);
			t.start();
		}
		public void run() {
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					tree.setCellRenderer(new CheckRenderer());
				}
			};
			final Timer timer = new Timer(2000, actionListener);
			timer.start();			
			CheckBoxTree.this.addComponentListener(new ComponentAdapter() {
				public void componentHidden(ComponentEvent ce) {
					timer.stop();
				}
				public void componentShown(ComponentEvent ce) {
					if(!timer.isRunning()) {
						timer.start();
					}
				}
			});
		}
	}
}

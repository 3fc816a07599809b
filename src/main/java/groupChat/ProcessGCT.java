/*
 * Waits for a group-chat transcript file to finish arriving, then opens or updates the group chat
 * window for it. init stores the message fields and the expected size. setFileName derives the
 * file path from the group key in ulist[2], and StartTimer begins a two-second poll. Once the file
 * holds at least flen bytes, the poll starts worker thread t. On its first pass, t's run builds a
 * GroupForm from the group's ServerUsers lists, and on every pass it applies font, editor content
 * and sound. The ServerUsers entries in GlobalVar.GroupUsers and the form map GlobalVar.GChat are
 * shared with other code, and init must run before the other methods because they read ulist,
 * gctTimer and t.
 */
package groupChat;

import editor.SendUserDetail;

import emotions.EmotionWin;

import fontDialog.SetFontStyle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import settings.Setting;

public class ProcessGCT extends Thread {
	
	/**
	 * Fields of one incoming message: index 0 is the text, 1 a key whose part before ':' looks up
	 * the sender, 2 the group key, 3 a font style argument, and an optional 4 that, when equal to
	 * "F", keeps the worker thread from starting.
	 */
	private String ulist[];
	private String filename;
	/**
	 * Byte count the transcript file must reach before it is treated as complete.
	 */
	private int flen;
	private Timer gctTimer;
	StyledDocument doc = new DefaultStyledDocument();
	/**
	 * Worker thread that runs this object's run; init creates it and the poll starts it.
	 */
	public Thread t;
	/**
	 * Message text collected per sender key (the part of ulist[1] before ':'); each init with flag
	 * set appends ulist[0] to that key's entry with no separator.
	 */
	public Hashtable message = new Hashtable();

	private MainInterface accessMain;
	
	public ProcessGCT(MainInterface accessMain) {
		this.accessMain = accessMain;
	}
	
	/**
	 * Runs every two seconds on the Swing event thread while gctTimer runs. With no filename it
	 * only stops the timer. If the file exists and available() reports at least flen bytes, it
	 * resets the group's file_length, starts t unless ulist[4] is "F", and stops the timer. A
	 * missing or short file leaves the timer running for the next tick.
	 */
	ActionListener gctListener = new ActionListener() {
		
		public void actionPerformed(ActionEvent ae) {
		
			try {
				if (filename==null) {
					gctTimer.stop();
				} else {
					File fpointer = new File(filename.trim());
					if (fpointer.exists()) {
						FileInputStream fis=null;
						try {
							fis = new FileInputStream(fpointer);
							// A file that has reached or grown past flen counts as complete.
							if (fis.available()>=flen) {
								ServerUsers s_obj = (ServerUsers)GlobalVar.GroupUsers.get(ulist[2].trim());
								s_obj.file_length=0;
								
								boolean cont = false;								
								// A message with fewer than five fields throws here; the catch
								// leaves cont false, so the thread is started.
								try {									
									if (ulist[4].trim().equals("F")) {
										cont = true;
									} 
								} catch (Exception ex) {
								}
								
								if (!cont) {
									t.start();
								}
								gctTimer.stop();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// If opening failed, fis is still null; the exception from close is
							// then ignored.
							try {
								fis.close();
							} catch (Exception e) {
							}
						}
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Stores the fields, creates a fresh worker thread and a stopped two-second timer. With flag
	 * set, the text is appended to message: sender "7:x" sending "hi" and then "yo" leaves "hiyo"
	 * under key "7".
	 */
	public void init(String ulist[],int flen,boolean flag) {
		this.ulist = ulist;
		this.flen = flen;
		t = new Thread(this);
		gctTimer = new Timer(2000, gctListener);
		if (flag) {
				String split_key[] = ulist[1].trim().split(":");
				if (message.containsKey(split_key[0].trim())) {
					String msg = (String) message.get(split_key[0].trim());
					msg += ulist[0].trim();
					message.put(split_key[0].trim(), msg);
				} else {
					message.put(split_key[0].trim(), ulist[0].trim());
				}
		}
	}
	
	public void setFileName() {		

		String fname="";
		String key = ulist[2].trim();
		int len = key.length();
		for (int i=0;i<len;++i) {
			char c = key.charAt(i);
			if (!(c=='.' || c=='-' || c==':' || c==' ')) {
				fname+=c;
			}
		}
		String osname = System.getProperty("os.name");
		if(osname.trim().startsWith("Windows")) {
			filename = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger"+File.separator+"GC"+fname.trim()+".rtf";
		} else {
			filename = System.getProperty("user.home")+File.separator+"OMessenger"+File.separator+"GC"+fname.trim()+".rtf";
		}
	}
	
	/**
	 * Calling this again while the poll is running has no effect.
	 */
	public void StartTimer() {
		if (!gctTimer.isRunning()) {
			gctTimer.start();
		}
	}
	
	/**
	 * Appends one chat entry to doc: a blue "<display name> Says" heading, then the message in the
	 * sender's stored font style after EmotionWin.setSmiley has processed it, then a newline.
	 * Failures while inserting are swallowed and can leave a partial entry.
	 */
	public synchronized void setStyleDocument(){
		
		String dname="";
		String user_key = "";
		String split_key[] = ulist[1].trim().split(":");
		user_key = split_key[0].trim();
		UserRecord user_obj = SendUserDetail.user_list.get(user_key);
		dname = user_obj.DNAME;
	
		try {			
			SimpleAttributeSet sample = new SimpleAttributeSet();
			StyleConstants.setForeground(sample, Color.BLUE);
			doc.insertString(doc.getLength(), dname.trim()+" Says\n      ", sample);
			
			SimpleAttributeSet attribute = (SimpleAttributeSet)GlobalVar.font_style.get(user_key);
			StyledDocument sdoc = new DefaultStyledDocument();
			sdoc.insertString(0, ulist[0].trim(), attribute);
			
			StyledDocument sdoc1=new EmotionWin().setSmiley(sdoc);		

			// Copies one character at a time so each keeps its own attributes from sdoc1,
			// including those setSmiley set; inserting the plain text would drop them.
			for (int j=0;j<sdoc1.getLength();++j) {
				Element element = sdoc1.getCharacterElement(j);							
				SimpleAttributeSet simple = new SimpleAttributeSet(element.getAttributes());					
				String str = sdoc1.getText(j,1);						
				doc.insertString(doc.getLength(),str , simple);
			}			
			doc.insertString(doc.getLength(), "\n", null);				
		} catch (Exception e) {
		}
	}

	/**
	 * Opens or updates the window for group ulist[2]. When no GroupForm is registered and frmFlag
	 * is false, it sets frmFlag and walks the member lists. The first member found creates the
	 * form, registers it in GChat and opens it with ChatWindow; later members are added with
	 * addTree as "displayname^id". The category is the user's group name when GlobalVar.sort is 1,
	 * MALE or FEMALE by gender when it is 2, and "Online Users" otherwise. The style, editor
	 * content and optional sound are then applied to the registered form.
	 */
	public synchronized void run() {
		
		int serverid = GlobalVar.SERVER_ID;
		// Instances with SERVER_ID other than 1 take members from link_users, remote_user and
		// others; server 1 uses group_user and identifies members by IP.
		if (serverid!=1) {
			
			if (!GlobalVar.GChat.containsKey(ulist[2].trim())) {
								
				ServerUsers s_obj = (ServerUsers)GlobalVar.GroupUsers.get(ulist[2].trim());
				s_obj.file_length = 0;
				if (!s_obj.frmFlag) {					
					s_obj.frmFlag=true;
					// Shared by all three loops below, so only one GroupForm is created per run,
					// whichever list yields the first member.
					boolean tmpflag=true;
					if (!s_obj.link_users.isEmpty()) {
						Hashtable userTab = s_obj.link_users;						
						Enumeration keys = userTab.keys();
						while (keys.hasMoreElements()) {
							String key = keys.nextElement().toString().trim();
							Vector vector = (Vector)userTab.get(key);
							for (int i=0;i<vector.size();++i)						
							{
								// Ids are prefixed with their host key, so key "3" and id "ann"
								// give "3_ann".
								String uid = key+"_"+vector.get(i).toString().trim();
								UserRecord user_obj = SendUserDetail.user_list.get(uid);
								if (tmpflag) {
									tmpflag=false;
									GroupForm obj = new GroupForm(ulist[2].trim(),accessMain);
									GlobalVar.GChat.put(ulist[2].trim(), obj);
									if (GlobalVar.sort==1) {
										obj.ChatWindow(user_obj.DNAME,user_obj.GNAME, 2, true, uid);
									} else if (GlobalVar.sort==2) {									
										if (user_obj.GENDER.equalsIgnoreCase("M")) {									
											obj.ChatWindow(user_obj.DNAME,"MALE", 2, true, uid);
										} else {
											obj.ChatWindow(user_obj.DNAME,"FEMALE", 2, true, uid);
										}
									} else {									
										obj.ChatWindow(user_obj.DNAME,"Online Users", 2, true, uid);
									}
								} else {
									// A member missing from user_list, or a failing addTree, is
									// skipped by the catch.
									try {
										GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());							
										if (GlobalVar.sort==1) {
											obj.addTree(user_obj.GNAME, user_obj.DNAME+"^"+uid);
										} else if (GlobalVar.sort==2) {
											if (user_obj.GENDER.equalsIgnoreCase("M")) {								
												obj.addTree("MALE", user_obj.DNAME+"^"+uid);
											} else {								
												obj.addTree("FEMALE", user_obj.DNAME+"^"+uid);
											}
										} else {								
											obj.addTree("Online Users", user_obj.DNAME+"^"+uid);
										}
									} catch (Exception e) {
									}
								}
							}
						}
					}
					if (!s_obj.remote_user.isEmpty()) {						
						ArrayList alist = s_obj.remote_user;						
						for (int i=0;i<alist.size();++i)						
						{
							// Remote users are looked up under host key "0".
							String uid = "0_"+alist.get(i).toString().trim();
							UserRecord user_obj = SendUserDetail.user_list.get(uid);
							if (tmpflag) {								
								tmpflag=false;
								GroupForm obj = new GroupForm(ulist[2].trim(),accessMain);
								GlobalVar.GChat.put(ulist[2].trim(), obj);
								if (GlobalVar.sort==1) {
									obj.ChatWindow(user_obj.DNAME,user_obj.GNAME, 2, true, uid);
								} else if (GlobalVar.sort==2) {									
									if (user_obj.GENDER.equalsIgnoreCase("M")) {									
										obj.ChatWindow(user_obj.DNAME,"MALE", 2, true, uid);
									} else {
										obj.ChatWindow(user_obj.DNAME,"FEMALE", 2, true, uid);
									}
								} else {									
									obj.ChatWindow(user_obj.DNAME,"Online Users", 2, true, uid);
								}
							} else {
								try {
									GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());								
									if (GlobalVar.sort==1) {
										obj.addTree(user_obj.GNAME, user_obj.DNAME+"^"+uid);
									} else if (GlobalVar.sort==2) {
										if (user_obj.GENDER.equalsIgnoreCase("M")) {								
											obj.addTree("MALE", user_obj.DNAME+"^"+uid);
										} else {								
											obj.addTree("FEMALE", user_obj.DNAME+"^"+uid);
										}
									} else {								
										obj.addTree("Online Users", user_obj.DNAME+"^"+uid);
									}
								} catch (Exception e) {
								}					
							}
						}
					}	
					
					if (!s_obj.others.isEmpty()) {					
						ArrayList alist = s_obj.others;					
						for (int i=0;i<alist.size();++i)						
						{
							// Entries carry extra data after ':'; only the part before it is the
							// user_list key and the tree id.
							String split_key[] = alist.get(i).toString().trim().split(":");
							UserRecord user_obj = SendUserDetail.user_list.get(split_key[0].trim());
							if (tmpflag) {								
								tmpflag=false;
								GroupForm obj = new GroupForm(ulist[2].trim(),accessMain);
								GlobalVar.GChat.put(ulist[2].trim(), obj);
								if (GlobalVar.sort==1) {
									obj.ChatWindow(user_obj.DNAME,user_obj.GNAME, 2, true, split_key[0].trim());
								} else if (GlobalVar.sort==2) {									
									if (user_obj.GENDER.equalsIgnoreCase("M")) {									
										obj.ChatWindow(user_obj.DNAME,"MALE", 2, true, split_key[0].trim());
									} else {
										obj.ChatWindow(user_obj.DNAME,"FEMALE", 2, true, split_key[0].trim());
									}
								} else {									
									obj.ChatWindow(user_obj.DNAME,"Online Users", 2, true, split_key[0].trim());
								}
							} else {
								try {
									GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());								
									if (GlobalVar.sort==1) {
										obj.addTree(user_obj.GNAME, user_obj.DNAME+"^"+split_key[0].trim());
									} else if (GlobalVar.sort==2) {
										if (user_obj.GENDER.equalsIgnoreCase("M")) {								
											obj.addTree("MALE", user_obj.DNAME+"^"+split_key[0].trim());
										} else {								
											obj.addTree("FEMALE", user_obj.DNAME+"^"+split_key[0].trim());
										}
									} else {								
										obj.addTree("Online Users", user_obj.DNAME+"^"+split_key[0].trim());
									}
								} catch (Exception e) {
								}					
							}
						}
					}
				}
			}			
			try {
				GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());
				try {
					new SetFontStyle(accessMain).setStyle(ulist[3].trim(),ulist[1].trim());
				} catch (Exception e) {
				}
				obj.setEditorKit(ulist[1].trim());				
				// Sound is on when the preference was never set.
				boolean b = Setting._pref.getBoolean("Sound",true);
				if (b) {
					obj.PlaySound();
				}
			} catch (Exception e) {
			}
			
		} else {
			try {
				if (!GlobalVar.GChat.containsKey(ulist[2].trim())) {
					ServerUsers s_obj = (ServerUsers)GlobalVar.GroupUsers.get(ulist[2].trim());
					if (!s_obj.frmFlag) {
						s_obj.file_length = 0;						
						Vector grouplist = s_obj.group_user;
						boolean tmpflag=true;
						s_obj.frmFlag=true;
						
						for (int i=0;i<grouplist.size();++i) {
							// Each member has its own try, so one unknown or failing entry does
							// not stop the rest.
							try {
								UserRecord user_obj = SendUserDetail.user_list.get(grouplist.get(i).toString().trim());
								String groupname = user_obj.GNAME;
								String displayname = user_obj.DNAME;
								if (tmpflag) {
									tmpflag=false;
									GroupForm obj = new GroupForm(ulist[2].trim(),accessMain);
									GlobalVar.GChat.put(ulist[2].trim(), obj);
									if (GlobalVar.sort==1) {
										obj.ChatWindow(displayname,groupname, 2, true, user_obj.IP);
									} else if (GlobalVar.sort==2) {									
										if (user_obj.GENDER.equalsIgnoreCase("M")) {									
											obj.ChatWindow(displayname,"MALE", 2, true, user_obj.IP);
										} else {
											obj.ChatWindow(displayname,"FEMALE", 2, true, user_obj.IP);
										}
									} else {									
										obj.ChatWindow(displayname,"Online Users", 2, true, user_obj.IP);
									}
								} else {
									try {
										GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());							
										if (GlobalVar.sort==1) {
											obj.addTree(groupname, displayname+"^"+user_obj.IP);
										} else if (GlobalVar.sort==2) {
											if (user_obj.GENDER.equalsIgnoreCase("M")) {								
												obj.addTree("MALE", displayname+"^"+user_obj.IP);
											} else {								
												obj.addTree("FEMALE", displayname+"^"+user_obj.IP);
											}
										} else {								
											obj.addTree("Online Users", displayname+"^"+user_obj.IP);
										}
									} catch (Exception e) {
									}					
								}
							} catch (Exception e) {
							}
						}						
					}
				}			
				
				// This path passes only the part of ulist[1] before ':' to setStyle and
				// setEditorKit, whereas the other path passes all of ulist[1].
				StringTokenizer st = new StringTokenizer(ulist[1].trim(),":");
				String add = st.nextToken().trim();
				try {
					GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());
					try {
						new SetFontStyle(accessMain).setStyle(ulist[3].trim(),add.trim());
					} catch (Exception e) {
					}
					obj.setEditorKit(add.trim());
					boolean b = Setting._pref.getBoolean("Sound",true);
					if (b) {
						obj.PlaySound();
					}
				} catch (Exception e) {
				}
			} catch (Exception ce) {
			}
		}
	}
}

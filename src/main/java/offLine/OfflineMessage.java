/*
 * Delivers a message typed in the offline form, and any attached files, to the receivers named in
 * a comma-separated address list. The constructor splits the attachment string into a folder and
 * file names. send() then matches each name against the online user table, the offline branch of
 * the main tree, local and global groups, or the Male/Female groups. Online receivers get the text
 * through a chat window and the files through the file-transfer classes. Offline receivers go
 * through SendOffline, which forwards to the server in mode 2 and otherwise appends to a
 * per-receiver file through SaveToLocal; both paths use the styled text built by WriteDocument.
 */
package offLine;

import Filter.lsproFilter;

import editor.ChatFrame;
import editor.SendUserDetail;
import editor.frmMail;

import fileTransfer.NormalFileSend;

import groupUser.SendLocalGroup;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.FileSend;
import serviceTool.SendFLN;
import serviceTool.SendMsg;
import serviceTool.SingleFileSend;

import settings.GroupUser;

public class OfflineMessage
{
	final long serialVersionUID = 0;
	/**
	 * Identifies this message: used to look up the frmMail form in GlobalVar.FormObj, to store the
	 * global-group payload, and inside group request strings.
	 */
	String key;
	String content;
	/**
	 * Raw attachment string: the first entry is a full path and later entries are names in the
	 * same folder, separated by semicolons; empty means no files.
	 */
	String 	fpath;
	String address;
	/**
	 * Folder of the first attachment, keeping its trailing separator; it stays null when fpath is
	 * blank.
	 */
	String path;
	/**
	 * Attributes applied to the message body in WriteDocument.
	 */
	AttributeSet set;
	ArrayList fileList;
	/**
	 * Online receivers already served; it is never cleared, so a later send() on the same object
	 * skips them too.
	 */
	public ArrayList keys;
	/**
	 * True for a status-change alert: every offline delivery then goes to SaveToLocal and the
	 * header text changes.
	 */
	boolean status;
	private MainInterface accessMain;
    
SendUserDetail userdetail;
	public OfflineMessage(String key,String content,AttributeSet set,String fpath,String address,boolean status,MainInterface accessMain)
	{
			fileList=new ArrayList();
		 	keys=new ArrayList();
			this.key=key;
			this.content=content;
			this.set=set;
			this.fpath=fpath;
			this.address=address;
			this.status=status;
			this.accessMain=accessMain;
    
  userdetail=new SendUserDetail(accessMain); 
			// fpath must not be null; a blank value skips parsing, leaving fileList empty.
			if(!fpath.trim().equals("")){
				try{
					// For "/home/u/a.txt;b.txt" the name a.txt has 5 chars, so path becomes
					// "/home/u/" and fileList becomes [a.txt, b.txt]; a parse failure keeps
					// whatever was added before it.
					StringTokenizer tokenizer=new StringTokenizer(fpath,";");
					String first_file=tokenizer.nextToken().trim();
					File file=new File(first_file);
					int len=file.getName().length();
					path=first_file.substring(0,first_file.length()-(len));
					fileList.add(file.getName().trim());
					while(tokenizer.hasMoreTokens()){
						fileList.add(tokenizer.nextToken().trim());
					}
				}
				catch(Exception e){
				}
			}
	}	
	
	public void send()
	{
		//Logic To Send Message with key as it's identification
		StringTokenizer token= new StringTokenizer(address,",");
		Vector vec=new Vector();
		while(token.hasMoreTokens())
			vec.add(token.nextToken().trim());
		
		// Own key, used to skip the sender: mode 1 uses "K" plus the local IP, mode 2 the LS
		// server key, any other mode the remote key.
		String current_key="";
		if(GlobalVar.SERVER_ID==1)
			current_key="K"+GlobalVar.ip.trim();
		else if(GlobalVar.SERVER_ID==2)
			current_key=accessMain.getLSObject().Server_Key.trim();
		else
			current_key=GlobalVar.rs_obj.remoteKey.trim();
		// In alert mode each name is matched by display name among visible online records, and the
		// match is handled as an offline delivery.
		if(status){//For Status Changed Alert Message
			for(int i=0;i<vec.size();i++){
				String name=vec.get(i).toString().trim(); //Display Name as Key
        HashMap user_table=SendUserDetail.user_list;
        Iterator en=user_table.keySet().iterator();				
				while(en.hasNext()){
          UserRecord user_obj=(UserRecord)user_table.get(en.next());
          boolean visible=true;
          if(GlobalVar.lspro)
						visible=new lsproFilter().isVisible(user_obj.GNAME);                
          if(!visible)
            continue;
          String displayname=user_obj.DNAME;
          String receiverkey=user_obj.L_UID;
          if(GlobalVar.SERVER_ID==1)
            receiverkey=user_obj.IP;
          if(!current_key.equalsIgnoreCase(receiverkey))
          				if(displayname.equalsIgnoreCase(name.trim())){
								// Only the first matching record per name is used.
								SendOffline((user_obj.UNAME+"@"+user_obj.HNAME));
								break;
							}
                    
				}				
			}
		}
		else if(!vec.contains("All Users") && !vec.contains("All offline Users")){
			outer:for(int i=0;i<vec.size();i++){
				boolean flag=true;
				String name=vec.get(i).toString().trim(); //Display Name as Key
				int child_count=accessMain.GetChildCount();
				// The last child of the main tree is read as the offline list; each entry's text
				// holds the user@host key after the "^S#" marker.
				DefaultMutableTreeNode node=accessMain.GetChild(child_count-1);
				int c=node.getChildCount();
				for(int j=0;j<c;j++){
					try{
						String nodeVal=node.getChildAt(j).toString().trim();
						int pos=nodeVal.indexOf("^S#");
						String userathost=nodeVal.substring(pos+3,nodeVal.length());
						// A key missing from OffLineHash gives a null record, which throws and
						// skips this entry.
						OfflineRecord rec=(OfflineRecord)SendUserDetail.OffLineHash.get(userathost.trim());
						if(rec.DNAME.equalsIgnoreCase(name.trim())){
							flag=false;
                    				frmMail formobj=(frmMail)GlobalVar.FormObj.get(key);
							// A non-empty user_host_ list on the mail form limits delivery to the
							// offline users it contains; an empty list lets every display-name
							// match through.
							if(!formobj.user_host_.isEmpty()){
								if(formobj.user_host_.contains(userathost.trim()))
									SendOffline(userathost.trim());
							}
							else
								SendOffline(userathost.trim());
							
						}	
					}
					catch(Exception e){}
				}				
				// Still true only when no offline user carried this display name.
				if(flag){
					if(name.equalsIgnoreCase("MALE") || name.equalsIgnoreCase("FEMALE")){ //  Males/Females Group
            					Iterator userKeys=SendUserDetail.user_list.keySet().iterator();
						if(name.equalsIgnoreCase("MALE")){
							while(userKeys.hasNext()){//Online Hash Traversal To Identify Males			
								try{
									String receiverkey=userKeys.next().toString().trim();	
                							if(!current_key.equalsIgnoreCase(receiverkey)){
										UserRecord user_obj=SendUserDetail.user_list.get(receiverkey);
										boolean visible=true;
										if(GlobalVar.lspro)
											visible=new lsproFilter().isVisible(user_obj.GNAME);
										if(user_obj.GENDER.equalsIgnoreCase("M") && visible){
											// Each online receiver is sent the message and files
											// once, however many names reach them.
											if(!keys.contains(receiverkey)){
												keys.add(receiverkey);
                              									SendOnlineMessage(receiverkey);
                              									SendOnlineFile(receiverkey);
                            								}
                         							}
									}
								}
								catch(Exception e){
								}
							}
						}
						else{//Females
							while(userKeys.hasNext()){//Online Hash Traversal To Identify Females			
								try{
									String receiverkey=userKeys.next().toString().trim();
                							if(!current_key.equalsIgnoreCase(receiverkey)){
										UserRecord user_obj=SendUserDetail.user_list.get(receiverkey);
										boolean visible=true;
										if(GlobalVar.lspro)
											visible=new lsproFilter().isVisible(user_obj.GNAME);
										if(user_obj.GENDER.equalsIgnoreCase("F") && visible){
											if(!keys.contains(receiverkey)){
												keys.add(receiverkey);
                              									SendOnlineMessage(receiverkey);
                              									SendOnlineFile(receiverkey);
                            								}
                         							}
									}
								}
								catch(Exception e){
								}
							}
						}
						
					}
					else{
						// A name with text after "(" is a local group: "Team (5)" splits into
						// "Team " and "5)", so "Team" is handed to SendLocalGroup.
						StringTokenizer tokenizer=new StringTokenizer(name,"(");
						if(tokenizer.countTokens()>1){
							flag=false;
              						new SendLocalGroup(accessMain).SendOffline(tokenizer.nextToken().trim(),key);
						}
						else{
							// Global-group members are resolved elsewhere, so the body and
							// attachment path are stored under key with the marker "Offline"
							// before the request goes out.
							Vector global_vec=new GroupUser(accessMain).getGlobalGroups(); 
							if(global_vec.contains(name.trim())){
								if(GlobalVar.SERVER_ID==3){
									Vector ggu_vec=new Vector();
									ggu_vec.add("Offline");
									ggu_vec.add(content);
									ggu_vec.add(fpath);
									userdetail.setGlobalGroup(key,ggu_vec);			
									// Request format: "9", remote key, group name and key, joined
									// by "<D<".
									String ggr="9"+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+name.trim()+"<D<"+key.trim();
									new SendMsg(accessMain).Pack(1,"",ggr,true,true,false);
								}
								else if(GlobalVar.SERVER_ID==2){
									Vector ggu_vec=new Vector();
									ggu_vec.add("Offline");
									ggu_vec.add(content);
									ggu_vec.add(fpath);
									userdetail.setGlobalGroup(key,ggu_vec);			
									// Mode 2 uses prefix "8" with the LS server key, packed with
									// the second flag false unlike mode 3.
									String ggu="8"+accessMain.getLSObject().Server_Key.trim()+"<D<"+name.trim()+"<D<"+key.trim();
									new SendMsg(accessMain).Pack(1,"",ggu,false,true,false);
								}
								else{
									Vector ggu_vec=new Vector();
									ggu_vec.add("Offline");
									ggu_vec.add(content);
									ggu_vec.add(fpath);
									userdetail.setGlobalGroup(key,ggu_vec);			
									// Other modes put the local IP with port 14110 in the request,
									// add a trailing delimiter and send it through SendUserDetail.
									String ggu="8"+GlobalVar.ip.trim()+":14110"+"<D<"+name.trim()+"<D<"+key.trim()+"<D<";
									userdetail.send(ggu);
								}
							}
							else{
          
            							// Fallback: the name is compared with each online user's
            							// display name and group name.
            							HashMap user_table=SendUserDetail.user_list;
								Iterator en=user_table.keySet().iterator();
								while(en.hasNext()){
                  UserRecord user_obj=(UserRecord)user_table.get(en.next());
                  String displayname=user_obj.DNAME;
                  String gname=user_obj.GNAME;
                  String receiverkey=user_obj.L_UID;
                  if(GlobalVar.SERVER_ID==1)
                    receiverkey=user_obj.IP;
                  if(!current_key.equalsIgnoreCase(receiverkey))
                  {	
										if(displayname.equalsIgnoreCase(name.trim())){
											flag=false;
                      if(!keys.contains(receiverkey)){
                        keys.add(receiverkey);
                        SendOnlineMessage(receiverkey);
                        SendOnlineFile(receiverkey);
                      }
                      // A display-name match ends the search for this name and moves to the next
                      // address.
                      continue outer;
										}
										else if(gname.equalsIgnoreCase(name.trim())){
											flag=false;
                      if(!keys.contains(receiverkey)){
                        keys.add(receiverkey);
                        SendOnlineMessage(receiverkey);
                        SendOnlineFile(receiverkey);
                      }
										}
                  }
								}
							}
						}
					}
				}
			}
		}
		else{//For All Users / All offline Users
			// Online part of "All Users": every online key except the sender's, deduplicated
			// through keys.
			if(vec.contains("All Users")){
        Iterator allUserKeys=SendUserDetail.user_list.keySet().iterator();
				while(allUserKeys.hasNext()){//Online Hash Traversal	
					String receiverkey=allUserKeys.next().toString().trim();//Receiver Key				
					if(!current_key.equalsIgnoreCase(receiverkey)){
						if(!keys.contains(receiverkey)){
							keys.add(receiverkey);
							SendOnlineMessage(receiverkey);
							SendOnlineFile(receiverkey);
						}
					}
				}				
			}
			// "All Users" reaches offline users as well as online ones. "All offline Users"
			// reaches only offline users.
			if(vec.contains("All Users") || vec.contains("All offline Users")){
				// Both broadcast labels then reach every entry of the offline list; a bad entry is
				// skipped by the catch.
				int child_count=accessMain.GetChildCount();
				DefaultMutableTreeNode node=accessMain.GetChild(child_count-1);
				for(int i=0;i<node.getChildCount();i++){
					try{
						String nodeVal=node.getChildAt(i).toString().trim();
						int pos=nodeVal.indexOf("^S#");
						String userathost=nodeVal.substring(pos+3,nodeVal.length());
						SendOffline(userathost.trim());//Offline User's Key
					}
					catch(Exception e){
					}
				}
			}
		}
			
	}
	
	/**
	 * skey must be in SendUserDetail.user_list; the text is sent through a new ChatFrame opened in
	 * normal mode, and only when the receiver's group passes the lspro filter.
	 */
	public void SendOnlineMessage(String skey){//Send Offline Message to Online User
		UserRecord user_obj=SendUserDetail.user_list.get(skey);
		boolean visible=true;
		if(GlobalVar.lspro)
			visible=new lsproFilter().isVisible(user_obj.GNAME);
		if(visible){
			ChatFrame obj=new ChatFrame(user_obj.DNAME,skey,user_obj.PORT,"Open Normal",user_obj.GNAME,false,0,accessMain);
			obj.SendCHT(0,content);
		}
	}
	
	/**
	 * Mode 1 sends straight to the receiver's IP and port with NormalFileSend, registered in
	 * FileSend.obj under the file name; other modes hand each file to SendFLN with the full path.
	 */
	public void SendOnlineFile(String skey){//Send Attached Files to Online User from Offline Form
		if(!fileList.isEmpty()){
			int c=fileList.size();
			for(int i=0;i<c;i++){	
				String fname=fileList.get(i).toString().trim();
				if(GlobalVar.SERVER_ID==1){
					UserRecord user_obj=SendUserDetail.user_list.get(skey);
					NormalFileSend file_obj=new NormalFileSend(user_obj.IP,user_obj.PORT,user_obj.DNAME,path+File.separator+fname,fname,false,accessMain);
					FileSend.obj.put(fname,file_obj);
				}
				else
					new SendFLN(skey,fname,(path+File.separator+fname),accessMain).send();
			}
		}
	}

	/**
	 * uname_hname is an offline key of the form user@host; alert messages and any mode other than
	 * 2 are written to disk instead of sent.
	 */
	void SendOffline(String uname_hname){//Offline Message sent through the server or saved in Local System
		if(status){
			SaveToLocal(uname_hname);
			return;
		}
		else{
			RTFEditorKit kit=new RTFEditorKit();
			if(GlobalVar.SERVER_ID==2){
				if(!this.content.trim().equals("")){
					try{
						OfflineRecord rec=(OfflineRecord)SendUserDetail.OffLineHash.get(uname_hname);
						String lkey=accessMain.getLSObject().Server_Key.trim();
						String lid=" ";
						try{
							// lid is the first char of the receiver's L_UID, or a space if that
							// fails, so it then matches only a server key starting with a space.
							lid=rec.L_UID.substring(0,1);
						}
						catch(Exception e){
						}
						Document d=WriteDocument(false);					
						// A receiver whose L_UID starts like the server key gets the document
						// written through the RTF kit; any other receiver gets its plain text.
						if(lkey.startsWith(lid)){
									ByteArrayOutputStream sw=new ByteArrayOutputStream();
									kit.write(sw,d,0,0);
								// With lspro the receiver is named L_UID_DNAME, otherwise
								// user@host@DNAME; 17 is passed as the message type.
								if(GlobalVar.lspro)
									new SendMLF(accessMain).ServerCHF(sw.toString().trim(),lkey,"",rec.L_UID+"_"+rec.DNAME,17,false);
								else
									new SendMLF(accessMain).ServerCHF(sw.toString().trim(),lkey,"",uname_hname+"@"+rec.DNAME,17,false);
						}
						else{
              				if(GlobalVar.lspro)
								new SendMLF(accessMain).ServerCHF(d.getText(0,d.getLength()),lkey,"",rec.L_UID+"_"+rec.DNAME,17,false);      
              		    else
								new SendMLF(accessMain).ServerCHF(d.getText(0,d.getLength()),lkey,"",uname_hname+"@"+rec.DNAME,17,false);
						}
					}
					catch(Exception e){
					}
				}
				if(!fpath.equals("")){
					try{
						OfflineRecord rec=(OfflineRecord)SendUserDetail.OffLineHash.get(uname_hname);	
						File f=new File(fpath);
						String filename=f.getName();
						// Transfer id is the current file counter, "~", the server key and "0";
						// the counter is bumped right after so each transfer gets a new id.
						String fkey=FileSend.fileid+"~"+accessMain.getLSObject().Server_Key.trim()+"0";
						FileSend.fileid++;
						SingleFileSend robj=new SingleFileSend(accessMain);
						// The sender is registered in FileSend.obj under its id before initialize
						// starts the transfer.
						FileSend.obj.put(fkey,robj);
						if(GlobalVar.lspro)
							robj.initialize(fpath,fkey,filename,true,"","",false,"F",rec.L_UID,true,false);
						else
							robj.initialize(fpath,fkey,filename,true,"","",false,"F",uname_hname+"@"+rec.DNAME,true,false);
					}
					catch(Exception e){
					}
				}			
			}
			else
			{
				SaveToLocal(uname_hname);
			}
		}
	}
	/**
	 * Appends the message, and copies the attachments, into a folder for this receiver under the
	 * user's home.
	 */
	void SaveToLocal(String uname_hname){//Offline Message Save in Local System
		RTFEditorKit kit=new RTFEditorKit();

		String uname=GlobalVar.uname.trim();
		String hname=GlobalVar.hname.trim();
		
		try{
			String path="",osname=System.getProperty("os.name");
			if(osname.trim().startsWith("Windows"))
				path=System.getProperty("user.home")+File.separator+ "My Documents"+File.separator+"OMessenger";
			else
				path=System.getProperty("user.home")+File.separator+"OMessenger";
		

			File file=new File(path.trim()+File.separator+"Offline");
			// mkdir creates one level only, so it relies on the OMessenger folder existing; a
			// failure here surfaces later as a caught exception.
			file.mkdir();
			String	filePath="";
			// Mode 3 adds the receiver's display name to the folder name, so the record must be in
			// OffLineHash or the whole save is skipped.
			if(GlobalVar.SERVER_ID==3){
				OfflineRecord rec=(OfflineRecord)SendUserDetail.OffLineHash.get(uname_hname);
				filePath=path.trim()+File.separator+"Offline"+File.separator+uname_hname+"@"+rec.DNAME+File.separator; //Last Folder with Separator
			}
			else
				filePath=path.trim()+File.separator+"Offline"+File.separator+uname_hname+File.separator; //Last Folder with Separator

			file=new File(filePath+uname+"@"+hname+".mes");
			Document d=null;
			// When the file can already be read, the header is left out so appended messages share
			// one header.
			if(file.canRead())
				d=WriteDocument(true);
			else
				d=WriteDocument(false);
			if(d!=null && !d.getText(0,d.getLength()).trim().equals("")){//Look for Empty
				file=new File(filePath);
				file.mkdir();
				// Opened in append mode, so earlier messages stay in the file.
				FileOutputStream fos=new FileOutputStream(filePath+uname+"@"+hname+".mes",true);
				kit.write(fos,d,0,d.getLength());
				fos.close();
			}
			if(!fpath.equals("")){
				for(int i=0;i<fileList.size();i++){
				FileOutputStream fos=null;
				FileInputStream fis=null;	
				try{	
					// this.path already ends with a separator, so the name is joined on directly.
					File f=new File(this.path+fileList.get(i).toString().trim());
					String filename=f.getName();

					fis=new FileInputStream(f);
					// The buffer is sized from available() and filled by one read call.
					byte buf[]=new byte[fis.available()];
					fis.read(buf);
					file=new File(filePath);
					file.mkdir();

					// Copies are saved beside the message with the prefix "File@D@".
					fos=new FileOutputStream(filePath+"File@D@"+filename.trim());
					fos.write(buf);
				}
				catch(Exception ex){
				}
				finally{
					// Each stream is closed in its own try, so a null or failing one does not stop
					// the other from closing.
					try{
						fos.close();
					}
					catch(Exception e){
					}
					try{
          					fis.close();
					}
					catch(Exception e){
					}
				}
				}

			}
		}
		catch(Exception e){
		}
	}

	/**
	 * Maps 1 to 12 to three-letter month names; any other value gives an empty string.
	 */
	public String monthCalculation(int month){
		String str="";
		if(month==1)
			str="Jan";
		else if(month==2)
			str="Feb";
		else if(month==3)
			str="Mar";
		else if(month==4)
			str="Apr";
		else if(month==5)
			str="May";	
		else if(month==6)
			str="Jun";
		else if(month==7)
			str="Jul";
		else if(month==8)
			str="Aug";
		else if(month==9)
			str="Sep";
		else if(month==10)
			str="Oct";
		else if(month==11)
			str="Nov";	
		else if(month==12)
			str="Dec";
		return str;	
	}
		
	/**
	 * flag true leaves out the header line; the posting time and body are always written.
	 */
	public Document WriteDocument(boolean flag){
			Document d=null;
			String uname=GlobalVar.uname.trim();
			String hname=GlobalVar.hname.trim();

		// Returns null when the content is blank, which SaveToLocal checks before writing.
		if(!content.trim().equals("")){ //Look For Empty Offline Message
			try{
				d=new DefaultStyledDocument();
				SimpleAttributeSet simple=new SimpleAttributeSet();
				StyleConstants.setFontSize(simple,13);
				if(!flag){//Do Not Write Header Message if Message Exists In Offline File

					StyleConstants.setForeground(simple,Color.green);
					if(status)
						d.insertString(d.getLength(),"Alert Message On Status Change from : "+GlobalVar.dname.trim()+"<"+uname+"@"+hname+">\n",simple);
					else
						d.insertString(d.getLength(),"Offline Message from : "+uname+"@"+hname+"\n",simple);
				}
				StyleConstants.setForeground(simple,Color.blue);
				GregorianCalendar cal=new GregorianCalendar();	
				// Calendar.MONTH counts from 0, hence the +1 before the lookup.
				String month=monthCalculation(cal.get(Calendar.MONTH)+1);
				int date=cal.get(Calendar.DATE);
				int year=cal.get(Calendar.YEAR);
				// HOUR is on a 12-hour clock from 0 to 11, so 0 is shown as 12.
				int hour=cal.get(Calendar.HOUR);
				if(hour==0)
					hour=12;
				int min=cal.get(Calendar.MINUTE);
				int sec=cal.get(Calendar.SECOND);
				int am_pm;
				String am="";
				am_pm=cal.get(Calendar.AM_PM);
				if(am_pm==0)
					am="AM";
 				else
					am="PM";

				// Minutes and seconds are not zero-padded, so seven minutes past shows as "7".
				String currentDay=month+" "+date+","+year+" "+hour+":"+min+":"+sec+" "+am;
				d.insertString(d.getLength(),"Posted Date : "+currentDay+"\n",simple);
				// The body keeps the sender's attributes rather than the blue header style.
				d.insertString(d.getLength(),content.trim(),set);	
			}
			catch(Exception e){
			}
		}
		return d;
	}
	
}

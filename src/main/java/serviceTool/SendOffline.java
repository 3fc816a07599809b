/*
 * Delivers messages and files that were queued on disk for a contact, and does it as soon as the
 * object is built. The constructor scans the Offline folder under the user's OMessenger directory
 * and processes each subfolder whose name matches the user record. In a folder it reads .mes chat
 * text, File@D@ attachments, .aml announcements, .oml mails and mlr files. Attachments go out
 * through SingleFileSend, SendFiles or NormalFileSend, and text goes through SendMLF or SendMLR.
 * Announcement and mail bodies wait behind one-second timers that poll the shared attachment maps,
 * and the processed files are then deleted.
 */
package serviceTool;

import announcement.SendFiles;

import editor.CAD;

import fileTransfer.NormalFileSend;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Timer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import mail.SendMLR;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.SendMLF;

public class SendOffline implements CAD{
	
	UserRecord user_obj;

	/**
	 * Filled by the last .aml parsed in Send(File,String) and read later by
	 * SendOfflineAnnouncement; message holds the plain text and msg the raw RTF slice.
	 */
	String key, lkey, message, announ_files, cdate, subject, msg;
	
	/**
	 * Mail counterparts filled from the last .oml parsed; mail_msg is plain text and priority is
	 * the text between the PRIORITY tags.
	 */
	String mail_msg, mail_date, mailSubject, mailfiles, priority;
	
	boolean remote;
	
	/**
	 * Each maps an attachment name to its absolute path, one for the current announcement and one
	 * for the current mail; the timers wait for these maps to be empty.
	 */
	Hashtable announcement_file, _mailfiles;
	
	Timer announcement_timer, mail_timer;
	
	/**
	 * Shared across instances and keyed by key; this class only removes the entry, either when the
	 * folder can't be read or after a body is sent while both attachment maps are empty.
	 */
	public static Hashtable offline_obj = new Hashtable();

	MainInterface accessMain;
	
	/**
	 * Construction runs the whole scan, so both maps must exist before Send() is called.
	 */
	public SendOffline(UserRecord user_obj, String key, String lkey, boolean remote,MainInterface accessMain){
		
		this.user_obj = user_obj;
		
		this.key = key;
		
		this.lkey = lkey;
		
		this.remote = remote;
		
		this.accessMain=accessMain;
		
		announcement_file = new Hashtable();
		
		_mailfiles = new Hashtable();
		
		Send();
		
	}

	/**
	 * Polled once a second while announcement attachments are outstanding; it sends the body only
	 * when announcement_file is empty, then stops the timer. This class never removes entries from
	 * that map.
	 */
	ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
			if(announcement_file.isEmpty()){
				SendOfflineAnnouncement();
				
				announcement_timer.stop();
			}
		}
	};
	
	/**
	 * Same polling for mail: the mail body is sent once _mailfiles is empty.
	 */
	ActionListener mailListener = new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
			if(_mailfiles.isEmpty()){
				SendOfflineMail();
				
				mail_timer.stop();
			}
		}
	};
	
	/**
	 * Finds the per-contact folders under Offline and hands each matching one to
	 * Send(File,String).
	 */
	public void Send(){
		
		String path = "";

		String osname = System.getProperty("os.name");
		
		// On Windows the data sits under My Documents; on other systems it sits directly under the
		// home directory.
		if(osname.trim().startsWith("Windows")){
			
			path = System.getProperty("user.home")+File.separator+"My Documents"+
			
			File.separator+"OMessenger";
		}
		else{
			path = System.getProperty("user.home")+File.separator+"OMessenger";
		}

		File f = new File(path.trim()+File.separator+"Offline"+File.separator);
		
	    File[] _offline_files = f.listFiles();
	    
	    // listFiles returns null if Offline is missing or unreadable, and then nothing is sent.
	    if(_offline_files != null){
		    
	    	int c = _offline_files.length;
	    	
			for(int j=0; j<c; j++){
				
				File file = _offline_files[j];
				
				String filename = file.getName();

				// Folder names are user@host or user@host@display name; "bob@lab@Bob" gives
				// user_host "bob@lab" and displayname "Bob". Any other part count leaves both
				// empty, and such folders never match.
				String[] split_file = filename.split("@");
				
				String user_host = "", displayname = "";
				
				if(split_file.length == 3){
					user_host = split_file[0].trim()+"@"+split_file[1].trim();
					displayname = split_file[2].trim();
				}
				else if(split_file.length == 2){
					user_host = split_file[0].trim()+"@"+split_file[1].trim();
				}
				// A folder matches on user@host, or on display name when the first L_UID part is
				// "0" or SERVER_ID is 3.
				String[] split_id = user_obj.L_UID.split("_");
				if(user_host.equalsIgnoreCase(user_obj.UNAME+"@"+user_obj.HNAME) || 
						(!displayname.equals("") && displayname.equalsIgnoreCase(user_obj.DNAME) && 
								(split_id[0].trim().equals("0") || GlobalVar.SERVER_ID == 3))){
					Send(file, path);
				}
			}
	    }
	}

	/**
	 * Each entry is handled inside its own try, so a failure on one file is swallowed and the loop
	 * goes on. Pending chat text and File@D@ attachments are sent after the loop, and then every
	 * entry and the folder are deleted.
	 */
	void Send(File file, String path){
		
		if(file.canRead()){

			// key must contain "_", since split_key[1] is read on every send path.
			String[] split_key = key.split("_");
			
		    File[] offline_files = file.listFiles();
		    
		    String offline_rtf = "", offline_msg = "";
		    
		    // Turns false once a File@D@ entry is seen, which makes the post-loop step run even
		    // when there is no chat text.
		    boolean off_flag = true;
		    
		    Hashtable offline_hash = new Hashtable();
		    
				RTFEditorKit kit = new RTFEditorKit();
	
				for(int i=0; i<offline_files.length; i++){
					
					try{
						String filename = offline_files[i].getName();

						// .mes holds RTF chat; the raw text is kept for LocalCHF and the plain
						// text for ServerCHF. If there are several .mes files, only the last one
						// read is kept.
						if(filename.endsWith(".mes")){
							
							FileInputStream fis = new FileInputStream(offline_files[i]);
							
							byte[] buf = new byte[fis.available()];
							
				            fis.read(buf);
				            
				            fis.close();
				            
				            // The bytes are decoded with the platform default charset.
				            offline_msg = new String(buf);
				            
				            StringReader sr = new StringReader(offline_msg);
			             	 
				            StyledDocument sdoc = new DefaultStyledDocument();
					            
				            // RTFEditorKit parses the RTF into the styled document, so getText
				            // returns the words without RTF control codes.
				            kit.read(sr,sdoc,0);
				            
				            offline_rtf = sdoc.getText(0,sdoc.getLength());
				            
						}
						else if(filename.startsWith("File@D@")){
							
							off_flag = false;
							
							StringTokenizer token = new StringTokenizer(filename, "@");
							
							token.nextToken();
							token.nextToken();
							String fi_name = token.nextToken().trim();
							
							offline_hash.put(fi_name, offline_files[i].getAbsolutePath());
						}
						else if(filename.endsWith(".aml")){
							
							FileInputStream fis = new FileInputStream(offline_files[i]);
							
							byte[] buf = new byte[fis.available()];
							
				            fis.read(buf);
				            
				            fis.close();
				            
				            String content=new String(buf);
				            
				            // Each field is the text between an opening and a closing tag, and the
				            // offset added is the opening tag's length, 9 for "<MESSAGE>". A
				            // missing tag gives -1, and the resulting substring exception is
				            // absorbed by the per-file catch.
				            int startIndex=content.indexOf("<MESSAGE>");
							
				            int endIndex=content.indexOf("</MESSAGE>");
							
				            msg=content.substring(startIndex+9,endIndex);
		           			
				            StringReader sr = new StringReader(msg);
			             	 
				            StyledDocument sdoc = new DefaultStyledDocument();
				            
				            kit.read(sr,sdoc,0);
				            
				            message=sdoc.getText(0,sdoc.getLength());
				            
				            startIndex=content.indexOf("<DATE>");
				            
				            endIndex=content.indexOf("</DATE>");
				            
				            cdate=content.substring(startIndex+6,endIndex);
				            
				            startIndex=content.indexOf("<SUBJECT>");
				            
				            endIndex=content.indexOf("</SUBJECT>");
				            
				            subject=content.substring(startIndex+9,endIndex);
				            
				            startIndex=content.indexOf("<FILE>");
				            
				            endIndex=content.indexOf("</FILE>");
				            
				            announ_files=content.substring(startIndex+6,endIndex);
				            
				            // With no attachments the body is sent at once; otherwise it waits for
				            // the timer.
				            if(!announ_files.trim().equals("")){

					            // Attachments are separated by ";". Each name maps to its copy in
					            // this user's folder, so for example "a.doc" becomes
					            // <base>/Offline/<folder>/a.doc.
					            StringTokenizer token = new StringTokenizer(announ_files.trim(), ";");
							
				            	String tmpstr=user_obj.IP;
					            
					            String sendip = tmpstr.substring(1, tmpstr.length());
							
								int port = user_obj.PORT;
								
								while(token.hasMoreTokens()){

									String loc_fname = token.nextToken().trim();
				            	
									// the attachment lies beside the .aml, in the folder being read
									announcement_file.put(loc_fname, 
										
											file.getAbsolutePath()+File.separator+loc_fname);
				            	}
								
								// When SERVER is "true", each attachment gets its own
								// SingleFileSend. Otherwise the local-server flag and remote
								// choose between that route and one SendFiles call for the whole
								// map.
								if(user_obj.SERVER.equals("true")){

									Hashtable announTable = announcement_file;

									Enumeration Enum = announTable.keys();		
									
									// Any earlier timer is stopped before a new one starts, so
									// only one poller sends this announcement's body.
									if(announcement_timer != null){
										announcement_timer.stop();
									}
									announcement_timer = new Timer(1000, actionListener);
									announcement_timer.start();
									
									while(Enum.hasMoreElements()){

										String loc_fname = Enum.nextElement().toString().trim();
										
										String filePath = (String)announTable.get(loc_fname);

										// Each transfer takes a unique key from the shared static
										// counter: with fileid 3 and lkey "7", fkey is "3~70" and
										// fileid becomes 4. The transfer is registered under fkey
										// before initialize runs.
										String fkey = FileSend.fileid + "~" + lkey.trim()+"0";

										FileSend.fileid++;
											
										SingleFileSend robj = new SingleFileSend(accessMain);
										
										FileSend.obj.put(fkey, robj);
										
										// The last argument carries the routing: key "0_5" with
										// Server_Key "x_9" gives "5|9|3~70". The remote form
										// leaves the middle empty ("5||3~70") and does not read
										// Server_Key.
										if(split_key[0].trim().equals("0")){
											
											if(!remote){	
												String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
											
												robj.initialize(filePath, fkey, loc_fname, true, key,
												
														"", true, "A", 
													
														split_key[1].trim()+"|"+luser_key[1].trim()+
								
														"|"+fkey, false, false);
											}
											else{
												robj.initialize(filePath, fkey, loc_fname, true, key,
														
														"", true, "A", 
													
													split_key[1].trim()+"|"+
								
													"|"+fkey, false, false);	
											}
										}
										else{
				
											// When the first key part isn't "0", both parts are
											// prefixed: key "2_5" gives "_2_5|9|3~70".
											if(!remote){
												String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
													
												robj.initialize(filePath, fkey, loc_fname, true, key,
												
														"", true, "A", 
													
												"_"+	split_key[0].trim()+"_"+split_key[1].trim()+"|"+luser_key[1].trim()+
												
												"|"+fkey, false, false);	
											}
											else{
												robj.initialize(filePath, fkey, loc_fname, true, key,
													
														"", true, "A", 
													
														"_"+	split_key[0].trim()+"_"+split_key[1].trim()+"|"+
								
														"|"+fkey, false, false);
											}
											
							    		}
									}
								}
								else{
									
									if(!remote){	
										
										// A non-server user on a local server also sends each
										// attachment separately, always with the short form and
										// the local Server_Key.
										if(accessMain.getLSObject().loc_server){
											
											if(announcement_timer != null){
												announcement_timer.stop();
											}
											announcement_timer = new Timer(1000, actionListener);
											
											announcement_timer.start();
											
											Hashtable announTable = announcement_file;

											Enumeration Enum = announTable.keys();		
											
											while(Enum.hasMoreElements()){
												
												String loc_fname = Enum.nextElement().toString().trim();
												
												String filePath = (String)announTable.get(loc_fname);

												String fkey = FileSend.fileid + "~" + lkey.trim()+"0";

												FileSend.fileid++;
													
												SingleFileSend robj = new SingleFileSend(accessMain);
												
												FileSend.obj.put(fkey, robj);
												
												String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
												
												robj.initialize(filePath, fkey, loc_fname, true, key,
												
														"", true, "A", 
													
														split_key[1].trim()+"|"+luser_key[1].trim()+
								
														"|"+fkey, false, false);	
											}
										}
										else{
											// Otherwise all attachments go in one SendFiles call,
											// with the plain-text message and priority LOW.
											new SendFiles(sendip, port, announcement_file, message, subject, announ_files,
													
													cdate, "", "A", "LOW", true, false, false,accessMain);
										}
									}
									else{ 
										new SendFiles(sendip, port, announcement_file, message, subject, announ_files,
											
												cdate, "", "A", "LOW", true, false, false,accessMain);	
									}
							    }
				            }
				            else{
				            	SendOfflineAnnouncement();
				            }
						}
						else if(filename.endsWith(".oml")){
				            
							// .oml mails follow the same steps as .aml, with an extra PRIORITY tag
							// (offset 10) and type "M" in place of "A".
							FileInputStream fis = new FileInputStream(offline_files[i]);
							
							byte[] buf = new byte[fis.available()];
							
				            fis.read(buf);
				            
				            fis.close();
				            
				            String content=new String(buf);
				            
				            int startIndex=content.indexOf("<MESSAGE>");
							
				            int endIndex=content.indexOf("</MESSAGE>");
							
				            // This msg is a local that hides the field, so it stays the raw RTF of
				            // this mail and is what SendFiles below receives.
				            String msg=content.substring(startIndex+9,endIndex);
		           			
				            StringReader sr = new StringReader(msg);
			             	 
				            StyledDocument sdoc = new DefaultStyledDocument();
				            
				            kit.read(sr,sdoc,0);
				            
				            mail_msg=sdoc.getText(0,sdoc.getLength());		            
				            
				            startIndex=content.indexOf("<SUBJECT>");
				            
				            endIndex=content.indexOf("</SUBJECT>");
				            
				            mailSubject=content.substring(startIndex+9,endIndex);
				            
				            startIndex=content.indexOf("<DATE>");
				            
				            endIndex=content.indexOf("</DATE>");
				            
				            mail_date=content.substring(startIndex+6,endIndex);
				            
				            startIndex=content.indexOf("<PRIORITY>");
					            
				            endIndex=content.indexOf("</PRIORITY>");
					            
				            priority=content.substring(startIndex+10,endIndex);
				            
				            startIndex=content.indexOf("<FILE>");
				            
				            endIndex=content.indexOf("</FILE>");
				            
				            mailfiles=content.substring(startIndex+6,endIndex);
				            
				            if(!mailfiles.trim().equals("")){
				            	
				            	String tmpstr=user_obj.IP;
					            
					            String sendip = tmpstr.substring(1, tmpstr.length());
							
								int port = user_obj.PORT;
				            	
				            	StringTokenizer token = new StringTokenizer(mailfiles.trim(), ";");
				            	
				            	while(token.hasMoreTokens()){

					            	String loc_fname = token.nextToken().trim();
					            	
					            	// the attachment lies beside the .oml, in the folder being read
					            	_mailfiles.put(loc_fname, 
					            			
					            			file.getAbsolutePath()+File.separator+loc_fname);
				            	}
								
								if(user_obj.SERVER.equals("true")){
								
									mail_timer = new Timer(1000, mailListener);
									
									mail_timer.start();
									
									Hashtable mailTable = _mailfiles;
									
									Enumeration Enum = mailTable.keys();
					                
									while(Enum.hasMoreElements()){
										
										String loc_fname = Enum.nextElement().toString().trim();
										
										String filePath = (String)mailTable.get(loc_fname);
										
										// Here each attachment has its own try, so one failed
										// transfer doesn't stop the rest.
										try{	
										
											String fkey = FileSend.fileid + "~" + lkey.trim() + "0";
			
											FileSend.fileid++;
											
											SingleFileSend robj = new SingleFileSend(accessMain);
											
											FileSend.obj.put(fkey, robj);
											
											if(split_key[0].trim().equals("0")){
												
												if(!remote){
													
													String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
												
													robj.initialize(filePath, fkey, loc_fname, true, key,
													
															"", true, "M", 
														
															split_key[1].trim()+"|"+luser_key[1].trim()+
									
															"|"+fkey, false, false);	
												}
												else{
													robj.initialize(filePath, fkey, loc_fname, true, key,
															
															"", true, "M", 
														
					    								split_key[1].trim()+"|"+
									
														"|"+fkey, false, false);
												}
											}
											else{
					
												if(!remote){
													
													String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
												
													robj.initialize(filePath, fkey, loc_fname, true, key,
													
															"", true, "M", 
														
									    			"_"+	split_key[0].trim()+"_"+split_key[1].trim()+"|"+luser_key[1].trim()+
									    			
									    			"|"+fkey, false, false);
												}
												else{
													robj.initialize(filePath, fkey, loc_fname, true, key,
														
															"", true, "M", 
														
							    							"_"+	split_key[0].trim()+"_"+split_key[1].trim()+"|"+
									
															"|"+fkey, false, false);
												}
											}
								    	}
										catch (Exception e){
												
										}
									}
								}
								else{
									
									if(!remote){	
										
										if(accessMain.getLSObject().loc_server){
											
											mail_timer = new Timer(1000, mailListener);
											
											mail_timer.start();
											
											Hashtable mailTable = _mailfiles;
											
											Enumeration Enum = mailTable.keys();
											
											while(Enum.hasMoreElements()){
												
												String loc_fname = Enum.nextElement().toString().trim();
												
												String filePath = (String)mailTable.get(loc_fname);
					
												String fkey = FileSend.fileid + "~" + lkey.trim()+"0";

												FileSend.fileid++;
													
												SingleFileSend robj = new SingleFileSend(accessMain);
												
												FileSend.obj.put(fkey, robj);
												
												String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
												
												robj.initialize(filePath, fkey, loc_fname, true, key,
												
														"", true, "M", 
													
														split_key[1].trim()+"|"+luser_key[1].trim()+
								
														"|"+fkey, false, false);		
											}
										}	
										else{
											new SendFiles(sendip, port, _mailfiles, msg, mailSubject, mailfiles,
													
													mail_date, "", "M", priority, true, false, false,accessMain);
										}
									}
									else{
										new SendFiles(sendip, port, _mailfiles, msg, mailSubject, mailfiles,
												
												mail_date, "", "M", priority, true, false, false,accessMain);
									}
								}
				            }
						    else{
						    	SendOfflineMail();
						    }
						}
						else if(filename.endsWith("mlr")){
							
							// Any name ending in mlr, with or without a dot, qualifies; the file's
							// text goes whole to SendMLR with the user's address in angle
							// brackets, e.g. "<bob@lab>".
							FileInputStream fis = new FileInputStream(offline_files[i]);
							
							byte[] buf = new byte[fis.available()];
							
				            fis.read(buf);
				            
				            fis.close();
				            
				            String file_name = new String(buf);
				            
				            new SendMLR(file_name, "<"+user_obj.UNAME+"@"+user_obj.HNAME+">",accessMain);
						}
					}
					catch(Exception e){}
				}
				
				// Runs when there is chat text or at least one file attachment, so ServerCHF is
				// called even when the chat text is empty.
				if(!offline_rtf.trim().equals("") || off_flag == false){

					if(off_flag == false){

						Enumeration Enum = offline_hash.keys();
						
						while(Enum.hasMoreElements()){
				
							String fname = Enum.nextElement().toString();
							
							String filePath = (String)offline_hash.get(fname);
							
							// File@D@ attachments pass false where the announcement and mail
							// transfers pass true, and use an empty type.
							if(user_obj.SERVER.equals("true")){
								
								try{	
									String fkey = FileSend.fileid + "~" + lkey.trim() + "0";

									FileSend.fileid++;
									
									SingleFileSend robj = new SingleFileSend(accessMain);
									
									FileSend.obj.put(fkey, robj);
									
									if(split_key[0].trim().equals("0")){
										
										if(!remote){
											
											String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
										
											robj.initialize(filePath, fkey, fname, false, key,
											
													"", true, "", 
												
													split_key[1].trim()+"|"+luser_key[1].trim()+
					
													"|"+fkey, false, false);	
										}
										else{
											robj.initialize(filePath, fkey, fname, false, key,
													
													"", true, "", 
												
												split_key[1].trim()+"|"+
								
												"|"+fkey, false, false);
										}
									}
									else{
			
										if(!remote){
											
											String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
										
											robj.initialize(filePath, fkey, fname, false, key,
											
													"", true, "", 
												
									    			"_"+	split_key[0].trim()+"_"+split_key[1].trim()+"|"+luser_key[1].trim()+
								    			
									    			"|"+fkey, false, false);
										}
										else{
											robj.initialize(filePath, fkey, fname, false, key,
												
													"", true, "", 
												
						    					"_"+	split_key[0].trim()+"_"+split_key[1].trim()+"|"+
								
													"|"+fkey, false, false);
										}
									}
						    	}
								catch (Exception e){
									
								}
							}
							else{
								
								if(accessMain.getLSObject().loc_server){
									
									try{	
											
										String fkey = FileSend.fileid + "~" + lkey.trim()+"0";
										
										FileSend.fileid++;
											
										SingleFileSend robj = new SingleFileSend(accessMain);
										
										FileSend.obj.put(fkey, robj);
										
										String[] luser_key = accessMain.getLSObject().Server_Key.trim().split("_");
										
										robj.initialize(filePath, fkey, fname, false, key,
										
												"", true, "", 
											
												split_key[1].trim()+"|"+luser_key[1].trim()+
				
												"|"+fkey, false, false);	
									}
									catch (Exception e){
										
									}
								}
								else{
									
									// A direct transfer uses IP as stored, with its first
									// character kept, and is registered under the file name rather
									// than a counter key.
									NormalFileSend file_obj = new NormalFileSend(user_obj.IP, user_obj.PORT,
									
											user_obj.DNAME, filePath, fname,false,accessMain);
								
									FileSend.obj.put(fname, file_obj);
								}
							}
						}
					}
					
					// Chat text goes to ServerCHF with code 2 for server users and 12 on a local
					// server; a direct peer gets the raw RTF through LocalCHF.
					if(user_obj.SERVER.equals("true")){
						
						if(split_key[0].trim().equals("0")){
						
							new SendMLF(accessMain).ServerCHF(offline_rtf.trim(), lkey, "", 
								
							split_key[1].trim(), 2, remote);
						}
						else{
							new SendMLF(accessMain).ServerCHF(offline_rtf.trim(), lkey, split_key[0].trim(), 
								
							split_key[1].trim(), 2, remote);
						}
					}
					else{
					
						if(accessMain.getLSObject().loc_server){
							new SendMLF(accessMain).ServerCHF(offline_rtf.trim(), lkey, split_key[0].trim(),
								
							split_key[1].trim(), 12, false);
						}
						else{
						
			        		String tmpstr=user_obj.IP;
				            
				            String sendip = tmpstr.substring(1, tmpstr.length());
						
							int port = user_obj.PORT;
						
							new SendMLF(accessMain).LocalCHF(offline_msg, sendip, port);
						}
					}
				}
				
				// Deletion runs right after the transfers and messages are started; File.delete on
				// the folder succeeds only once the folder is empty.
				for(int i=0; i<offline_files.length; i++){
					offline_files[i].delete();
				}
				file.delete();	
			
		}
		else{
			// An unreadable folder only drops the key from offline_obj.
			offline_obj.remove(key);
		}
	}

	/**
	 * Sends the last parsed announcement body. Server users pass split_key[0] unless it is "0",
	 * local-server users always pass "" with code 12, and a direct peer gets the raw RTF in msg.
	 */
	public void SendOfflineAnnouncement(){
		
		String[] split_key = key.split("_");
		
		if(user_obj.SERVER.equals("true")){
			
			if(split_key[0].trim().equals("0")){
			
				new SendMLF(accessMain).Send2Server(message, key, lkey, announ_files, 
					
				cdate, subject, "L", "", split_key[1].trim(), 2, "A", remote);
			}
			else{
			
				new SendMLF(accessMain).Send2Server(message, key, lkey, announ_files, 
					
				cdate, subject, "L", split_key[0].trim(), split_key[1].trim(), 2, "A", 
					
				remote);
			}
		}
		else{
		
			if(accessMain.getLSObject().loc_server){
				new SendMLF(accessMain).Send2Server(message, key, lkey, announ_files, 
					
				cdate, subject, "L", "", split_key[1].trim(), 12, "A", remote);
			}
			else{
		
        		String tmpstr=user_obj.IP;
	            
	            String sendip = tmpstr.substring(1, tmpstr.length());
			
				int port = user_obj.PORT;
			
				new SendMLF(accessMain).Send2Local(msg, sendip, port, announ_files,
				
				cdate, subject, "L", "A");
			}
		}
		
		// The key is dropped only if neither announcement nor mail attachments remain in the maps.
		if(announcement_file.isEmpty() && _mailfiles.isEmpty()){
			offline_obj.remove(key);
		}
	}
	
	/**
	 * Mail counterpart of SendOfflineAnnouncement; it passes priority where the announcement
	 * passes "L" and sends the plain mail_msg on every route.
	 */
	public void SendOfflineMail(){
		
		String[] split_key = key.split("_");
		
		if(user_obj.SERVER.equals("true")){
			
			if(split_key[0].trim().equals("0")){
				new SendMLF(accessMain).Send2Server(mail_msg, key, lkey, mailfiles, mail_date, 
					
				mailSubject, priority, "", split_key[1].trim(), 2, "M", remote);
			}
			else{
			
				new SendMLF(accessMain).Send2Server(mail_msg, key, lkey, mailfiles, mail_date, 
					
				mailSubject, priority, split_key[0].trim(), split_key[1].trim(), 2, "M",  
					
				remote);
			}
		}
		else{
			if(accessMain.getLSObject().loc_server){
				
				new SendMLF(accessMain).Send2Server(mail_msg, key, lkey, mailfiles, mail_date, 
					
				mailSubject, priority, "", split_key[1].trim(), 12, "M", remote);
			}
			else{
		
        		String tmpstr=user_obj.IP;
	            
	            String sendip = tmpstr.substring(1, tmpstr.length());
			
				int port = user_obj.PORT;
			
				new SendMLF(accessMain).Send2Local(mail_msg, sendip, port, mailfiles, mail_date, 
					
				mailSubject, priority, "M");
			}
		}

		if(announcement_file.isEmpty() && _mailfiles.isEmpty()){
			
			offline_obj.remove(key);
		}
	}
}

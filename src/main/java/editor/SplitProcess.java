package editor;

import announcement.AnnounceReceive;
import announcement.SendFiles;

import fileTransfer.NormalFileSend;

import fontDialog.SetFontStyle;

import groupChat.GroupForm;
import groupChat.ProcessGCT;
import groupChat.ServerUsers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;

import logFile.LogClear;
import logFile.LogFrame;

import mail.Maildisplay;
import mail.SendMLR;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

import offLine.OfflineMail;
import offLine.OfflineReceiveFrame;
import offLine.OfflineRecord;
import offLine.SendMLF;

import playAudio.OutlookAudio;

import plugin.PluginProcess;

import properties.MainProperties;
import properties.UserProperties;

import qSet.KeyValid;

import serviceTool.FileReceive;
import serviceTool.FileSend;
import serviceTool.MultipleFileSend;
import serviceTool.SendMsg;
import serviceTool.SendOffline;
import serviceTool.SingleFileSend;
import serviceTool.closeFrames;

import settings.AdminToolSetting;
import settings.ChangeForm;
import settings.GroupUser;
import settings.SendLGN;
import settings.Setting;

import status.Alert;

import dorlaLio.UpgradeLicence;

public class SplitProcess{
	public MainInterface accessMain;
	private SendUserDetail userdetail;
	
	public SplitProcess(MainInterface obj){
		accessMain=obj;
		userdetail = new SendUserDetail(obj);
	}
	 public Vector Split(String cmd)
	 {
		 Vector cmd_vec = new Vector();
		 int p1=0;
		 int p2 = 0;
		 
		 while (( p2 = cmd.indexOf ("<D<", p1)) != -1 )
		    {
		      cmd_vec.add(cmd.substring (p1, p2).trim ());
		      p1 = p2 + 3;
		    }//while						
		return cmd_vec;
	 }
	 public void StoreRecord(Vector cmd_vec)
	 {
		 String ulist[] = new String[cmd_vec.size()];
		 cmd_vec.toArray(ulist);
		 
		 if(!SendUserDetail.user_list.containsKey(ulist[1].trim()))
		 {
				UserRecord obj = new UserRecord();
				obj.HNAME = ulist[0].trim();
				obj.IP = ulist[1].trim();
				obj.UNAME = ulist[2].trim();
				
				if(ulist[3].trim().equals(""))
					obj.DNAME =  ulist[2].trim()+"@"+ulist[0].trim();
				else
					obj.DNAME = ulist[3].trim();
				
				if(ulist[4].trim().equals(""))
					obj.GNAME = "Others";
				else
					obj.GNAME = ulist[4].trim();
				obj.STATUS = ulist[5].trim();
				obj.GENDER = ulist[6].trim();
				
					
				try{
					StringTokenizer token = new StringTokenizer(ulist[7].trim(),":");
					int hour = Integer.parseInt(token.nextToken().trim());
					int min = Integer.parseInt(token.nextToken().trim());
			
					GregorianCalendar gc = new GregorianCalendar();
					gc.set(0, 0, 0, hour, min, 0);
					Date d = gc.getTime();
					DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
					String t = df.format(d);
					obj.TIME = t;
				}catch(Exception e){}
					
				obj.VERSION = ulist[8].trim();
		
				if(ulist[9].trim().equalsIgnoreCase("T"))
					obj.ADMIN = true;
				else
					obj.ADMIN = false;
				if(!ulist[10].trim().equals("")){
					obj.PORT = Integer.parseInt(ulist[10].trim());
				}
				obj.PERSONALMESSAGE = ulist[11].trim();
				obj.setDate();
				
				
				if(!SendUserDetail.receivePort.contains(String.valueOf(obj.PORT)))
					SendUserDetail.receivePort.add(String.valueOf(obj.PORT));
								
				SendUserDetail.user_list.put(ulist[1].trim(), obj);
				
				InsertOffline(obj);
			}
 	}//StoreRecord
	public void ServerStoreRecord(String cmd,String RServer1,boolean offline){		
		if(GlobalVar.Licencecount!=(KeyValid.Licencepack)){	
			try
			{	
				GlobalVar.Licencecount++;
				Vector vec = Split(cmd);
				String key = vec.get(12).toString().trim();
				
				if(!SendUserDetail.user_list.containsKey(key.trim()))
				{					
				  
					UserRecord user_obj = new UserRecord();
					user_obj.HNAME = vec.get(0).toString().trim();
					user_obj.IP = vec.get(1).toString().trim();
					user_obj.UNAME = vec.get(2).toString().trim();
					
					if(vec.get(3).toString().trim().equals(""))
						user_obj.DNAME = vec.get(2)+"@"+vec.get(0);
					else
						user_obj.DNAME = vec.get(3).toString().trim();
					
					if(vec.get(4).toString().trim().equals(""))
						user_obj.GNAME = "Others";
					else
						user_obj.GNAME = vec.get(4).toString().trim();
					
					user_obj.STATUS = vec.get(5).toString().trim();
					user_obj.GENDER = vec.get(6).toString().trim();
					
					try{
						String time = vec.get(7).toString().trim();
						StringTokenizer token = new StringTokenizer(time,":");
						int hour = Integer.parseInt(token.nextToken().trim());
						int min = Integer.parseInt(token.nextToken().trim());
					
						GregorianCalendar gc = new GregorianCalendar();
						gc.set(0, 0, 0, hour, min, 0);
						Date d = gc.getTime();
						DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
						String t = df.format(d);
						user_obj.TIME = t;
					}catch(Exception e){}
					
					user_obj.VERSION = vec.get(8).toString().trim();
					if(vec.get(9).toString().trim().equalsIgnoreCase("T"))
						user_obj.ADMIN = true;
					else
						user_obj.ADMIN = false;
					
					if(vec.get(10).toString().trim().equals(""))
						user_obj.PORT = 14110;
					else
						user_obj.PORT = Integer.parseInt(vec.get(10).toString().trim());
					
					user_obj.PERSONALMESSAGE = vec.get(11).toString().trim();					
					
					user_obj.L_UID = vec.get(12).toString().trim();
					
					try{ user_obj.MAIL = vec.get(13).toString().trim();
					}catch(Exception e){}
					
					try{
						user_obj.PHONE = vec.get(14).toString().trim();
					}catch(Exception e){}
					
					//for offline msg and file transfer
					user_obj.SERVER = RServer1;				
					user_obj.setDate();
					
					
					SendUserDetail.user_list.put(key,user_obj);
					String chatObj = user_obj.UNAME +"@"+user_obj.HNAME;
					
					if(SendUserDetail.OffLineHash.containsKey(chatObj)){
						OfflineRecord rec = (OfflineRecord)SendUserDetail.OffLineHash.get(chatObj);
						if(rec.alert){
							rec.alert=false;
							SendUserDetail.OffLineHash.put(chatObj,rec);
							
							String status = getStatus(user_obj.STATUS);
							
							if(status.equals("")){
								if(user_obj.PERSONALMESSAGE.equals("")){
									new Alert().AlertForm(user_obj.DNAME," (Online)",false,false);
								}else{
									new Alert().AlertForm(user_obj.DNAME," (Online) -"+user_obj.PERSONALMESSAGE,false,false);
							}
							}else{
								if(user_obj.PERSONALMESSAGE.equals("")){
									new Alert().AlertForm(user_obj.DNAME," ("+status+")",false,false);
								}else{
									new Alert().AlertForm(user_obj.DNAME," ("+status+") -"+user_obj.PERSONALMESSAGE,false,false);
								}
							}			
							
						}
					}

					if(GlobalVar.FormObj.containsKey(chatObj))
					{
						
						ChatFrame obj = (ChatFrame)GlobalVar.FormObj.get(chatObj);
						obj.fkey = key;
						obj.jta.setName(key);
						
						
						String paneKey = obj.ta.getName().trim();
						
						StringTokenizer token = new StringTokenizer(paneKey,"\\^");
						String paneKey1 = token.nextToken().trim()+"^"+token.nextToken().trim()+"^";
						token.nextToken();
						paneKey1  = paneKey1+key+"^"+token.nextToken().trim();
						obj.ta.setName(paneKey1);
						
						obj.setLogin();
						
						GlobalVar.FormObj.put(key,obj);
					}else{
					
						HashMap hmap = (HashMap)GlobalVar.FormObj.clone();
					
						Iterator it  = hmap.entrySet().iterator();
						
						while(it.hasNext()){
							try{
							Map.Entry entry = (Map.Entry)it.next();
							
							ChatFrame cframe = (ChatFrame)entry.getValue();
							if(cframe.uid.equalsIgnoreCase(key)){
							cframe.fkey = key;
							
							cframe.setLogin();
							
							}
								
							}catch(Exception e){
							}
						}
						
					}
					
					InsertOffline(user_obj);	
					
					userdetail.setGroupName(user_obj.GNAME);
					
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(user_obj.DNAME+"^" +key);
					if(GlobalVar.sort==1){						
						DefaultMutableTreeNode parent = new DefaultMutableTreeNode(user_obj.GNAME);
						accessMain.Tree_Sort(parent,child);
					}else if(GlobalVar.sort==2){
						DefaultMutableTreeNode parent;
						if(user_obj.GENDER.equalsIgnoreCase("M")){
							parent = new DefaultMutableTreeNode("MALE");
						}else{
							parent = new DefaultMutableTreeNode("FEMALE");
						}
						accessMain.Tree_Sort(parent,child);
					}else{
					
						DefaultMutableTreeNode parent = new DefaultMutableTreeNode("Online Users");
						accessMain.Tree_Sort(parent,child);						
					}	
						
					if(offline){
						if(GlobalVar.SERVER_ID==2){
							
							SendOffline obj = new SendOffline(user_obj,key,accessMain.getLSObject().Server_Key.trim(),false,accessMain);
							SendOffline.offline_obj.put(key,obj);
							
						}else{
							SendOffline obj = new SendOffline(user_obj,key,GlobalVar.rs_obj.remoteKey,true,accessMain);
							SendOffline.offline_obj.put(key,obj);
						}
					}
				}
			} 
			catch(Exception e)
			{              			
				e.printStackTrace();
			}
		}
	}
	
	public void InsertOffline(UserRecord user_obj){		
		try{
			String key = user_obj.UNAME+"@"+user_obj.HNAME;
			
			String lUserkey ="";
			
			if(GlobalVar.SERVER_ID==3)
				lUserkey = GlobalVar.rs_obj.user_record.UNAME+"@"+GlobalVar.rs_obj.user_record.HNAME;
			else
				lUserkey = GlobalVar.uname+"@"+GlobalVar.hname;
			
			if(!lUserkey.equalsIgnoreCase(key)){
			
				if(!user_obj.L_UID.trim().equals("")){
					accessMain.removeServerOffline(key,user_obj);
				}
				else{		
					
					accessMain.removeOffLine(key);
					InsertOfflineRecord(user_obj,key);
					
				}		
				
			}
		}catch(Exception e){}		
	}
	public void InsertOfflineRecord(UserRecord user_obj,String key){
		OfflineRecord rec = new OfflineRecord();
		
		rec.UNAME=user_obj.UNAME;
		rec.HNAME=user_obj.HNAME;
		rec.GENDER = user_obj.GENDER;
		rec.DNAME = user_obj.DNAME;
		rec.GNAME = user_obj.GNAME;
		rec.TIME="Last Login : "+user_obj.TIME;
		rec.IP=user_obj.IP;
		rec.DATE=user_obj.DATE;
		rec.L_UID = user_obj.L_UID;
		rec.PERSONALMESSAGE = user_obj.PERSONALMESSAGE;
		rec.MAIL= user_obj.MAIL;
		rec.PHONE= user_obj.PHONE;
			
		SendUserDetail.OffLineHash.put(key,rec);
	}
	
	public void lgn(Vector cmd_vec){	
		if(GlobalVar.SERVER_ID==1&&(KeyValid.Licencepack)!=GlobalVar.Licencecount)
		{
		try
		{	
			String statusMsg ="";
			String status = accessMain.getStatus();
			
			if(status.equalsIgnoreCase("Online"))
				 statusMsg ="";
			else
				statusMsg = status;
			
			String personalMsg = messenger._pref.get("Personal Message","");
			
			char c = 12;
			String usr = c + GlobalVar.hname + "<D<" + "K"+GlobalVar.ip + "<D<" + GlobalVar.uname + "<D<" + GlobalVar.dname + 
				"<D<" + GlobalVar.gname + "<D<" + statusMsg + "<D<" + GlobalVar.gender + "<D<" + accessMain.getLocalTime() + 
				"<D<" + GlobalVar.version + "<D<"+"F"+"<D<"+"<D<"+personalMsg;
		
			String key = cmd_vec.get(1).toString().trim();
			String userHost = cmd_vec.get(2)+"@"+cmd_vec.get(0);
		
			String sendip = key.substring(1,key.length());
			
			String port = cmd_vec.get(10).toString().trim();			
				
			int sendPort = 0;
			if(port.equals("")){
				sendPort = 14110;
			}else{
				sendPort = Integer.parseInt(port);
			}
			
			userdetail.sendUser(sendip,usr,sendPort);
			
			if(!SendUserDetail.user_list.containsKey(key))
			{
				StoreRecord(cmd_vec);
				try
				{					
					String groupname = cmd_vec.get(4).toString().trim();	
					userdetail.setGroupName(groupname);					
									
					String parentNode = "";
					if(groupname.equals(""))
						parentNode = "Others";							
					else
						parentNode = groupname;
					
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(cmd_vec.get(3)+"^" +key);
				
					if(GlobalVar.sort==1){
						DefaultMutableTreeNode parent = new DefaultMutableTreeNode(parentNode);
						accessMain.Tree_Sort(parent,child);
					}else if(GlobalVar.sort==2){
						DefaultMutableTreeNode parent;
						if(cmd_vec.get(6).toString().trim().equalsIgnoreCase("M")){
							parent = new DefaultMutableTreeNode("MALE");
						}else{
							parent = new DefaultMutableTreeNode("FEMALE");
						}
						
						accessMain.Tree_Sort(parent,child);
					}else{					
						DefaultMutableTreeNode parent = new DefaultMutableTreeNode("Online Users");
						accessMain.Tree_Sort(parent,child);						
					}				
					
					//sending offline messages and files to the client
					SendLocalOffline(userHost,sendip,sendPort,key,cmd_vec);
										
					try{
						ChatFrame obj = (ChatFrame)GlobalVar.FormObj.get(key);						
						obj.setLogin();						
					}catch(Exception e){}					
					
					GlobalVar.Licencecount++;				
					new OutlookAudio().LoginAudio();
					
				} 
				catch(Exception e)
				{}
			}
		} 
		catch(Exception e)
		{}
		finally{
			accessMain.treeExpand(false);
		}
		}
	}
	
	void SendLocalOffline(String userHost,String sendip,int sendPort,String key,Vector cmd_vec){
		String path = "";
		
		String osname=System.getProperty("os.name");
		if(osname.trim().startsWith("Windows")){
			path = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger"; 
		}else{
			path = System.getProperty("user.home")+File.separator+"OMessenger";
		}
		File file = new File(path.trim()+File.separator+"Offline"+File.separator+userHost);
		
		if (file.canRead())
		{
			RTFEditorKit kit = new RTFEditorKit();
			File[] offline_files = file.listFiles();
			Hashtable offline_hash = new Hashtable();
			
			boolean off_flag=true;
			FileInputStream fis=null;
			String offline_rtf="";
			String mailfiles="";
			
			String announ_files="";
			try{
				
				for(int i=0; i < offline_files.length;i++)
				{
					String filename = offline_files[i].getName();
					if(filename.endsWith(".aml"))
					{
						 fis = new FileInputStream(offline_files[i]);
						 
						 try{
							 byte buf[] = new byte[fis.available()];
							 fis.read(buf);
						
							 String content = new String(buf);
						
							int startIndex =  content.indexOf("<MESSAGE>");
							int endIndex =  content.indexOf("</MESSAGE>");
							String message =  content.substring(startIndex+9,endIndex);
						
							 startIndex =  content.indexOf("<DATE>");
							 endIndex =  content.indexOf("</DATE>");
							String cdate =  content.substring(startIndex+6,endIndex);
						
						
							startIndex =  content.indexOf("<SUBJECT>");
							endIndex =  content.indexOf("</SUBJECT>");
							String subject =  content.substring(startIndex+9,endIndex);
						
							startIndex =  content.indexOf("<FILE>");
							endIndex =  content.indexOf("</FILE>");
						 	
							announ_files =  content.substring(startIndex+6,endIndex);
						 
							if(!announ_files.trim().equals("")){
							 
								StringTokenizer token = new StringTokenizer(announ_files.trim(),";");
								Hashtable offline_file = new Hashtable();
								while(token.hasMoreTokens()){
									String loc_fname = token.nextToken().trim();
									offline_file.put(loc_fname,(path.trim()+File.separator+"Offline"+File.separator+userHost+File.separator+loc_fname));
								}
								new SendFiles(sendip,sendPort,offline_file,message,subject,announ_files,cdate,"","A","L",true,false,false,accessMain);
							 }else{
								 new SendMLF(accessMain).Send2Local(message,sendip,sendPort,announ_files,cdate,subject,"LOW","A");
							 }
						 }finally{
							 try{ fis.close();
							 }catch(Exception e){}
							
							try{offline_files[i].delete();
							}catch(Exception e){}
						 }
					}
					else if(filename.endsWith(".mes")){		
						
						fis = new FileInputStream(offline_files[i]);
						Document d = new DefaultStyledDocument();
						try{ kit.read(fis, d, 0);
						}finally{ fis.close(); }
								
						ByteArrayOutputStream sw = new ByteArrayOutputStream();
						kit.write(sw, d, 0, 0);
						offline_rtf= sw.toString().trim();
								
					}
					else if(filename.startsWith("File@D@")){
						off_flag=false;
						StringTokenizer token = new StringTokenizer(filename,"@");
						token.nextToken();token.nextToken();
						String fi_name = token.nextToken().trim();
						offline_hash.put(fi_name,offline_files[i].getAbsolutePath());
						
					}else if(filename.endsWith(".oml"))
					{
						 fis = new FileInputStream(offline_files[i]);
						 try{
							 byte buf[] = new byte[fis.available()];	
							 fis.read(buf);
									
							 String content = new String(buf);
							 int startIndex =  content.indexOf("<MESSAGE>");
							 int endIndex =  content.indexOf("</MESSAGE>");
							 String message =  content.substring(startIndex+9,endIndex);		
							
							 startIndex =  content.indexOf("<SUBJECT>");				
							 endIndex =  content.indexOf("</SUBJECT>");							
							 String subject =  content.substring(startIndex+9,endIndex);			
					
							 startIndex =  content.indexOf("<DATE>");				
							 endIndex =  content.indexOf("</DATE>");							
							 String cdate =  content.substring(startIndex+6,endIndex);
						
							 startIndex =  content.indexOf("<PRIORITY>");				
							 endIndex =  content.indexOf("</PRIORITY>");							
							 String priority =  content.substring(startIndex+10,endIndex);
						
							
							 startIndex =  content.indexOf("<FILE>");				
							 endIndex =  content.indexOf("</FILE>");							
							 mailfiles =  content.substring(startIndex+6,endIndex);
								
							 Hashtable mail_files = new Hashtable();
							 if(!mailfiles.trim().equals("")){
								
								StringTokenizer token = new StringTokenizer(mailfiles.trim(),";");								
								while(token.hasMoreTokens()){
									String loc_fname = token.nextToken().trim();
									mail_files.put(loc_fname,(path.trim()+File.separator+"Offline"+File.separator+userHost+File.separator+loc_fname));
								}
								new SendFiles(sendip,sendPort,mail_files,message,subject,mailfiles,cdate,"","M",priority.trim().substring(0,1),true,false,false,accessMain);
							}else{
								new SendMLF(accessMain).Send2Local(message,sendip,sendPort,mailfiles,cdate,subject,priority.trim(),"M");
							}
						}finally{
							 try{ fis.close();
							}catch(Exception e){}
							
							try{offline_files[i].delete();
							}catch(Exception e){}
						}
					}
					else if(filename.endsWith("mlr")){
						 fis = new FileInputStream(offline_files[i]);						
						 byte buf[];
						 try{ buf = new byte[fis.available()];
						 fis.read(buf);
						 }finally{ fis.close(); }
						 String file_name= new String(buf);
						
						 new SendMLR(file_name,"<" + cmd_vec.get(2) + "@" + cmd_vec.get(0) + ">",accessMain);
					}
		    	}//for
				
				if((!offline_rtf.trim().equals(""))||(!off_flag))
				{
					if(!off_flag)
					{
						Enumeration Enum = offline_hash.keys();
						while(Enum.hasMoreElements())
						{
							String fname = Enum.nextElement().toString().trim();
							String filePath = (String)offline_hash.get(fname);
							String _port = cmd_vec.get(10).toString().trim();							
							int port;
							if(_port.equals("")){
								port = 14110;
							}else{
								port = Integer.parseInt(_port);
							}							
							
							NormalFileSend file_obj = new NormalFileSend(key,port,cmd_vec.get(3).toString(),filePath, fname,true,accessMain);
							FileSend.obj.put(fname,file_obj);
						}
					}
				   
					if(!offline_rtf.trim().equals("")){
						new SendMLF(accessMain).LocalCHF(offline_rtf.trim(),sendip,sendPort);
					}
				}
				
				
			}catch(Exception ex){ ex.printStackTrace(); return; }
			
			for(int i=0; i < offline_files.length;i++)
			{
				offline_files[i].delete();
			}
			file.delete();
			file.deleteOnExit();
		}		
	}
	public void cst(Vector cmd_vec){
		
		String statusMsg0 ="";
		
		boolean personalMsg = false;
		try{
			if(cmd_vec.get(2).toString().trim().equals("C"))
				personalMsg = true;
		}catch(Exception e){}
		
		statusMsg0 = cmd_vec.get(1).toString().trim();
		
		String s_key = cmd_vec.get(0).toString().trim();
		
		String[] split_ip = s_key.split(":");
		
		if(SendUserDetail.user_list.containsKey(split_ip[0].trim()))
		{	
			UserRecord user_obj = SendUserDetail.user_list.get(split_ip[0].trim());
			String user = user_obj.UNAME + "@" + user_obj.HNAME;			
			
			if(!personalMsg){
				user_obj.STATUS = statusMsg0;
				
			
				if(GlobalVar.alertStatus.contains(user.trim())){
				
					if(statusMsg0.equals("")){						
						GlobalVar.alertStatus.remove(user.trim());
						if(user_obj.PERSONALMESSAGE.trim().equals("")){	
								new Alert().AlertForm(user_obj.DNAME," (Online)",false,false);
							}else{
								new Alert().AlertForm(user_obj.DNAME," (Online) -"+user_obj.PERSONALMESSAGE,false,false);
							}							
					}
					else{
						String status = getStatus(statusMsg0);											
						GlobalVar.alertStatus.remove(user.trim());
						if(user_obj.PERSONALMESSAGE.trim().equals("")){
							new Alert().AlertForm(user_obj.DNAME," ("+status+")",false,false);
						}else{
							new Alert().AlertForm(user_obj.DNAME," ("+status+") -"+user_obj.PERSONALMESSAGE,false,false);
						}
						
					}
				}
			
			}else{
				
				String status = getStatus(user_obj.STATUS);
				user_obj.PERSONALMESSAGE = statusMsg0;				
				
				if(GlobalVar.alertStatus.contains(user.trim())){
					if(statusMsg0.equals("")){						
						GlobalVar.alertStatus.remove(user.trim());	
						
						if(status.equals("")){
							new Alert().AlertForm(user_obj.DNAME," (Online)",false,false);
						}else{
							new Alert().AlertForm(user_obj.DNAME," ("+status+")",false,false);
						}						
						
					}else{						
						GlobalVar.alertStatus.remove(user.trim());
						
						if(status.equals("")){
							new Alert().AlertForm(user_obj.DNAME," (Online) -"+statusMsg0,false,false);
						}else{
							new Alert().AlertForm(user_obj.DNAME," ("+status+") -"+statusMsg0,false,false);
						}
					}
				}
			
			}			
			SendUserDetail.user_list.put(split_ip[0].trim(),user_obj);
			accessMain.treeRenderer(false);
			if(GlobalVar.SERVER_ID==1){					
				String key = user_obj.IP.trim();						
				String sendip = key.substring(1,key.length());	
				Vector user_vec = new Vector();
				user_vec.add(user_obj.HNAME); user_vec.add(key); user_vec.add(user_obj.UNAME); user_vec.add(user_obj.DNAME);
				user_vec.add(user_obj.GNAME); user_vec.add(user_obj.STATUS); user_vec.add(user_obj.GENDER); user_vec.add(user_obj.TIME);
				user_vec.add(user_obj.VERSION); user_vec.add(user_obj.ADMIN ? "T" : "F"); user_vec.add(String.valueOf(user_obj.PORT));
				SendLocalOffline(user_obj.UNAME + "@" + user_obj.HNAME,sendip,user_obj.PORT,key,user_vec);
				
			}else if(GlobalVar.SERVER_ID==2){
				
				SendOffline obj = new SendOffline(user_obj,split_ip[0].trim(),accessMain.getLSObject().Server_Key.trim(),false,accessMain);
				SendOffline.offline_obj.put(split_ip[0].trim(),obj);
			}else{
				
				SendOffline obj = new SendOffline(user_obj,split_ip[0].trim(),GlobalVar.rs_obj.remoteKey,true,accessMain);
				SendOffline.offline_obj.put(split_ip[0].trim(),obj);
			}		
			accessMain.sendFrameStatusChange(user_obj.GNAME,user_obj.DNAME,statusMsg0);
		}
	}
	String getStatus(String statusMsg){
		String status = "";
		if(!statusMsg.equals("")){
			char ch = statusMsg.charAt(0);
			
			switch(ch){
				case 'I' : status = "Idle";
						  break;
				case 'i' : status = "Idle";
						  break;
				case 'B' : status = "Busy";
						  break;
				case 'b' : status = "Busy";
						  break;
				case 'M' : status = "Meeting";
						  break;
				case 'm' : status = "Meeting";
						  break;
				case 'L' : status = "Lunch";
						  break;
				case 'l' : status = "Lunch";
						  break;
				case 'S' : status = "Stepped Out";
						  break;
				case 's' : status = "Stepped Out";
						  break;
			}
		}	
		return status;
	}
	
	public void qut(Vector cmd_vec)
	{
		GlobalVar.Licencecount--;
		
		StringTokenizer st = new StringTokenizer(cmd_vec.get(0).toString().trim(),":");		
		String address = st.nextToken().trim();
		
		if(!address.trim().equalsIgnoreCase("K"+GlobalVar.ip.trim()))
		{	
		if(SendUserDetail.user_list.containsKey(address))
		{		
			try{
				GlobalVar.font_style.remove(address);
			}catch(Exception e1){}
			
			if(GlobalVar.FormObj.containsKey(address)){
				ChatFrame obj = (ChatFrame)GlobalVar.FormObj.get(address);
				obj.writeLog();
				obj.setLogout();	
				GlobalVar.FormObj.remove(address);
			}				
			if(!GlobalVar.GChat.isEmpty()){
				Iterator iterate = GlobalVar.GChat.entrySet().iterator();
	
				UserRecord us =SendUserDetail.user_list.get(address);			
				
				while(iterate.hasNext()){
					Map.Entry entry = (Map.Entry)iterate.next();			
					GroupForm gc = (GroupForm)entry.getValue();
					gc.removeNode(address.substring(1,address.length()),us.UNAME,true);
				}
			}						
			quit(address);			
			new OutlookAudio().LogoutAudio();			
		}	//if Contains
		
	}
	}
	
	public void cht(String[] ulist)
	{	
		Hashtable statusHash = GlobalVar.custom_obj.StatusHash;
		String replyMsg="";String window="";
		String status = accessMain.getPersonalMsg();
		
		try{
			Vector vec = (Vector)statusHash.get(status.trim());	
			 replyMsg = vec.get(1).toString().trim();
			 window = vec.get(2).toString().trim();
		}catch(Exception te){
			
		}
				
					
		String[] split_ip = ulist[1].trim().split(":");
		int seal=0;
		try{seal = Integer.parseInt(ulist[3].trim());}catch(Exception e){}
		
		boolean msgFlag=false;
		try{
			if(ulist[4].trim().equals("F"))
				msgFlag=true;
		}catch(Exception e){}
		
		
		try{new SetFontStyle(accessMain).setStyle(ulist[2].trim()+"|",split_ip[0].trim());}catch(Exception e){}
		
		UserRecord user_obj = SendUserDetail.user_list.get(split_ip[0].trim());	
		// The window that answers the auto reply; with the action "Close" it has already left FormObj.
		ChatFrame chat = null;
		
		if((!GlobalVar.FormObj.containsKey(split_ip[0].trim())))
		{			
			ChatFrame obj = new ChatFrame(user_obj.DNAME,split_ip[0].trim(),user_obj.PORT,window,user_obj.GNAME,true,seal,accessMain);
			chat = obj;
			GlobalVar.FormObj.put(split_ip[0].trim(),obj);				
				
			obj.formDesign(true);
			obj.receive(ulist[0],user_obj.DNAME,seal,msgFlag,true);							
			
			if(window.trim().equalsIgnoreCase("Close"))
					{
						if(Setting._pref.getBoolean("prev_conversation",false) == true)
						{
							obj.previous_conversation.stop();
						}				

						obj.writeLog();
						obj.setVisible(false);
						GlobalVar.FormObj.remove(split_ip[0].trim());
					}
					
			}
			else
			{
				try{
				ChatFrame obj = (ChatFrame)GlobalVar.FormObj.get(split_ip[0].trim());							
				chat = obj;
				obj.receive(ulist[0],user_obj.DNAME,seal,msgFlag,false);
				
				
				if(window.trim().equalsIgnoreCase("Close"))
					{
						if(Setting._pref.getBoolean("prev_conversation",false) == true)
						{
							obj.previous_conversation.stop();
						}				

						obj.writeLog();
						obj.setVisible(false);
						GlobalVar.FormObj.remove(split_ip[0].trim());
					}
			}catch(Exception e){}
		}
		
		
		if(!replyMsg.trim().equals("")){
			
			try{
			
		
				boolean replyFlag=false;
				ChatFrame obj = chat;
				replyFlag = obj.reply;		
				obj.reply=false;
			
				if(replyFlag){
					String auto_msg = ("Auto Reply : "+replyMsg.trim());
					if(user_obj.SERVER.equals("Local")){
						String msg = '\u0001' + auto_msg + "<D<" +"K" + GlobalVar.ip + ":14110";
				
						StringTokenizer st = new StringTokenizer(ulist[1].trim(),":");
				
						String tmpaddress = st.nextToken().trim();
				
						String address = tmpaddress.substring(1,tmpaddress.length());
						String tmpport = st.nextToken().trim();
					
						int sendPort = 0;
						if(tmpport.trim().equals(""))
							sendPort = 14110;
						else
							sendPort = Integer.parseInt(tmpport);		
						 
						userdetail.sendUser(address,msg,sendPort);
			
						obj.setEditorKit(auto_msg,GlobalVar.dname.trim(),tmpaddress);
					
					}
					else{
						int id = GlobalVar.SERVER_ID;
						
						
						
						if(user_obj.SERVER.equals("true")){		
							String[] split_userid = ulist[1].trim().split("_");
							if(id==2){
								String style = obj.getStyle();
								
								String cht = '\u0001'+auto_msg+"<D<"+accessMain.getLSObject().Server_Key.trim()+"<D<"+style;
							
								if(split_userid[0].trim().equals("0")){
									new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),cht,false,true,false);			
								}else{
									new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),cht,false);			
								}
							
							}else if(id==3){
								String cht = '\u0001'+auto_msg+"<D<"+GlobalVar.rs_obj.remoteKey;
							
								if(split_userid[0].trim().equals("0")){
									new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),cht,true,true,false);			
								}else{
									new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),cht,true);			
								}							
							
							}
							obj.setEditorKit(auto_msg,user_obj.DNAME,split_ip[0].trim());
						}else{
							String cht="";
							if(id==2)
								cht= '\u0001'+auto_msg+"<D<"+accessMain.getLSObject().Server_Key.trim()+"<D<"+ulist[2].trim();
							else if(id ==3)
								cht= '\u0001'+auto_msg+"<D<"+GlobalVar.rs_obj.remoteKey+"<D<"+ulist[2].trim();
							
					
							if(accessMain.getLSObject().loc_server){
								String[] split_userid = ulist[1].trim().split("_");
								new SendMsg(accessMain).Pack(12,split_userid[1].trim(),cht,false,true,false);
							}else{
								String sendip = user_obj.IP.substring(1,user_obj.IP.length());
								userdetail.sendUser(sendip,cht,user_obj.PORT);
							}
							obj.setEditorKit(auto_msg,user_obj.DNAME,split_ip[0].trim());
						}
					}
				}
			}catch(Exception te){}
			}
	}
	public void png(String[] ulist){
		try{		
		   StringTokenizer token = new StringTokenizer(ulist[0].trim(),":");
		   String tmpip = token.nextToken().trim();
			  
		   if(!(tmpip.equalsIgnoreCase("K"+GlobalVar.ip.trim()))){
			  	   
			   String statusMsg ="";
			   String status = accessMain.getStatus();
			
			if(status.equalsIgnoreCase("Online"))
				 statusMsg ="";
			else
				statusMsg = status;
			
			String personalMsg = messenger._pref.get("Personal Message","");
			
		
		   String pog = '\u0005' + GlobalVar.hname + "<D<" + "K"+GlobalVar.ip + "<D<" + GlobalVar.uname + "<D<" + GlobalVar.dname + 
			"<D<" + GlobalVar.gname + "<D<" + statusMsg + "<D<" + GlobalVar.gender + "<D<" + accessMain.getLocalTime() + 
			"<D<" + GlobalVar.version + "<D<"+"F"+"<D<"+"<D<"+personalMsg;
		   
		   String sendip =  tmpip.substring(1,tmpip.length());
		   int port = Integer.parseInt(token.nextToken().trim());
		   
		   userdetail.sendUser(sendip,pog,port);
		   }
		}catch(Exception e){
			 System.out.println(" exception "+e.getMessage()); 
			 }
		}
	public void usr_pog(Vector cmd_vec)
	{				
		if(GlobalVar.Licencecount!=(KeyValid.Licencepack))
		{			
		try
		{
			StoreRecord(cmd_vec);
			
			String groupname = cmd_vec.get(4).toString().trim();					
			userdetail.setGroupName(groupname);
			
			String parentNode = "";
			if(groupname.equals(""))
				parentNode = "Others";							
			else
				parentNode = groupname;
			String dispname = cmd_vec.get(3).toString().trim();
			
			if(dispname.equals(""))
				dispname = cmd_vec.get(2).toString().trim()+"@"+cmd_vec.get(0).toString().trim();
			
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(dispname+"^" +cmd_vec.get(1).toString());	
			
			if(GlobalVar.sort==1){
				DefaultMutableTreeNode parent = new DefaultMutableTreeNode(parentNode);
				accessMain.Tree_Sort(parent,child);
			}else if(GlobalVar.sort==2){
				DefaultMutableTreeNode parent;
				if(cmd_vec.get(6).toString().trim().equalsIgnoreCase("M")){
					parent = new DefaultMutableTreeNode("MALE");
				}else{
					parent = new DefaultMutableTreeNode("FEMALE");
				}
				
				accessMain.Tree_Sort(parent,child);
			}else{					
				DefaultMutableTreeNode parent = new DefaultMutableTreeNode("Online Users");
				accessMain.Tree_Sort(parent,child);						
			}					
			
			GlobalVar.Licencecount++;
			
		} 
		catch(Exception e)
		{
		}
		finally{
			accessMain.treeExpand(false);
		}
		}
	}
	public void giv(String[] ulist)
	{		
		String[] split_keys = ulist[0].trim().split(",");
		
		ServerUsers obj = new ServerUsers();
			
		GlobalVar.GroupUsers.put(ulist[2].trim(),obj);
			
		Vector grouplist = new Vector();
		String[] luser = ulist[1].trim().split(":");
		String current_user="";
		
		if(GlobalVar.SERVER_ID==2)
			current_user = accessMain.getLSObject().Server_Key.trim();
		else if(GlobalVar.SERVER_ID==3)
			current_user = GlobalVar.rs_obj.remoteKey.trim();
		
		for(int i=0;i<split_keys.length;i++)
		{
			String[] split_ip = split_keys[i].trim().split(":");	
			
			String address="";
			
			if(split_ip.length==2){
				address = "K"+split_ip[0].trim();
			}else{
				address = split_ip[0].trim();
			}			
			
			UserRecord user_obj = SendUserDetail.user_list.get(address);			
			if(user_obj.SERVER.equals("Local")){
				if(!grouplist.contains(address))
					grouplist.add(address);
					
				obj.group_user = grouplist;
				
				try{
				if(!luser[0].trim().equalsIgnoreCase(address.trim())){					
					String gad = '`'+ulist[2].trim()+"<D<"+"K"+GlobalVar.ip.trim()+":14110"+"<D<"+split_ip[0].trim()+":"+user_obj.PORT;				
					userdetail.sendUser(split_ip[0].trim(),gad,user_obj.PORT);
					
				}
				}catch(Exception e){}
			}else{	
	
				if(!current_user.equalsIgnoreCase(address)){
					String[] l_uid = split_keys[i].split("_");		
					
					if(user_obj.SERVER.equals("true")){
						if(l_uid[0].trim().equals("0")){
							if(!obj.remote_user.contains(l_uid[1].trim()))
								obj.remote_user.add(l_uid[1].trim());
						}else{	
							obj.setLinkUser(l_uid[0].trim(),l_uid[1].trim());
						}
							
						int id = GlobalVar.SERVER_ID;
						if(id==2){
							
							String gad = '`'+ulist[2].trim()+"<D<"+accessMain.getLSObject().Server_Key.trim();
							
							if(l_uid[0].trim().equals("0"))
								new SendMsg(accessMain).Pack(2,"K"+l_uid[1].trim(),gad,false,true,false);
							else
								new SendMsg(accessMain).PackWithLS(2,"L"+l_uid[0].trim(),l_uid[1].trim(),gad,false);
			
						}else if(id==3){
							String gad = '`'+ulist[2].trim()+"<D<"+GlobalVar.rs_obj.remoteKey.trim();
							
							if(l_uid[0].trim().equals("0"))
								new SendMsg(accessMain).Pack(2,"K"+l_uid[1].trim(),gad,true,true,false);
							else
								new SendMsg(accessMain).PackWithLS(2,"L"+l_uid[0].trim(),l_uid[1].trim(),gad,true);
						}
					}else{
						obj.others.add(split_keys[i].trim());
						String gad="";
						if(accessMain.getLSObject().loc_server){
							gad = '`'+ulist[2].trim()+"<D<"+accessMain.getLSObject().Server_Key.trim();
							new SendMsg(accessMain).Pack(12,l_uid[1].trim(),gad,false,true,false);
						}else{					
							
							int id = GlobalVar.SERVER_ID;
							if(id==2){
								
								gad = '`'+ulist[2].trim()+"<D<"+accessMain.getLSObject().Server_Key.trim();
							}else if(id==3){
								gad = '`'+ulist[2].trim()+"<D<"+GlobalVar.rs_obj.remoteKey.trim();
							}
							
							String sendip = user_obj.IP.substring(1,user_obj.IP.length());
							
							userdetail.sendUser(sendip,gad,user_obj.PORT);	
						}
					}			
				
				}				
			}		//else		
		
		}		
		
		try{
			obj.file_length = Integer.parseInt(ulist[5].trim());
		}catch(Exception e){}		
	}
	public void DisplayReminder(String[] ulist){
		try{		
		
			String[] split_key = ulist[1].trim().split(":");
			String key = split_key[0];
			
			if(split_key.length==1)
				key = split_key[0].substring(1,split_key[0].length());
		
		UserRecord user_obj = SendUserDetail.user_list.get(key);
		new Alert().AlertForm("From : "+user_obj.DNAME,ulist[0].trim(),true,true);
		
		}catch(Exception e){}
	}	
	public void gad(String[] ulist)
	{	
		ServerUsers s_obj = (ServerUsers)GlobalVar.GroupUsers.get(ulist[0].trim());
		
		String[] split_key = ulist[1].trim().split(":");		
		
		UserRecord user_obj = SendUserDetail.user_list.get(split_key[0].trim());
		
		if(user_obj.SERVER.equals("Local")){
			if(!s_obj.group_user.contains(split_key[0].trim())){
				
				s_obj.group_user.add(split_key[0].trim());
		
				try{				
					GroupForm obj = GlobalVar.GChat.get(ulist[0].trim());
					if(GlobalVar.sort==1){
						obj.addTree(user_obj.GNAME,user_obj.DNAME+"^"+user_obj.IP);
					}else if(GlobalVar.sort==2){
						
						if(user_obj.GENDER.equalsIgnoreCase("M")){
							obj.addTree("MALE",user_obj.DNAME+"^"+user_obj.IP);
						}else{
							obj.addTree("FEMALE",user_obj.DNAME+"^"+user_obj.IP);
						}
					}else{
						obj.addTree("Online Users",user_obj.DNAME+"^"+user_obj.IP);
					}
		
				}catch(Exception e){}
			}
		}else{
			
			String _ServerKey="";
			
			if(GlobalVar.SERVER_ID==2)
				_ServerKey = accessMain.getLSObject().Server_Key.trim();
			else
				_ServerKey = GlobalVar.rs_obj.remoteKey;
							
			if(!_ServerKey.equalsIgnoreCase(ulist[1].trim())){
				if(user_obj.SERVER.equals("true")){
					
					String[] l_uid = ulist[1].trim().split("_");		
					
					if(l_uid[0].trim().equals("0")){
						if(!s_obj.remote_user.contains(l_uid[1].trim()))
							s_obj.remote_user.add(l_uid[1].trim());
					}else{	
						s_obj.setLinkUser(l_uid[0].trim(),l_uid[1].trim());
					}
										
				}else{
					if(!s_obj.others.contains(ulist[1].trim()))
						s_obj.others.add(ulist[1].trim());
				}		
				try{				
					GroupForm obj = GlobalVar.GChat.get(ulist[0].trim());				
					if(GlobalVar.sort==1){
						obj.addTree(user_obj.GNAME,user_obj.DNAME+"^"+user_obj.L_UID);
					}else if(GlobalVar.sort==2){
						
						if(user_obj.GENDER.equalsIgnoreCase("M")){
							obj.addTree("MALE",user_obj.DNAME+"^"+user_obj.L_UID);
						}else{
							obj.addTree("FEMALE",user_obj.DNAME+"^"+user_obj.L_UID);
						}
					}else{
						obj.addTree("Online Users",user_obj.DNAME+"^"+user_obj.L_UID);
					}		
						
				}catch(Exception e){}			
			}
		
		}
	}
	public void gct(String[] ulist){		 	
			if(!GlobalVar.gct_obj.containsKey(ulist[2].trim()))
			{
				ProcessGCT obj = new ProcessGCT(accessMain);			
				GlobalVar.gct_obj.put(ulist[2].trim(),obj);
						
				ServerUsers s_obj = (ServerUsers)GlobalVar.GroupUsers.get(ulist[2].trim());
				if(s_obj.file_length==0)
				{
					obj.init(ulist,s_obj.file_length,true);	
					boolean cont = false;
					try{
						if(ulist[4].trim().equals("F")){
							cont = true;
						}
					}catch(Exception ix){}
						
					if(!cont)
						obj.t.start();	
				}
				else
				{					
					obj.init(ulist,s_obj.file_length,false);
					obj.setFileName();
					obj.StartTimer();
					obj.setStyleDocument();
				}
			}
			else
			{
				ProcessGCT obj = (ProcessGCT)GlobalVar.gct_obj.get(ulist[2].trim());
				ServerUsers s_obj = (ServerUsers)GlobalVar.GroupUsers.get(ulist[2].trim());
				if(s_obj.file_length==0)
				{
					obj.init(ulist,s_obj.file_length,true);
					boolean cont = false;
					try{
						if(ulist[4].trim().equals("F")){
							cont = true;
						}
					}catch(Exception ix){}
						
					if(!cont)
						obj.t.start();
				}
				else
				{					
					obj.init(ulist,s_obj.file_length,false);
					obj.setFileName();
					obj.StartTimer();
					obj.setStyleDocument();
				}
			}		
	}
	
	public void grv(String[] ulist){
		ServerUsers s_obj = (ServerUsers)GlobalVar.GroupUsers.get(ulist[2].trim());
						
		StringTokenizer grvtoken = new StringTokenizer(ulist[0].trim(),";");
		while(grvtoken.hasMoreTokens())
		{
			String loc_str = grvtoken.nextToken().trim();	
			
			String[] split_key = loc_str.split(":");
			String address="";
			
			if(split_key.length==2){
				address = "K"+split_key[0].trim();
			}else{
				address = split_key[0].trim();
			}
						
			UserRecord user_obj = SendUserDetail.user_list.get(address);			
			if(user_obj.SERVER.equals("Local")){
				
				if(address.equalsIgnoreCase("K"+GlobalVar.ip.trim())){
					try{
						
						String[] spl = ulist[1].trim().split(":");
						UserRecord obj1 = SendUserDetail.user_list.get(spl[0].trim());
						
						GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());
						obj.RemoveLocalUser(obj1.DNAME);
					}catch(Exception e){}
					
				}else{
					if(s_obj.group_user.contains(address)){
					
						s_obj.group_user.remove(address);
						boolean byme=true;
						try{
							try{if(ulist[3].trim().equalsIgnoreCase("O"))
								byme=false;
							}catch(Exception e){}
							GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());
							obj.removeNode(address,user_obj.DNAME,byme);
						}catch(Exception e){}
					}
				}
			}else{
				
				String _ServerKey="";
				
				if(GlobalVar.SERVER_ID==2)
					_ServerKey = accessMain.getLSObject().Server_Key.trim();
				else
					_ServerKey = GlobalVar.rs_obj.remoteKey;
								
				if(_ServerKey.equalsIgnoreCase(loc_str)){
					
						UserRecord obj1 = SendUserDetail.user_list.get(ulist[1].trim());
						
						GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());
						obj.RemoveLocalUser(obj1.DNAME);
					
				}else{
					
					boolean byme=true;
					try{if(ulist[3].trim().equalsIgnoreCase("O"))
						byme=false;
					}catch(Exception e){}						
						
						
					if(user_obj.SERVER.equals("true")){
						
						String[] l_uid = loc_str.split("_");		
						
						if(l_uid[0].trim().equals("0")){
							s_obj.remote_user.remove(l_uid[1].trim());
						}else{	
							s_obj.removeUser(l_uid[0].trim(),l_uid[1].trim());
						}
												
					}else{								
						s_obj.others.remove(loc_str);
					}
					
					GroupForm obj = GlobalVar.GChat.get(ulist[2].trim());
					obj.removeNode(address,user_obj.DNAME,byme);
				}
				
			}				
		}				
	} 
	public void SendPhoto(String uid,boolean photoToLspro){
		String osname=System.getProperty("os.name");
		
		String path ="";
		
 		if(osname.trim().startsWith("Windows")){
 			
			path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
 		}else{
 			path = System.getProperty("user.home") + File.separator + "OMessenger"; 			
 		}
	
		 String fileName = Setting._pref.get("Photo","");
		 String id = "P";		
	 	
		 if(GlobalVar.SERVER_ID==1){
		 
			 StringTokenizer st = new StringTokenizer(uid,":");		
			 String key = st.nextToken().trim();
			 UserRecord user_obj = SendUserDetail.user_list.get(key);
			 String address = user_obj.IP;
			 String ip =  address.substring(1,address.length());
			 if(!(fileName.trim().equals(""))){
			
				 Hashtable fileTable = new Hashtable();
				 fileTable.put(fileName,path+File.separator+fileName);
				 new SendFiles(ip,user_obj.PORT,fileTable,"","",fileName,"",ip+":"+user_obj.PORT,id,"",false,true,false,accessMain);
			 }else{		
				 
				 String sendPhoto = '\u0015'+"K"+GlobalVar.ip.trim()+":14110"+"<D<";
				 userdetail.sendUser(ip,sendPhoto,user_obj.PORT);
			 }
		 }else if(GlobalVar.SERVER_ID==2){
			
			String key = uid.substring(1,uid.length());			 
			String filePath = path+ File.separator + fileName;
			
			UserRecord user_object = SendUserDetail.user_list.get(key);
			
			if(user_object.SERVER.equalsIgnoreCase("true")){	
									
				SingleFileSend robj = new SingleFileSend(accessMain);	
				robj.setPhotoFlag(photoToLspro);
				 
				if(!(fileName.equals(""))){
					
					String lkey = accessMain.getLSObject().Server_Key.trim();
					String fkey = FileSend.fileid+"~"+lkey+"0";					
					FileSend.fileid++;
					
					FileSend.obj.put(fkey,robj);
				
					String[] split_ckey = key.split("_");
					String[] split_key = lkey.split("_");
						
					if(split_ckey[0].trim().equals("0")){
						robj.initialize(filePath,fkey,fileName,true,key,"",false,id,split_ckey[1].trim()+"|"+split_key[1].trim()+"|"+fkey,false,true);
					}else {
						robj.initialize(filePath,fkey,fileName,true,key,"",false,id,"_"+split_ckey[0].trim()+"_"+split_ckey[1].trim()+"|"+split_key[1].trim()+"|"+fkey,false,true);
					}
				}else{
					robj.SendPhoto(key,fileName);
				}
						
			}else if(accessMain.getLSObject().loc_server){
				
				SingleFileSend robj = new SingleFileSend(accessMain);	
				robj.setPhotoFlag(photoToLspro);
				
				if(!(fileName.equals(""))){
					
					String lkey = accessMain.getLSObject().Server_Key.trim();
					String fkey = FileSend.fileid+"~"+lkey+"0";
					FileSend.fileid++;
					
					FileSend.obj.put(fkey,robj);
				
					String[] split_ckey = key.split("_");
					String[] split_key = lkey.split("_");
					
					robj.initialize(filePath,fkey,fileName,true,key,"",false,id,split_ckey[1].trim()+"|"+split_key[1].trim()+"|"+fkey,false,true);
				}else{
					robj.SendPhoto(key,fileName);
				}
			}else{
				 
				String address = user_object.IP;
				String ip =  address.substring(1,address.length());
				 
				Hashtable fileTable = new Hashtable();
				fileTable.put(fileName,filePath);
				 
				new SendFiles(ip,user_object.PORT,fileTable,"","",fileName,"",ip+":"+user_object.PORT,id,"",false,true,false,accessMain);
			}		
		 }else{			 
			 try{
				String key = uid.substring(1,uid.length());			 
				String filePath = path+ File.separator + fileName;
				 	
				if(GlobalVar.lspro)
					key=uid;
				
				SingleFileSend robj = new SingleFileSend(accessMain);
				robj.setPhotoFlag(photoToLspro);
				 
				if(!(fileName.equals(""))){
					
					String fkey = FileSend.fileid+"~"+GlobalVar.rs_obj.remoteKey.trim()+"0";					
					FileSend.fileid++;
					
					FileSend.obj.put(fkey,robj);
				
					String[] split_ckey = key.split("_");
				
					if(split_ckey[0].trim().equals("0")){
						robj.initialize(filePath,fkey,fileName,true,key,"",false,id,split_ckey[1].trim()+"|"+"|"+fkey,false,true);
					}else {
						robj.initialize(filePath,fkey,fileName,true,key,"",false,id,"_"+split_ckey[0].trim()+"_"+split_ckey[1].trim()+"|"+"|"+fkey,false,true);
					}
				}else{
					robj.SendPhoto(key,fileName);
				}
			}catch(Exception e){}
		 }
	 }
	public void ReceivePhoto(String[] photo){
		 String fileName = "";
		 try{
			 fileName = photo[1].trim();
		 }catch(Exception e){}
		 
	 
	 
		 if(fileName.trim().equals("")){
		 
		 
			 if(GlobalVar.SERVER_ID==1){
		 
				 StringTokenizer token = new StringTokenizer(photo[0].trim(),":");
				 String key = token.nextToken().trim();
			
				 UserProperties obj = (UserProperties)UserProperties.property_obj.get(key);
				 obj.setEmptyImage();
			 }else{
				 String id = photo[0].substring(1,photo[0].length());
			
				 UserProperties obj = (UserProperties)UserProperties.property_obj.get(id);
				 obj.setEmptyImage();
			 }
		 
		 }	 
	}
	public void ggu(String[] ulist)
	{	
		 StringTokenizer token = new StringTokenizer(ulist[0].trim(),":");
		 String sendip = token.nextToken().trim();		 		
		 String gguport = token.nextToken().trim();
		 if(!(sendip.trim().equals(GlobalVar.ip.trim())))
		 {
			 boolean grflag = new GroupUser(accessMain).isGroupExist(ulist[1].trim());
			 
			 if(grflag)
			 {
				String gus = '?' + ulist[1].trim() + "<D<" + GlobalVar.ip + ":14110" + "<D<" + ulist[2].trim()+"<D<"+sendip+":"+gguport;				
				userdetail.sendUser(sendip,gus,Integer.parseInt(gguport));
			 }//if grflag
		 }//if !sendip
	}
	public void Remoteggu(String[] split_ggr){
		
		if(!(split_ggr[0].trim().equalsIgnoreCase(accessMain.getLSObject().Server_Key.trim()))){
				
				 boolean grflag = new GroupUser(accessMain).isGroupExist(split_ggr[1].trim());
				 if(grflag){
					 
					 UserRecord user_obj = SendUserDetail.user_list.get(split_ggr[0].trim());
					 
					 String gus = '?' + split_ggr[1].trim() + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + split_ggr[2].trim();

					 if(user_obj.SERVER.equals("true")){
						 
							String[] l_uid = split_ggr[0].trim().split("_");		
						
							if(l_uid[0].trim().equals("0")){
								
								new SendMsg(accessMain).Pack(2,"K"+l_uid[1].trim(),gus,false,true,false);			
							}else{
								
								new SendMsg(accessMain).PackWithLS(2,"L"+l_uid[0].trim(),l_uid[1].trim(),gus,false);
							}						
					 }else{																				
						
							if(accessMain.getLSObject().loc_server){
								String[] l_uid = split_ggr[0].trim().split("_");		
								new SendMsg(accessMain).Pack(12,l_uid[1].trim(),gus,false,true,false);
							}else{
								String sendip = user_obj.IP.substring(1,user_obj.IP.length());
								 gus = '?' + split_ggr[1].trim() +"<D<"+accessMain.getLSObject().Server_Key.trim()  + "<D<" + split_ggr[2].trim()+"<D<"+ split_ggr[0].trim()+"<D<";							 	
								 userdetail.sendUser(sendip.trim(),gus,user_obj.PORT);
							}
					 }				 
				 }//if grflag
			 }//not equals ServerKey
	}
	public void nch(String[] ulist)
	{
		try
		{
			String[] split_key = ulist[0].trim().split(":");										
			
			UserRecord user_obj = SendUserDetail.user_list.get(split_key[0].trim());		
	
			accessMain.removeNode(split_key[0].trim());	
								
			if(ulist[1].trim().equals(""))
			{
				user_obj.DNAME = user_obj.UNAME + "@" + user_obj.HNAME;
			}
			else
			{
				user_obj.DNAME = ulist[1].trim();
			}
			
			DefaultMutableTreeNode chi = new DefaultMutableTreeNode(user_obj.DNAME+"^" +  split_key[0].trim());
			
			if(GlobalVar.sort==1){
				DefaultMutableTreeNode par = new DefaultMutableTreeNode(user_obj.GNAME);
				SendUserDetail.user_list.put(split_key[0].trim(),user_obj);
				accessMain.Tree_Sort(par,chi);
			}else if(GlobalVar.sort==2){
				
				DefaultMutableTreeNode par;
				if(user_obj.GENDER.equalsIgnoreCase("M")){
					par = new DefaultMutableTreeNode("MALE");
				}else{
					par = new DefaultMutableTreeNode("FEMALE");
				}
				SendUserDetail.user_list.put(split_key[0].trim(),user_obj);
				accessMain.Tree_Sort(par,chi);
			}else{
			
				DefaultMutableTreeNode par = new DefaultMutableTreeNode("Online Users");
				accessMain.Tree_Sort(par,chi);						
			}					
		} 
		catch(Exception e)
		{
		}
		finally{
			accessMain.treeExpand(false);
		}
	}
	public void gch(String[] ulist)
	{	
		try
		{
			String[] split_key = ulist[0].trim().split(":");										
				
			
			UserRecord user_obj = SendUserDetail.user_list.get(split_key[0].trim());		
			
			
			accessMain.removeNode(split_key[0].trim());	
			
			String groupname = "Others";
			if(!ulist[1].trim().equals(""))
			{
				groupname = ulist[1].trim();
			}			
			
			userdetail.setGroupName(groupname);
			
			DefaultMutableTreeNode chi = new DefaultMutableTreeNode(user_obj.DNAME+"^" +  split_key[0].trim());
			
			if(GlobalVar.sort==1){
		
				DefaultMutableTreeNode par = new DefaultMutableTreeNode(groupname);
								
				accessMain.Tree_Sort(par,chi);
			}else if(GlobalVar.sort==2){
				
				DefaultMutableTreeNode par;
				if(user_obj.GENDER.equalsIgnoreCase("M")){
					par = new DefaultMutableTreeNode("MALE");
				}else{
					par = new DefaultMutableTreeNode("FEMALE");
				}				
				
				accessMain.Tree_Sort(par,chi);
			}else{
			
				DefaultMutableTreeNode par = new DefaultMutableTreeNode("Online Users");
				accessMain.Tree_Sort(par,chi);						
			}	
			
			user_obj.GNAME= groupname;
			SendUserDetail.user_list.put(split_key[0].trim(),user_obj);
		} 
		catch(Exception e)
		{
		}
		finally{
			accessMain.treeExpand(false);
		}
	}	
	public void gen(String[] ulist)
	{
		try
		{
			String[] split_key = ulist[0].trim().split(":");										
			
			UserRecord user_obj = SendUserDetail.user_list.get(split_key[0].trim());		
			
			user_obj.GENDER = ulist[1].trim();
			
			SendUserDetail.user_list.put(split_key[0].trim(),user_obj);
			
			accessMain.treeRenderer(false);
			
		} catch(Exception e)
		{
		}	
	}
	public void buz(String[] ulist)
	{
		String[] split_key = ulist[1].trim().split(":");		
		UserRecord user_obj = SendUserDetail.user_list.get(split_key[0].trim());
		String displayName = user_obj.DNAME;
		
		if(!GlobalVar.FormObj.containsKey(split_key[0].trim()))
		{
			ChatFrame obj = new ChatFrame(displayName,split_key[0].trim(),user_obj.PORT,"Open Normal",user_obj.GNAME,true,0,accessMain);
			
			GlobalVar.FormObj.put(split_key[0].trim(),obj);					
				
			obj.formDesign(true);
			obj.buzzcmd(displayName);			
		}
		else
		{
			ChatFrame obj = (ChatFrame)GlobalVar.FormObj.get(split_key[0].trim());			
			obj.buzzcmd(displayName);					
		}
		new OutlookAudio().MessageTone();
	}
	
	public void mal(String[] ulist){
		if(ulist[5].trim().equals("A"))
		{
			String[] split_key = ulist[2].trim().split(":");
			String address="";
			if(split_key.length==2){
				address = "K"+split_key[0].trim();
			}else{
				address = split_key[0].trim();
			}
			
			UserRecord user_obj = SendUserDetail.user_list.get(address);
			String user_name =  user_obj.UNAME + "@" + user_obj.HNAME;
			
			String files="";
			try{files = ulist[7].trim();
			}catch(Exception e){}
			
			if(!GlobalVar.receive_obj.containsKey(address)){
		
				AnnounceReceive obj = new AnnounceReceive();
				GlobalVar.receive_obj.put(address,obj);
			
				if(ulist[4].trim().equals("F"))
					obj.AnnounceFrame(ulist[6].trim(),ulist[0].trim(),files,user_name,ulist[3].trim(),true,address,accessMain);
				else
					obj.AnnounceFrame(ulist[6].trim(),ulist[0].trim(),files,user_name,ulist[3].trim(),false,address,accessMain);
			}else{
			
				AnnounceReceive obj = (AnnounceReceive)GlobalVar.receive_obj.get(address);
			
				if(ulist[4].trim().equals("F"))
					obj.AnnounceFrame(ulist[6].trim(),ulist[0].trim(),files,user_name,ulist[3].trim(),true,address,accessMain);
				else
					obj.AnnounceFrame(ulist[6].trim(),ulist[0].trim(),files,user_name,ulist[3].trim(),false,address,accessMain);
			}
			
		}else{
			
			if(!GlobalVar.receive_obj.containsKey(ulist[2].trim())){
				Maildisplay obj = new Maildisplay(accessMain);
				GlobalVar.receive_obj.put(ulist[2].trim(),obj);
				obj.MailFun(ulist);
				
			}else{
				Maildisplay obj = (Maildisplay)GlobalVar.receive_obj.get(ulist[2].trim());			
				obj.MailFun(ulist);
			}
		}
	}
	public void mlf(String[] ulist)
	{
		if(ulist[11].trim().equals("A"))
		{
			StringTokenizer token = new StringTokenizer(ulist[3].trim(),":");
			String key = token.nextToken().trim()+ulist[10].trim();
			if(!GlobalVar.receive_obj.containsKey(key))
			{	
				AnnounceReceive obj = new AnnounceReceive();
				GlobalVar.receive_obj.put(key,obj);					
	
				if(ulist[5].trim().equals("F"))
					obj.AnnounceFrame(ulist[7].trim(),ulist[0].trim(),ulist[8].trim(),ulist[6].trim() + "@" + ulist[2].trim(),ulist[4].trim(),true,key,accessMain);
				else
					obj.AnnounceFrame(ulist[7].trim(),ulist[0].trim(),ulist[8].trim(),ulist[6].trim() + "@" + ulist[2].trim(),ulist[4].trim(),false,key,accessMain);
			}
			else
			{
				AnnounceReceive obj = (AnnounceReceive)GlobalVar.receive_obj.get(key);
				if(ulist[5].trim().equals("F"))
					obj.AnnounceFrame(ulist[7].trim(),ulist[0].trim(),ulist[8].trim(),ulist[6].trim() + "@" + ulist[2].trim(),ulist[4].trim(),true,key,accessMain);
				else
					obj.AnnounceFrame(ulist[7].trim(),ulist[0].trim(),ulist[8].trim(),ulist[6].trim() + "@" + ulist[2].trim(),ulist[4].trim(),false,key,accessMain);
			}
		}else{
					
			StringTokenizer token = new StringTokenizer(ulist[3].trim(),":");
			String key = token.nextToken().trim()+ulist[10].trim();
			
			if(!GlobalVar.receive_obj.containsKey(key))
			{		
				OfflineMail obj = new OfflineMail(accessMain);
				GlobalVar.receive_obj.put(key,obj);
				if(ulist[5].trim().equals("F"))
					obj.display(ulist,true);
				else
					obj.display(ulist,false);
				
			}
			else
			{
				OfflineMail obj = (OfflineMail)GlobalVar.receive_obj.get(key);
				if(ulist[5].trim().equals("F"))
					obj.display(ulist,true);
				else
					obj.display(ulist,false);
					
			}
		}
	}
	public void chf(String[] ulist)
	{
		if(GlobalVar.SERVER_ID!=1){
			try{
				String key = ulist[3].trim();
				
				if(ulist[3].trim().startsWith("K")){
					key = ulist[3].substring(1,ulist[3].length());
				}
				
				if(!GlobalVar.receive_obj.containsKey(key.trim()))
				{
					OfflineReceiveFrame obj = new OfflineReceiveFrame(accessMain);
					GlobalVar.receive_obj.put(key.trim(),obj);
					
					if(ulist[5].trim().equals("F"))
						obj.ReceiveFrame(ulist[4].trim(),ulist[0].trim(), key.trim(),true);
					else
						obj.ReceiveFrame(ulist[4].trim(),ulist[0].trim(), key.trim(),false);
						
				}
				else
				{	
					OfflineReceiveFrame obj = (OfflineReceiveFrame)GlobalVar.receive_obj.get(key.trim());
					
					if(ulist[5].trim().equals("F"))
						obj.ReceiveFrame(ulist[4].trim(),ulist[0].trim(),key.trim(),true);
					else
						obj.ReceiveFrame(ulist[4].trim(),ulist[0].trim(),key.trim(),false);
				}				
			}catch(Exception e){}
			
		}else{
		String[] split_ip = ulist[1].trim().split(":");
		String key="K"+split_ip[0].trim();
		
		if(!GlobalVar.receive_obj.containsKey(key))
		{
			OfflineReceiveFrame obj = new OfflineReceiveFrame(accessMain);
			GlobalVar.receive_obj.put(key,obj);
			
			if(ulist[5].trim().equals("F"))
				obj.ReceiveFrame(ulist[4].trim(),ulist[0].trim(),key,true);
			else
				obj.ReceiveFrame(ulist[4].trim(),ulist[0].trim(),key,false);
		}
		else
		{
			try{
			OfflineReceiveFrame obj = (OfflineReceiveFrame)GlobalVar.receive_obj.get(key);
			
			if(ulist[5].trim().equals("F"))
				obj.ReceiveFrame(ulist[4].trim(),ulist[0].trim(),key,true);
			else
				obj.ReceiveFrame(ulist[4].trim(),ulist[0].trim(),key,false);
			}catch(Exception e){}
			
		}
	  }
	}
	public void gid(String[] ulist){
		String regid = userdetail.getRegistry().trim();
		String companyname = GlobalVar.comname.trim();
		 
		String rid ="X<D<"+GlobalVar.hname+"<D<"+"K"+GlobalVar.ip+"<D<"+GlobalVar.uname+"<D<"+GlobalVar.dname+"<D<"+"1"+"<D<"+regid+"<D<"+companyname+"<D<"+"<D<";
		String sendip = ulist[1].trim();
		String substr = sendip.substring(1,sendip.length());
		int sendport = Integer.parseInt(ulist[5].trim());
		userdetail.sendUser(substr,rid,sendport);	
	}
	public void sendRegistrationKey(String[] ulist){
		String s = ulist[0].trim(); 
		String key = s.substring(1,s.length());
		
		String regid = userdetail.getRegistry().trim();
		String companyname = GlobalVar.comname.trim();
		
		UserRecord user_obj = SendUserDetail.user_list.get(key);
				
		if(user_obj.SERVER.equals("Local")){
			
			String rid = "X<D<"+GlobalVar.hname+"<D<"+"K"+GlobalVar.ip+"<D<"+GlobalVar.uname+"<D<"+GlobalVar.dname+"<D<"+"1"+"<D<"+regid+"<D<"+companyname+"<D<"+"<D<";
		 
			String ip = user_obj.IP;
			String subip = ip.substring(1,ip.length());
			userdetail.sendUser(subip,rid,user_obj.PORT);
		}else{
			
			int id = GlobalVar.SERVER_ID;
			String cmd ="";
			
			if(id ==2){
				cmd = "XK"+accessMain.getLSObject().Server_Key.trim()+"<D<"+regid+"<D<"+companyname;
			}else if(id ==3){
				cmd = "XK"+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+regid+"<D<"+companyname;			
			}
			
			String[] split_userid = user_obj.L_UID.split("_");
			if(user_obj.SERVER.equals("true")){			
			
				if(split_userid[0].trim().equals("0")){	
				
					if(id==2)
						new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),cmd,false,true,false);
					else
						new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),cmd,true,true,false);					
				}else{								
				
					if(id==2)
						new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),cmd,false);
					else
						new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),cmd,true);
				}			 
			 }else{			 
				
				if(accessMain.getLSObject().loc_server){
					new SendMsg(accessMain).Pack(12,split_userid[1].trim(),cmd,false,true,false);
				}else{
					String ip = user_obj.IP;
					String subip = ip.substring(1,ip.length());
					userdetail.sendUser(subip,cmd,user_obj.PORT);
				}
			} 
		}
	}
	public void rid(String[] ulist){		
		String comname = ulist[7].trim();
		String regid = ulist[6].trim();
		
		String regresult = new KeyValid(accessMain).KeyValidation(comname,regid);
		new UpgradeLicence(accessMain).setResult(regresult);
	}
	public void registration(String[] list){	
		String key = list[1].trim();//regid
		String company = list[2].trim();//cname
			
		String regresult = new KeyValid(accessMain).KeyValidation(company,key);		
		new UpgradeLicence(accessMain).setResult(regresult);
	}
	public void gds(String[] ulist){
		if(GlobalVar.SERVER_ID==1){
			StringTokenizer token = new StringTokenizer(ulist[1].trim(),":");
			String tmpstr = token.nextToken().trim();
			String transPort=token.nextToken().trim();
		
			String transIp = tmpstr.substring(1,tmpstr.length());
		
			new Setting(accessMain).makexml(transIp,transPort,ulist[3].trim(),"");
		}else{
			String tmpstr = ulist[1].trim();			
			String id = tmpstr.substring(1,tmpstr.length());
		
			new Setting(accessMain).makexml("","",ulist[3].trim(),id);
		}
	}
	public void mop(String[] ulist){
		if(Setting._pref.getBoolean("Acknowledge",false) == true)
		{
			JOptionPane.showMessageDialog(accessMain.getMainForm(),"Message opened by user at " +ulist[0].trim()+" sent by '"+GlobalVar.dname+"'","OMessenger",JOptionPane.INFORMATION_MESSAGE);
		}
	}
	public  void syc(String[] ulist,boolean remote){
		
		String dir = System.getProperty("user.dir");
		String osname=System.getProperty("os.name");
		String drive = "";
		String ram_size = userdetail.getRamSize();
		
		if(osname.startsWith("Windows")){
			drive = dir.substring(0,2);
		}else{
			drive = dir.substring(0,1);
		}
		try{
			int id = GlobalVar.SERVER_ID;
			
			if(id!=1){
				String rkey = ulist[1].trim().substring(1,ulist[1].length());
				UserRecord user_obj = SendUserDetail.user_list.get(rkey.trim());
				String[] split_key = rkey.split("_");
				
				String getsys = '\u001e'+"<<<<<<"+drive+"<<"+ram_size+"<<<<"+System.getProperty("os.name")+"<<<<<<<<"+"<D<"+rkey.trim();
				
				if(user_obj.SERVER.equals("true")){
					if(split_key[0].trim().equals("0")){
						new SendMsg(accessMain).Pack(2,"K"+split_key[1].trim(),getsys,remote,true,false);
					}
					else{								
						new SendMsg(accessMain).PackWithLS(2,"L"+split_key[0].trim(),split_key[1].trim(),getsys,remote);
					}			 
				}else{			 
					
					if(accessMain.getLSObject().loc_server){
						new SendMsg(accessMain).Pack(12,split_key[1].trim(),getsys,false,true,false);
					}else{
						
						getsys = '\u001e'+"<<<<<<"+drive+"<<"+ram_size+"<<<<"+System.getProperty("os.name")+"<<<<<<<<"+"<D<"+rkey.trim();
					
						String config_ip = user_obj.IP.substring(1,user_obj.IP.length());
						userdetail.sendUser(config_ip,getsys,user_obj.PORT);
					}
				}
			}else{
				 StringTokenizer tokenizer = new StringTokenizer(ulist[1].trim(),":");
				 String sending_ip = tokenizer.nextToken().trim();
				 String config_ip = sending_ip.substring(1,sending_ip.length());
				 int config_port = Integer.parseInt(tokenizer.nextToken().trim());
	 
				 String getsys = '\u001e'+"<<<<<<"+drive+"<<"+ram_size+"<<<<"+System.getProperty("os.name")+"<<<<<<<<"+"<D<"+ulist[1].trim();
				 userdetail.sendUser(config_ip,getsys,config_port);
			}
		}catch(Exception e){}
	}
	public void SendSettings(String[] ulist)
	{		
		String key="";		
		StringTokenizer token = new StringTokenizer(ulist[2].trim(),":");
		if(token.countTokens()==1){
			String tmp = token.nextToken().trim();
			key = tmp.substring(1,tmp.length());
		}
		else{
			key = token.nextToken().trim();
		}
		
		UserRecord user_obj = SendUserDetail.user_list.get(key);		
		String setting_ip = user_obj.IP.substring(1,user_obj.IP.length());
		new AdminToolSetting(false,accessMain).SendUserSettings(setting_ip,user_obj.PORT,key);
	}
	public void vlg(String[] ulist)
	{
		String key="";		
		StringTokenizer token = new StringTokenizer(ulist[2].trim(),":");
		if(token.countTokens()==1){
			String tmp = token.nextToken().trim();
			key = tmp.substring(1,tmp.length());
		}
		else{
			key = token.nextToken().trim();
		}
		UserRecord user_obj = SendUserDetail.user_list.get(key);
		
		String log_ip = user_obj.IP.substring(1,user_obj.IP.length());
		new LogFrame(accessMain).sendLog(log_ip,user_obj.PORT,ulist[3].trim(),key);
	}
	public void clg(String[] ulist){
		if(ulist[3].trim().equalsIgnoreCase("SCA")){
			new LogClear().ClearAll();
		}else if(ulist[2].trim().equalsIgnoreCase("1 month")){
			new LogClear().ClearFun(30);			
		}else if(ulist[2].trim().equalsIgnoreCase("3 months")){
			new LogClear().ClearFun(90);
		}else if(ulist[2].trim().equalsIgnoreCase("6 months")){
			new LogClear().ClearFun(180);
		}else if(ulist[2].trim().equalsIgnoreCase("1 year")){
			new LogClear().ClearFun(360);
		}
	}
	public void agc(String[] ulist){
		String groupName = "Others";
		
		if(!ulist[2].trim().equals(""))
			groupName = ulist[2].trim();
			
		new ChangeForm(accessMain).GroupChange(groupName);
	}
	public void sta(String[] ulist)
	{
		try{
			String[] split_key = ulist[0].trim().split(":");
			ChatFrame obj = (ChatFrame)GlobalVar.FormObj.get(split_key[0].trim());
			UserRecord user_obj = SendUserDetail.user_list.get(split_key[0].trim());
		
			obj.STACmd(user_obj.DNAME);
		}catch(Exception e){}
	}
	public void gst(String[] ulist)
	{
		try{
			String[] split_key = ulist[0].trim().split(":");
			
			GroupForm obj = GlobalVar.GChat.get(ulist[1].trim());
			obj.new GSTCmd(split_key[0].trim());	
		}catch(Exception e){}
	}
	
	public void ServerQuitCmd(String key_val){		
		if(SendUserDetail.user_list.containsKey(key_val)){
			
			GlobalVar.Licencecount--;
			
			try{
				GlobalVar.font_style.remove(key_val);
			}catch(Exception e1){}
			
			boolean flag=true;

			UserRecord user_obj =SendUserDetail.user_list.get(key_val);
			String key = user_obj.UNAME+"@"+user_obj.HNAME;
		 
					
			String lUserKey="";	
			
			if(GlobalVar.SERVER_ID==3)
				lUserKey = GlobalVar.rs_obj.user_record.UNAME+"@"+GlobalVar.rs_obj.user_record.HNAME;
			else
				lUserKey = GlobalVar.uname+"@"+GlobalVar.hname;
	
			
			if(!key.equalsIgnoreCase(lUserKey)){
			
			if(GlobalVar.FormObj.containsKey(key_val)){
				
				ChatFrame obj = (ChatFrame)GlobalVar.FormObj.get(key_val);	
				obj.fkey = key;
				obj.jta.setName(key);
			
				obj.setLogout();
				
				GlobalVar.FormObj.put(key,obj);
				
			}
					
			Iterator it = GlobalVar.GChat.keySet().iterator();			
			while(it.hasNext()){
				try{
					GroupForm obj = GlobalVar.GChat.get(it.next());
					obj.removeUser(key_val,user_obj.DNAME);
				}catch(Exception e){}
			}
		
			Date dateobj = new Date();
		
			String logout = new SimpleDateFormat("hh:mm a").format(dateobj);
			
			HashMap OffLineHash = SendUserDetail.OffLineHash;	
			
			if(!OffLineHash.isEmpty()){	
				Iterator Enum =  OffLineHash.keySet().iterator();	
				while(Enum.hasNext()){
					String offline_key = Enum.next().toString().trim();
					OfflineRecord rec = (OfflineRecord)OffLineHash.get(offline_key);					
					
					if(rec.DNAME.equalsIgnoreCase(user_obj.DNAME)){
						String[] split_id = rec.L_UID.split("_");
						
						if(split_id[0].trim().equals("0")){
							accessMain.removeOffLine(offline_key);							
						}else{
							String[] split_id_ = key_val.split("_");
							
							if(split_id_[0].trim().equals("0")){
								flag=false;
							}
							
							if (!offline_key.equalsIgnoreCase(key)){	
								
								InsertOfflineNode(user_obj.DNAME,rec,offline_key.trim(),key);
								
							}else{
								flag=false;
								
								rec.TIME="Logout : "+logout;
								
								InsertOfflineNode(user_obj.DNAME,rec,offline_key.trim(),key);
							}
						}
					}		
				}
			}
			
			accessMain.removeNode(key_val);	
			
			if(flag){				
				OfflineRecord rec = new OfflineRecord();
				
				rec.UNAME=user_obj.UNAME;
				rec.HNAME=user_obj.HNAME;
				rec.GENDER = user_obj.GENDER;
				rec.DNAME = user_obj.DNAME;
				rec.GNAME = user_obj.GNAME;
				rec.TIME="Logout : "+logout;
				rec.IP=user_obj.IP;
				rec.DATE=user_obj.DATE;
				rec.L_UID = user_obj.L_UID;
				rec.PERSONALMESSAGE = user_obj.PERSONALMESSAGE;
				rec.VISIBLE = true;
				rec.MAIL= user_obj.MAIL;
				rec.PHONE= user_obj.PHONE;
							
				
				SendUserDetail.OffLineHash.put(key.trim(),rec);				
				
				DefaultMutableTreeNode parent = new DefaultMutableTreeNode("[Offline Users]");
				
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(user_obj.DNAME.trim() + "^S#" +key.trim()); 
			
				accessMain.Tree_Sort(parent,child);
			}
			}
			
		}
	}
	
	void InsertOfflineNode(String dname,OfflineRecord rec,String offline_key,String lout_user){
		HashMap user_table=SendUserDetail.user_list; 
	
		Iterator it  = user_table.keySet().iterator();
		boolean flag=false;
		while(it.hasNext()){
			UserRecord user_obj = (UserRecord)user_table.get(it.next());
			String userathost = user_obj.UNAME + "@" + user_obj.HNAME;
			
			if(user_obj.DNAME.equalsIgnoreCase(dname)&&!(userathost.trim().equalsIgnoreCase(lout_user))){
				flag=true;
				
				rec.VISIBLE=false;
				SendUserDetail.OffLineHash.put(offline_key.trim(),rec);
				break;
			}
		}
		if(!flag){
			rec.VISIBLE=true;
			SendUserDetail.OffLineHash.put(offline_key.trim(),rec);
					
			DefaultMutableTreeNode parent = new DefaultMutableTreeNode("[Offline Users]");	
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(dname + "^S#" +offline_key.trim()); 	
			accessMain.Tree_Sort(parent,child);	
		}
	}
	
	public void csq(){
		
		accessMain.getLSObject().ico_val2=0;
		accessMain.setLinkServerIcon();
		
		StringTokenizer token = new StringTokenizer(accessMain.getLSObject().Server_Key.trim(),"_");
		
		String c_linkid = token.nextToken().trim();
			
		HashMap userMap = SendUserDetail.user_list;
		Iterator Enum = userMap.keySet().iterator();
		
		while(Enum.hasNext()){
			try{
				UserRecord user_obj = (UserRecord)userMap.get(Enum.next());
	
				StringTokenizer tokenizer = new StringTokenizer(user_obj.L_UID,"_");		
				String linkid = tokenizer.nextToken().trim();
			
				if(!c_linkid.equalsIgnoreCase(linkid)){
					ServerQuitCmd(user_obj.L_UID);
					Enum.remove();
				}
			}catch(Exception e1){}
		}
	}
	
	public void lsq(String linkid){		
		
		StringTokenizer token = new StringTokenizer(accessMain.getLSObject().Server_Key.trim(),"_");		
		String c_linkid = token.nextToken().trim();
		
		if(c_linkid.equalsIgnoreCase(linkid)){
		
			accessMain.getLSObject().Server_Key="";
			
			new closeFrames().closeChatGChat();
						
			String server_ip = Setting._pref.get("ServiceIp","");		
			if(!server_ip.trim().equals("")){					
				accessMain.getLSObject().setLinkServer(server_ip.trim(),false,false);
				accessMain.getLSObject().timerFlag=true;
				accessMain.getLSObject().lServerTimer.start();
			}
			
			accessMain.setServiceIcon();	
			accessMain.getLSObject().disconnectLinkServer();
			
			Thread t = accessMain.getLocalThread();
			
			if(t==null){
				userdetail.setGroupName(GlobalVar.gname);
				accessMain.StartLocal();
				new SendLGN(accessMain).Send();
			}else{				
				String qut = '\u0003'+"K"+GlobalVar.ip.trim()+":14110" ;
				userdetail.send(qut);
				new SendLGN(accessMain).Send();
			}		
		}else{
		
			HashMap userMap = SendUserDetail.user_list;
			Iterator Enum = userMap.keySet().iterator();
		
			while(Enum.hasNext()){
				try{
					UserRecord user_obj = (UserRecord)userMap.get(Enum.next());
	
					StringTokenizer tokenizer = new StringTokenizer(user_obj.L_UID,"_");		
					String r_linkid = tokenizer.nextToken().trim();				
					
					if(linkid.equalsIgnoreCase(r_linkid)){
						ServerQuitCmd(user_obj.L_UID);
						Enum.remove();
					}
				}catch(Exception e1){}
			}		
		}
	}	
	public void RemoteLSQ(String linkid){
		HashMap userMap = SendUserDetail.user_list;
		Iterator Enum = userMap.keySet().iterator();
		
		while(Enum.hasNext()){
			try{
				UserRecord user_obj = (UserRecord)userMap.get(Enum.next());

				StringTokenizer tokenizer = new StringTokenizer(user_obj.L_UID,"_");		
				String r_linkid = tokenizer.nextToken().trim();				
				
				if(linkid.equalsIgnoreCase(r_linkid)){
					ServerQuitCmd(user_obj.L_UID);
					Enum.remove();
				}
			}catch(Exception e1){}
		}
	}
	
	public void fln(String value){	
		try{	
			String[] split_fln = value.split("<D<");
			
			String uid = split_fln[0];
			String fname = split_fln[1];			
				
			int tbyte = Integer.parseInt(split_fln[2].trim());	
			
			String fkey = split_fln[3];			
			
			int compress = Integer.parseInt(split_fln[4].trim());
			char c = fkey.charAt(fkey.length()-1);
			
			FileReceive obj = new FileReceive(accessMain);
			
			FileSend.obj.put(fkey,obj);
			
			if(c=='0')
				obj.initialize(uid,fname,tbyte,fkey,false,compress);
			else			
				obj.initialize(uid,fname,tbyte,fkey,true,compress);
						
		}catch(Exception e){}			
	}
	
	
		public void fls(String value){
		
		try{
			String[] split_fln = value.split("<D<");
			
			String uid = split_fln[0];
			String fname = split_fln[1];			
				
			int tbyte = Integer.parseInt(split_fln[2].trim());		
			String fkey = split_fln[3];
			String mode = split_fln[5];	
			int compress = Integer.parseInt(split_fln[6].trim());
			
			FileReceive obj = new FileReceive(accessMain);
			
			if(split_fln[4].trim().equalsIgnoreCase("RDS"))
				obj.setDesktopAccess(true);		
			
			FileSend.obj.put(fkey,obj);			
			
			obj.init_mal(uid,fname,tbyte,fkey,mode, compress);			
						
		}catch(Exception e){}	
		
	}
	
		protected void splitToken(String value){
			try {
				String spl[] = value.split("<D<");
				
				String plName = spl[0].trim();
				String token = spl[1].trim();
				
				PluginProcess pp = accessMain.GetPlugin(plName);
				pp.setToken(token);
				pp.openURL();
			} catch (Exception ex) {
			}
		}
		
		protected void LsproFileReceive(String value){
		
		try{
			String[] split_fln = value.split("<D<");
			
			String uid = split_fln[0];
			String fname = split_fln[1];			
				
			int tbyte = Integer.parseInt(split_fln[2].trim());	
			
			String fkey = split_fln[3];	
			String mode = split_fln[4];
			
			
			FileReceive obj = new FileReceive(accessMain);			
			FileSend.obj.put(fkey,obj);
					
			obj.init_mal(uid,fname,tbyte,fkey,mode,0);			
							
		}catch(Exception e){}		
	}
	
	
	public void ping(String id){		
		String lid = accessMain.getLSObject().Server_Key.trim();
		
		accessMain.getLSObject().ico_val2 = 1;
		
		accessMain.setLinkServerIcon();
		
		UserRecord user_obj = SendUserDetail.user_list.get(lid);
		
		user_obj.L_UID = id;
		
		SendUserDetail.user_list.put(id,user_obj);
		
		accessMain.getLSObject().Server_Key = id; 
				
		new MainProperties(accessMain).RefreshFun(false);		
	}	
	public void fla(String fkey){
					
		char c = fkey.charAt(fkey.length()-1);					
		if(c=='0')
		{
			SingleFileSend obj = (SingleFileSend)FileSend.obj.get(fkey);			
			obj.FileSend();							
		}else{
			MultipleFileSend obj = (MultipleFileSend)FileSend.obj.get(fkey.trim());			
			obj.send();										
		}
	}	
	public void lfa(String fkey)
	{
		char c = fkey.charAt(fkey.length()-1);
			
		if(c=='0')
		{					
			SingleFileSend obj = (SingleFileSend)FileSend.obj.get(fkey);			
			obj.FileSend();									
		}
		else
		{
			MultipleFileSend obj = (MultipleFileSend)FileSend.obj.get(fkey);			
			obj.send();										
		}
	}	
	
	public void LinkServerAdmin(String linkip){
		
		if(!linkip.equals("")){
			
			if(GlobalVar.SERVER_ID!=2){
				
				Setting._pref.put("ServiceIp",linkip);
						
				accessMain.SetServiceFlag(false);
				accessMain.StartServiceTimer(6*1000);
						
				if(accessMain.getLSObject()==null)
					accessMain.initLinkServer();									
							
				accessMain.getLSObject().setLinkServer(linkip,true,false);
				accessMain.getLSObject().StartTimer();											
		
			}else if(!(accessMain.getLSObject().linkip.trim().equals(linkip))){
				
				Setting._pref.put("ServiceIp",linkip);
				accessMain.getLSObject().disconnectLinkServer();							
				accessMain.SetServiceFlag(false);
				accessMain.StartServiceTimer(6*1000);
						
				
				accessMain.getLSObject().setLinkServer(linkip,true,false);
				accessMain.getLSObject().StartTimer();										
			
			}
		}else{
			
			accessMain.getLSObject().Server_Key="";
			accessMain.getLSObject().StopTimer();
			
			Setting._pref.put("ServiceIp","");
			
			accessMain.setServiceIcon();	
			accessMain.getLSObject().disconnectLinkServer();
			
			accessMain.setVFlag(1);
			GlobalVar.SERVER_ID=1;
			accessMain.setLSNull();
			
			Thread t = accessMain.getLocalThread();
			
			if(t!=null&&t.isAlive()){
				String qut = '\u0003'+"K"+GlobalVar.ip.trim()+":14110";
				userdetail.send(qut);
				new SendLGN(accessMain).Send();
			}else{
				userdetail.setGroupName(GlobalVar.gname);
				accessMain.StartLocal();
				new SendLGN(accessMain).Send();
			}			
		}
	}
	
	 public void flc(String fkey){	
			 try
			 {		
				
				SingleFileSend obj = (SingleFileSend)FileSend.obj.get(fkey);			
				obj.FLC();		
			}
			 catch(Exception e){}
			
		}	
		
		
		public void brk(String fkey){	
			try
			{					
			 	FileReceive obj = (FileReceive)FileSend.obj.get(fkey);			
			 	obj.BRK();		
		 	}
			catch(Exception e){}
			
		}
		
		public void fld(String fkey){				
			try{				
				char c = fkey.charAt(fkey.length()-1);
				
				if(c=='0')
				{
					SingleFileSend obj = (SingleFileSend)FileSend.obj.get(fkey);			
					obj.FLD();			
				}	
				else
				{
					MultipleFileSend obj = (MultipleFileSend)FileSend.obj.get(fkey);			
					obj.FLD();				
				}
			}catch(Exception e){}
		}
	
	public void quit(String add){
		
	try{
		Date dateobj = new Date();
		String logout = new SimpleDateFormat("hh:mm a").format(dateobj);
			
		UserRecord us = SendUserDetail.user_list.get(add.trim());
				
		OfflineRecord rec = new OfflineRecord();
				
		rec.UNAME=us.UNAME;
		rec.HNAME=us.HNAME;
		
		if(us.GENDER.equalsIgnoreCase("M"))
			rec.GENDER = "M";
		else
			rec.GENDER = "F";
			
		rec.DNAME = us.DNAME;
		rec.GNAME = us.GNAME;
		rec.TIME="Logout : "+logout;
		rec.IP=us.IP;
		rec.DATE=us.DATE;
		rec.L_UID = us.L_UID;
		rec.PERSONALMESSAGE = us.PERSONALMESSAGE;
		rec.VISIBLE = true;
		rec.MAIL = us.MAIL;
		rec.PHONE = us.PHONE;
		
		String key = rec.UNAME + "@" + rec.HNAME;
		SendUserDetail.OffLineHash.put(key.trim(),rec);		
	
		accessMain.removeNode(add);
				
		DefaultMutableTreeNode parent = new DefaultMutableTreeNode("[Offline Users]");
				
		DefaultMutableTreeNode child = new DefaultMutableTreeNode(rec.DNAME.trim() + "^S#" +key); 
			
		accessMain.Tree_Sort(parent,child);
				
		SendUserDetail.user_list.remove(add);
	}finally{
			accessMain.treeExpand(false);
		}
	}
	public void SendCurrentTime(String uid){
		
		StringTokenizer token = new StringTokenizer(uid.trim(),":");
		String key = "";
		if(token.countTokens()==2){
			key = token.nextToken();
		}else{
			key = uid.substring(1,uid.length());
		}
		Date dateobj = new Date();
		String time = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(dateobj);		
		UserRecord user_obj = SendUserDetail.user_list.get(key.trim());
		
		if(GlobalVar.SERVER_ID!=1){
					
			String[] split_key = key.split("_");
			
			String cmd="";
			
			boolean remote;
			
			if(GlobalVar.SERVER_ID==2){
				 cmd ="~K"+accessMain.getLSObject().Server_Key.trim()+"<D<"+time;
				remote = false;
			}else{
				cmd ="~K"+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+time;			
				remote = true;
			}
			
			if(user_obj.SERVER.equals("true")){	
				if(split_key[0].trim().equals("0")){				
					new SendMsg(accessMain).Pack(2,"K"+split_key[1].trim(),cmd,remote,true,false);
				}
				else{								
					new SendMsg(accessMain).PackWithLS(2,"L"+split_key[0].trim(),split_key[1].trim(),cmd,remote);
				}			 
			}else{			 
					
				if(accessMain.getLSObject().loc_server){
					new SendMsg(accessMain).Pack(12,split_key[1].trim(),cmd,false,true,false);
				}else{
					String config_ip = user_obj.IP.substring(1,user_obj.IP.length());
						userdetail.sendUser(config_ip,cmd,user_obj.PORT);
				}
			}		
		}else{
				
				String cmd ="~K"+GlobalVar.ip.trim()+":14110"+"<D<"+time;
				
				String config_ip = user_obj.IP.substring(1,user_obj.IP.length());
				userdetail.sendUser(config_ip,cmd,user_obj.PORT);
		}
	}
	public void lsproLogin(String[] lfail){
		
		/*
		 lfail[0]: "E" when the user limit is exceeded, no login is attempted
		 lfail[1]: optional, "E" is passed on to the login form
		 */
		if(lfail[0].trim().equalsIgnoreCase("E")){
			accessMain.ShowAuthenticationError("User Limit Exceeded!");			
		}else{

			if(GlobalVar.lspro)
				accessMain.ShowAuthenticationError("Authentication Failed");			
			
			GlobalVar.lspro = true;
			accessMain.setTrayPopup();
			
			boolean savePassword = Setting._pref.getBoolean("LSSave", false);	
		
			if(accessMain.getLSObject().signin||(savePassword&&accessMain.getLSObject().sPasswordFlag)){
				
				accessMain.getLSObject().signin=false;
			
				if(savePassword)
					accessMain.getLSObject().sPasswordFlag=false;
				
				accessMain.hideLoginForm();
				
				String username="";
				String password="";
			
				if(savePassword){				
					username = Setting._pref.get("LSUsername","");
					password = Setting._pref.get("LSPassword","");	
				}else{
					username=accessMain.getLSObject().username;
					password=accessMain.getLSObject().password;
				}					
				
				if(!(username.equals("")||(password.equals("")))){
					
					String personalMsg = messenger._pref.get("Personal Message","");
					
					String status1 = GlobalVar.custom_obj.statusValue;
					
					String statusmsg ="";
			
					if(status1.trim().equalsIgnoreCase("Online"))
						statusmsg ="";
					else
						statusmsg = status1.trim();
				
					String lgn = '\u0002' + GlobalVar.hname + "<D<" + "K"+GlobalVar.ip + "<D<" + GlobalVar.uname + "<D<"
									+ GlobalVar.dname + "<D<" +GlobalVar.gname + "<D<" + statusmsg + "<D<" + GlobalVar.gender
									+ "<D<" + accessMain.getLocalTime() + "<D<" + GlobalVar.version + "<D<" + "F" +"<D<"+"<D<"+  personalMsg +"<D<"+username+"<D<"+password;
				
					accessMain.getLSObject().send(lgn);	
				}
			}else{
								
				accessMain.setLoginFlag(true);
				if(lfail.length>1){
					if(lfail[1].trim().equalsIgnoreCase("E"))
						accessMain.showLoginForm(true);
					else
						accessMain.showLoginForm(false);
				}else{
					accessMain.showLoginForm(false);
				}
			}
		}
	}
	public void registration(String value){
		try{
		String[] split_reg=value.split("<D<");
		
		String cname = GlobalVar.title;
		String regresult = new KeyValid(accessMain).KeyValidation(cname,split_reg[0].trim());	
		if(regresult.trim().equalsIgnoreCase("Register")){
			
			accessMain.SetPluginTitle(GlobalVar.title);
			accessMain.setRoot(GlobalVar.title);
			accessMain.setInfo(true);
			
		}else{
			GlobalVar.title = "User List";
			accessMain.setRoot("User List");
			accessMain.SetPluginTitle("Trial");
		}
		}catch(Exception e){e.printStackTrace();}
	}
}

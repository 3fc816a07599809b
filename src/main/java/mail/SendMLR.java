/*
 * Resolves a "user@host" recipient and sends it a command built from the given file string, or
 * stores that string locally when no recipient matches. The constructor strips the wrapping
 * characters from the user string and then calls send at once, so building an instance performs
 * the delivery. send scans SendUserDetail.user_list for an entry whose UNAME@HNAME equals the
 * target, ignoring case. It then either sends directly to the user's IP and port or passes the
 * command to SendMsg, depending on GlobalVar.SERVER_ID and the user's SERVER and L_UID fields. If
 * nothing matched, flag stays false and the string is written to an .mlr file under an Offline
 * folder in the user's home directory.
 */
package mail;

import editor.SendUserDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.SendMsg;

public class SendMLR {
	String userathost="";
	String filename="";
	boolean flag=false;
	private MainInterface accessMain;
	public SendMLR(String file,String user,MainInterface accessmain) {
		this.accessMain=accessmain;
		// Drops the first and last character, so "<bob@pc>" becomes "bob@pc". A one-character
		// input throws here, before send runs.
		userathost=user.substring(1,user.length()-1);
		filename=file;
		userathost=userathost.trim();
		send();
	}
	public void send() {
		int ServerID=GlobalVar.SERVER_ID;
		if(ServerID==1) {
			// Stops at the first match. A failure while handling one entry is ignored and the scan
			// moves on to the next entry.
			Iterator<String> Enum = SendUserDetail.user_list.keySet().iterator();
			while(Enum.hasNext()) {
				try {
					UserRecord user_obj = SendUserDetail.user_list.get(Enum.next().toString().trim());
					String displayname=user_obj.UNAME+"@"+user_obj.HNAME;
					if(displayname.equalsIgnoreCase(userathost)) {
						flag=true;
						String address=user_obj.IP;
						// Removes the leading character of the stored IP before it is used as the
						// send address.
						String sendip=address.substring(1, address.length());
						String mlr='3'+filename.trim()+GlobalVar.cmd_separator+GlobalVar.Rdelim+GlobalVar.ip+":14110"+GlobalVar.cmd_separator+GlobalVar.uname+GlobalVar.cmd_separator+GlobalVar.hname+GlobalVar.cmd_separator+sendip+":"+user_obj.PORT;
						new SendUserDetail(accessMain).sendUser(sendip,mlr,user_obj.PORT);
						break;
					}
				}catch(Exception e) {}
			}
		}else {
			HashMap userlist=SendUserDetail.user_list;
			Iterator<String> Enum=userlist.keySet().iterator();
			// Unlike the SERVER_ID 1 branch, this loop has no break, so each matching entry is
			// sent the command.
			while(Enum.hasNext()) {
				UserRecord user_obj  =(UserRecord)userlist.get(Enum.next().toString().trim());
				String displayname=user_obj.UNAME+"@"+user_obj.HNAME;
				if(displayname.trim().equalsIgnoreCase(userathost)) {
					flag=true;
					String l_uid="";
					if(ServerID==2) {
						l_uid=accessMain.getLSObject().Server_Key.trim();
					}else {
						l_uid=GlobalVar.rs_obj.remoteKey;
					}
					String mlr='3'+filename.trim()+GlobalVar.cmd_separator+l_uid +GlobalVar.cmd_separator+GlobalVar.uname+GlobalVar.cmd_separator+GlobalVar.hname+GlobalVar.cmd_separator;
					if(user_obj.SERVER.equals("true")) {
						// L_UID has the form "<n>_<id>". For "0_abc" the command goes through Pack
						// to "Kabc". For "5_abc" it goes through PackWithLS to "L5" with id "abc".
						// The last flag passed is false only when SERVER_ID is 2.
						String L_UID[]=user_obj.L_UID.split("_");
						if(L_UID[0].trim().equals("0")) {
							if(GlobalVar.SERVER_ID==2)
								new SendMsg(accessMain).Pack(2,GlobalVar.Rdelim+L_UID[1].trim(),mlr,false,true,false);
							else
								new SendMsg(accessMain).Pack(2,GlobalVar.Rdelim+L_UID[1].trim(),mlr,true,true,false);
						}else {
							if(GlobalVar.SERVER_ID==2)
							   new SendMsg(accessMain).PackWithLS(2,"L"+L_UID[0].trim(),L_UID[1].trim(),mlr,false);
							else
							   new SendMsg(accessMain).PackWithLS(2,"L"+L_UID[0].trim(),L_UID[1].trim(),mlr,true);
						}
					}else {
						if(accessMain.getLSObject().loc_server) {
							String L_UID[]=user_obj.L_UID.split("_");
							new SendMsg(accessMain).Pack(12,L_UID[1].trim(),mlr,false,true,false);
						}else {
							String tmpstr=user_obj.IP;
							String sendip=tmpstr.substring(1, tmpstr.length());
							int port=user_obj.PORT;
							new SendUserDetail(accessMain).sendUser(sendip,mlr,port);
						}
					}
				}
			}
		}
		if(flag==false) {
			FileOutputStream fout=null;
			try {
				String path="";
				String osname=System.getProperty("os.name");
				if(osname.trim().startsWith("Windows")) {
					path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
				}else {
					path=System.getProperty("user.home")+File.separator+"OMessenger";
				}
				File offline=new File(path+File.separator+"Offline");
				offline.mkdir();
				path=path+File.separator+"Offline"+File.separator+userathost;
				File file=new File(path);
				// The target path is <home>/.../Offline/<user>/<user>.mlr.
				File target=new File(file.getAbsolutePath()+File.separator+userathost+".mlr");
				// Both paths are compared in canonical form. A user name containing ".." or
				// separators that resolve outside Offline makes the method return without writing
				// anything.
				if(!isWithin(offline,file) || !isWithin(offline,target)) {
					return;
				}
				new File(path).mkdir();
				file.mkdir();
				fout=new FileOutputStream(target);
				fout.write(filename.getBytes());
			}catch(Exception e) {
				e.printStackTrace();
				
			}finally {
				// If opening the stream failed, fout is still null here, and the
				// NullPointerException from close is swallowed.
				try {
					fout.close();	
				}catch(Exception e) {}
				
			}
		}
	}
	private static boolean isWithin(File base,File f) throws IOException {
		String basePath=base.getCanonicalPath();
		String filePath=f.getCanonicalPath();
		// Appending the separator means a sibling such as "Offline2" does not pass as a child of
		// "Offline".
		return filePath.equals(basePath) || filePath.startsWith(basePath+File.separator);
	}
}

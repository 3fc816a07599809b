/*
 * Builds up an incoming mail from successive parts and, when the last part arrives, stores it as
 * an XML .oml file. The file goes in the user's OMessenger Mail folder. It then reloads the inbox,
 * writes a mail log entry from the RTF body and shows a MailAlert for the new file. The message
 * buffer is shared across calls, so parts must arrive in order and each finished or failed mail
 * resets it.
 */
package mail;

import editor.SendUserDetail;
import editor.writeMailLog;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

public class Maildisplay
{
	/**
	 * Accumulates ulist[0] bodies across calls until a call with an empty ulist[4] completes the
	 * mail.
	 */
	String message="";
	private MainInterface accessMain;

	public Maildisplay(MainInterface accessMain) {
		this.accessMain = accessMain;
	}

	public void MailFun(String[] ulist)
	{

		message=message+ulist[0].trim();
		// An empty ulist[4] marks the final part; earlier calls only append to message.
		if(ulist[4].trim().equals(""))
		{
			accessMain.setTrayMail(false);
			accessMain.setMailNotification();
			String []split_key=ulist[2].trim().split(":");
			String address="";
			// A key with exactly two colon-separated parts yields "K" plus the first part, so
			// "abc:1" becomes "Kabc"; otherwise the first part is used as is.
			if(split_key.length==2)
				address="K"+split_key[0].trim();
			else
				address=split_key[0].trim();
			UserRecord user_obj=SendUserDetail.user_list.get(address);
			String fileContent="<?xml version=\"1.0\"?><MAILXML><DATE>"+ulist[1].trim()+"</DATE>";
			fileContent=fileContent+"<FROM>"+ulist[6].trim()+"<"+user_obj.UNAME+"@"+user_obj.HNAME+">"+"</FROM>";
			fileContent=fileContent+"<SUBJECT>"+ulist[3].trim()+"</SUBJECT>";
			fileContent=fileContent+"<MESSAGE>"+message.trim()+"</MESSAGE>";
			fileContent=fileContent+"<FILE>"+ulist[7].trim()+"</FILE>";
			fileContent=fileContent+"<PRIORITY>"+ulist[8].trim()+"|1"+"</PRIORITY>";
			fileContent=fileContent+"<READUSERS></READUSERS></MAILXML>";
			// The file name is "MAIL" plus the date with dashes, slashes, spaces, colons,
			// backslashes and separators removed, so "1-2 3:4" gives "MAIL1234.oml".
			char []ch= ulist[1].trim().toCharArray();
			String filename="MAIL";
			for(int i=0;i<ch.length;i++)
			{
				if(ch[i]!='-')
					if(ch[i]!='/')
						if(ch[i]!=' ')
							if(ch[i]!=':')
								if(ch[i]!='\\' && ch[i]!=File.separatorChar)
									filename=filename+ch[i];
			}
			filename=filename+".oml";
			String file_path="";
			String osname=System.getProperty("os.name");
			// On Windows the folder lives under My Documents; elsewhere it sits directly in the
			// home directory.
			if(osname.trim().startsWith("Windows"))
				file_path=System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
			else
				file_path=System.getProperty("user.home")+File.separator+"OMessenger";

			File file=new File(file_path+File.separator+"Mail");
			// mkdir creates only the Mail directory itself, not missing parents.
			if(!file.exists())
				file.mkdir();

			FileOutputStream fos=null;
			try
			{
				fos=new FileOutputStream(file_path.trim()+File.separator+"Mail"+File.separator+filename.trim());
				fos.write(fileContent.getBytes());
			}
			catch(Exception fe)
			{
				// On a write failure the buffer is cleared and the sender removed, then the method
				// returns without reloading the inbox or showing an alert.
				fe.printStackTrace();
				message="";
				try{GlobalVar.receive_obj.remove(address);}catch(Exception e){}
				return;
			}
			finally
			{
				// If opening the stream failed, fos is null and the resulting exception is
				// swallowed here.
				try
				{fos.close();}
				catch(Exception e){}
			}
			new MailPanelDesign(accessMain).loadInbox(file_path,false);
			// write log of a mail
			try
			{
				// The first space-separated date token is skipped and the next two form the log
				// time; a date with fewer than three tokens throws, and the empty catch skips the
				// log entry.
				StringTokenizer token= new StringTokenizer(ulist[1].trim()," ");
				token.nextToken();
				String logTime=token.nextToken().trim()+" "+token.nextToken().trim();
				String logFrom="Mail From: "+ulist[6].trim()+" ["+user_obj.UNAME+"@"+user_obj.HNAME+"]";

				RTFEditorKit kit=new RTFEditorKit();
				StyledDocument std=new DefaultStyledDocument();
				// The body is parsed as RTF into a styled document so the log receives formatted
				// text.
				char []buf= message.trim().toCharArray();
				CharArrayReader read=new CharArrayReader(buf);
				kit.read(read,std,0);
				new writeMailLog().WriteLog(logTime, logFrom, ulist[3].trim(), ulist[7].trim(),std);
			}
			catch(Exception e){}
			// Passing the same trimmed file name lets the alert find this mail's inbox entry when
			// clicked.
			new MailAlert(filename.trim());
			message="";
			try{GlobalVar.receive_obj.remove(address);}catch(Exception e){}
		}
	}
}

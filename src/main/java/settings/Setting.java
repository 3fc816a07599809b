/*
 * Holds the application-wide preferences node and builds data from it: user details, a list of
 * broadcast addresses, file paths, and an XML settings document handed to AdminToolSetting for
 * sending. The static _pref is read by other classes, so it is only usable after a Setting has
 * been constructed. SettingWin decides whether to open the settings form or bring the remote login
 * screen forward.
 */
package settings;

import editor.SendUserDetail;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class Setting
{	
	static final long serialVersionUID = 0;
	/**
	 * Once SettingWin sets this to 1, later calls only call setSettingState instead of opening
	 * another form.
	 */
	public static int setflag = 0;
	/**
	 * Replaced each time a Setting is constructed; the user node is tried first and the system
	 * node is used only if that throws.
	 */
	public static Preferences _pref;	
	private MainInterface accessMain;
	private AdminToolSetting ATS;	
	
	public Setting(MainInterface accessMain)
	{
		this.accessMain = accessMain;
		ATS = new AdminToolSetting(false,accessMain);			
			
		try 
		{
			_pref = Preferences.userNodeForPackage(getClass());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();				
			_pref = Preferences.systemNodeForPackage(getClass());
		}
	}
	
	public void SettingWin(int flg,boolean preset,boolean network)
	{				
		if(accessMain.getFormVisible())
		{
			if(setflag == 0)
			{	
				setflag = 1;
				accessMain.ShowSettingForm(flg,preset,network);
			}
			else
			{
				accessMain.setSettingState();
			}
		}
		else
		{
			if(GlobalVar.login_obj != null)
			{
				// Switching always-on-top on and then off brings the login window to the front
				// without leaving it pinned there.
				GlobalVar.login_obj.setAlwaysOnTop(true);
				GlobalVar.login_obj.setVisible(true);	
				GlobalVar.login_obj.server.requestFocus();
				GlobalVar.login_obj.setAlwaysOnTop(false);
			}
		}
	}
	
	public java.util.Vector UserDetail()
	{
		// Returns four entries in fixed order: display name, first letter of gender (default
		// "Male" gives "M"), group and address, with "ERROR" for any other missing value.
		Vector vec = new Vector();
		vec.add(_pref.get("display","ERROR"));
		String gender = _pref.get("gender","Male").substring(0,1);
		
		vec.add(gender);
		vec.add(_pref.get("group","ERROR"));
		vec.add(_pref.get("address","ERROR"));

		return vec;
	}
	
	/**
	 * The result starts with BroadcastIP, a "$" and the Broadcast preference, then adds one
	 * "$"-terminated address per host in each "$"-separated range.
	 */
	public String getBroadcastIP()
	{
		String tempstr = _pref.get("BroadcastIP","")+"$";
		tempstr += _pref.get("Broadcast","");
		
		String rangeip = _pref.get("Range","");
		if(!(rangeip.trim().equals("")))
		{				
			StringTokenizer token = new StringTokenizer(rangeip,"$");
			while(token.hasMoreTokens())
			{
				String tmpRange = token.nextToken();
				StringTokenizer strtoken = new StringTokenizer(tmpRange,"-");
				String startip = strtoken.nextToken();
				String endip = strtoken.nextToken();
					
				StringTokenizer token1 = new StringTokenizer(startip,".");
				StringTokenizer token2 = new StringTokenizer(endip,".");
				String tempip1 = token1.nextToken();
				token2.nextToken();
				String tempip2 = token1.nextToken();
				token2.nextToken();
				String tempip3 = token1.nextToken();
				token2.nextToken();
				String tempip4 = token1.nextToken();
				String t_ip4 = token2.nextToken();
				
				int start = Integer.parseInt(tempip4.trim());
				int end = Integer.parseInt(t_ip4.trim());
				for(int j=start;j<=end;j++)
				{
					tempstr += tempip1.trim()+"."+tempip2.trim()+"."+tempip3.trim()+"."+j+"$";
				}						
			}
		}
		
		return tempstr;
	}
	
	public boolean setPath()
	{
		String LogFilePath = _pref.get("LogPath","");
		String ReceiveFilePath = _pref.get("ReceivePath","");
		boolean tmpflag = true;

		// If either path is blank, the method returns false and leaves GlobalVar untouched.
		if(LogFilePath.trim().equals("") || ReceiveFilePath.trim().equals(""))
			tmpflag = false;

		if(tmpflag)
		{			
			GlobalVar.LogfilePath =  _pref.get("LogPath","");
			GlobalVar.ReceivefilePath =  _pref.get("ReceivePath","");
		}
		return tmpflag;
	}

	/**
	 * For "/data" on a system using "/", this stores "/data/logFile" and "/data/Receivedfiles" in
	 * both the preferences and GlobalVar, so a later setPath returns true.
	 */
	public void setFilePath(String FilePath)
	{
		_pref.put("LogPath",FilePath+File.separator+"logFile");
		_pref.put("ReceivePath",FilePath+File.separator+"Receivedfiles");

		GlobalVar.LogfilePath = FilePath+File.separator+"logFile";
		GlobalVar.ReceivefilePath = FilePath+File.separator+"Receivedfiles";	
	}

	/**
	 * Each character of elem selects one section, appended in that order. For "26", the document
	 * gets the broadcast and range lists, then the general options. Other characters add nothing,
	 * and a repeated character repeats its section.
	 */
	public void makexml(String transIp,String transPort,String elem,String ServerKey)
	{
		String content ="<?xml version=\"1.0\"?> <myXML> \n";
		char[] carr = elem.toCharArray();
		for(int inc=0;inc<carr.length;inc++)
		{
			if(carr[inc] == '2')//BroadCast
			{ 
				content += "<lsvBroadcast>";
			
				StringTokenizer token = new StringTokenizer(_pref.get("Broadcast",""),"$");					
				if(token.countTokens() != 0)
				{
					// The count is captured in c before the loop because countTokens shrinks with
					// each nextToken call.
					for(int i=1,c=token.countTokens();i<=c;i++)
					{
						content += "\n<BroadcastIP"+i+">"+token.nextToken().trim()+"</BroadcastIP"+i+">";
					}				
				}
				
				content += "\n</lsvBroadcast>\n";
				
				content += "<lsvRangeIP>";
			
				StringTokenizer Range_token = new StringTokenizer(_pref.get("Range",""),"$");					
				if(Range_token.countTokens() != 0)
				{
					for(int i=1,c=Range_token.countTokens();i<=c;i++)
					{
						content += "\n<RangeIP"+i+">"+Range_token.nextToken().trim()+"</RangeIP"+i+">";
					}				
				}
				content += "\n</lsvRangeIP>\n";
			}		
			else if(carr[inc] == '3')//pre alert messages
			{ 
				HashMap presetMsg = null;
				content += "<lsvPreMsg>";
				presetMsg = new SendUserDetail(accessMain).getPresetHash();
			
				if(presetMsg.size() != 0)
				{
					Iterator Enum = presetMsg.keySet().iterator();
					int count = 1;				
					
					while(Enum.hasNext())
					{						
						// Each preset value is a Vector holding message, shortcut and instant flag
						// at indexes 0 to 2; numbering follows the HashMap's iteration order.
						Vector tmpvec = (Vector)presetMsg.get(Enum.next().toString().trim());
							
						content += "\n<PreMsg"+count+">"+"<Message>"+tmpvec.get(0).toString().trim()+"</Message><Shortcut>"+
								tmpvec.get(1).toString().trim()+"</Shortcut><Instant>"+tmpvec.get(2).toString().trim()+
								"</Instant></PreMsg"+count+">";
						count++;
					}				
				}
				content += "\n</lsvPreMsg> \n";
			}		
			else if(carr[inc] == '6')// CheckBox Selection
			{
				content += "<ChkGenOpt>";
				
				// Each GenOpt is 1 or 0 from a preference; GenOpt2, 6, 7 and 9 are always 0, and
				// LogCheck defaults to on.
				boolean b = _pref.getBoolean("Exit", false);
				if(b)
					content += "\n<GenOpt1>1</GenOpt1>";
				else
					content += "\n<GenOpt1>0</GenOpt1>";
				
				content += "\n<GenOpt2>0</GenOpt2>";
				
				b = _pref.getBoolean("Acknowledge", false);
				if(b)
					content += "\n<GenOpt3>1</GenOpt3>";
				else
					content += "\n<GenOpt3>0</GenOpt3>";
				
				b = _pref.getBoolean("LogCheck", true);
				if(b)
					content += "\n<GenOpt4>1</GenOpt4>";
				else
					content += "\n<GenOpt4>0</GenOpt4>";
				
				b = _pref.getBoolean("Sound", false);
				if(b)
					content += "\n<GenOpt5>1</GenOpt5>";
				else
					content += "\n<GenOpt5>0</GenOpt5>";
				
				content += "\n<GenOpt6>0</GenOpt6>\n<GenOpt7>0</GenOpt7>";
				
				b = _pref.getBoolean("TimeStamp", false);
				if(b)
					content += "\n<GenOpt8>1</GenOpt8>";
				else
					content += "\n<GenOpt8>0</GenOpt8>";
				
				content += "\n<GenOpt9>0</GenOpt9>";
				
				content += "\n</ChkGenOpt>\n";	
			}	
			else if(carr[inc] == '8')//server ip, always sent empty
			{
				content += "<serverip></serverip>\n";		
			}
			else if(carr[inc] == '9')//company name and registration key
			{ 
				String comname = GlobalVar.comname;
				String regkey = SendUserDetail.regkey;
				content += "<lsvReg>"+comname+"<D<"+regkey+"</lsvReg>";
			}
		}
		content += "</myXML>";
		
		String filename = GlobalVar.uname.trim()+"@"+GlobalVar.hname.trim()+"GA.xml";
		// Only when SERVER_ID is 1 is transPort parsed and used, so it must then be numeric;
		// otherwise port 0 is passed.
		if(GlobalVar.SERVER_ID == 1)
		{	
			int transferPort = Integer.parseInt(transPort);
			ATS.send(content,transIp,transferPort,ServerKey,filename,true);
		}
		else
			ATS.send(content,transIp,0,ServerKey,filename,true);
	}
}

package mainPage;

import editor.ChatFrame;
import editor.SendUserDetail;

import fileTransfer.AdminReceive;
import fileTransfer.Filedialog;

import groupChat.GroupForm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import playAudio.SoundSelect;

import talraVex.PresetTab;

import properties.MainProperties;

import qSet.KeyValid;

import settings.LockForm;
import settings.OpenBrowser;
import settings.Setting;

import dorlaLio.VersionForm;

public class CheckVersion {
	static boolean DorlaLioFlag=true;
	private MainInterface accessMain;
   CheckVersion(MainInterface obj) {
	   this.accessMain=obj; 
   }
  public boolean isTCPPortAvailable(){  
      String tcpPort = "14221";  
      String cmd = "netstat -p tcp" ;
      String netstat = new String();  
      try {  
           Process p = Runtime.getRuntime().exec(cmd);  
           BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));  
           String line;  
           while ((line = input.readLine()) != null) {  
                netstat = netstat + " \n" + line;  
           }  
           input.close();  
           return netstat.contains(tcpPort);  
      } catch (Exception err) {  
           err.printStackTrace();  
           return true;  
      }  
 } 
  public void Start()
  {	
	ShutdownHook();
	String version=System.getProperty("java.version");
	if(version.startsWith("1.")){
	String tmpstr=version.substring(0, Math.min(5, version.length()));
	StringTokenizer token1=new StringTokenizer(tmpstr,".");
	String tmp="";
	while(token1.hasMoreTokens()) {
		tmp=tmp+token1.nextToken();
	}
	int ver=Integer.parseInt(tmp); 
	if(ver<150){
		JOptionPane.showMessageDialog(null,"Please Install Java Latest Version","OMessenger",JOptionPane.INFORMATION_MESSAGE);
		new OpenBrowser().BrowserWin("http://www.vendor.example/java.asp"); 
		System.exit(0);
	}
	}
           new messenger();
           GlobalVar.custom_obj.statusValue="Online";
 	 String CheckRegister=new KeyValid(accessMain).KeyValidation(" "," ");
 	 if(CheckRegister.trim().equalsIgnoreCase("Not Register")){
 		 CheckRegister=CheckDorlaLio();
 	 }
 	 if(CheckRegister.trim().equalsIgnoreCase("Trial") || CheckRegister.trim().equalsIgnoreCase("Register")){
 		 new AdminReceive(accessMain).AdminReceiveFun();
 		 new Filedialog(accessMain);
 		 new SendUserDetail(accessMain).InitFont();
 		 new PresetTab(accessMain);
 		 new LockForm(accessMain);
         try{
       	   accessMain.trayFun();
         }catch(Error e){
       	  e.printStackTrace();
       	  accessMain.setTrayFlag(false);
         }
         new Setting(accessMain); 
         try{   
    		   GlobalVar.uname=System.getProperty("user.name");
    		   InetAddress ad = InetAddress.getLocalHost();
    		   GlobalVar.hname= ad.getHostName();
         }catch(Exception e){
        	   e.printStackTrace();
         }
 	if(Setting._pref.getBoolean("Start", true)){
	    	  new Setting(accessMain).SettingWin(0,false,false);
       }
       else{
    		   
    		   try{
    			   String temp=new Setting(accessMain).getBroadcastIP();
    			   StringTokenizer token = new StringTokenizer(temp,"$");
 					Vector vec=new Vector();
 					while(token.hasMoreTokens())
 					{
 						vec.add(token.nextToken());
 					}
 					new SendUserDetail(accessMain).setBroadCast(vec);
    		   }
    		   catch(Exception e){
    				e.printStackTrace();
    			}
    			
    			try{
    				Vector tmpvec=new Setting(accessMain).UserDetail();
    				String dname=tmpvec.get(0).toString().trim();
    			    String gender=tmpvec.get(1).toString().trim();
    				String grname=tmpvec.get(2).toString().trim();
    				String add=tmpvec.get(3).toString().trim();
    				GlobalVar.dname=dname;
    				GlobalVar.gender=gender;
    				GlobalVar.gname=grname;
    				GlobalVar.ip=add;
    				accessMain.startMainThread(GlobalVar.dname+GlobalVar.treeSeperate+GlobalVar.Rdelim+GlobalVar.ip.trim(),GlobalVar.gname);
    				GlobalVar.Licencecount++;
    			    accessMain.initServer(false);
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			if(CheckRegister.trim().equalsIgnoreCase("Register")){
    				accessMain.setInfo(true);
    			 }else{
    				 accessMain.setInfo(false);
    			 }
    		   
       }
           boolean PathFlag=new Setting(accessMain).setPath();
            if(PathFlag==false){
            	String FilePath="";
            	String osname=System.getProperty("os.name");
            	String path=System.getProperty("user.home");
            	if(osname.trim().startsWith("Windows"))
            	{
            		File f= new File(path.trim()+File.separator+"My Documents"+File.separator+"OMessenger");
            		f.mkdir();
            		File f1= new File(path.trim()+File.separator+"My Documents"+File.separator+"OMessenger"+File.separator+"logFile");
            		f1.mkdir();
            		File f2= new File(path.trim()+File.separator+"My Documents"+File.separator+"OMessenger"+File.separator+"Receivedfiles");
            		f2.mkdir();
            	    FilePath=path.trim()+File.separator+"My Documents"+File.separator+"OMessenger";
            	}else{
            		
            		File f= new File(path.trim()+File.separator+File.separator+"OMessenger");
            		f.mkdir();
            		File f1= new File(path.trim()+File.separator+File.separator+"OMessenger"+File.separator+"logFile");
            		f1.mkdir();
            		File f2= new File(path.trim()+File.separator+File.separator+"OMessenger"+File.separator+"Receivedfiles");
            		f2.mkdir();
            		FilePath=path.trim()+File.separator+"OMessenger";
            		
            	}
        		new Setting(accessMain).setFilePath(FilePath.trim());
            	
            }
            new SoundSelect().SetAudioPath();
            accessMain.initNotes();
            try{
            Thread.sleep(3000);
            }catch(Exception e){}
            new MainProperties(accessMain).RefreshFun(true);
 	 }
 }

   public String CheckDorlaLio()
    {
        try {
        	String exp=messenger._pref.get("Msg","ERROR");
        	String installdate=messenger._pref.get("Merge","ERROR");
        	GregorianCalendar gc=new GregorianCalendar();
			String date=gc.get(Calendar.DATE)+"/"+(gc.get(Calendar.MONTH)+1)+"/"+gc.get(Calendar.YEAR);
			if(installdate.equals("ERROR")){
				char[] c=date.toCharArray();
				String encrypt="";
				for(int i=0;i<c.length;i++)
				{
					int val=c[i];
					val=val+50;
					char ch=(char)val;
					encrypt=encrypt+ch;
				}
				messenger._pref.put("Merge",encrypt);
				messenger._pref.put("Raga",encrypt);
			return "Trial";
			}
			else{
				if(exp.trim().equals("Exp")){
					if(DorlaLioFlag){
						DorlaLioFlag=false;
						new VersionForm(accessMain).VersionWindow("Expired",0);
					 }
					return "Expired";
				}
				else{
					String encrypt=messenger._pref.get("Merge","ERROR");
					String ecrypt=messenger._pref.get("Raga","ERROR");
					int trialflag1=CheckTrial(encrypt,true);
					int trialflag2=1;
					if(trialflag1==1){
						trialflag2=CheckTrial(ecrypt,false);
					}
					char[] ch=date.toCharArray();
					String encryptstring="";
					for(int i=0;i<ch.length;i++)
					{
						int val=ch[i];
						val=val+50;
						char c=(char)val;
						encryptstring=encryptstring+c;
					}
					if(trialflag1==1){
						if(trialflag2==1){
							messenger._pref.put("Raga",encryptstring);
							return "Trial";
						}
						else{
							return "Expired";
						}
		        		
					}
					else if(trialflag1==2){
						return "Expired";
					}else if(trialflag1==3){
						int tempflag=CheckTrial(ecrypt,false);
						if(tempflag==2){
							messenger._pref.put("Raga",encryptstring);
						}
						return "Expired";
					}
				}
			}
        }
        catch (Exception e) {System.out.println(e);}
        return "";
    }
    public int CheckTrial(String encrypt,boolean tempflag){
    	GregorianCalendar gc=new GregorianCalendar();
		int cdate=gc.get(Calendar.DATE);
		int cmonth=gc.get(Calendar.MONTH)+1;
		int cyear=gc.get(Calendar.YEAR);
		String original="";
		StringTokenizer token;
		int dat,mon,year;
		int trialflag=1;
		char[] c=encrypt.toCharArray();
		for(int i=0;i<encrypt.length();i++)
		{
			int val=c[i];
			val=val-50;
			char ch=(char)val;
			original=original+ch;
		}
		if(encrypt.equals("ERROR")){
			trialflag=2;
			if(DorlaLioFlag){
				DorlaLioFlag=false;
				new VersionForm(accessMain).VersionWindow("Expired",0);
			 }
		}
			token=new StringTokenizer(original,"/");
			dat=Integer.parseInt(token.nextToken().trim());
			mon=Integer.parseInt(token.nextToken().trim());
			year=Integer.parseInt(token.nextToken().trim());
			if((cdate<dat||cmonth<mon||cyear<year) && cmonth==mon && cyear==year)
			{
				trialflag=2;
				if(DorlaLioFlag){
					DorlaLioFlag=false;
					new VersionForm(accessMain).VersionWindow("Expired",0);
				 }
			}
			if(cyear<year && cdate==dat && cmonth==mon)
			{
				trialflag=2;
				if(DorlaLioFlag){
					DorlaLioFlag=false;
					new VersionForm(accessMain).VersionWindow("Expired",0);
				 }
			}
			if((cdate>dat && cmonth<mon) || (cyear<year ))
			{
				trialflag=2;
				if(DorlaLioFlag){
					DorlaLioFlag=false;
					new VersionForm(accessMain).VersionWindow("Expired",0);
				 }
			}
			if(tempflag){
			Date FromDate = new GregorianCalendar(year, mon, dat).getTime();
			Date ToDate = new GregorianCalendar(cyear, cmonth, cdate).getTime();
			double difference=0;
            if(cyear>=year && cmonth>=mon && cdate>=dat)
            {
		   	  difference = ToDate.getTime()- FromDate.getTime();
            }
		    else
		    {
		    	difference =FromDate.getTime()- ToDate.getTime();
		    }
		    long days = (long) Math.round(difference / (24 * 60 * 60 * 1000.0));
		    long roundday=0;
		    if(days<0){
		    roundday=days*-1;
		    }else{
		    	roundday=days;
		    }
		    
		    if(roundday>=20)
		    {
		    	trialflag=3;
		        messenger._pref.put("Msg","Exp");
		        if(DorlaLioFlag){
					DorlaLioFlag=false;
					new VersionForm(accessMain).VersionWindow("Expired",0);
				 }
		      	    
		    }
		    else if(roundday>=15){
				   if(DorlaLioFlag){
						DorlaLioFlag=false;
						new VersionForm(accessMain).VersionWindow("Trial",roundday);
					 }
				
	       }
			}
		return trialflag;
    }
private void ShutdownHook(){
	   Runtime.getRuntime().addShutdownHook(new Thread() {
           public void run() {
           	String qut = "\u0003"+GlobalVar.Rdelim + GlobalVar.ip.trim() + ":14110";
			 new SendUserDetail(accessMain).send(qut);
			 FileOutputStream fout=null;
			 try{
				 fout=new FileOutputStream(GlobalVar.group_path.trim()+"OM004.dat");
				 if(!GlobalVar.rmd.isEmpty()){
					 Iterator<String> it=GlobalVar.rmd.keySet().iterator();
					 String reminder="";
					 while(it.hasNext()){
						 String key=it.next().toString().trim();
						 reminder=reminder+key+GlobalVar.rmd.get(key)+"\n";
					 }
					 fout.write(reminder.getBytes());
				 }
			 }
			 catch(Exception e){
				 e.printStackTrace();
			 }finally{
				 try{
					 fout.close();
				 }catch(Exception e){}
			 }
			 Set<?> set = GlobalVar.FormObj.keySet();
			 Iterator<?> Enum = set.iterator();
			 while(Enum.hasNext()) {
				 Object Enumobj = Enum.next();
				try{
					ChatFrame obj = (ChatFrame) GlobalVar.FormObj.get(Enumobj);
	                obj.writeLog();
				}
				catch(Exception e){}
	        }
			Set<?> set1 = GlobalVar.GChat.keySet();
			Iterator<?> Enum1 = set1.iterator();
			while(Enum1.hasNext()) {
			 Object Enumobj = Enum1.next();
			 GroupForm obj=GlobalVar.GChat.get(Enumobj);
		     obj.closeForm(true,true);
			}
			
			if(GlobalVar.SERVER_ID==2 && accessMain.getLSObject()!=null){
				accessMain.getLSObject().terminateConnection();
			}
	       }
	   });
}
}

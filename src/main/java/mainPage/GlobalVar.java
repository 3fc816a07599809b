/*
 * Holds process-wide static state that the other classes read and write directly: the local
 * identity, lookup maps of open windows and pending items, the separators used to build wire
 * commands, and the server mode. All maps are plain HashMaps shared between the UI code and the
 * shutdown hook.
 */
package mainPage;

import groupChat.GroupForm;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import serviceTool.RServer;

import settings.RefreshTimer;
import settings.RemoteScreen;

import status.Custom;

import systemTray.AlertTask;

public class GlobalVar {
	
	public static String ip = ""  // Ip address
                ,hname = ""       // host name
                ,dname = ""       // Display Name
                ,uname = ""       // User Name
                ,gender = ""      // Gender
                ,gname = ""       // Group Name
                ,version = "7.0.14"    // Version
                ,message       // Message
                ,group_path,title,comname="",LogfilePath="",ReceivefilePath="",lgnSound
                ,loutSound="",msgSound="";
	
	/**
	 * Raw map whose values the shutdown hook casts to ChatFrame to call writeLog.
	 */
	public static HashMap FormObj = new HashMap();
	/**
	 * Keyed by the chat key that FontStyle uses to find its form.
	 */
	public static HashMap<String, GroupForm> GChat = new HashMap<>();
	public static HashMap gct_obj=new HashMap(),GroupUsers=new HashMap();
	public static HashMap<String, AlertTask> chatAlert=new HashMap<>();
	public static DefaultMutableTreeNode propertyname;
	/**
	 * cmd_separator splits command fields, and Rdelim prefixes addresses, as in "K" + ip.
	 */
	public static final String delim = "|",delimiter=";",Rdelim="K",cmd_separator="<D<",file_separator="|",
	treeSeperate = "^",separator1 = ">H>",separator2 = ">Z>";
    /**
     * SendMLR treats SERVER_ID 1 as direct sending, 2 as using the LS object's key, and any other
     * value as using rs_obj.remoteKey.
     */
    public static int Licencecount=0,SERVER_ID=1,sort=1;
    public static Custom custom_obj = new Custom();
    public static HashMap note_obj=new HashMap();
    public static HashMap receive_obj=new HashMap();
    public static HashMap font_style = new HashMap();
    /**
     * On shutdown each entry is written as key followed by its value, one per line.
     */
    public static HashMap rmd= new HashMap();
    public static ArrayList alertStatus=new ArrayList();
    public static RServer rs_obj;
    public static RemoteScreen login_obj;
    public static boolean lspro=false,changePwd=false;
    public static RefreshTimer refresh;
    
    
}

/*
 * Defines the callbacks through which the listener, the tree builder and other parts reach the
 * main messenger window. It covers the contact tree, login and service state, notes, plugins,
 * locks, tray, reminders, mail and the link server. InternalCmds uses it for dialogs, service
 * start-up and link-server control. NodeSearch uses it to rebuild and expand the contact tree.
 * Implementations keep the shared window state these calls read and change.
 */
package mainPage;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import plugin.PluginProcess;

import reminder.IconItem;
import reminder.TimePanel;

import serviceTool.LinkServer;

/*
 * Callbacks into the main messenger window.
 */
public interface MainInterface
{
    public void setStatus(String action);
    /**
     * NodeSearch calls this with false as the last step of a full rebuild of the tree.
     */
    public void treeRenderer(boolean reload);
    public Vector getOffline();
    public DefaultMutableTreeNode getGroupMutableTreeNode();
    /**
     * InternalCmds uses this frame as the parent of its "Port Already in Used" dialog.
     */
    public JFrame getMainForm();

    /**
     * Called by InternalCmds.initializeServer, which passes its local flag through.
     */
    public void startService(boolean flag);
    /**
     * NodeSearch calls this before adding nodes when it rebuilds the whole tree from an empty
     * search text.
     */
    public void refresh();
    /**
     * NodeSearch passes a freshly built parent node that carries only a label, such as a group
     * name, "MALE", "FEMALE", "Online Users" or "[Offline Users]". The child's text has the form
     * "name^id" or "name^S#user@host".
     */
    public void Tree_Sort(DefaultMutableTreeNode groupnode, DefaultMutableTreeNode offchild);
    /**
     * NodeSearch passes "UNAME@HNAME" for each online user after adding that user's node.
     */
    public void removeOffLine(String userathost);
    /**
     * NodeSearch calls this with true in a finally block, so it runs even when building the tree
     * failed partway.
     */
    public void treeExpand(boolean treeselection);
    public void treeExpand(String searchbox);
    /**
     * NodeSearch calls this before adding the filtered nodes for a non-empty search text, instead
     * of refresh.
     */
    public void treeReload();

    public void showUserPanel();
    public void showInformation();
    public void showNotes();
    public void showReminder();
    public void showMail();

    public void SendPersonalMsg(String msg);
    public boolean isMailEmpty();
    public void Signout(boolean network, String _view);
    public void SetTreeFocus();
    public void OpenChatForm();
    public void showLoginForm(boolean save_pwd);

    public boolean getLSEncrypt();
    public void hideLoginForm();
    public void setLoginFlag(boolean flag);

    public boolean getLoginFlag();
    public void SetServiceFlag(boolean flag);
    public void StartServiceTimer(int inc);
    public void StopServiceTimer();
    public void StopServerTimer();

    public String GetNoteFileName();
    public void WriteNotes(String text, String oper, String filename);
    public void InsertNotes();
    public void RemoveNotes();
    public void NoteSend();

    public void ToolChat();
    public void ToolGroup(boolean flag);
    public void SetTreeSelection();

    public void SetPluginMap(String key, PluginProcess _plugin);
    public void SetPluginTitle(String plugindname);
    public PluginProcess GetPlugin(String key);
    public HashMap GetPluginMap();
    public void RemovePlugin();
    public void InsertPluginLabel(JLabel combo_plugin);
    public void ApplyEnable();
    public void RemoveSelectedNode();
    public void InsertNode(DefaultMutableTreeNode deletenode, int index);
    public void mailSend(String dname, String tip);
    public boolean GetRmdFocus();
    public void SetRmdFocus(boolean flag);
    public void SetUserImage(BufferedImage bimage);
    public void SetUserPhoto();
    public void setLinkServerIcon();

    public void ShowAuthenticationError(String msg);
    public void setServiceIcon();
    public void SetBtnSignin();

    public void SetPluginName(String text);
    public void SetSettingsLSIcon(boolean service);

    public void SetFormVisible(boolean flag);
    public boolean getFormVisible();
    public void SetNetworkStatus(ImageIcon imgicon);

    public void HideMainForm();

    public void SetUserDetailEditable(boolean flag);

    public void setRemoteServerIcon();
    public void SetUserObject();
    public void setRoot(String char1);
    public int GetChildCount();
    public DefaultMutableTreeNode GetChild(int cod);
    public void SetPresetMsg(Hashtable presetmsg);

    public void setBroadcast();

    public DefaultListModel getSettingsModel();
    public void setSettingDname(String password);
    public void removeNode(String key);

    public Color getFrameBackground();
    public void initGList();
    public void addGlistUser(String name, String user_name);
    public void setGlistUser(DefaultMutableTreeNode parent, DefaultMutableTreeNode child);
    public void addGlobalUser(String user_name, String gname);

    public void setSettingsLock();
    public void setLockRef();
    public void ApplyLock();
    public void setLockPasswordLabel(String txt);
    public void LockDisplay(boolean isLockDisplay, boolean isDisplayLock);
    public void LockNetwork(boolean isLockNw, boolean isNwLock);
    public void LockUsers(boolean isLockAdduser,  boolean isAdduserLock);
    public void LockLog(boolean isLockTransfer, boolean isTransferLock);
    public void LockGeneral(boolean isLockVersion);

    public void setLSFlag(boolean flag);

    //getter
    public Point getOMLocation();
    public HashMap getFontColor();

    public String getGlobalGroupName();

    public void setMailIcon(boolean flag);
    public void setMailNotification();
    public void setTrayFlag(boolean flag);
    public void startMainThread(String user_name, String host_name);
    public void initNotes();
    public void setInfo(boolean flag);

    public Point getSettingsFormLocation();
    public JFrame getSettingsForm();

    public void setPwdFrame();
    public void ShowSettingForm(int val, boolean assertvalue_, boolean setvisble);
    public void setSettingState();
    public void setSettingNull();
    public void confirmMsg();
    public void setFrameVisible();
    public boolean getTrayFlag();
    public void setIdleState();
    public void setIdleTime(int min);
    public void setIdleImg(boolean flag);
    public void setTrayPopup();
    public void trayFun();
    public void setTrayLog(boolean text);
    public void setTrayMail(boolean flag);
    public String getLocalTime();
    public void initServer(boolean val);
    public void setVFlag(int val);
    public void StartLocal();
    public Thread getLocalThread();
    public boolean createDatagramSocket();
    public void closeDatagramSocket();
    public void setLocalThread();
    public void setReminderName(ArrayList al);
    public void setReminderDate(Date time);
    public void setUserReminder(boolean flag,boolean flag1);
    public void setNewReminder();
    public HashMap getReminderMap();
    public String getReminderMonth();
    public String getReminderDate();
    public String getReminderYear();
    public void removeReminderFromFile(String filename);
    public void putReminderMap(String app_id, TimePanel timepanel);
    public void refreshReminder(boolean flag);
    public void removeReminder(String filename,String reminder_name);
    public String getReminderSeparator();
    public void showNewReminder();
    public void setReminderItem(IconItem item, boolean flag, String reminderName, String sender,
            boolean popuponarrival, String ip, int role, String log_time);
    public void setCurrentSelection(int i);
    public void openReminderForm();
    public void removeServerOffline(String serverIP, UserRecord ur);
    public String getStatus();
    public String getPersonalMsg();
    public void sendFrameStatusChange(String _view,String _message,String file_name);
    public String getNoteName();
    public void setNoteName(String note_name);
    public void setNoteFilename(String filename);
    public void insertNotes(String file_name,String note_txt,String note_name,int _total_note);
    public void addNotesPopup(String note_name);

    /**
     * InternalCmds checks this for null and, in that case, calls initLinkServer before calling
     * setLinkServer and StartThread on the result.
     */
    public LinkServer getLSObject();
    /**
     * Called by InternalCmds only when getLSObject returns null, right before the returned object
     * is used.
     */
    public void initLinkServer();
    /**
     * Called by InternalCmds when the "ServiceIp" preference is blank.
     */
    public void setLSNull();
}

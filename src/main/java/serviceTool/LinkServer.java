/*
 * Keeps the TCP link to a link server on port 14221 and the timer that retries it. run() may first
 * probe the local datagram socket, then connects, resets login state and hands all reading to a
 * new LSConnect thread, which works on the fields of this object. When connecting fails, the Swing
 * timer counts down with growing delays and calls StartThread, which runs run() again on a new
 * thread. send() escapes outgoing commands, and disconnectLinkServer and rmvPlugin undo login
 * state; LSConnect and LSSignout call into these and share lsoc, localUser, Server_Key and the
 * countdown fields.
 */
package serviceTool;

import editor.SendUserDetail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Timer;

import log.writeLog;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

import plugin.PluginProcess;

import qSet.Rijcrypt;

import settings.RemoteScreen;
import settings.SendLGN;
import settings.Setting;

public class LinkServer extends Thread {

    public String Server_Key = "";
    public String linkip = "";
    public String userKey = "omraga";
    /**
     * quit makes the next LSConnect send the quit command before its login line; start makes run()
     * probe the datagram socket and start the local side after connecting.
     */
    boolean quit, start;
    boolean establish = false;
    Socket lsoc;
    public boolean loc_server = false;
    public boolean encrypt = false;
    public boolean startCrypt = true;
    public boolean timerFlag = false;
    public boolean signin = false;
    public boolean sPasswordFlag = true;
    public boolean isIdleSet = false;
    LSConnect connect_obj;
    UserRecord localUser = new UserRecord();
    public Timer lServerTimer;
    /**
     * sec and min hold the countdown to the next retry, and psec holds the last delay step, which
     * picks the next one.
     */
    public int ico_val1 = 0, ico_val2 = 0, min = 0, sec = 3, psec = 3;
    Thread t;
    NOP nop_obj;
    public String username, password;
    public Rijcrypt crypt_obj;
    MainInterface accessMain;
    /**
     * Only stores the target and the flags; a connect happens on the next run(), through
     * StartTimer or StartThread.
     */
    public void setLinkServer(String lip, boolean quit, boolean start) {
        linkip = lip;
        this.quit = quit;
        this.start = start;
    }

    public LinkServer(MainInterface accessMain) {
        this.accessMain=accessMain;
        lServerTimer = new Timer(1000, actionListener);
        crypt_obj = new Rijcrypt(accessMain);
        nop_obj = new NOP(accessMain);
    }

    public void setSignin() {
        this.signin = true;
    }

    public void setUser(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        try {
            boolean flag = true;
            if (start) {
                // If the probe fails, the thread sleeps one second and makes no connect attempt,
                // because flag stays false.
                flag = accessMain.createDatagramSocket();
                if (flag) {
                    accessMain.closeDatagramSocket();
                } else {
                    try{
                    sleep(1000);}catch(Exception e){}
                }
            }
            if (flag) {
                lsoc = new Socket();
                InetSocketAddress final_addr = new InetSocketAddress(linkip.trim(), 14221);
                lsoc.connect(final_addr);
                accessMain.StopServerTimer();
                // Login state is reset before the new LSConnect starts, so that its first packet
                // goes through encoding detection and is not read as an authenticated stream.
                GlobalVar.lspro = false;
                isIdleSet = false;
                GlobalVar.changePwd = false;
                sPasswordFlag = true;
                if (connect_obj != null) {
                    connect_obj.authenticate = false;
                }
                accessMain.hideLoginForm();

                connect_obj = new LSConnect(accessMain);
                connect_obj.start();
                if (start) {
                    accessMain.StartLocal();
                }
            }
        } catch (java.net.SocketException e) {
            // ConnectException is a SocketException, so a refused or unreachable server ends here
            // and can be retried by the timer.
            new writeLog().writeBug(e,"LinkServer.java","run");
            e.printStackTrace();
            if (timerFlag) {
                StartTimer();
            }
            accessMain.setServiceIcon();
            // Only a first start or an established link falls back: it schedules retries to the
            // saved ServiceIp, then opens the remote login form if "Connect" is set, or else runs
            // on the local network.
            if (start || establish) {
                accessMain.StopServerTimer();
                String serverip = Setting._pref.get("ServiceIp", "");
                if (!serverip.trim().equals("")) {
                    setLinkServer(serverip.trim(), true, false);
                    StartTimer();
                }
                GlobalVar.login_obj = new RemoteScreen(true,accessMain);
                if (GlobalVar.login_obj.pref.getBoolean("Connect", false)) {
                    accessMain.SetFormVisible(false);
                    GlobalVar.login_obj.RemoteForm(200, 300);
                    if (GlobalVar.login_obj.pref.getBoolean("StorePass", false)) {
                        GlobalVar.login_obj.ConnectServer();
                    }
                } else {
                    GlobalVar.login_obj = null;
                    new SendUserDetail(accessMain).setGroupName(GlobalVar.gname);
                    accessMain.StartLocal();
                    new SendLGN(accessMain).Send();
                }
            }
        } catch (IOException ie) {
            new writeLog().writeBug(ie,"LinkServer.java","run");
            ie.printStackTrace();
        }
    }
    /**
     * One tick per second. From sec=3 the timer stops after four ticks (2, 1, 0, -1) and the delay
     * steps to 10, then 30, then min=2, sec=59, which is 180 ticks. psec stays 30 after that, so
     * each later retry waits 180 seconds. The timer is not restarted here; run() restarts it on a
     * SocketException.
     */
    ActionListener actionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            sec--;
            if (sec == -1 && min != 0) {
                sec = 59;
                min--;
            }
            if (min == 0 && sec == -1) {
                lServerTimer.stop();
                if (psec == 3) {
                    sec = 10;
                    psec = 10;
                } else if (psec == 10) {
                    sec = 30;
                    psec = 30;
                } else if (psec == 30) {
                    min = 2;
                    sec = 59;
                }
                StartThread();
            }
        }
    };

    /**
     * timerFlag records that retries are wanted, and run() checks it after a failed connect.
     */
    public void StartTimer() {
        if (!lServerTimer.isRunning()) {
            timerFlag = true;
            lServerTimer.start();
        }
    }

    public void StopTimer() {
        timerFlag = false;
        try {
            if (lServerTimer.isRunning()) {
                lServerTimer.stop();
            }
        } catch (Exception e) {
        }
    }

    public void send(String cmd) {
        try {
            // escape '^' and ';', then map the "<D<" field separator to '^'
            String rep = cmd.replaceAll("\\^", ">Z>");
            String _replace = rep.replace(";", ">H>");
            String replace_cmd = _replace.replaceAll("<D<", "\\^");
            
            // messenger.ENCODE is chosen by LSConnect from the first byte the server sends.
            lsoc.getOutputStream().write(replace_cmd.getBytes(messenger.ENCODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnectLinkServer() {

        if (GlobalVar.lspro) {
            rmvPlugin();
        }
        GlobalVar.lspro = false;
        isIdleSet = false;
        GlobalVar.changePwd = false;
        sPasswordFlag = true;
        // The default display name is built from the user name before that name is reset from the
        // system property below.
        String displayname = Setting._pref.get("display", GlobalVar.uname.trim() + "@" + GlobalVar.hname.trim());
        GlobalVar.dname = displayname;
        localUser.DNAME=displayname;
        String groupname = Setting._pref.get("group", "Others");
        GlobalVar.gname = groupname;
        localUser.GNAME=groupname;
        GlobalVar.uname = System.getProperty("user.name");
        localUser.UNAME = System.getProperty("user.name");
        // Only the first letter is kept, for example "Male" becomes "M".
        String gender = Setting._pref.get("gender", "Male").substring(0, 1);
        GlobalVar.gender = gender;
        localUser.GENDER=gender;
        try {
            // A flag of 0 ends LSConnect's read loop, and closing the socket wakes its blocked
            // read.
            connect_obj.flag = 0;
            nop_obj.StopTimer();
            lsoc.close();
            Server_Key = "";
        } catch (Exception e) {
        }
    }

    public void terminateConnection() {
        try {
            lsoc.close();
        } catch (Exception e) {}
    }

    public void StartThread() {
        establish = false;
        // Each call runs this object's run() on a new thread, so every attempt shares these
        // fields.
        t = new Thread(this);
        t.start();
    }

    public void rmvPlugin() {
        HashMap pMap = accessMain.GetPluginMap();
        Iterator it = pMap.entrySet().iterator();
        while (it.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) it.next();
                PluginProcess pp = (PluginProcess) entry.getValue();
                pp.stopTimer();
                // Each entry is removed through the iterator after its timer stops, so the loop
                // can change the map without a concurrent modification error.
                it.remove();
            } catch (Exception e) {}
        }
        accessMain.RemovePlugin();
    }

}

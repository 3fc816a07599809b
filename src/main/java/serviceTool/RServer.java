/*
 * Opens a TCP connection to a remote server, retries it on failure, and sends commands over it
 * after passing them through crypt_obj.encrypt. setRemoteServer stores the address and credentials
 * and builds crypt_obj. StartThread then runs run on a new thread, which makes a direct or SOCKS
 * socket and hands it to ConnectToRemote. That method picks the host and port from the entry; on
 * success StartProcess starts an RSConnect, and on failure ConnectionProcess tries fixed fallback
 * hosts and ports, counted in count, before ConnectionFailed reports the error. ConnectionFailed
 * starts the reconnect Timer, whose countdown ends by connecting again through the login window or
 * StartThread.
 */
package serviceTool;

import ElnoNor.ExceptionHandle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.swing.Timer;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import qSet.Rijcrypt;

/**
 * Extends Thread only so it can serve as the Runnable for t; StartThread never calls start on this
 * object itself.
 */
public class RServer extends Thread
{
    Socket remoteSocket;
    String cid,user_name,password,proxy_server,proxy_uname,proxy_pass;
    public String userKey="kestrel";
    /**
     * Read by SendFLN when it builds file keys; this class only holds it.
     */
    public String remoteKey="";
    /**
     * Holds the entry as typed (a host, "OM", or a name starting with "OMCS", optionally followed
     * by ":port") until ConnectToRemote replaces it with the host actually dialled.
     */
    public String remoteip="";
    int proxy_port;
    /**
     * min and sec are the reconnect countdown shown in the login window, and psec records the last
     * countdown start (3, 10 or 30) so the next one can be picked. count numbers the connection
     * attempts in one run, and port defaults to 14104.
     */
    int min=0,sec=3,psec=3,count=0,port=14104;
    public RSConnect connect_obj;
    public UserRecord user_record=new UserRecord();
    /**
     * proxy selects a SOCKS socket in run and ConnectionProcess. SendMsg reads encrypt to decide
     * whether to encrypt, and startCrypt is set again by each StartProcess.
     */
    public boolean proxy,encrypt=false,startCrypt=true;
    public Rijcrypt crypt_obj;
    Thread t;
    /**
     * startFlag gates StartThread and is cleared when crypt_obj cannot be built. timerFlag lets
     * ConnectionFailed restart the timer even when the login window's own startFlag is off.
     * userPort records that the entry gave its own port.
     */
    boolean startFlag=true,timerFlag=false,userPort=false,cs_connect=false;
    public Timer reconnect;
    String server;
    Proxy proxy_obj;
    MainInterface accessMain;
    
    public RServer(MainInterface accessMain)
    {
        this.accessMain=accessMain;
        // Field initializers run before the constructor body, so actionListener is already
        // assigned here. The Swing Timer fires every 1000 ms and repeats until actionListener
        // stops it at the end of a countdown.
        reconnect=new Timer(1000,actionListener);
    }
        
    ActionListener actionListener = new ActionListener()
    {
        // Runs on the Swing event thread once a second. With min 0 and sec 3 the label reads 0.03,
        // 0.02, 0.01 and 0.00; on that fourth tick sec reaches -1, so the attempt starts about
        // four seconds after the timer starts. sec only counts down while the login window exists.
        public void actionPerformed(ActionEvent actionEvent)
        {
            if(GlobalVar.login_obj!=null)
            {
                String second=String.valueOf(sec);
                // Pads the seconds to two digits, so 5 seconds shows as 0.05 rather than 0.5.
                if(sec<=9)
                {
                    second="0"+String.valueOf(sec);
                }
                GlobalVar.login_obj.status.setText("Reconnecting in "+min+"."+second+"");
                sec--;
            }
            // When the seconds run out with minutes left, they roll over: after 2.00 is shown, the
            // next tick shows 1.59.
            if(sec==-1)
            {
                if(min!=0)
                {
                    sec=59;
                    min--;
                }
            }
            if(min==0 && sec==-1)
            {
                reconnect.stop();
                // Each expired countdown lengthens the next: the first start of 3 is followed by
                // 10, then 30, then 2.59. psec stays 30 after that, so every later countdown
                // starts from 2.59.
                if(psec==3)
                {
                    sec=10;
                    psec=10;
                }
                else if(psec==10)
                {
                    sec=30;
                    psec=30;
                }
                else if(psec==30)
                {
                    min=2;
                    sec=59;
                }
                
                // The login window, when present, performs the reconnect itself; without it,
                // StartThread reuses the stored settings.
                if(GlobalVar.login_obj!=null)
                    GlobalVar.login_obj.ConnectServer();
                else
                    StartThread();
            }
        }//actionPerformed
    };
    
    /**
     * Must be called before StartThread, because run and ConnectToRemote read these fields and
     * send needs crypt_obj. ExceptionHandle must be unchecked, since the method declares no
     * throws; it leaves startFlag false, so StartThread then starts nothing.
     */
    public void setRemoteServer(String serverip,String user_name,String password,boolean proxy,
                    String proxy_server,int proxy_port,String proxy_uname,String proxy_pass)
    {
        this.remoteip=serverip;
        this.user_name=user_name;
        this.password=password;
        this.proxy=proxy;
        this.proxy_server=proxy_server;
        this.proxy_port=proxy_port;
        this.proxy_uname=proxy_uname;
        this.proxy_pass=proxy_pass;
        try{
        crypt_obj=new Rijcrypt(accessMain);
        startFlag=true;
        }catch(Error e)
        {
            startFlag=false;
            throw new ElnoNor.ExceptionHandle();
        }
    }
    
    public void StartThread()
    {
        
        if(startFlag)
        {
            // A new Thread wrapping this object is made on each call because a Thread can be
            // started only once, which lets the timer start a fresh attempt after a failed one. t
            // is kept so disconnect can interrupt it.
            t=new Thread(this);
            t.start();
        }
    }
    
    public void run()
    {
        try
            {
                // Resets per-attempt state so a retry starts over: count goes back to zero for
                // ConnectionProcess, and port goes back to 14104 for entries that give no port.
                count=0;
                userPort=false;
                port=14104;
                if(proxy)
                {
                    try
                    {
                        // Authenticator.setDefault is JVM-wide, so these proxy credentials apply
                        // to every authenticated connection in the process. Any failure in this
                        // branch is reported as a failed connection.
                        Authenticator.setDefault(new ProxyAuthentication(proxy_uname,proxy_pass));
                        SocketAddress addr=new InetSocketAddress(proxy_server,proxy_port);
                        // proxy_obj is also reused by ConnectionProcess when it builds sockets for
                        // fallback attempts.
                        proxy_obj=new Proxy(Proxy.Type.SOCKS,addr);
                        remoteSocket = new Socket(proxy_obj);
                        ConnectToRemote();
                    }catch(Exception e){ConnectionFailed("Connection Failed");}
                }
                else
                {
                    // Without a proxy a plain unconnected Socket is made, and ConnectToRemote
                    // connects it.
                    remoteSocket = new Socket();
                    ConnectToRemote();
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
    }
    
    /**
     * Chooses the target from the entry. "OM" alone dials a fixed host on port 80, and any other
     * name is dialled as typed, on 14104 unless a port follows. An entry with more than one ":"
     * keeps the default port, and only its first part is used. Only the "OM" and "OMCS" targets
     * fall back through ConnectionProcess.
     */
    void ConnectToRemote()
    {
        try
            {
                //first check user_port or server port mentioned
                String[] spl=remoteip.split(":");
                if(spl.length==2)
                {
                    // A non-numeric port throws NumberFormatException, which the final catch turns
                    // into a failed connection without any host being tried.
                    port=Integer.parseInt(spl[1].trim());
                    userPort=true;
                }
                
                // The keyword test ignores case and surrounding spaces, so " om " also matches.
                if(spl[0].trim().equalsIgnoreCase("OM"))
                {
                    server="OM";
                    if(userPort)
                    {
                        try
                        {
                            remoteip="cs15873.chatservice.example";
                            // count 1 marks the first fixed host as tried, and ConnectionProcess
                            // uses it to pick the next fallback.
                            count++;
                            InetSocketAddress final_addr=new InetSocketAddress(remoteip,port);
                            remoteSocket.connect(final_addr);
                            StartProcess();
                        }catch(SocketException se)
                        {    
                            // ConnectException, raised for a refused connection, is a
                            // SocketException and leads to a fallback. Other IOExceptions, such as
                            // an unresolved host, also lead to the fallback.
                            ConnectionProcess();
                        }
                        catch(IOException ie)
                        {
                            ConnectionProcess();
                            
                        }
                    }
                    else
                    {
                        try
                        {
                            remoteip="cs15873.chatservice.example";
                            // Without a user port the first attempt goes to port 80, and
                            // ConnectionProcess then tries port 14104.
                            port=80;
                            count++;
                            InetSocketAddress final_addr=new InetSocketAddress(remoteip,port);
                            remoteSocket.connect(final_addr);
                            StartProcess();
                        }catch(SocketException se)
                        {
                            ConnectionProcess();
                        }
                        catch(IOException ie)
                        {
                            
                        }
                    }
                }
                else
                {
                    // An entry shorter than four characters is compared whole.
                    String sub_string=spl[0].trim().substring(0,Math.min(4,spl[0].trim().length()));
                    if(sub_string.trim().equalsIgnoreCase("OMCS"))
                    {
                        server="OMCS";
                        String s1=spl[0].trim();
                        // Drops the first two characters before adding the fixed domain suffix, so
                        // "OMCS12" becomes "CS12" plus the suffix.
                        remoteip=s1.substring(2,s1.length())+".chatservice.example";
                        // count stays 0 in the user-port case; for an "OMCS" target with userPort
                        // set, ConnectionProcess fails at once regardless.
                        if(userPort)
                        {
                            try
                            {
                                InetSocketAddress final_addr=new InetSocketAddress(remoteip,port);
                                remoteSocket.connect(final_addr);
                                StartProcess();
                            }catch(SocketException se)
                            {
                                ConnectionProcess();
                            }
                            catch(IOException ie)
                            {
                                
                            }
                        }
                        else
                        {
                            //connect to port 80 of the CS server
                            port=80;
                            count++;
                            try
                            {
                                InetSocketAddress final_addr=new InetSocketAddress(remoteip,port);
                                remoteSocket.connect(final_addr);
                                StartProcess();
                            }catch(SocketException se)
                            {
                                ConnectionProcess();
                            }
                            catch(IOException ie)
                            {
                                
                            }
                        }
                    }
                    else
                    {
                        // Entries that are neither "OM" nor "OMCS" get a single attempt with no
                        // fallback.
                        server="OWN";
                        //connect to the server defined by user.and this is not our server
                        try
                        {
                            remoteip=spl[0].trim();
                            InetSocketAddress final_addr=new InetSocketAddress(remoteip.trim(),port);
                            remoteSocket.connect(final_addr);
                            StartProcess();
                        }
                        catch(Exception se)
                        {
                            // Lowercasing lets the message match ConnectionFailed's lowercase
                            // "authentication failed" suffix test.
                            ConnectionFailed(se.getMessage().trim().toLowerCase());
                        }
                    }
                }
            }
            catch(NumberFormatException ne)
            {
                ConnectionFailed("Connection Failed");
            
            }
    }
    
    /////////////////////////////////Update Connect Process/////////////////
    void ConnectionProcess()
    {
        
            // Fallback order, traced by count. "OM" with no user port goes to fixed host A on port
            // 80 (count 1), then A on 14104 (count 2), then fixed host B on 14104 (count 3), and
            // then fails. "OM" with a user port tries A and then B on that port. "OMCS" without a
            // user port tries port 80 and then 14104 on the same host. Each retry builds a new
            // Socket, through proxy_obj when proxy is set.
            if(server.equals("OM"))
            {
                if(userPort)
                {
                    if(count==1)
                    {
                        remoteip="cs31746.chatservice.example";
                        count++;
                        if(proxy)
                            remoteSocket=new Socket(proxy_obj);
                        else
                            remoteSocket=new Socket();
                        // Shows the sign-in state and disables the connect controls while the
                        // retry is in progress.
                        if(GlobalVar.login_obj!=null)
                        {
                            GlobalVar.login_obj.status.setText("Signing In...");
                            GlobalVar.login_obj.connect.setEnabled(false);
                            GlobalVar.login_obj.EnableFalse();
                        }
                        try
                        {
                            InetSocketAddress final_addr=new InetSocketAddress(remoteip.trim(),port);
                            remoteSocket.connect(final_addr);
                            StartProcess();
                        }
                        catch(Exception e)
                        {
                            ConnectionFailed("Connection Failed");
                        }
                    }
                    else if(count==2)
                    {
                        ConnectionFailed("Connection Failed");
                    }
                }
                else
                {
                    if(count==1)
                    {
                        remoteip="cs15873.chatservice.example";
                        port=14104;
                        count++;
                        
                    }
                    else if(count==2)
                    {
                        remoteip="cs31746.chatservice.example";
                        port=14104;
                        count++;
                        
                    }
                    else if(count==3)
                    {
                        ConnectionFailed("Connection Failed");
                        count++;
                    }
                    
                    // count is 4 here after the count 3 branch, so no further socket is made.
                    if(count<=3)
                    {
                        if(proxy)
                            remoteSocket=new Socket(proxy_obj);
                        else
                            remoteSocket=new Socket();
                        if(GlobalVar.login_obj!=null)
                        {
                            GlobalVar.login_obj.status.setText("Signing In...");
                            GlobalVar.login_obj.connect.setEnabled(false);
                            GlobalVar.login_obj.EnableFalse();
                        }
                        try
                        {
                            InetSocketAddress final_addr=new InetSocketAddress(remoteip.trim(),port);
                            remoteSocket.connect(final_addr);
                            StartProcess();
                        }
                        catch(Exception e)
                        {
                            // The recursive call moves the attempt from host A to host B; a
                            // failure on host B (count 3) ends the sequence.
                            if(count==2)
                            {
                                ConnectionProcess();
                            }
                            else if(count==3)                
                            {
                                ConnectionFailed("Connection Failed");
                            }
                        }
                    }
                }
            }
            else if(server.equals("OMCS"))
            {
                // A user-chosen port on an "OMCS" target gets no fallback.
                if(userPort)
                {
                    ConnectionFailed("Connection Failed");
                }
                else
                {
                    if(count==1)
                    {
                        if(proxy)
                            remoteSocket=new Socket(proxy_obj);
                        else
                            remoteSocket=new Socket();
                        if(GlobalVar.login_obj!=null)
                        {
                            GlobalVar.login_obj.status.setText("Signing In...");
                            GlobalVar.login_obj.connect.setEnabled(false);
                            GlobalVar.login_obj.EnableFalse();
                        }
                        // The port-80 attempt failed, so the same host is retried on the default
                        // port.
                        port=14104;
                        count++;
                        try
                        {
                            InetSocketAddress final_addr=new InetSocketAddress(remoteip.trim(),port);
                            remoteSocket.connect(final_addr);
                            StartProcess();
                        }catch(Exception e)
                        {
                            ConnectionFailed("Connection Failed");
                        }
                    }
                    else if(count==2)
                    {
                        ConnectionFailed("Connection Failed");
                    }
                }
            }
            else //own server, so don't try port 80 or 14104
            {
                ConnectionFailed("Connection Failed");
            }
    }
    
    void StartProcess()
    {
        // Called after each successful connect. startCrypt is set again, and a new RSConnect is
        // built for every session rather than reused.
        startCrypt=true;
        connect_obj=new RSConnect(accessMain);
        connect_obj.start();
    }
    
    /**
     * Reports a failed attempt and, unless the credentials were rejected, starts the reconnect
     * countdown while timerFlag or the login window's startFlag is set. Calling start on a Timer
     * that is already running has no further effect.
     */
    void ConnectionFailed(String err)
    {
        if(GlobalVar.login_obj!=null)
        {
            // Only an error ending in lowercase "authentication failed" counts as rejected
            // credentials. The fixed "Connection Failed" text never matches, so only the
            // lowercased exception message from the "OWN" path can.
            if(err.endsWith("authentication failed"))
            {
                GlobalVar.login_obj.setStatus("Bad UserName/Password");
                accessMain.setServiceIcon();
                return;
            }
            else
            {
                if(timerFlag)
                {
                    reconnect.start();
                }
                else
                {
                    if(GlobalVar.login_obj.startFlag)
                    {
                        timerFlag=true;
                        reconnect.start();
                    }
                }
                GlobalVar.login_obj.setStatus("Connection Refused");
            }
        }
        // Rejected credentials return above. For every other error this block also runs, so its
        // status text is the last one set.
        accessMain.setServiceIcon();
        if(GlobalVar.login_obj!=null)
        {
            if(timerFlag)
            {
                reconnect.start();
            }
            else
            {
                if(GlobalVar.login_obj.startFlag)
                {
                    timerFlag=true;
                    reconnect.start();
                }
            }
            GlobalVar.login_obj.setStatus("Connection Failed");
        }
    }
    
    public void StopTimer()
    {
        // With timerFlag cleared, a later failure restarts the countdown only if the login
        // window's startFlag is set. min, sec and psec are not reset, so a restarted timer
        // continues from the values left.
        timerFlag=false;
        try{
            if(reconnect.isRunning())
                reconnect.stop();
        }catch(Exception e){}
    }
        
    /**
     * Interrupts the connection thread t. Errors, such as having no
     * session yet, are ignored.
     */
    public void disconnect()
    {
        try
        {
            // The steps run in order, and the first one that throws ends the method, so the later
            // ones are then skipped.
            connect_obj.flag=0;
            remoteSocket.close();
            t.interrupt();
        }catch(Exception e){}
    }
    
    /**
     * Escapes '^' as ">Z>" and ';' as ">H>", then turns each "<D<" into '^'. The last step comes
     * after the escaping, so the carets it produces stay. Example: "a^b;c<D<" becomes
     * "a>Z>b>H>c^". The encrypted bytes are written as they are, with none of the length framing
     * SendMsg adds.
     */
    public void send(String cmd)
    {
        try
        {    
            String rep=cmd.replaceAll("\\^",">Z>");
            String _replace=rep.replace(";", ">H>");//this line for replacing the fwd message
            String replace_cmd=_replace.replaceAll("<D<","\\^");
            byte[] command=replace_cmd.getBytes();
            // ASCII encoding turns each character outside it into '?' before encryption.
            command=crypt_obj.encrypt(replace_cmd.getBytes("ASCII"),true);
            remoteSocket.getOutputStream().write(command);
        }
        catch(Exception e){
            System.out.println(e);
        }
    }
    
}

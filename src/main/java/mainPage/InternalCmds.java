/*
 * Listens for UDP datagrams on port 14110 and turns each one into a call on a SplitProcess handler
 * or on the main window. For each datagram, run decodes the bytes to a string and restores the
 * escaped separators. It then reads the first character as a command code and splits the rest into
 * fields. A switch on that code forwards the fields, mostly copied into a String array, to the
 * matching handler. The loop ends on a message starting with "TER", when vflag becomes 0 between
 * messages, or when an error occurs after the socket is closed. initializeServer records the
 * current HH:mm time and asks the main window to start its service.
 */
package mainPage;

import editor.CAD;
import editor.SendUserDetail;
import editor.SplitProcess;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import mail.MailPanelDesign;

import settings.Setting;

/**
 * Implements CAD so that CAD's constants can be used directly as the case labels of the command
 * switch in run.
 */
public class InternalCmds extends Thread implements CAD
{
    /**
     * The thread that actually executes run. This object extends Thread but is never started
     * itself.
     */
    public Thread t;
    /**
     * The receive loop continues while this is non-zero. It is only checked before each blocking
     * receive, so setting it to 0 takes effect once the next datagram arrives or the socket fails.
     */
    public int vflag=1;
    /**
     * Public socket bound to port 14110. run reuses it if it is already open and creates it only
     * when it is null or closed.
     */
    public DatagramSocket ds1=null;
    DatagramPacket dp1=null;
    /**
     * Wall-clock time in HH:mm format, set by initializeServer. The local array named time in the
     * SendCurrentTime case hides this field inside that case.
     */
    public String time;

    private MainInterface accessMain;
    /**
     * Built once in the constructor and shared by every command dispatched from run.
     */
    private SplitProcess sp;

    public InternalCmds(MainInterface accessMain_)
    {
        accessMain = accessMain_;
        sp = new SplitProcess(accessMain);
    }

    /**
     * Each call creates a new Thread around this object, and all such threads share its fields,
     * including ds1 and vflag.
     */
    public void StartThread()
    {
        t = new Thread(this);
        t.start();
    }

    public void run()
    {
        try
        {
            // The socket is opened lazily here so that a restarted listener keeps an existing open
            // socket instead of rebinding the port.
            if(ds1 == null || ds1.isClosed())
            {
                // If binding to 14110 fails, ds1 still holds its earlier value (null or closed).
                // After the error dialog, System.exit(0) ends the whole application, not just this
                // thread.
                try{ds1=new DatagramSocket(14110);}
                catch(SocketException e){if(ds1 != null){ds1.disconnect();ds1.close();}
                  JOptionPane.showMessageDialog(accessMain.getMainForm(),
                      "Port Already in Used","OMessenger",JOptionPane.ERROR_MESSAGE);System.exit(0);}
            }
            while(vflag!=0)
            {
                try
                {
                    String str="";
                    // A fresh 4500-byte buffer is used per datagram. A larger datagram is cut to
                    // this size by DatagramSocket.receive.
                    byte buffer1[]=new byte[4500];
                    dp1=new DatagramPacket(buffer1,buffer1.length);
                    ds1.receive(dp1);
                    str=new String(dp1.getData());
                    // turn the wire escapes back into field separators
                    str = str.replaceAll("\\^","<D<");
                    // After carets have become "<D<" separators, the escape ">H>" is turned into a
                    // semicolon.
                    str = str.replaceAll(">H>", ";");
                    // ">Z>" becomes a literal caret only after the first replacement, so it is not
                    // turned into a separator. For example, "a^b>Z>c" becomes "a<D<b^c", and then
                    // "a<D<b^c<D<" after the next line.
                    str = str.replaceAll(">Z>", "\\^");
                    // The appended separator closes the last field, so the split sees a terminator
                    // after every field.
                    str = str+"<D<";
                    // "TER" is checked after unescaping and before dispatch. It ends the thread
                    // without handling the message.
                    if(str.startsWith("TER")) break;

                    // The first character's code is the command value compared with the CAD
                    // constants. A code that matches no case falls to default and is ignored.
                    int cmd_val = str.charAt(0);
                    String cmd = str.substring(1, str.length());
                    // Only the text after the command character is split into the field Vector
                    // used by every case.
                    Vector cmd_vec = sp.Split(cmd);
                    switch(cmd_val)
                    {
                        case GroupNameChangebyAdmin: 
                                        String[] agc = new String[cmd_vec.size()];
                                        cmd_vec.toArray(agc);
                                        sp.agc(agc);
                                        break;

                        case ClearLog: 
                                        String[] clg = new String[cmd_vec.size()];
                                        cmd_vec.toArray(clg);
                                        sp.clg(clg);
                                        break;

                        // ChangeStatus, Slogin, RefreshReply, Logout and UserReply receive the
                        // Vector itself. The other cases copy it into a String array first.
                        case ChangeStatus: sp.cst(cmd_vec);
                                        break;

                        case ViewLog: 
                                        String[] vlg = new String[cmd_vec.size()];
                                        cmd_vec.toArray(vlg);
                                        sp.vlg(vlg);
                                        break;

                        case Chat: 
                                        String[] chtRec = new String[cmd_vec.size()];
                                        cmd_vec.toArray(chtRec);
                                        sp.cht(chtRec);
                                        break;

                        case ChangeName: 
                                        String[] nch = new String[cmd_vec.size()];
                                        cmd_vec.toArray(nch);
                                        sp.nch(nch);
                                        break;

                        case ChangeGender: 
                                        String[] gen = new String[cmd_vec.size()];
                                        cmd_vec.toArray(gen);
                                        sp.gen(gen);
                                        break;

                        case Slogin: sp.lgn(cmd_vec);
                                        break;

                        // RefreshReply and UserReply share the same handler, usr_pog, with
                        // identical arguments.
                        case RefreshReply: sp.usr_pog(cmd_vec);
                                        break;

                        case Logout: sp.qut(cmd_vec);
                                        break;

                        case Sping: 
                                        String[] ping = new String[cmd_vec.size()];
                                        cmd_vec.toArray(ping);
                                        sp.png(ping);
                                        break;

                        case UserReply: sp.usr_pog(cmd_vec);
                                        break;

                        case ChangeGroup: 
                                        String[] gch = new String[cmd_vec.size()];
                                        cmd_vec.toArray(gch);
                                        sp.gch(gch);
                                        break;

                        case GroupChatTypingMsg:
                                        String[] gst = new String[cmd_vec.size()];
                                        cmd_vec.toArray(gst);
                                        sp.gst(gst);
                                        break;

                        case OfflineMsg:
                                        String[] chf = new String[cmd_vec.size()];
                                        cmd_vec.toArray(chf);
                                        sp.chf(chf);
                                        break;

                        case SystemInformation:
                                        String[] syc = new String[cmd_vec.size()];
                                        cmd_vec.toArray(syc);
                                        sp.syc(syc, false);
                                        break;

                        case OMessengerServerAdmin:
                                        String[] lserver = new String[cmd_vec.size()];
                                        cmd_vec.toArray(lserver);
                                        // Requires at least two fields. With fewer, the index
                                        // throws, the inner catch prints the trace, and the
                                        // datagram is dropped.
                                        sp.LinkServerAdmin(lserver[1].trim());
                                        break;

                        case DefaultSettingsAdmin:
                                        String[] gds = new String[cmd_vec.size()];
                                        cmd_vec.toArray(gds);
                                        sp.gds(gds);
                                        break;

                        case GlobalGroupFind:
                                        String[] ggu = new String[cmd_vec.size()];
                                        cmd_vec.toArray(ggu);
                                        sp.ggu(ggu);
                                        break;

                        case ReceiveMail:
                                        String[] mal = new String[cmd_vec.size()];
                                        cmd_vec.toArray(mal);
                                        sp.mal(mal);
                                        break;

                        case Offlinemail:
                                        String[] mlf = new String[cmd_vec.size()];
                                        cmd_vec.toArray(mlf);
                                        sp.mlf(mlf);
                                        break;

                        case MessageOpen:
                                        String[] mop = new String[cmd_vec.size()];
                                        cmd_vec.toArray(mop);
                                        sp.mop(mop);
                                        break;

                        case SendPhoto:
                                        // Only the first field is used, trimmed, and the false
                                        // flag is passed to SendPhoto.
                                        sp.SendPhoto(cmd_vec.get(0).toString().trim(), false);
                                        break;

                        case ReceivePhoto:
                                        String[] photo = new String[cmd_vec.size()];
                                        cmd_vec.toArray(photo);
                                        sp.ReceivePhoto(photo);
                                        break;

                        case GroupUserRemove:
                                        String[] grv = new String[cmd_vec.size()];
                                        cmd_vec.toArray(grv);
                                        sp.grv(grv);
                                        break;

                        case GroupChat:
                                        String[] gct = new String[cmd_vec.size()];
                                        cmd_vec.toArray(gct);
                                        sp.gct(gct);
                                        break;

                        case SettingsToAdmin:
                                        String[] settings = new String[cmd_vec.size()];
                                        cmd_vec.toArray(settings);
                                        sp.SendSettings(settings);
                                        break;

                        case Remind:
                                        String[] rmd = new String[cmd_vec.size()];
                                        cmd_vec.toArray(rmd);
                                        sp.DisplayReminder(rmd);
                                        break;

                        case SendCurrentTime: 
                                        String[] time = new String[cmd_vec.size()];
                                        cmd_vec.toArray(time);
                                        // Field 1 is the value passed on. The array here hides the
                                        // time field for the rest of the switch.
                                        sp.SendCurrentTime(time[1].trim());
                                        break;

                        case SendBuzz:
                                        String[] buz = new String[cmd_vec.size()];
                                        cmd_vec.toArray(buz);
                                        sp.buz(buz);
                                        break;

                        case UserTypingMsg:
                                        String[] sta = new String[cmd_vec.size()];
                                        cmd_vec.toArray(sta);
                                        sp.sta(sta);
                                        break;

                        case GroupUserAdd:
                                        String[] gad = new String[cmd_vec.size()];
                                        cmd_vec.toArray(gad);
                                        sp.gad(gad);
                                        break;

                        case GlobalGroupUser:
                                        String[] gus = new String[cmd_vec.size()];
                                        cmd_vec.toArray(gus);
                                        // Field 1 must hold a host and a port separated by a
                                        // colon, as in "a:b". Without a colon, the second
                                        // nextToken throws NoSuchElementException, which the inner
                                        // catch logs.
                                        StringTokenizer token = new StringTokenizer(gus[1].trim(),":");
                                        String gusip = token.nextToken().trim();
                                        String gusport = token.nextToken().trim();
                                        // The host is passed with a "K" prefix, together with
                                        // field 2 and the parsed port.
                                        new SendUserDetail(accessMain).globalGroup("K" + gusip, gus[2].trim(), gusport);
                                        break;

                        case GroupChatInvite:
                                        String[] giv = new String[cmd_vec.size()];
                                        cmd_vec.toArray(giv);
                                        sp.giv(giv);
                                        break;

                        case RequestRegID:
                                        String[] gid = new String[cmd_vec.size()];
                                        cmd_vec.toArray(gid);
                                        sp.gid(gid);
                                        break;
                                        
                        case SendRegID:
                                        String[] rid = new String[cmd_vec.size()];
                                        cmd_vec.toArray(rid);
                                        sp.rid(rid);
                                        break;

                        case MailRead:
                                        String[] mlr = new String[cmd_vec.size()];
                                        cmd_vec.toArray(mlr);

                                        MailPanelDesign mp = new MailPanelDesign(accessMain);
                                        // Fields are passed in the order 2, 3, 0, so a MailRead
                                        // message needs at least four fields.
                                        mp.mlr(mlr[2].trim(),mlr[3].trim(),mlr[0].trim());
                                        break;

                        case LoginOMessengerServer: 
                                        // Skipped entirely when SERVER_ID is 2. Otherwise the link
                                        // server is configured from the stored "ServiceIp"
                                        // preference.
                                        if(GlobalVar.SERVER_ID != 2)
                                        {
                                            // A missing or blank preference yields an empty
                                            // string, and that leads to setLSNull instead of a
                                            // connection attempt.
                                            String link_ip = Setting._pref.get("ServiceIp", "");
                                            if(!link_ip.trim().equals(""))
                                            {
                                                if(accessMain.getLSObject() != null)
                                                {
                                                    accessMain.getLSObject().setLinkServer(link_ip.trim(), false, false);
                                                    accessMain.getLSObject().StartThread();
                                                }
                                                else
                                                {
                                                    // No link server object exists yet, so one is
                                                    // created through initLinkServer before it is
                                                    // configured and started the same way as in the
                                                    // branch above.
                                                    accessMain.initLinkServer();
                                                    accessMain.getLSObject().setLinkServer(link_ip.trim(), false, false);
                                                    accessMain.getLSObject().StartThread();
                                                }
                                            }
                                            else
                                                accessMain.setLSNull();
                                        }
                                        break;

                        default: break;
                    }
                    // Runs after every handled datagram, including ignored codes, and the buffer
                    // reference is dropped before the next allocation.
                    Runtime.getRuntime().gc();
                    buffer1=null;
                }catch(Exception e){
                    e.printStackTrace();
                    // Per-message errors are logged and the loop continues. Once ds1 is closed
                    // from elsewhere, receive throws and this check ends the loop.
                    if(ds1 == null || ds1.isClosed()) break;
                }
            }
        }catch(Exception e){}
    }
    /**
     * Captures the start time before asking the main window to start its service, with the local
     * flag passed through unchanged.
     */
    public void initializeServer(boolean local)
    {
        Date dateobj=new Date();
        time = new SimpleDateFormat("HH:mm").format(dateobj);
        accessMain.startService(local);
    }
}

/*
 * Sends one file, or for some transfer kinds a path string, to a contact or a server over a
 * socket. initialize stores the parameters and calls Send, which reads the bytes and either
 * encrypts them or compresses them. Send then announces the transfer through SendMsg with a
 * command giving the name, size, key and compression flag, and initialize builds a FileFrame
 * progress window. FileSend then opens the data socket and writes a routing header, and StartTimer
 * blocks until the peer answers with 'r' before running run on a new thread. run streams file_byte
 * in packets via file_pack, then reads until the socket fails and calls discardObject, which hides
 * the frame, writes the log and removes the transfer from shared tables; FLC and FLD handle
 * cancellation by the receiver.
 */
package serviceTool;

import ElnoNor.ExceptionHandle;

import editor.SendUserDetail;
import editor.frmMail;

import fileTransfer.NormalFileSend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

import qSet.Rijcrypt;

import settings.Setting;

/**
 * Extends Thread, but StartTimer runs this object through a separate Thread wrapper; the fields
 * are written by the caller before that thread starts and are read by it afterwards.
 */
public class SingleFileSend extends Thread
{
    /**
     * fkey names the transfer in headers and is the key under which FileSend.obj holds it; l_uid
     * is both a key into SendUserDetail.user_list and an "x_y" pair split on "_"; key looks up the
     * announcement or mail in frmMail.announ_obj; id selects the transfer kind; time is captured
     * in initialize for the log entry.
     */
    private String fkey,fname,l_uid,key,id,time;
    /**
     * filePath is normally read as a file, but for ids G, L, US, S and D its own characters are
     * the payload; sender_id is the target passed to every SendMsg.Pack call in Send.
     */
    private String filePath,sender_id;
    /**
     * Filled from the recipient's DNAME in Send; stays "" for server-bound transfers, so their
     * frame, log and cancel messages show an empty name.
     */
    private String displayname = "";
    private Thread t;
    private FileFrame frm_obj;
    /**
     * announce marks announcement or mail attachments, which are accepted up front; offline
     * selects the SendOffline table instead of frmMail during cleanup.
     */
    private boolean announce,offline;
    /**
     * flag keeps run's trailing read loop alive and guards discardObject. FLD clears it first, so
     * a later read failure in run does not clean up a second time. complete becomes true as soon
     * as the last packet is about to be sent, and FLD then suppresses its cancel message.
     */
    private boolean flag = true,complete = false;
    /**
     * log is set only for plain user transfers, so only those are written to the RTF log.
     */
    private boolean log = false,toServer = false;
    /**
     * remoteUser is set in FileSend when the recipient's record has SERVER "true"; run then waits
     * for a 'y' reply after each full packet.
     */
    private boolean photo = false,remoteUser = false;
    /**
     * Both must be set before initialize, because Send picks Pack code 21 or 20 from them. They
     * must also be set before run, where file_pack writes raw bytes without a header when either
     * is true.
     */
    private boolean photoToLspro = false,settingToLspro = false;
    /**
     * Size after encryption or compression, not the file's size on disk; it is sent in the
     * announcement and splits the data into packets.
     */
    private int totalbytes=0;
    /**
     * Payload per packet; with the 5-byte header added by file_pack, each full packet is 4 + 1019
     * + 1 = 1024 bytes.
     */
    private int BUFFER_SIZE = 1019;
    /**
     * Stays null if reading or announcing fails, or if no branch of Send applies, and run then
     * sends nothing.
     */
    private byte[] file_byte;
    protected Socket socket;
    private MainInterface  accessMain;
    
    /**
     * Only keeps the main window reference; initialize must run before FileSend or run.
     */
    public SingleFileSend(MainInterface accessMain){
        this.accessMain = accessMain;
    }
    
    /**
     * Send runs before the frame is built because it sets totalbytes and displayname, which the
     * frame shows. Photo transfers get no frame. Ids other than A and M in announce mode also get
     * none, leaving frm_obj null; every later frame call in run is wrapped in try/catch.
     */
    public void initialize(String filePath,String fkey,String fname,boolean announce,String l_uid,String key,
                           boolean offline,String id,String sender_id,boolean toServer,boolean photo)
    {
        this.fkey = fkey;
        this.fname = fname;
        this.announce = announce;
        this.l_uid = l_uid;
        this.key = key;
        this.offline = offline;
        this.id   = id;
        this.filePath = filePath;
        this.sender_id = sender_id;
        this.toServer = toServer;
        this.photo = photo;
       
        Date dateobj = new Date();
        // The 12-hour clock with AM/PM marker, for example "03:07:45 PM", is written into the log
        // record by writeLog.
        time = new SimpleDateFormat("hh:mm:ss a").format(dateobj);
        
        Send();
        
        if(!photo)
        {
           // A plain user transfer is logged, and its frame is not marked accepted until FileSend
           // is called.
           if(!announce)
           {
                log = true;
                frm_obj = new FileFrame(accessMain);
                frm_obj.initFrame(totalbytes,fname,displayname,fkey,true,false,l_uid,"",false);
           }
           else if(toServer)
           {
                // A server-bound transfer is shown as accepted immediately, with "toServer" as the
                // frame's label.
                frm_obj = new FileFrame(accessMain);
                frm_obj.initFrame(totalbytes,fname,displayname,fkey,true,false,l_uid,"toServer",false);
                frm_obj.setAccept(true);
           }
           else
           {
                // Announcement ("A") and mail ("M") attachments get a frame labelled accordingly
                // and are accepted at once; the trim makes " A" match too.
                if((id.trim()).equals("A") || (id.trim()).equals("M"))
                {
                    frm_obj = new FileFrame(accessMain);

                    if((id.trim()).equals("A"))
                       frm_obj.initFrame(totalbytes,fname,displayname,fkey,true,false,l_uid,"Announcement",false);
                    else if((id.trim()).equals("M"))
                       frm_obj.initFrame(totalbytes,fname,displayname,fkey,true,false,l_uid,"Mail",false);

                    frm_obj.setAccept(true);
                }
           }
        }
       
    }



    /**
     * Call before initialize so that Send announces with Pack code 21 and file_pack sends raw
     * bytes.
     */
    public void setPhotoFlag(boolean photoToLspro)
    {
        this.photoToLspro = photoToLspro;
    }
    
    /**
     * Call before initialize so that Send announces with Pack code 20 and file_pack sends raw
     * bytes.
     */
    public void setSettingFlag()
    {
        this.settingToLspro = true;
    }

    
    /**
     * Opens the data connection once the announcement has gone out. With GlobalVar.SERVER_ID 2 it
     * connects to the local server at linkip on port 14221 and writes a plain-text header.
     * Otherwise it connects to rs_obj's remote address, possibly through a SOCKS proxy, and writes
     * an encrypted header. Both paths then block in StartTimer until the peer is ready.
     */
    public void FileSend()
    {
        // Non-announce transfers are accepted here, relying on the frame that initialize created
        // for them.
        if(!announce)
          frm_obj.setAccept(true);
        
        try
        {        
            if(GlobalVar.SERVER_ID==2)
            {
                // The key is split on "_" and only the second part is used as the sender field, so
                // a key "7_15" puts "15" in the header.
                String str = accessMain.getLSObject().Server_Key.trim();
                String[] split_str = str.split("_");

                {
                    socket = new Socket(accessMain.getLSObject().linkip.trim(),14221);
                    
                    if(toServer)
                    {
                        // Server-bound header: '%', sender part, '|', fkey, with no trailing ';'.
                        String fln = '%'+split_str[1].trim()+'|'+fkey;
                        socket.getOutputStream().write(fln.getBytes(messenger.ENCODE));
                    }
                    else
                    {
                        String fln = "";
                        UserRecord user_obj = SendUserDetail.user_list.get(l_uid);

                        // A recipient on another server gets a '$' header without ';' and turns on
                        // per-packet acknowledgement in run. A local recipient gets '%' or '$',
                        // chosen by loc_server, with a trailing ';'.
                        if((user_obj.SERVER).equals("true"))
                        {
                            remoteUser = true;
                            fln = '$'+split_str[1].trim()+'|'+fkey;
                        }
                        else
                        {
                            if(accessMain.getLSObject().loc_server)
                               fln = '%'+split_str[1].trim()+'|'+fkey+';';
                            else
                                fln = '$'+split_str[1].trim()+'|'+fkey+';';
                        }

                        socket.getOutputStream().write(fln.getBytes(messenger.ENCODE));
                    }
                }
                
                // Blocks this caller until the server replies 'r' or closes the connection.
                this.StartTimer();
            }
            else
            {
                // Remote-server route: the header carries rs_obj.cid and the second "_" part of
                // remoteKey prefixed with "K".
                String str = (GlobalVar.rs_obj.remoteKey).trim();
                String[] split_str = str.split("_");
                
                if((GlobalVar.rs_obj.proxy))
                {
                    String proxy_uname = GlobalVar.rs_obj.proxy_uname;
                    String proxy_pass = GlobalVar.rs_obj.proxy_pass;
                    String proxy_server = GlobalVar.rs_obj.proxy_server;
                    int proxy_port = GlobalVar.rs_obj.proxy_port;
                    
                    String remoteip = (GlobalVar.rs_obj.remoteip).trim();
                    
                    // Authenticator.setDefault is process-wide, so these proxy credentials apply
                    // to every later authenticated connection in the JVM, not only this socket.
                    Authenticator.setDefault(new ProxyAuthentication(proxy_uname,proxy_pass));

                    SocketAddress  addr = new InetSocketAddress(proxy_server,proxy_port);
                    
                    // The Socket is created unconnected through the SOCKS proxy and then connected
                    // to the remote server's address.
                    Proxy proxy = new Proxy(Proxy.Type.SOCKS,addr);

                    socket = new Socket(proxy);

                    int port = GlobalVar.rs_obj.port;

                    InetSocketAddress final_addr = new InetSocketAddress(remoteip.trim(),port);
                    socket.connect(final_addr);
                }
                else
                {
                    int port = GlobalVar.rs_obj.port;
                    socket = new Socket((GlobalVar.rs_obj.remoteip).trim(),port);
                }

                // The header is "$", cid, "|K", sender part, "|", fkey, ASCII-encoded and
                // encrypted with the remote session's cipher before it is written.
                String fln  = "$"+GlobalVar.rs_obj.cid+"|"+"K"+split_str[1].trim()+'|'+fkey;
                socket.getOutputStream().write((GlobalVar.rs_obj.crypt_obj).encrypt(fln.getBytes("ASCII"),true));
                
                this.StartTimer();
            }
        }
        catch(Exception e)
        {
            // On any failure the socket is closed and StartTimer is never reached, so run never
            // starts; socket may still be null here, hence the inner try.
            System.out.println(e);
            try{socket.close();}catch(Exception e2){}
        }
    }

    
    /**
     * Reads up to 10 bytes at a time, trims them and splits the text on ';'. When any piece begins
     * with 'r', it starts run on a new thread and returns. For example, a reply "x;r" gives the
     * pieces "x" and "r", and the second starts sending. End of stream closes the socket and
     * returns without sending.
     */
    public void StartTimer()
    {
        try
        {
            boolean flg = true;

            // wait until a reply starting with 'r' arrives, then start sending
            while(flg)
            {
                byte[] buf = new byte[10];
                if(socket.getInputStream().read(buf)==-1)
                {
                    socket.close();
                    break;
                }

                // trim also strips the unused zero bytes at the end of the 10-byte buffer, because
                // String.trim removes every char at or below a space.
                String r = (new String(buf)).trim();
                
                String[] str = r.split(";");

                for(int i=0;i<str.length;i++)
                {
                    try
                    {
                        String s = (str[i]).trim();
                        // An empty piece, such as the one left by ";;", throws here and is skipped
                        // by the empty catch.
                        char c = s.charAt(0);
                        int fss = (int)c;

                        if(fss==114)
                        {
                            flg=false;
                            // run executes on this new thread while StartTimer returns, so
                            // FileSend's caller is freed once sending begins.
                            t=new Thread(this);
                            t.start();
                            break;
                        }
                    }
                    catch(Exception e){}
                }
            }
        }
        catch(Exception e)
        {System.out.println(e);}
    }


    
    /**
     * Hides the frame and closes the socket, but does not call discardObject itself. If run is in
     * its trailing read loop, the closed socket makes the read fail and run then calls
     * discardObject.
     */
    public void FLC()
    {
        JOptionPane.showMessageDialog(null,displayname+" has canceled receiving of file "+(fname).trim(),"OMessenger",JOptionPane.INFORMATION_MESSAGE);

        try{frm_obj.frame.setVisible(false);}
        catch(Exception e){}

        try{
        socket.close();
        }catch(Exception e){}
    }

    
    /**
     * flag is cleared before the socket is closed, so run's read loop ends without calling
     * discardObject again. The cancel message is skipped once the final packet has started.
     */
    public void FLD()
    {
        flag = false;
        discardObject();
        
        try
        {
          socket.close();
        }
        catch(Exception e){}

        if(!complete)
          JOptionPane.showMessageDialog(null,displayname+" has canceled receiving of file "+(fname).trim(),"OMessenger",JOptionPane.INFORMATION_MESSAGE);
    }

    
    /**
     * Splits file_byte into BUFFER_SIZE slices numbered from 1 and sends each through file_pack,
     * updating the frame's progress with the byte count sent. It then stays in a read loop until
     * the connection ends, and cleans up there. If file_byte is null, it goes straight to that
     * loop.
     */
    public void run()
    {
        try
        {
           if(file_byte!=null)
           {
                try
                {
                    // frm_obj can be null for photos and some announce ids, so frame calls are
                    // guarded individually.
                    frm_obj.filelength = file_byte.length;
                }
                catch(Exception e){}

                // Number of full packets. For example, 2500 bytes give rm = 2, that is two
                // 1019-byte packets (2038 bytes), followed by a 462-byte packet numbered 3.
                int rm = totalbytes/BUFFER_SIZE;
                
                int pos = 1;

                int pro_val = 0;
                
                // Data shorter than one buffer is sent as a single packet numbered 1. An empty
                // file still produces one packet with a zero length field.
                if(rm==0)
                {
                    complete = true;

                    file_pack(file_byte,pos);

                    try
                    {
                      frm_obj.setProgress(file_byte.length);
                    }
                    catch(Exception e){}
                }
                else
                {
                    for(int i=1;i<=rm;i++)
                    {
                        byte[] content = new byte[BUFFER_SIZE];

                        // pro_val is both the source offset of the next slice and the byte count
                        // reported to the progress bar.
                        System.arraycopy(file_byte,pro_val,content,0,BUFFER_SIZE);

                        pro_val += BUFFER_SIZE;
                        
                        try
                        {
                          frm_obj.setProgress(pro_val);
                        }
                        catch(Exception e){}

                        file_pack(content,pos);
                        pos++;
                        
                        // Only recipients on another server acknowledge packets. After each full
                        // packet, the code reads until some reply contains 'y'. End of stream
                        // raises an IOException, which the outer catch handles by closing the
                        // socket. The final partial packet is not followed by this wait.
                        if(remoteUser)
                        {  
                             boolean flg = true;
                             while(flg)
                             {
                                byte[] buf = new byte[10];
                                if(socket.getInputStream().read(buf)==-1)
                                    throw new IOException("connection closed");

                                // Only the first n raw bytes are scanned, where n is the length of
                                // the trimmed text.
                                int length = (new String(buf)).trim().length();
                                for(int j=0;j<length;j++)
                                {
                                    if(buf[j]=='y')
                                    {
                                        flg = false;
                                        break;
                                    }                                    
                                }
                             }
                        }                        
                    }


                    // Bytes left after the full packets; 0 when the size is an exact multiple of
                    // 1019.
                    int rm_byte = totalbytes - rm*BUFFER_SIZE;

                    if(rm_byte>0)
                    {
                        complete = true;
                        
                        byte[] content = new byte[rm_byte];

                        System.arraycopy(file_byte,pro_val,content,0,rm_byte);

                        pro_val += rm_byte;
                        file_pack(content,pos);

                        try
                        {
                         frm_obj.setProgress(pro_val);
                        }
                        catch(Exception e){}                        
                    }
                    else
                        complete = true;
                }
           }
        }
        catch(Exception ce)
        {
            // Any send failure, including the RuntimeException thrown by file_pack, closes the
            // socket; the read loop below then fails at once and runs discardObject.
            System.out.println(ce);
            try{socket.close();}catch(Exception e){}
        }

        // Each read blocks until a byte arrives or the socket errors; the bytes themselves are
        // ignored. The first exception clears flag and runs discardObject. If FLD has already
        // cleared flag, the loop ends after its next read without cleaning up again.
        while(flag)
        {
          try
          {socket.getInputStream().read();}
          catch(Exception e)
          {
              if(flag)
              {
                  flag = false;
                  discardObject();
              }
          }
        }
    }

    
    
     //code for sending the photo message
    public void SendPhoto(String l_uid,String fname)
    {  
         // Builds a photo message starting with char 21, "K" and this side's key. When fname is
         // non-empty it appends "<D<", fname, "<D<" and totalbytes. Route 2 uses the local server
         // key and passes false to SendMsg; the other route uses the remote key and passes true.
         if(GlobalVar.SERVER_ID==2)
         {
             String rphoto="";

             if(fname.equals(""))
                rphoto = (char)21+"K"+accessMain.getLSObject().Server_Key.trim();
             else
                rphoto = (char)21+"K"+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes;

             // l_uid "0_5" sends directly to "K5" via Pack. A first part other than "0", as in
             // "3_5", goes through PackWithLS with "L3" and "5".
             String[] split_key = l_uid.split("_");
             
             if((split_key[0].trim()).equals("0"))
                new SendMsg(accessMain).Pack(2,"K"+split_key[1].trim(),rphoto,false,true,false);
             else
                new SendMsg(accessMain).PackWithLS(2,"L"+split_key[0].trim(),split_key[1].trim(),rphoto,false);
        }
        else
        {
             // Same message and routing as above, but using rs_obj.remoteKey and the
             // remote-flagged SendMsg calls.
             String rphoto="";

             if(fname.equals(""))
                rphoto = (char)21+"K"+(GlobalVar.rs_obj.remoteKey).trim();
             else
                rphoto = (char)21+"K"+(GlobalVar.rs_obj.remoteKey).trim()+"<D<"+fname+"<D<"+totalbytes;

             String[] split_key = l_uid.split("_");
             
             if((split_key[0].trim()).equals("0"))
                new SendMsg(accessMain).Pack(2,"K"+split_key[1].trim(),rphoto,true,true,false);
             else
                new SendMsg(accessMain).PackWithLS(2,"L"+split_key[0].trim(),split_key[1].trim(),rphoto,true);
        }
    }
    
    
    /**
     * Cleanup once a transfer ends, reached from FLD or from run's read loop. A photo transfer
     * sends the photo message and drops its FileSend.obj entry. Other transfers hide the frame,
     * write the log if log is set, and remove the file from the offline, announcement or mail
     * table. They then notify the local side for non-server recipients and drop the FileSend.obj
     * entry.
     */
    void discardObject()
    {  
        if(photo)
        { 
           SendPhoto(l_uid,fname);

           // FileSend.obj is keyed by the trimmed fkey.
           FileSend.obj.remove(fkey.trim());
           System.gc();          
        }
        else
        {
           
        try
        {
            try{frm_obj.frame.setVisible(false);}catch(Exception e){}
            
            // Only plain user transfers set log in initialize.
            if(log)
               writeLog();
            
            if(announce)
            {
               // Offline attachments are tracked per recipient in SendOffline.offline_obj under
               // l_uid; the file name is removed from the announcement or mail list according to
               // id.
               if(offline)
               {
                  try
                  {
                    SendOffline obj = (SendOffline)SendOffline.offline_obj.get(l_uid);

                    if((id.trim()).equals("A"))
                        obj.announcement_file.remove(fname);
                    else if((id.trim()).equals("M"))
                        obj._mailfiles.remove(fname);
                  }
                  catch(Exception e){}
               }
               else
               {
                   // Online announcements map id "A" to SendAnnounce; any other id is cast to
                   // SendMail, and a failed cast or missing entry is swallowed by the catch.
                   if((id.trim()).equals("A"))
                   {
                        try
                        {
                          SendAnnounce announce_obj = (SendAnnounce)frmMail.announ_obj.get(key);
                          announce_obj.file_obj.fileTable.remove(fname);
                        }
                        catch(Exception e){}
                   }
                   else
                   {
                        try
                        {
                          SendMail mail_obj = (SendMail)frmMail.announ_obj.get(key);
                          mail_obj.file_obj.fileTable.remove(fname);
                        }
                        catch(Exception e){}                      
                   }
               }
            }
            
            try
            {
                // This runs only for recipients whose record has SERVER "false". With loc_server,
                // a Pack code 5 message made of char 111 followed by fkey is sent. Otherwise the
                // NormalFileSend stored in FileSend.obj under the trimmed file name, not fkey, is
                // sent "-" and terminated.
                UserRecord user_obj = SendUserDetail.user_list.get(l_uid);

                if((user_obj.SERVER).equals("false"))
                {
                     if(accessMain.getLSObject().loc_server)
                     {
                         new SendMsg(accessMain).Pack(5,"",(char)111+fkey,false,true,false);
                     }
                     else
                     {
                        NormalFileSend file_obj = (NormalFileSend)FileSend.obj.get((fname).trim());
                        
                        try
                        {
                        file_obj.socket.getOutputStream().write("-".getBytes(messenger.ENCODE));
                        }
                        catch(Exception e){}
                        
                        file_obj.terminate();
                     }
                }
            }
            catch(Exception e){}

            // Runs after the notifications above, since each of them catches its own exceptions.
            FileSend.obj.remove(fkey.trim());
            System.gc();          
        }
        catch(Exception e)
        {}
        }
    }
    
    
    /**
     * Frames one slice. Unless the transfer is server-bound, a photo or a setting, it writes a
     * 5-byte header and then the payload. The header is a 2-byte big-endian length followed by a
     * 3-byte big-endian packet number. Raw mode writes the bytes with no framing. Write errors are
     * rethrown unchecked so that run's outer catch stops the transfer.
     */
    void file_pack(byte[] bMsg,int pos)
    {   
          if((toServer==false)&&(photoToLspro==false)&&(settingToLspro==false))
          {
              // header: 2 bytes payload length, 3 bytes packet position

              int nIndex = 0;

              int lenMsg = bMsg.length;
              byte bPack[] = new byte[4 + lenMsg + 1];

              try
                {
                  // For example, a length of 1019 gives the bytes 3 and 251, because 3 * 256 + 251
                  // = 1019; BUFFER_SIZE keeps the length within two bytes.
                  bPack[nIndex++] = (byte)(lenMsg/256);
                  bPack[nIndex++] = (byte)(lenMsg%256);


                  // For example, packet 70000 gives a top byte of 1. The remainder 70000 % 65536 =
                  // 4464 then gives 17 and 112, because 17 * 256 + 112 = 4464.
                  bPack[nIndex++] = (byte)(pos/65536);
                  pos = pos%65536;
                  bPack[nIndex++] = (byte)(pos/256);
                  bPack[nIndex++] = (byte)(pos%256);

                  // The array was sized as the payload plus 5, so the payload exactly fills the
                  // bytes after the header.
                  System.arraycopy(bMsg,0,bPack,nIndex,lenMsg);
                  socket.getOutputStream().write(bPack);
                }
              catch(Exception e)
                {throw new RuntimeException(e);}
          }
          else
          {
              try
              {
                 socket.getOutputStream().write(bMsg);
              }
              catch(Exception e){throw new RuntimeException(e);}
          }
    }
    
    
    
     void writeLog()
    {
        RTFEditorKit kit = new RTFEditorKit();
        boolean Log = Setting._pref.getBoolean("LogCheck",true);

        if(Log)
        { 
            OutputStream out=null;

            try
            {
                Date dateobj = new Date();
                String date = new SimpleDateFormat("yyyyMMdd").format(dateobj);

                String path = GlobalVar.LogfilePath;
                out = new FileOutputStream(path.trim()+"/Log@"+date+".rtf",true);

                Document doc = new DefaultStyledDocument();  
                doc.insertString(doc.getLength(),"File Transfer Time : #"+time+"# ------------------------------\n",null);
                doc.insertString(doc.getLength(),"File Name : "+fname+"\n",null);
                doc.insertString(doc.getLength(),"Files Sent To : "+displayname+"\n",null);
                kit.write(out,doc,0,doc.getLength());
            }
            catch(Exception e)
            {
              try
              {
                  // out is still null if opening the file failed, so every close is guarded.
                  out.close();
              }
              catch(Exception e2){}
            }
            finally
            {
                try
                {
                    out.close();
                }
                catch(Exception e){}
            }
        }
    }

    
    
    /**
     * Prepares file_byte and totalbytes and announces the transfer before any socket exists. The
     * extension, taken after the last '.', is null when there is none. Server-bound files always
     * use Server_Key and Pack code 18. Otherwise the route depends on SERVER_ID 3, on a remote
     * recipient, or on a local recipient with loc_server (code 14). A local recipient without
     * loc_server gets no announcement and no data.
     */
    void Send()
    {
       File f = new File(filePath);
       
       String name = f.getName(); 
      
       int k = name.lastIndexOf(".");
       
       String ext = null;
       
       if(k!=-1)
          ext = name.substring(k+1,name.length());

       if(toServer)
       {
         FileInputStream fis = null;
         
         try
         {
            fis = new FileInputStream(filePath);

            // The buffer is sized from available() and filled by a single read.
            byte[] file_buf = new byte[fis.available()];
            fis.read(file_buf);

            String compress = "0";

            if((accessMain.getLSObject()).encrypt)
            {
                try
                {
                   file_byte = (new Rijcrypt(accessMain)).encrypt(file_buf,false);
                   totalbytes = file_byte.length;
                }
                catch(Error e)
                {
                    // An Error from Rijcrypt is rethrown as ExceptionHandle instead of escaping as
                    // an Error.
                    throw new ExceptionHandle();
                }
            }
            else
            {
                totalbytes = file_buf.length;
            
                // Only unencrypted data between 100 KB and 4 MB, exclusive, is compressed, and zip
                // or gz files in any letter case are skipped. For example, a 2 MB .txt file is
                // sent with compress "1"; a 50 KB or 5 MB file is sent as is with "0".
                if(totalbytes>100*1024 && totalbytes<4*1024*1024)
                {
                    if(ext!=null && ((ext.equalsIgnoreCase("zip"))||(ext.equalsIgnoreCase("gz"))))
                    {
                        compress = "0";
                        file_byte = file_buf;
                    }
                    else
                    {
                        compress = "1";
                        file_byte = (new Compress()).File_Compress(file_buf, totalbytes);
                        totalbytes = file_byte.length;
                    }
                }
                else
                    file_byte = file_buf;
            }

            String filename = id+"@D@"+compress+"@D@"+fname;
            String cmd = '$'+accessMain.getLSObject().Server_Key.trim()+"<D<"+filename+"<D<"+totalbytes+"<D<"+fkey+"<D<"+compress;

           //for setting based to lspro..
            if(settingToLspro)
            {
                // The 20/21 choice follows the same flags that make file_pack send raw bytes;
                // ordinary server-bound files use code 18.
                new SendMsg(accessMain).Pack(20,sender_id,cmd,false,true,false);
            }
            else if(photoToLspro)
            {
                new SendMsg(accessMain).Pack(21,sender_id,cmd,false,true,false);
            }
            else
            {
                new SendMsg(accessMain).Pack(18,sender_id,cmd,false,true,false);
            }
         }
         catch(Exception e)
         {
             System.out.println(e);
             // A null file_byte makes run skip sending and wait for the connection to end.
             file_byte = null;
         }
         finally
         {
             try
             {
                fis.close();
             }
             catch(Exception e){}
         }
       }
       else
       {
        
       // displayname is set here for the frame, the log and the cancel messages.
       UserRecord user_obj = SendUserDetail.user_list.get(l_uid);
       
       displayname = user_obj.DNAME;
       
       // Remote-server route: rs_obj's cipher and remoteKey replace the local server's, and Pack
       // is told true instead of false.
       if(GlobalVar.SERVER_ID==3)
       {
         FileInputStream fis = null;

         try
         {
            byte[] file_buf;
             
            if(id.equals("G") || id.equals("L") || id.equals("US") || id.equals("S") || id.equals("D"))
            {
              // These ids send the path text itself, encoded with the platform default charset,
              // instead of file contents.
              file_buf = filePath.getBytes();    
            }
            else
            {
              fis = new FileInputStream(filePath);
              file_buf = new byte[fis.available()];
              fis.read(file_buf);
            }

            String compress = "0";
            
            if(GlobalVar.rs_obj.encrypt)
            {
                file_byte = GlobalVar.rs_obj.crypt_obj.encrypt(file_buf,false);
                totalbytes = file_byte.length;
            }
            else
            {
                totalbytes = file_buf.length;
                file_byte = file_buf;

                if(totalbytes>100*1024 && totalbytes<4*1024*1024)
                {
                    if(ext!=null && ((ext.equalsIgnoreCase("zip"))||(ext.equalsIgnoreCase("gz"))))
                    {
                        compress = "0";
                        file_byte = file_buf;
                    }
                    else
                    {
                        compress = "1";
                        file_byte = (new Compress()).File_Compress(file_buf, totalbytes);
                        totalbytes = file_byte.length;
                    }
                }
                else
                    file_byte = file_buf;
            }

            // An empty id gives a '$' command with five fields. Otherwise the command starts with
            // a quote and adds "File" plus a type code. The code is "O" for A, "T" for S and US,
            // "D" for D, and the id itself for any other id. For example, id "M" ends
            // "<D<File<D<M<D<" followed by the compression flag.
            String cmd = "";

            if((id.trim()).equals(""))
               cmd = '$'+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+compress;
            else
            {
                if(id.equals("A"))
                    cmd = '\''+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"O"+"<D<"+compress;             
                else if((id.equals("US")) || (id.equals("S")) || (id.equals("D")))
                {
                    if((id.equals("S")) || (id.equals("US")))
                      cmd = '\''+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"T"+"<D<"+compress;
                    else
                      cmd = '\''+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"D"+"<D<"+compress;
                }
                else
                    cmd = '\''+GlobalVar.rs_obj.remoteKey.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+id+"<D<"+compress; 
            }   

            if(settingToLspro)
            {
               new SendMsg(accessMain).Pack(20,sender_id,cmd,true,true,false);
            }
            else if(photoToLspro)
            {
               new SendMsg(accessMain).Pack(21,sender_id,cmd,true,true,false);
            }
            else
            {
               // Plain transfers on this route use code 8.
               new SendMsg(accessMain).Pack(8,sender_id,cmd,true,true,false);            
            } 
         }
         catch(Exception e)
         {}
         finally
         {
             try{fis.close();}
             catch(Exception e){}
         }
       }
       else
       {
            // Recipient on another server: same preparation as the remote route, but with
            // Rijcrypt, Server_Key and Pack code 8 without the remote flag.
            if((user_obj.SERVER).equals("true"))
            {
                FileInputStream fis = null;
                              
                try
                {
                   byte[] file_buf;
                   
                   if(id.equals("G") || id.equals("L") || id.equals("US") || id.equals("S") || id.equals("D"))
                   {
                      file_buf = filePath.getBytes();  
                   }
                   else
                   {
                      fis = new FileInputStream(filePath);
                      file_buf = new byte[fis.available()];
                      fis.read(file_buf);
                   }
                   
                   String compress = "0";
            
                   if((accessMain.getLSObject()).encrypt)
                   {
                       try
                       {
                          file_byte = (new Rijcrypt(accessMain)).encrypt(file_buf,false);
                          totalbytes = file_byte.length;
                       }
                       catch(Error e)
                       {
                           // As in the server-bound branch, an encryption Error becomes
                           // ExceptionHandle and ends this branch through the catch below.
                           throw new ExceptionHandle();
                       }
                   }
                   else
                   {
                       totalbytes = file_buf.length;
                   
                       if(totalbytes>100*1024 && totalbytes<4*1024*1024)
                       {
                           if(ext!=null && ((ext.equalsIgnoreCase("zip"))||(ext.equalsIgnoreCase("gz"))))
                           {
                               compress = "0";
                               file_byte = file_buf;
                           }
                           else
                           {
                               compress = "1";
                               file_byte = (new Compress()).File_Compress(file_buf, totalbytes);
                               totalbytes = file_byte.length;
                           }
                       }
                       else
                           file_byte = file_buf;
                   }
                   
                   String cmd = "";
                   
                   if((id.trim()).equals(""))
                      cmd = '$'+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+compress;
                   else
                   {
                       if(id.equals("A"))
                          cmd = '\''+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"O"+"<D<"+compress;
                       else if((id.equals("S")) || (id.equals("US")) || (id.equals("D")))
                       {
                           if((id.equals("S")) || (id.equals("US")))
                              cmd = '\''+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"T"+"<D<"+compress;
                           else
                              cmd = '\''+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"D"+"<D<"+compress;
                       }
                       else
                          cmd = '\''+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+id+"<D<"+compress; 
                   }

                  //for setting based to lspro..
                   if(settingToLspro)
                   {
                     new SendMsg(accessMain).Pack(20,sender_id,cmd,false,true,false);
                   }
                   else if(photoToLspro)
                   {
                      new SendMsg(accessMain).Pack(21,sender_id,cmd,false,true,false);
                   }
                   else
                   {
                       new SendMsg(accessMain).Pack(8,sender_id,cmd,false,true,false);           
                   }
                }
                catch(Exception e)
                {
                }
                finally
                {
                    try{fis.close();}
                    catch(Exception e){}
                }
            }
            else
            {
                // Local recipient with loc_server: identical preparation, announced with Pack code
                // 14 unless a setting or photo flag is set.
                if(accessMain.getLSObject().loc_server)
                {
                    FileInputStream fis = null;
                              
                    try
                    {
                        byte[] file_buf;
                     
                        if(id.equals("G") || id.equals("L") || id.equals("US") || id.equals("S") || id.equals("D"))
                        {
                           file_buf = filePath.getBytes();  
                        }
                        else
                        {
                           fis = new FileInputStream(filePath);
                           file_buf = new byte[fis.available()];
                           fis.read(file_buf);
                        }
                       
                        String compress = "0";
            
                        if((accessMain.getLSObject()).encrypt)
                        {
                            try
                            {
                              file_byte = (new Rijcrypt(accessMain)).encrypt(file_buf,false);
                              totalbytes = file_byte.length;
                            }
                            catch(Error e)
                            {
                                throw new ExceptionHandle();
                            }
                        }
                        else
                        {
                            totalbytes = file_buf.length;
                   
                            if(totalbytes>100*1024 && totalbytes<4*1024*1024)
                            {
                               if(ext!=null && ((ext.equalsIgnoreCase("zip"))||(ext.equalsIgnoreCase("gz"))))
                               {
                                  compress = "0";
                                  file_byte = file_buf;
                               }
                               else
                               {
                                  compress = "1";
                                  file_byte = (new Compress()).File_Compress(file_buf, totalbytes);
                                  totalbytes = file_byte.length;
                               }                       
                            }
                            else
                               file_byte = file_buf;
                        }

                       String cmd = "";
                       
                       if((id.trim()).equals(""))
                          cmd = '$'+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+compress;
                       else
                       {
                           if(id.equals("A"))
                               cmd = '\''+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"O"+"<D<"+compress; 
                           else if((id.equals("S")) || (id.equals("US")) || (id.equals("D")))
                           {
                               if((id.equals("S")) || (id.equals("US")))
                                 cmd = '\''+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"T"+"<D<"+compress; 
                               else
                                 cmd = '\''+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+"D"+"<D<"+compress; 
                           }
                           else
                             cmd = '\''+accessMain.getLSObject().Server_Key.trim()+"<D<"+fname+"<D<"+totalbytes+"<D<"+fkey+"<D<"+"File"+"<D<"+id+"<D<"+compress;                    
                       }
                       
                      //for setting based to lspro..
                       if(settingToLspro)
                       {
                          new SendMsg(accessMain).Pack(20,sender_id,cmd,false,true,false);
                       }
                       else if(photoToLspro)
                       {
                          new SendMsg(accessMain).Pack(21,sender_id,cmd,false,true,false);
                       }
                       else
                       {
                         new SendMsg(accessMain).Pack(14,sender_id,cmd,false,true,false);
                       }
                    }
                    catch(Exception e)
                    {System.out.println(e);}
                    finally
                    {
                       try{fis.close();}
                       catch(Exception e){}
                    }
                }
            }
           }
          }         
        }
    
    
}

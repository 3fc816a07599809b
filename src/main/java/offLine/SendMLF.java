/*
 * Builds '5' offline-message and '<' chat-history packets and sends them either straight to a
 * local peer through SendUserDetail or to the server through SendMsg. Fields in each packet are
 * joined by "<D<". Text longer than the chunk size is cut into fixed-size pieces sent in order.
 * Every piece except the last carries "F" in the sixth field, and the last carries an empty field
 * there, which tells the receiver when the message is complete.
 */
package offLine;

import editor.SendUserDetail;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import serviceTool.SendMsg;

/** <code> SendMLF </code> sends offline messages and chat history.
 * 
 *     a. Sending messages, announcements to clients in the Local System
 *     b. Sending messages, announcements to the server  
 * 
 * Large messages are split into parts; every part except the last
 * is marked with "F".
 * 
 * <code> MLF </code> -- message ('5') 
 * <code> CHF </code> -- chat history ('<') 
 * 
 */

public class SendMLF
{
    /**
     * Built once in the constructor and used by both local send paths.
     */
    private SendUserDetail userdetail;
    private MainInterface accessMain;
    
    public SendMLF(MainInterface accessMain)
    { 
      this.accessMain = accessMain;
      this.userdetail = new SendUserDetail(accessMain);
    }
    
    
    public void Send2Local(String message, String sendip, int SendPort, String files, String cdate, String subject, String priority, String id)
    {
      // The sender key defaults to this host's IP on port 14110; SERVER_ID 2 switches it to the
      // local server's key and 3 to the remote key.
      String userId = "K"+GlobalVar.ip+":14110";
     
      int ServerID = GlobalVar.SERVER_ID;
      if(ServerID == 2)
        userId = accessMain.getLSObject().Server_Key.trim();
      else if(ServerID ==3)
        userId = GlobalVar.rs_obj.remoteKey.trim();

      // Local messages are chunked at 4000 characters. For example, 9500 characters give div 2:
      // two "F" parts covering 0..4000 and 4000..8000, then a final part of 1500.
      if(message.length()>4000)
      {
         int len = message.length();
         int div = message.length()/4000;
         for(int i=1; i<=div; i++)
         {
            // When the length is an exact multiple, such as 8000, the loop sends everything and
            // the final part sent below is an empty string.
            String mlf_msg = message.substring((i-1)*4000, (i*4000));

            // Field order: text, receiver "K"+ip:port, host, sender key, subject, the continuation
            // flag, user name, display name, files, priority, cdate, id.
            String msg = '5'+mlf_msg+"<D<K"+sendip+":"+SendPort+"<D<"+GlobalVar.hname+"<D<"+userId+"<D<"+subject+"<D<F<D<"+GlobalVar.uname+"<D<"+GlobalVar.dname+"<D<"+files+"<D<"+priority+"<D<"+cdate+"<D<"+id;            
             userdetail.sendUser(sendip, msg, SendPort);
         }
         
         // The last part omits "F", so the receiver sees an empty flag field and treats the
         // message as complete.
         String mlf_msg = message.substring(div*4000, len);
         
         String msg = '5'+mlf_msg+"<D<K"+sendip+":"+SendPort+"<D<"+GlobalVar.hname+"<D<"+userId+"<D<"+subject+"<D<<D<"+GlobalVar.uname+"<D<"+GlobalVar.dname+"<D<"+files+"<D<"+priority+"<D<"+cdate+"<D<"+id;
          userdetail.sendUser(sendip, msg, SendPort);

      }else{   
         String msg = '5'+message+"<D<K"+sendip+":"+SendPort+"<D<"+GlobalVar.hname+"<D<"+userId+"<D<"+subject+"<D<<D<"+GlobalVar.uname+"<D<"+GlobalVar.dname+"<D<"+files+"<D<"+priority+"<D<"+cdate+"<D<"+id;
          userdetail.sendUser(sendip, msg, SendPort);

      }
    }

        
    /**
     * Server messages use a chunk size that shrinks as the files string grows, keeping each
     * packet's message text plus files within roughly 900 characters.
     */
    public void Send2Server(String message, String key, String lkey, String files, String cdate, String subject, String priority, String lid, String uid, int sendid, String announce,boolean remote)
    {
        //******CREATING PACKET START HERE*************
        int val = Math.max(1, 900-files.length());
             // val is 900 minus the files length, but never below 1. For example, 100 characters
             // of files give val 800, and a 2000-character message goes out as 800 and 800 with
             // "F", then 400.
             if(message.length()>val)
             {
                    int len = message.length();
	            int div = message.length()/val;
                    for(int i=1; i<=div; i++)
                    {
                         String msg = message.substring((i-1)*val, (i*val));
                         // Unlike the local format, the twelfth field is announce and two empty
                         // fields end the packet; key, lkey and the global names are trimmed.
                         String cmd = '5'+msg+"<D<"+key.trim()+"<D<"+GlobalVar.hname.trim()+"<D<"+lkey.trim()+"<D<"+subject+"<D<F<D<"+GlobalVar.uname.trim()+"<D<"+GlobalVar.dname.trim()+"<D<"+files+"<D<"+priority+"<D<"+cdate+"<D<"+announce+"<D<<D<";
                        
                         // sendid 12 or 17 passes uid unchanged to Pack. Otherwise, an empty lid
                         // sends to "K"+uid, and a non-empty lid routes through PackWithLS to
                         // "L"+lid with uid.
                         if(sendid ==12 || sendid==17)
                            new SendMsg(accessMain).Pack(sendid, uid, cmd,remote, true, false);
                         else{
                            if(lid.trim().equals(""))
                               new SendMsg(accessMain).Pack(sendid, "K"+uid, cmd,remote, true, false);
                            else
                               new SendMsg(accessMain).PackWithLS(sendid, "L"+lid, uid, cmd,remote);
                         }
                    }
                    // The final slice starts at div*val, so it is empty when the length is an
                    // exact multiple of val.
                    String msg = message.substring(div*val, len);
                    String cmd = '5'+msg+"<D<"+key.trim()+"<D<"+GlobalVar.hname.trim()+"<D<"+lkey.trim()+"<D<"+subject+"<D<<D<"+GlobalVar.uname.trim()+"<D<"+GlobalVar.dname.trim()+"<D<"+files+"<D<"+priority+"<D<"+cdate+"<D<"+announce+"<D<<D<";
                    
                    if(sendid ==12 || sendid==17)
                            new SendMsg(accessMain).Pack(sendid, uid, cmd,remote, true, false);
                    else{
                            if(lid.trim().equals(""))
                               new SendMsg(accessMain).Pack(sendid, "K"+uid, cmd,remote, true, false);
                            else
                               new SendMsg(accessMain).PackWithLS(sendid, "L"+lid, uid, cmd,remote);
                    }

             }else{
                   String cmd = '5'+message+"<D<"+key.trim()+"<D<"+GlobalVar.hname.trim()+"<D<"+lkey.trim()+"<D<"+subject+"<D<<D<"+GlobalVar.uname.trim()+"<D<"+GlobalVar.dname.trim()+"<D<"+files+"<D<"+priority+"<D<"+cdate+"<D<"+announce+"<D<<D<";

                    if(sendid ==12 || sendid==17)
                            new SendMsg(accessMain).Pack(sendid, uid, cmd,remote, true, false);
                    else{
                            if(lid.trim().equals(""))
                               new SendMsg(accessMain).Pack(sendid, "K"+uid, cmd,remote, true, false);
                            else
                               new SendMsg(accessMain).PackWithLS(sendid, "L"+lid, uid, cmd,remote);
                    }
             }
    }
      
    
      /**
       * Sends chat history to a local peer in 4000-character parts, choosing the sender key by
       * SERVER_ID in the same way as Send2Local.
       */
      public void LocalCHF(String message, String sendip, int sendPort)
      {
           String ip_port = GlobalVar.ip.trim()+":14110";
           int ServerID = GlobalVar.SERVER_ID;
            if(ServerID == 2)
                  ip_port = accessMain.getLSObject().Server_Key.trim();
            else if(ServerID == 3)
                  ip_port = GlobalVar.rs_obj.remoteKey.trim();
         if(message.length()>4000)
         {
            int len = message.length();
            int div = message.length()/4000;
            for(int i=1; i<=div; i++)
            {
               String chf_msg = message.substring((i-1)*4000, (i*4000));
               // Each chunk is trimmed, so whitespace at a chunk's edges is dropped. ip_port fills
               // both the second and the fourth field, and the target ip:port closes the packet.
               String chf = '<'+chf_msg.trim()+"<D<"+ip_port+"<D<"+GlobalVar.uname+"<D<"+ip_port+"<D<"+GlobalVar.dname+"<D<F<D<"+GlobalVar.gname.trim()+"<D<"+sendip+":"+sendPort;
               userdetail.sendUser(sendip, chf, sendPort);
            }

            String chf_msg = message.substring(div*4000, len);
            String chf = '<'+chf_msg.trim()+"<D<"+ip_port+"<D<"+GlobalVar.uname+"<D<"+ip_port+"<D<"+GlobalVar.dname+"<D<<D<"+GlobalVar.gname.trim()+"<D<"+sendip+":"+sendPort;
            userdetail.sendUser(sendip, chf, sendPort);
         }else
         {
            String chf = '<'+message.trim()+"<D<"+ip_port+"<D<"+GlobalVar.uname+"<D<"+ip_port+"<D<"+GlobalVar.dname+"<D<<D<"+GlobalVar.gname.trim()+"<D<"+sendip+":"+sendPort;
            userdetail.sendUser(sendip, chf, sendPort);
         }
      }


      /**
       * Sends chat history through the server in fixed 900-character parts, not reduced for files,
       * and routes by sendid and lid as Send2Server does.
       */
      public void ServerCHF(String message, String lkey, String lid, String uid, int sendid,boolean remote)
      {
         if(message.length()>900)
         {
            int len = message.length();
            int div = message.length()/900;
            for(int i=1; i<=div; i++)
            {
               String msg = message.substring((i-1)*900, (i*900));
               // lkey fills both the second and fourth fields; the packet ends with group name and
               // host name instead of a target address.
               String chf = '<'+msg.trim()+"<D<"+lkey.trim()+"<D<"+GlobalVar.uname.trim()+"<D<"+lkey.trim()+"<D<"+GlobalVar.dname.trim()+"<D<F<D<"+GlobalVar.gname.trim()+"<D<"+GlobalVar.hname.trim();
               
               if(sendid ==12 || sendid==17)
                       new SendMsg(accessMain).Pack(sendid, uid,chf, remote, true, false);
               else{
                       if(lid.trim().equals(""))
                          new SendMsg(accessMain).Pack(sendid,"K"+uid,chf, remote, true, false);
                       else
                          new SendMsg(accessMain).PackWithLS(sendid,"L"+lid,uid,chf, remote);
               }
            }
            String msg = message.substring(div*900, len);
            String chf = '<'+msg.trim()+"<D<"+lkey.trim()+"<D<"+GlobalVar.uname.trim()+"<D<"+lkey.trim()+"<D<"+GlobalVar.dname.trim()+"<D<<D<"+GlobalVar.gname.trim()+"<D<"+GlobalVar.hname.trim();

            if(sendid ==12 || sendid==17)
                    new SendMsg(accessMain).Pack(sendid, uid,chf, remote, true, false);
            else{
                    if(lid.trim().equals(""))
                          new SendMsg(accessMain).Pack(sendid,"K"+uid,chf, remote, true, false);
                    else
                          new SendMsg(accessMain).PackWithLS(sendid,"L"+lid,uid,chf, remote);
             }
         }else
         {
             String chf = '<'+message.trim()+"<D<"+lkey.trim()+"<D<"+GlobalVar.uname.trim()+"<D<"+lkey.trim()+"<D<"+GlobalVar.dname.trim()+"<D<<D<"+GlobalVar.gname.trim()+"<D<"+GlobalVar.hname.trim();

             if(sendid ==12 || sendid==17)
                    new SendMsg(accessMain).Pack(sendid, uid,chf, remote, true, false);
             else{
                    if(lid.trim().equals(""))
                          new SendMsg(accessMain).Pack(sendid,"K"+uid,chf, remote, true, false);
                    else
                          new SendMsg(accessMain).PackWithLS(sendid,"L"+lid,uid,chf, remote);
             }
         }

      }


}

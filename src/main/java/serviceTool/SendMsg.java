/*
 * Frames a command and its message as bytes and writes them to either the remote server socket of
 * GlobalVar.rs_obj or the lsoc socket of accessMain.getLSObject(). Both methods escape the message
 * the same way RServer.send does, encode it with messenger.ENCODE, may encrypt it with the chosen
 * side's crypt_obj, and add two-byte big-endian length fields. PackWithLS adds a second
 * destination, lsdest, ahead of the message.
 */
package serviceTool;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.messenger;

public class SendMsg
{
    MainInterface accessMain;
    
    public SendMsg(MainInterface accessMain)
    {
        this.accessMain=accessMain;
    }
    
    /**
     * ecrypt asks for encryption, and rud suppresses the trailing ';'. Commands 4, 5, 6, 9 and 11
     * are never encrypted; other commands are encrypted only when both the target's encrypt flag
     * and ecrypt are set. Example with one byte per character: dest "ab", msg "hi", rud false and
     * cmd 4 give 0, 2, 'a', 'b', 0, 4, 4, 'h', 'i', ';', which is ten bytes.
     */
    public void Pack(int cmd,String dest,String msg,boolean remote,boolean ecrypt,boolean rud)
    {
        try
        {
            String rep=msg.replaceAll("\\^",">Z>");
            String _replace=rep.replace(";", ">H>");//this line for replacing the fwd message
            String replace_cmd=_replace.replaceAll("<D<","\\^");
            // The ';' is appended after escaping, so it stays a literal terminator rather than
            // becoming ">H>".
            if(!rud)
            {
                replace_cmd=replace_cmd+";";
            }
            byte[] bDest=dest.getBytes(messenger.ENCODE);
            byte[] bMsg=null;
            if(remote)
            {
                switch(cmd)
                {
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                    case 5:
                        bMsg=replace_cmd.getBytes(messenger.ENCODE);
                        break;
                    default:
                        if(GlobalVar.rs_obj.encrypt)
                        {
                            if(ecrypt)
                            {
                                // If encryption throws, bMsg stays null. bMsg.length then throws,
                                // and the outer catch ends the call with nothing written.
                                try{
                                bMsg=GlobalVar.rs_obj.crypt_obj.encrypt(replace_cmd.getBytes(messenger.ENCODE),false);
                                }catch(Exception e){}
                            }
                            else
                            {
                                bMsg=replace_cmd.getBytes(messenger.ENCODE);
                            }
                        }
                        else
                        {
                            bMsg=replace_cmd.getBytes(messenger.ENCODE);
                        }
                }
            }
            else
            {
                switch(cmd)
                {
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                    case 5:
                        bMsg=replace_cmd.getBytes(messenger.ENCODE);
                        break;
                    default:
                        if(accessMain.getLSObject().encrypt)
                        {
                            if(ecrypt)
                            {
                                try{
                                bMsg=accessMain.getLSObject().crypt_obj.encrypt(replace_cmd.getBytes(messenger.ENCODE),false);
                                }catch(Exception e){}
                            }
                            else
                            {
                                bMsg=replace_cmd.getBytes(messenger.ENCODE);
                            }
                        }
                        else
                        {
                            bMsg=replace_cmd.getBytes(messenger.ENCODE);
                        }
                }
            }
            int lenDest=bDest.length;
            int lenMsg=bMsg.length;
            byte[] bPack=new byte[5+lenDest+lenMsg];
            int index=0;
            // Each length is split into a high and a low byte, so values up to 65535 fit; for
            // example, 300 is sent as 1, 44.
            bPack[index++]=(byte)(lenDest/256);
            bPack[index++]=(byte)(lenDest%256);
            if(lenDest>0)
            {
                for(int i=0;i<lenDest;i++)
                    bPack[index++]=bDest[i];
            }
            // The second length counts the command byte as well as the message, hence the +1.
            bPack[index++]=(byte)((lenMsg+1)/256);
            bPack[index++]=(byte)((lenMsg+1)%256);
            bPack[index++]=(byte)cmd;
            if(lenMsg>0)
            {
                for(int i=0;i<lenMsg;i++)
                    bPack[index++]=bMsg[i];
            }
            
            if(remote)
            {
                try{
                GlobalVar.rs_obj.remoteSocket.getOutputStream().write(bPack);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else
            {
                try{
                    accessMain.getLSObject().lsoc.getOutputStream().write(bPack);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
        ex.printStackTrace();
        }
    }
    
    /**
     * Always appends ';' and has no ecrypt switch. On the remote side, commands 4, 5, 6, 9 and 11
     * stay plain and the others follow rs_obj.encrypt. On the local side, every command is
     * encrypted whenever that side's encrypt flag is set.
     */
    public void PackWithLS(int cmd,String dest,String lsdest,String msg,boolean remote)
    {
        try
        {
            String rep=msg.replaceAll("\\^",">Z>");
            String _replace=rep.replace(";", ">H>");//this line for replacing the fwd message
            String replace_cmd=_replace.replaceAll("<D<","\\^");
            replace_cmd=replace_cmd+";";
            byte[] bLsdest=lsdest.getBytes(messenger.ENCODE);
            byte[] bDest=dest.getBytes(messenger.ENCODE);
            byte[] bMsg=null;
            if(remote)
            {
                switch(cmd)
                {
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                    case 5:
                        bMsg=replace_cmd.getBytes(messenger.ENCODE);
                        break;
                    default:
                        if(GlobalVar.rs_obj.encrypt)
                        {
                            try{
                            bMsg=GlobalVar.rs_obj.crypt_obj.encrypt(replace_cmd.getBytes(messenger.ENCODE),false);
                            }catch(Exception e){}
                        }
                        else
                        {
                            bMsg=replace_cmd.getBytes(messenger.ENCODE);
                        }
                }
            }
            else
            {
                if(accessMain.getLSObject().encrypt)
                {
                    try{
                    bMsg=accessMain.getLSObject().crypt_obj.encrypt(replace_cmd.getBytes(messenger.ENCODE),false);
                    }catch(Exception e){}
                }
                else
                    bMsg=replace_cmd.getBytes(messenger.ENCODE);
            }
            int lenLsdest=bLsdest.length;
            int lenDest=bDest.length;
            int lenMsg=bMsg.length;
            // The size is 2 plus dest, 2 plus 1 for the inner length and command, 2 plus lsdest,
            // then the message. For example, dest "ab", lsdest "x" and msg "hi;" give 2+2+3+2+1+3
            // = 13 bytes.
            byte[] bPack=new byte[6+lenLsdest+lenDest+lenMsg+1];
            int index=0;
            bPack[index++]=(byte)(lenDest/256);
            bPack[index++]=(byte)(lenDest%256);
            if(lenDest>0)
            {
                for(int i=0;i<lenDest;i++)
                    bPack[index++]=bDest[i];
            }
            // The inner length covers the command byte, the two-byte lsdest length, lsdest and the
            // message: 1+2+1+3 = 7 in the example above.
            bPack[index++]=(byte)((lenLsdest+lenMsg+1+2)/256);
            bPack[index++]=(byte)((lenLsdest+lenMsg+1+2)%256);
            bPack[index++]=(byte)cmd;
            //append lsdest
            bPack[index++]=(byte)(lenLsdest/256);
            bPack[index++]=(byte)(lenLsdest%256);
            if(lenLsdest>0)
            {
                System.arraycopy(bLsdest,0,bPack,index,lenLsdest);
                index+=lenLsdest;
            }
            
            if(lenMsg>0)
            {
                System.arraycopy(bMsg,0,bPack,index,lenMsg);
                index+=lenMsg;
            }
            
            if(remote)
            {
                try{
                GlobalVar.rs_obj.remoteSocket.getOutputStream().write(bPack);
                }catch(Exception e){
                    System.out.println(e);
                }
            }
            else
            {
                try{
                    accessMain.getLSObject().lsoc.getOutputStream().write(bPack);
                }catch(Exception e){
                    System.out.println(e);
                }
            }
        } catch (Exception ex) {
        ex.printStackTrace();
        }
    }
}

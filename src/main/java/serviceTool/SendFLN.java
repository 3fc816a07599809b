package serviceTool;

import Filter.lsproFilter;

import editor.SendUserDetail;

import fileTransfer.NormalFileSend;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

/**
 * Starts sending one file to the contact keyed by ckey, through the remote server, through the
 * local server, or by direct transfer.
 */
public class SendFLN
{
    String ckey,fname,filePath;
    private MainInterface accessMain;
    
    public SendFLN(String ckey,String fname,String filePath,MainInterface accessMain)
    {
        this.ckey=ckey;
        this.fname=fname;
        this.filePath=filePath;
        this.accessMain=accessMain;
    }
    
    public void send()
    {
        // ckey must be in user_list and have the form "x_y". A missing entry throws outside any
        // handler.
        UserRecord user_obj=SendUserDetail.user_list.get(ckey);//get the user object
        boolean visible=true;
        if(GlobalVar.lspro)
        {
            // Under lspro, contacts whose group the filter hides get nothing.
            visible=new lsproFilter().isVisible(user_obj.GNAME);
        }
        if(visible)
        {
            if(GlobalVar.SERVER_ID==3)
            {
                String fkey=null;
                try
                {
                    // The transfer key is the counter, "~", the sender key and a trailing "0":
                    // with fileid 7 and key "12_3" it is "7~12_30". The object is registered
                    // before initialize so that replies can find it.
                    fkey=FileSend.fileid+"~"+GlobalVar.rs_obj.remoteKey.trim()+"0";
                    FileSend.fileid++;
                    SingleFileSend robj=new SingleFileSend(accessMain);
                    FileSend.obj.put(fkey,robj);//keep that object to control the incoming msgs
                    // A "0" prefix sends only the second part of ckey as the destination; any
                    // other prefix sends "_x_y". A ckey without "_" throws, and the catch
                    // unregisters the object and reports it.
                    String[] split_ckey=ckey.split("_");
                    if(split_ckey[0].trim().equals("0"))
                    {
                        robj.initialize(filePath,fkey,fname,false,ckey,"",false,"",split_ckey[1].trim()+"|"+"|"+fkey,false,false);
                    }
                    else
                    {
                        //unicast the zip
                        robj.initialize(filePath,fkey,fname,false,ckey,"",false,"","_"+split_ckey[0].trim()+"_"+split_ckey[1].trim()+"|"+"|"+fkey,false,false);
                    }
                }
                catch(Exception e)
                {
                    if(fkey!=null)
                    {
                        FileSend.obj.remove(fkey);
                    }
                    e.printStackTrace();
                }
            }
            else if(user_obj.SERVER.equals("true"))//unicast the file to server to share with other user
            {
                //send to localserver since he is a remote user
                String fkey=null;
                try
                {
                    fkey=FileSend.fileid+"~"+accessMain.getLSObject().Server_Key.trim()+"0";
                    FileSend.fileid++;
                    SingleFileSend robj=new SingleFileSend(accessMain);
                    FileSend.obj.put(fkey,robj);//keep that object to control the incoming msgs
                    String[] split_ckey=ckey.split("_");
                    // The server key also needs an "_", and its second part goes between
                    // destination and fkey. Example: ckey "0_42", server key "2_5" and fileid 7
                    // give "42|5|7~2_50".
                    String[] split_key=accessMain.getLSObject().Server_Key.trim().split("_");
                    if(split_ckey[0].trim().equals("0"))
                    {
                        robj.initialize(filePath,fkey,fname,false,ckey,"",false,"",split_ckey[1].trim()+"|"+split_key[1].trim()+"|"+fkey,false,false);
                    }
                    else
                    {
                        //unicast the zip
                        robj.initialize(filePath,fkey,fname,false,ckey,"",false,"","_"+split_ckey[0].trim()+"_"+split_ckey[1].trim()+"|"+split_key[1].trim()+"|"+fkey,false,false);
                    }
                }
                catch(Exception e)
                {
                    if(fkey!=null)
                    {
                        FileSend.obj.remove(fkey);
                    }
                    e.printStackTrace();
                }
            }
            else if(accessMain.getLSObject().loc_server)//unicast the file from server to particular user
            {
                //send from local server to local user.
                String fkey=null;
                try
                {
                    fkey=FileSend.fileid+"~"+accessMain.getLSObject().Server_Key.trim()+"0";
                    FileSend.fileid++;
                    SingleFileSend robj=new SingleFileSend(accessMain);
                    FileSend.obj.put(fkey,robj);//keep that object to control the incoming msgs
                    String[] split_ckey=ckey.split("_");
                    String[] split_key=accessMain.getLSObject().Server_Key.trim().split("_");
                    // Unlike the branches above, this one does not check for the "0" prefix.
                    robj.initialize(filePath,fkey,fname,false,ckey,"",false,"",split_ckey[1].trim()+"|"+split_key[1].trim()+"|"+fkey,false,false);
                }
                catch(Exception e)
                {
                    if(fkey!=null)
                    {
                        FileSend.obj.remove(fkey);
                    }
                    e.printStackTrace();
                }
            }
            else//sending file directly from local user to remote user
            {
                //send to remote user directly from local user
                NormalFileSend file_obj=new NormalFileSend(user_obj.IP,user_obj.PORT,user_obj.DNAME,filePath,fname,false,accessMain);
                // Direct transfers are keyed by file name, not by a generated fkey.
                FileSend.obj.put(fname,file_obj);//keep that object to control the incoming msgs
            }
        }
    }
}

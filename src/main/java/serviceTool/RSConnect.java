package serviceTool;

import editor.SendUserDetail;
import editor.SplitProcess;

import java.io.InputStream;
import java.net.SocketException;

import javax.swing.ImageIcon;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import settings.RemoteScreen;
import settings.Setting;

/*
Reads incoming data from the remote server socket and hands it to the command unpacker
 */
public class RSConnect extends Thread
{
    public RSProcess process_obj;
    int flag=1;
    public boolean timerFlag = true;
    private CmdUnpack unpackObj;
    private MainInterface accessMain;

    RSConnect(MainInterface accessMain)
    {
        this.accessMain=accessMain;
        process_obj=new RSProcess(accessMain);
        unpackObj=new CmdUnpack(accessMain);
    }
    public void run()
    {//Starting point of thread
        
        try
        {
            GlobalVar.rs_obj.StopTimer();
            if(GlobalVar.SERVER_ID==2)
            {
                accessMain.getLSObject().loc_server=false;
                accessMain.getLSObject().disconnectLinkServer();//if connected local server, it must by disconnected again.
            }
            else if(GlobalVar.SERVER_ID==1)
            {
                String qut = "\u0003K" + GlobalVar.ip.trim()
                        + ":14110";
                new SendUserDetail(accessMain).send(qut);
            }
            GlobalVar.SERVER_ID = 3;//server connected now every call forward this server
            accessMain.StopServerTimer();
            
            String lgr = '=' + GlobalVar.rs_obj.user_name + "<D<" + GlobalVar.rs_obj.password;
            GlobalVar.rs_obj.send(lgr);

            SendUserDetail.GroupNames.clear();//clear remote user group

            flag=1;
            InputStream in = GlobalVar.rs_obj.remoteSocket.getInputStream();

            while(flag!=0)
            {
                try
                {
                    // block for the first byte, then take whatever else is already available
                    int first=in.read();
                    // -1 is the end of the stream; a frame's other bytes may still be on the way
                    if (first == -1)
                    {
                        flag = 0;
                        if(GlobalVar.rs_obj.cs_connect)
                        {
                            disconnect();
                        }
                        break;
                    }
                    int avail = in.available();
                    byte[] temp = new byte[avail];
                    int len = in.read(temp); len++;
                    byte[] buf = new byte[len];
                    buf[0] = (byte) first;
                    System.arraycopy(temp,0,buf,1,len-1);

                    this.unpackObj.setByte(false,len,buf);
                    buf=null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    disconnect();
                }
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println(e);
        }
    }
    void disconnect()
    {
        flag=0;
        if(!GlobalVar.rs_obj.remoteKey.trim().equals(""))
        {
            new SplitProcess(accessMain).ServerQuitCmd(GlobalVar.rs_obj.remoteKey.trim());
            SendUserDetail.user_list.remove(GlobalVar.rs_obj.remoteKey.trim());//remove from user list
        }

        GlobalVar.SERVER_ID = 1;
        accessMain.setServiceIcon();
        accessMain.setVFlag(1);

        if (timerFlag)
        {
            GlobalVar.rs_obj.timerFlag = true;
            GlobalVar.rs_obj.reconnect.start();
        }
        try
        {
            accessMain.SetNetworkStatus(new ImageIcon(getClass().getResource("/Image/Service/cserver_dconnect.gif")));
            
        }catch(Exception ex){}

        if (GlobalVar.login_obj != null)
        {
            GlobalVar.login_obj.setVisible(false);
            GlobalVar.login_obj = null;
        }
        if (!timerFlag)
        {
            GlobalVar.rs_obj = null;
        }
        timerFlag = true;
        GlobalVar.login_obj = new RemoteScreen(false,accessMain);
        GlobalVar.login_obj.RemoteForm(200, 300);
        try
        {
            Setting.setflag=0;
            accessMain.HideMainForm();
        }
        catch(Exception tem){}
        
        
    }
}

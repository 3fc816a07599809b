package serviceTool;

import editor.SendUserDetail;
import editor.SplitProcess;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import settings.SendLGN;
import settings.Setting;

public class LSSignout
{
    MainInterface accessMain;
    SplitProcess sp;
    SendLGN sendlgn;
    public LSSignout(MainInterface accessMain) {
        this.accessMain = accessMain;
        sp=new SplitProcess(accessMain);
        sendlgn=new SendLGN(accessMain);
    }
    public void signoutLS()
    {
        if(GlobalVar.lspro)
            accessMain.RemovePlugin();
        GlobalVar.lspro=false;
        GlobalVar.changePwd=false;
        if(accessMain.getLSObject()!=null)
        {
        accessMain.getLSObject().isIdleSet=false;
        accessMain.getLSObject().sPasswordFlag=true;
        if(accessMain.getLSObject().connect_obj!=null)
            accessMain.getLSObject().connect_obj.authenticate=false;
        }

        if(accessMain.getLoginFlag()){
        accessMain.hideLoginForm();
        }
        if(accessMain.getLSObject()!=null)
        {
            if(GlobalVar.SERVER_ID==2)
            {
                try{
                    sp.ServerQuitCmd(accessMain.getLSObject().Server_Key.trim());
                    SendUserDetail.user_list.remove(accessMain.getLSObject().Server_Key.trim());
                }catch(Exception e)
                {e.printStackTrace();}
            }
            accessMain.getLSObject().Server_Key="";
            accessMain.getLSObject().StopTimer();
            accessMain.getLSObject().disconnectLinkServer();
        }
        Setting._pref.put("ServiceIp","");
        accessMain.setServiceIcon();
        accessMain.setVFlag(1);
        GlobalVar.SERVER_ID=1;
        accessMain.setLSNull();

        Thread t=accessMain.getLocalThread();
         if(t!=null)
            {
                if(t.isAlive())
                {
                    String qut="\u0003K"+GlobalVar.ip.trim()+":14110";
                    new SendUserDetail(accessMain).send(qut);
                    sendlgn.Send();
                }
                else
                {
                    new SendUserDetail(accessMain).setGroupName(GlobalVar.gname);
                    accessMain.StartLocal();
                    sendlgn.Send();
                }
            }else
                {
                    new SendUserDetail(accessMain).setGroupName(GlobalVar.gname);
                    accessMain.StartLocal();
                    sendlgn.Send();
                }
    }
    public void signoutLSPro()
    {
         if(GlobalVar.lspro)
             accessMain.RemovePlugin();
         GlobalVar.lspro=false;
         GlobalVar.changePwd=false;
        if(accessMain.getLSObject()!=null)
        {
         accessMain.getLSObject().isIdleSet=false;
         accessMain.getLSObject().sPasswordFlag=true;
         accessMain.getLSObject().connect_obj.authenticate=false;
            if(GlobalVar.SERVER_ID==2)
            {
                try{
                    sp.ServerQuitCmd(accessMain.getLSObject().Server_Key.trim());
                    SendUserDetail.user_list.remove(accessMain.getLSObject().Server_Key.trim());
                }catch(Exception e)
                {e.printStackTrace();}
            }
            accessMain.getLSObject().Server_Key="";
            accessMain.getLSObject().StopTimer();
            accessMain.getLSObject().disconnectLinkServer();
        }
        accessMain.setServiceIcon();
        accessMain.setLSNull();
    }
}

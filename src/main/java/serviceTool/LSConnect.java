package serviceTool;

import editor.SendUserDetail;

import java.io.InputStream;
import java.net.SocketException;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.messenger;

import settings.SendLGN;
import settings.Setting;

public class LSConnect extends Thread {

    int flag = 1;
    String RemainMsg = "";
    public LSProcess process_obj;
    private CmdUnpack unpackObj;
    // to avoid duplicate process for setting encode
    protected boolean authenticate = false;
    protected boolean setEncode = false;
    
    MainInterface accessMain;
    
    LSConnect(MainInterface accessMain){
        this.accessMain = accessMain;
        process_obj=new LSProcess(accessMain);
        unpackObj=new CmdUnpack(accessMain);
    }
    
    @Override
    public void run() {
        try {
            accessMain.getLSObject().StopTimer();
            accessMain.getLSObject().sec=3;
            accessMain.getLSObject().psec=3;
            accessMain.getLSObject().min=0;
            accessMain.setLinkServerIcon();
            if(accessMain.getLSObject().quit){
                String qut="\u0003K"+GlobalVar.ip.trim()+":14110";
                new SendUserDetail(accessMain).send(qut);
            }
            flag = 1;
            new closeFrames().closeChatGChat();
            String personalMsg = messenger._pref.get("Personal Message", "");
            String status1 = GlobalVar.custom_obj.statusValue;
            String statusmsg ="";
            if(status1.trim().equalsIgnoreCase("Online"))
                statusmsg ="";
            else
                statusmsg =status1.trim();
            
            String lgn = "\u0002" + GlobalVar.hname + "<D<" + "K" + GlobalVar.ip + "<D<" + GlobalVar.uname + "<D<" + GlobalVar.dname + "<D<" + GlobalVar.gname + "<D<" + statusmsg + "<D<" + GlobalVar.gender + "<D<" + accessMain.getLocalTime() + "<D<" + GlobalVar.version + "<D<F<D<<D<" + personalMsg;
            accessMain.getLSObject().localUser.HNAME=GlobalVar.hname;
            accessMain.getLSObject().localUser.IP="K"+GlobalVar.ip;
            accessMain.getLSObject().localUser.UNAME=GlobalVar.uname;
            accessMain.getLSObject().localUser.DNAME=GlobalVar.dname;
            accessMain.getLSObject().localUser.GNAME=GlobalVar.gname;
            accessMain.getLSObject().localUser.STATUS=statusmsg;
            accessMain.getLSObject().localUser.GENDER=GlobalVar.gender;
            try{
            StringTokenizer token=new StringTokenizer(accessMain.getLocalTime(),":");
            int hour=Integer.parseInt(token.nextToken().trim());
            int min=Integer.parseInt(token.nextToken().trim());
            GregorianCalendar gc = new GregorianCalendar();
            gc.set(0,0,0,hour,min,0);
            Date d = gc.getTime();
            DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
            String t = df.format(d);
            accessMain.getLSObject().localUser.TIME=t;
            }catch(Exception e){}
            accessMain.getLSObject().localUser.VERSION=GlobalVar.version;
            accessMain.getLSObject().localUser.ADMIN=false;
            accessMain.getLSObject().localUser.PERSONALMESSAGE=personalMsg;
            accessMain.getLSObject().localUser.SERVER="false";
            accessMain.getLSObject().localUser.setDate();
            accessMain.getLSObject().send(lgn);
            InputStream in = accessMain.getLSObject().lsoc.getInputStream();
            while (flag != 0) {

                // Receive data from the socket.
                try {
                    int first = in.read();
                    if (first == -1) {
                        flag = 0;
                        disconnect(true);
                        break;
                    }

                    byte[] temp = new byte[in.available()];
                    int len = in.read(temp);
                    len++;
                    byte[] receive = new byte[len];
                    receive[0] = (byte) first;
                    System.arraycopy(temp, 0, receive, 1, len - 1);
                    if (GlobalVar.lspro && authenticate) {
                        unpackObj.setByte(true, len, receive);
                    } else {
                        String rcmd = new String(receive, "ISO-8859-1");
                        if (authenticate == false && setEncode == false) {
                            setEncode = true;
                            int cmd = rcmd.charAt(0);
                            if (cmd != 161) {
                                messenger.ENCODE = "UTF-8";
                                rcmd = new String(receive, "UTF-8");
                            } else {
                                messenger.ENCODE = "ISO-8859-1";
                            }
                        }
                        String[] split_cmd = rcmd.split(";");
                        int s_len = split_cmd.length;
                        for (int i = 0; i < (s_len - 1); i++) {
                            String str1 = RemainMsg + split_cmd[i];
                            RemainMsg = "";
                            int cmd = str1.charAt(0);
                            String value = str1.substring(1, str1.length());
                            String rep = value.replaceAll("\\^", "<D<");
                            String str_replace = rep.replaceAll(">H>", ";");
                            String _replace = str_replace.replaceAll(">Z>", "\\^");
                            process_obj.setValue(cmd, _replace);

                        }
                        if (rcmd.endsWith(";")) {
                            String str1 = RemainMsg + split_cmd[s_len - 1];
                            RemainMsg = "";
                            int cmd = str1.charAt(0);
                            String value = str1.substring(1, str1.length());
                            String rep = value.replaceAll("\\^", "<D<");
                            String str_replace = rep.replaceAll(">H>", ";");
                            String _replace = str_replace.replaceAll(">Z>", "\\^");
                            process_obj.setValue(cmd, _replace);
                        } else {
                            RemainMsg = RemainMsg + split_cmd[s_len - 1];
                        }
                    }
                    receive = null;
                }
                catch (SocketException e) {
                    String err=e.getMessage();
                    System.out.println("error "+err);
                    if(err.equalsIgnoreCase("Connection Reset")){
                        flag = 0;
                        disconnect(true);
                        break;
                    }
                    if(GlobalVar.lspro)
                        accessMain.ShowAuthenticationError(err);
                    flag = 0;
                    break;
                }
                catch (Exception e) {
                }
            }
        }
        catch (Exception e) {
        }
    }

     protected void disconnect(boolean flag) {
        
         try {
                if (GlobalVar.lspro) {
                    accessMain.getLSObject().rmvPlugin();
                }
                GlobalVar.lspro = false;
                accessMain.getLSObject().isIdleSet = false;
                GlobalVar.changePwd = false;
                accessMain.getLSObject().sPasswordFlag = true;
                GlobalVar.SERVER_ID = 1;
                accessMain.getLSObject().Server_Key = "";
                accessMain.getLSObject().loc_server=false;
                GlobalVar.Licencecount = 1;
                accessMain.getLSObject().nop_obj.StopTimer();
                accessMain.getLSObject().lsoc.close();
                if (flag) {
                    String server_ip = Setting._pref.get("ServiceIp", "");
                    if (!server_ip.trim().equals("")) {
                        accessMain.getLSObject().setLinkServer(server_ip.trim(), true, false);
                        accessMain.getLSObject().StartTimer();
                    }
                }
                accessMain.setServiceIcon();
                if (accessMain.getLocalThread()== null) {
                    accessMain.setVFlag(1);
                    new SendUserDetail(accessMain).setGroupName(GlobalVar.gname);
                    accessMain.StartLocal();
                    new SendLGN(accessMain).Send();
                } else {
                    String qut = "\u0003K"+GlobalVar.ip.trim() + ":14110";
                    new SendUserDetail(accessMain).send(qut);
                    new SendLGN(accessMain).Send();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
         new closeFrames().closeChatGChat();
    }
   
}

/*
 * Frames message text as a '4'-prefixed record whose fields are joined by "<D<", splitting long
 * text into chunks. Every chunk except the last carries "F" in the fifth field, and the last
 * carries an empty field there. Send2Local sends each chunk straight to an IP and port through
 * SendUserDetail. Send2Server routes each chunk through SendMsg, choosing the call and the target
 * prefix from lid and sendid.
 */
package announcement;

import editor.CAD;
import editor.SendUserDetail;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import serviceTool.SendMsg;

public class Send implements CAD
{
  MainInterface accessMain;

  public Send(MainInterface accessMain) {
    this.accessMain = accessMain;
  }

  /**
   * Field order after the text: cdate, receiverid, sec, chunk marker, id, dname, files, priority.
   * Each chunk is trimmed before framing.
   */
  public void Send2Local(String rtf,String sendip,int port,String sec,String files,String dname,String cdate,String receiverid,String id,String priority)
  {
    String msg,cht_msg;
    // long messages go out in 4000-char chunks; all but the last are marked "F"
    if(rtf.length()>4000)
    {
      int len=rtf.length();
      // Example: a text of 9500 chars gives div=2, so chars 0-3999 and 4000-7999 go out marked
      // "F", then 8000-9499 goes out as the last chunk.
      int div=rtf.length()/4000;
      for(int i=1;i<=div;i++) {
        cht_msg=rtf.substring((i-1)*4000,i*4000);
        msg='4' + cht_msg.trim() + "<D<" + cdate + "<D<" + receiverid + "<D<" + sec + "<D<" + "F" + "<D<" + id + "<D<" + dname + "<D<" + files + "<D<" + priority;
        new SendUserDetail(accessMain).sendUser(sendip,msg,port);
      }
      // When the length is an exact multiple of 4000, this last chunk is empty but is still sent
      // to close the sequence.
      cht_msg=rtf.substring(div*4000,len);
      msg='4' + cht_msg.trim() + "<D<" + cdate + "<D<" + receiverid + "<D<" + sec + "<D<" + "<D<" + id + "<D<" + dname + "<D<" + files + "<D<" + priority;
      new SendUserDetail(accessMain).sendUser(sendip,msg,port);
    }
    else
    {
      msg='4' + rtf.trim() + "<D<" + cdate + "<D<" + receiverid + "<D<" + sec + "<D<" + "<D<" + id + "<D<" + dname + "<D<" + files + "<D<" + priority;
      new SendUserDetail(accessMain).sendUser(sendip,msg,port);
    }
  }

  /**
   * The display name comes from GlobalVar.dname, not from a parameter, and currentid fills the
   * second field. Unlike Send2Local, chunks here are not trimmed.
   */
  public void Send2Server(String plain,String sec,String files,String lid,String uid,int sendid,boolean remote,String currentid,String date,String id,String priority)
  {
    String msg="",cht_msg="";

    // chunk size shrinks with the length of the file list
    int val=900-files.length();

    // Example: a files string of 100 chars gives 800-char chunks, so a 2000-char text goes out as
    // two "F" chunks plus a 400-char last chunk.
    if(plain.length()>val)
    {
      int len=plain.length();
      int div=plain.length()/val;
      for(int i=1;i<=div;i++) {
        cht_msg=plain.substring((i-1)*val,i*val);
        msg = '4' + cht_msg + "<D<" + date + "<D<" + currentid + "<D<" + sec + "<D<" + "F" + "<D<" + id + "<D<" + GlobalVar.dname.trim() + "<D<" + files + "<D<" + priority;
        // With no lid, sendid 3, 11 and 13 pass uid as is, while other sendids prefix it with "K".
        // A non-empty lid goes through PackWithLS with an "L" prefix.
        if(lid.trim().equals(""))
        {
          if(sendid==3 || sendid==11 || sendid==13)
            new SendMsg(accessMain).Pack(sendid,uid,msg,remote,true,false);
          else
            new SendMsg(accessMain).Pack(sendid,"K" + uid,msg,remote,true,false);
        }
        else
          new SendMsg(accessMain).PackWithLS(sendid,"L" + lid,uid,msg,remote);
      }
      // The remainder goes out without the "F" marker, and may be empty when the length divides
      // evenly.
      cht_msg=plain.substring(div*val,len);
      msg = '4' + cht_msg + "<D<" + date + "<D<" + currentid + "<D<" + sec + "<D<" + "<D<" + id + "<D<" + GlobalVar.dname.trim() + "<D<" + files + "<D<" + priority;
      if(lid.trim().equals(""))
      {
        if(sendid==3 || sendid==11 || sendid==13)
          new SendMsg(accessMain).Pack(sendid,uid,msg,remote,true,false);
        else
          new SendMsg(accessMain).Pack(sendid,"K" + uid,msg,remote,true,false);
      }
      else
        new SendMsg(accessMain).PackWithLS(sendid,"L" + lid,uid,msg,remote);
    }
    else
    {
      msg = '4' + plain + "<D<" + date + "<D<" + currentid + "<D<" + sec + "<D<" + "<D<" + id + "<D<" + GlobalVar.dname.trim() + "<D<" + files + "<D<" + priority;
      if(lid.trim().equals(""))
      {
        if(sendid==3 || sendid==11 || sendid==13)
          new SendMsg(accessMain).Pack(sendid,uid,msg,remote,true,false);
        else
          new SendMsg(accessMain).Pack(sendid,"K" + uid,msg,remote,true,false);
      }
      else
        new SendMsg(accessMain).PackWithLS(sendid,"L" + lid,uid,msg,remote);
    }
  }
}

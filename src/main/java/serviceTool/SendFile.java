/*
 * Waits for a table of pending files to empty and then sends the announcement or mail it belongs
 * to. The constructor starts a one-second Timer that polls fileTable. Once the table is empty, the
 * timer stops and, by id, the SendAnnounce (1) or SendMail (2) stored under key in
 * frmMail.announ_obj gets SendMAL, or SendMAL2Others when lServer is set.
 */
package serviceTool;

import editor.frmMail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Timer;

public class SendFile
{
    Timer file_timer;
    Hashtable fileTable;
    int id;
    String key;
    boolean lServer;
    
    SendFile(Hashtable fileTable,String key,int id,boolean lServer)
    {
        this.fileTable=fileTable;
        this.key=key;
        this.id=id;
        this.lServer=lServer;
        file_timer=new Timer(1000,timer_listener);
        file_timer.start();
    }
    
    ActionListener timer_listener=new ActionListener()
    {
        public void actionPerformed(ActionEvent actionEvent)
        {
            if(fileTable.isEmpty())
            {
                file_timer.stop();
                // Any other id only stops the timer.
                switch(id)
                {
                    case 1:
                        SendAnnounce obj=(SendAnnounce)frmMail.announ_obj.get(key);
                        if(!lServer)
                            obj.SendMAL();
                        else
                            obj.SendMAL2Others();
                        break;
                    case 2:
                        SendMail mailobj=(SendMail)frmMail.announ_obj.get(key);
                        if(!lServer)
                            mailobj.SendMAL();
                        else
                            mailobj.SendMAL2Others();
                        break;
                }
            }
        }//actionPerformed
    };
}

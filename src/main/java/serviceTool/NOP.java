/*
 * Sends a fixed packet through SendMsg every 900000 ms (15 minutes) on a Swing timer once
 * StartTimer is called, and keeps repeating until StopTimer.
 */
package serviceTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import mainPage.MainInterface;

public class NOP 
{
    private MainInterface accessMain;
    public NOP(MainInterface accessMain)
    {
        this.accessMain=accessMain;
    }
    /**
     * Runs on the Swing event thread, and each tick builds a new SendMsg bound to the stored
     * MainInterface.
     */
    final ActionListener typingListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           new SendMsg(accessMain).Pack(5,"","y",false,true,false);
        }
    };
    Timer timer = new Timer(900000, typingListener);

    public void StartTimer()
    {
        if(!timer.isRunning())
            timer.start();
    }
    public void StopTimer()
    {
        timer.stop();
    }
}

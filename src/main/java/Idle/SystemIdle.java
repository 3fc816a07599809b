package Idle;

import editor.SendUserDetail;

import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.SendMsg;

public class SystemIdle extends Thread
{

    private int preX, preY = 0;
    private int interval = 5;
    private Timer timer;
    private State state;
    private MacIdleTime mid;
    private LinuxIdleTime lid;
    private WindowsIdleTime wid;
    private MainInterface accessMain;

    public boolean idle = false;

    public SystemIdle(MainInterface accessMain)
    {
        this.accessMain = accessMain;
    }

    enum State
    {
        UNKNOWN, ONLINE, IDLE, AWAY
    }

    /**
     * Start the measurment process.
     */
    private void startProcess()
    {
        new Thread(this).start();
    }

    /**
     * Loop that does all the work!
     */
    public void run()
    {
        timer = new Timer((interval * 60) * 1000, listener);
        while (true)
        {
            try
            {
                sleep(100);
                int X = MouseInfo.getPointerInfo().getLocation().x;
                int Y = MouseInfo.getPointerInfo().getLocation().y;

                if (X != preX || Y != preY)
                {
                    preX = X;
                    preY = Y;
                    if (timer.isRunning())
                    {
                        timer.stop();
                    }
                    if (idle)
                    {
                        idle = false;
                        sendStatusCmd("");
                    }
                }
                else
                {
                    if (!timer.isRunning())
                    {
                        timer.start();
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="---- Action listener ----">
    ActionListener listener = new ActionListener()
    {
        public void actionPerformed(ActionEvent ae)
        {
            idle = true;
            sendStatusCmd("I");
        }
    };
    public void setIdleState()
    {
        state = State.IDLE;
        idle=true;
        accessMain.setStatus("I");
    }
    // </editor-fold>

    ActionListener winListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent ae)
        {
            int idleSec = wid.getIdleTimeMillisWin32() / 1000;
            State newState = idleSec < (interval * 60) ? State.ONLINE : State.IDLE;
            if (newState != state)
            {
                state = newState;
                if (state == State.IDLE)
                {
                    idle = true;
                    sendStatusCmd("I");
                    accessMain.setIdleImg(true);
                }
                else
                {
                    idle = false;
                    sendStatusCmd("");
                    accessMain.setIdleImg(false);
                }
            }
        }

    };
    ActionListener macListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent ae)
        {
            long idleSec = mid.getIdleTimeMilliseconds() / 1000;
            State newState = idleSec < (interval * 60) ? State.ONLINE : State.IDLE;
            if (newState != state)
            {
                state = newState;
                if (state == State.IDLE)
                {
                    idle = true;
                    sendStatusCmd("I");
                    accessMain.setIdleImg(true);
                }
                else
                {
                    idle = false;
                    sendStatusCmd("");
                    accessMain.setIdleImg(false);
                }
            }
        }
    };
    ActionListener linuxListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent ae)
        {
            long idleSec = lid.getIdleTimeMillis() / 1000;
            State newState = idleSec < (interval * 60) ? State.ONLINE : State.IDLE;
            if (newState != state)
            {
                state = newState;
                if (state == State.IDLE)
                {
                    idle = true;
                    sendStatusCmd("I");
                    accessMain.setIdleImg(true);
                }
                else
                {
                    idle = false;
                    sendStatusCmd("");
                    accessMain.setIdleImg(false);
                }
            }
        }
    };

    private void sendStatusCmd(String status)
    {
        String key = "";
        if (GlobalVar.SERVER_ID != 1)
        {
            if (GlobalVar.SERVER_ID == 2)
            {
                key = accessMain.getLSObject().Server_Key.trim();
                String cst = '\u0006' + key + "<D<" + status;
                SendMsg obj = new SendMsg(accessMain);
                obj.Pack(6, "", cst, false, false, false);
            }
            else
            {
                key = GlobalVar.rs_obj.remoteKey.trim();
                String csr = '\u0007' + key + "<D<" + status;
                SendMsg obj = new SendMsg(accessMain);
                obj.Pack(4, "", csr, true, false, false);
            }
            UserRecord user_obj = SendUserDetail.user_list.get(key);
            if (user_obj != null)
            {
                user_obj.STATUS = status;
                SendUserDetail.user_list.put(key, user_obj);
            }
            accessMain.treeRenderer(false);
        }
        else
        {
            String cst = "\u0006K" + GlobalVar.ip.trim() + ":14110" + "<D<" + status.trim();
            // Create the object and call the send_user_details to send msg
            SendUserDetail obj = new SendUserDetail(accessMain);
            obj.send(cst);
        }
        accessMain.setStatus(status);
    }

    public void setTime(int Min)
    {
        interval = Min;
        String osname = System.getProperty("os.name");

        if (osname.startsWith("Windows"))
        {
            wid = new WindowsIdleTime();
            state = State.UNKNOWN;
            if (timer == null)
            {
                timer = new Timer(1000, winListener);
                timer.start();
            }
        }
        else if (osname.startsWith("Mac"))
        {
            mid = new MacIdleTime();
            state = State.UNKNOWN;
            if (timer == null)
            {
                timer = new Timer(1000, macListener);
                timer.start();
            }
        }
        else if (osname.startsWith("Linux"))
        {
            lid = new LinuxIdleTime();
            state = State.UNKNOWN;
            if (timer == null)
            {
                timer = new Timer(1000, linuxListener);
                timer.start();
            }
        }
        else
        {
            if (timer == null)
            {
                startProcess();
            }
            else
            {
                timer.setDelay(interval * 60 * 1000);
                timer.setInitialDelay(interval * 60 * 1000);
                timer.restart();
            }
        }
    }
}

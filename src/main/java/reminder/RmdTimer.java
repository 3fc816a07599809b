/*
 * Polls once a second on a Swing timer to refresh the reminder view and to fire due reminders from
 * GlobalVar.rmd. Each tick first decides whether to ask MainInterface for a refresh: on a focus
 * request, or once at minute 0 and minute 30. It then walks every reminder key. Repeat reminders
 * match on time of day alone and are logged in 'repeat' so they fire once a day. One-off reminders
 * match the full date and time and are removed from the map, the file and the day view before they
 * act. The action depends on the type id, and nothing runs until StartTimer is called.
 */
package reminder;

import editor.SendUserDetail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.Timer;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.SendMsg;

import settings.OpenBrowser;

import status.Alert;

public class RmdTimer{
    // variables declaration

    Timer t;
    /**
     * Latch that lets the half-hour refresh run on only one of the sixty one-second ticks inside
     * minute 0 or 30; the first tick of any other minute sets it again.
     */
    boolean rFresh=true;

    //'repeat' holds each repeat reminder's key with the day it fired on, so that it fires
    //once a day
    ArrayList repeat;

    /**
     * Main window that owns the day view, the reminder file and the separator used to split stored
     * reminder strings; every refresh and removal goes through it.
     */
    MainInterface accessMain;

    /**
     * Builds the timer but leaves it stopped, so StartTimer must be called before any reminder can
     * fire.
     */
    RmdTimer(MainInterface accessMain){
        this.accessMain=accessMain;
        // set the TimerClock
        repeat= new ArrayList();
        // actionListener is a field initializer, and field initializers run before the constructor
        // body, so it is already set when the timer is made; 1000 ms gives one check per second.
        t=new Timer(1000,actionListener);

    }

    /**
     * Swing timers fire on the event dispatch thread, so the alert forms and main-window calls
     * made here run on the UI thread, and a slow action holds up the next tick.
     */
    ActionListener actionListener=new ActionListener(){
                public void actionPerformed(ActionEvent actionEvent){
                                        // check if either focus=true or if minute is 0 or 30
                                        if(accessMain.GetRmdFocus()){
                                            // A focus request refreshes at once without waiting
                                            // for the half hour, and clearing the flag makes it a
                                            // single refresh; rFresh is left as it is on this
                                            // path.
                                            accessMain.refreshReminder(false);
                                            accessMain.SetRmdFocus(false);
                                        }
                                        else{

                                            //firstly check if minute is 0 or 30
                                            //if true then refresh will be done only if rFresh is
                                            //true

                                            GregorianCalendar gc=new GregorianCalendar();
                                            int minute=gc.get(Calendar.MINUTE);

                                            // Example: at 10:30 the first tick refreshes and
                                            // clears rFresh, the other 59 ticks of that minute
                                            // skip, and the first tick at 10:31 sets rFresh again.
                                            if(minute==0 || minute == 30){
                                                if(rFresh){
                                                    accessMain.refreshReminder(false);
                                                    // set the refresh to false so that the refresh is done only once in this minute
                                                    rFresh=false;
                                                }
                                            }
                                            // if the minute is not 0 or 30 then rFresh is set to true so that the refresh
                                            // is done again when the minute is 0 or 30
                                            else{
                                                rFresh=true;
                                            }
                                        }

                                        //==Check if there is any reminder==
                                        if(!GlobalVar.rmd.isEmpty()){
                                            //==Iterate through the HashMap and get all the keys==
                                            Iterator it=GlobalVar.rmd.keySet().iterator();
                                            while(it.hasNext()){
                                                //==Get the key, info and calculate the type==
                                                String rkey=it.next().toString().trim();
                                                String info=(String)GlobalVar.rmd.get(rkey);
                                                // String.split treats the separator as a regular
                                                // expression; fields 1 and 2 go to the alert form, 4
                                                // is the file or address to open, 5 the type id, 6
                                                // the recipient list and 7 the repeat flag, so every
                                                // stored value needs at least eight fields.
                                                String split[]=info.split(accessMain.getReminderSeparator());
                                                int id=Integer.parseInt(split[5].trim());
                                                //==Check if the repeat reminder is to be executed
                                                if(split[7].trim().equals("1")){
                                                    // Keys have the form MM/dd/yyyy hh:mm:00 AM, so
                                                    // parts 1 and 2 are the time and the AM/PM marker;
                                                    // the stored date plays no part for a repeat
                                                    // reminder.
                                                    String r[]=rkey.split(" ");
                                                    String s=r[1].trim()+" "+r[2].trim();
                                                    Date dateObj=new Date();
                                                    // Seconds are fixed at 00 in the pattern, so the
                                                    // comparison holds on every tick of the matching
                                                    // minute; all sixty ticks from 09:30:00 to 09:30:59
                                                    // give "09:30:00 AM".
                                                    String ctime=new SimpleDateFormat("hh:mm:00 a").format(dateObj);
                                                    if(ctime.trim().equalsIgnoreCase(s)){
                                                        // Adding today's date makes the entry unique per
                                                        // day, so the check below lets the reminder fire on
                                                        // the first matching tick, skip the rest of that
                                                        // minute, and fire again the next day.
                                                        String fired=rkey+new SimpleDateFormat(" MM/dd/yyyy").format(dateObj);
                                                        if(!repeat.contains(fired)){
                                                            // An id outside 0 to 6 matches no case and does
                                                            // nothing, but is still recorded as fired below.
                                                            switch(id){
                                                                case 0: //==Simple Reminder==
                                                                    new Alert().AlertForm(split[1].trim(),split[2].trim(),true,false);
                                                                break;
                                                                case 1: //==Alert Remainder==
                                                                    SendReminder(split[6].trim(),split[2].trim());
                                                                break;
                                                                case 2: //==Run Reminder==
                                                                    new OpenBrowser().OpenFile(split[4].trim());
                                                                break;
                                                                case 3: //==Browse Reminder==
                                                                    new OpenBrowser().BrowserWin(split[4].trim());
                                                                break;
                                                                case 4: //==Logoff Reminder==
                                                                    warnThen("Log off computer",new OpenBrowser()::Logoff);
                                                                break;
                                                                case 5: //==ShutDown Reminder==
                                                                    warnThen("Shut down computer",new OpenBrowser()::Shutdown);
                                                                break;
                                                                case 6: //==Reboot Reminder==
                                                                    warnThen("Reboot computer",new OpenBrowser()::Reboot);
                                                                break;
                                                            }
                                                            repeat.add(fired);
                                                        }
                                                    }
                                                }
                                                else{
                                                //==Simple Reminder==
                                                    Date dateObj=new Date();
                                                    // Same pattern as the keys, so a one-off reminder
                                                    // matches only during its own minute on its own
                                                    // date; if that minute passes while the timer is
                                                    // stopped, the key never matches and stays in the
                                                    // map.
                                                    String ctime=new SimpleDateFormat("MM/dd/yyyy hh:mm:00 a").format(dateObj);
                                                    if(rkey.equals(ctime)){
                                                        // Cleanup runs before the action, and any exception
                                                        // in it is swallowed, so the reminder still fires.
                                                        try{
                                                            //==Remove the key of the reminder==
                                                            it.remove();
                                                            // The key has just left the map through the
                                                            // iterator, which keeps the key-set loop valid; the
                                                            // same key string is then removed from the stored
                                                            // file.
                                                            accessMain.removeReminderFromFile(ctime);
                                                            //== remove from the 'repeat'==
                                                            repeat.remove(ctime);
                                                            //==Now remove the corresponding key from the alertPanel==
                                                            String spl[]=ctime.split(" ");
                                                            // ctime splits into date, time and marker; hour and
                                                            // minute are turned into minutes since midnight, the
                                                            // same value TimePanel keeps in 'minute', to find
                                                            // the row in the day view.
                                                            String time[]=spl[1].split(":");
                                                            int hour=Integer.parseInt(time[0].trim()),rhour=0,min=Integer.parseInt(time[1].trim());
                                                            // PM hours go through getRailwayTime, 12 AM becomes
                                                            // hour 0, and other AM hours stay as they are.
                                                            if(spl[2].trim().equalsIgnoreCase("PM")){
                                                                rhour=new MonthCalculation().getRailwayTime(hour);
                                                            }
                                                            else if(hour==12){
                                                                rhour=0;
                                                            }
                                                            else{
                                                                rhour=hour;
                                                            }
                                                            // Example: 12:15 AM gives 0*60+15 = "15", and 09:30
                                                            // AM gives 9*60+30 = "570".
                                                            String key=String.valueOf(rhour*60+min);
                                                            accessMain.removeReminder(spl[0].trim(),key);
                                                        }
                                                        catch(Exception e){}
                                                        // Same dispatch as in the repeat branch; it runs
                                                        // once because the key is gone from the map on later
                                                        // ticks.
                                                        switch(id){
                                                            case 0: //==Simple Reminder==
                                                                new Alert().AlertForm(split[1].trim(),split[2].trim(),true,false);
                                                            break;
                                                            case 1: //==Alert Remainder==
                                                                SendReminder(split[6].trim(),split[2].trim());
                                                            break;
                                                            case 2: //==Run Reminder==
                                                                new OpenBrowser().OpenFile(split[4].trim());
                                                            break;
                                                            case 3: //==Browse Reminder==
                                                                new OpenBrowser().BrowserWin(split[4].trim());
                                                            break;
                                                            case 4: //==Logoff Reminder==
                                                                warnThen("Log off computer",new OpenBrowser()::Logoff);
                                                            break;
                                                            case 5: //==ShutDown Reminder==
                                                                warnThen("Shut down computer",new OpenBrowser()::Shutdown);
                                                            break;
                                                            case 6: //==Reboot Reminder==
                                                                warnThen("Reboot computer",new OpenBrowser()::Reboot);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
        }
    };
    /**
     * Shows a log off, shut down or reboot reminder, then carries it out 10 seconds later, as the
     * reminder form tells.
     */
    void warnThen(String text,Runnable command){
        new Alert().AlertForm(text,"",true,false);
        // With a method reference such as new OpenBrowser()::Logoff, the OpenBrowser is created
        // when warnThen is called, but its method runs only when this timer fires.
        Timer later=new Timer(10000,e->command.run());
        // One-shot: without this the command would run again every 10 seconds.
        later.setRepeats(false);
        later.start();
    }

    /**
     * Sends the alert text to each recipient in userid, a ';'-separated list whose entries each
     * lose their first character before use; the message is "U" + text + "<D<K" + a sender key,
     * and the route depends on GlobalVar.SERVER_ID.
     */
    void SendReminder(String userid,String detail){
                        // With SERVER_ID 1, each entry must hold host:port, and entries without
                        // ':' are skipped; the sender key is this machine's ip with port 14110.
                        // For example, entry "xhost:4000" sends to "host" on port 4000.
                        if(GlobalVar.SERVER_ID==1){
                            //---REMOTLY STARTED---


                            String[] s=userid.split(";");
                            for(int i=0;i<s.length;i++){
                                String temp=s[i].substring(1,s[i].length());
                                // if IP is there
                                if(temp.indexOf(":")!=-1){
                                    String[] arr=temp.split(":");

                                    String rmd="U"+detail+"<D<"+"K"+GlobalVar.ip+":14110";
                                    new SendUserDetail(accessMain).sendUser(arr[0].trim(),rmd,Integer.parseInt(arr[1].trim()));
                                }
                            }
                        }
                        else{
                            //---RUNING AS SERVE/BACKUPSERVER---

                            String rmd="";
                            // remote is false only when SERVER_ID is 2, and the sender key then
                            // comes from the local server object; otherwise it comes from the
                            // remote server key.
                            boolean remote=true;
                            // if running as server
                            if(GlobalVar.SERVER_ID==2){
                                remote=false;
                                rmd="U"+detail+"<D<"+"K"+accessMain.getLSObject().Server_Key.trim();
                            }
                            // if running as RemoteServer
                            else{
                                rmd="U"+detail+"<D<"+"K"+GlobalVar.rs_obj.remoteKey;
                            }

                            //==Now check from where the message is to be send, whether from others or remote server//
                            String[] s=userid.split(";");
                            for(int i=0;i<s.length;i++){
                                String temp=s[i].substring(1,s[i].length());

                                // Every entry must be a key of SendUserDetail.user_list, since the
                                // record's fields are read directly below.
                                UserRecord user_obj=SendUserDetail.user_list.get(temp.trim());
                                // check if receiver is an upstream server
                                if(user_obj.SERVER.equals("true")){
                                    // Server recipients are split on '_': prefix "0" is packed
                                    // with "K" and the part after '_', and any other prefix goes
                                    // through PackWithLS with "L", the prefix, and that part.
                                    String[] split_userid=temp.trim().split("_");
                                    if(split_userid[0].trim().equals("0")){
                                        new SendMsg(accessMain).Pack(2,"K"+split_userid[1].trim(),rmd,remote,true,false);
                                    }
                                    else{
                                        new SendMsg(accessMain).PackWithLS(2,"L"+split_userid[0].trim(),split_userid[1].trim(),rmd,remote);
                                    }
                                }// check if is on my Server
                                else if(accessMain.getLSObject().loc_server){
                                    // send Alert Remainder to In-Active clients of my Sever

                                    String split_userid[]=temp.trim().split("_");

                                    // When this machine runs a local server, other recipients get
                                    // message type 12, addressed by the part after '_', so the
                                    // entry must contain '_'.
                                    new SendMsg(accessMain).Pack(12,split_userid[1].trim(),rmd,remote,true,false);
                                }
                                else{
                                    // send to user directly

                                    String tmpstr = user_obj.IP;
                                    // The stored IP string loses its first character before it is
                                    // sent to.
                                    String sendip=tmpstr.substring(1,tmpstr.length());

                                    new SendUserDetail(accessMain).sendUser(sendip,rmd,user_obj.PORT);
                                }
                            }
                        }
    }
    /**
     * Starts the one-second checks; a call while the timer is already running does nothing, so a
     * running timer is never restarted.
     */
    void StartTimer(){
        if(!t.isRunning()){
            t.start();
        }
    }

}

/*
 * Draws one time-slot row of the day view: a time label on the west and a body that can show a
 * reminder icon and title over a 1 px black line. The row keeps its slot both as minutes since
 * midnight and as a key in the form of the GlobalVar.rmd keys, so it can open and delete the
 * reminder stored for that slot. Background colour also carries state: grey marks a past slot of
 * today and light blue the selected row. The mouse handler reads these colours back to decide what
 * a click does. Clicks, keys and a popup menu lead to NewReminder, remove or a refresh.
 */
package reminder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class TimePanel extends JPanel {
    static final long serialVersionUID=12L;
    JPanel p1,p2;
    JTextPane seperate;
    String time,date,month,year,am,key;
    /**
     * minute is the slot as rhour*60+min, and cminute is the current minute when the row was
     * built; hour is the one written into the key.
     */
    int cminute,minute,rhour,min,hour;
    int id;
    /**
     * alert means the row shows a reminder, and select means it is highlighted; both are also
     * shown by colour, which the mouse handler reads.
     */
    boolean today,alert=false,select=false;

    JLabel lab,img,titleLab;

    JPopupMenu popup;
    JMenuItem newRmd;
    JMenuItem edit;
    JMenuItem delete;
    JMenuItem refresh;

    private MainInterface accessMain;

    /**
     * id picks the icon and must be 0 to 6; any other value leaves img null for the p1.add(img)
     * call below.
     */
    TimePanel(String time,int hour,int rhour,int minute,boolean today,String date,String month,String year,String am,int id,MainInterface accessMain){
        this.time=time;
        // Example: rhour 14 and minute 30 give 870.
        this.minute=rhour*60+minute;
        this.hour=hour;
        this.rhour=rhour;
        min=minute;
        this.today=today;
        this.date=date;
        this.month=month;
        this.year=year;
        this.am=am;
        this.id=id;
        this.accessMain=accessMain;
        //==set the key==//
        setKey();

        lab=new JLabel(time);
        switch(id){
            case 0: img=new JLabel(new ImageIcon(getClass().getResource("/Image/Reminder/RMDmeAlter.gif")));
            break;
            case 1: img=new JLabel(new ImageIcon(getClass().getResource("/Image/Reminder/RmdUsr.gif")));
            break;
            case 2: img=new JLabel(new ImageIcon(getClass().getResource("/Image/Reminder/Runalter.gif")));
            break;
            case 3: img=new JLabel(new ImageIcon(getClass().getResource("/Image/Reminder/webAlter.gif")));
            break;
            case 4: img=new JLabel(new ImageIcon(getClass().getResource("/Image/Reminder/LogOff.gif")));
            break;
            case 5: img=new JLabel(new ImageIcon(getClass().getResource("/Image/Reminder/ShutAlter.gif")));
            break;
            case 6: img=new JLabel(new ImageIcon(getClass().getResource("/Image/Reminder/Reboot.gif")));
            break;
        }
        titleLab=new JLabel("");
        Font font=new Font("Arial",Font.PLAIN,12);
        titleLab.setFont(font);

        //==Calculate the current minute==//
        Date dateobj=new Date();
        // The clock is read once here as HH:mm; 14:05 gives 14*60+5 = 845, which getPanel compares
        // with minute to grey out past slots.
        String ctime=new SimpleDateFormat("HH:mm").format(dateobj);
        StringTokenizer token=new StringTokenizer(ctime,":");
        int chour=Integer.parseInt(token.nextToken().trim());
        int cmin=Integer.parseInt(token.nextToken().trim());
        cminute=chour*60+cmin;

        p1=new JPanel(new FlowLayout(FlowLayout.LEFT));
        p1.setBackground(Color.white);
        seperate=new JTextPane();
        p2=new JPanel(new BorderLayout());

        p1.add(img);
        p1.add(titleLab);
        // Icon and title stay hidden until setAlert shows them.
        img.setVisible(false);
        titleLab.setVisible(false);
        getPanel();
    }
    /**
     * Reads the clock now rather than using cminute, so a row built earlier turns grey once its
     * slot passes; select is applied last, so a selected row ends up blue either way.
     */
    void SetBackColor(){
        if(today){
            Date dateobj=new Date();
            String ctime=new SimpleDateFormat("HH:mm").format(dateobj);
            StringTokenizer token=new StringTokenizer(ctime,":");
            int chour=Integer.parseInt(token.nextToken().trim());
            int cmin=Integer.parseInt(token.nextToken().trim());
            int current_minute=chour*60+cmin;

            // A slot counts as past from its own minute on: at 845 the 14:05 slot is grey and the
            // 14:06 slot stays white.
            if(current_minute<minute){
                p1.setBackground(Color.white);
            }
            else{
                p1.setBackground(new Color(235,235,235));
            }
        }
        if(select){
            p1.setBackground(new Color(202,213,254));
        }
    }
    /**
     * Builds the key in the pattern RmdTimer formats the clock with, so equal strings mean the
     * same minute. The month number is getMonth's result plus one. Month, hour and minute are
     * padded to two digits, while date and year are used as given and must already be in that
     * form. Example: month 3, hour 9, minute 5, AM gives "03/<date>/<year> 09:05:00 AM".
     */
    void setKey(){
        int m=new MonthCalculation().getMonth(month);
        m++;
        String _month=String.valueOf(m),_hour=String.valueOf(hour),_min=String.valueOf(min);
        if(m<=9){
            _month="0"+String.valueOf(m);
        }
        if(hour<=9){
            _hour="0"+String.valueOf(hour);
        }
        if(min<=9){
            _min="0"+String.valueOf(min);
        }
        // key format: MM/dd/yyyy hh:mm:00 AM
        key=_month+"/"+date+"/"+year+" "+_hour+":"+_min+":00 "+am;
    }
    /**
     * Only stores the fields; key keeps the old date until setKey runs again.
     */
    void setDate(String month,String date,String year){
        this.month=month;
        this.date=date;
        this.year=year;
    }
    MouseListener mlistener=new MouseAdapter(){
                public void mouseEntered(MouseEvent me){
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
    };

    /**
     * Marks the row as holding a reminder and shows the icon for id with the given title; ids 4 to
     * 6 ignore the title and show a fixed text for their system action.
     */
    void setAlert(String title){
        alert=true;
        switch(id){
            case 0:
                    titleLab.setText(title);
                    img.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/RMDmeAlter.gif")));
            break;
            case 1: titleLab.setText(title);
                    img.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/RmdUsr.gif")));
            break;
            case 2: titleLab.setText(title);
                    img.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/Runalter.gif")));
            break;
            case 3: titleLab.setText(title);
                    img.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/webAlter.gif")));
            break;
            case 4: titleLab.setText("Log off computer");
                    img.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/LogOff.gif")));
            break;
            case 5: titleLab.setText("Shut down computer");
                    img.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/Shut.gif")));
            break;
            case 6: titleLab.setText("Reboot computer");
                    img.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/Reboot.gif")));
            break;
        }
        img.setVisible(true);
        titleLab.setVisible(true);
    }
    /**
     * Resets id to 0, so a later setAlert on this row shows the simple reminder icon.
     */
    void removeAlert(){
        id=0;
        alert=false;
        titleLab.setText("");
        img.setVisible(false);
        titleLab.setVisible(false);
    }
    void getPanel(){
        // register keyEvent on p1.

        p1.addKeyListener(new KeyAdapter(){
            // Keys reach p1 only once it has focus, which the mouse handler requests on every
            // press; Delete removes the reminder and Enter opens the form.
            public void keyPressed(KeyEvent ke){
                if(ke.getKeyCode()==KeyEvent.VK_DELETE){
                    remove();
                }
                else if(ke.getKeyCode()==KeyEvent.VK_ENTER){
                    NewReminder();
                }
            }
        });

        Font font=new Font("Arial",Font.PLAIN,12);
        lab.setFont(font);
        seperate.setEditable(false);
        // Width 1000 with height 1 turns the non-editable black text pane into a divider line
        // under the row.
        seperate.setPreferredSize(new Dimension(1000,1));
        seperate.setBackground(Color.black);
        p2.add(p1,BorderLayout.CENTER);
        p2.add(seperate,BorderLayout.SOUTH);
        
        setLayout(new BorderLayout());
        setBackground(new Color(243,243,243));
        // now check for today.........if today is true than check the hour set the background.
        if(today){
            // Same past/future rule as SetBackColor, but using cminute from construction; rows of
            // other days start white.
            if(cminute<minute){
                p1.setBackground(Color.white);
            }
            else{
                p1.setBackground(new Color(235,235,235));
            }
        }
        else{
            p1.setBackground(Color.white);
        }


        add(lab,BorderLayout.WEST);
        add(p2,BorderLayout.CENTER);
        setPreferredSize(new Dimension(1000,23));
        addMouseListener(mlistener);

         p1.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent me){
                // Focus is taken first so that Delete and Enter work after a click.
                p1.requestFocus();
                Color color=p1.getBackground();
                int r=color.getRed(),g=color.getGreen(),b=color.getBlue();
                // Grey rows are past slots of today and ignore clicks entirely: no selection, no
                // popup and no form.
                if((r==235) && (g==235) && (b==235)){    
                }
                else{
                    // Every row in the main window's map is scanned, and any light-blue one goes
                    // back to white, so only this row among them stays selected.
                    HashMap reminderMap=accessMain.getReminderMap();
                    Iterator it=reminderMap.keySet().iterator();
                    while(it.hasNext()){
                        TimePanel obj=(TimePanel)reminderMap.get(it.next());
                        Color c=obj.p1.getBackground();
                        int _r=c.getRed(),_g=c.getGreen(),_b=c.getBlue();
                        if((_r==202) && (_g==213) && (_b==254)){
                            obj.select=false;
                            obj.p1.setBackground(Color.white);
                        }
                    }
                    select=true;
                    p1.setBackground(new Color(202,213,254));
                    // Passes the slot's minute value, the same number RmdTimer computes when it
                    // removes a row.
                    accessMain.setCurrentSelection(minute);
                    if(SwingUtilities.isRightMouseButton(me)){
                        Popup(me);
                    }
                    else if(me.getClickCount()==2 && SwingUtilities.isLeftMouseButton(me)){
                        // A double left click opens the form; a right click opens the menu
                        // instead.
                        NewReminder();
                    }
                }

            }
            public void mouseEntered(MouseEvent me){
                p1.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }
    void NewReminder(){
                            /*-> set nessecary information
                            *-> if there is any reminder at this date then display the information
                            *-> else open for new reminder
                            *-> and then open reminder
                            */
                            String h=String.valueOf(hour);
                            String m=String.valueOf(min);

                            // Hour and minute are padded for the form; 9 and 5 become "09" and
                            // "05".
                            if(hour<=9){
                                h="0"+String.valueOf(hour);
                            }
                            if(min<=9){
                                m="0"+String.valueOf(min);
                            }

                            IconItem item=new IconItem(month,date,year,h,m,am);
                            // A stored reminder for this slot opens the form filled from its
                            // fields; field 7 equal to "1" marks it as repeating.
                            if(GlobalVar.rmd.containsKey(key)){
                                String rmd=(String)GlobalVar.rmd.get(key);
                                String[] split_rmd=rmd.split(accessMain.getReminderSeparator());
                                int r=Integer.parseInt(split_rmd[7].trim());
                                boolean repeat=false;
                                if(r==1){
                                    repeat=true;
                                }
                                accessMain.showNewReminder();
                                // The form text comes from field 3 for id 1, together with the
                                // recipient list from field 6 ending in ';' as SendReminder splits
                                // it; ids 2 and 3 use field 4, the file or address, and other ids
                                // use field 1.
                                if(id==1){
                                    accessMain.setReminderItem(item,false,split_rmd[3].trim(),split_rmd[2].trim(),repeat,String.valueOf(minute),id,split_rmd[6].trim()+";");
                                }
                                else if(id==2 || id==3){
                                    accessMain.setReminderItem(item,false,split_rmd[4].trim(),split_rmd[2].trim(),repeat,String.valueOf(minute),id,"");
                                }
                                else{
                                    accessMain.setReminderItem(item,false,split_rmd[1].trim(),split_rmd[2].trim(),repeat,String.valueOf(minute),id,"");
                                }
                                // open Reminder Form
                                accessMain.openReminderForm();
                            }
                            else{
                                // An empty slot opens the form with blank text and no repeat,
                                // still carrying the slot's date, time, minute and id.
                                accessMain.showNewReminder();
                                // set all reminder items empty
                                accessMain.setReminderItem(item,false,"","",false,String.valueOf(minute),id,"");
                                // open Reminder Form
                                accessMain.openReminderForm();
                            }
    }
    void Popup(MouseEvent me){
        // A new menu and new items are built on each right click, so each item gets its listener
        // once.
        popup = new JPopupMenu();
        newRmd=new JMenuItem("New Reminder");
        edit=new JMenuItem("Open Reminder");
        delete=new JMenuItem("Delete Reminder");
        refresh=new JMenuItem("Refresh Reminders");

        // Open and Delete are disabled on a row with no reminder, where remove would do nothing
        // anyway.
        if(!this.alert){
            edit.setEnabled(false);
            delete.setEnabled(false);
        }
        
        popup.add(newRmd);
        popup.add(edit);
        popup.add(delete);
        popup.addSeparator();
        popup.add(refresh);
        newRmd.addActionListener(PopupListener);
        edit.addActionListener(PopupListener);
        delete.addActionListener(PopupListener);
        refresh.addActionListener(PopupListener);

        popup.show(me.getComponent(),me.getX(),me.getY());
    }
    ActionListener PopupListener=new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                        // A JMenuItem's action command defaults to its label text, so these
                        // strings must match the labels set in Popup; New and Open both call
                        // NewReminder, which chooses between a blank and a filled form.
                        String cmd=ae.getActionCommand();
                        if(cmd.equals("New Reminder") || cmd.equals("Open Reminder")){
                            NewReminder();
                        }
                        else if(cmd.equals("Delete Reminder")){
                            remove();
                        }
                        else if(cmd.equals("Refresh Reminders")){
                            accessMain.refreshReminder(false);
                        }
                    }
    };
    //REMOVE THE ITEM//
    void remove(){
                // Only a row holding a reminder can be deleted, after a yes/no dialog on the main
                // form; the key leaves the in-memory map and the file before the row's display is
                // cleared.
                if(alert){
                        
                        int n=JOptionPane.showConfirmDialog(accessMain.getMainForm(),"Are you sure to delete the selected item(s) ?","Delete Reminder",JOptionPane.YES_NO_OPTION);
                        if(n==JOptionPane.YES_OPTION){
                            GlobalVar.rmd.remove(key.trim());
                            accessMain.removeReminderFromFile(key.trim());
                            removeAlert();
                        }
                }
    }
}

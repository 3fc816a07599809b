/*
 * A Swing dialog for creating or editing one reminder whose action type, 0 to 6, is both the combo
 * box index and the field id. setItem loads the values, then OpenFrame either builds the window
 * once through form() or refreshes the existing one, and setVisible shows only the input row that
 * the current id needs. The OK handler checks the inputs and compares the chosen moment with now.
 * It then appends a separator-delimited record to the reminder data file, stores it in
 * GlobalVar.rmd, and creates or updates the TimePanel for that minute in the main interface's
 * reminder map. setNames fills the user list that the "Remind user" action reads back from the
 * title field and userid.
 */
package reminder;

import editor.SendUserDetail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.SimpleAttributeSet;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

/**
 * Holds its state across openings: the frame and its components are built once, and each later
 * OpenFrame call reuses them with the values from the latest setItem.
 */
public class NewReminder {
    JLabel lab1;
    JLabel lab2;
    JLabel lab3;
    JLabel lab4;
    /**
     * shutdown and shutdown1 together form the two-line notice for the log off, shut down and
     * reboot actions; openWeb and Rapp label the website and application fields.
     */
    JLabel shutdown, shutdown1, openWeb, Rapp;
    JComboBox action;
    JTextField title;
    JTextField web, runApp;
    JTextPane detail;
    /**
     * ctime is the clickable "Current time" link and downArrow opens the date picker; both are
     * hidden for repeating reminders.
     */
    JLabel alarm, downArrow, ctime;
    JCheckBox repeat;
    JPanel p;
    /**
     * The date and time editor whose date, month, year, hour, minute and am fields the OK handler
     * reads to build the reminder key.
     */
    ModifyDateAndTime p1;
    JButton ok, cancel, runApplication;
    JScrollPane spane;
    JFrame frame;
    SimpleAttributeSet set;
    DatePicker dPicker;
    IconItem item;
    /**
     * today makes setItem replace the item with the current moment; _repeat mirrors the repeat
     * flag passed to setItem and decides whether the date fields are editable.
     */
    boolean today, _repeat;
    /**
     * timePanelKey is the reminder map key of the panel being edited, used to remove its old entry
     * when the edited time changes.
     */
    String _title, _detail, timePanelKey;
    /**
     * A ';'-terminated list of recipient ids built by setNames, or passed in through setItem; the
     * "Remind user" action stores it without the last ';'.
     */
    String userid = "";
    Font font;
    ImageIcon img, img1, img2, img3, img4, img5, img6;
    /**
     * The selected action type, kept equal to the combo box index by the item listener, so that
     * setVisible, validation and record building all switch on it.
     */
    int id;
    private MainInterface accessMain;

    public NewReminder(MainInterface access) {
        accessMain = access;
    }

    /**
     * Must run before OpenFrame, because form() and OpenFrame call _title.equals and form() calls
     * _detail.equals, which both need non-null strings.
     */
    public void setItem(IconItem item, boolean td, String title, String detail, boolean rep, String tpanel_key, int type_id, String str) {
        _title = title;
        _detail = detail;
        today = td;
        _repeat = rep;
        timePanelKey = tpanel_key;
        id = type_id;
        userid = str;
        // getCurrentTime assigns the item field itself, so in the today case the passed item is
        // ignored and the editor starts at the present minute.
        if (today) {
            getCurrentTime();
        } else {
            this.item = item;
        }
    }

    /**
     * The first call builds the whole window; later calls push the fields from the latest setItem
     * into the existing components instead of rebuilding them.
     */
    public void OpenFrame() {
        if (frame == null) {
            form();
        } else {
            // An empty title means a new reminder, and any other title means an existing one is
            // being edited.
            if (_title.equals("")) {
                frame.setTitle("New Reminder - OMessenger");
            } else {
                frame.setTitle("Reminder - OMessenger");
            }
            // Restores a minimised window so that reopening the dialog brings it back into view.
            if (frame.getExtendedState() == JFrame.ICONIFIED) {
                frame.setExtendedState(JFrame.NORMAL);
            }
            frame.setVisible(true);
            setVisible();
            repeat.setSelected(_repeat);
            p1.iconObj = item;
            p1.setDate(false);
            p1.setID(id);
            setDateBackground();
            p1.repeat = _repeat;
            // A repeating reminder has no single date, so the current-time link and the date
            // picker arrow are hidden; otherwise both come back.
            if (ctime != null) {
                if (_repeat) {
                    ctime.setVisible(false);
                    downArrow.setVisible(false);
                } else {
                    ctime.setVisible(true);
                    downArrow.setVisible(true);
                }
            } else {
                if (!_repeat) {
                    ctime.setVisible(true);
                } else {
                    ctime.setVisible(false);
                    downArrow.setVisible(false);
                }
            }
        }
    }

    /**
     * Syncs the combo box, icon and visible input row to id; ids outside 0 to 6 match no case and
     * leave the layout unchanged.
     */
    void setVisible() {
        switch (id) {
            case 0:
                // The index is set before the text because selecting a new index fires the item
                // listener, which clears the title for ids 0 and 1; setting the text first would
                // lose it.
                action.setSelectedIndex(0);
                title.setBounds(82, 64, 285, 20);
                title.setText(_title);
                detail.setText(_detail);
                title.setEditable(true);
                alarm.setIcon(img);
                lab3.setVisible(true);
                title.setVisible(true);
                lab4.setVisible(true);
                spane.setVisible(true);
                openWeb.setVisible(false);
                web.setVisible(false);
                shutdown.setVisible(false);
                shutdown1.setVisible(false);
                Rapp.setVisible(false);
                runApp.setVisible(false);
                runApplication.setVisible(false);
                break;
            case 1:
                action.setSelectedIndex(1);
                alarm.setIcon(img6);
                title.setText(_title);
                detail.setText(_detail);
                title.setEditable(false);
                // The title field is narrowed to 240 and made read-only for "Remind user", leaving
                // room for the "..." button that picks recipients whose names setNames writes
                // here.
                title.setBounds(82, 64, 240, 20);
                lab3.setVisible(true);
                title.setVisible(true);
                lab4.setVisible(true);
                spane.setVisible(true);
                openWeb.setVisible(false);
                web.setVisible(false);
                shutdown.setVisible(false);
                shutdown1.setVisible(false);
                Rapp.setVisible(false);
                runApp.setVisible(false);
                runApplication.setVisible(true);
                break;
            case 2:
                action.setSelectedIndex(2);
                alarm.setIcon(img3);
                runApp.setText(_title);
                Rapp.setVisible(true);
                runApp.setVisible(true);
                runApplication.setVisible(true);
                lab3.setVisible(false);
                title.setVisible(false);
                lab4.setVisible(false);
                spane.setVisible(false);
                shutdown.setVisible(false);
                shutdown1.setVisible(false);
                openWeb.setVisible(false);
                web.setVisible(false);
                break;
            case 3:
                action.setSelectedIndex(3);
                alarm.setIcon(img2);
                web.setText(_title);
                openWeb.setVisible(true);
                web.setVisible(true);
                lab3.setVisible(false);
                title.setVisible(false);
                lab4.setVisible(false);
                spane.setVisible(false);
                shutdown.setVisible(false);
                shutdown1.setVisible(false);
                Rapp.setVisible(false);
                runApp.setVisible(false);
                runApplication.setVisible(false);
                break;
            case 4:
            case 5:
            case 6:
                // Ids 4, 5 and 6 share one layout and differ only in the notice wording, the combo
                // index and the icon.
                if (id == 4) {
                    shutdown.setText("This option automatically Log off your computer after");
                    action.setSelectedIndex(4);
                    alarm.setIcon(img4);
                } else if (id == 5) {
                    shutdown.setText("This option automatically Shut down your computer after");
                    action.setSelectedIndex(5);
                    alarm.setIcon(img1);
                } else {
                    shutdown.setText("This option automatically Reboot your computer after");
                    action.setSelectedIndex(6);
                    alarm.setIcon(img5);
                }
                lab3.setVisible(false);
                title.setVisible(false);
                lab4.setVisible(false);
                spane.setVisible(false);
                openWeb.setVisible(false);
                web.setVisible(false);
                shutdown.setVisible(true);
                shutdown1.setVisible(true);
                Rapp.setVisible(false);
                runApp.setVisible(false);
                runApplication.setVisible(false);
                break;
        }
    }

    /**
     * Builds every component at fixed pixel positions, then wires the listeners; the title and
     * detail fields are prefilled only when setItem supplied non-empty text.
     */
    public void form() {
        font = new Font("Arial", Font.PLAIN, 12);
        frame = new JFrame();
        if (_title.equals("")) {
            frame.setTitle("New Reminder - OMessenger");
        } else {
            frame.setTitle("Reminder - OMessenger");
        }       
        frame.setResizable(false);
        frame.setIconImage(new ImageIcon(getClass().getResource("/Image/Reminder/Reminder.gif")).getImage());
        // The same p1 object is shared with the date picker, so a date chosen in the picker lands
        // in the fields that OK later reads.
        p1 = new ModifyDateAndTime(item, _repeat, false, accessMain);
        dPicker = new DatePicker(p1, accessMain);
        lab1 = new JLabel("Date:");
        lab1.setFont(font);
        downArrow = new JLabel(new ImageIcon(getClass().getResource("/Image/Reminder/down.gif")));
        lab2 = new JLabel("Action:");
        lab2.setFont(font);
        shutdown = new JLabel("This option automatically Shut down your computer after");
        shutdown.setFont(font);
        shutdown1 = new JLabel("remind you 10 seconds by the time you specified.");
        shutdown1.setFont(font);
        action = new JComboBox();
        action.setFont(font);
        action.addItem("Remind me");
        action.addItem("Remind user");
        action.addItem("Run application");
        action.addItem("Open website");
        action.addItem("Log off computer");
        action.addItem("Shut down computer");
        action.addItem("Reboot computer");
        lab3 = new JLabel("Title:");
        lab3.setFont(font);
        title = new JTextField();
        if (!_title.equals("")) {
            title.setText(_title);
        }
        img = new ImageIcon(getClass().getResource("/Image/Reminder/RMDmeAlter.gif"));
        img1 = new ImageIcon(getClass().getResource("/Image/Reminder/ShutAlter.gif"));
        img2 = new ImageIcon(getClass().getResource("/Image/Reminder/webAlter.gif"));
        img3 = new ImageIcon(getClass().getResource("/Image/Reminder/Runalter.gif"));
        img4 = new ImageIcon(getClass().getResource("/Image/Reminder/LogOff.gif"));
        img5 = new ImageIcon(getClass().getResource("/Image/Reminder/Reboot.gif"));
        img6 = new ImageIcon(getClass().getResource("/Image/Reminder/RmdUsr.gif"));       
        alarm = new JLabel(img);
        lab4 = new JLabel("Details:");
        lab4.setFont(font);
        detail = new JTextPane();
        if (!_detail.equals("")) {
            detail.setText(_detail);
        }
        detail.setFont(font);
        spane = new JScrollPane(detail);
        repeat = new JCheckBox("Repeat this action everyday");
        repeat.setBackground(new Color(236, 236, 236));
        if (_repeat) {
            repeat.setSelected(true);
        }
        repeat.setFont(font);
        openWeb = new JLabel("Website");
        openWeb.setFont(font);
        web = new JTextField("http://");
        web.setFont(font);
        ok = new JButton("OK");
        ok.setFont(font);
        Rapp = new JLabel("Application");
        Rapp.setFont(font);
        runApp = new JTextField();
        runApp.setFont(font);
        runApplication = new JButton("...");
        runApplication.setFont(font);
        cancel = new JButton("Cancel");
        cancel.setFont(font);
        ctime = new JLabel("Current time");
        ctime.setForeground(Color.blue);
        ctime.setBackground(new Color(236, 236, 236));
        ctime.setFont(font);
        ctime.setText("Current time");
        p = new JPanel();
        p.setBackground(new Color(236, 236, 236));
        // With no layout manager, each component's bounds from addComponent are its final place;
        // several rows share the slot at y 64 and only the one for the current id is visible.
        p.setLayout(null);
        addComponent(p, lab1, 8, 8, 40, 20);
        addComponent(p, p1, 80, 8, 160, 20);
        addComponent(p, downArrow, 238, 8, 20, 20);
        addComponent(p, lab2, 8, 36, 50, 20);
        addComponent(p, action, 80, 36, 240, 22);
        addComponent(p, alarm, 320, 36, 40, 22);
        addComponent(p, shutdown, 20, 80, 350, 20);
        addComponent(p, shutdown1, 33, 98, 300, 20);
        addComponent(p, Rapp, 8, 64, 70, 20);
        addComponent(p, runApp, 82, 64, 240, 20);
        addComponent(p, runApplication, 330, 64, 20, 20);
        addComponent(p, openWeb, 8, 64, 50, 20);
        addComponent(p, web, 82, 64, 285, 20);
        addComponent(p, lab3, 8, 64, 50, 20);
        addComponent(p, title, 82, 64, 285, 20);
        addComponent(p, lab4, 8, 92, 50, 20);
        addComponent(p, spane, 82, 92, 285, 100);
        addComponent(p, repeat, 8, 205, 200, 20);
        addComponent(p, ok, 210, 200, 80, 32);
        addComponent(p, ctime, 270, 10, 90, 15);
        addComponent(p, cancel, 290, 200, 80, 32);
        // Runs before any listener is added, so the setSelectedIndex call inside setVisible fires
        // nothing the first time through.
        setDateBackground();
        setVisible();
        p1.repeat = _repeat;
        if (_repeat) {
            ctime.setVisible(false);
        }
        frame.add(p);
        // Offsets the window by a random 0 to 99 pixels; for example, nextDouble 0.376 gives dval
        // 37.6, truncated to 37, which puts the window at 163, 213.
        Random r = new Random();
        double dval = (r.nextDouble() * 100);       
        frame.setBounds(200 - (int) dval, 250 - (int) dval, 380, 265);
        frame.setVisible(true);
        // The button is visible only for ids 1 and 2, so the else branch serves "Remind user" and
        // asks the main interface to open its user selection.
        runApplication.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (id == 2) {
                    FileDialog c = new FileDialog(frame, "Choose a file", FileDialog.LOAD);
                    c.setVisible(true);
                    String fname = c.getFile();
                    // getFile returns null when the dialog is cancelled, and the application field
                    // then keeps its old text.
                    if (fname != null) {
                        runApp.setText(c.getDirectory() + fname);
                    }
                } else {
                    accessMain.mailSend("RMD", "Select users - Reminder - OMessenger");
                }
            }
        });
        // Swing fires this for both the deselected and the selected item, so each branch runs
        // twice per change; that is harmless because the branch only sets fixed state.
        action.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                switch (action.getSelectedIndex()) {
                    case 0:
                        id = 0;
                        alarm.setIcon(img);
                        title.setBounds(82, 64, 285, 20);
                        title.setEditable(true);
                        // Switching action always starts the title empty, so a user list or title
                        // from another action is not carried over.
                        title.setText("");
                        lab3.setVisible(true);
                        title.setVisible(true);
                        lab4.setVisible(true);
                        spane.setVisible(true);
                        openWeb.setVisible(false);
                        web.setVisible(false);
                        shutdown.setVisible(false);
                        shutdown1.setVisible(false);
                        Rapp.setVisible(false);
                        runApp.setVisible(false);
                        runApplication.setVisible(false);
                        break;
                    case 1:
                        id = 1;
                        alarm.setIcon(img6);
                        title.setBounds(82, 64, 240, 20);
                        title.setText("");
                        title.setEditable(false);
                        lab3.setVisible(true);
                        title.setVisible(true);
                        lab4.setVisible(true);
                        spane.setVisible(true);
                        openWeb.setVisible(false);
                        web.setVisible(false);
                        shutdown.setVisible(false);
                        shutdown1.setVisible(false);
                        Rapp.setVisible(false);
                        runApp.setVisible(false);
                        runApplication.setVisible(true);
                        break;
                    case 2:
                        id = 2;
                        alarm.setIcon(img3);
                        Rapp.setVisible(true);
                        runApp.setVisible(true);
                        runApplication.setVisible(true);
                        lab3.setVisible(false);
                        title.setVisible(false);
                        lab4.setVisible(false);
                        spane.setVisible(false);
                        shutdown.setVisible(false);
                        shutdown1.setVisible(false);
                        openWeb.setVisible(false);
                        web.setVisible(false);
                        break;
                    case 3:
                        id = 3;
                        alarm.setIcon(img2);
                        lab3.setVisible(false);
                        title.setVisible(false);
                        lab4.setVisible(false);
                        spane.setVisible(false);
                        shutdown.setVisible(false);
                        shutdown1.setVisible(false);
                        openWeb.setVisible(true);
                        web.setVisible(true);
                        Rapp.setVisible(false);
                        runApp.setVisible(false);
                        runApplication.setVisible(false);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        if (action.getSelectedIndex() == 4) {
                            shutdown.setText("This option automatically Log off your computer after");
                            id = 4;
                            alarm.setIcon(img4);
                        } else if (action.getSelectedIndex() == 5) {
                            shutdown.setText("This option automatically Shut down your computer after");
                            id = 5;
                            alarm.setIcon(img1);
                        } else {
                            shutdown.setText("This option automatically Reboot your computer after");
                            id = 6;
                            alarm.setIcon(img5);
                        }
                        lab3.setVisible(false);
                        title.setVisible(false);
                        lab4.setVisible(false);
                        spane.setVisible(false);
                        openWeb.setVisible(false);
                        web.setVisible(false);
                        shutdown.setVisible(true);
                        shutdown1.setVisible(true);
                        Rapp.setVisible(false);
                        runApp.setVisible(false);
                        runApplication.setVisible(false);
                        break;
                }
            }
        });
        // The hover underline and hand cursor make the label act like a link; a click reloads p1
        // with the present date and time.
        ctime.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                ctime.setText("<html><u>Current time</u></html>");
                ctime.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseClicked(MouseEvent me) {
                // getCurrentTime also overwrites the item field, so a later OpenFrame reuses this
                // current moment.
                p1.setIconItem(getCurrentTime());
                p1.setDate(false);
            }

            public void mouseExited(MouseEvent me) {
                ctime.setText("<html>Current time</html>");                
                ctime.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        // Cancel only hides the frame so that it can be reused, then notifies the main interface
        // through setNewReminder.
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                frame.setVisible(false);
                accessMain.setNewReminder();
            }
        });
        // Key code 27 is Escape; binding it in WHEN_IN_FOCUSED_WINDOW lets Escape anywhere in the
        // dialog act like Cancel.
        KeyStroke esc = KeyStroke.getKeyStroke(27, 0);
        cancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "escape");
        cancel.getActionMap().put("escape", new AbstractAction("escape") {
            public void actionPerformed(ActionEvent ae) {
                frame.setVisible(false);
                accessMain.setNewReminder();
            }
        });
        // Validates the fields for the current id, builds the record, saves it, updates the day
        // view and hides the dialog; ids 4 to 6 need no input and always pass the check.
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                boolean flag = false;
                switch (id) {
                    case 0:
                        if (title.getText().trim().equals("")) {
                            flag = true;
                            JOptionPane.showMessageDialog(frame, "Please fill title of the reminder !", "Title required", JOptionPane.INFORMATION_MESSAGE);
                            title.requestFocus();
                        }
                        break;
                    // flg stops the details check once the user list has already failed, so only
                    // one message appears per click.
                    case 1:
                        boolean flg = true;
                        if (title.getText().trim().equals("")) {
                            flag = true;
                            flg = false;
                            JOptionPane.showMessageDialog(frame, "Please select any one of the users!", "Users required", JOptionPane.INFORMATION_MESSAGE);
                            detail.requestFocus();
                        }
                        if (flg) {
                            if (detail.getText().trim().equals("")) {
                                flag = true;
                                JOptionPane.showMessageDialog(frame, "Please fill details to be send!", "Details required", JOptionPane.INFORMATION_MESSAGE);
                                detail.requestFocus();
                            }
                        }
                        break;
                    case 2:
                        if (runApp.getText().trim().equals("")) {
                            flag = true;
                            JOptionPane.showMessageDialog(frame, "Please fill title of the reminder !", "Title required", JOptionPane.INFORMATION_MESSAGE);
                            runApp.requestFocus();
                        }
                        break;
                    case 3:
                        if (web.getText().trim().equals("")) {
                            flag = true;
                            JOptionPane.showMessageDialog(frame, "Please specify any website address!", "Website Address required", JOptionPane.INFORMATION_MESSAGE);
                            web.requestFocus();
                        }
                        break;
                }
                // Any failed check leaves the dialog open, and registered, with the field focused,
                // and nothing is saved.
                if (!flag) {
                    // Today's day, short month name and year, used later to mark the new panel as
                    // today's.
                    Date dateobj = new Date();
                    String cdate = new SimpleDateFormat("dd").format(dateobj);
                    String cmonth = new SimpleDateFormat("MMM").format(dateobj);
                    String cyear = new SimpleDateFormat("yyyy").format(dateobj);

                    // The day, month, year, hour and minute fields are read as text; the day and
                    // year text goes into the key unchanged, while the hour and minute are parsed
                    // as integers.
                    String _date = p1.date.getText().trim();
                    String _month = p1.month.getText().trim();
                    String _year = p1.year.getText().trim();
                    String am = p1.am.getText().trim();

                    // m is used as the Calendar month here; one is added to it later for the key.
                    int m = new MonthCalculation().getMonth(_month);
                    int am_pm = Calendar.AM;
                    int hour = Integer.parseInt(p1.hour.getText().trim());
                    int rhour = 0;
                    int min = Integer.parseInt(p1.minute.getText().trim());

                    if (am.equalsIgnoreCase("PM")) {
                        am_pm = Calendar.PM;
                    }
                    GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(_year), m, Integer.parseInt(_date), hour, min);
                    gc.set(Calendar.AM_PM, am_pm);
                    GregorianCalendar gc1 = new GregorianCalendar();
                    // The reminder is saved only if it lies after now; a time exactly equal to now
                    // matches neither branch, and the dialog stays open with no message.
                    if (gc.after(gc1)) {
                        String t = title.getText().trim();
                        String _detail = detail.getText().trim();
                        // Pads the month to two digits for the key: m 8 becomes 9 and gives "09",
                        // while m 9 becomes 10 and gives "10".
                        m = m + 1;
                        String month_ = String.valueOf(m);
                        if (m <= 9) {
                            month_ = "0" + m;
                        }
                        // The key has the form MM/day/year hh:mm:00 followed by AM or PM, with the
                        // day, year, hour, minute and AM/PM text taken as typed.
                        String rkey = month_ + "/" + _date + "/" + _year + " " + p1.hour.getText().trim() + ":";
                        rkey = rkey + p1.minute.getText().trim() + ":00" + " " + am;
                        // Each record starts with a separator after the key, then holds these
                        // slots: title, details, user names, application or website, action id,
                        // and user ids; the repeat flag and a trailing "0" are added after the
                        // switch.
                        String info = "";
                        String seperator = accessMain.getReminderSeparator();
                        switch (id) {
                            case 0:
                                info = seperator + t + seperator + _detail + seperator + seperator + seperator + "0" + seperator + seperator;
                                break;
                            case 1:
                                // Drops the final ';' from userid, so "a;b;" is stored as "a;b".
                                String temp = userid.substring(0, userid.length() - 1);
                                info = seperator + "" + seperator + _detail + seperator + t + seperator + seperator + "1" + seperator + temp + seperator;
                                break;
                            case 2:
                                info = seperator + "" + seperator + seperator + seperator + runApp.getText().trim() + seperator + "2" + seperator + seperator;
                                break;
                            case 3:
                                info = seperator + "" + seperator + seperator + seperator + web.getText().trim() + seperator + "3" + seperator + seperator;
                                break;
                            case 4:
                                info = seperator + "" + seperator + seperator + seperator + seperator + "4" + seperator + seperator;
                                break;
                            case 5:
                                info = seperator + "" + seperator + seperator + seperator + seperator + "5" + seperator + seperator;
                                break;
                            case 6:
                                info = seperator + "" + seperator + seperator + seperator + seperator + "6" + seperator + seperator;
                                break;
                        }
                        String rp = "0";
                        if (repeat.isSelected()) {
                            rp = "1";
                        }
                        info = info + rp + seperator + "0";
//                        Write the reminder details to the file.
                        try (FileOutputStream fout = new FileOutputStream(GlobalVar.group_path.trim() + "OM004.dat", true)) {
                            // Appends one line per reminder; if the write fails, the handler
                            // returns before the in-memory table or the panels change, and the
                            // dialog stays open.
                            fout.write((rkey + info + "\n").getBytes());
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(frame, "The reminder could not be saved.", "OMessenger", JOptionPane.ERROR_MESSAGE);
                            return;
                        }             
//                        store the key and value pair in the reminder hash table
                        GlobalVar.rmd.put(rkey, info);
                        // Converts the hour to 24-hour form; in the AM branch 12 AM becomes 0 and
                        // other hours stay as they are, and PM hours go through getRailwayTime.
                        if (am.equalsIgnoreCase("PM")) {
                            rhour = new MonthCalculation().getRailwayTime(hour);
                        } else {                          
                            if (hour == 12) {
                                rhour = 0;
                            } else {
                                rhour = hour;
                            }
                        }
                        // The arithmetic runs before the string concatenation, so 9:05 AM gives
                        // 9*60+5 = 545 and the key is "545", the minute of the day that indexes
                        // the reminder map.
                        String key = rhour * 60 + min + "";
                        // The reminder's date in the same MM/day/year form as the date the main
                        // view shows, so the two can be compared as strings.
                        String current_date = month_ + "/" + _date + "/" + _year;

                        String month = accessMain.getReminderMonth();
                        String date = accessMain.getReminderDate();
                        String year = accessMain.getReminderYear();
                        String current_date_ = month + "/" + date + "/" + year;
//                        Get the ReminderMap from the main class through interface
                        HashMap reminderMap = accessMain.getReminderMap();
//                        If the Key is already exists then
                        if (reminderMap.containsKey(key)) {
//                            Get the object of TimePanel previousColumn which is corresponding to the previous details
                            TimePanel previousColumn = (TimePanel) reminderMap.get(timePanelKey);
//                            Compare the previous key after selecting the time edit option
                            if (previousColumn != null && !previousColumn.key.trim().equalsIgnoreCase(rkey.trim())) {
//                               If not matches remove the previous reminder attributes from the previousColumn object
                                previousColumn.removeAlert();
//                               Remove the key and details from the rmd hash table;
                                GlobalVar.rmd.remove(previousColumn.key.trim());
//                               Then remove the details from the reminder file
                                accessMain.removeReminderFromFile(previousColumn.key.trim());
                            }
//                           Only update the panel if the reminder falls on the displayed date
                            if (current_date.trim().equalsIgnoreCase(current_date_)) {
                                // The minute already has a panel, so its id and alert text are
                                // replaced instead of a second panel being created.
                                TimePanel obj = (TimePanel) reminderMap.get(key);
                                switch (id) {
                                    case 0:
                                        obj.id = 0;
                                        obj.setAlert(t);
                                        break;
                                    case 1:
                                        obj.id = 1;
                                        obj.setAlert(_detail);
                                        break;
                                    case 2:
                                        obj.id = id;
                                        obj.setAlert(runApp.getText().trim());
                                        break;
                                    case 3:
                                        obj.id = id;
                                        obj.setAlert(web.getText().trim());
                                        break;
                                    case 4:
                                        obj.id = id;
                                        obj.setAlert("Log off computer");
                                        break;
                                    case 5:
                                        obj.id = 5;
                                        obj.setAlert("Shut down computer");
                                        break;
                                    case 6:
                                        obj.id = 6;
                                        obj.setAlert("Reboot computer");
                                        break;
                                }
                            }
                        }else{//If the key does not exist yet, create a new panel
//                            Get the object of TimePanel previousColumn which is corresponding to the clicked timePanel
                            TimePanel previousColumn = (TimePanel) reminderMap.get(timePanelKey);
//                            Compare the previous key after selecting the time edit option
                            if (previousColumn != null && !previousColumn.key.trim().equalsIgnoreCase(rkey.trim())) {
//                               If not matches remove the previous reminder attributes from the previousColumn object
                                previousColumn.removeAlert();
//                               Remove the key and details from the rmd hash table;
                                GlobalVar.rmd.remove(previousColumn.key.trim());
//                               Then remove the details from the reminder file
                                accessMain.removeReminderFromFile(previousColumn.key.trim());
                            }
                            // Builds the minute label with leading spaces and two digits: min 5
                            // gives "      05 ", and min 42 gives "      42 ".
                            String label = "";
                            if (min <= 9) {
                                label = "      0" + min + " ";
                            } else {
                                label = "      " + min + " ";
                            }
                            // The new panel is flagged as today's when its day, month name
                            // (compared ignoring case) and year match the current date.
                            boolean todayFlag = false;
                            if (cdate.equals(_date) && cmonth.equalsIgnoreCase(_month) && cyear.equals(_year)) {
                                todayFlag = true;
                            }
                            // A panel is created only when the reminder falls on the date the main
                            // view shows; for other dates the file and GlobalVar.rmd already hold
                            // it.
                            if (current_date.trim().equalsIgnoreCase(current_date_)) {
                                TimePanel tp = null;
                                switch (id) {
                                    case 0:
                                        tp = new TimePanel(label, hour, rhour, min, todayFlag, _date, _month, _year, am, 0, accessMain);
                                        tp.setAlert(t);
                                        break;
                                    case 1:
                                        tp = new TimePanel(label, hour, rhour, min, todayFlag, _date, _month, _year, am, 1, accessMain);
                                        tp.setAlert(_detail);
                                        break;
                                    case 2:
                                        tp = new TimePanel(label, hour, rhour, min, todayFlag, _date, _month, _year, am, 2, accessMain);
                                        tp.setAlert(runApp.getText().trim());
                                        break;
                                    case 3:
                                        tp = new TimePanel(label, hour, rhour, min, todayFlag, _date, _month, _year, am, 3, accessMain);
                                        tp.setAlert(web.getText().trim());
                                        break;
                                    case 4:
                                        tp = new TimePanel(label, hour, rhour, min, todayFlag, _date, _month, _year, am, 4, accessMain);
                                        tp.setAlert("Log off computer");
                                        break;
                                    case 5:
                                        tp = new TimePanel(label, hour, rhour, min, todayFlag, _date, _month, _year, am, 5, accessMain);
                                        tp.setAlert("Shut down computer");
                                        break;
                                    case 6:
                                        tp = new TimePanel(label, hour, rhour, min, todayFlag, _date, _month, _year, am, 6, accessMain);
                                        tp.setAlert("Reboot computer");
                                        break;
                                }
                               // Registers the new panel under its minute key and asks the main
                               // interface to redraw the reminder list.
                               accessMain.putReminderMap(key, tp);
                               accessMain.refreshReminder(false);
                            }
                        }
                        // Reached only after a successful save, so a failed check or a past time
                        // keeps the dialog open.
                        frame.setVisible(false);
                        accessMain.setNewReminder();
                    } else if (gc.before(gc1)) {
                        // Moves focus back to the date fields so the user can correct the past
                        // date.
                        JOptionPane.showMessageDialog(frame, "You can't add a reminder to the past.", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
                        p1.month.requestFocus();
                    }
                }
            }
        });
        // The picker opens only for one-time reminders, because a repeating reminder has no date
        // to choose.
        downArrow.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if (!_repeat) {
                    // A new picker is built on every click and placed 25 pixels below p1's screen
                    // position.
                    dPicker = new DatePicker(p1, accessMain);
                    int x = p1.getLocationOnScreen().x;
                    int y = p1.getLocationOnScreen().y;
                    dPicker.setBounds(x, y + 25, 200, 190);
                    dPicker.setVisible(true);
                }
            }

            public void mouseEntered(MouseEvent me) {
                downArrow.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent me) {
                downArrow.setCursor(Cursor.getDefaultCursor());
            }
        });
        // Closing the window also hides any open date picker; dPicker is never null here because
        // form() creates it before this listener is added.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                dPicker.setVisible(false);
                accessMain.setNewReminder();
            }
        });
    }

    /**
     * Rebuilds both the display names and userid from the chosen entries, and always clears userid
     * first so that earlier picks are not kept.
     */
    public void setNames(ArrayList name) {
        String names = "";
        userid = "";
        try {
            // Each entry gets its own try, so an entry that throws is skipped and the loop moves
            // on to the next.
            for (int i = 0; i < name.size(); i++) {
                try {
                    String dname = name.get(i).toString().trim();
                    int pos = dname.indexOf("^S#");
                    if (pos == -1) {
                        // An entry without the "^S#" marker is split on '^'; its second token is
                        // the key used to look up the user's port and display name in
                        // SendUserDetail.user_list.
                        StringTokenizer token = new StringTokenizer(dname, "^");
                        token.nextToken();
                        String user_key = token.nextToken().trim();
                        UserRecord user_obj = SendUserDetail.user_list.get(user_key);                        
                        // The id format depends on the server mode: with SERVER_ID 1 it is
                        // key:port, and otherwise it is the key prefixed with K.
                        if (GlobalVar.SERVER_ID == 1) {
                            userid += user_key + ":" + user_obj.PORT + ";";
                        } else {
                            userid += "K" + user_key + ";";
                        }
                        String displayName = user_obj.DNAME;
                        names += displayName + ";";
                    } else {
                        userid += dname.substring(pos + 3, dname.length()).trim() + ";";
                        names += dname.substring(0, pos) + ";";
                    }
                } catch (Exception e) {
                }
            }
            // Drops the last ';', so "A;B;" shows as "A;B". With no names the substring throws and
            // the title stays empty, like the cleared userid.
            title.setText("");
            String str = names.substring(0, names.length() - 1);
            title.setText(str);
        } catch (Exception e) {
        }
    }

    /**
     * Greys out the date and time fields to match the panel colour and locks the day, year, hour
     * and minute fields while the reminder repeats; otherwise the fields are white and editable.
     */
    void setDateBackground() {
        if (_repeat) {
            p1.setBackground(new Color(236, 236, 236));
            p1.month.setBackground(new Color(236, 236, 236));
            p1.date.setBackground(new Color(236, 236, 236));
            p1.year.setBackground(new Color(236, 236, 236));
            p1.hour.setBackground(new Color(236, 236, 236));
            p1.minute.setBackground(new Color(236, 236, 236));
            p1.am.setBackground(new Color(236, 236, 236));
            p1.date.setEditable(false);
            p1.year.setEditable(false);
            p1.hour.setEditable(false);
            p1.minute.setEditable(false);
        } else {
            p1.setBackground(Color.white);
            p1.month.setBackground(Color.white);
            p1.date.setBackground(Color.white);
            p1.year.setBackground(Color.white);
            p1.hour.setBackground(Color.white);
            p1.minute.setBackground(Color.white);
            p1.am.setBackground(Color.white);
            p1.date.setEditable(true);
            p1.year.setEditable(true);
            p1.hour.setEditable(true);
            p1.minute.setEditable(true);
        }
    }

    /**
     * All parts come from one Date object, so the month, day, hour and minute stay consistent even
     * if the clock ticks during formatting; the hour uses the 12-hour hh pattern together with the
     * AM/PM marker.
     */
    IconItem getCurrentTime() {
        Date dateObj = new Date();
        String month = new SimpleDateFormat("MMM").format(dateObj);
        String date = new SimpleDateFormat("dd").format(dateObj);
        String year = new SimpleDateFormat("yyyy").format(dateObj);
        String hour = new SimpleDateFormat("hh").format(dateObj);
        String minute = new SimpleDateFormat("mm").format(dateObj);
        String am = new SimpleDateFormat("a").format(dateObj);
        // Stores the result in the item field as well as returning it, which setItem and the
        // current-time link both depend on.
        item = new IconItem(month, date, year, hour, minute, am);
        return item;
    }

    /**
     * Sets fixed bounds before adding the component, which is needed because the panel has no
     * layout manager to place it.
     */
    private void addComponent(Container container, Component c, int x, int y,
            int width, int height) {
        c.setBounds(x, y, width, height);
        container.add(c);
    }
}

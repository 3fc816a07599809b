/*
 * Shows a reminder's date and time as a row of text fields that the user changes mostly with arrow
 * keys. The constructor fills the fields from an IconItem, places them at fixed pixel positions
 * and attaches a shared focus listener and one key listener per field; setDate later reloads them
 * from the current IconItem. In every key listener Left and Right move focus around the ring
 * month, date, year, hour, minute, am, while Up and Down step the value, for most fields by
 * rebuilding a GregorianCalendar from the field texts. With top set only a numeric date is shown
 * and each change goes to MainInterface through setColumn; with repeat set the listeners do
 * nothing.
 */
package reminder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import mainPage.MainInterface;

// Note : default access is also used
public class ModifyDateAndTime extends JPanel {

    // for serializability

    static final long serialVersionUID = 25L;

    // Objects initialize in this file

    public JTextField date;

    public JTextField year;

    public JTextField hour;

    public JTextField minute;

    /**
     * Holds AM or PM; it is never editable, so it changes only through amListener, setDate or the
     * hour and minute listeners.
     */
    public JTextField am;

    /**
     * In top mode holds a two-digit month number that the listeners parse with Integer.parseInt
     * and decrement to the zero-based form GregorianCalendar expects; otherwise it holds a
     * three-letter name that MonthCalculation.getMonth turns into the same zero-based number, so
     * the IconItem must supply the form that matches top.
     */
    public JTextField month;

    JLabel seperate;

    JLabel seperate1;

    Font font;

    IconItem iconObj; // icon oject which contains date and time informatin

    /**
     * When true, the focus highlight and all key handlers do nothing, so typing is not filtered
     * and arrow keys neither step values nor move focus.
     */
    boolean repeat;

    /**
     * When true, the panel shows only month, day and year with a numeric month, keeps those fields
     * read-only, and reports each stepped date to MainInterface through setColumn.
     */
    boolean top;

    int id = 0;

    // access to the main interface to set the reminder date

    private MainInterface accessMain;

    void setID(int id) {
        this.id = id;
    }

    /**
     * Copies the IconItem values back into the fields, so it must follow setIconItem when the
     * source changes; with calc true the hour, minute and am fields keep their current text.
     */
    public void setDate(boolean calc) {

        // calc is for calculation only

        // if calc is true, It sets only month,date and year

        // Otherwise, it sets month, date, year, hour, minute and am/pm

        month.setText(iconObj.getMonth());
        date.setText(iconObj.getDate());
        year.setText(iconObj.getYear());

        if (!calc) {
            hour.setText(iconObj.getHour());
            minute.setText(iconObj.getMinute());
            am.setText(iconObj.getAm());
        }

        month.requestFocus();

    }

    /**
     * Only stores the reference; the fields show the new values after the next setDate call.
     */
    public void setIconItem(IconItem obj) {

        this.iconObj = obj;

    }

    // for changing background color
    FocusListener fl = new FocusListener() {

        // Focused fields turn light blue and return to white on focus loss; with repeat set the
        // background is left as it is.
        public void focusGained(FocusEvent fe) {
            if (!repeat) fe.getComponent().setBackground(new Color(181, 213, 255));

        }

        public void focusLost(FocusEvent fe) {
            if (!repeat) fe.getComponent().setBackground(Color.white);

        }

    };

    /**
     * Date field: typed input is limited to digits, Up and Down move one calendar day, Left and
     * Right move focus to month and year.
     */
    KeyAdapter dateListener = new KeyAdapter() {

        public void keyTyped(KeyEvent ke) {

            // Only two digits are allowed. When a third digit
            // is entered, it is consumed.

            if (!repeat) {

                char ch;
                ch = ke.getKeyChar();

                try {
                    // Parsing the single character succeeds only for a digit, so letters,
                    // punctuation and control characters fall to the catch branch.
                    Integer.parseInt(ch + "");

                    String s = date.getText().trim();

                    // The length is taken before the new character is inserted, so once the field
                    // holds two characters every further digit is dropped.
                    if (s.length() >= 2) {

                        ke.consume();
                    }
                } catch (NumberFormatException ex) {

                    // non digit characters are consumed

                    ke.consume();

                }
            }
        }

        public void keyPressed(KeyEvent ke) {


            if (!repeat) {
                int code;

                code = ke.getKeyCode();

                if (code == KeyEvent.VK_LEFT) { // if user pressed left
                    // arrow key, then focus
                    // is set in month
                    month.requestFocus();

                } else if (code == KeyEvent.VK_UP) {

                    // get next date; months are zero based

                    int m;
                    // A numeric month is 1-12 in the field and 0-11 for GregorianCalendar, hence
                    // the decrement; a month name goes through MonthCalculation instead, where an
                    // unknown name yields 0.
                    if (top) {
                        m = Integer.parseInt(month.getText().trim());

                        m--;

                    } else {

                        m = new MonthCalculation().getMonth(month.getText().trim());

                    }

                    // Field texts are parsed unchecked, so an empty or non-numeric day or year
                    // makes parseInt throw NumberFormatException out of the handler before any
                    // field is rewritten.
                    int d = Integer.parseInt(date.getText().trim());

                    int y = Integer.parseInt(year.getText().trim());

                    GregorianCalendar gc = new GregorianCalendar(y, m, d);

                    Date dateobj = gc.getTime();
                    // One calendar day is added. Month and year ends roll over: the 31st
                    // of a 31-day month becomes the 1st of the next month.
                    gc.add(GregorianCalendar.DATE, 1);
                    dateobj = gc.getTime(); // add one day to
                    // date

                    // now this is the next date

                    date.setText(new SimpleDateFormat("dd")
                            .format(dateobj));

                    // Year is rewritten too because stepping past the end of December changes it,
                    // e.g. 31 Dec 2024 becomes 01 Jan 2025.
                    year.setText(new SimpleDateFormat("yyyy")
                            .format(dateobj));

                    // Top mode writes the month back as two digits and passes the new date to
                    // setColumn; otherwise the month is written with the MMM pattern, the form
                    // getMonth reads back.
                    if (top) {
                        month.setText(new SimpleDateFormat("MM")
                                .format(dateobj));

                        setColumn(dateobj);

                    } else {
                        month.setText(new SimpleDateFormat("MMM").format(dateobj));

                    }

                    date.requestFocus();

                } else if (code == KeyEvent.VK_RIGHT) {
                    year.requestFocus();

                } else if (code == KeyEvent.VK_DOWN) {

                    // get previous date

                    int m;
                    if (top) {
                        m = Integer.parseInt(month.getText().trim());

                        m--;

                    } else {

                        m = new MonthCalculation().getMonth(month.getText().trim());

                    }

                    int d = Integer.parseInt(date.getText().trim());
                    int y = Integer.parseInt(year.getText().trim());

                    GregorianCalendar gc = new GregorianCalendar(y, m, d);

                    Date dateobj = gc.getTime();

                    // gc1 holds the current date and time and sets the lower bound for stepping
                    // back.
                    GregorianCalendar gc1 = new GregorianCalendar();

                    int cdate = gc1.get(GregorianCalendar.DATE);
                    int cmonth = gc1.get(GregorianCalendar.MONTH);
                    int cyear = gc1.get(GregorianCalendar.YEAR);

                    gc.add(GregorianCalendar.DATE, -1);
                    dateobj = gc.getTime(); // subtract one day

                    gc.setTime(dateobj);

                    // The new day's fields are read back for the test below: gc sits at midnight,
                    // so after(gc1) holds only for days later than today, and the second test
                    // admits today itself; e.g. with today 10 Mar, an entry of 11 Mar steps to 10
                    // Mar but 10 Mar does not step to 9 Mar.
                    m = gc.get(GregorianCalendar.MONTH);
                    d = gc.get(GregorianCalendar.DATE);
                    y = gc.get(GregorianCalendar.YEAR);

                    // if the date is after current date, then set the date
                    // otherwise, don't.

                    if (gc.after(gc1) || (cdate == d && cmonth == m && cyear == y)) {

                        date.setText(new SimpleDateFormat("dd")
                                .format(dateobj));

                        year.setText(new SimpleDateFormat("yyyy")
                                .format(dateobj));

                        if (top) {
                            month.setText(new SimpleDateFormat("MM")
                                    .format(dateobj));

                            setColumn(dateobj);

                        } else
                            month.setText(new SimpleDateFormat("MMM")
                                    .format(dateobj));
                    }

                    date.requestFocus();
                }
            }

        }

    };

    /**
     * Month field: it is never editable, so only keys act here; Up and Down move one month keeping
     * the day number, and Left wraps focus round to am.
     */
    KeyAdapter monthListener = new KeyAdapter() {

        public void keyPressed(KeyEvent ke) {
            if (!repeat) {

                int code = ke.getKeyCode();

                if (code == KeyEvent.VK_LEFT) {

                    am.requestFocus();

                } else if (code == KeyEvent.VK_UP) {

                    // get next month and its date

                    int m;
                    if (top) {
                        m = Integer.parseInt(month.getText().trim());

                        m--;

                    } else
                        m = new MonthCalculation().getMonth(month.getText().trim());

                    int d = Integer.parseInt(date.getText().trim());

                    int y = Integer.parseInt(year.getText().trim());

                    // Passing m + 1 lets the lenient calendar carry overflow: 15 Dec 2024 (m = 11)
                    // becomes 15 Jan 2025, and 31 Jan 2023 asks for 31 Feb, which normalises to 03
                    // Mar 2023, so the day field can change as well.
                    GregorianCalendar gc = new GregorianCalendar(y, m + 1, d);

                    Date dateobj = gc.getTime();

                    date.setText(new SimpleDateFormat("dd")
                            .format(dateobj));

                    year.setText(new SimpleDateFormat("yyyy")
                            .format(dateobj));

                    if (top) {
                        month.setText(new SimpleDateFormat("MM")
                                .format(dateobj));

                        setColumn(dateobj);

                    } else
                        month.setText(new SimpleDateFormat("MMM").format(dateobj));
                } else if (code == KeyEvent.VK_RIGHT) {

                    date.requestFocus();
                } else if (code == KeyEvent.VK_DOWN) {

                    // get previous month and its date

                    int m;
                    if (top) {
                        m = Integer.parseInt(month.getText().trim());

                        m--;

                    } else
                        m = new MonthCalculation().getMonth(month.getText().trim());

                    int d = Integer.parseInt(date.getText().trim());
                    int y = Integer.parseInt(year.getText().trim());

                    // For January m - 1 is -1, which the calendar turns into December of the
                    // previous year, e.g. 10 Jan 2025 becomes 10 Dec 2024; as in the Up branch, a
                    // day missing from the target month carries into the next month.
                    GregorianCalendar gc = new GregorianCalendar(y, m - 1, d);

                    Date dateobj = gc.getTime();

                    GregorianCalendar gc1 = new GregorianCalendar();

                    // The test uses the month shown before the step: with the current month March
                    // (cmonth = 2) an April entry steps back to March, but a March entry stays
                    // since 2 > 2 fails; an entry whose year differs from the current year always
                    // steps.
                    int cmonth = gc1.get(GregorianCalendar.MONTH);
                    int cyear = gc1.get(GregorianCalendar.YEAR);

                    // only go back if m is after the current month
                    // or in another year

                    if (m > cmonth || y != cyear) {

                        date.setText(new SimpleDateFormat("dd")
                                .format(dateobj));

                        year.setText(new SimpleDateFormat("yyyy")
                                .format(dateobj));

                        if (top) {
                            month.setText(new SimpleDateFormat("MM")
                                    .format(dateobj));

                            setColumn(dateobj);

                        } else
                            month.setText(new SimpleDateFormat("MMM").format(dateobj));
                    }

                }

            }

        }

    };

    /**
     * Year field: typed input is limited to four digits, Up and Down change the year by one, Left
     * and Right move focus to date and hour.
     */
    KeyAdapter yearListener = new KeyAdapter() {

        public void keyTyped(KeyEvent ke) {
            // works like dateListener, but allows four digits
            if (!repeat) {

                char ch;
                ch = ke.getKeyChar();

                try {

                    Integer.parseInt(ch + "");

                    String s = year.getText().trim();

                    // As in dateListener, the length is checked before insertion, so a fifth digit
                    // is dropped.
                    if (s.length() >= 4) {

                        ke.consume();
                    }

                } catch (NumberFormatException ex) {

                    ke.consume();

                }
            }
        }

        public void keyPressed(KeyEvent ke) {
            if (!repeat) {

                int code;

                code = ke.getKeyCode();

                if (code == KeyEvent.VK_LEFT) {
                    date.requestFocus();

                } else if (code == KeyEvent.VK_UP) {

                    int y;

                    // Up adds one year and rewrites only the year field; in top mode the shown
                    // month and day with the new year are then sent to setColumn, e.g. 05/20/2024
                    // becomes 05/20/2025.
                    y = Integer.parseInt(year.getText().trim());

                    y++;

                    year.setText(y + "");

                    if (top) {
                        int m = Integer
                                .parseInt(month.getText().trim());

                        int d = Integer.parseInt(date.getText().trim());

                        m--;

                        GregorianCalendar gc = new GregorianCalendar(y, m, d);

                        setColumn(gc.getTime());

                    }

                    year.requestFocus();

                } else if (code == KeyEvent.VK_RIGHT) {

                    hour.requestFocus();

                } else if (code == KeyEvent.VK_DOWN) {

                    int y;

                    y = Integer.parseInt(year.getText().trim());

                    GregorianCalendar gc1 = new GregorianCalendar();

                    // The year only decreases while it differs from the current one, e.g. with the
                    // current year 2024 an entry of 2026 goes to 2025, then 2024, then stays.
                    int cyear = gc1.get(GregorianCalendar.YEAR);

                    // if cyear is equal to y, no change in year
                    // otherwise, decrease the year
                    if (cyear != y) {

                        y--;

                        year.setText(y + "");

                        if (top) {

                            // setColumn receives the month and day shown in the fields with the
                            // new year.
                            int m = Integer.parseInt(month.getText().trim()) - 1;

                            int d = Integer.parseInt(date.getText().trim());

                            setColumn(new GregorianCalendar(y, m, d).getTime());

                        }

                    }
                    year.requestFocus();

                }
            }

        }

    };

    /**
     * Hour field: typed input is limited to two digits, Up and Down move the time by one hour,
     * Left and Right move focus to year and minute. The month is always read as a name here,
     * matching the layout where hour is shown only when top is false.
     */
    KeyAdapter hourListener = new KeyAdapter() {

        public void keyTyped(KeyEvent ke) {
            // it works exactly as it did in dateListener. refer to dateListener.
            if (!repeat) {

                char ch;
                ch = ke.getKeyChar();

                try {

                    Integer.parseInt(ch + "");

                    String s = hour.getText().trim();

                    if (s.length() >= 2) {

                        ke.consume();
                    }
                } catch (NumberFormatException ex) {

                    ke.consume();

                }
            }
        }

        public void keyPressed(KeyEvent ke) {
            if (!repeat) {
                int code;

                code = ke.getKeyCode();

                if (code == KeyEvent.VK_LEFT) {

                    year.requestFocus();

                } else if (code == KeyEvent.VK_UP) {
                    // increase one hour

                    int m, d, y, h, min, i = 0;
                    String s;

                    // get month
                    m = new MonthCalculation().getMonth(month.getText().trim());

                    // get date
                    d = Integer.parseInt(date.getText().trim());

                    // get year
                    y = Integer.parseInt(year.getText().trim());

                    // get hour
                    h = Integer.parseInt(hour.getText().trim());

                    // get min
                    min = Integer.parseInt(minute.getText().trim());

                    // get am or pm
                    s = am.getText().trim();
                    // Only PM, in any case, sets the PM flag; any other text counts as AM.
                    if (s.equalsIgnoreCase("PM"))
                        i = 1;

                    // h % 12 turns 12 into 0, so once AM_PM is set 12 AM is midnight and 12 PM is
                    // noon; e.g. 12:30 PM plus one hour gives 01:30 PM, and 11:15 PM gives 12:15
                    // AM.
                    GregorianCalendar gc = new GregorianCalendar(y, m, d, h % 12, min);

                    gc.set(GregorianCalendar.AM_PM, i);

                    gc.add(GregorianCalendar.HOUR_OF_DAY, 1);

                    Date dateobj = gc.getTime();

                    // Only the hour, minute and am fields are written back, so the date fields
                    // keep their text when the step crosses midnight.
                    hour.setText(new java.text.SimpleDateFormat("hh")
                            .format(dateobj));

                    minute.setText(new java.text.SimpleDateFormat("mm")
                            .format(dateobj));

                    am.setText(new java.text.SimpleDateFormat("a")
                            .format(dateobj));

                } else if (code == KeyEvent.VK_RIGHT) {

                    minute.requestFocus();

                } else if (code == KeyEvent.VK_DOWN) {
                    // decrease one hour

                    int m, d, y, h, min, i = 0;
                    String s;

                    // get month
                    m = new MonthCalculation().getMonth(month.getText().trim());

                    // get date
                    d = Integer.parseInt(date.getText().trim());

                    // get year
                    y = Integer.parseInt(year.getText().trim());

                    // get hour
                    h = Integer.parseInt(hour.getText().trim());

                    // get min
                    min = Integer.parseInt(minute.getText().trim());

                    // get am or pm
                    s = am.getText().trim();
                    if (s.equalsIgnoreCase("PM"))
                        i = 1;

                    GregorianCalendar gc = new GregorianCalendar(y, m, d, h % 12, min);

                    gc.set(GregorianCalendar.AM_PM, i);

                    // Down mirrors Up: 12:10 AM minus one hour gives 11:10 PM, again without
                    // touching the date fields.
                    gc.add(GregorianCalendar.HOUR_OF_DAY, -1);

                    Date dateobj = gc.getTime();

                    hour.setText(new java.text.SimpleDateFormat("hh")
                            .format(dateobj));

                    minute.setText(new java.text.SimpleDateFormat("mm")
                            .format(dateobj));

                    am.setText(new java.text.SimpleDateFormat("a")
                            .format(dateobj));
                }
            }
        }

    };

    /**
     * Minute field: typed input is limited to two digits, Up and Down move the time by one minute
     * through the lenient calendar, Left and Right move focus to hour and am.
     */
    KeyAdapter minuteListener = new KeyAdapter() {

        public void keyTyped(KeyEvent ke) {
            // it works exactly as it did in dateListener. refer to dateListener.
            if (!repeat) {

                char ch;
                ch = ke.getKeyChar();

                try {

                    Integer.parseInt(ch + "");

                    String s = minute.getText().trim();

                    if (s.length() >= 2) {

                        ke.consume();
                    }
                } catch (NumberFormatException ex) {

                    ke.consume();

                }
            }
        }

        public void keyPressed(KeyEvent ke) {
            if (!repeat) {
                int code;

                code = ke.getKeyCode();

                if (code == KeyEvent.VK_LEFT) {
                    hour.requestFocus();

                } else if (code == KeyEvent.VK_UP) {
                    // increase one minute

                    int m, d, y, h, min, i = 0;
                    String s;

                    // get month
                    m = new MonthCalculation().getMonth(month.getText().trim());

                    // get date
                    d = Integer.parseInt(date.getText().trim());

                    // get year
                    y = Integer.parseInt(year.getText().trim());

                    // get hour
                    h = Integer.parseInt(hour.getText().trim());

                    // get min
                    min = Integer.parseInt(minute.getText().trim());

                    // get am or pm
                    s = am.getText().trim();
                    if (s.equalsIgnoreCase("PM"))
                        i = 1;

                    // min + 1 may be 60, which the calendar carries into the hour: 10:59 AM
                    // becomes 11:00 AM and 11:59 PM becomes 12:00 AM, with the date fields left as
                    // they are.
                    GregorianCalendar gc = new GregorianCalendar(y, m, d, h, min + 1);

                    gc.set(GregorianCalendar.AM_PM, i);

                    Date dateobj = gc.getTime();

                    hour.setText(new java.text.SimpleDateFormat("hh")
                            .format(dateobj));

                    minute.setText(new java.text.SimpleDateFormat("mm")
                            .format(dateobj));

                    am.setText(new java.text.SimpleDateFormat("a")
                            .format(dateobj));

                } else if (code == KeyEvent.VK_RIGHT) {
                    am.requestFocus();

                } else if (code == KeyEvent.VK_DOWN) {
                    // decrease one minute

                    int m, d, y, h, min, i = 0;
                    String s;

                    // get month
                    m = new MonthCalculation().getMonth(month.getText().trim());

                    // get date
                    d = Integer.parseInt(date.getText().trim());

                    // get year
                    y = Integer.parseInt(year.getText().trim());

                    // get hour
                    h = Integer.parseInt(hour.getText().trim());

                    // get min
                    min = Integer.parseInt(minute.getText().trim());

                    // get am or pm
                    s = am.getText().trim();
                    if (s.equalsIgnoreCase("PM"))
                        i = 1;

                    // A min - 1 of -1 borrows from the hour: 10:00 AM becomes 09:59 AM.
                    GregorianCalendar gc = new GregorianCalendar(y, m, d, h, min - 1);

                    gc.set(GregorianCalendar.AM_PM, i);

                    Date dateobj = gc.getTime();

                    hour.setText(new java.text.SimpleDateFormat("hh")
                            .format(dateobj));

                    minute.setText(new java.text.SimpleDateFormat("mm")
                            .format(dateobj));

                    am.setText(new java.text.SimpleDateFormat("a")
                            .format(dateobj));

                }
            }
        }

    };

    /**
     * Am field: Up and Down both toggle between AM and PM without changing hour or minute, Left
     * and Right move focus to minute and month.
     */
    KeyAdapter amListener = new KeyAdapter() {

        public void keyPressed(KeyEvent ke) {
            if (!repeat) {
                int code = ke.getKeyCode();

                if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN) {
                    String s = am.getText().trim();
                    // Any text other than AM, ignoring case, becomes AM.
                    if (s.equalsIgnoreCase("AM")) {
                        am.setText("PM");

                    } else
                        am.setText("AM");

                } else if (code == KeyEvent.VK_RIGHT) {
                    month.requestFocus();

                } else if (code == KeyEvent.VK_LEFT) {
                    minute.requestFocus();
                }
            }
        }

    };

    /**
     * Passes the date to MainInterface.setReminderDate, then calls setUserReminder with a first
     * argument of false when the date is later than now and true otherwise; only top-mode branches
     * call it.
     */
    private void setColumn(Date dateobj) {
        accessMain.setReminderDate(dateobj);

        if (dateobj.after(new Date()))
            accessMain.setUserReminder(false, false);
        else
            accessMain.setUserReminder(true, false);
    }

    /**
     * The IconItem must supply the month in the form top expects; repeat, top and accessMain are
     * stored before any listener is attached.
     */
    public ModifyDateAndTime(IconItem initialEntry, boolean repeat, boolean top, MainInterface accessMain) {

        iconObj = initialEntry;

        this.repeat = repeat;

        this.top = top;

        this.accessMain = accessMain;

        // initialize font, component and set layout
        font = new Font("Arial", Font.PLAIN, 13);

        // With no layout manager, every field is positioned only by the fixed pixel bounds given
        // to addComponent.
        setLayout(null);

        // month
        month = new JTextField(initialEntry.getMonth());

        month.setBorder(null);

        month.setFont(font);

        seperate = new JLabel(",");

        seperate.setFont(font);

        seperate1 = new JLabel(":");

        month.setText(initialEntry.getMonth());

        month.setEditable(false);

        // day
        date = new JTextField(initialEntry.getDate());

        date.setFont(font);

        date.setBorder(null);

        date.setText(initialEntry.getDate());

        // year
        year = new JTextField(initialEntry.getYear());

        year.setFont(font);

        year.setBorder(null);

        // hour
        hour = new JTextField(initialEntry.getHour());

        hour.setFont(font);

        hour.setBorder(null);

        // minute

        minute = new JTextField(initialEntry.getMinute());

        minute.setFont(font);

        minute.setBorder(null);

        am = new JTextField(initialEntry.getAm());

        am.setFont(font);

        am.setBorder(null);

        am.setEditable(false);

        setBorder(new BevelBorder(BevelBorder.LOWERED)); // lowered border

        setBackground(Color.white);

        // add each component in the frame
        if (top) {

            // In top mode month, date and year are all read-only, so only Up and Down change them;
            // the hour, minute and am fields are created but never added.
            month.setEditable(false);

            date.setEditable(false);

            year.setEditable(false);

            month.setBackground(Color.white);

            date.setBackground(Color.white);

            year.setBackground(Color.white);

            addComponent(this, month, 2, 2, 20, 17);

            // Both separator labels read "/" here, giving a month/day/year row.
            seperate.setText("/");

            addComponent(this, seperate, 23, 2, 7, 17);

            addComponent(this, date, 29, 2, 20, 17);

            seperate1.setText("/");

            addComponent(this, seperate1, 49, 2, 7, 17);

            addComponent(this, year, 54, 2, 32, 17);

        } else { // otherwise add all date and time elements

            // The full row shows month, day, a comma, year, hour, a colon, minute and am at fixed
            // x offsets from 2 to 137 pixels.
            addComponent(this, month, 2, 2, 25, 17);

            addComponent(this, date, 30, 2, 20, 17);

            addComponent(this, seperate, 48, 2, 10, 17);

            addComponent(this, year, 55, 2, 32, 17);

            addComponent(this, hour, 92, 2, 18, 17);

            addComponent(this, seperate1, 110, 2, 7, 17);

            addComponent(this, minute, 117, 2, 18, 17);

            addComponent(this, am, 137, 2, 18, 17);
        }

        // add listener
        date.addFocusListener(fl);

        // Listeners are attached to all six fields in both modes, including hour, minute and am
        // that top mode never adds to the panel; each handler returns early while repeat is true.
        month.addFocusListener(fl);

        year.addFocusListener(fl);

        hour.addFocusListener(fl);

        minute.addFocusListener(fl);

        am.addFocusListener(fl);

        date.addKeyListener(dateListener);

        month.addKeyListener(monthListener);

        year.addKeyListener(yearListener);

        hour.addKeyListener(hourListener);

        minute.addKeyListener(minuteListener);

        am.addKeyListener(amListener);

    }

    /**
     * Sets absolute bounds before adding, which the null layout relies on for the component to get
     * a size and appear.
     */
    private void addComponent(Container container, Component c, int x, int y,
                              int width, int height) {

        // purpose : to add a component in the JPanel at a specified position

        c.setBounds(x, y, width, height);

        container.add(c);

    }

    /**
     * Registers l on the date field only; a JTextField fires its action event when Enter is
     * pressed in it.
     */
    public void addActionListener(ActionListener l) {

        // purpose : forward action events of the date field

        date.addActionListener(l);

    }

}

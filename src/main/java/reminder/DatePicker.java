/*
 * Shows a pop-up month calendar from which the user picks today or a later day for a reminder. The
 * constructor builds three parts: a header with arrow buttons and a month label, a 7×7 grid of
 * weekday labels and 42 day buttons, and a Today label. It then draws the month of the chosen date
 * through setDate and refreshButtons. A day click turns the button's index into a date counted
 * from getFirstVisibleDate, passes it to the ModifyDateAndTime holder and, when its top flag is
 * set, to MainInterface, then hides the dialog. Month paging keeps its own state in cmonth, cyear
 * and flag, apart from chosenDate, and the dialog hides itself whenever it loses focus.
 */
package reminder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import mainPage.MainInterface;

/**
 * Listens to its own 42 day buttons, both for clicks and for mouse hover; the arrow buttons and
 * the Today label have their own anonymous listeners.
 */
public class DatePicker extends JDialog implements ActionListener, MouseListener {
    static final long serialVersionUID = 230L;

    // THE CHOSEN DATE AS A CALENDAR OBJECT.

    private Calendar chosenDate;
    // THE FIRST DAY OF THE WEEK.
    private int firstDayOfWeek;
    // AN ARRAY WITH THE WEEK DAYS IN DISPLAY ORDER.
    private int WEEK_DAYS[];

    /**
     * The 42 day cells, six weeks of seven, each named with its index, which actionPerformed reads
     * back as a day offset.
     */
    private JButton[] buttons;
    JLabel changeDate, today;
    JButton inc, dec;
    private JPanel p;
    /**
     * cmonth holds a zero-based Calendar month index in text form and cyear the paging year, while
     * currentMonth is the month the picker opened in, formatted the same way as the header's name
     * key.
     */
    private String cmonth, cyear, currentMonth;
    private int currentYear;
    private Color chosenDateButtonColor = Color.red;
    private Color chosenMonthButtonColor = Color.BLACK;
    /**
     * Days that fall outside the displayed month are drawn in the look-and-feel's shadow colour.
     */
    private Color chosenOtherButtonColor = UIManager.getColor("controlShadow");
    /**
     * Read by the arrow buttons, day clicks and setDateAndTime, but only the first constructor
     * assigns it.
     */
    ModifyDateAndTime dateAndTime;
    private MainInterface accessMain;

    private Font dateFont = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * Opens on the current moment and takes the top flag from the given holder. dateAndTime is
     * assigned only after the chained constructor returns, so nothing run during construction may
     * touch it.
     */
    public DatePicker(ModifyDateAndTime cdat, MainInterface accessMain) {
        this(Calendar.getInstance(), cdat.top, accessMain);
        dateAndTime = cdat;
    }

    // CONSTRUCTOR
    /**
     * @wbp.parser.constructor
     */
    public DatePicker(Calendar cal, boolean top, MainInterface accessMain) {
        // The caller's Calendar is kept rather than copied, so every later setDate and month step
        // changes that same object.
        chosenDate = cal;
        firstDayOfWeek = cal.getFirstDayOfWeek();
        WEEK_DAYS = new int[7];
        this.accessMain = accessMain;
        // CALCULATE THE WEEK DAYS.
        for (int i = 0; i < 7; i++) {
            // Rotates the seven weekday constants to start at firstDayOfWeek; with Monday (2)
            // first, i=5 gives (6%7)+1=7, Saturday, and i=6 gives (7%7)+1=1, Sunday.
            WEEK_DAYS[i] = ((firstDayOfWeek + i - 1) % 7) + 1;
        }

        setResizable(false);
        // Without a title bar, the window listener below is the only way the dialog closes when
        // the user clicks elsewhere.
        setUndecorated(true);
        // ****** CONTROL DEFINITION ********
        obj = new Date();
        String date = new SimpleDateFormat("MMMM yyyy").format(obj);
        changeDate = new JLabel(date, SwingConstants.CENTER);
        // "MM" is one-based, so read as a zero-based Calendar month it already points at the month
        // after today's; in March, "03" makes the first forward step show April.
        cmonth = new SimpleDateFormat("MM").format(obj);
        String key = "";
        if (top) {
            currentMonth = new SimpleDateFormat("MM").format(obj);
            key = new SimpleDateFormat("MM:yyyy").format(obj);
        } else {
            currentMonth = new SimpleDateFormat("MMM").format(obj);
            key = new SimpleDateFormat("MMM:yyyy").format(obj);
        }
        cyear = new SimpleDateFormat("yyyy").format(obj);
        currentYear = Integer.parseInt(cyear);
        // The label's name carries a "month:year" key in the same format as currentMonth, and
        // refreshButtons splits it on the colon to decide whether to highlight the chosen day.
        changeDate.setName(key);
        inc = new JButton(new ImageIcon(getClass().getResource(
                "/Image/Reminder/r_arrow.gif")));
        dec = new JButton(new ImageIcon(getClass().getResource(
                "/Image/Reminder/l_arrow.gif")));

        p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createEtchedBorder());
        // Order matters here: inc and dec must exist before the selection panel wires them, and
        // getCalendarPanel must create the buttons before setDate redraws them.
        p.add(constructSelectionPanel(), BorderLayout.NORTH);
        p.add(getCalendarPanel(), BorderLayout.CENTER);
        p.add(constructControlPanel(), BorderLayout.SOUTH);
        add(p);
        // HIDE THE PICKER WHEN IT LOSES FOCUS.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowDeactivated(WindowEvent e) {
                // Hiding rather than disposing keeps the dialog and its state for the next time it
                // is shown.
                setVisible(false);
            }
        });

        // SET THE CHOSEN DATE.
        setDate(cal.getTime());

    }

    @Override
    public void mouseEntered(MouseEvent me) {
        // The cast holds because this listener is registered only on day buttons.
        JButton b = (JButton) me.getSource();
        b.setBorderPainted(true);
        b.setBorder(BorderFactory.createLineBorder(Color.gray));


    }

    @Override
    public void mouseExited(MouseEvent me) {
        JButton b = (JButton) me.getSource();
        b.setBorderPainted(false);


    }

    @Override
    public void mousePressed(MouseEvent me) {

    }

    @Override
    public void mouseReleased(MouseEvent me) {

    }

    @Override
    public void mouseClicked(MouseEvent me) {

    }

    /**
     * Redraws the whole grid for the month that contains theDate.
     */
    public void setDate(Date theDate) {
        chosenDate.setTime(theDate);
        refreshButtons();
    }

    /**
     * Turns a picked date into an IconItem of text fields: the month as "MM" or "MMM" depending on
     * top, the two-digit day, the year, a 12-hour clock hour, the minutes and the AM/PM marker. It
     * then passes the item to the holder and marks it as dated. The time fields come from the
     * date's own time of day.
     */
    void setDateAndTime(Date d) {
        String month = "";
        if (dateAndTime.top) {
            month = new SimpleDateFormat("MM").format(d);
        } else {
            month = new SimpleDateFormat("MMM").format(d);
        }
        String date = new SimpleDateFormat("dd").format(d);
        String year = new SimpleDateFormat("yyyy").format(d);
        String hour = new SimpleDateFormat("hh").format(d);
        String minute = new SimpleDateFormat("mm").format(d);
        String am = new SimpleDateFormat("a").format(d);
        IconItem it = new IconItem(month, date, year, hour, minute, am);
        dateAndTime.setIconItem(it);
        dateAndTime.setDate(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JButton b = (JButton) e.getSource();
        // The button name is its grid index from 0 to 41, so the cell date is the first visible
        // day plus that many days.
        int i = Integer.parseInt(b.getName());
        Calendar cal = getFirstVisibleDate();
        cal.add(Calendar.DATE, i);
        Date d;

        // Cell dates keep the time of day at which getFirstVisibleDate ran, so the following check
        // compares instants for later days and calendar days for today.
        d = cal.getTime();

        // ONLY DATES FROM NOW ON CAN BE CHOSEN.
        if (d.after(new Date()) || equalDates(cal, Calendar.getInstance())) {
            // A day earlier than today leaves the dialog open and changes nothing.
            setDateAndTime(d);
            setDate(d);
            if (dateAndTime.top) {
                accessMain.setReminderDate(d);
                int date = cal.get(Calendar.DATE);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                Calendar cCal = Calendar.getInstance();
                int cdate = cCal.get(Calendar.DATE);
                int cmonth = cCal.get(Calendar.MONTH);
                int cyear = cCal.get(Calendar.YEAR);
                // Same day, month and year test as equalDates, giving setUserReminder true only
                // when the picked day is today.
                if (date == cdate && month == cmonth && year == cyear) {
                    accessMain.setUserReminder(true, false);
                } else {
                    accessMain.setUserReminder(false, false);
                }
            }
            setVisible(false);
        }

    }

    // PRIVATE METHOD TO CREATE THE BUTTON AND PANEL.
    private JPanel getCalendarPanel() {
        // DEFINITIONS
        JPanel p = new JPanel(new GridLayout(7, 7));
        // The first row holds seven weekday labels and the next six rows the 42 day buttons,
        // filling the GridLayout in the order they are added.
        p.setBackground(Color.white);
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        String weekDays[] = dateFormatSymbols.getShortWeekdays();
        for (int i = 0; i < WEEK_DAYS.length; i++) {
            // getShortWeekdays is indexed by the Calendar constants 1 to 7, which is what
            // WEEK_DAYS holds.
            p.add(new JLabel(weekDays[WEEK_DAYS[i]], SwingConstants.CENTER));
        }

        buttons = new JButton[42];
        for (int i = 0; i < 42; i++) {
            final JButton b = new JButton("");

            // With no border and no filled content area, a cell shows only its number until the
            // mouse hover adds a border.
            b.setBorder(null);
            b.setBackground(Color.white);
            b.setContentAreaFilled(false);
            b.setName(Integer.toString(i));
            b.setFont(dateFont);
            b.setFocusPainted(false);

            b.setActionCommand("dateButtonClicked");
            b.addActionListener(this);
            b.addMouseListener(this);
            buttons[i] = b;

            p.add(b);
        }
        return p;
    }

    // PRIVATE METHOD TO COMPARE TWO DATES.
    private boolean equalDates(Calendar c1, Calendar c2) {
        // Only day, month and year are compared, so two instants on the same calendar day count as
        // equal whatever their time.
        if ((c1.get(Calendar.DATE) == c2.get(Calendar.DATE))
                && (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH))
                && (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))) {
            return true;
        } else {
            return false;
        }
    }

    // PRIVATE METHOD TO GET THE FIRST VISABLE DATE OF A GIVEN MONTH.
    private Calendar getFirstVisibleDate() {
        Calendar c = Calendar.getInstance();
        // Moves to the 1st of the chosen month but keeps the current time of day, which every cell
        // date then carries.
        c.set(chosenDate.get(Calendar.YEAR),
                chosenDate.get(Calendar.MONTH), 1);
        // go 1 day back to ensure that it contains in earlier month
        c.add(Calendar.DATE, -1);

        // Steps back to the nearest configured first weekday, so the grid always begins one to
        // seven days before the 1st. A month that starts on that weekday gets a whole leading row
        // from the month before, and the 7 + 31 = 38 days this can need still fit within 42 cells.
        while (c.get(Calendar.DAY_OF_WEEK) != getFirstDayOfWeek()) {
            c.add(Calendar.DATE, -1);
        }
        return c;
    }

    // PRIVATE METHOD TO GET 1ST DAY OF THE WEEK.
    private int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    // PRIVATE METHOD TO REFRESH THE BUTTONS TO DISPLAY THE GIVEN CALENDAR
    // MONTH.
    private void refreshButtons() {
        // Walks one day per cell, so it also fills the trailing cells with days of the following
        // month.
        Calendar c = getFirstVisibleDate();
        for (int i = 0; i < 42; i++) {
            JButton b = buttons[i];
            b.setBorderPainted(false);
            b.setText(Integer.toString(c.get(Calendar.DATE)));


            if (equalDates(c, chosenDate)) {
                // The chosen day is drawn red only while the header key matches the month and year
                // the picker opened in; otherwise it is drawn black.
                String key = changeDate.getName();
                StringTokenizer token = new StringTokenizer(key, ":");
                String current_month = token.nextToken().trim();
                int current_year = Integer.parseInt(token.nextToken().trim());

                if (current_month.equalsIgnoreCase(currentMonth)
                        && current_year == currentYear) {
                    b.setForeground(chosenDateButtonColor);
                } else {
                    b.setForeground(Color.black);
                }

            } else {
                // Days of the chosen month are drawn black and days of the neighbouring months in
                // the shadow colour.
                if (c.get(Calendar.MONTH) == chosenDate.get(Calendar.MONTH)) {
                    b.setForeground(chosenMonthButtonColor);
                } else {
                    b.setForeground(chosenOtherButtonColor);
                }
            }
            c.add(Calendar.DATE, 1);
        }
    }
    /**
     * The moment the picker was built; the opening header, the initial paging state and the Today
     * label all come from it, and it is never updated.
     */
    private Date obj;

    private JPanel constructSelectionPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(new Color(236, 236, 236));
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.setBackground(new Color(236, 236, 236));

        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p2.setBackground(new Color(236, 236, 236));

        dec.setPreferredSize(new Dimension(30, 30));
        inc.setPreferredSize(new Dimension(30, 30));

        p1.add(dec);
        p2.add(inc);
        p.add(p1, BorderLayout.WEST);
        p.add(changeDate, BorderLayout.CENTER);
        p.add(p2, BorderLayout.EAST);
        // Shows the month at index cmonth of cyear, then leaves cmonth pointing at the month after
        // it, which is the state the flag-false convention expects.
        inc.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                int month, year;
                month = Integer.parseInt(cmonth);
                year = Integer.parseInt(cyear);

                // flag true means cmonth names the shown month itself, as a backward step leaves
                // it, so it is advanced once before use.
                if (flag) {
                    flag = false;
                    month++;
                }
                int dayOfMonth = chosenDate.get(Calendar.DAY_OF_MONTH);
                // The day is set to 1 before the month changes so that a day such as the 31st
                // cannot roll into the next month. It is then clamped to the new month's length,
                // so in a 28-day month 31 becomes 28.
                chosenDate.set(Calendar.DAY_OF_MONTH, 1);
                chosenDate.set(Calendar.MONTH, month);
                chosenDate.set(Calendar.YEAR, year);
                int maxDayOfMonth = chosenDate.getActualMaximum(Calendar.DATE);
                chosenDate.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth,
                        maxDayOfMonth));
                Date obj = chosenDate.getTime();
                String date1 = new SimpleDateFormat("MMMM yyyy").format(obj);
                String key = "";
                if (dateAndTime.top) {
                    key = new SimpleDateFormat("MM:yyyy").format(obj);
                } else {
                    key = new SimpleDateFormat("MMM:yyyy").format(obj);
                }
                changeDate.setName(key);
                changeDate.setText(date1);
                refreshButtons();
                month++;
                // Index 12 wraps to January of the next year.
                if (month == 12) {

                    DatePicker.this.cmonth = String.valueOf(0);
                    year++;
                    DatePicker.this.cyear = String.valueOf(year);
                } else {
                    DatePicker.this.cmonth = String.valueOf(month);
                }
            }
        });
        dec.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Runs against the same cmonth/cyear state as the forward arrow.
                int month = Integer.parseInt(cmonth);
                int year = Integer.parseInt(cyear);
                GregorianCalendar gc = new GregorianCalendar();
                // If cmonth points one past the shown month (flag false), stepping back by two
                // reaches the month before; afterwards flag is true and cmonth equals the shown
                // month, so later steps subtract one. Example: with April shown and cmonth 4, one
                // step gives 2, which is March.
                if (!flag) {
                    flag = true;
                    month -= 2;
                } else {
                    month -= 1;
                }
                // GregorianCalendar months are zero-based like cmonth, so these values compare
                // directly with year and month in the guard.
                int current_year = gc.get(Calendar.YEAR);
                int current_month = gc.get(Calendar.MONTH);

                // DO NOT GO BACK PAST THE CURRENT MONTH OF THE CURRENT YEAR.
                if (current_year != year || month >= current_month) {
                    int dayOfMonth = chosenDate.get(Calendar.DAY_OF_MONTH);
                    chosenDate.set(Calendar.DAY_OF_MONTH, 1);
                    chosenDate.set(Calendar.MONTH, month);
                    chosenDate.set(Calendar.YEAR, year);
                    int maxDayOfMonth = chosenDate.getActualMaximum(Calendar.DATE);
                    chosenDate.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth,
                            maxDayOfMonth));
                    Date obj = chosenDate.getTime();
                    String cdate = new SimpleDateFormat("MMMM yyyy").format(obj);
                    changeDate.setText(cdate);
                    String key = "";
                    if (dateAndTime.top) {
                        key = new SimpleDateFormat("MM:yyyy").format(obj);
                    } else {
                        key = new SimpleDateFormat("MMM:yyyy").format(obj);
                    }
                    changeDate.setName(key);
                    refreshButtons();
                    // After a step back to -1 the shown month is December of the year before, so
                    // the index is reset to 11 and the year lowered. After a step to 0 it is reset
                    // to 12 and the year lowered too, so that the next forward step (12 + 1) still
                    // lands on February.
                    if (month == -1) {

                        DatePicker.this.cmonth = String.valueOf(11);
                        year--;
                        DatePicker.this.cyear = String.valueOf(year);
                    } else if (month == 0) {
                        DatePicker.this.cmonth = String.valueOf(12);
                        year--;
                        DatePicker.this.cyear = String.valueOf(year);
                    } else {
                        DatePicker.this.cmonth = String.valueOf(month);
                    }
                }
            }
        });
        return p;
    }
    /**
     * Records which of the two cmonth conventions the arrows are in; it starts false, matching the
     * constructor's setup.
     */
    private boolean flag = false;

    // PRIVATE METHOD TO DEFINE THE CONTROL PANEL WITH THE TODAY LABEL.
    private JPanel constructControlPanel() {
        JPanel p = new JPanel();
        p.setBackground(Color.white);
        p.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        // Shows the date the picker was built, not the time of each click.
        String date = new SimpleDateFormat("M/dd/yyyy").format(obj);
        Font font = new Font("Arial", Font.BOLD, 12);
        today = new JLabel("Today:" + date);
        today.setFont(font);
        today.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                String cdate = new SimpleDateFormat("MMMM yyyy").format(obj);
                changeDate.setText(cdate);
                // Restores the same paging state the constructor sets up, so the arrows step from
                // the current month again.
                cmonth = new SimpleDateFormat("MM").format(obj);
                flag = false;

                cyear = new SimpleDateFormat("yyyy").format(obj);
                // The reminder gets the current time of day, and setUserReminder is told it is
                // today whatever the top flag.
                setDateAndTime(new Date());
                setDate(new Date());
                accessMain.setUserReminder(true, false);
                setVisible(false);
            }
        });
        p.add(today);
        return p;
    }
}

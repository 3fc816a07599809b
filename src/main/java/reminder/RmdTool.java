/*
 * Builds the reminder toolbar: a left-aligned row of add, edit and delete icons in the centre, and
 * on the east a date strip of back arrow, date field, drop-down button and forward arrow.
 * initComponents must run first because it creates the two sub-panels that the constructor then
 * fills. The date field starts on today's date, and the drop-down opens a DatePicker given that
 * field.
 */
package reminder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mainPage.MainInterface;

public class RmdTool extends JPanel{
    
    // variables declaration
    public ModifyDateAndTime p1;
    /**
     * Today's day, month and year as zero-padded strings, such as "07", "03" and a four-digit
     * year, read once when the panel is built.
     */
    public String _date,_month,_year; 
    protected javax.swing.JButton nextDate;
    protected javax.swing.JButton down;
    private DatePicker dpicker;
    protected javax.swing.JLabel delete;
    protected javax.swing.JLabel edit;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    protected javax.swing.JLabel newRem;
    protected javax.swing.JButton previousDate;
    public RmdTool(final MainInterface accessMain){
        // Must come first: jPanel2 is created there and receives the date field and buttons below.
        initComponents();
        nextDate=new JButton();
        nextDate.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/ForwardArrow.gif")));
        nextDate.setPreferredSize(new Dimension(23,20));
        
        down=new JButton();
        down.setIcon(new ImageIcon(getClass().getResource("/Image/down.gif")));
        down.setPreferredSize(new Dimension(18,20));

        //==set the current date==
        Date dateObj=new Date();
        _date=new SimpleDateFormat("dd").format(dateObj);
        _month=new SimpleDateFormat("MM").format(dateObj);
        _year=new SimpleDateFormat("yyyy").format(dateObj);
        // Today's date with hour "0", minute "0" and AM, the item the date field starts from.
        IconItem item=new IconItem(_month,_date,_year,"0","0","AM");
        
        p1=new ModifyDateAndTime(item,false,true,accessMain);
        p1.setPreferredSize(new Dimension(90,20));
        // Added after previousDate, which initComponents placed first, so the strip reads back
        // arrow, date, drop-down, forward arrow.
        jPanel2.add(p1);
        jPanel2.add(down);
        jPanel2.add(nextDate);
        
        down.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent ae){
                                            // A fresh picker is made on each click and given the
                                            // date field p1 and the main window.
                                            dpicker=new DatePicker(p1,accessMain);
                                            int x=p1.getLocationOnScreen().x;
                                            int y=p1.getLocationOnScreen().y;
                                            // Placed 50 px left of and 25 px below the date
                                            // field's screen position, at 200 by 190 px;
                                            // getLocationOnScreen needs the field to be showing,
                                            // which holds while its button is clicked.
                                            dpicker.setBounds(x-50,y+25,200,190);
                                            dpicker.setVisible(true);
                    }
        });
    }
    private void initComponents(){
            jPanel1=new JPanel();
            newRem=new JLabel();
            edit=new JLabel();
            delete=new JLabel();
            jPanel2=new JPanel();
            previousDate=new JButton();
            // The panel and both sub-panels share the same light grey (245,245,245), so the
            // toolbar reads as one strip.
            setBackground(new java.awt.Color(245,245,245));
            setLayout(new java.awt.BorderLayout());
            
            jPanel1.setBackground(new java.awt.Color(245,245,245));
            jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT,3,3));
            
            newRem.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/RmdAdd.gif")));
            newRem.setToolTipText("Add New Reminder");
            jPanel1.add(newRem);
            
            edit.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/RmdEdit.gif")));
            edit.setToolTipText("Edit Reminder");
            jPanel1.add(edit);
            
            delete.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/RmdDel.gif")));
            delete.setToolTipText("Delete Reminder");
            jPanel1.add(delete);
            
            // The icon row takes the centre and stretches, while the date strip keeps its
            // preferred width on the east.
            add(jPanel1,BorderLayout.CENTER);
            
            jPanel2.setBackground(new java.awt.Color(245,245,245));
            jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER,3,5));
            
            previousDate.setIcon(new ImageIcon(getClass().getResource("/Image/Reminder/BackArrow.gif")));
            previousDate.setPreferredSize(new Dimension(23,20));
            jPanel2.add(previousDate);
            add(jPanel2,BorderLayout.EAST);
            
    }
}

/*
 * Shows a small dark dialog with "name : message" that stays on top, does not take focus, and
 * hides itself after 15 seconds. Alerts stack without overlapping: each one claims the lowest free
 * number in the shared usedSlots set and is placed 60 pixels further from the screen edge for each
 * slot. It is placed from the bottom of the screen on Windows and from the top elsewhere. Closing,
 * whether by the timer, a click or a window event, frees the slot, decrements alertIndex and
 * removes this key from GlobalVar.chatAlert. A click also restores and shows the ChatFrame stored
 * under the same key in GlobalVar.FormObj.
 */
package systemTray;

import editor.ChatFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

import java.util.HashSet;
import java.util.Set;

import mainPage.GlobalVar;

public class AlertTask extends JDialog{

    private Timer rem;
    private int hh;
    private int ww;
    /**
     * Used as the dialog height and, when the system is not Windows, as the gap above the first
     * alert.
     */
    private int h= 50;
    private int x,y;
    private String key;
    private int slot;
    /**
     * Shared by all instances: each shown alert increments it and close decrements it.
     */
    public static int alertIndex = 0;
    /**
     * Static, so every live alert sees which vertical positions are already taken.
     */
    private static Set<Integer> usedSlots = new HashSet<Integer>();

    public AlertTask(String displayName,String message,String key){

        // Maximum window bounds leave out space taken by native desktop elements such as task
        // bars, so hh is the lowest y a window can use.
        Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        hh = (int)maxBounds.getMaxY();
        ww = (int)maxBounds.getWidth();
        this.key = key;
        initComponents();
        
        String ffamily=this.name.getFont().getFamily();
        int fsize=this.name.getFont().getSize();

        name.setFont(new Font(ffamily, Font.BOLD, fsize));
        msg.setFont(new Font(ffamily, Font.PLAIN, fsize));

        name.setText(displayName + " : ");
        msg.setText(message);
        getContentPane().setBackground(new Color(56, 56, 56));
        // The fixed size must be set before showAlert, which reads getWidth to align the dialog
        // with the right edge.
        setSize(220, h);
        showAlert();
        ImageIcon img = new ImageIcon(getClass().getResource("/Image/network.png"));
        setIconImage(img.getImage());
    }

    private void showAlert(){
        try{
            rem = new Timer(15000, actionListener);
            slot = 0;
            // Picks the lowest free slot: with slots 0 and 2 taken, this alert gets 1, filling the
            // gap left by a closed alert.
            while(usedSlots.contains(slot))
                slot++;
            usedSlots.add(slot);
            int ha = slot*60;
                x = ww-this.getWidth();
   
                String osName= System.getProperty("os.name");
                // On Windows with hh = 1040, slot 1 gives y = 1040 - 50 - 60 = 930; on other
                // systems the same slot gives y = 50 + 60 = 110.
                if(osName.startsWith("Windows"))
                    y = hh - h -ha ;
                 else
                    y = h + ha;
     
                alertIndex++;
                setLocation(x, y);
                setVisible(true);
                rem.start();
        }catch(Exception e){
            System.out.println(e);
        }
    }

    /**
     * Runs when the 15-second timer fires; close stops the timer, so the alert hides only once and
     * the timer does not fire again.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            close();
            rem.stop();
            setVisible(false);
        }
    };

    /**
     * Stops the timer, drops this alert's entry from GlobalVar.chatAlert and frees its slot.
     */
    private void close(){
        rem.stop();
        alertIndex--;
        usedSlots.remove(slot);
        if(GlobalVar.chatAlert.containsKey(key))
            GlobalVar.chatAlert.remove(key);
        this.setVisible(false);
    }

    /**
     * Replaces the text of an alert that is already showing without moving it or restarting its
     * timer.
     */
    public void setMessage(String message){
        msg.setText(message);
    }

    private void initComponents() {
        name = new javax.swing.JLabel();
        msg = new javax.swing.JLabel();

        setTitle("OMessenger");
        setAlwaysOnTop(true);
        setFocusable(false);
        // A non-focusable window state keeps the popup from taking keyboard focus away from
        // whatever the user is typing in.
        setFocusableWindowState(false);
        setResizable(false);
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        name.setForeground(new java.awt.Color(255, 255, 255));
        getContentPane().add(name, java.awt.BorderLayout.WEST);

        msg.setForeground(new java.awt.Color(255, 255, 255));
        msg.setText("jLabel1");
        getContentPane().add(msg, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void formMouseClicked(java.awt.event.MouseEvent evt) {
        close();
        // The chat window is found by the same key this alert was created with; setting NORMAL
        // state restores it if it was minimized.
        ChatFrame chatObj = (ChatFrame) GlobalVar.FormObj.get(key);
        chatObj.setState(JFrame.NORMAL);
        chatObj.setVisible(true);
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        close();
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        close();
    }

    private javax.swing.JLabel msg;
    private javax.swing.JLabel name;
}

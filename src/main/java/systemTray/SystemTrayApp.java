/*
 * Puts the application icon in the system tray with a popup menu and changes the icon to show idle
 * or unread-mail state. fun must run first: it records in accessMain whether a tray is available,
 * creates the icon, builds the menu through setPopup and adds the icon to the tray. Every other
 * method checks that flag before using trayIcon or log. All menu items share one listener that
 * acts according to the item's action command, and a left double-click on the icon shows the main
 * window.
 */
package systemTray;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;

import logFile.LogFrame;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import properties.MainProperties;

import serviceTool.LSSignout;

import settings.LockForm;
import settings.OpenBrowser;
import settings.Setting;

public class SystemTrayApp  {

    /**
     * Kept as a field so that SetLog can enable or disable this menu item after the menu has been
     * built.
     */
    MenuItem log;
    TrayIcon trayIcon;
    SystemTray tray;
    MainInterface accessMain;

    public SystemTrayApp(MainInterface accessMain) {
        this.accessMain = accessMain;
    }

    /**
     * A MenuItem's action command defaults to its label, so each branch matches a label set in
     * setPopup; renaming an item means changing the string here as well.
     */
    ActionListener exitListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.trim().equals("Exit")) {
                accessMain.confirmMsg();
            }else if(cmd.trim().equals("Open Received Files")){
                new OpenBrowser().OpenFile(GlobalVar.ReceivefilePath.trim());
            }else if(cmd.trim().equals("Open")){
                accessMain.setFrameVisible();
            }else if(cmd.trim().equals("View Log")){
                new LogFrame(accessMain).LogFrameWin();
            }else if(cmd.trim().equals("Settings")){
                new Setting(accessMain).SettingWin(1, false, false);
            }else if(cmd.trim().equals("Refresh Users")){
                new MainProperties(accessMain).RefreshFun(true);
            }else if(cmd.trim().equals("Signout")){
                // The login flag is set before signing out and before the login form is shown;
                // this item exists only when GlobalVar.lspro was true when the menu was built.
                accessMain.setLoginFlag(true);
                new LSSignout(accessMain).signoutLSPro();
                accessMain.showLoginForm(accessMain.getLSEncrypt());
            }
        }
    };

    MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // Only a double-click with the left button opens the main window; single clicks and
            // other buttons are ignored here.
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK)!= 0 && e.getClickCount() == 2)
                accessMain.setFrameVisible();
        }
    };

    /**
     * Passing true shows the idle image and false restores the default network image that fun
     * installed.
     */
    public void setIdleImg(boolean idle) {
        try{
            if(accessMain.getTrayFlag()){
                if(idle){
                    ImageIcon img = new ImageIcon(getClass().getResource("/Image/idle.png"));
                    trayIcon.setImage(img.getImage());
                }else{
                    ImageIcon img = new ImageIcon(getClass().getResource("/Image/network.png"));
                    trayIcon.setImage(img.getImage());
                }
            }
      }catch(Exception e){
         e.printStackTrace();
      }
   }

    /**
     * Passing false shows the mail image and true restores the network image; setIdleImg(false)
     * sets the same image, so each of these methods can undo the other's indicator.
     */
    public void setMailImg(boolean read) {
        try{
            if(accessMain.getTrayFlag()){
                if(!read){
                    ImageIcon img = new ImageIcon(getClass().getResource("/Image/mailTray.png"));
                    trayIcon.setImage(img.getImage());
                }else{
                    ImageIcon img = new ImageIcon(getClass().getResource("/Image/network.png"));
                    trayIcon.setImage(img.getImage());
                }
            }
      }catch(Exception e){
         e.printStackTrace();
      }
   }

    public void fun() {
        if (SystemTray.isSupported()) {
            // The flag is set before setPopup runs, because setPopup returns early when the flag
            // is false.
            accessMain.setTrayFlag(true);
            tray = SystemTray.getSystemTray();
            ImageIcon img = new ImageIcon(getClass().getResource("/Image/network.png"));
            trayIcon = new TrayIcon(img.getImage(), "OMessenger");
            setPopup();
            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(mouseListener);
            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                // If adding the icon fails, the flag is cleared so that later image and log calls
                // do not touch the tray.
                accessMain.setTrayFlag(false);
                e.printStackTrace();
                System.err.println("TrayIcon could not be added.");
            }
        } else {
            accessMain.setTrayFlag(false);
        }
    }

    public void setPopup() {
        // Without a tray there is no icon to hold the menu.
        if(!accessMain.getTrayFlag())
            return;
        Font font = new Font("Arial", Font.PLAIN, 11);
        Font boldfont = new Font("Arial", Font.BOLD, 11);
        PopupMenu popup = new PopupMenu();

        MenuItem refresh = new MenuItem("Refresh Users");
        refresh.setFont(font);

        MenuItem recfile = new MenuItem("Open Received Files");
        recfile.setFont(font);

        log = new MenuItem("View Log");
        // The log item starts disabled when the "log" preference in LockForm.pref is true; when
        // the preference is absent, it is enabled.
        if(LockForm.pref.getBoolean("log", false))
            log.setEnabled(false);
        log.setFont(font);

        MenuItem setting = new MenuItem("Settings");
        setting.setFont(font);

        MenuItem open = new MenuItem("Open");
        open.setFont(boldfont);

        MenuItem exit = new MenuItem("Exit");
        exit.setFont(font);

        refresh.addActionListener(exitListener);
        recfile.addActionListener(exitListener);
        exit.addActionListener(exitListener);
        open.addActionListener(exitListener);
        log.addActionListener(exitListener);
        setting.addActionListener(exitListener);

        popup.add(refresh);
        popup.addSeparator();
        popup.add(recfile);
        popup.addSeparator();
        popup.add(setting);
        popup.add(log);
        popup.addSeparator();
        popup.add(open);
        // Signout goes between Open and Exit, and only when GlobalVar.lspro is set.
        if(GlobalVar.lspro){
            MenuItem signout=new MenuItem("Signout");
            signout.setFont(font);
            signout.addActionListener(exitListener);
            popup.add(signout);
        }
        popup.add(exit);
        
        // Each call builds new menu items and points log at the new one, so SetLog always affects
        // the menu that is currently attached.
        trayIcon.setPopupMenu(popup);
    }

    /**
     * Requires setPopup to have run first; without a tray there is no menu.
     */
    public void SetLog(boolean flog){
        // Passing true enables View Log and false disables it; without a tray, nothing happens.
        if(accessMain.getTrayFlag())
            log.setEnabled(flog);
    }
}

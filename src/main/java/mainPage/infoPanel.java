/*
 * Information panel with a fixed layout showing the version, the licence registration state and
 * link-style labels for licence upgrade, help, support and the web site. The constructor marks the
 * panel as registered when GlobalVar.comname is not blank. setComp then fills the registration
 * text and resizes the registration box, moving the labels below it by absolute bounds. The panel
 * has no layout manager, so the positions set in initComponents are the baseline that setComp
 * shifts. Each link label shows a hand cursor on hover and opens a form or a browser when clicked.
 */
package mainPage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import qSet.KeyValid;

import settings.OpenBrowser;

import dorlaLio.UpgradeLicence;

public class infoPanel extends JPanel {

    /**
     * True when a company name is registered; it reaches the labels only when setComp runs.
     */
    boolean reg = false;
    MainInterface accessMain;

    /** Creates new form infoPanel */
    public infoPanel(MainInterface accessMain) {
        this.accessMain = accessMain;
        initComponents();
        version.setText("OMessenger V" + GlobalVar.version );
        
        String tempstr = GlobalVar.comname.trim();
        if (tempstr.trim().equals("")) {
            reg = false;
        } else {
            reg = true;
        } 

        setComp();
        help.setText("<html><u>Help</u></html>");
        support.setText("<html><u>Support</u></html>");

    }
    /**
     * Stores the flag only; the caller must call setComp afterwards for the text and layout to
     * change.
     */
    public void setReg(boolean reg) {
        this.reg = reg;
    }
    /**
     * The height of the registration box records which layout is current: 50 is the initial
     * height, 20 is unregistered and 60 is registered. Calling this twice with the same flag
     * therefore moves nothing the second time. A panel built as registered keeps height 50 and the
     * initial positions, because only height 20 triggers the grow.
     */
    public void setComp() {

        if (reg == false) {
            upgrade.setText("<html><u>Register Licence</u></html>");
            registration.setText("Trail Version");
            int height = jScrollPane1.getBounds().height;

            // Shrink the registration box and move the links below it up
            if (height == 50) {

                // Starting from the initial layout, the box shrinks from 50 to 20 and each label
                // moves up 30: upgrade 105 to 75, help 125 to 95, support 145 to 115, sep1 170 to
                // 140 and web 180 to 150.
                jScrollPane1.setBounds(20, 45, 180, 20);
            String osname = System.getProperty("os.name");
               // The link labels are 140 wide on Linux and 120 elsewhere; web is 170 wide on
               // Windows and 190 elsewhere.
               int width=120;
              if(osname.trim().startsWith("Linux"))
                  width=140;
                int y = upgrade.getBounds().y;
                y = y - 30;
                upgrade.setBounds(20, y, width, 20);

                y = help.getBounds().y;
                y = y - 30;
                help.setBounds(20, y, width, 20);

                y = support.getBounds().y;
                y = y - 30;
                support.setBounds(20, y, width, 20);

                y = sep1.getBounds().y;
                y = y - 30;
                sep1.setBounds(20, y, 210, 4);

                y = web.getBounds().y;
                y = y - 30;
                if(osname.trim().startsWith("Windows"))
                    web.setBounds(20, y, 170, 20);
                else
                    web.setBounds(20, y, 190, 20);
            }
        } else {
            
            String tempstr = GlobalVar.comname.trim();
            upgrade.setText("<html><u>Upgrade Licenses</u></html>");
            int licencepack = KeyValid.Licencepack;
            // Fills three lines in the text pane; with a licence pack of 5, the last line reads "5
            // User License".
            registration.setText("Registered to:" + "\n" + tempstr + "\n" +
                                 licencepack + " User License");
            
            int height = jScrollPane1.getBounds().height;
            // Grow the registration box and move the links below it down
            if (height == 20) {
                // This applies only from the shrunk state: the box grows from 20 to 60 and each
                // label moves down 40. After an earlier shrink, upgrade goes from 75 to 115 and
                // web from 150 to 190, which leaves them 10 below their initial positions.
                jScrollPane1.setBounds(20, 45, 180, 60);
                int y = upgrade.getBounds().y;
                y = y + 40;
                String osname = System.getProperty("os.name");
               int width=120;
              if(osname.trim().startsWith("Linux"))
                  width=140;
                upgrade.setBounds(20, y, width, 20);

                y = help.getBounds().y;
                y = y + 40;
                help.setBounds(20, y, width, 20);

                y = support.getBounds().y;
                y = y + 40;
                support.setBounds(20, y, width, 20);

                y = sep1.getBounds().y;
                y = y + 40;
                sep1.setBounds(20, y, 210, 4);

                y = web.getBounds().y;
                y = y + 40;
                if(osname.trim().startsWith("Windows"))
                    web.setBounds(20, y, 170, 20);
                else
                    web.setBounds(20, y, 190, 20);
            }

        }

    }

    /**
     * Builds every child with absolute bounds on a null layout. setComp shifts these bounds, so
     * changing them changes both layouts.
     */
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        version = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        registration = new javax.swing.JTextPane();
        upgrade = new javax.swing.JLabel();
        help = new javax.swing.JLabel();
        support = new javax.swing.JLabel();
        web = new javax.swing.JLabel();
        sep = new javax.swing.JLabel();
        sep1=new JLabel();

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(null);

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/network.png")));
        add(jLabel1);
        jLabel1.setBounds(20, 10, 18, 18);

        // Style 1 is Font.BOLD, so this is bold 11-point text.
        version.setFont(new java.awt.Font("Tahoma", 1, 11));
        version.setForeground(new java.awt.Color(128, 128, 128));       
        add(version);
        version.setBounds(50, 8, 250, 20);

        jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
        jScrollPane1.setBorder(null);
        jScrollPane1.setFocusable(false);

        // The registration pane is read-only and cannot take focus, so it works as a multi-line
        // label inside the scroll pane.
        registration.setBorder(null);
        registration.setEditable(false);
        registration.setForeground(new java.awt.Color(128, 128, 128));
        registration.setFocusable(false);
        jScrollPane1.setViewportView(registration);

        add(jScrollPane1);
        // setComp tests for this height of 50 to recognise the untouched layout.
        jScrollPane1.setBounds(20, 45, 180, 50);

        upgrade.setForeground(new java.awt.Color(0, 0, 255));
        // The upgrade, help, support and web labels all follow one pattern: a click runs the
        // action, and mouse enter and exit switch between the hand cursor and the default cursor.
        upgrade.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                upgradeMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                upgradeMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                upgradeMouseExited(evt);
            }
        });
        add(upgrade);
        upgrade.setBounds(20, 105, 120, 20);

        help.setForeground(new java.awt.Color(0, 0, 255));
        help.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                helpMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                helpMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                helpMouseExited(evt);
            }
        });
        add(help);
        help.setBounds(20, 125, 120, 20);

        support.setForeground(new java.awt.Color(0, 0, 255));
        support.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                supportMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                supportMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                supportMouseExited(evt);
            }
        });
        add(support);
        support.setBounds(20, 145, 120, 20);

        web.setForeground(new java.awt.Color(128, 128, 128));
        web.setText("www.chat-vendor.example");
        web.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                webMouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                webMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                webMouseExited(evt);
            }
        });
        add(web);
        // Web starts 280 wide and is narrowed to 170 or 190 only when setComp moves it.
        web.setBounds(20, 180, 280, 20);

        sep.setIcon(new ImageIcon(getClass().getResource("/Image/line.gif")));
        add(sep);
        // sep stays under the header, while sep1, below the links, is moved with them by setComp.
        sep.setBounds(20, 35, 210, 4);

        sep1.setIcon(new ImageIcon(getClass().getResource("/Image/line.gif")));
        add(sep1);
        sep1.setBounds(20, 170, 210, 4);
    }

    private void upgradeMouseClicked(java.awt.event.MouseEvent evt) {
        // Opens the form from UpgradeLicence, passing false.
        new UpgradeLicence(accessMain).UpgradeForm(false);

    }

    private void upgradeMouseEntered(java.awt.event.MouseEvent evt) {
        upgrade.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void upgradeMouseExited(java.awt.event.MouseEvent evt) {
        upgrade.setCursor(Cursor.getDefaultCursor());
    }

    private void helpMouseClicked(java.awt.event.MouseEvent evt) {
        // Help opens through OpenBrowser.OpenHelp rather than a fixed address.
        new OpenBrowser().OpenHelp();
    }

    private void helpMouseEntered(java.awt.event.MouseEvent evt) {
        help.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void helpMouseExited(java.awt.event.MouseEvent evt) {
        help.setCursor(Cursor.getDefaultCursor());
    }

    private void supportMouseClicked(java.awt.event.MouseEvent evt) {
          // The support and web labels both open the browser through OpenBrowser.BrowserWin with a
          // fixed address.
          new OpenBrowser().BrowserWin("http://www.chat-vendor.example/app/support.aspx");        
    }

    private void supportMouseEntered(java.awt.event.MouseEvent evt) {
        support.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void supportMouseExited(java.awt.event.MouseEvent evt) {
        support.setCursor(Cursor.getDefaultCursor());
    }

    private void webMouseClicked(java.awt.event.MouseEvent evt) {
        new OpenBrowser().BrowserWin("http://www.chat-vendor.example");
    }

    private void webMouseEntered(java.awt.event.MouseEvent evt) {
        web.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void webMouseExited(java.awt.event.MouseEvent evt) {
        web.setCursor(Cursor.getDefaultCursor());
    }

    // Variables declaration
    private javax.swing.JLabel help;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane registration;
    private javax.swing.JLabel sep;
    private javax.swing.JLabel sep1;
    private javax.swing.JLabel support;
    private javax.swing.JLabel upgrade;
    private javax.swing.JLabel version;
    private javax.swing.JLabel web;
    // End of variables declaration

}

/*
 * Shows the user's picture in a small panel whose background is a theme image that changes on
 * mouse hover. The picture sits in a label at (5,5) and comes from a file named in the Setting
 * preferences. When that name is blank or the file is missing, it falls back to a male or female
 * default chosen by gender. Clicking the panel opens the settings window.
 */
package plugin;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import settings.Setting;

public class PhotoFrame extends JPanel {

    /**
     * Variable declaration begin here
     */
    Image img, userImg;
    /**
     * Holds the user picture; its bounds are resized to fit each icon set on it.
     */
    JLabel image;
    ImageIcon icon, overIcon;
    MainInterface accessMain;

    /**
     * Constructor which initializes variables
     *
     * @param accessMain to get Access to Main Interface Class.
     */
    public PhotoFrame(final MainInterface accessMain) {
        this.accessMain = accessMain;
        setLayout(null);
        setDoubleBuffered(true);
        image = new JLabel();
        icon = new ImageIcon(getClass().getResource("/Image/Theme/mainfigure_nor.png"));
        overIcon = new ImageIcon(getClass().getResource("/Image/Theme/mainfigure_over.png"));
        img = icon.getImage();
        image.setBounds(5, 5, 50, 50);
        image.setBorder(BorderFactory.createEtchedBorder());
        add(image);
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me){
                // Hovering swaps the background between the normal and over theme images, and
                // repaint makes paintComponent draw the new one.
                img = overIcon.getImage();
                repaint();
            }
            public void mouseExited(MouseEvent me){
                img = icon.getImage();
                repaint();
            }
            public void mouseClicked(MouseEvent me) {
                    // Opens a new Setting window for the main interface on each click anywhere on
                    // the panel.
                    new Setting(accessMain).SettingWin(1,false,false);
               
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The background image is stretched to the panel's full size, so it scales with whatever
        // size the owner sets.
        g.drawImage(img, 0, 0, getWidth(), getHeight(), this);
    }

    /**
     * setUserImage method paints user's image.
     */
    public void setUserImage() {
        String osname = System.getProperty("os.name");
        String path = "";
        // The picture folder is user.home/My Documents/OMessenger on Windows and
        // user.home/OMessenger elsewhere.
        if (osname.trim().startsWith("Windows")) {
            path = System.getProperty("user.home") + File.separator
                    + "My Documents" + File.separator + "OMessenger";
        } else {
            path = System.getProperty("user.home") + File.separator + "OMessenger";
        }
        String photo = Setting._pref.get("Photo", "");//Picture taken from Preferences
        if (photo.trim().equals("")) {

            setEmptyUser();
        } else {
            // The stored preference value is a file name relative to that folder.
            File f = new File(path + File.separator + photo);
            if (f.exists()) {
                BufferedImage img = null;

                try {
                    img = ImageIO.read(new File(path + File.separator + photo));
                    ImageIcon icon = new ImageIcon(img);
                    // The label is 5 px larger than the image each way, so a 48x48 picture gives a
                    // 53x53 label at (5,5); if reading fails, the previous icon stays.
                    int h = icon.getIconHeight() + 5;
                    int w = icon.getIconWidth() + 5;
                    image.setBounds(5, 5, w, h);
                    image.setIcon(icon);
                } catch (Exception e) {
                }
            } else {
                setEmptyUser();
            }
        }
        repaint();
    }

    /**
     * setEmptyUser sets defaults user-image according to gender.
     */
    private void setEmptyUser() {
        // Gender comes from GlobalVar only when GlobalVar.lspro is true, then from the gender
        // preference, and defaults to Male when both are empty.
        String gender ="";
        if(GlobalVar.lspro)
            gender = GlobalVar.gender;//gender of user is taken from Global Variable
        if(gender.equalsIgnoreCase(""))
            gender = Setting._pref.get("gender", "");//gender of user from Preferences
        if (gender.equals("")) {
            gender = "Male";
        }
        // Any value starting with M or m picks the male picture, so both Male and m do; every
        // other value, such as Female, picks the female one.
        if (gender.startsWith("M") || gender.startsWith("m")) {/**Sets male picture if gender is
             * male otherwise set female picture*/
            ImageIcon img = new ImageIcon(getClass().getResource("/Image/User_male.gif"));
            int h = img.getIconHeight() + 5;
            int w = img.getIconWidth() + 5;
            image.setIcon(img);
            image.setBounds(5, 5, w, h);
        } else {
            ImageIcon img = new ImageIcon(getClass().getResource("/Image/User_female.gif"));
            int h = img.getIconHeight() + 5;
            int w = img.getIconWidth() + 5;
            image.setIcon(img);
            image.setBounds(5, 5, w, h);
        }
    }
}

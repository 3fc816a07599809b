/*
 * Holds the shared preferences node and the character encoding name that other classes use, and
 * its main method starts the application.
 */
package mainPage;

import java.util.prefs.Preferences;

import javax.swing.UIManager;

import settings.Setting;

public class messenger
{

    /**
     * Null until a messenger is constructed; if the user node fails, the system node is used
     * instead.
     */
    public static Preferences _pref = null;
    public static String ENCODE = "ISO-8859-1";

    public messenger() {
        try {
            _pref = Preferences.userNodeForPackage(this.getClass());
        } catch (Exception e) {
            e.printStackTrace();
            _pref = Preferences.systemNodeForPackage(this.getClass());
        }
    }

    public static void main(String[] args) {

        try {
            // Any failure to apply the system look and feel is ignored, and startup continues.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (Exception e) {
        }

        Formdesign designObj = new Formdesign();
        new Setting(designObj);

        new CheckVersion(designObj).Start();
    }
}

/*
 * Mutable record of one user's details, every field public; the strings default to empty except
 * SERVER, and PORT has a fixed default.
 */
package mainPage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserRecord {
    public String HNAME = "";
    public String IP = "";
    public String UNAME = "";
    public String DNAME = "";
    public String GNAME = "";
    public String STATUS = "";
    public String GENDER = "";
    public String TIME = "";
    public String VERSION = "";
    public String PERSONALMESSAGE = "";
    public String L_UID = "";
    public String SERVER = "Local";
    public String DATE = "";
    public String MAIL = "";
    public String PHONE = "";
    public boolean ADMIN;

    public int PORT = 14110;

    /**
     * Sets DATE to today as a two-digit month, unpadded day and four-digit year, separated by
     * slashes.
     */
    public void setDate() {
        Date dateobj = new Date();
        this.DATE = new SimpleDateFormat("MM/d/yyyy").format(dateobj);

    }
}

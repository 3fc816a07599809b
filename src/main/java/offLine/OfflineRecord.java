/*
 * Plain holder for one user's details: public string fields that start empty, with VISIBLE set to
 * true and alert to false, and no behavior.
 */
package offLine;

/** This class used for temporarily store user details 
 */



public class OfflineRecord
{
    public String HNAME ="";
    public String IP ="";
    public String UNAME ="";
    public String DNAME ="";
    public String GNAME ="";
    public String STATUS ="";
    public String GENDER ="";
    public String TIME ="";
    public String DATE ="";
    public String L_UID ="";
    public String PERSONALMESSAGE ="";
    public String MAIL ="";
    public String PHONE ="";
    public boolean VISIBLE =true;
    public boolean alert = false;
}

/*
 * Saves an incoming mail that may arrive in pieces: each display call appends ulist[0] to message,
 * and only a call with cont false writes it out. That final call writes an XML .oml file into the
 * OMessenger Mail folder, reloads the inbox through MailPanelDesign, adds an RTF log entry and
 * raises a MailAlert. The other ulist slots read are 2 host, 4 subject, 6 user, 7 sender name, 8
 * file, 9 priority and 10 date string.
 */
package offLine;

import editor.writeMailLog;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import mail.MailAlert;
import mail.MailPanelDesign;

import mainPage.MainInterface;

public class OfflineMail {

    private MainInterface accessMain;
    String message = "";

    public OfflineMail(MainInterface accessMain) {
        this.accessMain = accessMain;
    }

    /**
     * When cont is false, ulist needs at least eleven entries, or an index exception leaves
     * display.
     */
    public void display(String ulist[], boolean cont) {
        message += ulist[0].trim();
        if (!cont) {
            accessMain.setMailNotification();

            String fileContent = "<?xml version=\"1.0\"?><MAILXML><DATE>" + ulist[10].trim() + "</DATE>";
            fileContent += "<FROM>" + ulist[7].trim() + "<" + ulist[6].trim() + "@" + ulist[2].trim() + "></FROM>";
            fileContent += "<SUBJECT>" + ulist[4].trim() + "</SUBJECT>";
            fileContent += "<MESSAGE>" + message.trim() + "</MESSAGE>";
            fileContent += "<FILE>" + ulist[8].trim() + "</FILE>";
            // The priority value always gets "|1" appended.
            fileContent += "<PRIORITY>" + ulist[9].trim() + "|1</PRIORITY>";
            fileContent += "<READUSERS></READUSERS></MAILXML>";

            // The file name is "MAIL" plus the date string with '-', '/', '\\', space and ':'
            // removed, then ".oml"; "a-b c:d" gives "MAILabcd.oml", so two mails with the same
            // date string share a file.
            char[] ch = ulist[10].trim().toCharArray();

            String filename = "MAIL";

            for (int i = 0; i < ch.length; i++) {
                if (ch[i] != '-' && ch[i] != '/' && ch[i] != '\\' && ch[i] != ' ' && ch[i] != ':') {
                    filename = filename + ch[i];
                }
            }
            filename = filename + ".oml";

            File file;
            String file_path = "";

            String osname = System.getProperty("os.name");
            if (osname.trim().startsWith("Windows")) {
                file_path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
            } else {
                file_path = System.getProperty("user.home") + File.separator + "OMessenger";
            }

            file = new File(file_path + File.separator + "Mail");

            // mkdir creates only the last folder, so if OMessenger itself is absent the write
            // below fails.
            if (!file.exists()) {
                file.mkdir();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file_path.trim() + File.separator + "Mail" + File.separator + filename.trim());
                fos.write(fileContent.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write returns here, skipping the inbox reload, the log and the alert.
                return;
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            new MailPanelDesign(accessMain).loadInbox(file_path, false);

            //===========Write Mail=Log========
            try {
                // The date string needs at least three space-separated tokens: the first is
                // dropped and the next two form the log time; otherwise the log is silently
                // skipped but the alert still shows.
                StringTokenizer token = new StringTokenizer(ulist[10].trim(), " ");
                token.nextToken();

                String logTime = token.nextToken().trim() + " " + token.nextToken().trim();
                String logFrom = "Mail From: " + ulist[7].trim() + " [" + ulist[6].trim() + "@" + ulist[2].trim() + "]";

                RTFEditorKit kit = new RTFEditorKit();
                StyledDocument std = new DefaultStyledDocument();


                char[] buf = message.trim().toCharArray();
                CharArrayReader read = new CharArrayReader(buf);


                // The collected message text is parsed as RTF into std before it is logged.
                kit.read(read, std, 0);

                new writeMailLog().WriteLog(logTime, logFrom, ulist[4].trim(), ulist[8].trim(), std);



            } catch (Exception e) {
            }

            new MailAlert(filename.trim());
        }

    }
}

package editor;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import mainPage.GlobalVar;

import settings.Setting;

public class writeMailLog {

    public void WriteLog(String time, String from, String subject, String files, StyledDocument sdoc) {
        RTFEditorKit kit = new RTFEditorKit();
        boolean Log = Setting._pref.getBoolean("LogCheck", true);
        if (Log) {
            OutputStream out = null;
            try {
                Date dateobj = new Date();
                String date = (new SimpleDateFormat("yyyyMMdd")).format(dateobj);
                String path= GlobalVar.LogfilePath;

                // Append mode lets every mail of the same day share one file; the date is today's,
                // not the time argument.
                out = new FileOutputStream(path.trim()+"/Log@" + date + ".rtf",true);
                Document  doc = new DefaultStyledDocument();
                doc.insertString(doc.getLength(), "Mail Time : #" + time + "# " + "------------------------------" + "\n", null);
                doc.insertString(doc.getLength(), from + "\n", null);
                doc.insertString(doc.getLength(), "Subject: " + subject + "\n", null);
                if (!files.equals("")) {
                    doc.insertString(doc.getLength(), "Files Attached: " + files + "\n", null);
                }
                kit.write(out, doc, 0, doc.getLength());
                // Adds a newline to the caller's own document, so the passed body grows by one
                // character on each call.
                sdoc.insertString(sdoc.getLength(), "\n", null);
                kit.write(out, sdoc, 0, sdoc.getLength());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // If opening the file failed, out is still null and the resulting exception
                    // here is swallowed.
                    out.close();
                } catch (Exception e) {
                }
            }


        }

    }
}

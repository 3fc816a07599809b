/*
 * Appends timestamped entries to an Error.log file in a per-user OMessenger folder that the
 * constructor finds and creates. Each write opens the file in append mode and closes it, and
 * errors are ignored.
 */
package log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class writeLog {

	String logPath = "";

	public writeLog() {
		
		try{
			
			// On Windows the folder is placed under "My Documents", elsewhere directly under the
			// home folder; mkdir creates only the last level, and its result is not checked.
			String osname = System.getProperty("os.name");
			String fpath = "";
			
			if(osname.trim().startsWith("Windows")) {
				
				fpath = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger";
				new File(fpath).mkdir();
				fpath = fpath+File.separator;
			}
			else {
				
				fpath = System.getProperty("user.home")+File.separator+"OMessenger"+File.separator;
				new File(fpath).mkdir();
				fpath = fpath+File.separator;
			}
			

			// If the constructor threw before this point, logPath stays empty, and every later
			// open fails and is silently skipped.
			logPath = fpath+"/OMlog";
			new File(logPath).mkdir();
			logPath = logPath+"/Error.log";
		}
		catch(Exception e){
			
			e.printStackTrace();
		}
	}

	public void write(String msg) {

		OutputStream ostream = null;
		try {
			ostream = new FileOutputStream(logPath, true);
			// HH is a 24-hour clock, so morning and afternoon entries are distinct.
			String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
			// Each entry is two lines, "Date : ..." then "Cmd : " followed by the message.
			String detail = "Date : " + date + "\n";
			detail += "Cmd : " + msg + "\n";
			// getBytes uses the platform default charset.
			ostream.write(detail.getBytes());
		} catch (FileNotFoundException fe) {
		} catch (IOException ie) {
		} finally {
			if (ostream != null) {
				try {
					ostream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void writeBug(Exception e, String file, String method) {

		OutputStream ostream = null;
		PrintStream pw = null;
		try {
			ostream = new FileOutputStream(logPath, true);
			String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
			String detail = "Date : " + date + "\n";
			// The header is written to the raw stream first, so the stack trace printed through
			// the PrintStream follows it in the same file.
			detail += "File : " + file + "  Method : " + method + "\n";
			ostream.write(detail.getBytes());
			pw = new PrintStream(ostream);
			e.printStackTrace(pw);
		} catch (FileNotFoundException fe) {
		} catch (IOException ie) {
		} finally {
			if (ostream != null) {
				try {
					ostream.close();
				} catch (Exception e1) {
				}
			}
			if (pw != null) {
				pw.close();
			}
		}
	}

}

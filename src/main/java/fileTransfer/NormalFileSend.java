/*
 * Streams a local file to a peer over a socket, driven by one-character commands that the peer
 * sends. The constructor opens the file, records its length, connects to the peer on port + 1 and
 * starts a thread that runs run(). run() reads each command and answers it: it sends header
 * strings, sends the file body in 4000-byte blocks while updating a FileFrame progress bar, and
 * stops on command 40 or 45. vflag is shared by run() and terminate(). terminate() also removes
 * the entry keyed by the trimmed file name from FileSend.obj and closes the socket.
 */
package fileTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;

import javax.swing.JOptionPane;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.messenger;

import serviceTool.FileFrame;
import serviceTool.FileSend;

public class NormalFileSend extends Thread {
	String displayname;
	String fname;
	String filePath;
	int filelength;
	public Socket socket;
	int vflag = 1;
	FileFrame fileobj;
	private FileInputStream fis;
	File f;
	private boolean offline;
	private MainInterface accessMain;

	public NormalFileSend(String rip, int port, String displayname,
			String filePath, String fname, boolean offline, MainInterface accessMain) {
		this.fname = fname;
		this.filePath = filePath;
		this.displayname = displayname;
		this.offline = offline;
		this.accessMain = accessMain;

		fileobj = new FileFrame(accessMain);

		f = new File(filePath);
		if (f.isFile()) {
			try {
				fis = new FileInputStream(f);
				// The length comes from available() on the freshly opened stream. It is the total
				// shown by the progress frame and reported in the 71 and 72 replies.
				filelength = fis.available();
			} catch (Exception e) {
			}

			try {
				String add = rip.substring(1, rip.length());
				socket = new Socket(add.trim(), port + 1);
			} catch (Exception e) {
				try {
					fis.close();
				} catch (Exception ce) {
				}
			}
			// A thread is started only when filePath names a regular file. For any other path,
			// nothing is sent.
			Thread t = new Thread(this);
			t.start();
		}
	}

	public void run() {
		try {
			while (vflag != 0) {
				byte buf[] = new byte[10];
				// The buffer starts zero-filled. If the stream ends and nothing is read, the
				// string below trims to "" and the loop exits.
				socket.getInputStream().read(buf);
				String str = new String(buf);
				if (str.trim().equals(""))
					break;
				str = str + "|";
				char c = str.charAt(0);

				// Only the first character of the 10-byte read selects the command; the other
				// bytes are ignored.
				int cmd_val = (int) c;
				switch (cmd_val) {
				case 40:
					vflag = 0;
					try {
						socket.getOutputStream().write(
								("\003").getBytes(messenger.ENCODE));
						fileobj.setFrameVisible();
						terminate();

					} catch (Exception ce) {

					}

					break;

				case 45: // user press 'Cancel' button
					vflag = 0;

					// The dialog is modal, so this thread waits until the user dismisses it before
					// closing the transfer.
					JOptionPane.showMessageDialog(null, displayname.trim()
							+ " has canceled receiving of file : " + fname.trim(),
							"File Transfer",JOptionPane.INFORMATION_MESSAGE);
					fileobj.setFrameVisible();
					terminate();
					break;

				case 68:

					try {

						// The frame's total is filelength, so the progress values set in case 73
						// count up to this figure.
						fileobj.initFrame(filelength, fname, displayname, "",
								true, true, "", "", false);

						String udt = "";

						// When SERVER_ID is 2, the reply carries the Server_Key from the main
						// interface. Otherwise it carries the local IP with a fixed port suffix.
						if (GlobalVar.SERVER_ID == 2) {

							udt = "DK"
									+ accessMain.getLSObject().Server_Key
											.trim() + "|" + "|" + "EXE" + "|";
						} else {
							udt = "DK" + GlobalVar.ip.trim() + ":14110"
									+ "|" + "|" + "EXE" + "|";
						}

						socket.getOutputStream().write(
								udt.getBytes(messenger.ENCODE));
					} catch (Exception ce) {
					}

					break;

				case 71:
					try {

						String trs = "";

						if (GlobalVar.SERVER_ID == 2) {

							trs = ";|"
									+ accessMain.getLSObject().Server_Key
											.trim() + "|" + "1" + "|"
									+ filelength;
						} else {
							// Unlike the SERVER_ID 2 branch above, this reply inserts "K" after
							// ";|".
							trs = ";|K" +GlobalVar.ip.trim() + ":14110"
									+ "|" + "1"+"|"+filelength;
						}
						socket.getOutputStream().write(
								trs.getBytes(messenger.ENCODE));
					} catch (Exception ce) {
					}

					break;

				case 72:
					try {
						String tbt = "s|File" + "|" + fname + "|" + filelength;
						socket.getOutputStream().write(
								tbt.getBytes(messenger.ENCODE));

					} catch (Exception ce) {
					}

					break;

				case 73:
					try {
						
						// Worked example: if avail is 10500, rm is 2, so two 4000-byte blocks go
						// out with progress at 4000 and 8000. Then rm_byte is 2500 and progress
						// reaches 10500. If avail is exactly 4000, the else branch sends a single
						// buffer.
						int avail = fis.available();

						int progress = 0;
						if (avail > 4000) {

							int rm = avail / 4000;
							for (int i = 1; i <= rm; i++) {
								progress = progress + 4000;
								byte[] content = new byte[4000];
								fis.read(content);
								socket.getOutputStream().write(content);
								fileobj.setProgress(progress);
							}

							int rm_byte = avail - (rm * 4000);
							progress = progress + rm_byte;
							if (rm_byte > 0) {
								byte[] content = new byte[rm_byte];
								fis.read(content);
								socket.getOutputStream().write(content);
								fileobj.setProgress(progress);
							}
						}

						else {
							byte[] content = new byte[avail];
							fis.read(content);
							socket.getOutputStream().write(content);
							fileobj.setProgress(avail);
						}

					}

					catch (Exception ce) {
					} finally {
						// The stream is closed whether or not the send succeeded. A later 73
						// command throws inside the try, so the body is sent at most once per
						// instance.
						try {
							fis.close();
						} catch (Exception e) {
						}

						// For offline transfers, the source file is deleted after the send
						// attempt, even if the attempt failed.
						if (offline) {
							try {
								f.delete();
							} catch (Exception e) {
							}
						}

					}

					break;
				}

				Runtime.getRuntime().gc();
				buf = null;

			}
		} catch (Exception e) {
		}

		// Reached on command 40 or 45, on end of stream, or when an exception escapes the loop.
		// The interrupt flag is set only in the first two cases.
		if (vflag == 0)
			Thread.currentThread().interrupt();
	}

	/**
	 * Can be called from run() itself. Setting vflag ends the loop after the current command
	 * finishes.
	 */
	public void terminate() {
		vflag = 0;
		FileSend.obj.remove(fname.trim());
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

}

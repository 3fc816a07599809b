/*
 * Sends a string as a file to setting_ip on port setting_port + 6, answering the same
 * one-character commands that NormalFileSend handles. The constructor starts a thread at once.
 * run() opens the socket, answers commands until command 40 or end of stream, and always closes
 * the socket in finally. The header fields always carry the local IP, and a mode field follows the
 * length.
 */
package fileTransfer;

import java.net.Socket;

import mainPage.GlobalVar;
import mainPage.messenger;

public class SendAdminFiles extends Thread {

	final String setting_ip;
	final String content;
	final int setting_port;
	final String filename;
	final String mode;

	public SendAdminFiles(String setting_ip,
			String content, int setting_port, String filename,String mode) {
		this.setting_ip = setting_ip;
		this.content = content;
		this.setting_port = setting_port;
		this.filename=filename;
		this.mode=mode;
		// The instance is itself a Thread, but run() executes on this new wrapper thread.
		Thread t = new Thread(this);
		t.start();
	}

	public void run() {
		int vflag = 1;

		int filelength;

		Socket socket = null;
		try {
			// The length counts encoded bytes rather than characters, so it matches exactly what
			// case 73 writes.
			filelength = content.getBytes(messenger.ENCODE).length;
			socket = new Socket(setting_ip.trim(), setting_port + 6);

			// The loop ends on the 40 command, at end of stream, or through the outer catch on any I/O error.
			while (vflag != 0) {
				byte buf[] = new byte[10];
				if (socket.getInputStream().read(buf) == -1) {
					break;
				}
				String str = new String(buf);
				str = str + "|";
				char c = str.charAt(0);

				int cmd_val = (int) c;
				switch (cmd_val) {
				case 40:
					vflag = 0;
					
						socket.getOutputStream().write(
								("\003").getBytes(messenger.ENCODE));
						
					
					break;

				case 68:

					// Unlike SendFile and NormalFileSend, this reply has no trailing "|".
					String udt = "DK"
							+ GlobalVar.ip.trim() + ":14110"
							+ "|" + "|" + "EXE";
					

					socket.getOutputStream().write(
							udt.getBytes(messenger.ENCODE));
					

					break;

				case 71:
					
					String trs = ";|K" + GlobalVar.ip.trim() + ":14110"
								+ "|" + "1"+"|"+filelength;	
					
					socket.getOutputStream().write(
							trs.getBytes(messenger.ENCODE));
					

					break;

				case 72:
					
					// The header is name, byte length and mode, separated by "|".
					String tbt = "s|File" + "|" + filename + "|" + filelength+"|"+mode;
					socket.getOutputStream()
							.write(tbt.getBytes(messenger.ENCODE));
					
					break;

				case 73:
					// The body is encoded with messenger.ENCODE, as is filelength above.
					socket.getOutputStream()
							.write(content.getBytes(messenger.ENCODE));


					break;
				}

			}
		} catch (Exception e) {
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}

	}

}

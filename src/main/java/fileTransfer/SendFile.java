/*
 * Sends an in-memory byte array as a file to log_ip on log_port, answering the same one-character
 * commands as the other senders. The constructor starts the thread. run() connects, replies to
 * commands 68, 71 and 72 with header strings, writes the raw bytes on command 73, and ends on
 * command 40, end of stream or an exception. When SERVER_ID is 2, the header replies carry the
 * Server_Key from accessMain instead of the local IP.
 */
package fileTransfer;

import java.net.Socket;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.messenger;

public class SendFile extends Thread {

	final String log_ip;
	final byte[] content;
	final int log_port;
	final String fname;
	final String mode;
	private MainInterface accessMain;

	public SendFile(String log_ip, byte[] content, int log_port, String fname,String mode, MainInterface accessMain) {
		this.log_ip = log_ip;
		this.content = content;
		this.log_port = log_port;
		this.fname = fname;
		this.mode=mode;
		this.accessMain = accessMain;

		Thread t = new Thread(this);
		t.start();

	}

	public void run() {
		int vflag = 1;
		// The local IP is read once when run() starts. Both the 68 and the 71 replies use this
		// value.
		String ip=GlobalVar.ip.trim();

		Socket socket = null;
		try {
			// The port is used as given, without the offsets that the other senders add.
			socket = new Socket(log_ip.trim(), log_port);

			// Ends on 40, end of stream or an exception; the socket is closed in finally.
			while (vflag != 0) {
				byte buf[] = new byte[10];
				if (socket.getInputStream().read(buf) < 0) {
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

					String udt = "";

					if (GlobalVar.SERVER_ID == 2) {

						udt = "DK"
								+ accessMain.getLSObject().Server_Key
										.trim() + "|" + "|" + "EXE" + "|";
					} else {
						udt = "DK" + ip + ":14110"
								+ "|" + "|" + "EXE" + "|";
					}

					socket.getOutputStream().write(
							udt.getBytes(messenger.ENCODE));
					

					break;

				case 71:
					String trs = "";

					if (GlobalVar.SERVER_ID == 2) {

						// Both branches start with ";|K", unlike NormalFileSend, where only the
						// non-key branch has "K".
						trs = ";|K"
								+ accessMain.getLSObject().Server_Key
										.trim() + "|" + "1" + "|"
								+ content.length;
					} else {
						trs = ";|K" + ip + ":14110"
								+ "|" + "1"+"|"+content.length;
					}
					
					socket.getOutputStream().write(
							trs.getBytes(messenger.ENCODE));
					

					break;

				case 72:
					
					// The length is content.length, the same byte count that case 73 writes.
					String tbt = "s|File" + "|" + fname + "|" + content.length +"|"+mode;
					socket.getOutputStream()
							.write(tbt.getBytes(messenger.ENCODE));
					
					break;

				case 73:
					// The bytes are written unchanged, with no encoding step.
					socket.getOutputStream().write(content);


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

/*
 * Receives a file that another user sends over a socket and writes it under a folder chosen from
 * the transfer mode. initialize shows a progress window and creates the worker thread t, which
 * starts at once for group chat or on Accept, while init_mal starts it with no window. run
 * connects, sends a request naming fkey, then hands each burst it reads to file_unpack, which
 * reassembles sequence-numbered frames into fos using the shared receive_byte, content_table,
 * index and max. When currentbyte reaches tbyte, run writes the remaining held chunks, logs,
 * decrypts or decompresses, and runs mode-specific follow-up. It then calls BRK, which the Cancel
 * button also calls from the Swing thread after FileCancel.
 */
package serviceTool;

import ElnoNor.ExceptionHandle;

import editor.SendUserDetail;

import fileTransfer.FileReceiveWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

import plugin.PluginParse;
import plugin.PluginProcess;

import properties.UserProperties;

import qSet.Rijcrypt;

import settings.AdminToolSetting;
import settings.Setting;

/**
 * Each instance holds the state of a single transfer keyed by fkey, and its run method executes on
 * the wrapper thread t rather than on this Thread itself.
 */
public class FileReceive extends Thread {

	Socket socket;

	String uid;

	String fname;

	String fkey;

	String fdis;

	String mode = "";

	String time;

	String displayname;

	/**
	 * The read loops in run continue while this is nonzero; BRK sets it to 0 after closing the
	 * socket.
	 */
	int flag = 1;

	/**
	 * Total payload size expected. run treats the transfer as finished once currentbyte reaches
	 * it, and it is also the progress bar's maximum.
	 */
	int tbyte;

	int compress = 0;

	JFrame frame;

	JProgressBar pbar;

	/**
	 * Lets the Accept button start t only once; a second start on an already started thread would
	 * throw IllegalThreadStateException.
	 */
	private boolean act_flag = true;

	/**
	 * Set by init_mal, where no window exists, so progress-bar updates and the completion window
	 * are skipped.
	 */
	private boolean mal_flag = false;

	private boolean gchat = false;

	private boolean encrypt = false;

	private boolean log = false;

	private boolean rDesktop = false;

	/**
	 * Set only after the whole file has been written and processed; the finally block in run shows
	 * the completion window only when this is true.
	 */
	private boolean complete = false;

	FileOutputStream fos;

	/**
	 * Wraps this object as its Runnable, so run executes on t; initialize starts it at once for
	 * group chat, otherwise the Accept button starts it.
	 */
	Thread t;

	/**
	 * When the user selects it, the completion window is not shown after a finished transfer.
	 */
	JCheckBox check;

	/**
	 * Bytes received but not yet consumed as a whole frame; file_unpack appends each read to it
	 * and trims parsed frames off the front.
	 */
	byte[] receive_byte = new byte[0];

	/**
	 * Payloads keyed by their frame sequence number as a decimal string, held until index reaches
	 * them.
	 */
	Hashtable content_table;

	/**
	 * Highest sequence number seen so far; the final flush in run writes keys index through max.
	 */
	int max;

	/**
	 * Sum of payload lengths parsed so far, including chunks not yet written; it is compared with
	 * tbyte to detect completion and fed to the progress bar.
	 */
	int currentbyte = 0;

	/**
	 * Next sequence number to write to fos. It starts at 1, so a chunk is written in order only
	 * once position 1 has arrived.
	 */
	int index = 1;

	Date dateobj;

	private MainInterface accessMain;

	/**
	 * Sends the completion notice and the cancel packets for this transfer.
	 */
	SendMsg sm;

	public FileReceive(final MainInterface accessMain) {
		this.accessMain = accessMain;
		sm = new SendMsg(accessMain);
	}

	/**
	 * Prepares an interactive receive: records the transfer, resolves a display name, formats the
	 * size, builds the window and creates t. The display name comes from user_list when uid is
	 * known, else from the second '_' segment of uid, so uid needs an underscore in that case.
	 */
	public void initialize(final String uid, final String fname, final int tbyte, final String fkey,
			final boolean gchat, final int compress) {
		this.uid = uid;
		this.fname = fname;
		this.tbyte = tbyte;
		this.fkey = fkey;
		this.gchat = gchat;
		this.compress = compress;
		log = true;

		dateobj = new Date();
		time = new SimpleDateFormat("").format(dateobj);
		content_table = new Hashtable();
		if (SendUserDetail.user_list.containsKey(uid.trim())) {
			final UserRecord user_obj = SendUserDetail.user_list.get(uid.trim());
			displayname = user_obj.DNAME;

		} else {
			final String[] split_uid = uid.split("_");
			displayname = split_uid[1].trim();
		}
		String size;
		// Below 1024 bytes the raw count is shown; otherwise kilobytes rounded to an integer, and
		// from 1024 KB megabytes to one decimal. For example 3,000,000 bytes gives 2929.69,
		// rounded to 2930 KB, then 2930 / 1024 = 2.86, shown as 2.9.
		if (tbyte >= 1024) {
			Float f = new Float(tbyte / 1024.00);
			final int SizeInKB = Math.round(f.floatValue());
			if (SizeInKB >= 1024) {
				f = new Float(SizeInKB / 1024.00);
				size = new DecimalFormat("0.#").format(f.floatValue()) + "";
			} else {
				size = String.valueOf(SizeInKB) + "";
			}
		} else {
			size = String.valueOf(tbyte) + " Bytes";
		}
		fdis = ("Receiving From " + displayname + " - OMessenger");
		final String rec = ("Receiving File " + fname + " " + size);
		ReceiveWindow(fdis, rec, fname, tbyte);

		t = new Thread(this);
		// Group-chat transfers begin immediately; others wait until Accept in ReceiveWindow starts
		// t.
		if (gchat) {
			t.start();
		}
	}

	/**
	 * Starts a background receive with no window; mode selects the destination and the follow-up
	 * in run. This method does not set log, and frame and pbar are not created here.
	 */
	public void init_mal(final String uid, final String fname, final int tbyte, final String fkey, final String mode,
			final int compress) {
		this.uid = uid;
		this.fname = fname;
		this.tbyte = tbyte;
		this.fkey = fkey;
		this.mode = mode;
		this.compress = compress;
		content_table = new Hashtable();
		mal_flag = true;

		t = new Thread(this);
		t.start();
	}

	public void setDesktopAccess(final boolean rDesktop) {
		this.rDesktop = rDesktop;
	}

	/**
	 * Worker-thread body: picks the destination folder, connects and sends a request for fkey,
	 * streams frames into the file, and on completion restores, logs and processes it. Failures
	 * caught here remove fkey from FileSend.obj and call BRK.
	 */
	public void run() {
		try {
			String filename = "";

			// mode chooses the destination: a Mail folder, the base folder or a Plugin folder
			// under the user's home (inside My Documents on Windows), or GlobalVar.ReceivefilePath
			// for any other mode. The Mail and Plugin folders are made with mkdir, which does not
			// create missing parents.
			final String osname = System.getProperty("os.name");
			if (mode.trim().equalsIgnoreCase("")) {
				if (osname.trim().startsWith("Windows")) {
					filename = System.getProperty("user.home") + File.separator + "My Documents" + File.separator
							+ "OMessenger" + File.separator + "Mail";

				} else {
					filename = System.getProperty("user.home") + File.separator + "OMessenger" + File.separator + "Mail";
				}
				final File file = new File(filename);
				file.mkdir();
			} else if (mode.trim().equals("") || mode.trim().equals("")
					|| mode.trim().equals("") || mode.trim().equals("")
					|| mode.trim().equals("") || mode.trim().equals("")
					|| mode.trim().equals("") || mode.trim().equals("")) {
				if (osname.trim().startsWith("Windows")) {
					filename = System.getProperty("user.home") + File.separator + "My Documents" + File.separator
							+ "OMessenger";
				} else {
					filename = System.getProperty("user.home") + File.separator + "OMessenger";
				}
			} else if (mode.trim().equals("")) {
				if (osname.trim().startsWith("Windows")) {
					filename = System.getProperty("user.home") + File.separator + "My Documents" + File.separator
							+ "OMessenger" + File.separator + "Plugin";

				} else {
					filename = System.getProperty("user.home") + File.separator + "OMessenger" + File.separator + "Plugin";
				}
				final File file = new File(filename);
				file.mkdir();

			} else {
				filename = GlobalVar.ReceivefilePath;
			}
			// offline is evaluated for only one mode. A uid that is neither in user_list nor
			// offline takes the server request path below; the rest take the per-user path.
			boolean offline = false;
			if (mode.trim().equals("")) {
				offline = UserProperties.offlineProperty.containsKey(uid);
			}
			if (!SendUserDetail.user_list.containsKey(uid) && !offline) {
				// With SERVER_ID 2 the request goes as text to the linkip host on port 14221;
				// otherwise it goes to rs_obj's remote host, through a SOCKS proxy when one is
				// configured, and is encrypted with rs_obj.crypt_obj.
				if (GlobalVar.SERVER_ID == 2) {
					if (accessMain.getLSObject().encrypt && accessMain.getLSObject().ico_val2 == 1) {
						encrypt = true;
					}
					final String str = accessMain.getLSObject().Server_Key.trim();
					final String[] split_id = str.split("_");
					socket = new Socket(accessMain.getLSObject().linkip.trim(), 14221);
					// The request is 'q', the second segment of Server_Key, the whole key and
					// fkey, joined by '|'; for key a_b and fkey k it reads qb|a_b|k.
					final String fla = 'q' + split_id[1].trim() + "|" + str + "|" + fkey;
					socket.getOutputStream().write(fla.getBytes(messenger.ENCODE));
				} else {
					if (GlobalVar.rs_obj.encrypt) {
						encrypt = true;
					}

					if (GlobalVar.rs_obj.proxy) {

						// Proxy Settings
						final String proxy_uname = GlobalVar.rs_obj.proxy_uname;
						final String proxy_pass = GlobalVar.rs_obj.proxy_pass;
						final String proxy_server = GlobalVar.rs_obj.proxy_server;
						final int proxy_port = GlobalVar.rs_obj.proxy_port;
						final String remoteip = GlobalVar.rs_obj.remoteip.trim();

						// Authenticator.setDefault is JVM-wide, so these proxy credentials answer
						// every later authentication request in the process.
						Authenticator.setDefault(new ProxyAuthentication(proxy_uname, proxy_pass));
						final SocketAddress addr = new InetSocketAddress(proxy_server, proxy_port);
						final Proxy proxy = new Proxy(Proxy.Type.SOCKS, addr);
						socket = new Socket(proxy);
						final int port = GlobalVar.rs_obj.port;
						final InetSocketAddress final_addr = new InetSocketAddress(remoteip.trim(), port);
						socket.connect(final_addr);
					} else {
						final int port = GlobalVar.rs_obj.port;
						socket = new Socket(GlobalVar.rs_obj.remoteip.trim(), port);
					}
					// The id sent is the second uid segment when the first is "0", otherwise the
					// first; "0_abc" sends abc and "7_abc" sends 7.
					final String[] split_uid = uid.split("_");
					String fla = "";
					if (split_uid[0].trim().equals("0")) {
						fla = "&" + GlobalVar.rs_obj.cid + "|" + "" + split_uid[1].trim() + "|"
								+ GlobalVar.rs_obj.remoteKey.trim() + "|" + fkey;
					} else {
						fla = "&" + GlobalVar.rs_obj.cid + "|" + "" + split_uid[0].trim() + "|"
								+ GlobalVar.rs_obj.remoteKey.trim() + "|" + fkey;
					}
					socket.getOutputStream()
							.write(GlobalVar.rs_obj.crypt_obj.encrypt(fla.getBytes("ASCII"), true));
				}
			} else {
				final String[] split_uid = uid.split("_");
				if (GlobalVar.SERVER_ID == 2) {
					if (accessMain.getLSObject().encrypt) {
						encrypt = true;
					}
					socket = new Socket(accessMain.getLSObject().linkip.trim(), 14221);
					String fla = "";
					String server = "";
					if (offline) {
						server = "false";
					} else {
						final UserRecord user_obj = SendUserDetail.user_list.get(uid);
						server = user_obj.SERVER;
					}
					// For users whose SERVER flag is "true" the request depends on mode and on
					// whether uid's first segment is "0"; modes that match none of the branches
					// send the id with Server_Key and fkey.
					if (server.equals("true")) {
						if (split_uid[0].trim().equals("0")) {
							if (mode.trim().equals("")) {
								fla = "" + split_uid[1].trim() + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = "" + split_uid[1].trim() + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = '\u008f' + fname;
							} else if (mode.trim().equals("")) {
								fla = "" + split_uid[1].trim() + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = "" + split_uid[1].trim() + "|" + mode;
							} else {
								fla = "" + split_uid[1].trim() + "|" + accessMain.getLSObject().Server_Key.trim() + "|"
										+ fkey;
							}
						} else {
							if (mode.trim().equals("")) {
								fla = "" + uid + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = "" + uid + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = '\u008f' + fname;
							} else if (mode.trim().equals("")) {
								fla = "" + uid + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = "" + uid + "|" + mode;
							} else {
								fla = "" + split_uid[0].trim() + "|" + accessMain.getLSObject().Server_Key.trim()
										+ "|" + fkey;
							}
						}
					} else {
						// For other users a request is built only when loc_server is set;
						// otherwise fla keeps its initial value when written.
						if (accessMain.getLSObject().loc_server) {
							if (mode.trim().equals("")) {
								fla = '\u00a5' + uid + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = '\u008c' + uid + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = '\u008f' + fname;
							} else if (mode.trim().equals("")) {
								fla = '\u00ab' + uid + "|" + mode;
							} else if (mode.trim().equals("")) {
								fla = '\u00a9' + uid + "|" + mode;
							} else {
								fla = 'q' + split_uid[1].trim() + "|" + accessMain.getLSObject().Server_Key.trim()
										+ "|" + fkey;
							}
						}
					}
					socket.getOutputStream().write(fla.getBytes(messenger.ENCODE));
				} else {
					if (GlobalVar.rs_obj.encrypt) {
						encrypt = true;
					}

					if (GlobalVar.rs_obj.proxy) {

						// Proxy Settings
						final String proxy_uname = GlobalVar.rs_obj.proxy_uname;
						final String proxy_pass = GlobalVar.rs_obj.proxy_pass;
						final String proxy_server = GlobalVar.rs_obj.proxy_server;
						final int proxy_port = GlobalVar.rs_obj.proxy_port;
						final String remoteip = GlobalVar.rs_obj.remoteip.trim();

						Authenticator.setDefault(new ProxyAuthentication(proxy_uname, proxy_pass));
						final SocketAddress addr = new InetSocketAddress(proxy_server, proxy_port);
						final Proxy proxy = new Proxy(Proxy.Type.SOCKS, addr);
						socket = new Socket(proxy);
						final int port = GlobalVar.rs_obj.port;
						final InetSocketAddress final_addr = new InetSocketAddress(remoteip.trim(), port);
						socket.connect(final_addr);
					} else {
						final int port = GlobalVar.rs_obj.port;
						socket = new Socket(GlobalVar.rs_obj.remoteip.trim(), port);
					}
					String fla = "";
					if (split_uid[0].trim().equals("0")) {
						fla = "&" + GlobalVar.rs_obj.cid + "|" + "" + split_uid[1].trim() + "|"
								+ GlobalVar.rs_obj.remoteKey.trim() + "|" + fkey;
					} else {
						fla = "&" + GlobalVar.rs_obj.cid + "|" + "" + split_uid[0].trim() + "|"
								+ GlobalVar.rs_obj.remoteKey.trim() + "|" + fkey;
					}
					socket.getOutputStream()
							.write(GlobalVar.rs_obj.crypt_obj.encrypt(fla.getBytes("ASCII"), true));
				}
			}
			// checkedFile throws IOException for a name that resolves outside filename, which the
			// outer catch turns into a cancelled transfer. For encrypted or compressed transfers
			// the raw received bytes land here first and are transformed after the last frame.
			File file = null;
			if (!fname.equals("")) {
				if (encrypt) {
					file = checkedFile(filename.trim(), "" + fname);
				} else if (compress == 1) {
					file = checkedFile(filename.trim(), "" + fname);
				} else {
					file = checkedFile(filename.trim(), fname);
				}
				fos = new FileOutputStream(file);
			}
			FileOutputStream fout = null;
			FileInputStream fis = null;
			FileInputStream ins = null;
			// In desktop-access mode nothing is stored: each burst is read as text, its fourth
			// character is taken as a command code, code 2 and a Ready message get a reply, and
			// the loop runs until BRK clears flag.
			if (rDesktop) {
				final InputStream in = socket.getInputStream();
				while (flag != 0) {
					final int first = in.read();
					final byte[] temp = new byte[in.available()];
					int len = in.read(temp);
					len++;
					final byte[] buffer = new byte[len];
					buffer[0] = (byte) first;
					System.arraycopy(temp, 0, buffer, 1, len - 1);
					final String s = new String(buffer);
					if (s.startsWith("")) {
						final char c = s.charAt(3);
						final int cmd = c;
						switch (cmd) {
						case 2:
							final String requestImage = "";
							socket.getOutputStream().write(requestImage.getBytes(messenger.ENCODE));
							break;

						}
					}
					if (s.equalsIgnoreCase("Ready")) {
						final String cmd = "";
						socket.getOutputStream().write(cmd.getBytes(messenger.ENCODE));
					}
				}
			} else {
				try {
					final InputStream in = socket.getInputStream();
					while (flag != 0) {
						// read blocks for one byte, then available() sizes a buffer for what has
						// already arrived; len++ counts that first byte, so a burst of 1 + 99
						// bytes becomes a 100-byte buffer.
						final int first = in.read();
						// A return of -1 means the peer closed; raising SocketException sends it
						// to the cleanup in the catch below.
						if (first == -1) {
							throw new SocketException("Connection closed");
						}
						final byte[] temp = new byte[in.available()];
						int len = in.read(temp);
						len++;
						final byte[] buffer = new byte[len];
						buffer[0] = (byte) first;
						System.arraycopy(temp, 0, buffer, 1, len - 1);
						if (buffer.length > 0) {
							file_unpack(buffer, len);
							// Completion is judged by payload bytes counted, not by chunks
							// written. Chunks still held are written from index to max, and a
							// missing key makes the write fail on null, which is swallowed, so
							// that position is skipped.
							if (tbyte <= currentbyte) {

								for (int i = index; i <= max; i++) {
									try {

										final String key = String.valueOf(i);
										final byte[] content = (byte[]) content_table.get(key);
										fos.write(content);
									} catch (final Exception e) {
									}
								}

								if (log) {
									writeLog();
								}
								// Encrypted data is read back whole and decrypted with Rijcrypt
								// under SERVER_ID 2 or with rs_obj's cipher otherwise; an Error
								// from Rijcrypt closes the transfer and rethrows as
								// ExceptionHandle.
								if (encrypt) {
									fis = new FileInputStream(file);
									final byte[] file_buf = new byte[fis.available()];
									fis.read(file_buf);
									byte[] decrypt = null;
									if (GlobalVar.SERVER_ID == 2) {
										try {
											decrypt = new Rijcrypt(accessMain).decrypt(file_buf);
										} catch (final Error e) {
											BRK();
											throw new ExceptionHandle();
										}

									} else {
										decrypt = GlobalVar.rs_obj.crypt_obj.decrypt(file_buf);
									}
									fout = new FileOutputStream(checkedFile(filename.trim(), fname));
									fout.write(decrypt);
									file.delete();
								} else if (compress == 1) {
									ins = new FileInputStream(file);
									final byte[] buf = new byte[ins.available()];
									ins.read(buf);
									final byte[] result = new Compress().File_DeCompress(buf);
									fout = new FileOutputStream(checkedFile(filename.trim(), fname));
									fout.write(result);
									file.delete();
								}

								// With SERVER_ID 3 a type 5 packet carrying fkey and the first uid
								// segment is sent once the file is done.
								if (GlobalVar.SERVER_ID == 3) {
									final String[] split_id = uid.split("_");
									sm.Pack(5, "", '_' + fkey + "|" + split_id[0].trim(), true, true, false);
								}
								// complete must be set before BRK, since BRK clears flag and ends
								// the loop, and the finally block reads complete.
								complete = true;
								BRK();
							}
						}
					}
				} catch (final SocketException e) {
					// A closed or reset socket lands here, including one closed by BRK from Cancel
					// while read is blocked.
					FileSend.obj.remove(fkey.trim());
					BRK();
				} finally {
					// Each close has its own try because any of these streams may still be null,
					// depending on how far the transfer got.
					try {
						fos.flush();
						fos.close();
					} catch (final Exception e) {
					}
					try {
						fout.close();
					} catch (final Exception e) {
					}
					try {
						fis.close();
					} catch (final Exception e) {
					}
					try {
						ins.close();
					} catch (final Exception e) {
					}
					// The raw file of an encrypted or compressed transfer is deleted here as well,
					// also after a failure partway through.
					if (encrypt || compress == 1) {
						file.delete();
					}
					// Follow-up by mode: refresh the user photo, parse or load a plugin, or apply
					// admin user properties, where the first of those modes passes true to
					// AdminToolSetting.
					if (mode.trim().equals("")) {
						accessMain.SetUserPhoto();
					} else if (mode.trim().equals("")) {
						new PluginParse(fname, accessMain);
					} else if (mode.trim().equals("")) {
						loadPlugin();

					} else if (mode.trim().equals("")
							|| mode.trim().equals("")
							|| mode.trim().equals("")
							|| mode.trim().equals("")) {
						if (mode.trim().equals("")) {
							new AdminToolSetting(true, accessMain).setUserProperties(fname);
						} else {
							new AdminToolSetting(false, accessMain).setUserProperties(fname);
						}
					}
					FileSend.obj.remove(fkey.trim());
					// The completion window appears only for interactive transfers that finished
					// and whose checkbox is not selected.
					if (!mal_flag && complete) {
						if (!check.isSelected()) {

							final FileReceiveWindow fobj = new FileReceiveWindow();
							fobj.receiveWindow(fdis, fname, tbyte);
						}
					}
				}
			}
		} catch (final Exception e) {
			FileSend.obj.remove(fkey.trim());
			BRK();
		} finally {
			// For two modes the received file is also recorded on the sender's UserProperties,
			// found by uid directly or through offlineProperty, which maps uid to another key.
			if (mode.trim().equals("") || mode.trim().equals("")) {
				try {
					UserProperties obj = null;
					if (UserProperties.property_obj.containsKey(uid)) {
						obj = (UserProperties) UserProperties.property_obj.get(uid);
					} else if (UserProperties.offlineProperty.containsKey(uid)) {
						final String key = (String) UserProperties.offlineProperty.get(uid);
						obj = (UserProperties) UserProperties.property_obj.get(key);
					}
					if (obj != null) {
						if (mode.trim().equals("")) {
							obj.setPhoto(fname, false);
						} else {
							obj.setStatusHistory(fname);
						}

					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes the text before the first '_' in fname as the plugin name; only when that plugin's
	 * icon name equals fname is the file in the plugin folder passed to addPlugin. Exceptions from
	 * resolving or adding the file are ignored.
	 */
	private void loadPlugin() {
		final StringTokenizer token = new StringTokenizer(fname, "_");
		final String plName = token.nextToken();
		final PluginProcess pp = accessMain.GetPlugin(plName);
		if (pp.icon.equalsIgnoreCase(fname)) {
			final String osname = System.getProperty("os.name");
			String filename = "";
			if (osname.trim().startsWith("Windows")) {
				filename = System.getProperty("user.home") + File.separator + "My Documents" + File.separator
						+ "OMessenger" + File.separator + "Plugin";

			} else {
				filename = System.getProperty("user.home") + File.separator + "OMessenger" + File.separator + "Plugin";
			}
			try {
				final File f = checkedFile(filename, fname);
				pp.addPlugin(f);
			} catch (final Exception e) {

			}
		}
	}

	/**
	 * Resolves name under base and refuses any result whose canonical path leaves base: with base
	 * /data/in, name ../x becomes /data/x, which does not start with /data/in/, so IOException is
	 * thrown. The appended separator keeps /data/input from passing as a prefix of /data/in.
	 */
	private static File checkedFile(final String base, final String name) throws IOException {
		final File target = new File(base + File.separator + name);
		String dir = new File(base + File.separator).getCanonicalPath();
		if (!dir.endsWith(File.separator)) {
			dir += File.separator;
		}
		if (!target.getCanonicalPath().startsWith(dir)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * Appends the new bytes to receive_byte and parses frames from its front: a 2-byte big-endian
	 * payload length, a 3-byte big-endian sequence number, then the payload. Each complete frame
	 * goes into content_table, and if the chunk numbered index is present, that chunk is written
	 * and index advances. A partial frame stays buffered for the next call.
	 */
	private void file_unpack(final byte[] bData, final int len) {
		try {
			int iBStart = 0;
			byte[] Data;

			try {
				if (receive_byte.length > 0) {
					final int first_offset = receive_byte.length;
					final byte[] tmp = receive_byte;
					receive_byte = new byte[first_offset + len];
					System.arraycopy(tmp, 0, receive_byte, 0, first_offset);
					System.arraycopy(bData, 0, receive_byte, first_offset, len);
				} else {
					receive_byte = new byte[len];
					System.arraycopy(bData, 0, receive_byte, 0, len);
				}
			} catch (final Exception e) {
				receive_byte = new byte[len];
				System.arraycopy(bData, 0, receive_byte, 0, len);
			}
			int rbyte_len;
			boolean lflag = true;
			while (lflag) {
				iBStart = 0;
				// Header bytes 01 00 00 00 03 give lenMsg 1*256 + 0 = 256 and lenPos 3, so 256
				// payload bytes follow as chunk 3.
				int lenMsg = (receive_byte[iBStart] & 0xFF) * 256 + (receive_byte[iBStart + 1] & 0xFF);
				iBStart += 2;
				final int lenPos = (receive_byte[iBStart] & 0xFF) * 256 * 256
						+ (receive_byte[iBStart + 1] & 0xFF) * 256 + (receive_byte[iBStart + 2] & 0xFF);
				iBStart += 3;

				// wait for more data until the 5-byte header and the whole payload are buffered
				if (lenMsg > receive_byte.length - 5) {
					return;
				}
				currentbyte += lenMsg;
				if (lenPos > max) {
					max = lenPos;
				}
				Data = new byte[lenMsg];
				if (lenMsg > 0) {
					System.arraycopy(receive_byte, iBStart, Data, 0, lenMsg);
					iBStart += lenMsg;
				}
				try {
					// When the buffer is consumed exactly it is reset and the call ends; otherwise
					// the remainder is kept and the loop parses the next frame.
					if (iBStart == receive_byte.length) {
						receive_byte = new byte[0];
						content_table.put(String.valueOf(lenPos), Data);
						final String f_index = String.valueOf(index);
						if (content_table.containsKey(f_index)) {

							// Only one held chunk is written per parsed frame, so chunks that
							// arrived early stay in content_table until later frames or the final
							// flush in run.
							fos.write((byte[]) content_table.get(f_index));
							content_table.remove(f_index);
							index++;

						}
						if (!mal_flag) {
							pbar.setValue(currentbyte);
						}
						return;
					} else {
						rbyte_len = receive_byte.length;
						if (rbyte_len > iBStart) {
							try {
								final byte[] temp = new byte[rbyte_len - iBStart];
								System.arraycopy(receive_byte, iBStart, temp, 0, rbyte_len - iBStart);
								receive_byte = new byte[temp.length];
								receive_byte = temp;
							} catch (final Exception e) {
							}
							content_table.put(String.valueOf(lenPos), Data);
							if (content_table.containsKey(String.valueOf(index))) {

								final String f_index = String.valueOf(index);

								fos.write((byte[]) content_table.get(f_index));
								content_table.remove(f_index);
								index++;
							}
							if (!mal_flag) {
								pbar.setValue(currentbyte);
							}

						} else {
							content_table.put(String.valueOf(lenPos), Data);
							if (content_table.containsKey(String.valueOf(index))) {
								final String f_index = String.valueOf(index);

								fos.write((byte[]) content_table.get(f_index));
								content_table.remove(f_index);
								index++;
							}
							if (!mal_flag) {
								pbar.setValue(currentbyte);
							}
							return;
						}
					}
				} catch (final Exception e) {
				}

			}
		} catch (final Exception e) {

		}
	}

	/**
	 * Stops the transfer from any thread: closing the socket makes a blocked read fail, and flag 0
	 * ends the read loops, though flag is cleared only when close does not throw. The frame step
	 * has its own try, so a missing frame, as in init_mal transfers, does not affect the socket
	 * close.
	 */
	public void BRK() {

		try {
			socket.close();
			flag = 0;
		} catch (final Exception e) {
		}
		try {
			frame.setVisible(false);
		} catch (final Exception e) {
		}
	}

	/**
	 * Builds the progress window with Accept and Cancel buttons; pbar's maximum is the total byte
	 * count, so setValue(currentbyte) shows bytes received. The title-bar close does nothing,
	 * leaving Cancel, which sends the cancel notice and calls BRK.
	 */
	public void ReceiveWindow(final String fdis, final String rec, final String file, final int tot) {

		final String osname = System.getProperty("os.name");

		frame = new JFrame(fdis);
		frame.setAlwaysOnTop(true);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);

		pbar = new JProgressBar();
		pbar.setMaximum(tot);
		pbar.setStringPainted(true);

		if (osname.trim().startsWith("Mac")) {
			pbar.setPreferredSize(new Dimension(360, 27));
		} else {
			final Border border = BorderFactory.createLineBorder(Color.pink, 2);
			pbar.setBorder(border);
			pbar.setPreferredSize(new Dimension(345, 22));
		}
		final ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/directory-server-from.gif"));
		frame.setIconImage(frameImg.getImage());
		final JPanel p2 = new JPanel(new BorderLayout());
		final ImageIcon image = new ImageIcon(getClass().getResource("/Image/directory-server-from.gif"));
		final JLabel label = new JLabel(image, SwingConstants.LEFT);
		final JLabel display = new JLabel(rec);
		p2.add(label, BorderLayout.WEST);
		p2.add(display, BorderLayout.CENTER);

		final JPanel p3 = new JPanel(new BorderLayout());
		p3.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
		check = new JCheckBox("Close This Dialog Box When Completed");
		check.setSelected(false);
		p3.add(check, BorderLayout.CENTER);

		final JButton b1 = new JButton("Accept");
		final JButton b2 = new JButton("Cancel");

		final JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p1.add(b1);
		p1.add(b2);
		final JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(p2);
		p4.add(pbar);
		p4.add(p3);
		p4.add(p3, BorderLayout.CENTER);
		p4.add(p1, BorderLayout.PAGE_END);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(p4, BorderLayout.CENTER);
		frame.getContentPane().add(p1, BorderLayout.SOUTH);

		// A random offset of 0 to 99 pixels staggers the windows; dval 37.4 places one at (163,
		// 213).
		final Random r = new Random();
		final double dval = r.nextDouble() * 100;
		frame.setBounds(200 - (int) dval, 250 - (int) dval, 370, 178);
		frame.setVisible(true);

		b1.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				if (act_flag) {

					b1.setEnabled(false);
					act_flag = false;
					t.start();
				}
			}
		});
		b2.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				FileCancel();
				BRK();
			}
		});

		// Clearing always-on-top after setVisible lets the window appear in front without staying
		// above other windows.
		frame.setAlwaysOnTop(false);
	}

	/**
	 * Tells the sender the transfer was cancelled. For known users the notice is '/' + fkey, with
	 * the local server key in front for group chat, sent through SendMsg when the user's SERVER
	 * flag is true or else through SendUserDetail.sendUser to the user's IP with its first
	 * character dropped. Unknown users get '|' + fkey as packet type 5.
	 */
	void FileCancel() {
		try {
			if (SendUserDetail.user_list.containsKey(uid.trim())) {
				final UserRecord user_obj = SendUserDetail.user_list.get(uid.trim());
				if (GlobalVar.SERVER_ID == 2) {
					String flc = "";
					final String[] split_uid = uid.split("_");
					if (user_obj.SERVER.equalsIgnoreCase("true")) {
						if (!gchat) {
							flc = '/' + fkey.trim();
						} else {
							flc = '/' + accessMain.getLSObject().Server_Key.trim() + "|" + fkey.trim();
						}
						if (split_uid[0].trim().equals("0")) {
							sm.Pack(2, "" + split_uid[1].trim(), flc, false, true, false);
						} else {
							sm.PackWithLS(2, "" + split_uid[0].trim(), split_uid[1].trim(), flc, false);
						}
					} else {
						if (!gchat) {
							flc = '/' + fkey.trim();
						} else {
							flc = '/' + accessMain.getLSObject().Server_Key.trim() + "|" + fkey.trim();
						}
						if (accessMain.getLSObject().loc_server) {
							sm.Pack(12, split_uid[1].trim(), flc, false, true, false);
						} else {
							final String address = user_obj.IP;
							final String sendip = address.substring(1, address.length());
							new SendUserDetail(accessMain).sendUser(sendip, flc, user_obj.PORT);
						}
					}
				} else {
					String flc = "";
					final String[] split_uid = uid.split("_");
					if (user_obj.SERVER.equalsIgnoreCase("true")) {
						if (!gchat) {
							flc = '/' + fkey.trim();
						} else {
							flc = '/' + GlobalVar.rs_obj.remoteKey.trim() + "|" + fkey.trim();
						}
						if (split_uid[0].trim().equals("0")) {
							sm.Pack(2, "" + split_uid[1].trim(), flc, true, true, false);
						} else {
							sm.PackWithLS(2, "" + split_uid[0].trim(), split_uid[1].trim(), flc, true);
						}
					} else {
						if (!gchat) {
							flc = '/' + fkey.trim();
						} else {
							flc = '/' + GlobalVar.rs_obj.remoteKey.trim() + "|" + fkey.trim();
						}
						final String address = user_obj.IP;
						final String sendip = address.substring(1, address.length());
						new SendUserDetail(accessMain).sendUser(sendip, flc, user_obj.PORT);
					}
				}
			} else {
				final String[] split_uid = uid.split("_");
				if (GlobalVar.SERVER_ID == 2) {
					final String lid = accessMain.getLSObject().Server_Key.trim();
					final String[] split_lid = lid.split("_");
					// When uid's first segment matches that of the local Server_Key, flc omits the
					// local id and no target is given.
					if (split_uid[0].trim().equalsIgnoreCase(split_lid[0].trim())) {
						final String flc = '|' + fkey.trim();
						sm.Pack(5, "", flc, false, true, false);
					} else {
						final String flc = '|' + fkey.trim() + "|" + lid;
						sm.Pack(5, "" + split_uid[0].trim(), flc, false, true, false);
					}
				} else {
					final String lid = GlobalVar.rs_obj.remoteKey.trim();
					final String flc = '|' + fkey.trim() + "|" + lid;
					sm.Pack(5, "" + split_uid[0].trim(), flc, true, true, false);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends an RTF entry with the transfer time, file name and sender to a date-named file in
	 * LogfilePath, opened in append mode, so each transfer adds a whole RTF document. The LogCheck
	 * preference, true by default, shadows the log field here.
	 */
	void writeLog() {
		final boolean log = Setting._pref.getBoolean("LogCheck", true);
		if (log) {
			OutputStream out = null;
			try {
				final RTFEditorKit kit = new RTFEditorKit();
				final String date = new SimpleDateFormat("").format(dateobj);
				final String path = GlobalVar.LogfilePath;
				out = new FileOutputStream(path.trim() + "/Log@" + date + "", true);
				final JTextPane tempPane = new JTextPane();
				final Document doc = tempPane.getDocument();
				doc.insertString(
						doc.getLength(),
						"File Transfer Time : #" + time + "" + "File name : " + fname + "\nFile received from : "
								+ displayname + "\n", null);
				kit.write(out, tempPane.getDocument(), 0, tempPane.getDocument().getLength());
			} catch (final Exception e) {
			} finally {
				try {
					out.close();
				} catch (final Exception e) {
				}
			}
		}
	}
}

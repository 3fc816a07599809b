package mainPage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import chatserver.ChatServerStandIn;
import editor.ChatFrame;
import editor.SendUserDetail;
import settings.RemoteScreen;

/** Remote chat server mode against the stand-in on loopback; the second user is a raw client. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ChatServerTest
{
	static JFrame main;
	static ChatServerStandIn server;

	@BeforeAll
	static void start() throws Exception
	{
		Desk.freshProfile();
		main = Desk.startKept("Alice", "Sales");
		File accounts = new File(Desk.home, "accounts.txt");
		Files.write(accounts.toPath(), ("alice@example.test|secret|Alice A|Sales|S|\n"
				+ "bob@example.test|pw|Bob B|Support||\n").getBytes());
		server = new ChatServerStandIn("127.0.0.1", 14104, accounts.toPath());
		new Thread(server::serve).start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.close();
	}

	/** Fills the login window ("Server Details..") and presses Sign in. */
	static RemoteScreen signIn(String email, String password) throws Exception
	{
		RemoteScreen[] login = new RemoteScreen[1];
		Desk.onEdt(() -> {
			try
			{
				// the window already open is used again, as a user would
				login[0] = GlobalVar.login_obj = GlobalVar.login_obj != null ? GlobalVar.login_obj : new RemoteScreen(false, Desk.design);
				login[0].RemoteForm(200, 300);
				((JTextField)Desk.field(login[0], "email")).setText(email);
				((JPasswordField)Desk.field(login[0], "password")).setText(password);
				// a saved password lets the reconnect sign in again
				((javax.swing.JCheckBox)Desk.field(login[0], "savePassword")).setSelected(true);
				// "Use Encryption" with the system key: Alice's account has the shared-key mode
				((javax.swing.JCheckBox)Desk.field(login[0], "encrypt")).setSelected(true);
				((javax.swing.JRadioButton)Desk.field(login[0], "systemKey")).setSelected(true);
				login[0].server.setSelectedItem("127.0.0.1:14104");
				login[0].ConnectServer();
			}
			catch(Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		return login[0];
	}

	/** A second user speaking to the chat server directly. */
	static class RawClient implements AutoCloseable
	{
		Socket socket;
		InputStream in;
		DataOutputStream out;

		RawClient() throws Exception
		{
			socket = new Socket("127.0.0.1", 14104);
			socket.setSoTimeout(10000);
			in = socket.getInputStream();
			out = new DataOutputStream(socket.getOutputStream());
		}

		/** Signs in and sends its own record; returns its key. */
		String login(String email, String password) throws Exception
		{
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec("raga".toCharArray(), new byte[16], 3, 128)).getEncoded();
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec("68856656e7736437".getBytes()));
			out.write(c.doFinal(("=" + email + "^" + password).getBytes(StandardCharsets.US_ASCII)));
			String own = "0_" + read('\u000f').split("\\^")[1];
			frame(5, "", "pCHATSERVER^K127.0.0.40^bob^Bob B^Support^^M^10:00^7.0.14^F^^");
			return own;
		}

		void frame(int type, String dest, String body) throws Exception
		{
			Desk.frame(out, type, dest, body, StandardCharsets.ISO_8859_1);
		}

		/** The next command with this code, without the code and the closing ";". */
		String read(char code) throws Exception
		{
			while(true)
			{
				int n = (in.read() << 8) | in.read();
				in.read();
				byte[] data = in.readNBytes(n - 1);
				String text = new String(data, StandardCharsets.ISO_8859_1);
				for(String command : text.split(";"))
					if(!command.isEmpty() && command.charAt(0) == code)
						return command.substring(1);
			}
		}

		public void close() throws Exception
		{
			socket.close();
		}
	}

	@Test
	@Order(1)
	public void wrongPasswordIsRefused() throws Exception
	{
		RemoteScreen login = signIn("alice@example.test", "nope");
		assertTrue(Desk.waitFor(() -> "Authentication Failed!".equals(login.status.getText()), 10000));
	}

	@Test
	@Order(2)
	public void signedInUsersSeeAndChatWithEachOther() throws Exception
	{
		signIn("alice@example.test", "secret");
		Desk.waitFor(() -> GlobalVar.SERVER_ID == 3 && GlobalVar.rs_obj != null && GlobalVar.rs_obj.remoteKey.startsWith("0_"), 10000);
		String own = GlobalVar.rs_obj.remoteKey;
		try(RawClient bob = new RawClient())
		{
			String key = bob.login("bob@example.test", "pw");
			assertTrue(Desk.waitFor(() -> SendUserDetail.user_list.containsKey(key), 10000));

			bob.frame(2, "K" + own.substring(2), "\u0001hello alice^" + key + ";");
			ChatFrame chat = Desk.waitFor(() -> (ChatFrame)GlobalVar.FormObj.get(key), 10000);
			assertTrue(Desk.waitFor(() -> Desk.text(chat.jta).contains("hello alice"), 5000));

			Desk.onEdt(() -> chat.SendCHT(0, "hi bob"));
			assertTrue(bob.read('\u0001').startsWith("hi bob^" + own));
		}
		assertTrue(Desk.waitFor(() -> !SendUserDetail.user_list.containsKey("0_2"), 10000));
	}

	@Test
	@Order(3)
	public void mailToAnOfflineUserWaitsUntilTheySignIn() throws Exception
	{
		Desk.waitFor(() -> editor.SendUserDetail.OffLineHash.containsKey("bob@CHATSERVER"), 10000);
		String key = "mail" + System.nanoTime();
		Desk.onEdt(() -> {
			editor.frmMail form = new editor.frmMail(0, true, "", null, "", "Bob B", key, 3, "", false, "", Desk.design);
			GlobalVar.FormObj.put(key, form);
			Desk.find(form, javax.swing.JTextPane.class, p -> p.isEditable()).setText("Minutes of the meeting");
			form.send.doClick();
		});
		File box = new File(Desk.home, "OMessenger/Offline/bob@CHATSERVER@Bob B");
		Desk.waitFor(() -> box.list() != null && box.list().length > 0, 10000);
		try(RawClient bob = new RawClient())
		{
			bob.login("bob@example.test", "pw");
			assertTrue(bob.read('5').startsWith("Minutes of the meeting"));
		}
	}

	@Test
	@Order(4)
	public void withoutATrayTheMainWindowStaysThroughAStatusPopupSignOut() throws Exception
	{
		// Bob of the last test has left: a sign-out while a server message is being read is lost (first-commit race)
		String own = GlobalVar.rs_obj.remoteKey;
		Desk.waitFor(() -> SendUserDetail.user_list.keySet().stream().allMatch(own::equals), 10000);
		Desk.onEdt(() -> Desk.design.bottomPanel.statusListener.actionPerformed(new java.awt.event.ActionEvent(main, 0, "Sign Out")));
		Desk.waitFor(() -> GlobalVar.SERVER_ID == 1 && Desk.frame("OMessenger Remote Login Screen") != null, 10000);
		try(RawClient bob = new RawClient())
		{
			String key = bob.login("bob@example.test", "pw");
			signIn("alice@example.test", "secret");
			Desk.waitFor(() -> GlobalVar.SERVER_ID == 3 && GlobalVar.login_obj == null, 10000);
			assertTrue(Desk.waitFor(() -> Desk.treeNodes(main).stream().anyMatch(n -> n.endsWith("Bob B^" + key)), 10000));
			assertTrue(main.isShowing());
		}
	}

	@Test
	@Order(5)
	public void lostConnectionShowsTheLoginWindowAndReconnects() throws Exception
	{
		server.close();
		Desk.waitFor(() -> GlobalVar.SERVER_ID == 1, 10000);
		assertTrue(Desk.waitFor(() -> Desk.frame("OMessenger Remote Login Screen"), 10000) != null);

		server = Desk.waitFor(() -> {
			try
			{
				return new ChatServerStandIn("127.0.0.1", 14104, new File(Desk.home, "accounts.txt").toPath());
			}
			catch(java.io.IOException e)
			{
				return null;
			}
		}, 10000);
		new Thread(server::serve).start();
		// signed in again: the login window is gone and the main window back
		Desk.waitFor(() -> GlobalVar.SERVER_ID == 3 && GlobalVar.login_obj == null && Desk.frame("OMessenger") != null, 30000);
	}

	@Test
	@Order(6)
	public void signingInElsewhereSaysSo() throws Exception
	{
		try(RawClient elsewhere = new RawClient())
		{
			elsewhere.login("alice@example.test", "secret");
			assertTrue(Desk.waitFor(() -> GlobalVar.login_obj != null && GlobalVar.login_obj.status != null
					&& "Signed in from another location!".equals(GlobalVar.login_obj.status.getText()), 10000));
		}
	}
}

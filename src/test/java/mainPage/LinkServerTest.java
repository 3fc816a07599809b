package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import editor.ChatFrame;
import editor.SendUserDetail;
import linkserver.LinkServerStandIn;
import settings.PwdFrame;

/** Link-server mode against the stand-in on loopback; the second user is a raw client of it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LinkServerTest
{
	static JFrame main;
	static LinkServerStandIn server;

	@BeforeAll
	static void start() throws Exception
	{
		Desk.freshProfile();
		main = Desk.startKept("Alice", "Sales");
		server = serve();
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.close();
	}

	static LinkServerStandIn serve() throws Exception
	{
		return serve(null);
	}

	/** Starts the stand-in on loopback port 14221, waiting while the port is still being freed. */
	static LinkServerStandIn serve(File users) throws Exception
	{
		LinkServerStandIn s = Desk.waitFor(() -> {
			try
			{
				return new LinkServerStandIn("127.0.0.1", 14221, users);
			}
			catch(java.io.IOException e)
			{
				return null;
			}
		}, 10000);
		new Thread(s::serve).start();
		return s;
	}

	/** Types an address into Preferences → Network and presses Ok. */
	static void setServer(String address) throws Exception
	{
		Desk.onEdt(() -> new settings.Setting(Desk.design).SettingWin(1, false, true));
		JFrame prefs = Desk.waitFor(() -> Desk.frame("OMessenger - Preferences"), 5000);
		Desk.onEdt(() -> {
			JTextField field = Desk.find(prefs, JTextField.class, f -> f.getKeyListeners().length > 0
					&& f.getKeyListeners()[0].getClass().getName().startsWith("settings.Network"));
			field.setText(address);
			field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_1, '1'));
		});
		// Clicked as a user clicks, not waited on: leaving a server rebuilds the tree on this thread while
		// the server's reader thread still removes its users (first-commit threading), which may throw here.
		javax.swing.SwingUtilities.invokeLater(() -> Desk.button(prefs, "Ok").doClick());
	}

	/** A second client speaking to the link server directly. */
	static class RawClient implements AutoCloseable
	{
		Socket socket;
		InputStream in;
		DataOutputStream out;

		RawClient() throws Exception
		{
			socket = new Socket("127.0.0.1", 14221);
			in = socket.getInputStream();
			out = new DataOutputStream(socket.getOutputStream());
		}

		String login(String name) throws Exception
		{
			out.write(("\u0002pcB^K127.0.0.31^bob^" + name + "^Peers^^M^10:00^7.0.14^F^^").getBytes(StandardCharsets.UTF_8));
			return read('\u000f').split("\\^")[0];
		}

		void frame(int type, String dest, String body) throws Exception
		{
			Desk.frame(out, type, dest, body, StandardCharsets.UTF_8);
		}

		/** The next command with this code, without the code and the closing ";". */
		String read(char code) throws Exception
		{
			socket.setSoTimeout(10000);
			while(true)
			{
				StringBuilder s = new StringBuilder();
				for(int c; (c = in.read()) != ';'; )
				{
					if(c < 0)
						throw new AssertionError("closed");
					s.append((char)c);
				}
				String text = new String(s.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				if(text.charAt(0) == code)
					return text.substring(1);
			}
		}

		public void close() throws Exception
		{
			socket.close();
		}
	}

	@Test
	@Order(1)
	public void usersMeetAndChatThroughTheServer() throws Exception
	{
		setServer("127.0.0.1");
		Desk.waitFor(() -> GlobalVar.SERVER_ID == 2 && !Desk.design.getLSObject().Server_Key.equals(""), 10000);
		String own = Desk.design.getLSObject().Server_Key;
		try(RawClient bob = new RawClient())
		{
			String key = bob.login("Bob");
			try { Desk.waitFor(() -> Desk.treeNodes(main).contains("Peers/Bob^" + key), 10000); }
			catch(AssertionError e) { throw new AssertionError(key + " " + Desk.treeNodes(main) + " " + SendUserDetail.user_list.keySet()); }

			bob.frame(2, "K" + own.split("_")[1], "\u0001hello alice^" + key + ";");
			ChatFrame chat = Desk.waitFor(() -> (ChatFrame)GlobalVar.FormObj.get(key), 10000);
			assertTrue(Desk.waitFor(() -> Desk.text(chat.jta).contains("hello alice"), 5000));

			Desk.onEdt(() -> chat.SendCHT(0, "hi bob"));
			String reply = bob.read('\u0001');
			assertTrue(reply.startsWith("hi bob^" + own), reply);
		}
		assertTrue(Desk.waitFor(() -> !SendUserDetail.user_list.containsKey("0_2"), 5000));
	}

	@Test
	@Order(2)
	public void fileFromASenderWhoLeavesEarlyEndsItsTransfer() throws Exception
	{
		String linkip = Desk.design.getLSObject().linkip;
		try(java.net.ServerSocket relay = new java.net.ServerSocket(14221, 5, java.net.InetAddress.getByName("127.0.0.77")))
		{
			Desk.design.getLSObject().linkip = "127.0.0.77";
			// One packet of a 100-byte file, then the sender is gone; the same for a file with no name.
			for(String name : new String[] {"report.txt", ""})
			{
				new serviceTool.FileReceive(Desk.design).init_mal("0_9", name, 100, "f" + name, "", 0);
				try(Socket sender = relay.accept())
				{
					sender.getInputStream().read(new byte[200]);
					sender.getOutputStream().write(new byte[] {0, 3, 0, 0, 1, 'a', 'b', 'c'});
				}
				assertTrue(Desk.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays.stream(frames)
						.anyMatch(f -> f.getClassName().equals("serviceTool.FileReceive") && f.getMethodName().equals("run"))), 5000));
			}
		}
		finally
		{
			Desk.design.getLSObject().linkip = linkip;
		}
	}

	@Test
	@Order(3)
	public void serverGoneFallsBackToLanAndReconnects() throws Exception
	{
		server.close();
		Desk.waitFor(() -> GlobalVar.SERVER_ID == 1, 10000);
		server = serve();
		Desk.waitFor(() -> GlobalVar.SERVER_ID == 2, 20000);
	}

	@Test
	@Order(4)
	public void clearedAddressLeavesTheServer() throws Exception
	{
		setServer("");
		Desk.waitFor(() -> GlobalVar.SERVER_ID == 1, 10000);
		assertEquals("", settings.Setting._pref.get("ServiceIp", "x"));
	}

	@Test
	@Order(5)
	public void proServerSignsInRefusesAWrongPasswordAndChangesIt() throws Exception
	{
		server.close();
		File users = new File(Desk.home, "users.properties");
		Files.write(users.toPath(), "alice=secret\n".getBytes());
		server = serve(users);
		setServer("127.0.0.1");

		loginPanel login = Desk.waitFor(() -> Desk.find(main, loginPanel.class, p -> p.isShowing()), 10000);
		JLabel info = (JLabel)Desk.field(login, "connectionInfo");
		signIn(login, "wrong", true, () -> "Authentication Failed".equals(info.getText()));
		signIn(login, "secret", false, () -> GlobalVar.SERVER_ID == 2 && GlobalVar.lspro && GlobalVar.changePwd);

		// The password window belongs to Preferences → Display.
		Desk.onEdt(() -> new settings.Setting(Desk.design).SettingWin(0, false, false));
		Desk.waitFor(() -> Desk.frame("OMessenger - Preferences"), 5000);
		changePassword("secret", "better");
		assertTrue(Desk.waitFor(() -> new String(readAll(users)).contains("alice=better"), 5000));
		// the client now holds the new password, so a second change in the same session is accepted
		changePassword("better", "best");
		assertTrue(Desk.waitFor(() -> new String(readAll(users)).contains("alice=best"), 5000));
		assertEquals("best", settings.Setting._pref.get("LSPassword", "")); // the saved one too

		Desk.onEdt(() -> new serviceTool.LSSignout(Desk.design).signoutLSPro());
		assertTrue(Desk.waitFor(() -> !GlobalVar.lspro, 5000));
	}

	@Test
	@Order(6)
	public void pluginWithoutAnIconDoesNotStopTheNextOne() throws Exception
	{
		Files.write(new File(Desk.home, "OMessenger/plugins.xml").toPath(),
				"<Plugins><Plugin><Name>First</Name></Plugin><Plugin><Name>Second</Name></Plugin></Plugins>".getBytes());
		new plugin.PluginParse("plugins.xml", Desk.design);
		assertNotNull(Desk.design.GetPlugin("Second"));
	}

	/**
	 * Types alice's name and password into the pro server's login panel and signs in, queued as a user clicks. The
	 * server's login request may show the panel again meanwhile, off the Swing thread, clearing the password
	 * (first-commit threading); the "Password is required!" message is then closed and the sign-in done again.
	 * The first time Sign In is clicked; later the button reads Cancel, so the sign-in runs itself, saving the password.
	 */
	static void signIn(loginPanel login, String password, boolean first, java.util.function.Supplier<Boolean> done) throws Exception
	{
		for(int attempt = 0; attempt < 3; attempt++)
		{
			javax.swing.SwingUtilities.invokeLater(() -> {
				try
				{
					((JTextField)Desk.field(login, "txtUsername")).setText("alice");
					((JPasswordField)Desk.field(login, "password")).setText(password);
					((javax.swing.JCheckBox)Desk.field(login, "savePassword")).setSelected(!first);
					if(first)
						Desk.button(login, "Sign In").doClick();
					else
					{
						java.lang.reflect.Method signIn = loginPanel.class.getDeclaredMethod("signInLSPro");
						signIn.setAccessible(true);
						signIn.invoke(login);
					}
				}
				catch(Exception e)
				{
					throw new IllegalStateException(e);
				}
			});
			java.awt.Window shown = Desk.waitFor(() -> done.get() ? main
					: Desk.windows(w -> w instanceof javax.swing.JDialog && w.isShowing()
							&& Desk.find((javax.swing.JDialog)w, javax.swing.JOptionPane.class, p -> true) != null).stream().findFirst().orElse(null), 10000);
			if(shown == main)
				return;
			Desk.onEdt(() -> shown.dispose());
		}
		throw new AssertionError("not signed in");
	}

	/** Fills Change Password and presses Ok; queued, as a refusal shows a modal message. */
	static void changePassword(String old, String next)
	{
		javax.swing.SwingUtilities.invokeLater(() -> {
			try
			{
				PwdFrame change = new PwdFrame(0, 0, Desk.design);
				((JPasswordField)Desk.field(change, "pfOld")).setText(old);
				((JPasswordField)Desk.field(change, "pfNew")).setText(next);
				((JPasswordField)Desk.field(change, "pfConfirm")).setText(next);
				java.lang.reflect.Method ok = PwdFrame.class.getDeclaredMethod("changePwd");
				ok.setAccessible(true);
				ok.invoke(change);
			}
			catch(Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
	}

	static byte[] readAll(File f)
	{
		try
		{
			return Files.readAllBytes(f.toPath());
		}
		catch(java.io.IOException e)
		{
			return new byte[0];
		}
	}
}

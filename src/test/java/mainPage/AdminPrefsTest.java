package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import groupUser.AddGroup;
import logFile.LogClear;
import logFile.LogFrame;
import properties.RequestPhoto;
import settings.Setting;

/** Preferences, peer properties, the log viewer and the answers to the admin tool's requests. */
public class AdminPrefsTest
{
	static JFrame main;

	@BeforeAll
	static void start() throws Exception
	{
		Desk.freshProfile();
		main = Desk.startKept("Alice", "Sales");
	}

	static File log(String day) throws Exception
	{
		File log = new File(GlobalVar.LogfilePath, "Log@" + day + ".rtf");
		Files.write(log.toPath(), ("{\\rtf1\\ansi chat of " + day + "\\par}").getBytes());
		return log;
	}

	@Test
	public void displayNameChangedInPreferencesReachesPeers() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.1", 15131, "Pam", "Admins"))
		{
			Desk.onEdt(() -> new Setting(Desk.design).SettingWin(1, false, false));
			JFrame prefs = Desk.waitFor(() -> Desk.frame("OMessenger - Preferences"), 5000);
			Desk.onEdt(() -> {
				JTextField name = Desk.find(prefs, JTextField.class, f -> f.getColumns() == 15);
				name.setText("Alice ");
				name.dispatchEvent(new java.awt.event.KeyEvent(name, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, 0, 'B'));
				Desk.button(prefs, "Ok").doClick();
			});
			String[] change = peer.receive('\b', 5000);
			assertNotNull(change);
			assertEquals("Alice B", change[1]);
			assertEquals("Alice B", Setting._pref.get("display", ""));
		}
	}

	@Test
	public void peerPropertiesAskForItsPhoto() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.21", 15132, "Quinn", "Admins"))
		{
			Desk.onEdt(() -> new RequestPhoto(Desk.design).sendPhotoRequest("K127.0.0.21"));
			String[] ask = peer.receive('\u0014', 5000);
			assertNotNull(ask);
			assertEquals("K" + GlobalVar.ip + ":14110", ask[0]);
		}
	}

	@Test
	public void logViewerListsEachDayAndShowsIt() throws Exception
	{
		log("20261201");
		Desk.onEdt(() -> new LogFrame(Desk.design).LogFrameWin());
		JFrame viewer = Desk.waitFor(() -> Desk.frame("History - OMessenger"), 5000);
		JList days = Desk.find(viewer, JList.class, l -> true);
		Desk.onEdt(() -> days.setSelectedValue("01 Dec 2026", false));
		assertTrue(Desk.waitFor(() -> Desk.text(Desk.find(viewer, javax.swing.JEditorPane.class, p -> true)).contains("chat of 20261201"), 5000));
	}

	@Test
	public void searchFiltersTheTreeByNameAndAnEmptySearchRestoresIt() throws Exception
	{
		try(Desk.Peer sam = Desk.login("127.0.0.24", 15135, "Sam", "Admins");
				Desk.Peer tina = Desk.login("127.0.0.25", 15136, "Tina", "Admins"))
		{
			Desk.onEdt(() -> new NodeSearch("sa", Desk.design).startProcess());
			assertTrue(Desk.treeNodes(main).contains("Admins/Sam^K127.0.0.24"));
			assertFalse(Desk.treeNodes(main).contains("Admins/Tina^K127.0.0.25"));
			Desk.onEdt(() -> new NodeSearch("", Desk.design).startProcess());
			assertTrue(Desk.treeNodes(main).contains("Admins/Tina^K127.0.0.25"));

			// Ctrl pressed and released with no shortcut: the next letter is search input again.
			JTree tree = Desk.design.tree;
			Desk.onEdt(() -> {
				for(KeyListener keys : tree.getKeyListeners())
				{
					keys.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
					keys.keyReleased(new KeyEvent(tree, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
					keys.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_G, 'g'));
				}
			});
			assertEquals("g", Desk.design.searchPanel.tf.getText());
			Desk.onEdt(() -> Desk.design.searchPanel.tf.setText(""));
		}
	}

	@Test
	public void lockingTheUsersTabDisablesItsListsUntilUnlocked() throws Exception
	{
		Desk.onEdt(() -> new Setting(Desk.design).SettingWin(1, false, false));
		JFrame prefs = Desk.waitFor(() -> Desk.frame("OMessenger - Preferences"), 5000);
		javax.swing.AbstractButton add = Desk.button(prefs, "   Add   ");
		Desk.onEdt(() -> Desk.design.LockUsers(true, false));
		assertFalse(add.isEnabled());
		assertTrue(settings.LockForm.pref.getBoolean("global", false));
		Desk.onEdt(() -> Desk.design.LockUsers(false, true));
		assertTrue(add.isEnabled());
		Desk.onEdt(() -> Desk.button(prefs, "Cancel").doClick());
	}

	@Test
	public void clearingByAgeKeepsTheRecentLogs() throws Exception
	{
		File recent = log(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		File old = log("20200101");
		new LogClear().ClearFun(30);
		assertTrue(recent.exists());
		assertFalse(old.exists());
	}

	@Test
	public void broadcastRangesExpandToEveryHost() throws Exception
	{
		Setting._pref.put("BroadcastIP", "ERROR");
		Setting._pref.put("Broadcast", "127.0.0.9$");
		Setting._pref.put("Range", "127.1.0.3-127.1.0.5$");
		assertEquals("ERROR$127.0.0.9$127.1.0.3$127.1.0.4$127.1.0.5$", new Setting(Desk.design).getBroadcastIP());
		Setting._pref.put("Broadcast", "127.0.0.1$");
		Setting._pref.put("Range", "");
	}

	@Test
	public void editingAGroupKeepsAMemberWhoIsInNeitherUserList() throws Exception
	{
		File groups = new File(GlobalVar.group_path.trim() + "OM002.dat");
		Files.write(groups.toPath(), "Team (1)<<gone@farhost|".getBytes());
		Desk.onEdt(() -> new AddGroup(Desk.design).AddFrame("Team", "Edit"));
		JButton save = Desk.find(Desk.waitFor(() -> Desk.frame("Chat Groups"), 5000), JButton.class, b -> "Save".equals(b.getText()));
		javax.swing.SwingUtilities.invokeLater(save::doClick);
		// Saved again with the member, although no user list shows it.
		Desk.waitFor(() -> new String(LinkServerTest.readAll(groups)).endsWith("\n"), 5000);
		assertEquals("Team (1)<<gone@farhost|\n", new String(Files.readAllBytes(groups.toPath())));
	}

	@Test
	public void adminRequestsAreAnswered() throws Exception
	{
		try(Desk.Peer admin = Desk.login("127.0.0.22", 15133, "Root", "Admins"))
		{
			String from = "K127.0.0.22:15133";
			admin.send("\u001d<D<" + from);
			String[] system = admin.receive('\u001e', 5000);
			assertNotNull(system);
			assertTrue(system[0].contains(System.getProperty("os.name")));

			admin.send("\u001f<D<" + from);
			String[] time = admin.receive('~', 5000);
			assertNotNull(time);
			assertEquals("K" + GlobalVar.ip + ":14110", time[0]);

			log("20261105");
			String[] logFile = admin.receiveFile("\u0017<D<<D<" + from + "<D<202611", 5000);
			assertEquals("Log@20261105.rtf", logFile[0]);
			assertTrue(logFile[3].contains("chat of 20261105"));

			String[] settings = admin.receiveFile("\u001a<D<<D<" + from, 5000);
			assertTrue(settings[3].contains("<lsvBroadcast>"));
			assertTrue(settings[3].contains("<ChkGenOpt>"));

			String[] defaults = admin.receiveFile("\u001c<D<" + from + "<D<<D<6", 5000);
			assertTrue(defaults[3].contains("<GenOpt1>"));

			admin.send("\"<D<<D<Board");
			assertTrue(Desk.waitFor(() -> "Board".equals(GlobalVar.gname), 5000));
		}
	}
}

package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import editor.ChatFrame;
import editor.SendUserDetail;
import properties.UserProperties;
import systemTray.AlertTask;

/** Presence, chat, status and profile changes against peers played over UDP on loopback. */
public class LanTest
{
	static JFrame main;

	@BeforeAll
	static void start() throws Exception
	{
		Desk.freshProfile();
		Preferences.userRoot().node("status").put("Away now", "Back soon$Close");
		main = Desk.startKept("Alice", "Sales");
		Desk.waitFor(() -> Desk.treeNodes(main).contains("Sales/Alice^K" + GlobalVar.ip), 10000);
	}

	@Test
	public void peerLogsInIsAnsweredAndMovesOfflineAtLogout() throws Exception
	{
		try(Desk.Peer peer = new Desk.Peer("127.0.0.3", 15113))
		{
			peer.send("\u0002" + peer.record("Bob", "Peers"));
			String[] reply = peer.receive('\u000c', 5000);
			assertNotNull(reply);
			assertEquals("Alice", reply[3]);
			assertTrue(Desk.waitFor(() -> Desk.treeNodes(main).contains("Peers/Bob^K127.0.0.3"), 5000));

			peer.send("\u0003K127.0.0.3:14110");
			assertTrue(Desk.waitFor(() -> Desk.treeNodes(main).contains("[Offline Users]/Bob^S#peer@peerhost"), 5000));
		}
	}

	@Test
	public void chatIsShownSentAndLogged() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.4", 15114, "Carol", "Peers"))
		{
			peer.send("\u0001hello there<D<K127.0.0.4:14110<D<<D<<D<");
			ChatFrame chat = Desk.waitFor(() -> (ChatFrame)GlobalVar.FormObj.get("K127.0.0.4"), 5000);
			assertTrue(Desk.waitFor(() -> chat.jta.getText().contains("hello there"), 5000));
			assertTrue(chat.jta.getText().contains("Carol"));

			Desk.onEdt(() -> chat.SendCHT(0, "hi back"));
			String[] msg = peer.receive('\u0001', 5000);
			assertNotNull(msg);
			assertEquals("hi back", msg[0]);
			assertEquals("K" + GlobalVar.ip + ":14110", msg[1]);

			Desk.onEdt(() -> chat.writeLog());
			File log = new File(GlobalVar.LogfilePath, "Log@" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".rtf");
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("hi back"));
		}
	}

	@Test
	public void sealedMessageInAnOpenWindowShowsASealButtonThatOpensIt() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.8", 15118, "Hank", "Peers"))
		{
			peer.send("\u0001Plain hello<D<K127.0.0.8:14110<D<<D<<D<");
			ChatFrame chat = Desk.waitFor(() -> (ChatFrame)GlobalVar.FormObj.get("K127.0.0.8"), 5000);
			Desk.waitFor(() -> chat.jta.getText().contains("Plain hello"), 5000);
			peer.send("\u0001Secret plan<D<K127.0.0.8:14110<D<<D<1<D<");
			JButton seal = (JButton)Desk.field(chat, "sealbutton");
			assertTrue(Desk.waitFor(() -> seal.isVisible() && seal.getWidth() > 0 && seal.getHeight() > 0, 5000));
			Desk.onEdt(seal::doClick);
			assertTrue(chat.jta.isVisible() && chat.jta.getText().contains("Secret plan"));
			assertNotNull(peer.receive('T', 5000));
		}
	}

	@Test
	public void statusGoesToPeersAndTheirsIsRecorded() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.1", 15111, "Dave", "Peers"))
		{
			Desk.onEdt(() -> Desk.design.bottomPanel.statusListener.actionPerformed(new ActionEvent(main, 0, "Busy")));
			String[] status = peer.receive('\u0006', 5000);
			assertNotNull(status);
			assertEquals("B", status[1]);

			peer.send("\u0006K127.0.0.1:14110<D<M");
			assertTrue(Desk.waitFor(() -> "M".equals(SendUserDetail.user_list.get("K127.0.0.1").STATUS), 5000));
		}
	}

	@Test
	public void peerWhoQuitsKeepsItsGenderInProperties() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.9", 15119, "Ivan", "Peers"))
		{
			peer.send("\u0003K127.0.0.9:14110");
			Desk.waitFor(() -> Desk.treeNodes(main).contains("[Offline Users]/Ivan^S#peer@peerhost"), 5000);
			UserProperties[] props = new UserProperties[1];
			Desk.onEdt(() -> props[0] = new UserProperties(2, "peer@peerhost"));
			assertEquals("Male", ((JLabel)Desk.field(props[0], "gen")).getText());
			Desk.onEdt(props[0]::dispose);
		}
	}

	@Test
	public void peerWithoutAGroupLeavesOthersWhenItQuits() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.10", 15120, "Jill", ""))
		{
			assertTrue(Desk.waitFor(() -> Desk.treeNodes(main).contains("Others/Jill^K127.0.0.10"), 5000));
			peer.send("\u0003K127.0.0.10:14110");
			assertTrue(Desk.waitFor(() -> Desk.treeNodes(main).contains("[Offline Users]/Jill^S#peer@peerhost"), 5000));
			assertFalse(Desk.treeNodes(main).contains("Others/Jill^K127.0.0.10"));
		}
	}

	@Test
	public void nameGroupAndGenderChangesOfAPeerAreShown() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.5", 15115, "Erin", "Peers"))
		{
			peer.send("\bK127.0.0.5:14110<D<Erin B");
			assertTrue(Desk.waitFor(() -> Desk.treeNodes(main).contains("Peers/Erin B^K127.0.0.5"), 5000));
			peer.send("6K127.0.0.5:14110<D<Support");
			assertTrue(Desk.waitFor(() -> Desk.treeNodes(main).contains("Support/Erin B^K127.0.0.5"), 5000));
			peer.send("\nK127.0.0.5:14110<D<F");
			assertTrue(Desk.waitFor(() -> "F".equals(SendUserDetail.user_list.get("K127.0.0.5").GENDER), 5000));
		}
	}

	@Test
	public void customStatusThatClosesTheWindowStillAutoReplies() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.6", 15116, "Fred", "Peers"))
		{
			Desk.onEdt(() -> Desk.design.bottomPanel.customListener.actionPerformed(new ActionEvent(main, 0, "Away now")));
			peer.send("\u0001are you there<D<K127.0.0.6:15116<D<<D<<D<");
			String[] reply = peer.receive('\u0001', 5000);
			assertNotNull(reply);
			assertEquals("Auto Reply : Back soon", reply[0]);
			assertFalse(GlobalVar.FormObj.containsKey("K127.0.0.6"));
			Desk.onEdt(() -> Desk.design.bottomPanel.customListener.actionPerformed(new ActionEvent(main, 0, "")));
		}
	}

	@Test
	public void chatToastFreesItsSlotOnceWhenClickedBeforeItsTimer() throws Exception
	{
		int before = AlertTask.alertIndex;
		AlertTask[] toast = new AlertTask[1];
		Desk.onEdt(() -> toast[0] = new AlertTask("Gina", "hello", "K127.0.0.7"));
		assertEquals(before + 1, AlertTask.alertIndex);
		Desk.onEdt(() -> toast[0].dispatchEvent(new java.awt.event.WindowEvent(toast[0], java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertEquals(before, AlertTask.alertIndex);
		java.lang.reflect.Field rem = AlertTask.class.getDeclaredField("rem");
		rem.setAccessible(true);
		assertFalse(((Timer)rem.get(toast[0])).isRunning());
	}
}

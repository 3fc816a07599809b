package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import editor.frmMail;

/** Mail, announcements and offline messages between the program and peers played on loopback. */
public class MailTest
{
	static JFrame main;

	@BeforeAll
	static void start() throws Exception
	{
		Desk.freshProfile();
		main = Desk.startKept("Alice", "Sales");
	}

	/** Opens the mail window (id 3 mail, 2 announcement, 1 offline message) addressed to "to", writes and sends. */
	static void write(int id, String to, String text) throws Exception
	{
		write(id, to, text, "");
	}

	/** The same, with attachments as the file field holds them: a full path, then names beside it after ";". */
	static void write(int id, String to, String text, String files) throws Exception
	{
		String key = "mail" + System.nanoTime();
		Desk.onEdt(() -> {
			frmMail form = id == 3 ? new frmMail(0, true, "", null, "", to, key, 3, "", false, "", Desk.design)
					: new frmMail(1, false, "", null, "", "", key, id, to, false, "", Desk.design);
			GlobalVar.FormObj.put(key, form);
			Desk.find(form, JTextPane.class, p -> p.isEditable()).setText(text);
			try
			{
				((JTextField)Desk.field(form, "filePath")).setText(files);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
			form.send.doClick();
		});
	}

	@Test
	public void mailGoesOutUnderTheSendersOwnAddress() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.8", 15118, "Hank", "Peers"))
		{
			write(3, "Hank", "Quarterly figures");
			String[] mail = peer.receive('4', 5000);
			assertNotNull(mail);
			assertEquals(GlobalVar.ip + ":14110", mail[2]);
			assertEquals("M", mail[5]);
			assertEquals("Alice", mail[6]);
			File[] sent = Desk.waitFor(() -> new File(Desk.home, "OMessenger/Mailsend").listFiles(), 10000);
			assertTrue(new String(Files.readAllBytes(sent[0].toPath())).contains("<READUSERS>peer@peerhost||U;<<"));

			// Mail to all users keeps its sent copy too.
			write(3, "All Users", "Staff meeting");
			assertNotNull(peer.receive('4', 5000));
			assertTrue(Desk.waitFor(() -> {
				for(File f : new File(Desk.home, "OMessenger/Mailsend").listFiles())
					try
					{
						if(new String(Files.readAllBytes(f.toPath())).contains("Staff meeting"))
							return true;
					}
					catch(Exception e)
					{
					}
				return false;
			}, 10000));
		}
	}

	@Test
	public void mailFromAPeerIsStoredWithItsSender() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.9", 15119, "Ivy", "Peers"))
		{
			peer.send("4{\\rtf1 hi}<D<2026/12/17 10:00:00 AM<D<127.0.0.9:14110<D<Hello<D<<D<M<D<Ivy<D<<D<Normal");
			File mail = new File(Desk.home, "OMessenger/Mail/MAIL20261217100000AM.oml");
			Desk.waitFor(() -> mail.exists(), 5000);
			assertTrue(new String(Files.readAllBytes(mail.toPath())).contains("<FROM>Ivy<peer@peerhost></FROM>"));
		}
	}

	@Test
	public void announcementGoesOutUnderTheSendersOwnAddress() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.10", 15120, "Jack", "Peers"))
		{
			write(2, "Jack", "Office closed on Friday");
			String[] note = peer.receive('4', 5000);
			assertNotNull(note);
			assertEquals(GlobalVar.ip + ":14110", note[2]);
			assertEquals("A", note[5]);
		}
	}

	@Test
	public void messageToAllOfflineUsersIsDeliveredAtTheirNextLogin() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.11", 15121, "Kate", "Peers"))
		{
			peer.send("\u0003K127.0.0.11:14110");
			Desk.waitFor(() -> Desk.treeNodes(main).contains("[Offline Users]/Kate^S#peer@peerhost"), 5000);
			File agenda = new File(Desk.home, "agenda.txt");
			Files.write(agenda.toPath(), "agenda".getBytes());
			Files.write(new File(Desk.home, "minutes.txt").toPath(), "minutes".getBytes());
			write(1, "All offline Users", "See you Monday", agenda.getPath() + ";minutes.txt");
			File box = new File(Desk.home, "OMessenger/Offline/peer@peerhost");
			// Both attachments are kept beside the message until the user comes back.
			Desk.waitFor(() -> new File(box, "File@D@agenda.txt").exists() && new File(box, "File@D@minutes.txt").exists(), 5000);

			peer.send("\u0002" + peer.record("Kate", "Peers"));
			String[] msg = peer.receive('<', 5000);
			assertNotNull(msg);
			assertTrue(msg[0].contains("See you Monday"));
		}
	}

	@Test
	public void offlineMessageInTwoPartsShowsWhenTheLastArrives() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.12", 15122, "Liam", "Peers"))
		{
			String head = "<D<127.0.0.12:14110<D<peer<D<127.0.0.12:14110<D<Liam<D<";
			peer.send("<first part " + head + "F<D<Peers<D<");
			peer.send("<second part" + head + "<D<Peers<D<");
			assertNotNull(Desk.waitFor(() -> Desk.frame("Offline Message - OMessenger"), 5000));
		}
	}
}

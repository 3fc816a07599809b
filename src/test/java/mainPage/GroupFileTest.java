package mainPage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fileTransfer.NormalFileSend;
import fileTransfer.SendAdminFiles;

/** Group chat and file transfer with peers played on loopback. */
public class GroupFileTest
{
	static JFrame main;

	@BeforeAll
	static void start() throws Exception
	{
		Desk.freshProfile();
		main = Desk.startKept("Alice", "Sales");
	}

	@Test
	public void inviteeWithHistorySeesTheHistoryAndTheFirstMessageAndLogsTheSession() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.16", 15126, "Olga", "Peers"))
		{
			String key = "K127.0.0.16:14110-10:00:00AM";
			String history = "{\\rtf1\\ansi Olga Says earlier words\\par}";
			peer.send("@127.0.0.16:15126<D<K127.0.0.16:14110<D<" + key + "<D<G<D<<D<" + history.getBytes().length);
			Desk.waitFor(() -> GlobalVar.GroupUsers.get(key) instanceof groupChat.ServerUsers u && u.file_length > 0, 5000);
			new SendAdminFiles("127.0.0.1", history, 14110, "GCK127001614110100000AM.rtf", "G");
			peer.send(":hello all<D<K127.0.0.16:14110<D<" + key + "<D<<D<");
			Desk.waitFor(() -> GlobalVar.GChat.get(key), 10000);
			JFrame window = Desk.waitFor(() -> Desk.frame("Group Chat"), 5000);
			JTextPane transcript = Desk.find(window, JTextPane.class, p -> !p.isEditable());
			assertTrue(Desk.waitFor(() -> Desk.text(transcript).contains("hello all"), 5000));
			assertTrue(Desk.text(transcript).contains("earlier words"));

			File log = new File(GlobalVar.LogfilePath, "Log@" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".rtf");
			long before = log.length();
			// the window shows before its second listener, the one that closes it, is added
			Desk.waitFor(() -> java.util.Arrays.stream(window.getWindowListeners()).filter(l -> l.getClass().getName().startsWith("groupChat.")).count() == 2, 5000);
			Desk.onEdt(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			assertTrue(log.length() > before);
			assertTrue(Files.readString(log.toPath()).contains("earlier words"));
		}
	}

	@Test
	public void fileIsOfferedAcceptedAndStoredByteForByte() throws Exception
	{
		byte[] data = new byte[150000];
		new java.util.Random(7).nextBytes(data);
		File source = new File(Desk.home, "report.bin");
		Files.write(source.toPath(), data);
		new NormalFileSend("K127.0.0.1", 14110, "Alice", source.getPath(), "report.bin", false, Desk.design);

		// The window shows before its buttons are wired.
		AbstractButton accept = Desk.waitFor(() -> Desk.windows(w -> w instanceof JFrame).stream()
				.map(w -> Desk.button((JFrame)w, "Accept")).filter(b -> b != null && b.getActionListeners().length > 0)
				.findFirst().orElse(null), 10000);
		Desk.onEdt(() -> accept.doClick());
		File received = new File(GlobalVar.ReceivefilePath, "report.bin");
		Desk.waitFor(() -> received.length() == data.length, 10000);
		assertArrayEquals(data, Files.readAllBytes(received.toPath()));
	}
}

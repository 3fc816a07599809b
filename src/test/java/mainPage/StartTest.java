package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

public class StartTest
{
	@Test
	public void firstRunShowsPreferencesThenMainWindowAndAnswersPing() throws Exception
	{
		Desk.freshProfile();
		JFrame main = Desk.start("Alice", "Sales");

		assertTrue(Desk.waitFor(() -> Desk.treeNodes(main).contains("Sales/Alice^K" + GlobalVar.ip), 10000));

		try(Desk.Peer peer = new Desk.Peer("127.0.0.2", 15110))
		{
			peer.send("\u0004K127.0.0.2:15110");
			String[] reply = peer.receive('\u0005', 5000);
			assertNotNull(reply);
			assertEquals("K" + GlobalVar.ip, reply[1]);
			assertEquals("Alice", reply[3]);
			assertEquals("Sales", reply[4]);
		}
	}
}

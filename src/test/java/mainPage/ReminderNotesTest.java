package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import reminder.ReminderMain;
import reminder.TimePanel;

/** Reminders that fire and show on their day; notes saved once per window. */
public class ReminderNotesTest
{
	static JFrame main;
	static final String SEP = "<D<";

	@BeforeAll
	static void start() throws Exception
	{
		Desk.freshProfile();
		main = Desk.startKept("Alice", "Sales");
	}

	/** A "remind a user" record as NewReminder stores it. */
	static String remindUser(String text, String to, boolean daily)
	{
		return SEP + SEP + text + SEP + "Mia" + SEP + SEP + "1" + SEP + to + SEP + (daily ? "1" : "0") + SEP + "0";
	}

	/** The reminder key of this minute on a day some days from today. */
	static String key(int days) throws Exception
	{
		while(Calendar.getInstance().get(Calendar.SECOND) > 50)
			Thread.sleep(500);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return new SimpleDateFormat("MM/dd/yyyy hh:mm:00 a").format(day.getTime());
	}

	@Test
	public void reminderToAUserFiresAtItsMinute() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.13", 15123, "Mia", "Peers"))
		{
			GlobalVar.rmd.put(key(0), remindUser("Lunch with Mia", "K127.0.0.13:15123", false));
			String[] note = peer.receive('U', 5000);
			assertNotNull(note);
			assertEquals("Lunch with Mia", note[0]);
		}
	}

	@Test
	public void twoDailyRemindersOfTheSameMinuteBothFire() throws Exception
	{
		try(Desk.Peer peer = Desk.login("127.0.0.14", 15124, "Ned", "Peers"))
		{
			GlobalVar.rmd.put(key(-1), remindUser("stand-up", "K127.0.0.14:15124", true));
			GlobalVar.rmd.put(key(-2), remindUser("water the plants", "K127.0.0.14:15124", true));
			Set<String> got = new HashSet<>();
			for(int i = 0; i < 2; i++)
			{
				String[] note = peer.receive('U', 5000);
				assertNotNull(note);
				got.add(note[0]);
			}
			assertEquals(Set.of("stand-up", "water the plants"), got);
		}
	}

	@Test
	public void oneTimeReminderShowsInItsSlotOnItsDay() throws Exception
	{
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		GlobalVar.rmd.put(today + " 11:30:00 PM", remindUser("Call home", "K127.0.0.15:15125", false));
		Desk.onEdt(() -> Desk.design.setUserReminder(true, false));
		TimePanel slot = (TimePanel)((ReminderMain)Desk.field(Desk.design, "reminder_obj")).hmap.get(String.valueOf(23 * 60 + 30));
		assertTrue((Boolean)Desk.field(slot, "alert"));
	}

	@Test
	public void newNoteSavedTwiceIsOneFile() throws Exception
	{
		Desk.onEdt(() -> Desk.design.insertNotes("", "", "", 0));
		JFrame window = Desk.waitFor(() -> Desk.frame("Untitled - Note"), 5000);
		JTextPane content = Desk.find(window, JTextPane.class, p -> true);
		Desk.onEdt(() -> {
			Desk.find(window, JTextField.class, f -> true).setText("Groceries");
			content.setText("milk");
			content.getActionMap().get("escape").actionPerformed(null);
			content.setText("milk, bread");
			content.getActionMap().get("escape").actionPerformed(null);
		});
		File[] notes = new File(Desk.home, "OMessenger/Notes").listFiles();
		assertEquals(1, notes.length);
		assertEquals("Groceries|milk, bread", new String(java.nio.file.Files.readAllBytes(notes[0].toPath())));
	}
}

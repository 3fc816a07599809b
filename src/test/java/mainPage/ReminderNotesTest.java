package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import notes.AddNotes;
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
	public void newNoteTickedBeforeItsFirstSaveIsOneFileThatOpensAtStartup() throws Exception
	{
		Desk.onEdt(() -> Desk.design.insertNotes("", "", "", 0));
		JFrame window = Desk.waitFor(() -> Desk.frame("Untitled - Note"), 5000);
		JTextPane content = Desk.find(window, JTextPane.class, p -> p.isEditable());
		Desk.onEdt(() -> {
			Desk.find(window, JTextField.class, f -> true).setText("Groceries");
			content.setText("milk");
			Desk.find(window, JCheckBox.class, c -> true).doClick(); // "Popup at startup"
			content.getActionMap().get("escape").actionPerformed(null);
			content.setText("milk, bread");
			content.getActionMap().get("escape").actionPerformed(null);
			window.dispose();
		});
		File[] notes = new File(Desk.home, "OMessenger/Notes").listFiles();
		assertEquals(1, notes.length);
		assertEquals("Groceries|milk, bread", new String(java.nio.file.Files.readAllBytes(notes[0].toPath())));
		assertEquals(notes[0].getName().replace(".nte", ";"), java.util.prefs.Preferences.userNodeForPackage(AddNotes.class).get("StartUp", ""));

		Desk.onEdt(() -> Desk.design.insertNotes("", "", "", 0));
		JFrame next = Desk.waitFor(() -> Desk.frame("Untitled - Note"), 5000);
		assertFalse(Desk.find(next, JCheckBox.class, c -> true).isSelected());
		Desk.onEdt(() -> next.dispose());
	}

	/** Opens the form from the toolbar's Add with no row selected. */
	static JFrame addFromToolbar() throws Exception
	{
		Desk.onEdt(() -> {
			Desk.design.setCurrentSelection(0);
			JLabel add = Desk.find(main, JLabel.class, l -> "Add New Reminder".equals(l.getToolTipText()));
			add.dispatchEvent(new MouseEvent(add, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		});
		return Desk.waitFor(() -> Desk.frame("New Reminder - OMessenger"), 5000);
	}

	@Test
	public void toolbarAddClosesTheFormAndWritesOneLineAndAFailedCheckKeepsTheForm() throws Exception
	{
		JFrame form = addFromToolbar();
		Desk.onEdt(() -> {
			Desk.find(form, JTextField.class, f -> f.isShowing() && f.getWidth() > 200).setText("Dentist");
			Desk.find(form, JTextField.class, f -> f.getText().matches("\\d{4}")).setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
			Desk.button(form, "OK").doClick();
		});
		assertFalse(form.isShowing());
		File file = new File(GlobalVar.group_path, "OM004.dat");
		assertEquals(1, java.nio.file.Files.readAllLines(file.toPath()).stream().filter(l -> l.contains("Dentist")).count());

		// Remind user with nobody picked is refused; the picker then still fills the open form.
		JFrame again = addFromToolbar();
		Desk.onEdt(() -> Desk.find(again, JComboBox.class, c -> true).setSelectedIndex(1));
		javax.swing.SwingUtilities.invokeLater(() -> Desk.button(again, "OK").doClick());
		java.awt.Window refused = Desk.waitFor(() -> Desk.windows(w -> w instanceof javax.swing.JDialog && w.isShowing()
				&& "Users required".equals(((javax.swing.JDialog)w).getTitle())).stream().findFirst().orElse(null), 5000);
		Desk.onEdt(() -> refused.dispose());
		Desk.onEdt(() -> Desk.design.setReminderName(new java.util.ArrayList<>(java.util.List.of("Mia^S#K127.0.0.13:15123"))));
		assertEquals("Mia", Desk.find(again, JTextField.class, f -> f.isShowing() && f.getWidth() > 200).getText());
		Desk.onEdt(() -> Desk.button(again, "Cancel").doClick());
	}

	@Test
	public void rewritingTheReminderFileKeepsEachLineAsWritten() throws Exception
	{
		File file = new File(GlobalVar.group_path, "OM004.dat");
		String before = file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath())) : "";
		String[] keys = {"01/02/2099 09:00:00 AM", "01/03/2099 09:00:00 AM", "01/04/2099 09:00:00 AM"};
		String lines = "";
		for(String k : keys)
			lines += k + remindUser("visit " + k, "K127.0.0.13:15123", false) + "\n";
		java.nio.file.Files.write(file.toPath(), (before + lines).getBytes());
		Desk.design.removeReminderFromFile(keys[1]);
		Desk.design.removeReminderFromFile(keys[2]);
		assertEquals(before + keys[0] + remindUser("visit " + keys[0], "K127.0.0.13:15123", false) + "\n",
				new String(java.nio.file.Files.readAllBytes(file.toPath())));
	}

	@Test
	public void shutDownReminderWarnsTenSecondsBeforeItsCommand() throws Exception
	{
		File ran = new File(Desk.home, "shutdown-ran");
		System.setProperty("reminder.shutdown", "touch " + ran.getPath());
		GlobalVar.rmd.put(key(0), SEP + SEP + SEP + SEP + SEP + "5" + SEP + SEP + "0" + SEP + "0");
		java.awt.Window alert = Desk.waitFor(() -> Desk.windows(w -> w.isShowing()
				&& Desk.find((java.awt.Container)w, JLabel.class, l -> "Shut down computer".equals(l.getText())) != null)
				.stream().findFirst().orElse(null), 5000);
		assertFalse(ran.exists());
		assertTrue(Desk.waitFor(() -> ran.exists(), 15000));
		Desk.onEdt(() -> alert.dispose());
	}
}

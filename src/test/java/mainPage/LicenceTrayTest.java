package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dorlaLio.UpgradeLicence;

/** Trial start, licence keys checked in force, the help page and the main window without a tray. */
public class LicenceTrayTest
{
	static JFrame main;

	@BeforeAll
	static void start() throws Exception
	{
		Desk.freshProfile();
		main = Desk.startKept("Alice", "Sales");
	}

	@Test
	public void firstRunIsATrial() throws Exception
	{
		assertNotNull(Desk.find(main, JLabel.class, l -> "Trial".equals(l.getText())));
	}

	@Test
	public void trialExpiresTwentyDaysAfterTheStoredInstallDate() throws Exception
	{
		String installed = messenger._pref.get("Merge", "ERROR");
		String stored = "";
		for(char c : "1/1/2020".toCharArray())
			stored += (char)(c + 50); // the install date as CheckDorlaLio writes it at the first run
		messenger._pref.put("Merge", stored);
		try
		{
			assertEquals("Expired", new CheckVersion(Desk.design).CheckDorlaLio());
			assertEquals("Exp", messenger._pref.get("Msg", ""));
			java.util.List<java.awt.Window> shown = Desk.waitFor(() -> {
				java.util.List<java.awt.Window> found = Desk.windows(w -> Desk.find(w, JLabel.class, l -> "OMessenger Expired".equals(l.getText())) != null);
				return found.isEmpty() ? null : found;
			}, 5000);
			shown.get(0).dispose();
		}
		finally
		{
			messenger._pref.put("Merge", installed);
			messenger._pref.remove("Msg");
		}
	}

	@Test
	public void wrongKeysAreRefusedTypedOrFromAPeerAndLeaveTheUserLimit() throws Exception
	{
		int limit = qSet.KeyValid.Licencepack;
		try(Desk.Peer peer = Desk.login("127.0.0.23", 15134, "Rita", "Peers"))
		{
			Desk.onEdt(() -> new UpgradeLicence(Desk.design).UpgradeForm(false));
			JFrame licence = Desk.waitFor(() -> Desk.frame("OMessenger - Register Licence Key"), 5000);
			JLabel result = Desk.find(licence, JLabel.class, l -> " ".equals(l.getText()));

			Desk.onEdt(() -> {
				Desk.find(licence, JRadioButton.class, r -> r.getText().startsWith("Register")).doClick();
				JTextField[] fields = {Desk.find(licence, JTextField.class, f -> true), null};
				fields[0].setText("Acme");
				Desk.find(licence, JTextField.class, f -> f != fields[0]).setText("AB-ZZZZ-9999-QQ");
				Desk.button(licence, "Register").doClick();
			});
			assertEquals("Not Register", result.getText());
			assertEquals(limit, qSet.KeyValid.Licencepack);

			Desk.onEdt(() -> {
				Desk.find(licence, JRadioButton.class, r -> r.getText().startsWith("Use Licence")).doClick();
				Desk.find(licence, JComboBox.class, c -> true).setSelectedItem("Rita");
				result.setText(" ");
				Desk.button(licence, "Upgrade").doClick();
			});
			String[] ask = peer.receive('W', 5000);
			assertNotNull(ask);
			peer.send("X<D<peerhost<D<K127.0.0.23<D<peer<D<Rita<D<1<D<AB-ZZZZ-9999-QQ<D<Acme<D<<D<");
			assertTrue(Desk.waitFor(() -> "Not Register".equals(result.getText()), 5000));
			assertEquals(limit, qSet.KeyValid.Licencepack);
		}
	}

	@Test
	public void bottomBarButtonsSwapTheCentrePanel() throws Exception
	{
		String[] buttons = {"Information", "Notes", "Reminder", "Mail", "User"};
		for(String tip : buttons)
		{
			javax.swing.JButton button = Desk.find(main, javax.swing.JButton.class, b -> tip.equals(b.getToolTipText()));
			Desk.onEdt(() -> button.dispatchEvent(new java.awt.event.MouseEvent(button, java.awt.event.MouseEvent.MOUSE_CLICKED,
					0, 0, 1, 1, 1, false, java.awt.event.MouseEvent.BUTTON1)));
			java.awt.Component shown = tip.equals("Information") ? Desk.design.info : tip.equals("Notes") ? Desk.design.note_obj
					: tip.equals("Mail") ? Desk.design.mailPanel : tip.equals("User") ? Desk.find(main, javax.swing.JTree.class, t -> true)
					: Desk.find(main, reminder.ReminderMain.class, r -> true);
			assertTrue(Desk.waitFor(() -> shown.isShowing(), 5000), tip);
		}
		assertFalse(Desk.design.info.isShowing());
	}

	@Test
	public void helpPageShipsWhereOpenHelpLooks() throws Exception
	{
		assertTrue(new File(System.getProperty("user.dir"), "OMHelp/index.html").isFile());
	}

	@Test
	public void withoutATrayLockingTheLogStillLocksTheViewer() throws Exception
	{
		assertFalse(Desk.design.getTrayFlag());
		Desk.onEdt(() -> Desk.design.LockLog(true, false));
		assertTrue(settings.LockForm.pref.getBoolean("log", false));
		assertTrue(main.isShowing());
	}
}

package mainPage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/** A start after the first: no Preferences window, and the chosen sounds are loaded. */
public class SecondStartTest
{
	@Test
	public void laterStartOpensMainWindowWithChosenSounds() throws Exception
	{
		Desk.freshProfile();
		Preferences settings = Preferences.userRoot().node("settings");
		settings.putBoolean("Start", false);
		settings.put("display", "Alice");
		settings.put("group", "Sales");
		settings.put("LogPath", Desk.home + "/OMessenger/logFile");
		settings.put("ReceivePath", Desk.home + "/OMessenger/Receivedfiles");
		Preferences.userRoot().node("playAudio").put("MessageAudio", "/sounds/ding.wav");

		Desk.launch();
		Desk.waitFor(() -> Desk.frame("OMessenger"), 30000);
		assertNull(Desk.frame("OMessenger - Preferences"));
		Desk.waitFor(() -> GlobalVar.msgSound.equals("/sounds/ding.wav"), 10000);
		assertEquals("", GlobalVar.lgnSound);
	}
}

/*
 * Closes every open chat window and group chat and removes them from the shared GlobalVar tables.
 */
package serviceTool;

import editor.ChatFrame;

import groupChat.GroupForm;

import java.util.Iterator;
import java.util.Map;

import mainPage.GlobalVar;

public class closeFrames {

	public void closeChatGChat() {

		if (!GlobalVar.FormObj.isEmpty()) {

			try {

				// Removing through the iterator avoids ConcurrentModificationException; one try
				// covers the whole loop, so any exception ends it.
				Iterator iterate = GlobalVar.FormObj.entrySet().iterator();

				while (iterate.hasNext()) {

					Map.Entry entry = (Map.Entry) iterate.next();

					Object o = entry.getValue();

					// Entries that are not ChatFrame stay in FormObj.
					if (o instanceof ChatFrame) {

						ChatFrame obj = (ChatFrame) o;

						obj.writeLog();

						obj.setVisible(false);

						obj.smiley_obj.setVisibility();

						iterate.remove();
					}
				}

			} catch (Exception e) {

			}
		}

		if (!GlobalVar.GChat.isEmpty()) {

			Iterator iterate = GlobalVar.GChat.entrySet().iterator();

			while (iterate.hasNext()) {

				// Here the try is per entry, so a failed close skips only that group, which then
				// stays in GChat.
				try {

					Map.Entry entry = (Map.Entry) iterate.next();

					String key = (String) entry.getKey();

					GroupForm obj = (GroupForm) entry.getValue();

					obj.closeForm(true, false);

					obj.f.setVisible(false);

					iterate.remove();

					GlobalVar.GroupUsers.remove(key.trim());

					GlobalVar.gct_obj.remove(key.trim());

				} catch (Exception e) {

				}
			}
		}
	}

}

package notes;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mainPage.MainInterface;

/**
 * Right-click menu for the notes pane. Each item forwards to MainInterface or NoteIcon.
 */
public class NotesPopup
{
	MainInterface accessMain; // accessing the Interface class

	NotesPopup(MainInterface accessMain)
	{
		this.accessMain = accessMain;
	}

	// creating popup menu in the menumain interface
	public void NotesPopupMenu(Component com, int x, int y)
	{
		JPopupMenu popup = new JPopupMenu();
		// menu items in popup
		JMenuItem menu1 = new JMenuItem("Send To");
		JMenuItem menu2 = new JMenuItem("New Note");
		JMenuItem menu3 = new JMenuItem("Open Note");
		JMenuItem menu4 = new JMenuItem("Delete Note");
		JMenuItem menu6 = new JMenuItem("Refresh Notes");

		// adding items to popup
		popup.add(menu1);
		popup.addSeparator();
		popup.add(menu2);
		popup.add(menu3);
		popup.add(menu4);
		popup.addSeparator();
		popup.add(menu6);

		// adding the popup listener
		menu1.addActionListener(NotesListener);
		menu2.addActionListener(NotesListener);
		menu3.addActionListener(NotesListener);
		menu4.addActionListener(NotesListener);
		menu6.addActionListener(NotesListener);

		// showing the popup
		popup.show(com, x, y);
	}

	// action listener to accept the request form the popup menu in menumain interface
	ActionListener NotesListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			String cmd = ae.getActionCommand();
			if (cmd.trim().equals("Send To"))
			{
				accessMain.NoteSend();
			}
			else if (cmd.trim().equals("New Note"))
			{
				// The same empty-argument call as the add label, starting a new note.
				accessMain.insertNotes("","","",1);
			}
			else if (cmd.trim().equals("Open Note"))
			{
				new NoteIcon(accessMain).FileRead();
			}
			else if (cmd.trim().equals("Delete Note"))
			{
				accessMain.RemoveNotes();
			}
			else if (cmd.trim().equals("Refresh Notes"))
			{
				accessMain.InsertNotes();
			}
		}
	};
}

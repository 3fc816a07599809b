package notes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import mainPage.GlobalVar;
import mainPage.MainInterface;

// to show the notes on the note panel
public class NotesMain extends JPanel
{
	// uid
	static final long serialVersionUID = 135;
	
	// to save the filename
	public String noteFilename;

	/**
	 * Holds one NoteIcon component per note file, inserted into the text rather than typed, so the
	 * pane is read-only.
	 */
	JTextPane NotesPane; // to add the icons
	JScrollPane scroll_notes;

	ImageIcon img, img1, img2; // images for labels
	JLabel addLabel, editLabel, delLabel, lab;
	JPanel panel, menu;
	// declaring the interface
	private MainInterface accessMain;

	public NotesMain(MainInterface accessMain)
	{
		// acccess the interface clasas
		this.accessMain = accessMain;

		NotesPane = new JTextPane();
		NotesPane.setEditable(false);
		scroll_notes = new JScrollPane();
		scroll_notes.setViewportView(NotesPane);
		scroll_notes.setBorder(null);
		scroll_notes.setPreferredSize(new Dimension(50, 100));
		// to get the images on the labels
		img = new ImageIcon(
				getClass().getResource(
						"/Image/Note/NotesA.gif"));
		img1 = new ImageIcon(
				getClass().getResource(
						"/Image/Note/NotesE.gif"));
		img2 = new ImageIcon(
				getClass().getResource(
						"/Image/Note/NotesD.gif"));
		// label for add notes
		addLabel = new JLabel(img);
		addLabel.setToolTipText("Add New Note");
		// to edit notes
		editLabel = new JLabel(img1);
		editLabel.setToolTipText("Edit Note");
		// to remove notes
		delLabel = new JLabel(img2);
		delLabel.setToolTipText("Delete Note");
		// giving the label as Notes
		lab = new JLabel("Notes");
		lab.setForeground(Color.blue);

		panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBackground(new Color(245, 245, 245));
		panel.add(addLabel);
		panel.add(editLabel);
		panel.add(delLabel);

		menu = new JPanel(new BorderLayout());
		menu.setBackground(new Color(245, 245, 245));
		menu.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		menu.add(panel, BorderLayout.CENTER);
		menu.add(lab, BorderLayout.EAST);

		// adding the mouse listeners to add label
		addLabel.addMouseListener(new MouseAdapter()
		{
			// to change the cursor state
			public void mouseEntered(MouseEvent me)
			{
				addLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent me)
			{
				addLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			public void mousePressed(MouseEvent me)
			{
				// Empty title, content and name ask for a brand-new note; initialize passes a real
				// name with the last argument 0 instead of 1.
				accessMain.insertNotes("", "", "", 1);
			}
		});

		// mouse listener for the edit note label
		editLabel.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent me)
			{
				editLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent me)
			{
				editLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			public void mousePressed(MouseEvent me)
			{
				new NoteIcon(accessMain).FileRead();
			}
		});

		// remove notes as per the mouse listener
		delLabel.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent me)
			{
				delLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent me)
			{
				delLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			public void mousePressed(MouseEvent me)
			{
				removeNotes();
			}
		});

		// to accept the mouse actions
		NotesPane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				// popup menu
				// if the user has pressed the right click button then
				if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
				{
					// pop up of notes
					new NotesPopup(accessMain).NotesPopupMenu(
							me.getComponent(), me.getX(), me.getY());
				}
				// to select/deselet the selected notes
				else if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
				{
					// A left click deselects every selected icon. The map keys are note file names
					// without the extension.
					HashMap noteTab = GlobalVar.note_obj;
					Set set = noteTab.keySet();
					for (Iterator iterator = set.iterator(); iterator.hasNext();)
					{
						NoteIcon obj = (NoteIcon) noteTab.get(iterator.next());
						if (obj.select)
						{
							obj.select = false;
							obj.setSelection();
						}
					}

				}
			}
		});

		// to read the notes when enter is pressed
		NotesPane.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
				{
					new NoteIcon(accessMain).FileRead();
				}
			}
		});

		// adding the component to the frame
		setLayout(new BorderLayout());
		add(menu, BorderLayout.NORTH);
		add(scroll_notes, BorderLayout.CENTER);
	}

	// inserting the notes
	public void insertNotes()
	{
		// Text, child components and layout are all reset first so reloading does not leave
		// duplicate icons.
		NotesPane.setText(""); // create the space for notes
		NotesPane.removeAll();
		NotesPane.revalidate();
		String osname = System.getProperty("os.name");
		String path = "";
		// The notes root is "My Documents" under the home folder on Windows and the home folder
		// itself elsewhere. initialize, removeNotes and WriteNote build the same root and must
		// stay in step.
		if (osname.trim().startsWith("Windows"))
		{
			path = System.getProperty("user.home")
			+ File.separator + "My Documents" + File.separator
			+ "OMessenger";
		}
		else
		{
			path = System.getProperty("user.home")
			+ File.separator + "OMessenger";
		}
		// path containing the notes
		File file = new File(path + File.separator + "Notes"); // directory pane containing the notes
		// file is there
		if (file.exists())
		{
			// listing the files
			File notesFile[] = file.listFiles();

			// reading each files
			for (int i = 0; i < notesFile.length; i++)
			{
				try
				{
					String name = notesFile[i].getName();
					// The extension is the text after the last dot, so "1234.nte" gives "nte". A
					// name with no dot gives an empty extension and is skipped.
					int k = name.lastIndexOf(".");
					String ext = "";
					if (k != -1)
					{
						ext = name.substring(k + 1, name.length());
					}

					if (ext.equalsIgnoreCase("nte")) // note
					{
						// reading a specific file
						FileInputStream fis = new FileInputStream(notesFile[i]);
						// available() is taken as the whole file size, and the file is read in a
						// single call.
						byte b[] = new byte[fis.available()];
						fis.read(b);
						fis.close();
						String tmpstr = new String(b);
						// using tokenizer with | as delimiter in places where
						// txt file has its title and content
						StringTokenizer token = new StringTokenizer(tmpstr, "|");
						// using another string tokenizer to split file name

						StringTokenizer tokenizer = new StringTokenizer(notesFile[i].getName(),".");
						// The key is the text before the first dot, so "1234.nte" gives "1234". It
						// must match the name WriteNote used.
						String fname = tokenizer.nextToken().trim();
						// Files are stored as title|content, so the first token is the title. An
						// empty file throws here and is skipped by the catch.
						String title = token.nextToken().trim();

						NoteIcon obj = new NoteIcon(accessMain);
						NotesPane.insertComponent(obj);
						// An existing entry with the same key is replaced.
						GlobalVar.note_obj.put(fname.trim(), obj);
						// setting properties for the icon
						obj.NoteFun(title, fname);
					}
				}
				catch (Exception e)
				{
					// A failing file is only logged, and the remaining files still load.
					System.out.println("Notes "+e);
				}
			}
		}
	}

	// removing the notes from the main stage i.e to be called from parent class
	public void removeNotes()
	{
		// asking for confirmation
		int n = JOptionPane.showConfirmDialog(accessMain.getMainForm(),
                "Are you sure to delete the selected Note?",
                "Delete Note", JOptionPane.YES_NO_OPTION);
		if (n == JOptionPane.YES_OPTION)
		{
			String fname = accessMain.getNoteName(); // name of the file
			String path = "";
			String osname = System.getProperty("os.name");
			// The map entry is dropped before the file is deleted, and the map is rebuilt from
			// disk below anyway.
			GlobalVar.note_obj.remove(fname.trim());
			File f = null;
			try
			{
				if (osname.trim().startsWith("Windows"))
				{
					f = new File(System.getProperty("user.home")
							+ File.separator +"My Documents" + File.separator
							+ "OMessenger" + File.separator + "Notes"
							+ File.separator + fname + ".nte");
					path = System.getProperty("user.home")
					+ File.separator + "My Documents" + File.separator
					+ "OMessenger";
				}
				else
				{
					f = new File(System.getProperty("user.home")
							+ File.separator + "OMessenger" + File.separator
							+ "Notes" + File.separator + fname + ".nte");
					path = System.getProperty("user.home")
					+ File.separator + "OMessenger";
				}
				// deleting the file
				f.delete();
			}
			catch (Exception e)
			{
			}
			// cleaning prev notes
			NotesPane.setText("");
			NotesPane.removeAll();
			NotesPane.revalidate();
			// The whole panel is rebuilt from the folder after the delete. Like insertNotes,
			// this loop only loads files with the note extension.
			GlobalVar.note_obj.clear();
			File file = new File(path + File.separator + "Notes");
			File notesFile[] = file.listFiles();
			StringTokenizer token, tokenizer;
			if (notesFile.length != 0)
			{
				int c = notesFile.length;
				for (int i = 0; i < c; i++)
				{
					if (!notesFile[i].getName().toLowerCase().endsWith(".nte"))
						continue;
					FileInputStream fis = null;
					try
					{
						// reading a file
						fis = new FileInputStream(notesFile[i]);
						byte b[] = new byte[fis.available()];
						fis.read(b);
						String tmpstr = new String(b);
						// using tokenizer with | as delimiter in places where
						// txt file has its title and content
						token = new StringTokenizer(tmpstr, "|");
						// using another string tokenizer to split file name
						tokenizer = new StringTokenizer(notesFile[i].getName(),
								".");
						String title = token.nextToken().trim();
						String key = tokenizer.nextToken().trim();

						NoteIcon obj = new NoteIcon(accessMain);
						NotesPane.insertComponent(obj);
						GlobalVar.note_obj.put(key, obj);
						// setting properties for the icon
						obj.NoteFun(title, key);
					}
					catch (Exception e)
					{
						System.out.println("Notes "+e);
					}
					finally
					{
						try
						{
							// fis stays null if opening failed; the resulting exception is
							// swallowed like any close failure.
							fis.close();
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}
	}

	/**
	 * Adds an arbitrary panel at the caret position of the notes pane and refreshes both.
	 */
	public void InsertNotes(JPanel panel)
	{
		panel.repaint();
		panel.revalidate();
		NotesPane.insertComponent(panel);
		NotesPane.repaint();
		NotesPane.revalidate();
	}

	// to initialize the notes
	public void initialize()
	{
		// fetching the filename from prefernce
		String filenames = AddNotes._pref.get("StartUp", "");
		// The "StartUp" preference holds note names separated by ";", for example "1234;5678". An
		// empty value opens nothing.
		StringTokenizer token = new StringTokenizer(filenames, ";");

		while (token.hasMoreTokens())
		{
			// separating the filename
			String fname = token.nextToken().trim();
			// calling add note message
			accessMain.addNotesPopup(fname.trim());

			String osname = System.getProperty("os.name");

			FileInputStream fis = null;
			try
			{
				if (osname.trim().startsWith("Windows"))
				{
					fis = new FileInputStream(System.getProperty("user.home")
							+ File.separator + "My Documents" + File.separator
							+ "OMessenger" + File.separator + "Notes"
							+ File.separator + fname + ".nte");
				}
				else
				{
					fis = new FileInputStream(System.getProperty("user.home")
							+ File.separator + "OMessenger" + File.separator
							+ "Notes" + File.separator + fname + ".nte");
				}

				byte b[] = new byte[fis.available()];
				fis.read(b);
				String content = new String(b);
				StringTokenizer token1 = new StringTokenizer(content, "|");
				// The first token is the title and the second is the content. A file without a "|"
				// after the title throws, and that note is only printed.
				accessMain.insertNotes(token1.nextToken().trim(), token1.nextToken().trim(), fname, 0);
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
			finally
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	// to write the note to disk
	public void WriteNote(String filename, String title, String content)
	{
		String fname = ""; // to store th filename
		// An empty noteFilename means a new note, which gets a generated name. Otherwise the
		// existing file is rewritten.
		if (noteFilename.trim().equals(""))
		{
			// now giving the name
			GregorianCalendar gc = new GregorianCalendar();
			// Calendar months are zero-based, so the month argument 1 is the second month of the
			// year.
			gc.set(1970, 1, 1, 12, 0, 0); // reference point for the interval
			// seconds elapsed since the reference point give a unique name
			long PreviousSecond = gc.getTimeInMillis();
			long CurrentSecond = System.currentTimeMillis();
			// The name is whole seconds since the reference point; 90,500 ms after it gives "90".
			// Two saves within the same second get the same name.
			long difference = (CurrentSecond - PreviousSecond) / 1000;
			fname = String.valueOf(difference);
			// later saves of this note rewrite the same file
			noteFilename = fname;
		}
		else
		{
			fname = noteFilename;
		}

		// code to check whether the folder OMessenger is there or not, if it is
		// not created then create a new one
		String osname = System.getProperty("os.name");
		File f = null;
		if (osname.trim().startsWith("Windows"))
		{
			f = new File(System.getProperty("user.home") + File.separator
					+ "My Documents" + File.separator + "OMessenger"
					+ File.separator + "Notes");
			// mkdir creates only the last folder and does nothing if it already exists.
			f.mkdir();
		}
		else
		{
			f = new File(System.getProperty("user.home") + File.separator
					+ "OMessenger" + File.separator + "Notes");
			f.mkdir();
		}

		// creating individual file on each notes
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(f.getAbsolutePath() + File.separator
					+ fname + ".nte");
			// This is the title|content layout the readers split on "|". A "|" inside the title
			// would end the title early.
			String text = title.trim() + "|" + content;
			fos.write(text.getBytes());
		}
		catch (Exception e)
		{
			System.out.println(e);
			return;
		}
		finally
		{
			try
			{
				fos.close();
			}
			catch (Exception e)
			{
			}
		}

		// now add this notes to notes interface part, once
		if (!GlobalVar.note_obj.containsKey(fname.trim()))
		{
			NoteIcon obj = new NoteIcon(accessMain);
			GlobalVar.note_obj.put(fname.trim(), obj);
			// setting properties for the icon
			obj.NoteFun(title, fname);
		}
	}
}

/*
 * Opens a note-editing window with a title field, a text pane, a "Popup at startup" checkbox and a
 * link-style Close button, and saves through MainInterface when the user presses Escape, closes
 * the window or clicks Close. insertNote either refills the window held in the frame field, when
 * that window exists and is showing and the caller passes a non-zero startupFlag, or builds a new
 * window. The startup choice is kept twice: in the in-memory NotesPopup list and as a
 * ";"-separated "StartUp" string in the package's Preferences node. Each save also refreshes the
 * matching NoteIcon's title in GlobalVar.note_obj.
 */
package notes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.messenger;

/**
 * <p>Title: AddNotes</p>
 */
public class AddNotes
{
  /**
   * The most recently built note window; null until the first insertNote call, which is why
   * insertNote catches NullPointerException when testing it.
   */
  JFrame frame;
  JTextField titleField;
  JTextPane content;
  JCheckBox popup;
  static Preferences _pref;
  /**
   * File names of notes marked to pop up at startup; read to set the checkbox and changed only by
   * the checkbox listener.
   */
  public ArrayList NotesPopup;
  public String noteName = "";
  private MainInterface accessMain;

  /**
   * <p>Method : AddNotes(MainInterface accessMain) </p>
   */
  public AddNotes(MainInterface accessMain) {
    this.accessMain = accessMain;
    NotesPopup = new ArrayList();
    // The per-user preferences node is preferred; if obtaining it throws, the system node for the
    // same package is used instead.
    try
    {
      _pref = Preferences.userNodeForPackage(this.getClass());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      _pref = Preferences.systemNodeForPackage(this.getClass());
    }
  }
  /**
   * <p>Method : insertNote(String tit,String con,String filename,int startupFlag) </p>
   * returns void
   */
  public void insertNote(String tit, String con, String filename,
                         int startupFlag)
{
  // set note filename into accessMain
  accessMain.setNoteFilename(filename);

  // A blank or whitespace-only title becomes "Untitled - Note", but only as the caption of a newly
  // built window.
  String tmp = "";
  if (tit.trim().equals(""))
  {
    tmp = "Untitled - Note";
  }
  else
  {
    tmp = tit;
  }

  // flag ends up true only when a window already exists and is showing; a null frame throws and
  // counts as no window.
  boolean flag = true;
  try
  {
    if(frame.isVisible() == false)
    flag = false;
  }
  catch(NullPointerException e)
  {
    flag = false;
  }

  // A visible window is refilled instead of opening another one, but only when the caller passes a
  // non-zero startupFlag; a zero flag always builds a new window.
  if(startupFlag != 0 && flag)
  {
    if(NotesPopup.contains(accessMain.GetNoteFileName()))
    {
          popup.setSelected(true);
    }
    else
    {
     popup.setSelected(false);
    }
    // This branch uses tit directly, so a blank title leaves the caption blank rather than
    // "Untitled - Note".
    frame.setTitle(tit);
    frame.setName(accessMain.GetNoteFileName());
    titleField.setText(tit);
    content.setText(con);
    titleField.setFocusable(true);
    titleField.requestFocus();
  }
  else
  {
    Font font = new Font("Arial", Font.PLAIN, 12);
    final SimpleAttributeSet attribute = new SimpleAttributeSet();

    StyleConstants.setForeground(attribute, Color.white);
    StyleConstants.setFontFamily(attribute, "Arial");
    StyleConstants.setFontSize(attribute, 14);

    frame = new JFrame(tmp);
    // The handlers below capture this final copy, so each one names, saves and disposes the window
    // it was built with, even after a later call reassigns frame.
    final JFrame noteFrame = frame;
    ImageIcon img = new ImageIcon(this.getClass().
                                  getResource("/Image/Note/Notes.gif"));
    frame.setIconImage(img.getImage());
    frame.setName(filename);

    JLabel title = new JLabel("Title : ");
    titleField = new JTextField(23);
    titleField.setFont(font);
    titleField.setText(tit);

    JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    headerPanel.setBackground(Color.white);
    headerPanel.add(title);
    headerPanel.add(titleField);

    content = new JTextPane();
    content.setFont(font);
    content.setText(con);
    JScrollPane jsp = new JScrollPane(content);

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(headerPanel, BorderLayout.NORTH);
    centerPanel.add(jsp, BorderLayout.CENTER);

    popup = new JCheckBox("Popup at startup");
    popup.setBackground(Color.white);
    if(NotesPopup.contains(filename.trim()))
    {
          popup.setSelected(true);
    }
    else
    {
     popup.setSelected(false);
    }

    JPanel popupPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    popupPanel.setBackground(Color.white);
    popupPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    popupPanel.add(popup);

    // A non-editable text pane styled with white 14-point Arial on blue acts as the Close button;
    // the mouse listener below gives it hover and click behaviour.
    final JTextPane close = new JTextPane();
    close.setEditable(false);
    close.setText("Close");
    close.setParagraphAttributes(attribute, true);
    close.setBackground(new Color(1, 99, 172));

    JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    closePanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 0, 15));
    closePanel.setBackground(new Color(1, 99, 172));
    closePanel.add(close);

    JPanel bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.add(popupPanel, BorderLayout.CENTER);
    bottomPanel.add(closePanel, BorderLayout.EAST);

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBackground(new Color(1, 99, 172));
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);

    // rval is in [0, 100), so each new window lands at a slightly different spot and stacked notes
    // don't cover each other exactly.
    Random random = new Random();
    double rval = random.nextDouble() * 100;
    int framex = 750;
    int framey = 60;
    try
    {
      Point point = accessMain.getOMLocation();
      framex = point.x;
      framey = point.y;
    }
    catch (IllegalComponentStateException e)
    {
      // If reading the main window's location throws IllegalComponentStateException, the last
      // stored FrameX/FrameY values are used, and negative values fall back to 750 and 60.
      framex = messenger._pref.getInt("FrameX", 750);
      framey = messenger._pref.getInt("FrameY", 60);
      if (framex < 0)
        framex = 750;
      if (framey < 0)
        framey = 60;
    }
    int x;
    // The note is placed 400 to 499 pixels to the right of a main window near the left edge,
    // otherwise to its left. For example, framex=750 and rval=37.2 give x = 750 - 400 - 37 = 313,
    // and y = 60 + 150 + 37 = 247.
    if (framex < 400)
    {
      x = framex + 400 + (int) rval;
    }
    else
    {
      x = framex - 400 - (int) rval;
    }
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setBounds(x, framey + 150 + (int) rval, 350, 350);

    frame.getContentPane().add(mainPanel);
    frame.setVisible(true);

    // Rewrites the "StartUp" preference whenever the checkbox is toggled, and is also called
    // directly after a save.
    final ActionListener startupListener = new ActionListener()
                            {
          public void actionPerformed(ActionEvent ae)
          {
            if (accessMain.GetNoteFileName().trim().equals(""))
              return; // a new note has no file yet: it is listed once the note is first saved
            String startup = _pref.get("StartUp","");
            // Every entry naming the current note (trimmed, ignoring case) is dropped and the rest
            // are kept, each followed by ";". With "a;b;" and current note "b", this yields "a;b;"
            // when ticked and "a;" when unticked.
            StringTokenizer token = new StringTokenizer(startup,";");
            String noteFiles="";
            while(token.hasMoreTokens())
            {
              String str = token.nextToken();
              if(!str.trim().equalsIgnoreCase(accessMain.GetNoteFileName()))
              {
                noteFiles=noteFiles+str+";";
              }
            }
            if (popup.isSelected())
            {
              // The list entry is added on every ticked call; the save handlers only make this
              // call when the name is not already in the list.
              NotesPopup.add(accessMain.GetNoteFileName());
              noteFiles=noteFiles+accessMain.GetNoteFileName()+";";
            }
            else
            {
              NotesPopup.remove(accessMain.GetNoteFileName());
            }
            // Failures while storing or syncing the preference are ignored, so the in-memory list
            // can differ from what is stored.
            try {
              _pref.put("StartUp", noteFiles);
              _pref.sync();
            }
            catch (Exception e) {}
          }
     };
    popup.addActionListener(startupListener);

    KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // The WHEN_IN_FOCUSED_WINDOW binding lets Escape save from anywhere in the window, including
    // the title field. It saves only and does not close the window.
    content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "escape");
    content.getActionMap().put("escape", new AbstractAction("escape")
                               {
      public void actionPerformed(ActionEvent ae)
      {
        // A note is written only when both the title and the content are non-blank; otherwise
        // Escape does nothing.
        if (!(titleField.getText().trim().equals(""))
            &&
            !(content.getText().trim().equals("")))
        {
          accessMain.WriteNotes(noteFrame.getName(), titleField.getText(), content.getText());
          // After writing, the file name is read back from accessMain, because a new note may only
          // get its name during WriteNotes.
          noteName = accessMain.GetNoteFileName();
          if (popup.isSelected() && !NotesPopup.contains(noteName))
            startupListener.actionPerformed(null); // ticked before the first save
          // The desktop icon's label is updated only if an icon is registered under the note's
          // file name.
          if (GlobalVar.note_obj.containsKey(accessMain.GetNoteFileName()))
          {
            NoteIcon obj = (NoteIcon) GlobalVar.note_obj.get(accessMain.
              GetNoteFileName());
            obj.EditTitle(titleField.getText());
          }
         }
      }
    });

    // Runs before DISPOSE_ON_CLOSE removes the window and saves under the same non-blank rule; a
    // blank note is discarded silently.
    frame.addWindowListener(new WindowAdapter()
                            {
      public void windowClosing(WindowEvent we)
      {
        if (!(titleField.getText().trim().equals(""))
            &&
            !(content.getText().trim().equals("")))
        {
          accessMain.WriteNotes(noteFrame.getName(), titleField.getText(), content.getText());
          noteName = accessMain.GetNoteFileName();
          if (popup.isSelected() && !NotesPopup.contains(noteName))
            startupListener.actionPerformed(null); // ticked before the first save
          if (GlobalVar.note_obj.containsKey(accessMain.GetNoteFileName()))
          {
            NoteIcon obj = (NoteIcon) GlobalVar.note_obj.get(accessMain.
              GetNoteFileName());
            obj.EditTitle(titleField.getText());
          }
        }
      }
    });

    close.addMouseListener(new MouseAdapter()
                           {
      public void mouseEntered(MouseEvent me)
      {
        // The shared attribute set is changed in place and then reapplied with replace=true, so
        // the white Arial styling stays while only the underline changes.
        StyleConstants.setUnderline(attribute, true);
        close.setParagraphAttributes(attribute, true);
        close.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }

      public void mouseExited(MouseEvent me)
      {
        StyleConstants.setUnderline(attribute, false);
        close.setParagraphAttributes(attribute, true);
        close.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }

      public void mousePressed(MouseEvent me)
      {
        // Saves under the same rule as Escape, then disposes the window and calls
        // accessMain.InsertNotes(). A blank note is closed without being written and without that
        // call.
        if (!(titleField.getText().trim().equals(""))
            &&
            !(content.getText().trim().equals("")))
        {
          accessMain.WriteNotes(noteFrame.getName(), titleField.getText(), content.getText());
          noteName = accessMain.GetNoteFileName();
          if (popup.isSelected() && !NotesPopup.contains(noteName))
            startupListener.actionPerformed(null); // ticked before the first save
          if (GlobalVar.note_obj.containsKey(accessMain.GetNoteFileName()))
          {
            NoteIcon obj = (NoteIcon) GlobalVar.note_obj.get(accessMain.
              GetNoteFileName());
            obj.EditTitle(titleField.getText());
          }
          noteFrame.dispose();
          accessMain.InsertNotes();
        }
        else
        {
          noteFrame.dispose();
        }
      }
    });
  }
}
}

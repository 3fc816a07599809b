/*
 * Shows one note on the desktop as a small tile: a note icon above a title cut to 9 characters.
 * NoteFun must be called after construction, because it creates the panes, the attribute set and
 * the listener wiring that every other method uses. Pressing the tile highlights it, clears the
 * highlight of every other icon in GlobalVar.note_obj and records its file name in MainInterface.
 * A double left-click or Enter then reads that file and reopens it through insertNotes. A
 * right-click opens the notes popup menu, and Delete asks MainInterface to remove the selected
 * note.
 */
package notes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import mainPage.GlobalVar;
import mainPage.MainInterface;

/**
 * <p>Title: NoteIcon</p>
 */
public class NoteIcon extends JPanel
{
  JTextPane pane;
  JTextPane titlePane;
  JTextArea titleArea;
  JPanel p1;
  JPanel p2;
  SimpleAttributeSet attribute;
  String fname;
  /**
   * Marks the highlighted tile; ChangeBck uses it to find and reset the previously selected icon.
   */
  boolean select = false;

  // access main interface
  MainInterface  accessMain;

  NoteIcon(MainInterface accessMain)
  {
    this.accessMain = accessMain;
  }
  /**
   * One listener shared by the panel and both panes, so a press anywhere on the tile selects it.
   */
  MouseAdapter listener = new MouseAdapter()
  {
    public void mousePressed(MouseEvent me)
    {
      ChangeBck();
      // FileRead and RemoveNotes act on the name stored here, not on this icon's fname, so the
      // selection must be recorded before them.
      accessMain.setNoteName(fname);
      if ( (me.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
      {
        // A double left-click opens the note; a single click only selects it.
        if (me.getClickCount() == 2)
        {
          FileRead();
        }
      }
      else if ( (me.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
      {
        // The right-click menu is shown at the press point, relative to the component that was
        // clicked.
        NotesPopup ob = new NotesPopup(accessMain);
        ob.NotesPopupMenu(me.getComponent(), me.getX(), me.getY());
      }
    }
  };

  KeyAdapter key_listener = new KeyAdapter()
  {
    public void keyPressed(KeyEvent ke)
    {
      if (ke.getKeyCode() == KeyEvent.VK_ENTER)
      {
        // Enter and Delete act on whatever note MainInterface currently holds as selected, which
        // is normally the one set by the last press.
        FileRead();
      }
      else if (ke.getKeyCode() == KeyEvent.VK_DELETE)
      {
        accessMain.RemoveNotes();
      }
    }
  };

  /**
   * Method : NoteFun(String title, final String fname)
   * @param title String
   * @param fname String
   */
  public void NoteFun(String title, final String fname)
  {
    this.fname = fname;
    attribute = new SimpleAttributeSet();
    StyleConstants.setAlignment(attribute, StyleConstants.ALIGN_CENTER);
    ImageIcon img = new ImageIcon(this.getClass().getResource("/Image/Note/Notes.gif"));
    JLabel label = new JLabel(img);

    pane = new JTextPane();
    pane.setName(fname.trim());
    pane.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
    // The pane is made editable only while the icon label is inserted, because JTextPane ignores
    // inserts into a non-editable pane; it is then locked again.
    pane.setEditable(true);
    pane.insertComponent(label);
    pane.setEditable(false);
    titleArea = new JTextArea(1, 10);
    titlePane = new JTextPane();
    titlePane.setEditable(false);
    titlePane.setParagraphAttributes(attribute, true);
    String str = "";
    // Titles longer than 9 characters are cut. For example, "Shopping list" becomes "Shopping " (9
    // characters), giving a preferred width of 9*8 = 72 pixels.
    if (title.length() > 9)
    {
      str = title.substring(0, 9);
      titlePane.setText(str);
    }
    else
    {
      str = title;
      titlePane.setText(title);
    }
    // The title pane is given a height of 12 pixels on Mac and 18 elsewhere.
    String osname = System.getProperty("os.name");
    if (osname.startsWith("Mac"))
    {
      titlePane.setPreferredSize(new Dimension(str.length()*8,12));
    }
    else
    {
      titlePane.setPreferredSize(new Dimension(str.length()*8,18));
    }

    p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p1.setBackground(Color.white);
    p1.add(pane);

    p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p2.setBackground(Color.white);
    p2.add(titlePane);
    setLayout(new BorderLayout());
    setMaximumSize(new Dimension(75, 60));
    setBackground(Color.white);
    add(p1, BorderLayout.CENTER);
    add(p2, BorderLayout.SOUTH);

    addMouseListener(listener);
    addKeyListener(key_listener);
    pane.addMouseListener(listener);
    titlePane.addMouseListener(listener);
    pane.addKeyListener(key_listener);
    titlePane.addKeyListener(key_listener);
  }

  /**
   * Clears the highlight of every icon in GlobalVar.note_obj that has select set, then highlights
   * this one with white text on blue over a grey icon background.
   */
  private void ChangeBck()
  {
    HashMap htable = GlobalVar.note_obj;
    Iterator keys = htable.keySet().iterator();
    while (keys.hasNext())
    {
      String key = keys.next().toString().trim();
      NoteIcon obj = (NoteIcon) htable.get(key);
      if (obj.select == true)
      {
        obj.select = false;
        // The other icon's own attribute set is changed in place, so its later redraws use black
        // text.
        StyleConstants.setForeground(obj.attribute, Color.black);
        StyleConstants.setAlignment(obj.attribute, StyleConstants.ALIGN_CENTER);
        obj.pane.setBackground(Color.white);
        obj.titlePane.setBackground(Color.white);
        // The text is swapped for a space while the new paragraph attributes are applied and then
        // restored, so the restored title is laid out with the updated colour.
        String tmp = obj.titlePane.getText();
          obj.titlePane.setText(" ");
          obj.titlePane.setParagraphAttributes(obj.attribute, true);
          obj.titlePane.setText(tmp);
      }
    }
    select = true;
    StyleConstants.setForeground(attribute, Color.white);
    StyleConstants.setAlignment(attribute, StyleConstants.ALIGN_CENTER);
    pane.setBackground(new Color(196, 196, 196));
    titlePane.setBackground(new Color(56, 117, 215));
    String tmp = titlePane.getText();
    titlePane.setText(" ");
    titlePane.setParagraphAttributes(attribute, true);
    titlePane.setText(tmp);
  }

  /**
   * <p>Method : FileRead()</p>
   */
  protected void FileRead()
  {
    // The name comes from MainInterface's current selection, set by the press handler before this
    // is called.
    String fname = accessMain.getNoteName();
    String osname = System.getProperty("os.name");
    FileInputStream fis = null;
    try
    {
      // On Windows, notes are read from "My Documents/OMessenger/Notes" under the home directory,
      // elsewhere from "OMessenger/Notes"; the file is named <name>.nte.
      if (osname.trim().startsWith("Windows"))
      {
        fis = new FileInputStream(System.getProperty("user.home") +
                                  File.separator + "My Documents" +
                                  File.separator + "OMessenger" +
                                  File.separator + "Notes" +
                                  File.separator + fname + ".nte");
      }
      else
      {
        fis = new FileInputStream(System.getProperty("user.home") +
                                  File.separator + "OMessenger" +
                                  File.separator + "Notes" +
                                  File.separator + fname + ".nte");
      }
      // The whole file is read into a buffer sized by available() and decoded with the platform's
      // default charset.
      byte[] buf = new byte[fis.available()];
      fis.read(buf);
      String content = new String(buf);
      // The file is read as title|content. Empty tokens are skipped, so a file lacking either part
      // throws, the error is reported, and no window opens. Content only runs up to the next "|".
      StringTokenizer token = new StringTokenizer(content, "|");
      String tit = token.nextToken().trim();
      String con = token.nextToken().trim();

      // Reopens the note with startupFlag 1 and passes on the title, the content and the file name
      // taken from the selection.
      accessMain.insertNotes(tit, con, fname, 1);
    }
    catch (Exception e)
    {
      System.out.println(e);
      JOptionPane.showMessageDialog(this, "Unable to open the note.", "Notes",
                                    JOptionPane.ERROR_MESSAGE);
    }
    finally
    {
      try
      {
        // If opening the file failed, fis is still null; the resulting exception is swallowed
        // here.
        fis.close();
      }
      catch (Exception e)
      {}
    }
  }
  /**
   * <p>Method : setSelection()</p>
   * returns void
   */
  protected void setSelection()
  {
    // Resets this icon to black text on white using a fresh attribute set and clears the note name
    // held in MainInterface. It does not change the select flag.
    SimpleAttributeSet attribute = new SimpleAttributeSet();
    StyleConstants.setAlignment(attribute, StyleConstants.ALIGN_CENTER);
    StyleConstants.setForeground(attribute, Color.black);
    StyleConstants.setBackground(attribute, Color.white);
    String s = titlePane.getText();
    titlePane.setParagraphAttributes(attribute, true);
    titlePane.setBackground(Color.white);
    titlePane.setText("");
    titlePane.setText(s);
    pane.setBackground(Color.white);
    pane.setParagraphAttributes(attribute, true);
    accessMain.setNoteName("");
  }

  /**
   * <p>Method : EditTitle(String title)</p>
   * @param title String
   */
  protected void EditTitle(String title)
  {
    String str = "";
    if (title.length() > 9)
    {
      // When the title is longer than 9 characters it is trimmed before cutting, and Math.min
      // handles titles that shrink below 9. For example, "   abc      " (12 characters) becomes
      // "abc".
      str = title.trim().substring(0, Math.min(9, title.trim().length()));
      titlePane.setText(str);
    }
    else
    {
      str = title;
      titlePane.setText(title);
    }
    String osname = System.getProperty("os.name");
    // The width is recomputed from the shown text at 8 pixels per character, with the same height
    // rule as NoteFun.
    if(osname.trim().startsWith("Mac"))
    {
      titlePane.setPreferredSize(new Dimension(str.length()*8,12));
    }
    else
    {
      titlePane.setPreferredSize(new Dimension(str.length()*8,18));
    }
  }
}

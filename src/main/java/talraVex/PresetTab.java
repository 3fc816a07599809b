/*
 * Loads, shows and edits chat preset messages, each with a shortcut key and an instant-send flag,
 * stored one per line as message|shortcut|instant in OM003.dat under GlobalVar.group_path. The
 * constructor reads that file into the SendUserDetail preset map keyed by shortcut. PresetMsg then
 * builds the panel and fills its table from that map, so it has to run before remove, which uses
 * the table and model it creates. Adding appends to the file, map and table together, remove
 * rewrites the file without the deleted shortcuts, and setMsg replaces the whole file from a
 * hashtable.
 */
package talraVex;

import editor.SendUserDetail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import settings.line;

public class PresetTab 
{
	/**
	 * Model behind the preset table; each row is a three-element vector (message, shortcut,
	 * instant) in the same order as the file fields.
	 */
	DefaultTableModel dm;
	JTable table;
	Font dis_font;
	JScrollPane spane;
	/**
	 * Holds the in-memory preset map keyed by shortcut text; add, remove and setMsg update it
	 * alongside the file.
	 */
	private SendUserDetail userdetail;
	private MainInterface accessMain;

	/**
	 * Reads the whole preset file in one read, splits it into lines on newline, then splits each
	 * line on '|' into message, shortcut and instant; the shortcut is both the map key and the
	 * vector's second element. A line with fewer than three fields throws from nextToken and only
	 * that line is skipped, e.g. 'Hi|F2' is dropped while later lines still load. A missing file
	 * leaves the map untouched.
	 */
	public PresetTab(MainInterface accessMain)
	{
		this.accessMain = accessMain;
		this.userdetail = new SendUserDetail(accessMain);
		dis_font = new Font("Arial", Font.PLAIN, 12);
		FileInputStream fins = null;
		
		try
		{
			File fileobj = new File(GlobalVar.group_path.trim() + "OM003.dat");
			if (fileobj.exists())
			{
				 fins=new FileInputStream(fileobj);
				 byte buf[]= new byte[fins.available()];
				 fins.read(buf);
				 String preset_msg=new String( buf );
					
				 StringTokenizer token = new StringTokenizer(preset_msg, "\n");
					
				 while (token.hasMoreTokens()) 
				 {
					try
					{
						Vector vec = new Vector();
						String pset_msg = token.nextToken().trim();
						StringTokenizer tokenizer = new StringTokenizer(pset_msg, "|");
						vec.add(tokenizer.nextToken().trim());
						String key = tokenizer.nextToken().trim();
						vec.add(key);
						vec.add(tokenizer.nextToken().trim());
						
						userdetail.setPresetHash(key, vec);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				 }
			}
		}
		catch  (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				fins.close();
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Builds the settings panel with a null layout, so every component is placed by explicit
	 * bounds through addComponent, and wires the Add, Delete button and Delete-key handlers to the
	 * text field, combo boxes and table created here. Each call makes a new table and model and
	 * reassigns the fields, so remove acts on the most recently built panel.
	 */
	public JPanel PresetMsg()
	{
		dis_font = new Font("Arial",Font.PLAIN, 12);
		
		spane = new JScrollPane();

		JLabel preset = new JLabel("Preset messages");
		preset.setFont(dis_font);
		
		ImageIcon img=new ImageIcon(getClass().getResource("/Image/keys_dbl.gif"));
		JLabel imglab = new JLabel (img);
		
		final JButton PresetAdd = new JButton("Add");
		PresetAdd.setFont(dis_font);
		
		JLabel label = new JLabel("Preset Messages are the user defined messages for chatting.");
		label.setFont(dis_font);

		JLabel label1 = new JLabel("Build your own preset messages and its relevant shortcut keys.");
		label1.setFont(dis_font);

		JLabel lab = new JLabel("Preset Message");
		lab.setFont(dis_font);

		JLabel lab1 = new JLabel("Shortcut");
		lab1.setFont(dis_font);

		JLabel lab2 = new JLabel("Instant send");
		lab2.setFont(dis_font);

		final JTextField PresetText = new JTextField();
		PresetText.setFont(dis_font);

		final JComboBox keys = new JComboBox();
		keys.setFont(dis_font);

		// The selected string is stored verbatim as the preset key, so file keys and map keys use
		// exactly these spellings.
		String key[] =  {"Ctrl+D", "Ctrl+E", "Ctrl+F", "Ctrl+H", "Ctrl+J",
						 "Ctrl+K", "Ctrl+L", "Ctrl+M", "Ctrl+N", "Ctrl+O",
						 "Ctrl+P", "Ctrl+Q", "Ctrl+R", "Ctrl+T", "Ctrl+W", "Ctrl+Y",
						 "F2", "F3", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12",
						 "Ctrl+F2", "Ctrl+F3", "Ctrl+F4", "Ctrl+F5", "Ctrl+F6", "Ctrl+F7",
						 "Ctrl+F8", "Ctrl+F9", "Ctrl+F10", "Ctrl+F11", "Ctrl+F12",
						 "Shift+F2", "Shift+F3", "Shift+F4",
						 "Shift+F5", "Shift+F6", "Shift+F7", "Shift+F8", "Shift+F9", "Shift+F10", "Shift+F11",
						 "Shift+F12", "Alt+Bksp"};

		for (int i = 0; i < key.length; ++i)
		{
			keys.addItem(key[i]);
		}

		final JComboBox InstantCombo = new JComboBox();
		InstantCombo.setFont(dis_font);
		InstantCombo.addItem("Yes");
		InstantCombo.addItem("No");

		String[] headerStr = {"Preset Messages", "Shortcut", "Instant"};

		// Cells are read-only; rows change only through the Add and Delete handlers.
		table = new JTable(dm = new DefaultTableModel(new Object[][]
		   {
		   }, headerStr)
		{
			static final long serialVersionUID = 0;
			public boolean isCellEditable(int row, int column)
			{
				return false;//Disallow the editing of any cell
			}
		});
		
		table.setFont(dis_font);
		spane.setViewportView(table);
		
		final JButton delete = new JButton("Delete");
		delete.setFont(dis_font);
		
		
		JPanel p = new JPanel(null);
		
		addComponent(p , preset, 0, 0, 100, 18);
		addComponent(p , new line(365), 100, 0, 500, 18);
		
		addComponent(p , imglab, 0, 20, 40, 40);
		addComponent(p , label, 45, 22, 350, 20);
		addComponent(p , label1, 45, 37, 380, 20);

		addComponent(p , lab, 15, 69, 91, 18);
		addComponent(p , lab1, 193, 69, 63, 18);
		addComponent(p , lab2, 310, 69, 76, 18);

		addComponent(p , PresetText, 13, 92, 150, 20);
		addComponent(p , keys, 187, 91, 100, 22);
		addComponent(p , InstantCombo, 305, 91, 70, 22);
		
		addComponent(p , spane, 11,122,364,84);
		addComponent(p , PresetAdd, 385,89,75,26);
		addComponent(p , delete, 385,122,75,26);
		
		// Rows appear in the map's iteration order, not the file's line order, and each row uses
		// the vector stored in the map.
		HashMap presetHash = userdetail.getPresetHash();
		
		if (presetHash.size() != 0)
		{
			Iterator presetIter = presetHash.keySet().iterator();
			
			while (presetIter.hasNext())
			{
				Vector tmpvec = (Vector)presetHash.get((presetIter.next().toString().trim()));
				dm.insertRow(dm.getRowCount(), tmpvec);
			}
		}
		
		spane.addMouseWheelListener(new MouseWheelListener(){

			public void mouseWheelMoved(MouseWheelEvent we)
			{
				table.repaint();
			}});
		
		PresetAdd.addActionListener(new ActionListener(){

			// Adds one preset only when the text field is non-blank. If the file exists, it scans
			// every line and refuses the shortcut when any stored key equals it ignoring case;
			// otherwise it appends the line and adds the same vector to the table and map. If the
			// file does not exist, no duplicate check is made and the file is created with this
			// one line.
			public void actionPerformed(ActionEvent ae)
			{
				accessMain.ApplyEnable();
				FileOutputStream fout = null;
				FileInputStream fins = null;
				
				File fileobj = new File(GlobalVar.group_path.trim() + "OM003.dat");
					
				try
				{
					if (!PresetText.getText().trim().equals(""))
					{
						String strkey = keys.getSelectedItem().toString().trim();
						
						if (fileobj.exists())
						{

							fins=new FileInputStream(fileobj);
							byte buf[]= new byte[fins.available()];
							fins.read(buf);
							String pset_msg=new String( buf );
								
							StringTokenizer token = new StringTokenizer(pset_msg, "\n");
								
							boolean exist = false;
							
							while (token.hasMoreTokens()) 
							{
								String tmpstr = token.nextToken().trim();
								StringTokenizer tokenizer = new StringTokenizer(tmpstr, "|");
								// Skips the message field so the next token is the shortcut.
								tokenizer.nextToken();
								String pset_key = tokenizer.nextToken().trim();
													
								if (pset_key.equalsIgnoreCase(strkey))
								{
									exist = true;
									}
							}
							
							if (exist == false)
							{
								Vector vec = new Vector();
								
								vec.add(PresetText.getText().trim());
								vec.add(strkey);
								vec.add(InstantCombo.getSelectedItem().toString().trim());
								dm.insertRow(dm.getRowCount(),vec);
								
								userdetail.setPresetHash(strkey, vec);
								
								// Append mode keeps the existing lines; the trailing newline keeps
								// one preset per line.
								fout = new FileOutputStream(fileobj,true);
								String pset_message = PresetText.getText().trim() + "|" +
									      			strkey + "|" + InstantCombo.getSelectedItem().toString().trim() +
									      			"\n";

									fout.write(pset_message.getBytes());
							}
							else
							{
								JOptionPane.showMessageDialog(null, "Shortcut[" + strkey + "] already exists! please specify another shortcut.",
								    		      "OMessenger", JOptionPane.INFORMATION_MESSAGE);
							}
						}
						else
						{
							Vector vec = new Vector();
							
							vec.add(PresetText.getText().trim());
							vec.add(strkey);
							vec.add(InstantCombo.getSelectedItem().toString().trim());
							dm.insertRow(dm.getRowCount(),vec);
							
							userdetail.setPresetHash(strkey, vec);
							
							// No file yet, so it is created holding only this preset.
							fout = new FileOutputStream(fileobj);
							String pset_message = PresetText.getText().trim() + "|" +
					      			strkey + "|" + InstantCombo.getSelectedItem().toString().trim() +
					      			"\n";

							fout.write(pset_message.getBytes());
						}
					}
				}
				catch (Exception e)
				{
				}
				finally
				{
					try
					{
						fins.close();
					}
					catch (Exception e)
					{
						
					}
					
					try
					{
						fout.close();
					}
					catch (Exception e)
					{
						
					}
				}
				
				// The field is cleared after every click, including when the shortcut was refused
				// or an error occurred.
				PresetText.setText("");
			}
		});
		
		table.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				// 127 is KeyEvent.VK_DELETE, so pressing Delete in the table does the same as the
				// Delete button.
				if (127 == ke.getKeyCode())
				{
					remove();
					PresetText.requestFocus();
				}
			}
		});

		
		delete.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae)
			{
				remove();
				PresetText.requestFocus();
			}
		});

		    return p;
	}
	
	private void addComponent(Container container,Component c,int x,int y,int width,int height)
	{
		c.setBounds(x,y,width,height);
		container.add(c);
	}
	
	/**
	 * Rewrites the preset file from htable, whose keys are shortcuts and whose values are
	 * 'message$instant' strings; e.g. key 'F2' with value 'Hello$Yes' becomes the line
	 * 'Hello|F2|Yes' and the map entry F2 -> [Hello, F2, Yes]. Entries whose value has no second
	 * '$' part are skipped. The file is opened for overwrite before the loop, so it is emptied
	 * even if no entry is valid, and the table is not touched.
	 */
	public void setMsg(Hashtable htable)
	{
		FileOutputStream fout = null;
		
		try
		{
			fout = new FileOutputStream(GlobalVar.group_path.trim() + "OM003.dat");
			Enumeration keyEnum = htable.keys();
			String pset_message = "";
			
			while (keyEnum.hasMoreElements())
			{
				try
				{
					String key = keyEnum.nextElement().toString().trim();
					String msg = htable.get(key).toString().trim();
					StringTokenizer token = new StringTokenizer(msg, "$");
					
					String message = token.nextToken().trim();
					String ins = token.nextToken().trim();
					
					Vector vec = new Vector();
					
					vec.add(message);
					vec.add(key);
					vec.add(ins);
					
					userdetail.setPresetHash(key, vec);
										
					pset_message += message + "|" + key + "|" + ins + "\n";
					
				}
				catch (Exception qe)
				{
					
				}
			}
			
			fout.write(pset_message.getBytes());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				fout.close();
			}
			catch (Exception e)
			{
				
			}
		}
	}

	/**
	 * Deletes the selected rows after a Yes answer (option 0). For each row it removes the
	 * shortcut from the map, rereads the file, rewrites it keeping only lines whose shortcut
	 * differs ignoring case, then drops the table row, so the file is rewritten once per selected
	 * row.
	 */
	public void remove()
	{
		accessMain.ApplyEnable();
		int[] select = table.getSelectedRows();
		
		if (select.length != 0)
		{
			int n = JOptionPane.showConfirmDialog(null, "Are you sure to delete the selected Preset message(s)?" ,"Preset Messages",JOptionPane.YES_NO_OPTION);
			
			if (n == 0)
			{
				// Walks the selection from the last index down so removing a row does not shift
				// rows still to be removed; with rows 1 and 3 selected, row 3 goes first and row 1
				// keeps its index.
				for (int i = select.length - 1; i >= 0; i--)
				{
					userdetail.removePreset(table.getValueAt(select[i], 1));
					
					String set_key = table.getValueAt(select[i], 1).toString().trim();
					FileOutputStream fout = null;
					FileInputStream fins = null;
					
					File fileobj = new File(GlobalVar.group_path.trim() + "OM003.dat");
										
					try
					{
						if (fileobj.exists())
						{

							fins=new FileInputStream(fileobj);
							byte buf[]= new byte[fins.available()];
							fins.read(buf);
							String preset_msg=new String( buf );
								
							StringTokenizer token = new StringTokenizer(preset_msg, "\n");
								
							String preset_message = "";
							
							while (token.hasMoreTokens()) 
							{
								// A line that cannot yield a second field throws here and is not
								// copied back, so such lines disappear from the file on any
								// delete.
								try
								{

									String tmpstr = token.nextToken().trim();
									StringTokenizer tokenizer = new StringTokenizer(tmpstr, "|");
									tokenizer.nextToken();
									String file_key = tokenizer.nextToken().trim();
													
									if (!file_key.equalsIgnoreCase(set_key))
									{
										preset_message += tmpstr + "\n";
									}
								}
								catch (Exception e)
								{
								}
							}
							
							fout = new FileOutputStream(fileobj);
							fout.write(preset_message.getBytes());
						}
					}
					catch (Exception e)
					{
					}
					finally
					{
						try
						{
							fins.close();
						}
						catch (Exception e)
						{
							
						}
						try
						{
							fout.close();
						}
						catch (Exception e)
						{
							
						}
					}
					
					// The table row is removed even when the file is missing or the rewrite
					// failed.
					dm.removeRow(select[i]);
				}
			}
		}		
	}
}

/*
 * Runs a Swing window for building or editing a named chat group and stores the result as one line
 * per group in the file OM002.dat under GlobalVar.group_path. AddFrame fills a left list of
 * candidate users (online users, then offline users whose IP is not yet listed) and a right list
 * of members. The >> and << buttons move one selected user across and keep each side sorted. Each
 * side is held in three parallel stores: a list model for display, a vector of Set_Value objects,
 * and a vector of raw entry strings of the form name^gender^IP^On|Off^user@host, all kept at
 * matching indices. Save checks the name and members, rewrites the file and calls GroupUser's
 * removeGroup (when editing) and insertGroup, while the static flg decides whether the next
 * AddFrame builds a new window or reuses and clears the current one.
 */
package groupUser;

import Filter.lsproFilter;

import editor.SendUserDetail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineRecord;

import settings.GroupUser;

/**
 * Each instance is bound to a MainInterface, whose offline list AddFrame reads and which is passed
 * on to GroupUser.
 */
public class AddGroup {

	final static long serialVersionUID = 0;

	JFrame frame;

	/**
	 * Model of the right-hand member list (grouplist); sort_vec holds the same Set_Value objects
	 * and temp_vec their entry strings, index for index.
	 */
	DefaultListModel dlm;
	/**
	 * Model of the left-hand candidate list (namelist), kept parallel with vec and temp_vec1.
	 */
	DefaultListModel lmodel;

	JList namelist;
	JList grouplist;
	JScrollPane jsp1;
	JScrollPane jsp2;
	JTextField gname;
	JButton save;
	JButton cancel;
	JButton b1;
	JButton b2;
	JLabel groupLabel;
	/**
	 * The string vectors temp_vec and temp_vec1 stay sorted, which is what lets the move buttons
	 * find an insert position with indexOf after sorting.
	 */
	Vector sort_vec, vec, temp_vec, temp_vec1;
	/**
	 * Member addresses (user@host) read from the file for the group being edited; it stays empty
	 * unless the mode is "Edit".
	 */
	Vector address;
	/**
	 * Static, so shared by all instances: true means the next AddFrame builds a fresh frame, and
	 * false means the current frame and its listeners are reused. Closing, Cancel and a successful
	 * Save set it back to true.
	 */
	static boolean flg = true;
	/**
	 * Mode of the latest AddFrame call, compared with "Edit" and "Add" after trimming; with
	 * anything other than "Edit" no members are read from the file, so every user starts on the
	 * left.
	 */
	static String sflag;
	/**
	 * Group name passed to the latest AddFrame; in Edit mode it names the line to replace,
	 * compared through storedName so a trailing " (n)" count does not matter.
	 */
	static String custom_group;

	JPanel p1, p2, p3, mainPanel;

	private MainInterface accessMain;
	public AddGroup(MainInterface m){
		this.accessMain=m;
	}
	/**
	 * flag must not be null, since it is trimmed without a check. The method builds or resets the
	 * window, reads the edited group's members when flag is "Edit", gathers and sorts the users,
	 * fills the two lists and then shows the frame.
	 */
	public void AddFrame(String g_name, String flag) {
		sflag = flag;
		custom_group = g_name;
		
		sort_vec = new Vector();
		vec = new Vector();
		temp_vec = new Vector();
		temp_vec1 = new Vector();
		address = new Vector();
		// Read on every call, but the button listeners created on the first build keep the value
		// from that call, so a change to GlobalVar.group_path only reaches Save after the frame is
		// rebuilt.
		String path = GlobalVar.group_path.trim();
		// IPs already listed, so an offline record carrying the IP of a listed user is skipped.
		Vector ip_vec = new Vector();
		if (flg) {// Frame Creation
			frame = new JFrame("Chat Groups");
			frame.setResizable(false);

			ImageIcon img = new ImageIcon(this.getClass().getResource("/Image/userlist.gif"));

			frame.setIconImage(img.getImage());

			dlm = new DefaultListModel();
			lmodel = new DefaultListModel();

			grouplist = new JList(dlm);

			namelist = new JList(lmodel);

			jsp1 = new JScrollPane(namelist);

			jsp2 = new JScrollPane(grouplist);

			gname = new JTextField(25);
			gname.setText(custom_group);

			save = new JButton("Save");

			cancel = new JButton("Cancel");
			groupLabel = new JLabel("Chat Group Name       ");

			jsp1.setPreferredSize(new Dimension(200, 280));
			jsp2.setPreferredSize(new Dimension(200, 280));
			b1 = new JButton(">>");
			b1.setPreferredSize(new Dimension(48, 25));
			b2 = new JButton("<<");
			b2.setPreferredSize(new Dimension(48, 25));
			JLabel lab1 = new JLabel();
			lab1.setPreferredSize(new Dimension(50, 100));
			JLabel lab2 = new JLabel();
			lab2.setPreferredSize(new Dimension(50, 100));

			p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p1.setPreferredSize(new Dimension(50, 280));
			p1.add(lab1);
			p1.add(b1);
			p1.add(b2);
			p1.add(lab2);

			p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			p2.add(save);
			p2.add(cancel);

			p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p3.add(groupLabel);
			p3.add(gname);
			p3.add(jsp1);

			p3.add(p1);
			p3.add(jsp2);

			mainPanel = new JPanel(new BorderLayout());
			mainPanel.add(p3, "Center");
			mainPanel.add(p2, "South");
			frame.getContentPane().add(mainPanel);

			// Cleared only after the window is assembled; from here on calls take the reset branch
			// until a close path sets it back.
			flg = false;
			// Closing disposes the frame, and the listener below resets flg so the next call does
			// not reuse a disposed frame.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					flg = true;
				}
			});
			// >> moves the selected candidate into the group. Its entry is appended to temp_vec
			// and the whole list is sorted (subList(0, size) views all of it), so indexOf gives
			// the slot for the Set_Value in sort_vec and dlm. Example: with members Ann and Cid,
			// adding Bob sorts to Ann, Bob, Cid and gives pos 1. With nothing selected the index
			// is -1, get throws, and the catch only prints the trace.
			b1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						int index = namelist.getSelectedIndex();
						Set_Value ob = (Set_Value) vec.get(index);
						String name = ob.value;
						Icon icon = ob.image;
						String state = ob.state;
						String userathost = ob.userathost.trim();
						String entry = temp_vec1.get(index).toString().trim();
						temp_vec.add(entry);
						int c = temp_vec.size();
						List userlist = temp_vec.subList(0, c);
						Collections.sort(userlist);
						int pos = userlist.indexOf(entry);
						Set_Value obj = new Set_Value(name, icon, state, userathost);
						sort_vec.add(pos, obj);
						dlm.add(pos, obj);

						grouplist.setCellRenderer(new SimpleCellRenderer());

						// All three left-side stores drop the same index so they stay aligned.
						vec.remove(index);
						lmodel.remove(index);
						temp_vec1.remove(index);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// << is the mirror image: the member's entry is sorted into temp_vec1, the Set_Value
			// is inserted at that position in vec and lmodel, and the same index is removed from
			// the three right-side stores.
			b2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						int index = grouplist.getSelectedIndex();
						Set_Value ob = (Set_Value) sort_vec.get(index);
						String name = ob.value;
						Icon icon = ob.image;

						String state = ob.state;
						String userathost = ob.userathost;
						String entry = temp_vec.get(index).toString().trim();

						temp_vec1.add(entry);
						int c = temp_vec1.size();
						List userlist = temp_vec1.subList(0, c);
						Collections.sort(userlist);
						int pos = userlist.indexOf(entry);
						Set_Value obj = new Set_Value(name, icon, state, userathost);
						vec.add(pos, obj);
						lmodel.add(pos, obj);
						sort_vec.remove(index);
						dlm.remove(index);
						temp_vec.remove(index);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Only hides the frame; setting flg makes the next AddFrame build a new one instead of
			// showing this one again.
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					flg = true;
					frame.setVisible(false);
				}
			});

			// Save needs a non-blank name and at least one member. A group is stored as one line:
			// the name, a space, the member count in parentheses, "<<", then each member's
			// user@host followed by "|", e.g. "Team A (2)<<a@h1|b@h2|". Any exception ends in a
			// stderr message with the frame left open.
			save.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					String groupname = gname.getText().trim();
					if (groupname.equals("")) {
						JOptionPane.showMessageDialog(frame, "Please enter chat group name", "OMessenger",
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						try {
							if (temp_vec.size() == 0) {
								JOptionPane.showMessageDialog(frame, "Please Select Users", "OMessenger",
										JOptionPane.INFORMATION_MESSAGE);
							} else {
								// sflag is the argument of the latest AddFrame call, which may have
								// reused this frame.
								if (sflag.trim().equals("Edit")) {
									// In Edit mode the old line is removed first; while doing so,
									// any other group already using the new name stops the save
									// before the file is written.
									File file = new File(path + "OM002.dat");
									if (file.exists()) {
										FileInputStream fins = new FileInputStream(file);
										// The buffer is sized from available() and filled by one
										// read; the bytes are decoded with the platform default
										// charset.
										byte buf[] = new byte[fins.available()];
										fins.read(buf);
										fins.close();
										String own_groups = new String(buf);
										// Every line whose stored name matches the edited group is
										// dropped, so the duplicate check below does not reject
										// saving a group under its own name.
										String own_grp = "";
										StringTokenizer token = new StringTokenizer(own_groups, "\n");
										while (token.hasMoreTokens()) {
											String tmpstr = token.nextToken().trim();
											String split_group[] = tmpstr.split("<<");
											// The name before the member count is compared,
											// ignoring case. In "Team A
											// (2)<<a@h1|b@h2|" the compared name is "Team A".
											String gr_name = storedName(split_group[0]);
											if (!gr_name.equalsIgnoreCase(storedName(custom_group))) {
												if (gr_name.equalsIgnoreCase(groupname)) {
													JOptionPane.showMessageDialog(frame, "Group already exist", "OMessenger",
															JOptionPane.INFORMATION_MESSAGE);
													return;
												}
												own_grp += tmpstr + "\n";
											}
										}
										// Only reached when no conflict was found; the file now
										// holds every group except the edited one.
										FileOutputStream fout = new FileOutputStream(file);
										try {
											fout.write(own_grp.getBytes());
										} finally {
											fout.close();
										}
									}
									// The old name is also handed to GroupUser.removeGroup before
									// the new name is inserted further down.
									new GroupUser(accessMain).removeGroup(custom_group);
								}

								// Second pass: a line with the new name (ignoring case) counts as
								// a duplicate and nothing is written; otherwise the new line is
								// appended after all kept lines. In Edit mode the old line is
								// already gone, so saving under the same name passes.
								File file = new File(path + "OM002.dat");
								if (file.exists()) {
									FileInputStream fins = new FileInputStream(file);
									byte buf[] = new byte[fins.available()];
									fins.read(buf);
									fins.close();
									String own_groups = new String(buf);
									String own_grp = "";
									boolean flag = true;
									StringTokenizer token = new StringTokenizer(own_groups, "\n");
									while (token.hasMoreTokens()) {
										String tmpstr = token.nextToken().trim();
										String split_group[] = tmpstr.split("<<");
										String gr_name = storedName(split_group[0]);
										if (gr_name.equalsIgnoreCase(groupname)) {
											flag = false;
											String own_group = groupname.trim() + " (" + temp_vec.size() + ")"
													+ "<<";
											for (int i = 0; i < temp_vec.size(); i++) {
												String tmp = temp_vec.get(i).toString().trim();
												String[] split = tmp.split("\\^");
												// Field 4 of every entry is user@host, including the
												// entries made for members missing from the user
												// lists.
												own_group += split[4].trim() + "|";
											}
											own_grp += own_group + "\n";

										} else {
											own_grp += tmpstr + "\n";
										}
									}
									if (flag) {
										String own_group = groupname.trim() + " (" + temp_vec.size() + ")" + "<<";
										for (int i = 0; i < temp_vec.size(); i++) {
											String tmp = temp_vec.get(i).toString().trim();
											String[] split = tmp.split("\\^");
											own_group += split[4].trim() + "|";
										}
										own_grp += own_group + "\n";
										FileOutputStream fout = new FileOutputStream(file);
										try {
											fout.write(own_grp.getBytes());
										} finally {
											fout.close();
										}
									} else {
										JOptionPane.showMessageDialog(frame, "Group already exist", "OMessenger",
												JOptionPane.INFORMATION_MESSAGE);
										return;
									}
								} else {
									// No file yet, so it is created holding just this group.
									String own_group = groupname.trim() + " (" + temp_vec.size() + ")" + "<<";
									for (int i = 0; i < temp_vec.size(); i++) {
										String tmp = temp_vec.get(i).toString().trim();
										String split[] = tmp.split("\\^");
										own_group += split[4].trim() + "|";
									}
									own_group += "\n";
									FileOutputStream fout = new FileOutputStream(file);
									fout.write(own_group.getBytes());
									fout.close();

								}

								// Reached only after the file was written; the frame is then
								// hidden and flg reset so the next call rebuilds.
								new GroupUser(accessMain).insertGroup(groupname);
								flg = true;
								frame.setVisible(false);

							}
						} catch (Exception e) {
							System.err.println(e);
						}
					}
				}
			});
		} else {
			// Reuse path: the frame keeps its listeners, and only the name field and all seven
			// stores are emptied before refilling.
			gname.setText(custom_group);
			dlm.removeAllElements();
			lmodel.removeAllElements();
			sort_vec.removeAllElements();
			vec.removeAllElements();
			temp_vec.removeAllElements();
			temp_vec1.removeAllElements();
			address.removeAllElements();
		}

		// Loads into address the members of the first line whose stored name matches g_name;
		// because of the break, later lines with the same name are ignored.
		if (sflag.trim().equals("Edit")) {
			File fileobj = new File(path + "OM002.dat");
			if (fileobj.exists()) {
				FileInputStream fins = null;
				try {
					fins = new FileInputStream(fileobj);
					byte buf[] = new byte[fins.available()];
					fins.read(buf);
					String own_groups = new String(buf);
					StringTokenizer token = new StringTokenizer(own_groups, "\n");
					while (token.hasMoreTokens()) {
						String grp = token.nextToken().trim();
						String split_grp[] = grp.split("<<");
						String own_grp = storedName(split_grp[0]);
						if (storedName(g_name).equalsIgnoreCase(own_grp)) {
							// Members are separated by "|"; the trailing "|" yields no empty
							// token.
							StringTokenizer userathost = new StringTokenizer(split_grp[1].trim(), "|");
							while (userathost.hasMoreTokens()) {
								address.add(userathost.nextToken().trim());
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						fins.close();
					} catch (Exception e) {
					}
				}
			}
		}
		grouplist.setCellRenderer(new SimpleCellRenderer());

		Vector list_vec = new Vector();
		// Online users come from SendUserDetail.user_list; when GlobalVar.lspro is set,
		// lsproFilter decides from GNAME whether a user is offered.
		Iterator userKeys = SendUserDetail.user_list.keySet().iterator();
		while (userKeys.hasNext()) {
			try {
				UserRecord user_obj = SendUserDetail.user_list.get(userKeys.next());
				boolean visible = true;
				if (GlobalVar.lspro)
					visible = new lsproFilter().isVisible(user_obj.GNAME);
				if (visible) {
					// The display name gets one leading capital and the rest in lower case, so
					// "aLIce" becomes "Alice". An empty DNAME makes charAt throw, and the catch
					// skips that user.
					String s = user_obj.DNAME;
					String lower = s.toLowerCase();
					char c = lower.charAt(0);
					char c1 = Character.toUpperCase(c);
					String name = c1 + lower.substring(1, lower.length());
					ip_vec.add(user_obj.IP);
					// Entry layout name^gender^IP^state^user@host; later splits on "^" read gender
					// at 1, state at 3 and user@host at 4.
					String entry = name.trim() + "^" + user_obj.GENDER + "^" + user_obj.IP + "^On^" + user_obj.UNAME
							+ "@" + user_obj.HNAME;
					list_vec.add(entry.trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Offline users are given as strings holding "^S#" followed by the key into
		// SendUserDetail.OffLineHash, so "Bob^S#42" gives key "42". A missing record throws on
		// rec.IP and is skipped.
		Vector off_vec = accessMain.getOffline();
		HashMap offline = SendUserDetail.OffLineHash;
		for (int i = 0; i < off_vec.size(); i++) {
			String off_name = off_vec.get(i).toString().trim();
			int index = off_name.indexOf("^S#");
			String key = off_name.substring(index + 3, off_name.length());

			try {
				OfflineRecord rec = (OfflineRecord) offline.get(key);
				// An offline record is dropped when its IP is already listed, whether by an online
				// user or by an earlier offline record.
				if (!ip_vec.contains(rec.IP)) {
					String s = rec.DNAME;
					String lower = s.toLowerCase();
					char c = lower.charAt(0);
					char c1 = Character.toUpperCase(c);
					String name = c1 + lower.substring(1, lower.length());
					ip_vec.add(rec.IP);
					String entry = name.trim() + "^" + rec.GENDER + "^" + rec.IP + "^Off^" + rec.UNAME + "@" + rec.HNAME;
					list_vec.add(entry.trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List list = (list_vec);
		// Sorting the whole entry strings orders users by capitalised name first, so both lists
		// start out alphabetical.
		Collections.sort(list);

		// Add mode: every user starts on the left at its sorted index.
		if (sflag.trim().equals("Add")) {
			for (int i = 0; i < list.size(); i++) {
				try {
					String entry = list.get(i).toString().trim();
					String[] split = entry.split("\\^");
					String name = split[0];
					String gender = split[1];
					String state = split[3];
					String userathost = split[4];

					// Gender "M" or "Male", in any case, selects the man icons. Any other value,
					// empty included, selects the women icons, with the Off variant when the state
					// is not "On".
					if ((gender.trim().equalsIgnoreCase("M") || gender.trim().equalsIgnoreCase("Male"))) {
						Icon male;
						if (state.equals("On")) {
							male = new ImageIcon(this.getClass().getResource("/Image/Man.gif"));
						} else {
							male = new ImageIcon(this.getClass().getResource("/Image/ManOff.gif"));
						}
						Set_Value obj = new Set_Value(name, male, state, userathost);
						lmodel.add(i, obj);
						vec.add(i, obj);
						temp_vec1.add(i, entry);
					} else {
						Icon female;
						if (state.equals("On")) {
							female = new ImageIcon(this.getClass().getResource("/Image/Women.gif"));
						} else {
							female = new ImageIcon(this.getClass().getResource("/Image/WomenOff.gif"));
						}
						Set_Value obj = new Set_Value(name, female, state, userathost);
						lmodel.add(i, obj);
						vec.add(i, obj);
						temp_vec1.add(i, entry);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// position and c are the next free slots in the right and left lists, and both fill in
			// sorted order.
			int position = 0;
			int c = 0;
			for (int i = 0; i < list.size(); i++) {
				try {
					String entry = list.get(i).toString().trim();
					String[] split = entry.split("\\^");
					String name = split[0];
					String gender = split[1];
					String state = split[3];
					String userathost = split[4];

					if ((gender.trim().equalsIgnoreCase("M") || gender.trim().equalsIgnoreCase("Male"))) {
						Icon male;
						if (state.trim().equals("On")) {
							male = new ImageIcon(this.getClass().getResource("/Image/Man.gif"));
						} else {
							male = new ImageIcon(this.getClass().getResource("/Image/ManOff.gif"));
						}
						Set_Value obj = new Set_Value(name, male, state, userathost);

						// Users whose user@host is in the group go right and the rest go left. The
						// source list is already sorted, so appending at the two counters keeps
						// both sides sorted.
						if (address.contains(userathost)) {
							dlm.add(position, obj);
							sort_vec.add(position, obj);
							temp_vec.add(position, entry);
							position++;
						} else {
							lmodel.add(c, obj);
							vec.add(c, obj);
							temp_vec1.add(c, entry);
							c++;
						}
					} else {
						Icon female;
						if (state.equals("On")) {
							female = new ImageIcon(this.getClass().getResource("/Image/Women.gif"));
						} else {
							female = new ImageIcon(this.getClass().getResource("/Image/WomenOff.gif"));
						}
						Set_Value obj = new Set_Value(name, female, state, userathost);

						if (address.contains(userathost)) {
							dlm.add(position, obj);
							sort_vec.add(position, obj);
							temp_vec.add(position, entry);
							position++;
						} else {
							lmodel.add(c, obj);
							vec.add(c, obj);
							temp_vec1.add(c, entry);
							c++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A member in neither user list stays in the group, shown by its address in sorted place.
			for (int i = 0; i < address.size(); i++) {
				String userathost = address.get(i).toString().trim();
				boolean shown = false;
				for (int j = 0; j < temp_vec.size(); j++)
					shown |= temp_vec.get(j).toString().endsWith("^" + userathost);
				if (!shown) {
					// The address is used as the name so the entry sorts among the names, and the
					// empty gender and IP fields keep user@host at index 4 for Save.
					String entry = userathost + "^^^Off^" + userathost;
					temp_vec.add(entry);
					// temp_vec is sorted in place, and the new entry's index is where the
					// Set_Value goes in sort_vec and dlm.
					Collections.sort(temp_vec);
					int pos = temp_vec.indexOf(entry);
					Set_Value obj = new Set_Value(userathost, new ImageIcon(this.getClass().getResource("/Image/WomenOff.gif")), "Off", userathost);
					sort_vec.add(pos, obj);
					dlm.add(pos, obj);
				}
			}
		}
		// Renderers are set on each call, so both lists draw Set_Value cells with icon and state
		// colour.
		namelist.setCellRenderer(new SimpleCellRenderer());
		frame.setBounds(240, 240, 475, 375);
		frame.setVisible(true);
		frame.repaint();
	}

	// Returns the group name stored before the " (n)" member count.
	private static String storedName(String head) {
		String text = head.trim();
		// lastIndexOf keeps a name that itself contains " (" intact: "A (b) (3)" gives "A (b)". A
		// name without a count is returned trimmed.
		int end = text.lastIndexOf(" (");
		return (end < 0 ? text : text.substring(0, end)).trim();
	}

	/**
	 * Rewrites the group file without the lines whose group name equals that of gname, ignoring case.
	 * A line that fails to parse is also left out of the rewritten file.
	 */
	public void removeGroup(String gname) {
		File file = new File(GlobalVar.group_path.trim() + "OM002.dat");
		if (file.exists()) {
			FileInputStream fins = null;
			FileOutputStream fout = null;
			try {
				String own_grp = "";
				fins = new FileInputStream(file);
				byte buf[] = new byte[fins.available()];
				fins.read(buf);
				String own_groups = new String(buf);
				StringTokenizer token = new StringTokenizer(own_groups, "\n");
				while (token.hasMoreTokens()) {
					try {
						String own_group = token.nextToken().trim();
						String split_grp[] = own_group.split("<<");
						String grp = storedName(split_grp[0]);
						if (!storedName(gname).equalsIgnoreCase(grp)) {
							own_grp += own_group + "\n";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Writing starts only after the whole file was read, so a failure while reading
				// leaves the file unchanged.
				fout = new FileOutputStream(file);
				fout.write(own_grp.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Either stream may still be null here, and the resulting exception is ignored.
				try {
					fins.close();
				} catch (Exception e) {
				}
				try {
					fout.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * One list cell: display text, icon, state ("On" draws black, anything else gray) and the
	 * member's user@host.
	 */
	public class Set_Value {
		String value;
		String state;
		String userathost;

		Icon image;

		Set_Value(String value, Icon image, String state, String userathost) {
			this.value = value;
			this.image = image;
			this.state = state;
			this.userathost = userathost;
		}
	}

	/**
	 * Draws a Set_Value as an icon with HTML text. The same label is reused for every cell, so
	 * each call must set the text, icon and both colours.
	 */
	class SimpleCellRenderer extends JLabel implements ListCellRenderer {

		final static long serialVersionUID = 0;

		public SimpleCellRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, // value
																				// to
																				// display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{
			Set_Value obj = (Set_Value) value;
			setText("<html> <font face = 'Tahoma' style = 'color:#black' size = 12px>" + obj.value + "</font></html>");
			setIcon(obj.image);
			String state = obj.state;
			if (state.trim().equals("On")) {
				setForeground(Color.black);
			} else {
				setForeground(Color.gray);
			}
			// Selected cells get a light blue background and all others white.
			setBackground(isSelected ? new Color(184, 215, 247) : Color.white);
			return this;
		}
	}

}

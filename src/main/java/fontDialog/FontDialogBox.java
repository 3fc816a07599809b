/*
 * Shows a modal font picker whose font, style and size lists, effect checkboxes and colour combo
 * start from the style returned by SendUserDetail. Each change rebuilds a centred preview, and OK
 * turns the chosen values into one SimpleAttributeSet. The read-only text fields, textColor,
 * color_key and the two checkboxes hold the current choice, and every rebuild reads them rather
 * than the lists. OK saves the set through SendUserDetail and hands it to one target window,
 * picked by which of the mail, announce, s and key arguments are non-empty. Cancel, OK and window
 * closing all end by calling garbage, which drops the component fields.
 */
package fontDialog;

import editor.ChatFrame;
import editor.SendUserDetail;
import editor.frmMail;

import groupChat.GroupForm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class FontDialogBox extends JDialog {

	static final long serialVersionUID = 0L;
	/**
	 * Read-only copies of the selected family, size and style name. Every rebuild and OK parse
	 * these strings, so a style name must match Regular, Bold, Italic or Bold Italic, ignoring
	 * case, or neither bold nor italic gets set.
	 */
	JTextField text = null, size = null, styletext = null;
	JTextPane preview = null;
	/**
	 * Foreground of the current choice. It starts black, is replaced by the saved foreground in
	 * the constructor, and by the combo's colour on each colour pick.
	 */
	Color textColor = Color.BLACK;
	/**
	 * Effect checkboxes; their selected state goes straight into the preview set and the OK set.
	 */
	JCheckBox strike, uline;
	/**
	 * Key of the chosen colour in the accessMain colour map. It stays empty when the saved style
	 * has no key attribute, and OK writes it back into the set under the attribute name key.
	 */
	String color_key = "";

	/**
	 * Supplies the saved style, the colour map and, on OK, the local server key object.
	 */
	private MainInterface accessMain;

	/**
	 * s names a chat form, key names a group form, and mail and announce name mail forms; OK uses
	 * these to find the window that receives the new style.
	 */
	public FontDialogBox(JFrame frm, String s, String key, String offline,
			String announce, String mail, MainInterface accessMain) {
		// The true flag makes the dialog modal, so the owner frame stays blocked until it is
		// hidden.
		super(frm, true);
		this.accessMain = accessMain;
		String[] fontsize = { "8", "9", "10", "11", "12", "13", "14", "16",
				"18", "20", "22", "24", "26", "28", "36", "48", "72" };
		JList sizelist = new JList(fontsize);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Families come from the fonts installed on this machine, so a saved family is selected
		// only if it is installed here.
		JList list = new JList(ge.getAvailableFontFamilyNames());
		String[] stylearr = { "Regular", "Bold", "Italic", "Bold Italic" };
		JList style = new JList(stylearr);
		JComboBox color = new JComboBox();
		JLabel flabel = new JLabel("Font : ");
		text = new JTextField();
		text.setEditable(false);
		styletext = new JTextField();
		styletext.setEditable(false);
		text.setToolTipText("Font Name");
		size = new JTextField();
		size.setEnabled(false);
		strike = new JCheckBox("Strike Out");
		uline = new JCheckBox("Under Line");

		// Starting style; every preselection below reads from this set.
		SimpleAttributeSet set = new SendUserDetail(accessMain)
				.getSimpleAttribute();

		String fname = StyleConstants.getFontFamily(set);
		String fsize = String.valueOf(StyleConstants.getFontSize(set));

		// A set without a key attribute returns null here; the exception is swallowed and
		// color_key stays empty.
		try {
			color_key = set.getAttribute("key").toString().trim();
		} catch (Exception ex) {
		}
		// Any step that throws ends the whole block. For example, a saved size of 15 is not in the
		// size list, so sizelist stays unselected and the size toString call throws. The family
		// and style fields are already filled, but size, colour, checkboxes and textColor keep
		// their defaults.
		try {
			int bld = 0, italic = 0;
			list.setSelectedValue(fname, true);
			sizelist.setSelectedValue(fsize, true);
			// Bold and italic are checked in turn, each overwriting the previous selection. Bold
			// true and italic false ends on Bold, both true ends on Bold Italic, and neither ends
			// on Regular.
			if (StyleConstants.isBold(set)) {
				bld = 1;
				style.setSelectedValue("Bold", true);
			}
			if (StyleConstants.isItalic(set)) {
				italic = 1;
				style.setSelectedValue("Italic", true);
			}
			if (bld == 0 && italic == 0) {
				style.setSelectedValue("Regular", true);
			} else if (bld == 1 && italic == 1) {
				style.setSelectedValue("Bold Italic", true);
			}
			text.setText(list.getSelectedValue().toString());
			styletext.setText(style.getSelectedValue().toString());
			size.setText(sizelist.getSelectedValue().toString());
			color.setSelectedItem(StyleConstants.getForeground(set));
			strike.setSelected(StyleConstants.isStrikeThrough(set));
			uline.setSelected(StyleConstants.isUnderline(set));
			textColor = StyleConstants.getForeground(set);
		} catch (Exception ex) {
		}

		flabel.setPreferredSize(new Dimension(140, 20));
		JLabel slabel = new JLabel("Style : ");
		slabel.setPreferredSize(new Dimension(140, 20));
		JLabel sizelabel = new JLabel("Size : ");
		sizelabel.setPreferredSize(new Dimension(140, 20));
		JButton ok = new JButton("OK");
		ok.setPreferredSize(new Dimension(80, 35));
		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(80, 35));
		text.setPreferredSize(new Dimension(138, 20));
		styletext.setPreferredSize(new Dimension(138, 20));
		size.setPreferredSize(new Dimension(138, 20));
		JScrollPane jsp = new JScrollPane(list);
		JScrollPane jsp1 = new JScrollPane(style);
		JScrollPane jsp2 = new JScrollPane(sizelist);
		jsp.setPreferredSize(new Dimension(138, 207));
		jsp1.setPreferredSize(new Dimension(138, 207));
		jsp2.setPreferredSize(new Dimension(138, 207));
		strike.setMnemonic(KeyEvent.VK_S);
		uline.setMnemonic(KeyEvent.VK_U);

		// Each colour-map value that casts to FontColor becomes a combo item, in the map's
		// iteration order. A value that fails the cast is skipped by the per-entry catch. No combo
		// listener is attached yet, so these additions fire no preview rebuild.
		HashMap font_color = accessMain.getFontColor();
		Iterator it = font_color.entrySet().iterator();

		while (it.hasNext()) {
			try {
				Map.Entry entry = (Map.Entry) it.next();
				FontColor obj = (FontColor) entry.getValue();
				color.addItem(obj);
			} catch (Exception ex) {
			}
		}
		// The shown colour is chosen by key rather than by foreground. With an empty key, the
		// combo keeps the first item added, which the combo model selects automatically.
		if (!color_key.trim().equals("")) {
			try {
				FontColor obj = (FontColor) font_color.get(color_key);
				color.setSelectedItem(obj);
			} catch (Exception ex) {
			}
		}
		color.setRenderer(new ColorComboRenderer1());
		color.setPreferredSize(new Dimension(150, 30));
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.setBorder(new TitledBorder(new EtchedBorder(), "Effects"));
		p2.setPreferredSize(new Dimension(180, 130));
		p2.setToolTipText("Effects");

		p2.add(strike);
		p2.add(uline);
		p2.add(color);

		preview = new JTextPane();
		preview.setEditable(false);
		preview.setBackground(Color.lightGray);
		preview.setPreferredSize(new Dimension(200, 50));
		Border paneEdg = BorderFactory.createLineBorder(Color.WHITE, 1);
		preview.setBorder(paneEdg);
		preview.setToolTipText("Preview");
		// Centre alignment is placed on the starting set only while the preview takes its
		// paragraph attributes. It is then reset so the set ends with left alignment.
		StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
		preview.setParagraphAttributes(set, true);
		preview.setText("Norvelle");
		StyleConstants.setAlignment(set, StyleConstants.ALIGN_LEFT);
		JPanel p3 = new JPanel(new BorderLayout());
		p3.setBorder(new TitledBorder(new EtchedBorder(), "Preview"));
		p3.add(preview, BorderLayout.CENTER);
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p4.add(ok);
		p4.add(cancel);
		JPanel p5 = new JPanel(new BorderLayout());
		p5.add(p3, BorderLayout.CENTER);
		p5.add(p4, BorderLayout.SOUTH);
		p5.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		// Three columns (font, style, size) by three rows (label, read-only field, scrolling
		// list). Only the list row has weighty 1.0, so extra height goes to the lists. One
		// constraints object is reused because GridBagLayout.setConstraints stores its own copy.
		GridBagLayout layout = new GridBagLayout();
		JPanel p6 = new JPanel(layout);
		GridBagConstraints layoutConstraints = new GridBagConstraints();

		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;
		layoutConstraints.fill = GridBagConstraints.BOTH;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 1.0;
		layoutConstraints.weighty = 0.0;
		layout.setConstraints(flabel, layoutConstraints);
		p6.add(flabel);

		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 1;
		layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 0.0;
		layoutConstraints.weighty = 0.0;
		layout.setConstraints(text, layoutConstraints);
		p6.add(text);

		// A component has one parent, so this always-scrolling pane is where the family list is
		// actually shown; the same holds for the style and size panes below.
		JScrollPane scrollPane = new JScrollPane(list,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 2;
		layoutConstraints.fill = GridBagConstraints.BOTH;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 1.0;
		layoutConstraints.weighty = 1.0;
		layout.setConstraints(scrollPane, layoutConstraints);
		p6.add(scrollPane);

		layoutConstraints.gridx = 1;
		layoutConstraints.gridy = 0;
		layoutConstraints.fill = GridBagConstraints.BOTH;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 1.0;
		layoutConstraints.weighty = 0.0;
		layout.setConstraints(slabel, layoutConstraints);
		p6.add(slabel);

		layoutConstraints.gridx = 1;
		layoutConstraints.gridy = 1;
		layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 0.0;
		layoutConstraints.weighty = 0.0;
		layout.setConstraints(styletext, layoutConstraints);
		p6.add(styletext);

		JScrollPane scrollPane1 = new JScrollPane(style,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		layoutConstraints.gridx = 1;
		layoutConstraints.gridy = 2;
		layoutConstraints.fill = GridBagConstraints.BOTH;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 1.0;
		layoutConstraints.weighty = 1.0;
		layout.setConstraints(scrollPane1, layoutConstraints);
		p6.add(scrollPane1);

		layoutConstraints.gridx = 2;
		layoutConstraints.gridy = 0;
		layoutConstraints.fill = GridBagConstraints.BOTH;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 1.0;
		layoutConstraints.weighty = 0.0;
		layout.setConstraints(sizelabel, layoutConstraints);
		p6.add(sizelabel);

		layoutConstraints.gridx = 2;
		layoutConstraints.gridy = 1;
		layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 0.0;
		layoutConstraints.weighty = 0.0;
		layout.setConstraints(size, layoutConstraints);
		p6.add(size);

		JScrollPane scrollPane2 = new JScrollPane(sizelist,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		layoutConstraints.gridx = 2;
		layoutConstraints.gridy = 2;
		layoutConstraints.fill = GridBagConstraints.BOTH;
		layoutConstraints.insets = new Insets(5, 5, 5, 5);
		layoutConstraints.weightx = 1.0;
		layoutConstraints.weighty = 1.0;
		layout.setConstraints(scrollPane2, layoutConstraints);
		p6.add(scrollPane2);

		JPanel p7 = new JPanel(new BorderLayout());
		p7.add(p2, BorderLayout.WEST);
		p7.add(p5, BorderLayout.CENTER);

		JPanel mainPanel = new JPanel(new BorderLayout());

		mainPanel.add(p6, BorderLayout.CENTER);
		mainPanel.add(p7, BorderLayout.SOUTH);
		getContentPane().add(mainPanel);

		// Closing the window takes the same clean-up as Cancel. JDialog's default close operation
		// then hides it, and nothing is saved.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				garbage();
			}
		});

		// Listeners are attached only after the preselection above, so the initial selections
		// trigger no rebuild. The sample text is saved trimmed, blanked to one space, and
		// re-inserted after the new paragraph attributes, so it appears under them. With no
		// selection, the preview is left holding a single space.
		list.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				String str = preview.getText().trim();
				preview.setText(" ");
				Object obj = list.getSelectedValue();
				if (obj != null) {
					text.setText(obj.toString());
					// A fresh set each time, so only the attributes added below apply. Style text
					// that matches none of the four names leaves bold and italic unset.
					SimpleAttributeSet simple = new SimpleAttributeSet();
					if (styletext.getText().trim().equalsIgnoreCase("Regular")) {
						StyleConstants.setBold(simple, false);
						StyleConstants.setItalic(simple, false);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Bold")) {
						StyleConstants.setBold(simple, true);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Italic")) {
						StyleConstants.setItalic(simple, true);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Bold Italic")) {
						StyleConstants.setBold(simple, true);
						StyleConstants.setItalic(simple, true);
					}
					StyleConstants.setFontFamily(simple, text.getText().trim());
					// An empty or non-integer size field throws here, and the set simply carries
					// no size. For example, the text 12 parses to a 12-point size.
					try {
						StyleConstants.setFontSize(simple,
								Integer.parseInt(size.getText()));
					} catch (Exception ex) {
					}
					StyleConstants.setForeground(simple, textColor);
					if (strike.isSelected()) {
						StyleConstants.setStrikeThrough(simple, true);
					}
					if (uline.isSelected()) {
						StyleConstants.setUnderline(simple, true);
					}
					// Centring applies only to the preview; the OK set gets no alignment.
					StyleConstants.setAlignment(simple,
							StyleConstants.ALIGN_CENTER);
					preview.setParagraphAttributes(simple, true);
					preview.setText(str);
				}
			}
		});

		// Hides the dialog and drops the fields; nothing is saved, so the stored style and target
		// windows are unchanged.
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				setVisible(false);
				garbage();
			}
		});

		// Same rebuild as the font list, driven by a size pick. The chosen size goes into the size
		// field, which the parse below then reads.
		sizelist.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				String str = preview.getText().trim();
				preview.setText(" ");
				Object obj = sizelist.getSelectedValue();
				if (obj != null) {
					size.setText(obj.toString());
					SimpleAttributeSet simple = new SimpleAttributeSet();
					if (styletext.getText().trim().equalsIgnoreCase("Regular")) {
						StyleConstants.setBold(simple, false);
						StyleConstants.setItalic(simple, false);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Bold")) {
						StyleConstants.setBold(simple, true);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Italic")) {
						StyleConstants.setItalic(simple, true);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Bold Italic")) {
						StyleConstants.setBold(simple, true);
						StyleConstants.setItalic(simple, true);
					}
					StyleConstants.setFontFamily(simple, text.getText().trim());
					try {
						StyleConstants.setFontSize(simple,
								Integer.parseInt(size.getText()));
					} catch (Exception ex) {
					}
					StyleConstants.setForeground(simple, textColor);
					if (strike.isSelected()) {
						StyleConstants.setStrikeThrough(simple, true);
					}
					if (uline.isSelected()) {
						StyleConstants.setUnderline(simple, true);
					}
					StyleConstants.setAlignment(simple,
							StyleConstants.ALIGN_CENTER);
					preview.setParagraphAttributes(simple, true);
					preview.setText(str);
				}
			}
		});

		// Same rebuild for a style pick. The chosen name is copied into styletext before the bold
		// and italic checks read it.
		style.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				String str = preview.getText().trim();
				preview.setText(" ");
				Object obj = style.getSelectedValue();
				if (obj != null) {
					styletext.setText(obj.toString());
					SimpleAttributeSet simple = new SimpleAttributeSet();
					if (styletext.getText().trim().equalsIgnoreCase("Regular")) {
						StyleConstants.setBold(simple, false);
						StyleConstants.setItalic(simple, false);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Bold")) {
						StyleConstants.setBold(simple, true);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Italic")) {
						StyleConstants.setItalic(simple, true);
					} else if (styletext.getText().trim()
							.equalsIgnoreCase("Bold Italic")) {
						StyleConstants.setBold(simple, true);
						StyleConstants.setItalic(simple, true);
					}
					StyleConstants.setFontFamily(simple, text.getText().trim());
					try {
						StyleConstants.setFontSize(simple,
								Integer.parseInt(size.getText()));
					} catch (Exception ex) {
					}
					StyleConstants.setForeground(simple, textColor);
					if (strike.isSelected()) {
						StyleConstants.setStrikeThrough(simple, true);
					}
					if (uline.isSelected()) {
						StyleConstants.setUnderline(simple, true);
					}
					StyleConstants.setAlignment(simple,
							StyleConstants.ALIGN_CENTER);
					preview.setParagraphAttributes(simple, true);
					preview.setText(str);
				}
			}
		});

		// A checkbox ChangeListener fires for pressed, armed and rollover changes as well as
		// selection, so one click can rebuild the preview several times. Unlike the list
		// listeners, both effects are set explicitly to true or false here.
		strike.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent ch) {
				String str = preview.getText().trim();
				preview.setText(" ");
				SimpleAttributeSet simple = new SimpleAttributeSet();
				if (styletext.getText().trim().equalsIgnoreCase("Regular")) {
					StyleConstants.setBold(simple, false);
					StyleConstants.setItalic(simple, false);
				} else if (styletext.getText().trim().equalsIgnoreCase("Bold")) {
					StyleConstants.setBold(simple, true);
				} else if (styletext.getText().trim()
						.equalsIgnoreCase("Italic")) {
					StyleConstants.setItalic(simple, true);
				} else if (styletext.getText().trim()
						.equalsIgnoreCase("Bold Italic")) {
					StyleConstants.setBold(simple, true);
					StyleConstants.setItalic(simple, true);
				}
				StyleConstants.setFontFamily(simple, text.getText().trim());
				try {
					StyleConstants
							.setFontSize(simple, Integer.parseInt(size.getText()));
				} catch (Exception ex) {
				}
				StyleConstants.setForeground(simple, textColor);
				StyleConstants.setAlignment(simple, StyleConstants.ALIGN_CENTER);
				if (strike.isSelected()) {
					StyleConstants.setStrikeThrough(simple, true);
				} else if (!strike.isSelected()) {
					StyleConstants.setStrikeThrough(simple, false);
				}
				if (uline.isSelected()) {
					StyleConstants.setUnderline(simple, true);
				} else if (!uline.isSelected()) {
					StyleConstants.setUnderline(simple, false);
				}
				preview.setParagraphAttributes(simple, true);
				preview.setText(str);
			}
		});

		// Matches the strike listener but checks underline first; the resulting set carries the
		// same attributes.
		uline.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent ch) {
				String str = preview.getText().trim();
				preview.setText(" ");
				SimpleAttributeSet simple = new SimpleAttributeSet();
				if (styletext.getText().trim().equalsIgnoreCase("Regular")) {
					StyleConstants.setBold(simple, false);
					StyleConstants.setItalic(simple, false);
				} else if (styletext.getText().trim().equalsIgnoreCase("Bold")) {
					StyleConstants.setBold(simple, true);
				} else if (styletext.getText().trim()
						.equalsIgnoreCase("Italic")) {
					StyleConstants.setItalic(simple, true);
				} else if (styletext.getText().trim()
						.equalsIgnoreCase("Bold Italic")) {
					StyleConstants.setBold(simple, true);
					StyleConstants.setItalic(simple, true);
				}
				StyleConstants.setFontFamily(simple, text.getText().trim());
				try {
					StyleConstants
							.setFontSize(simple, Integer.parseInt(size.getText()));
				} catch (Exception ex) {
				}
				StyleConstants.setForeground(simple, textColor);
				StyleConstants.setAlignment(simple, StyleConstants.ALIGN_CENTER);
				if (uline.isSelected()) {
					StyleConstants.setUnderline(simple, true);
				} else if (!uline.isSelected()) {
					StyleConstants.setUnderline(simple, false);
				}
				if (strike.isSelected()) {
					StyleConstants.setStrikeThrough(simple, true);
				} else if (!strike.isSelected()) {
					StyleConstants.setStrikeThrough(simple, false);
				}
				preview.setParagraphAttributes(simple, true);
				preview.setText(str);
			}
		});

		// Builds the final set from the same fields as the preview, plus color_key under the
		// attribute key so a later opening can reselect the colour. It is saved through
		// SendUserDetail before any target window is touched.
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				SimpleAttributeSet simple = new SimpleAttributeSet();
				simple.addAttribute("key", color_key);
				if (styletext.getText().trim().equalsIgnoreCase("Regular")) {
					StyleConstants.setBold(simple, false);
					StyleConstants.setItalic(simple, false);
				} else if (styletext.getText().trim().equalsIgnoreCase("Bold")) {
					StyleConstants.setBold(simple, true);
				} else if (styletext.getText().trim()
						.equalsIgnoreCase("Italic")) {
					StyleConstants.setItalic(simple, true);
				} else if (styletext.getText().trim()
						.equalsIgnoreCase("Bold Italic")) {
					StyleConstants.setBold(simple, true);
					StyleConstants.setItalic(simple, true);
				}
				StyleConstants.setFontFamily(simple, text.getText().trim());
				try {
					StyleConstants
							.setFontSize(simple, Integer.parseInt(size.getText()));
				} catch (Exception ex) {
				}
				StyleConstants.setForeground(simple, textColor);
				preview.setParagraphAttributes(simple, true);
				if (strike.isSelected()) {
					StyleConstants.setStrikeThrough(simple, true);
				}
				if (uline.isSelected()) {
					StyleConstants.setUnderline(simple, true);
				}
				StyleConstants.setForeground(simple, textColor);
				new SendUserDetail(accessMain).setSimpleAttribute(simple);

				// A non-empty mail name wins, then announce. Each name is looked up in
				// GlobalVar.FormObj and used only if the result is a frmMail. The mail name is
				// trimmed before lookup; the announce name is not.
				if (!mail.trim().equals("")) {

					Object o = GlobalVar.FormObj.get(mail.trim());
					if (o instanceof frmMail) {
						frmMail obj = (frmMail) o;
						obj.setSimpleAttributeSet(simple);
					}

				} else if (!announce.trim().equals("")) {

					Object o = GlobalVar.FormObj.get(announce);
					if (o instanceof frmMail) {
						frmMail obj = (frmMail) o;
						obj.setSimpleAttributeSet(simple);
					}

				} else {
					// With no mail or announce name, an empty key means a one-to-one chat form
					// named by s, and an empty s means a group form named by key. When both are
					// empty, both branches run.
					int id = GlobalVar.SERVER_ID;
					if ("".equals(key)) {
						try {
							// A missing form gives null, and a form of another type fails the
							// cast. Either way an exception is thrown before font_flag and the
							// font_style entry are set, the catch skips the step, and the style is
							// kept only through SendUserDetail.
							ChatFrame obj = (ChatFrame) GlobalVar.FormObj
									.get(s.trim());
							obj.font_flag = true;
							// The font_style map key depends on GlobalVar.SERVER_ID: 2 uses the
							// local server key, 3 uses the remote key, and any other value uses K
							// followed by the trimmed IP string.
							if (id == 2) {
								GlobalVar.font_style.put(accessMain
										.getLSObject().Server_Key.trim(),
										simple);
							} else if (id == 3) {
								GlobalVar.font_style.put(
										GlobalVar.rs_obj.remoteKey.trim(),
										simple);
							} else {
								GlobalVar.font_style.put(
										"K" + GlobalVar.ip.trim(), simple);
							}
							obj.setSimpleAttributeSet(simple);
						} catch (Exception ex) {
						}
					}
					if ("".equals(s)) {
						try {
							// Same path for a group form, fetched from GlobalVar.GChat by the
							// trimmed key. A missing group gives null, so font_flag, font_style
							// and the form's style are all left unchanged.
							GroupForm obj = GlobalVar.GChat.get(key.trim());
							obj.font_flag = true;
							if (id == 2) {
								GlobalVar.font_style.put(accessMain
										.getLSObject().Server_Key.trim(),
										simple);
							} else if (id == 3) {
								GlobalVar.font_style.put(
										GlobalVar.rs_obj.remoteKey.trim(),
										simple);
							} else {
								GlobalVar.font_style.put(
										"K" + GlobalVar.ip.trim(), simple);
							}
							obj.setSimpleAttributeSet(simple);
						} catch (Exception ex) {
						}
					}
				}
				// Every OK path ends here, including those whose target update was swallowed by a
				// catch.
				setVisible(false);
				garbage();
			}

		});

		// Outside the constructor, this is the only place textColor and color_key change. The
		// later rebuilds and OK read both values. The rebuild below matches the others but also
		// stores the new key in the preview set.
		color.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				String str = preview.getText().trim();
				preview.setText(" ");
				FontColor font_obj = (FontColor) color.getSelectedItem();
				textColor = font_obj.getColor();
				color_key = font_obj.getKey();
				SimpleAttributeSet simple = new SimpleAttributeSet();
				simple.addAttribute("key", color_key);
				if (styletext.getText().trim().equalsIgnoreCase("Regular")) {
					StyleConstants.setBold(simple, false);
					StyleConstants.setItalic(simple, false);
				} else if (styletext.getText().trim().equalsIgnoreCase("Bold")) {
					StyleConstants.setBold(simple, true);
				} else if (styletext.getText().trim()
						.equalsIgnoreCase("Italic")) {
					StyleConstants.setItalic(simple, true);
				} else if (styletext.getText().trim()
						.equalsIgnoreCase("Bold Italic")) {
					StyleConstants.setBold(simple, true);
					StyleConstants.setItalic(simple, true);
				}
				StyleConstants.setFontFamily(simple, text.getText().trim());
				try {
					StyleConstants
							.setFontSize(simple, Integer.parseInt(size.getText()));
				} catch (Exception ex) {
				}
				StyleConstants.setForeground(simple, textColor);
				if (strike.isSelected()) {
					StyleConstants.setStrikeThrough(simple, true);
				}
				if (uline.isSelected()) {
					StyleConstants.setUnderline(simple, true);
				}
				StyleConstants.setForeground(simple, textColor);
				StyleConstants.setAlignment(simple, StyleConstants.ALIGN_CENTER);
				preview.setParagraphAttributes(simple, true);
				preview.setText(str);
			}
		});

	}

	/**
	 * Nulls the component fields that every listener reads, then asks the JVM for a collection, a
	 * request the runtime may ignore. Because the listeners rely on these fields, it is called
	 * only when the dialog is cancelled, confirmed or closed.
	 */
	public void garbage() {
		text = null;
		size = null;
		styletext = null;
		preview = null;
		strike = null;
		uline = null;
		Runtime r = Runtime.getRuntime();
		r.gc();
	}
}

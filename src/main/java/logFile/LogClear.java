/*
 * Shows a small window for deleting chat history, either all of it or the logs older than a chosen
 * period. The flag field stops a second window from opening and is reset on OK, Cancel, Escape or
 * closing. ClearFun takes its files from LogFrame.logFiles() and reads a yyyyMMdd date at
 * characters 4 to 11 of each name. ClearAll deletes every entry in GlobalVar.LogfilePath.
 */
package logFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

import mainPage.GlobalVar;

public class LogClear {

	/**
	 * True while no window is open; ClearFrame does nothing while it is false.
	 */
	boolean flag = true;
	JFrame frame;

	/**
	 * x and y are the caller's origin; the window opens 100 px right of and 50 px below it.
	 */
	public void ClearFrame(int x,int y) {

		if (flag) {

			flag = false;

			frame = new JFrame("Clear History - OMessenger");
			frame.setState(Frame.NORMAL);
			frame.setResizable(false);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			ImageIcon FrameImg = new ImageIcon(getClass().getResource("/Image/LogClear.gif"));
			frame.setIconImage(FrameImg.getImage());

			JLabel label = new JLabel("Clear History");
			JRadioButton rb1 = new JRadioButton("Clear Messages posted before");
			rb1.setSelected(true);
			JComboBox cbox = new JComboBox();

			cbox.addItem("1 month");
			cbox.addItem("3 month");
			cbox.addItem("6 month");
			cbox.addItem("1 year");

			JRadioButton rb2 = new JRadioButton("Clear all messages");

			JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p4.add(rb2);

			JButton ok = new JButton("OK");
			ok.setPreferredSize(new Dimension(70, 23));
			JButton cancel = new JButton("Cancel");
			cancel.setPreferredSize(new Dimension(70, 23));

			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p1.add(rb1);
			p1.add(cbox);

			ButtonGroup group = new ButtonGroup();
			group.add(rb1);
			group.add(rb2);

			JPanel p2 = new JPanel(new GridLayout(0, 1));
			p2.add(p1);
			p2.add(p4);

			JPanel p3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			p3.add(ok);
			p3.add(cancel);

			JPanel mainPanel = new JPanel(new BorderLayout());
			
			mainPanel.add(label, BorderLayout.NORTH);
			mainPanel.add(p2, BorderLayout.CENTER);
			mainPanel.add(p3, BorderLayout.SOUTH);

			frame.setBounds(x+100, y+50, 350, 150);
			frame.add(mainPanel);
			frame.setVisible(true);

			// Bound with WHEN_IN_FOCUSED_WINDOW, so Escape acts like Cancel whichever control has
			// focus.
			KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

			cancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "escape");
			cancel.getActionMap().put("escape", new AbstractAction("escape") {
				public void actionPerformed(ActionEvent evt) {

					flag = true;
					frame.dispose();
				}
			});

			// DISPOSE_ON_CLOSE already disposes the frame, so this listener only has to reset
			// flag.
			frame.addWindowListener(new WindowAdapter() {

				public void windowClosing(WindowEvent we) {
					flag = true;
				}

			});

			ok.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					// The window closes before the deletions run, which still happen on the event
					// thread.
					frame.dispose();

					if (rb2.isSelected()) {
						ClearAll();
					} else if (cbox.getSelectedItem().toString().trim().equals("1 month")) {
						// clear logs older than 30 days
						ClearFun(30);
					} else if (cbox.getSelectedItem().toString().trim().equals("3 month")) {
						// clear logs older than 90 days
						ClearFun(90);
					} else if (cbox.getSelectedItem().toString().trim().equals("6 month")) {
						// clear logs older than 180 days
						ClearFun(180);
					} else if (cbox.getSelectedItem().toString().trim().equals("1 year")) {
						// clear logs older than 360 days
						ClearFun(360);
					}

					flag = true;
				}
			});

			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					flag = true;
					frame.dispose();
				}
			});
		}
	}

	/**
	 * Deletes the daily logs older than count days ("Clear Messages posted before").
	 */
	public void ClearFun(int count) {

		// 24L makes the product a long: 30 days is 2,592,000,000 ms, past the int maximum. The
		// fixed-width yyyyMMdd form makes string order match date order.
		String limit = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - count * 24L * 60 * 60 * 1000));
		for (File log : LogFrame.logFiles()) {
			// Strictly less than, so logs dated on the cutoff day are kept; a name shorter than 12
			// characters throws and ends the loop.
			if (log.getName().substring(4, 12).compareTo(limit) < 0) {
				log.delete();
			}
		}
	}

	public void ClearAll() {

		String path = GlobalVar.LogfilePath;
		File f = new File(path.trim());
		// listFiles returns null when the path is not a readable directory, so nothing is deleted
		// then.
		File[] file = f.listFiles();
		if (file == null) {
			return;
		}
		for (int i = 0; i < file.length; i++) {
			// Only direct entries are removed; File.delete on a non-empty subfolder returns false
			// and is ignored.
			file[i].delete();
		}
	}
}

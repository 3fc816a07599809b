package logFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import settings.AdminToolSetting;

/**
 * The history viewer: one entry a day for each GlobalVar.LogfilePath/Log@yyyyMMdd.rtf, the
 * day's chat, group chat, mail and announcement log shown beside it.
 */
public class LogFrame
{
	private MainInterface accessMain;
	JFrame frame;
	JList days;
	JEditorPane view;
	Vector names = new Vector();

	public LogFrame(MainInterface accessMain)
	{
		this.accessMain = accessMain;
	}

	/** The daily log files Log@yyyyMMdd.rtf, newest day first. */
	static File[] logFiles()
	{
		File[] files = new File(GlobalVar.LogfilePath.trim()).listFiles((dir, name) -> name.matches("Log@\\d{8}\\.rtf"));
		if(files == null)
			return new File[0];
		Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
		return files;
	}

	public void LogFrameWin()
	{
		frame = new JFrame("History - OMessenger");
		frame.setIconImage(new ImageIcon(getClass().getResource("/Image/Logfile.gif")).getImage());
		days = new JList();
		view = new JEditorPane();
		view.setContentType("text/rtf");
		view.setEditable(false);
		days.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int index = days.getSelectedIndex();
				if(!e.getValueIsAdjusting() && index >= 0)
					showDay((File)names.get(index));
			}
		});
		JButton clear = new JButton("Clear History");
		clear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				new LogClear().ClearFrame(frame.getX(), frame.getY());
			}
		});
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				listDays();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(refresh);
		buttons.add(clear);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(days), new JScrollPane(view));
		split.setDividerLocation(110);
		frame.add(split, BorderLayout.CENTER);
		frame.add(buttons, BorderLayout.SOUTH);
		listDays();
		frame.setSize(600, 420);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	void listDays()
	{
		names.clear();
		Vector labels = new Vector();
		SimpleDateFormat file = new SimpleDateFormat("yyyyMMdd"), shown = new SimpleDateFormat("dd MMM yyyy");
		for(File f : logFiles())
		{
			try
			{
				labels.add(shown.format(file.parse(f.getName().substring(4, 12))));
				names.add(f);
			}
			catch(Exception e)
			{
			}
		}
		days.setListData(labels);
		view.setText("");
		if(!labels.isEmpty())
			days.setSelectedIndex(0);
	}

	void showDay(File f)
	{
		try
		{
			FileInputStream in = new FileInputStream(f);
			view.setText("");
			view.getEditorKit().read(in, view.getDocument(), 0);
			in.close();
			view.setCaretPosition(0);
		}
		catch(Exception e)
		{
			view.setText("");
		}
	}

	/**
	 * Answers the admin tool's request (code 23) with the logs whose day starts with arg
	 * (yyyyMMdd, yyyyMM, yyyy, or "" for all of them), each sent as a file.
	 */
	public void sendLog(String ip, int port, String arg, String key)
	{
		String serverKey = GlobalVar.SERVER_ID == 1 ? "" : key;
		for(File f : logFiles())
		{
			if(!f.getName().substring(4).startsWith(arg.trim()))
				continue;
			try
			{
				FileInputStream in = new FileInputStream(f);
				String content = new String(in.readAllBytes());
				in.close();
				new AdminToolSetting(false, accessMain).send(content, ip, port, serverKey, f.getName(), false);
			}
			catch(Exception e)
			{
				System.out.println("LogFrame: " + e.getMessage());
			}
		}
	}
}

/*
 * Shows a small borderless pop-up near the bottom of the screen saying that one new mail arrived,
 * for the mail file named in the constructor. A Swing timer hides it after five seconds unless the
 * user closes it first. Hovering over the message switches to a hand cursor and toggles the
 * underline attribute. Clicking the message searches the shared MailPanelDesign.htable for the
 * entry whose file name matches, opens that mail and hides the pop-up.
 */
package mail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class MailAlert extends JWindow
{
	/**
	 * Started in the constructor with a 5000 ms delay; its listener stops it on the first tick, so
	 * the window hides only once.
	 */
	final Timer alertTimer;
	static final long serialVersionUID=0;
	public MailAlert(String filename)
	{
		JLabel closeLabel=new JLabel(new ImageIcon(getClass().getResource("/Image/Mail/close.gif")),JLabel.LEFT);
		JLabel title_lab=new JLabel(" OMessenger");
		JPanel p2=new JPanel(new BorderLayout());
		p2.setBackground(new Color(245,245,245));
		p2.setPreferredSize(new Dimension(10,20));
		p2.add(closeLabel,BorderLayout.EAST);
		p2.add(title_lab,BorderLayout.CENTER);

		final JTextPane lab=new JTextPane();
		lab.setBorder(BorderFactory.createLineBorder(Color.black));
		lab.setBackground(new Color(255,255,225));
		lab.setEditable(false);
		lab.setText("You have 1 New Mail Message");

		JPanel p3=new JPanel(new BorderLayout());
		p3.add(lab,BorderLayout.CENTER);
		lab.setBorder(BorderFactory.createEmptyBorder(5,10,10,10));

		JPanel p1=new JPanel(new BorderLayout());
		p1.add(p2,BorderLayout.PAGE_START);
		p1.add(p3,BorderLayout.CENTER);
		getContentPane().add(p1,BorderLayout.CENTER);
		pack();

		Dimension screenSize=(Toolkit.getDefaultToolkit().getScreenSize());
		// The close label's preferred size offsets the position. For example, on a 1920x1080
		// screen with a 16-pixel-high label, y is 1080-100-8=972, and on a non-Mac system x is
		// 1920-250=1670.
		Dimension labelSize=closeLabel.getPreferredSize();
		String os=System.getProperty("os.name");

		// On Mac OS the pop-up is centred horizontally on the close label's width; other systems
		// place it 250 pixels from the right edge.
		if(os.trim().startsWith("Mac OS"))
			setLocation((screenSize.width/2)-(labelSize.width/2),screenSize.height-100-(labelSize.height/2));
		else
			setLocation((screenSize.width)-250,screenSize.height-100-(labelSize.height/2));

		// Pressing the close icon only hides the window; the timer keeps running and hiding it
		// again on its tick has no further effect.
		closeLabel.addMouseListener(new MouseAdapter()
				{
			public void mousePressed(MouseEvent e)
			{setVisible(false);}
				});

		lab.addMouseListener(new MouseAdapter()
				{
			public void mouseEntered(MouseEvent me)
			{
				// The underline is applied as character attributes, then the text is cleared and
				// set again and the window repacked; mouseExited does the same with the underline
				// off.
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				SimpleAttributeSet attribute=new SimpleAttributeSet();
				StyleConstants.setUnderline(attribute,true);
				String str=lab.getText().trim();
				lab.setCharacterAttributes(attribute,true);
				lab.setText("");
				lab.setText(str);
				pack();
			}
			public void mouseExited(MouseEvent me)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				SimpleAttributeSet attribute=new SimpleAttributeSet();
				StyleConstants.setUnderline(attribute,false);
				String str=lab.getText().trim();
				lab.setCharacterAttributes(attribute,true);
				lab.setText("");
				lab.setText(str);
				pack();
			}
			public void mouseClicked(MouseEvent me)
			{
				// Entries are compared by trimmed file name, and the first match is opened; the
				// pop-up hides whether or not a match is found.
				Hashtable htable=MailPanelDesign.htable;
				Enumeration elements=htable.keys();
				while(elements.hasMoreElements())
				{
					MailPanelDesign.panelDesign obj=(MailPanelDesign.panelDesign)htable.get(elements.nextElement());
					if(filename.trim().equals(obj.file_name.trim()))
					{
						obj.MailRead();
						break;
					}
				}
				setVisible(false);
			}
				});

		// alert_listener is a field initializer, so it has already been created by the time the
		// constructor body reaches this line.
		alertTimer=new Timer(5000,alert_listener);
		alertTimer.start();

		setVisible(true);
	}
	final ActionListener alert_listener=new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Stopping the timer first keeps the five-second tick from firing again.
			alertTimer.stop();
			setVisible(false);
		}
	};
}

/*
 * Lets the user keep a list of IP address ranges. A tab panel shows the ranges with Add and Remove
 * buttons, and Add opens a small window where a range is typed as four From octets and one last To
 * octet. The class also serves as the text document behind every octet field, capping each at
 * three characters, so the window creates fresh instances of it purely as documents. RangeTab must
 * run first, since it creates the list model that SetRangeIP and Remove write to. The static
 * RangeFlag keeps one entry window open at a time and is reset when that window is closed,
 * cancelled or accepted.
 */
package settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import mainPage.MainInterface;

public class RangeSetting extends PlainDocument
{
	static final long serialVersionUID = 0;
	/**
	 * Longest text a document of this class will hold; three digits cover every octet value up to
	 * 255.
	 */
	private int max=3;
	/**
	 * Static, so it is shared by every instance: false while an entry window is open, which makes
	 * a repeated Add re-show the frame instead of building another.
	 */
	static boolean RangeFlag=true;
	/**
	 * Created in RangeTab; SetRangeIP and the Remove button use it, so both need RangeTab to have
	 * run on this same instance first.
	 */
	DefaultListModel RangeModel;
	public JList rangeList;
	public JButton RangeAdd,RangeDelete;
	/**
	 * Entry window built by RangeFun; the close, Cancel and Ok handlers dispose it, and the else
	 * branch of RangeFun shows it again.
	 */
	JFrame frame;
	private MainInterface accessMain;
	RangeSetting(MainInterface accessMain)
	{
		this.accessMain=accessMain;
	}
	/**
	 * Rejects the whole insertion with a beep, rather than trimming it, when it would make the
	 * text longer than max. For example, with "12" present, typing "3" gives length 3 and is
	 * accepted, while pasting "34" gives 4 and is dropped entirely.
	 */
	public void insertString(int offset,String str,AttributeSet a)throws BadLocationException
	{
		if(getLength()+str.length()>max) Toolkit.getDefaultToolkit().beep();
		else super.insertString(offset, str, a);
	}
	/**
	 * Builds and shows the range entry window placed relative to the screen point x,y, and wires
	 * its buttons and key handling. This happens only while RangeFlag is true; otherwise the frame
	 * built earlier is shown again.
	 */
	public void RangeFun(int x,int y)
	{
		if(RangeFlag)
		{
			// Cleared at once, so a second Add click cannot build another window while this one is
			// open.
			RangeFlag=false;
			final Font dis_font=new Font("Arial",Font.PLAIN,12);
			// the first three "To" fields share their documents with the "From" fields, so those octets mirror each other
			Document doc=new RangeSetting(accessMain);
			final JTextField tf1=new JTextField(doc,"",2);
			tf1.setHorizontalAlignment(SwingConstants.RIGHT);
			tf1.setBorder(null);
			Document doc1=new RangeSetting(accessMain);
			final JTextField tf2=new JTextField(doc1,"",2);
			tf2.setBorder(null);
			tf2.setHorizontalAlignment(SwingConstants.RIGHT);
			Document doc2=new RangeSetting(accessMain);
			final JTextField tf3=new JTextField(doc2,"",2);
			tf3.setBorder(null);
			tf3.setHorizontalAlignment(SwingConstants.RIGHT);
			Document doc3=new RangeSetting(accessMain);
			final JTextField tf4=new JTextField(doc3,"",2);
			tf4.setBorder(null);
			tf4.setHorizontalAlignment(SwingConstants.RIGHT);
			JLabel lab1=new JLabel(".");
			JLabel lab2=new JLabel(".");
			JLabel lab3=new JLabel(".");
			JTextField jtf1=new JTextField(doc,"",2);
			jtf1.setBorder(null);
			// The mirrored To fields are disabled, so the first three To octets change only
			// through the From fields.
			jtf1.setEnabled(false);
			jtf1.setHorizontalAlignment(SwingConstants.RIGHT);
			JTextField jtf2=new JTextField(doc1,"",2);
			jtf2.setBorder(null);
			jtf2.setEnabled(false);
			jtf2.setHorizontalAlignment(SwingConstants.RIGHT);
			JTextField jtf3=new JTextField(doc2,"",2);
			jtf3.setBorder(null);
			jtf3.setEnabled(false);
			jtf3.setHorizontalAlignment(SwingConstants.RIGHT);
			// The last To octet gets its own document, so it is the one To field the user types on
			// its own.
			Document doc4=new RangeSetting(accessMain);
			final JTextField jtf4=new JTextField(doc4,"",2);
			jtf4.setBorder(null);
			jtf4.setHorizontalAlignment(SwingConstants.RIGHT);
			JLabel jlab1=new JLabel(".");
			JLabel jlab2=new JLabel(".");
			JLabel jlab3=new JLabel(".");
			JPanel panel=new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.add(tf1);panel.add(lab1);panel.add(tf2);panel.add(lab2);panel.add(tf3);panel.add(lab3);panel.add(tf4);panel.setBackground(Color.white);
			JPanel panel1=new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel1.add(jtf1);panel1.add(jlab1);panel1.add(jtf2);panel1.add(jlab2);panel1.add(jtf3);panel1.add(jlab3);panel1.add(jtf4);panel1.setBackground(Color.white);
			// Each row of fields sits inside a non-editable text pane, which draws one etched
			// border around the whole address.
			JTextPane pane=new JTextPane();
			pane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			pane.insertComponent(panel);
			pane.setEditable(false);
			JTextPane pane1=new JTextPane();
			pane1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			pane1.insertComponent(panel1);
			pane1.setEditable(false);
			JPanel flowPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
			JLabel label=new JLabel("Enter the Range of IP Addresses");
			label.setFont(dis_font);
			label.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 0));
			JLabel from=new JLabel("From:  ");
			from.setFont(dis_font);
			JLabel to=new JLabel("To:  ");
			to.setFont(dis_font);
			flowPanel.add(label);
			flowPanel.add(from);
			flowPanel.add(pane);
			flowPanel.add(to);
			flowPanel.add(pane1);
			JPanel pan=new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton ok=new JButton("Ok");
			ok.setFont(dis_font);
			JButton cancel=new JButton("Cancel");
			cancel.setFont(dis_font);
			pan.add(ok);pan.add(cancel);
			JPanel mainPanel=new JPanel(new BorderLayout());
			// A Swing component has a single parent, so adding label here moves it out of
			// flowPanel, and it is shown only along the top.
			mainPanel.add(label,"North");
			mainPanel.add(flowPanel,"Center");
			mainPanel.add(pan,"South");
			frame=new JFrame("OMessenger - IP Address Range");
			ImageIcon icon=new ImageIcon(this.getClass().getResource("/Image/Net.gif"));
			frame.setIconImage(icon.getImage());

			frame.setContentPane(mainPanel);
			frame.setResizable(false);
			// Places the window 50 pixels right of and 50 above the point passed in; Add passes
			// the list's position on screen.
			frame.setBounds(x+50,y-50,400,130);
			
			frame.setSize(400, 130);
			frame.setVisible(true);
			// Closing through the window's own button disposes it and resets RangeFlag, so the
			// next Add builds a new window.
			frame.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent we)
				{
					we.getWindow().dispose();
					RangeFlag=true;
				}
			});
			cancel.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent ae) 
				{
					frame.dispose();
					RangeFlag=true;
				}
			});
			// Accepts only when all five fields parse as integers and the From last octet is not
			// above the To last octet. The first three octets are shared, so both ends always have
			// the same prefix.
			ok.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					String temptf1=tf1.getText().trim();
					String temptf2=tf2.getText().trim();
					String temptf3=tf3.getText().trim();
					String temptf4=tf4.getText().trim();
					String tempjtf4=jtf4.getText().trim();
					// A failed parse, which includes an empty field, is reported as an invalid range.
					int tf4val=0,jtf4val=0;
					try
					{
						Integer.parseInt(temptf1);
						Integer.parseInt(temptf2);
						Integer.parseInt(temptf3);
						tf4val=Integer.parseInt(temptf4.trim());
						jtf4val=Integer.parseInt((tempjtf4.trim()));
					}
					catch(NumberFormatException nfe)
					{
						JOptionPane.showMessageDialog(null,"Invalid IP Range","OMessenger",JOptionPane.ERROR_MESSAGE);
						return;
		
					}
					if(temptf1.equals("")||temptf2.equals("")||temptf3.equals("")||temptf4.equals("")||tempjtf4.equals("")) 
					{
						JOptionPane.showMessageDialog(null,"Invalid IP Range","OMessenger",JOptionPane.ERROR_MESSAGE);
					}
					else if(tf4val>jtf4val)
					{
						JOptionPane.showMessageDialog(null,"Invalid IP Range","OMessenger",JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						String tmp=temptf1+"."+temptf2+"."+temptf3+"."+temptf4;
						String tmp1=temptf1+"."+temptf2+"."+temptf3+"."+tempjtf4;
						SetRangeIP(tmp+"-"+tmp1);
						frame.dispose();
						RangeFlag=true;
					}
				}
			});
			tf1.requestFocus();
			// Every octet field gets the same pair of handlers: keyTyped drops any character that
			// does not parse as a single digit, and keyReleased checks the value once it reaches
			// three characters.
			tf1.addKeyListener(new KeyAdapter() 
				{
				public void keyTyped(KeyEvent ke)
				{
					char ch=ke.getKeyChar();
					try{
						Integer.parseInt(ch+"");
					}
					catch(NumberFormatException ex)
					{
						ke.consume();
					}
				}
				public void keyReleased(KeyEvent ke) 
				{
					try
					{
						int len=tf1.getText().trim().length();
						// At three characters the octet is complete, since the document allows no
						// more. A value above 255, such as 300, is reported and cleared; otherwise
						// focus jumps ahead, so typing 192 moves straight to the next field.
						if(len==3)
						{
							int ip=Integer.parseInt(tf1.getText().trim());
							if(ip>255)
							{
								JOptionPane.showMessageDialog(null,tf1.getText()+" is not a valid entry. Please Specify value between 1 and 255","OMessenger",JOptionPane.INFORMATION_MESSAGE);
								tf1.setText("");
								tf1.requestFocus();
							}
							else
							{
								tf2.requestFocus();
							}
						}
					}
					catch(Exception e)
					{
						
					}
				}
			});
			tf2.addKeyListener(new KeyAdapter() 
			{
					public void keyTyped(KeyEvent ke){
					char ch=ke.getKeyChar();
					try{
						Integer.parseInt(ch+"");
					}
					catch(NumberFormatException ex)
					{
						ke.consume();
					}
				}
				public void keyReleased(KeyEvent ke)
				{
					try
					{
						int len=tf2.getText().trim().length();
						if(len==3)
						{
							int ip=Integer.parseInt(tf2.getText().trim());
							if(ip>255)
							{
								JOptionPane.showMessageDialog(null,tf2.getText()+" is not a valid entry. Please Specify value between 1 and 255","OMessenger",JOptionPane.INFORMATION_MESSAGE);
								tf2.setText("");
								tf2.requestFocus();
							}
							else
							{
								tf3.requestFocus();
							}
						}
					}
					catch(Exception e)
					{
						
					}
				}
			});
			tf3.addKeyListener(new KeyAdapter() 
			{
				public void keyTyped(KeyEvent ke){
					char ch=ke.getKeyChar();
					try{
						Integer.parseInt(ch+"");
					}
					catch(NumberFormatException ex)
					{
						ke.consume();
					}
				}
				public void keyReleased(KeyEvent ke) {
					try
					{
						int len=tf3.getText().trim().length();
						if(len==3)
						{
							int ip=Integer.parseInt(tf3.getText().trim());
							if(ip>255)
							{
								JOptionPane.showMessageDialog(null,tf3.getText()+" is not a valid entry. Please Specify value between 1 and 255","OMessenger",JOptionPane.INFORMATION_MESSAGE);
								tf3.setText("");
								tf3.requestFocus();
							}
							else
							{
								tf4.requestFocus();
							}
						}
					}
					catch(Exception e)
					{
						
					}
				}
			});
			tf4.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent ke)
				{
					char ch=ke.getKeyChar();
					try{
						Integer.parseInt(ch+"");
					}
					catch(NumberFormatException ex)
					{
						ke.consume();
					}
				}
				public void keyReleased(KeyEvent ke) 
				{
					try
					{
						int len=tf4.getText().trim().length();
						if(len==3)
						{
							int ip=Integer.parseInt(tf4.getText().trim());
							if(ip>255)
							{
								JOptionPane.showMessageDialog(null,tf4.getText()+" is not a valid entry. Please Specify value between 1 and 255","OMessenger",JOptionPane.INFORMATION_MESSAGE);
								tf4.setText("");
								tf4.requestFocus();
							}
							else
							{
								// After the last From octet, focus moves to the only editable To
								// field.
								jtf4.requestFocus();
							}
						}
					}
					catch(Exception e){}
				}
			});
			jtf4.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent ke)
				{
					char ch=ke.getKeyChar();
					try{
						Integer.parseInt(ch+"");
					}
					catch(NumberFormatException ex)
					{
						ke.consume();
					}
				}
				public void keyReleased(KeyEvent ke) 
				{
					try
					{
						int len=jtf4.getText().trim().length();
						// jtf4 is the last field, so a valid three-digit value leaves focus where
						// it is.
						if(len==3)
						{
							int ip=Integer.parseInt(jtf4.getText().trim());
							if(ip>255)
							{
								JOptionPane.showMessageDialog(null,jtf4.getText()+" is not a valid entry. Please Specify value between 1 and 255","OMessenger",JOptionPane.INFORMATION_MESSAGE);
								jtf4.setText("");
								jtf4.requestFocus();
					
							}				
						}
					}
					catch(Exception e)
					{
						
					}
				}
			});
		}
		else
		{
			// Reached while a window is already open: the frame kept in this instance is brought
			// up again instead of building another.
			frame.setVisible(true);
		}
	}
	/**
	 * Adds a range string unless an element equal to it after trimming is already present, so
	 * adding the same range twice leaves one entry.
	 */
	public void SetRangeIP(String rangeip)
	{
		boolean tmpflag=true;
		for(int i=0;i<RangeModel.getSize();i++)
		{
			if(RangeModel.getElementAt(i).toString().trim().equals(rangeip)) tmpflag=false;
		}
		if(tmpflag) RangeModel.addElement(rangeip);
	}
	/**
	 * Builds the tab panel: a single-selection list of ranges with Add and Remove at the side. The
	 * list is filled from the stored preferences and locked when the "global" flag of LockForm is
	 * set.
	 */
	public JPanel RangeTab()
	{
		RangeModel=new DefaultListModel ();
		final Font dis_font=new Font("Arial",Font.PLAIN,12);
		RangeAdd=new JButton("Add");
		RangeAdd.setFont(dis_font);
		RangeAdd.setPreferredSize(new Dimension(85,28));
		RangeDelete=new JButton("Remove");
		RangeDelete.setFont(dis_font);
		RangeDelete.setPreferredSize(new Dimension(85,28));
		JPanel p1=new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(RangeAdd);
		JPanel p2=new JPanel(new FlowLayout(FlowLayout.CENTER));
		p2.add(RangeDelete);
		// A three-row grid holding only two buttons leaves the third row empty, which keeps both
		// buttons in the upper part of the side strip.
		JPanel p3=new JPanel(new GridLayout(3,1));
		p3.add(p1);
		p3.add(p2);
		rangeList=new JList();
		rangeList.setFont(dis_font);
		rangeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rangeList.setModel(RangeModel);
		JScrollPane jsp=new JScrollPane(rangeList);
		jsp.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		JPanel mainPanel=new JPanel(new BorderLayout());
		mainPanel.add(jsp,"Center");
		mainPanel.add(p3,"East");
		try
		{
			// stored ranges are separated by '$'
			String temp=Setting._pref.get("Range", "ERROR");
			StringTokenizer token=new StringTokenizer(temp,"$");
			while(token.hasMoreTokens())
			{
				String tempstr=token.nextToken();
				// A missing key returns the default "ERROR". It becomes one token that this check
				// filters out, so the list starts empty.
				if(!tempstr.trim().equals("ERROR")) RangeModel.addElement(tempstr);
			}
		}
		catch(Exception e)
		{
		}
		// When the flag is true, the list and both buttons are disabled, so ranges can be viewed
		// but not changed.
		if(LockForm.pref.getBoolean("global", false))
		{
			RangeAdd.setEnabled(false);
			RangeDelete.setEnabled(false);
			rangeList.setEnabled(false);
		}
		RangeAdd.addActionListener(new ActionListener()
		{
			public  void actionPerformed(ActionEvent ae)
			{
				// ApplyEnable is called on every Add and Remove click before anything else, even
				// when Remove then finds nothing selected.
				accessMain.ApplyEnable();
				RangeFun(rangeList.getLocationOnScreen().x,rangeList.getLocationOnScreen().y);
			}
		});
		RangeDelete.addActionListener(new ActionListener()
		{
			public  void actionPerformed(ActionEvent ae)
			{
				accessMain.ApplyEnable();
				if(rangeList.getSelectedValue()==null) return;
				int n=JOptionPane.showConfirmDialog(null,"Are you sure to delete the Selected item(s)"+rangeList.getSelectedValue().toString()+" ?","OMessenger",JOptionPane.YES_NO_OPTION);
 				if(n==JOptionPane.YES_OPTION)
				{
					try
					{
						// Single selection and the null check above leave exactly one index here,
						// so removing by index cannot shift another selected entry.
						int[] index=rangeList.getSelectedIndices();
						for(int i=0;i<index.length;i++)
						{
							RangeModel.removeElementAt(index[i]);
						}
					}
					catch(Exception e)
					{
						
					}
				}
			}
		});
		return mainPanel;
	}
}

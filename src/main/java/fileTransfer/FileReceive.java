/*
 * Runs the receiving side of one file transfer on its own thread, which the constructor starts. It
 * greets the sender, then polls the socket and treats each chunk either as a control message or,
 * once flag is true, as raw file bytes. Control messages identify the sender and announce the
 * file's name and size. The receiver then either asks the user through ReceiveWindow or, in mail
 * mode, opens the output file at once and replies. When the byte count reaches the announced size,
 * the file is closed and then logged, handed on, or offered in FileReceiveWindow.
 */
package fileTransfer;

import editor.SendUserDetail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;
import mainPage.messenger;

import playAudio.OutlookAudio;

import properties.UserProperties;

import settings.AdminToolSetting;
import settings.Setting;

public class FileReceive extends Thread
{
	Socket soc;
	/**
	 * Loop control for run. It is set to 0 by the stop commands, by a negative read, by a
	 * SocketException, or by the Cancel button on the Swing thread, hence volatile.
	 */
	volatile int rflag = 1;
	Thread t;
	JFrame frame;
	JCheckBox check;
	FileOutputStream fos;
	JProgressBar pbar;
	/**
	 * False while the stream carries control messages and true while it carries file bytes. It is
	 * set by Accept or by the mail branch, and cleared once totalbyte bytes have arrived.
	 */
	volatile boolean flag = false;
	/**
	 * True when started by AdminReceive. In that case no window or progress bar is built, the file
	 * is opened at once, and the transfer mode picks the folder.
	 */
	boolean mail = false;
	/**
	 * Taken from the announcement only in mail mode and otherwise left empty, so the photo branch
	 * is never taken for a user-accepted file.
	 */
	String mode = "";
	String time;
	String displayname;
	String fname;
	String key;
	
	private MainInterface accessMain;
	/**
	 * Starts its own thread immediately, so callers only construct it.
	 */
	public FileReceive(Socket soc,boolean mail, MainInterface accessMain)
	{
		this.soc = soc;
		this.mail = mail;	
		this.accessMain = accessMain;
		t = new Thread(this);
		t.start();
	}
	
	public void run()
	{
		try
		{
			Date dateobj = new Date(); 
			// Time of day the transfer began; writeLog puts it in the log entry.
			time = new SimpleDateFormat("hh:mm:ss a").format(dateobj);
			
			// Sent before anything is read, so the sender hears from the receiver first.
			soc.getOutputStream().write("D".getBytes(messenger.ENCODE));
			
			// Window title, built when the sender is identified; it stays a single space if that
			// lookup fails.
			String fdis = " " ;
			// Bytes written so far and the size announced by the sender; the transfer ends once
			// currentbyte reaches totalbyte.
			int currentbyte=0,totalbyte=0;
			
			soc.setReceiveBufferSize(4000);		
			while(rflag!=0)
			{
				try
				{
					int avail;
					// The buffer is sized to available(). With nothing waiting it is empty, read
					// returns 0 and the loop simply goes round again. A negative count means end
					// of stream.
					byte [] buf = new byte[avail=soc.getInputStream().available()];
					if((avail=soc.getInputStream().read(buf))>0)
					{

						if(flag==true)
						{
							// Progress is the running sum of chunk sizes. With totalbyte 1500 and
							// chunks of 1000 and 500, the second chunk reaches 1500 and ends the
							// transfer.
							currentbyte += buf.length;
							fos.write(buf);
							if(!mail)
								pbar.setValue(currentbyte);
							// Reaching or passing the announced size leaves data mode, so any
							// later chunk is parsed as a control message again.
							if(totalbyte<=currentbyte)
							{
								flag=false;
								try
								{
									// Completion reply to the sender; if it cannot be sent, the
									// local wrap-up still runs.
									soc.getOutputStream().write("(".getBytes(messenger.ENCODE));
								}catch(Exception e){}
								// A mode P file becomes the photo of the user under key, which was
								// set when the sender was identified.
								if(mode.trim().equals("P"))
								{
									try
									{
										UserProperties obj = (UserProperties) UserProperties.property_obj.get(key);
										obj.setPhoto(fname, false);
									}catch(Exception e){}
								}
								else
								{
									// Only user-accepted transfers are logged; in mail mode, modes
									// S and B instead pass the file name to a new
									// AdminToolSetting.
									if(!mail)
										writeLog();
									if(mail)
									{
										if(mode.equals("S") || mode.equals("B"))
										{
											AdminToolSetting tool = new AdminToolSetting(false,accessMain);
											tool.setUserProperties(fname);
										}
									}
									else
									{
										// Replaces the progress window with FileReceiveWindow
										// unless the user ticked the close-when-completed box.
										frame.setVisible(false);
										if(!check.isSelected())
											new FileReceiveWindow().receiveWindow(fdis,fname,totalbyte);
									}
								}
								fos.close();
							}
						}
						else
						{
							// control message: first character is the command, the rest are '|' separated fields
							String str = new String(buf);
							// Drops the command character and one trailing ';', then appends '|'
							// so the split loop also captures the last field. For example
							// "xA|B|C|1024|M;" gives A, B, C, 1024 and M, while a one-character
							// message gives a single empty field.
							String remain="";
							char c = str.charAt(0);
							char ch = str.charAt(str.length()-1);
							int cmd_val = (int) c;						
							
							if(ch ==';')
								remain = str.substring(1, str.length()-1) + "|";
							else
								remain = str.substring(1, str.length()) + "|";
								
							
							// Empty fields between adjacent '|' are kept, so field indexes stay
							// aligned with their positions.
							Vector vec = new Vector();
							int pos = 0, index;						
							while ((index = remain.indexOf("|", pos)) != -1) 
					        {
					            String t =  remain.substring(pos, index);
					            vec.add(t);
					            pos = index + 1;
					        }
							
							// Dispatches on the numeric code of the command character.
							switch(cmd_val)
							{
						        // Stops the loop and closes the socket; unlike the next stop
						        // command, it leaves any window as it is.
						        case 43	:
							              rflag = 0;
						        		  soc.close();
						        		   break;
						        
						        // Replies with a single character and keeps the session open.
						        case 59	: soc.getOutputStream().write("H".getBytes(messenger.ENCODE));                                        
							              break;
						       						        
						        // Same as the first stop command, but it also hides the progress
						        // window.
						        case 45	: 
							              rflag = 0;
						        		  frame.setVisible(false);
						        		  soc.close();
						        		   break;
						        
					     
						       
								// Sender identification: the first field holds the sender's key,
								// and that user's display name from SendUserDetail.user_list goes
								// into the window title.
								case 68 : 
									try
									{
										if(GlobalVar.SERVER_ID == 2)
										{
											String tmp_key = vec.get(0).toString().trim();
											key = tmp_key.substring(1,tmp_key.length());																				
											UserRecord user_obj = SendUserDetail.user_list.get(key);	
											displayname = user_obj.DNAME;
											fdis = "Receiving From " + displayname + " - OMessenger";
										}
										else
										{
											StringTokenizer token = new StringTokenizer(vec.get(0).toString().trim(), ":");
											key = token.nextToken().trim();
											UserRecord user_obj = SendUserDetail.user_list.get(key);	
											displayname = user_obj.DNAME;
											fdis = "Receiving From " + displayname + " - OMessenger";
										}
									}catch(Exception e){}											
									
									// Sent even when the lookup failed, so the exchange continues
									// in either case.
									soc.getOutputStream().write("G".getBytes(messenger.ENCODE));
									break;
								
								// File announcement: index 3 holds the size in bytes, index 2 a
								// path, and in mail mode index 4 holds the mode.
								case 115 : 
									totalbyte = Integer.parseInt(vec.get(3).toString().trim());
									// Keeping only getName() drops any directory part, so the file
									// lands directly in the receiving folder.
									fname = new File(vec.get(2).toString().trim()).getName();																		
																		
										if(mail)
										{	
											mode = vec.get(4).toString().trim();	
											// Mail mode switches to data mode at once, without
											// asking the user.
											flag = true;											
											String filename = ""; 
											String osname = System.getProperty("os.name");									
											
											// Mode M goes to a Mail subfolder of the user's
											// OMessenger folder (under My Documents on Windows), O
											// and P go to ReceivefilePath, and any other mode goes
											// to the OMessenger folder itself.
											if(mode.equals("M"))
											{	
												
												if(osname.trim().startsWith("Windows"))
													filename = System.getProperty("user.home") + File.separator +
															"My Documents" + File.separator + "OMessenger" + 
																File.separator + "Mail";																										
												else
													filename = System.getProperty("user.home") + File.separator +
																	"OMessenger" + File.separator + "Mail";
												
												File file = new File(filename);
												file.mkdir();
											}
											else if(mode.equals("O") || mode.equals("P"))
											{
												filename = GlobalVar.ReceivefilePath;
										    	File file = new File(filename);
										    	file.mkdir();
											}
											else 
											{
												if(osname.trim().startsWith("Windows"))
													filename = System.getProperty("user.home") + File.separator +
																		"My Documents" + File.separator + "OMessenger";
												else
													filename = System.getProperty("user.home") + File.separator +
																		"OMessenger";																										
												
											}
											// Opened before the reply below, so bytes that follow
											// the reply find the stream ready.
											fos = new FileOutputStream(filename + File.separator + fname);
											soc.getOutputStream().write("I".getBytes(messenger.ENCODE));
										}
										else
										{	
											// Otherwise the user decides: ReceiveWindow shows
											// Accept and Cancel, and nothing is written until
											// Accept opens the file.
											String rec = "Receiving File " + fname;
											ReceiveWindow(fdis,rec,fname,totalbyte);
											OutlookAudio obj = new OutlookAudio();
											obj.MessageTone();
									    }   
								break;
							}
						}
					}
					else if(avail<0)
						rflag = 0;
				}catch(SocketException e){rflag = 0;}
			}
		}catch(Exception e)
		{
			// Sends the same reply as Cancel, then shows the error to the user.
			try{soc.getOutputStream().write("-".getBytes(messenger.ENCODE));}catch(Exception e2){}
			JOptionPane.showMessageDialog(null, "File transfer failed: " + e.getMessage());
		}
		finally
		{
			// fos stays null until a file is opened, so both closes swallow their exceptions.
			try{fos.close();}catch(Exception e){}
			try{soc.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Builds the accept prompt for a user transfer; tot is the announced byte count and file the
	 * bare name that Accept opens under ReceivefilePath.
	 */
	public void ReceiveWindow(String fdis,String rec,final String file ,final int tot)
	{
		String osname = System.getProperty("os.name");		
		
		frame = new JFrame(fdis);	
		try
		{
			// Keeps the prompt in front while it appears; the catch toggles iconified and normal
			// instead, and always-on-top is turned off again at the end.
			frame.setAlwaysOnTop(true);
		}catch(Exception e)
		{
			frame.setExtendedState(JFrame.ICONIFIED);
			frame.setExtendedState(JFrame.NORMAL);
		}
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);		
		
		pbar = new JProgressBar();
		pbar.setStringPainted(true);
		
		// Mac gets a wider plain bar; other systems get a two-pixel pink border.
		if(osname.trim().startsWith("Mac"))
			pbar.setPreferredSize(new Dimension(360,27));
		else
		{
			Border border = BorderFactory.createLineBorder(Color.pink,2);
			pbar.setBorder(border);
			pbar.setPreferredSize(new Dimension(345,22));
		}
		
		
		ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/directory-server-from.gif"));
		frame.setIconImage(frameImg.getImage());	
		JPanel p2 = new JPanel (new BorderLayout());
		ImageIcon image = new ImageIcon(getClass().getResource("/Image/directory-server-from.gif"));
		JLabel label = new JLabel(image,JLabel.LEFT);		
		JLabel display = new JLabel(rec);
		p2.add(label,BorderLayout.WEST);
		p2.add(display,BorderLayout.CENTER);
		
		JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p5.add(pbar);
		
		JPanel p3 = new JPanel(new BorderLayout());	
		p3.setBorder(BorderFactory.createEmptyBorder(7,0,0,0));
		check = new JCheckBox("Close This Dialog Box When Completed");
		check.setSelected(false);
		// Size in units of 1024 bytes, so 2048 shows 2.0KB and 1500 shows 1.46484375KB.
		double fsize = tot/1024.0;
		JLabel size = new JLabel(String.valueOf(fsize)+"KB");
		p3.add(check,BorderLayout.CENTER);		
		p3.add(size,BorderLayout.EAST);
				
		final JButton b1 =new JButton("Accept");		
		JButton b2 =new JButton("Cancel");			
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));	
		
		p1.add(b1);
		p1.add(b2);
		
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p4.add(p2);
		p4.add(pbar);
		p4.add(p3);
		p4.add(p3,BorderLayout.CENTER);
		p4.add(p1,BorderLayout.PAGE_END);
				
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(p4,BorderLayout.CENTER);
		frame.getContentPane().add(p1,BorderLayout.SOUTH);
		
		Random r = new Random();
		// Offsets the window by the same random 0 to 99 pixels on both axes, so x ranges from 101
		// to 200 and y from 151 to 250.
		double dval=(r.nextDouble()*100);	
		frame.setBounds(200-(int)dval,250-(int)dval,370,178);		
		frame.setVisible(true);		
		b1.requestFocus();		
		
		b1.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent ae){			
				// The maximum is the byte total, to match the currentbyte count that run feeds the
				// bar.
				pbar.setMaximum(tot);				
				
				try
				{
					String path = GlobalVar.ReceivefilePath;
					File f = new File(path.trim());
					f.mkdir();
					
					fos = new FileOutputStream(path.trim() + File.separator + file);
					// set before "I", which makes the sender start: its first bytes are file data
					flag = true;
					soc.getOutputStream().write("I".getBytes(messenger.ENCODE));
				}catch(Exception e)
				{
					JOptionPane.showMessageDialog(frame, "Unable to receive file: " + e.getMessage());
				}
			}
		});
		
		b2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Stops run, sends '-' to the sender and closes the socket, so any later socket
				// call in run throws and also ends the loop.
				rflag = 0;
				try
				{
					soc.getOutputStream().write("-".getBytes(messenger.ENCODE));
					soc.close();
				}catch(Exception e){}
				frame.setVisible(false);
				t.interrupt();
				
			}
		});	
		frame.setAlwaysOnTop(false);
	}
	
	/**
	 * Appends one RTF entry with the start time, file name and sender to the day's log, but only
	 * when the LogCheck preference is on (default true).
	 */
	void writeLog()
	{
		boolean log = Setting._pref.getBoolean("LogCheck",true);		
		if(log)		
		{
			OutputStream out = null;
			try
			{
				RTFEditorKit kit = new RTFEditorKit();				
				Date dateobj = new Date();					
				// The yyyyMMdd stamp gives one log file per calendar day.
				String date  = new SimpleDateFormat("yyyyMMdd").format(dateobj);			
				String path = GlobalVar.LogfilePath;
										
				// Opened in append mode, so each entry is a complete RTF document added after the
				// earlier ones.
				out = new FileOutputStream(path.trim() + "/Log@" + date + ".rtf",true);
					
				// A throwaway text pane supplies a Document that the RTF kit can write out.
				JTextPane tempPane = new JTextPane();				
				Document doc = tempPane.getDocument();
		        doc.insertString(doc.getLength(),"File Transfer Time : #" + time +"# ------------------------------\n" +
		        					"File name : " + fname + "\nFile received from : " + displayname + "\n",null);				
								       
		        kit.write(out,tempPane.getDocument(),0,tempPane.getDocument().getLength());	            
			}
			catch(Exception e){}
			finally
			{
				try{out.close();}catch(Exception e){}
			}		
		}
	}	
}

/*
 * Shows the finished-transfer window for a file already saved under GlobalVar.ReceivefilePath,
 * with a full progress bar and four actions. Move To copies the file to a place picked in a save
 * dialog and then deletes the original. Open and Open Folder pass the file or its folder to
 * OpenBrowser, and Cancel only hides the window. FileReceive creates it when a user-accepted
 * transfer completes.
 */
package fileTransfer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

import mainPage.GlobalVar;

import settings.OpenBrowser;

public class FileReceiveWindow extends JFrame
{
	
	static final long serialVersionUID = 0L;
	String os;
	
	/**
	 * dis is the title, fname the bare name of the received file and tot its size in bytes; a
	 * single call builds the frame and shows it.
	 */
	public void receiveWindow(String dis,final String fname,int tot)
	{		
		setTitle(dis);
		os = System.getProperty("os.name");			 
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		
		final JProgressBar pbar = new JProgressBar();		
		final FileDialog choose = new FileDialog(this,"Save",FileDialog.SAVE);			
		
		pbar.setStringPainted(true);
		pbar.setMinimum(0);
		pbar.setMaximum(tot);
		// Value equals maximum, so the bar always shows the transfer as complete.
		pbar.setValue(tot);
		
		JPanel p2 = new JPanel (new BorderLayout());
		ImageIcon image = new ImageIcon(getClass().getResource("/Image/directory-server-from.gif"));
		ImageIcon img = new ImageIcon(getClass().getResource("/Image/directory-server-from.gif"));
		setIconImage(img.getImage());	
		
		JLabel label = new JLabel(image,JLabel.LEFT);		
		
		JLabel lab = new JLabel("File " + fname +" Received Successfully");
		
		p2.add(label,BorderLayout.WEST);
		p2.add(lab,BorderLayout.CENTER);
		
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));		
		p3.add(pbar);
		
		JPanel panel = new JPanel(new GridLayout(0, 1)); 
		panel.add(p2);
		panel.add(p3);
		
		JPanel p1 =new JPanel(new FlowLayout(FlowLayout.LEFT));		
		JButton b1 =new JButton("Move To");		
		JButton b2 =new JButton("Open");		
		b2.setPreferredSize(new Dimension(81,35));		
		JButton b3 =new JButton("Open Folder");		
		JButton b4 =new JButton("Cancel");
		b4.setPreferredSize(new Dimension(81,35));

		p1.add(b1);
		p1.add(b2);
		p1.add(b3);
		p1.add(b4);
		
		getContentPane().setLayout(new GridLayout(3,1));		
		getContentPane().add(p2);
		getContentPane().add(p3);		
		getContentPane().add(p1);	
		
		Random r = new Random();
		// Same random placement as the receive prompt: x from 101 to 200, y from 151 to 250.
		double dval=(r.nextDouble()*100);		
				
		if(os.startsWith("Mac"))
		{
			b1.setPreferredSize(new Dimension(81,35));
			b3.setPreferredSize(new Dimension(104,35));
			pbar.setPreferredSize(new Dimension(370,27));
			setBounds(200-(int)dval,250-(int)dval,380,170);						
		}
		else
		{
			Border border = BorderFactory.createLineBorder(Color.pink,2);
			pbar.setBorder(border);
			b1.setPreferredSize(new Dimension(90,35));
			b3.setPreferredSize(new Dimension(114,35));
			pbar.setPreferredSize(new Dimension(375,22));
			setBounds(200-(int)dval,250-(int)dval,400,170);
							
		}
		
		setVisible(true);
		
		b1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				FileOutputStream out=null;
				FileInputStream ins = null;	
				File mfile = null;
				boolean moved = false;
				try
				{
					
					// The window is hidden first, and the modal save dialog blocks here until the
					// user chooses or cancels.
					setVisible(false);
					choose.setVisible(true);
					
					// A cancelled dialog gives a null directory, so nothing is copied or deleted.
					if(fname!=null && choose.getDirectory()!=null)
							{
								String path = GlobalVar.ReceivefilePath;
								mfile = new File(path.trim() + File.separator + fname.trim());
								ins = new FileInputStream(mfile);
								// The whole file is read into one buffer sized by available() and
								// written out in a single call.
								byte [] buffer = new byte[ins.available()];
								ins.read(buffer);
								
								String temp = choose.getDirectory().trim() + choose.getFile();
								
								out = new FileOutputStream(temp);
								out.write(buffer); 
								// moved is set only after the write, so the original is deleted
								// only when the copy was written.
								moved = true;
								
								mfile.delete();
							}
					
					
				}catch(Exception e){
					// Covers a missing source file as well as a failed write; in both cases the
					// original is kept.
					JOptionPane.showMessageDialog(null, "Unable to move file " + fname);
				}
				finally
				{
					try{out.close();}catch(Exception e){}
					try{ins.close();}catch(Exception e){}
					try{if(moved) mfile.delete();}catch(Exception e){}
				}
			}
		});
		
		b2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				setVisible(false);
				String path = GlobalVar.ReceivefilePath;
				// Passes the full path of the received file, not just its name, to OpenBrowser.
				new OpenBrowser().OpenFile(path.trim() + File.separator + fname.trim());								
			}
		});
		
		b3.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				try
				{
					setVisible(false);
					new OpenBrowser().OpenFile(GlobalVar.ReceivefilePath.trim());
				}catch(Exception e){}	
			}
		});
		
		b4.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Cancel only hides the frame; it is not disposed.
				setVisible(false);
			}
		});
	}
	
}

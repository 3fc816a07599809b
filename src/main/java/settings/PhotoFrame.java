/*
 * A fixed 180x140 Swing panel that shows the user's photo, or a centred prompt when there is none,
 * with a small overlaid toolbar for picking or clearing an image. Picking a file in ChangePhoto
 * does not set the shown image directly. It passes the file's path, size and image to the reused
 * NordeLio viewer, and setUserImage is the method that replaces what is drawn. Picking or clearing
 * sets the change flag, and save() acts only on that flag. On save it either writes the shown
 * image as a BMP into a per-OS folder under the user's home and records its name in the "Photo"
 * preference, or deletes the recorded file. When GlobalVar.lspro is true it also sends the update.
 */
package settings;

import editor.SplitProcess;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import nordelio.NordeLio;

import serviceTool.SendMsg;

public class PhotoFrame extends JPanel
{
    static final long serialVersionUID = 0;
    BufferedImage img = null;
    /**
     * Set by picking or clearing; save() touches no file or preference unless it is true, and then
     * refreshes the main window's photo.
     */
    boolean change = false;
    public JPanel panel;
    File file;
    /**
     * Set on each paint to the drawn image's size, or to 180x140 with no image; save() sizes the
     * BMP from w and h, so it relies on a paint having happened since the image was set.
     */
    int w;
    int h;
    ScaledImage ScaleObj;
    public NordeLio photoViewer;
    /**
     * Bare name of the last file picked in ChangePhoto, without its directory; save() derives the
     * stored BMP name from it.
     */
    String fileName;

    MainInterface accessMain;

    MouseAdapter listener = new MouseAdapter() {

        public void mouseClicked(MouseEvent me) {

            // When the DisplaySet preference is true, clicks on the panel body are ignored
            // entirely, though the toolbar icons still work.
            if (!LockForm.pref.getBoolean("DisplaySet", false))
            {
                int x = me.getX(), y = me.getY();
                // Only the "click here" text area opens the chooser when no image is shown
                if (x > 7 && x < 153 && y >= 50 && y < 70 && img == null) {
                    ChangePhoto();
                }
            }
        }
    };

    public PhotoFrame(BufferedImage img, MainInterface accessMain) 
    {
        this.accessMain = accessMain;
        
	ScaleObj = new ScaledImage();
	this.img = img;

	panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
	panel.setBorder(BorderFactory.createEtchedBorder());
	ImageIcon insertIcon = new ImageIcon(getClass().getResource("/Image/insert_photo.jpg"));
	ImageIcon clearIcon = new ImageIcon(getClass().getResource("/Image/clear_photo.jpg"));
	JLabel insert = new JLabel(insertIcon);
	insert.setToolTipText("Change Photo");
	insert.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
	JLabel remove = new JLabel(clearIcon);
	remove.setToolTipText("Clear Photo");
	remove.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 3));
	panel.add(insert);
	panel.add(new JSeparator(SwingConstants.VERTICAL));
	panel.add(remove);
	setBorder(BorderFactory.createEtchedBorder());
	Dimension size = new Dimension(180, 140);
	setPreferredSize(size);
	setSize(size);
        setLayout(null);
	setBackground(Color.white);
	// The null layout set below needs explicit bounds, so the toolbar sits fixed at the top-left
	// corner over any drawn image.
	panel.setBounds(1, 1, 50, 20);
	add(panel);

	addMouseListener(listener);
	insert.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                ChangePhoto();
            }
	});
	remove.addMouseListener(clearListener);
    }
    
    /**
     * Clearing only drops the in-memory image and flags the change; the stored file and the
     * "Photo" preference stay as they are until save() runs.
     */
    MouseAdapter clearListener = new MouseAdapter() {

        @Override
	public void mouseClicked(MouseEvent me) {
            change = true;
            accessMain.ApplyEnable();
            img = null;
            setPreferredSize(new Dimension(180, 140));
            setSize(180, 140);
            setVisible(true);
            repaint();
	}
    };

    @Override
    public void paintComponent(Graphics g)
    {
	// The panel resizes itself to the image's natural size on every paint, so a large image grows
	// the panel instead of being scaled down.
	if (img != null) 
        {
            g.drawImage(img, 0, 0, null);
            w = img.getWidth();
            h = img.getHeight();
            setPreferredSize(new Dimension(w, h));
            setSize(w, h);
            setVisible(true);
	}
        else 
        {
            w = 180;
            h = 140;
            
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.black);
            Font font = new Font("Arial", Font.PLAIN, 12);
            g.setFont(font);
            drawCenteredString("(Click here to add Image)", w, h, g);
        }
    }

    public void drawCenteredString(String s, int w, int h, Graphics g) 
    {
	FontMetrics fm = g.getFontMetrics();
	// Example: for a 180x140 area and a string 150 pixels wide with ascent 12 and descent 3, x =
	// (180-150)/2 = 15 and y = 12 + (140-15)/2 = 74, which centres the text's full height
	// vertically.
	int x = (w - fm.stringWidth(s)) / 2;
	int y = fm.getAscent() + (h - (fm.getAscent() + fm.getDescent())) / 2;
	g.drawString(s, x, y);
    }

    void ChangePhoto() 
    {
	// The LOAD dialog blocks until the user picks or cancels; getFile() then returns null on
	// cancel, and nothing changes in that case.
	FileDialog fileDialog = new FileDialog(accessMain.getSettingsForm(), "Open File", FileDialog.LOAD);
	fileDialog.setVisible(true);
	String fname = fileDialog.getFile();

	if (fname != null) 
        {
            change = true;
            accessMain.ApplyEnable();
            try 
            {                
                this.fileName = fname;
                
                // The viewer is created once and reused on later picks; both branches then run the
                // same setup on it.
                if(photoViewer == null)
                {
                    photoViewer = new NordeLio(accessMain);

                    // Loading through ImageIcon waits for the image, so getWidth and getHeight
                    // below return real sizes.
                    Image img = new ImageIcon(fileDialog.getDirectory() + fname).getImage();
                    
                    // Both setMaxSize and resizer.setMax take height before width.
                    photoViewer.setMaxSize(img.getHeight(null), img.getWidth(null));

                    Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
                    
                    // Images smaller than 400x350 get a viewer of their own size plus 40 pixels of
                    // height, so 300x200 gives 300x240. Anything wider or taller, such as 500x200,
                    // gets a fixed 400x350 viewer.
                    if(size.width < 400 && size.height < 350)
                    {
                        photoViewer.setSize(size.width, size.height+40);
                    }
                    else
                    {
                        photoViewer.setSize(new Dimension(400, 350));
                    }

                    photoViewer.resizer.setMax(size.height, size.width);
                    photoViewer.resizer.setImagePath(fileDialog.getDirectory() + fname);

                    photoViewer.panel.setImage(img);
                    photoViewer.setVisible(true);
                    
                    // setCropImage runs only after the path, limits and image are set and the
                    // viewer is shown.
                    photoViewer.resizer.setCropImage();
                    
                }
                else
                {
                    Image img = new ImageIcon(fileDialog.getDirectory() + fname).getImage();
                    
                    photoViewer.setMaxSize(img.getHeight(null), img.getWidth(null));

                    Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
                    if(size.width < 400 && size.height < 350)
                    {
                        photoViewer.setSize(size.width, size.height+40);
                    }
                    else
                    {
                        photoViewer.setSize(new Dimension(400, 350));
                    }
                    photoViewer.resizer.setMax(size.height, size.width);
                    photoViewer.resizer.setImagePath(fileDialog.getDirectory() + fname);
                    photoViewer.panel.setImage(img);
                    photoViewer.setVisible(true);
                    photoViewer.resizer.setCropImage();
                }
                
                repaint();
            } 
            catch (Exception e) 
            {
                
            }
	}
    }

    /**
     * Replaces the shown image without setting change, so save() writes it only if a pick or clear
     * also flagged a change.
     */
    public void setUserImage(BufferedImage img) 
    {
	this.img = img;
	repaint();
    }

    void save() 
    {
        FileOutputStream fout = null;
        try 
        {
            if (change)
            {
                if (img != null) 
                {
                    String path = "";
                    String osname = System.getProperty("os.name");          
                    // On Windows the folder sits under My Documents, elsewhere directly under the
                    // home directory; a missing folder makes the FileOutputStream throw, and the
                    // outer catch reports it.
                    if (osname.trim().startsWith("Windows")) 
                    {
                        path = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
                    } 
                    else 
                    {
                        path = System.getProperty("user.home") + File.separator + "OMessenger";
                    }
                    
                    // Only the last extension is replaced, so photo.v2.jpg becomes photo.v2.bmp,
                    // and a name with no dot simply gains .bmp.
                    int dotPos = fileName.lastIndexOf(".");
                    String fname = dotPos >= 0 ? fileName.substring(0, dotPos) : fileName;
                    fname += ".bmp";
                    
                    // Drawing into a TYPE_INT_RGB buffer gives the BMP writer a three-channel
                    // image with no alpha.
                    BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    Graphics2D big = bi.createGraphics();
                    big.drawImage(img, 0, 0, null);
                    fout = new FileOutputStream(path + File.separator + fname);
                    ImageIO.write(bi, "bmp", fout);

                    fout.close();
                    
                    try
                    {
                        // The previously stored file is deleted only when its name differs from
                        // the new one, since a same-name write has just overwritten it.
                        String fileName = Setting._pref.get("Photo", "");
                        if(!fileName.trim().equals("") && !fileName.equals(fname))
                        {
                            File file = new File(path + File.separator + fileName);
                            file.delete();
                        }
                    }
                    catch(Exception e)
                    {
                        
                    }
                    
                    Setting._pref.put("Photo", fname);
                    
                    if(GlobalVar.lspro)
                    {
                        // The server key is trimmed and prefixed with K before SendPhoto.
                        new SplitProcess(accessMain).SendPhoto("K"+accessMain.getLSObject().Server_Key.trim(), true);
                    }
                } 
                else 
                {
                    //Code to delete image files--------------------------------
                    
                    String fileName = Setting._pref.get("Photo", "");
                    // With no photo recorded there is no file to delete, but the preference is
                    // still reset and the clear is still sent.
                    if(!fileName.trim().equals(""))
                    {
                        try
                        {
                            String path = "";
                            String osname = System.getProperty("os.name");
                            if (osname.trim().startsWith("Windows")) 
                            {
                                path = System.getProperty("user.home")+ File.separator + "My Documents" + File.separator + "OMessenger";
                            }
                            else 
                            {
                                path = System.getProperty("user.home")+ File.separator + "OMessenger";
                            }
                            File file = new File(path + File.separator + fileName);
                            file.delete();
                        }
                        catch(Exception e)
                        {
                            
                        }
                    }
                    
                    Setting._pref.put("Photo", "");
                    
                    if(GlobalVar.lspro)
                    {
                        // Sends a one-character command built from 0xad, with an empty second
                        // argument, as the clear notice.
                        char ch=0xad;
                        String cmd = String.valueOf(ch);
                        new SendMsg(accessMain).Pack(5, "", cmd, false, true, false);
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally
        {
            // The main window's photo is refreshed whenever change was set, even if writing threw.
            if(change)
            {
                accessMain.SetUserPhoto();
            }
            try
            {
                fout.close();
            }
            catch(Exception e)
            {
                
            }
        }
    }
}

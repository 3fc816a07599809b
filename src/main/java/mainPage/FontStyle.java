/*
 * Builds the emotion and font buttons for one group chat, identified by key, and wires their mouse
 * listeners. The emotion button opens, or shows again, the emotion window held by the GroupForm
 * stored under key in GlobalVar.GChat. The font button opens a FontDialogBox placed relative to
 * that form. When msg_id is 3 the buttons keep their borders and default cursor. For any other
 * msg_id the border appears only while the pointer is over a button, and the cursor becomes a
 * hand.
 */
package mainPage;

import emotions.EmotionWin;

import fontDialog.FontDialogBox;

import groupChat.GroupForm;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class FontStyle {
	protected JButton emotion;
	protected JButton fontBox;
	String key;
	int msg_id;
	private MainInterface accessMain;
	public FontStyle(String key,int msg_id,MainInterface access){
		this.key=key;
		this.msg_id=msg_id;
		this.accessMain=access;
	    	ImageIcon im2 = new ImageIcon(getClass().getResource("/Image/smile.png"));
	    	ImageIcon im4 = new ImageIcon(getClass().getResource("/Image/fontblank.gif"));
			emotion=new JButton(im2);
			emotion.setToolTipText("Emotions");
			// The listener fields are initialized before the constructor body runs, so they are
			// already set when they are attached here.
			emotion.addMouseListener(emotionListener);
			fontBox =new JButton(im4);
			fontBox.setToolTipText("Font");
			fontBox.addMouseListener(fontListener);
			if(msg_id!=3){
				emotion.setBorderPainted(false);
				fontBox.setBorderPainted(false);
			}
			
	}
	MouseListener emotionListener=new MouseAdapter() {
		 public void mouseClicked(MouseEvent me) {
			if(emotion.isEnabled()) {
	       	 EmotionWin smiley_obj = null;
			 int pos=0;
			 int yPos= emotion.getLocationOnScreen().y-180;
			 GroupForm obj=GlobalVar.GChat.get(key);
			 smiley_obj=obj.smiley_obj;
			 // With flag 0 the window is created at the button's position (pos is 0). Otherwise
			 // the existing dialog is moved to 180 px above the button, sized 220×180, and brought
			 // to the front.
			 if(smiley_obj.flag==0)
			 smiley_obj.EmotionWindow(msg_id,key.trim(),emotion.getLocationOnScreen().x,emotion.getLocationOnScreen().y+pos);
			 else{
				 try{
					  smiley_obj.emotionDialog.setBounds(emotion.getLocationOnScreen().x,yPos,220,180);
					  smiley_obj.emotionDialog.setVisible(true);
					  smiley_obj.emotionDialog.toFront();  
				  }catch(Exception e){}
			 }
			}
		 }
		 public void mouseExited(MouseEvent me) { 
		       // Restores the border state that the constructor set.
		       emotion.setBorderPainted(msg_id==3);
		       if(msg_id!=3)
		       emotion.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  	  } 
	  	  public void mouseEntered(MouseEvent me){
	  		emotion.setBorderPainted(true);
	  		 if(msg_id!=3)
			   emotion.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		   } 
		};
		MouseListener fontListener=new MouseAdapter() {
			  public void mouseExited(MouseEvent me) { 
				  fontBox.setBorderPainted(msg_id==3);
				  if(msg_id!=3)
					  fontBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		  	  }
		      // The font dialog opens on press, not on click, unlike the emotion button.
		      public void mousePressed(MouseEvent me) {
		    	if(fontBox.isEnabled()) {
		    	FontDialogBox fontobj=null;
		       	GroupForm obj=GlobalVar.GChat.get(key);
				fontobj=new FontDialogBox(obj.f, "", key, "", "","",accessMain);
				// Places the 440×430 dialog 100 px right of and 100 px above the form's on-screen
				// corner.
				fontobj.setBounds(obj.f.getLocationOnScreen().x+100,obj.f.getLocationOnScreen().y-100, 440, 430);
				fontobj.setResizable(false);
				fontobj.setVisible(true);
		    	}
		       }
		      public void mouseEntered(MouseEvent me){
		    	  fontBox.setBorderPainted(true);
		    	  if(msg_id!=3){
		    		  fontBox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		    	  }
			   } 
		     };  
}

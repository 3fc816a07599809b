/*
 * Builds an undecorated popup of 48 emoticon images and turns a picked emoticon into a text code
 * for a chat, group or mail form. The constructor loads each image into a label and gives it a
 * short text code (its component name) and a tooltip; img and smiley share indices, so code i
 * always pairs with image i. EmotionWindow stores which form opened the popup and where, lays the
 * labels out in six rows of eight and shows the dialog above that point. The shared mouse listener
 * outlines a label on hover, sends the clicked code to the form found by key in GlobalVar, then
 * hides the popup, which also hides when it loses focus. setSmiley works the other way, replacing
 * each code found in a StyledDocument with its icon.
 */
package emotions;

import editor.ChatFrame;
import editor.frmMail;

import groupChat.GroupForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import mainPage.GlobalVar;

public class EmotionWin implements WindowFocusListener{
    /**
     * Parallel to img: smiley[i] shows img[i], and its name is the text code that mouseClicked
     * sends and setSmiley searches for.
     */
    JLabel[] smiley = new JLabel[48];
    /**
     * Set to 1 at the end of EmotionWindow, outside its try, so it becomes 1 even if building the
     * dialog failed; nothing shown here sets it back.
     */
    public int flag=0;
    ImageIcon[] img = new ImageIcon[48];
    public JDialog emotionDialog;
    /**
     * panel3 is the outer six-row grid; the other six panels are its rows, each holding eight
     * labels.
     */
    JPanel panel,panel1,panel2,panel3,panel4,panel5,panel6;
    String key;
    /**
     * id picks the receiving form in mouseClicked (0 chat, 1 group, 2 mail), key is the lookup key
     * in the GlobalVar maps, and x,y is the anchor point for the popup.
     */
    int x,y,id;
    /**
     * Only creates images and labels; adding them to panels, attaching the mouse listener and
     * showing the dialog all wait for EmotionWindow.
     */
    public EmotionWin()
    {
        emotionDialog = new JDialog();
        ImageIcon iconImg = new ImageIcon(getClass().getResource("/smileys/"+"dialog.png"));
        emotionDialog.setIconImage(iconImg.getImage());
        panel = new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
        panel.setBackground(Color.white);
        panel1=  new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
        panel1.setBackground(Color.white);
        panel2=  new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
        panel2.setBackground(Color.white);
        // With zero columns GridLayout derives the column count from the child count, so the six
        // row panels stack one per row.
        panel3 =  new JPanel( new GridLayout( 6, 0 ) );
        panel3.setBackground(Color.white);
        panel4= new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
        panel4.setBackground(Color.white);
        panel5= new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
        panel5.setBackground(Color.white);
        panel6= new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );
        panel6.setBackground(Color.white);
        img[0]=new ImageIcon(getClass().getResource("/smileys/"+"smile.gif"));
        img[1]=new ImageIcon(getClass().getResource("/smileys/"+"veryhappy.gif"));
        img[2]=new ImageIcon(getClass().getResource("/smileys/"+"Baring_teeth.gif"));
        img[3]=new ImageIcon(getClass().getResource("/smileys/"+"winking.gif"));
        img[4]=new ImageIcon(getClass().getResource("/smileys/"+"shocked.gif"));
        img[5]=new ImageIcon(getClass().getResource("/smileys/"+"omg.gif"));
        img[6]=new ImageIcon(getClass().getResource("/smileys/"+"tonque-out.gif"));
        img[7]=new ImageIcon(getClass().getResource("/smileys/"+"nerd.gif"));
        img[8]=new ImageIcon(getClass().getResource("/smileys/"+"Angry.gif"));
        img[9]=new ImageIcon(getClass().getResource("/smileys/"+"Ashamed.gif"));
        img[10]=new ImageIcon(getClass().getResource("/smileys/"+"I-dont-know.gif"));
        img[11]=new ImageIcon(getClass().getResource("/smileys/"+"confused.gif"));
        img[12]=new ImageIcon(getClass().getResource("/smileys/"+"crying.gif"));
        img[13]=new ImageIcon(getClass().getResource("/smileys/"+"sad.gif"));
        img[14]=new ImageIcon(getClass().getResource("/smileys/"+"Dont_tell_anyone.gif"));
        img[15]=new ImageIcon(getClass().getResource("/smileys/"+"Bye.gif"));
        img[16]=new ImageIcon(getClass().getResource("/smileys/"+"Thinking.gif"));
        img[17]=new ImageIcon(getClass().getResource("/smileys/"+"sorry.gif"));
        img[18]=new ImageIcon(getClass().getResource("/smileys/"+"Sleepy.gif"));
        img[19]=new ImageIcon(getClass().getResource("/smileys/"+"sick.gif"));
        img[20]=new ImageIcon(getClass().getResource("/smileys/"+"cool.gif"));
        img[21]=new ImageIcon(getClass().getResource("/smileys/"+"angel.gif"));
        img[22]=new ImageIcon(getClass().getResource("/smileys/"+"devil.gif"));
        img[23]=new ImageIcon(getClass().getResource("/smileys/"+"party.gif"));
        img[24]=new ImageIcon(getClass().getResource("/smileys/"+"whistle.gif"));
        img[25]=new ImageIcon(getClass().getResource("/smileys/"+"brb.gif"));
        img[26]=new ImageIcon(getClass().getResource("/smileys/"+"secret.gif"));
        img[27]=new ImageIcon(getClass().getResource("/smileys/"+"headache.gif"));
        img[28]=new ImageIcon(getClass().getResource("/smileys/"+"Gift.gif"));
        img[29]=new ImageIcon(getClass().getResource("/smileys/"+"Birthday_cake.gif"));
        img[30]=new ImageIcon(getClass().getResource("/smileys/"+"Heart.gif"));
        img[31]=new ImageIcon(getClass().getResource("/smileys/"+"Broken_heart.gif"));
        img[32]=new ImageIcon(getClass().getResource("/smileys/"+"Star.gif"));
        img[33]=new ImageIcon(getClass().getResource("/smileys/"+"clock.gif"));
        img[34]=new ImageIcon(getClass().getResource("/smileys/"+"Coffee.gif"));
        img[35]=new ImageIcon(getClass().getResource("/smileys/"+"food.gif"));
        img[36]=new ImageIcon(getClass().getResource("/smileys/"+"Money.gif"));
        img[37]=new ImageIcon(getClass().getResource("/smileys/"+"Clapping_hands.gif"));
        img[38]=new ImageIcon(getClass().getResource("/smileys/"+"Fingerscrossed.gif"));
        img[39]=new ImageIcon(getClass().getResource("/smileys/"+"Snail.gif"));
        img[40]=new ImageIcon(getClass().getResource("/smileys/"+"Rose.gif"));
        img[41]=new ImageIcon(getClass().getResource("/smileys/"+"Wilted_rose.gif"));
        img[42]=new ImageIcon(getClass().getResource("/smileys/"+"play.gif"));
        img[43]=new ImageIcon(getClass().getResource("/smileys/"+"idea.gif"));
        img[44]=new ImageIcon(getClass().getResource("/smileys/"+"Beer.gif"));
        img[45]=new ImageIcon(getClass().getResource("/smileys/"+"phone.gif"));
        img[46]=new ImageIcon(getClass().getResource("/smileys/"+"Thumbs_up.gif"));
        img[47]=new ImageIcon(getClass().getResource("/smileys/"+"Thumbs_down.gif"));
        for(int i=0;i<48;i++)
        {
            // The 4-pixel empty border gives each icon padding, and mouseExited restores this same
            // border.
            smiley[i] = new JLabel(img[i]);
            smiley[i].setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
        }
        // The name is the code inserted into message text; mouse handlers match names ignoring
        // case, while setSmiley matches them exactly.
        smiley[0].setName(":)");
        smiley[0].setToolTipText("Smile");
        smiley[1].setToolTipText("Very Happy");
        smiley[1].setName("(VH)");
        smiley[2].setToolTipText("Baring Teeth");
        smiley[2].setName("(BT)");
        smiley[3].setToolTipText("Winking");
        smiley[3].setName("(WK)");
        smiley[4].setToolTipText("Shocked");
        smiley[4].setName("(SH)");
        smiley[5].setToolTipText("OMG");
        smiley[5].setName("-t)");
        smiley[6].setToolTipText("Tongue out");
        smiley[6].setName(":p");
        smiley[7].setToolTipText("Nerd");
        smiley[7].setName(":w)");
        smiley[8].setToolTipText("Angry");
        smiley[8].setName("(AN)");
        smiley[9].setToolTipText("Ashamed");
        smiley[9].setName("(AH)");
        smiley[10].setToolTipText("I don't know");
        smiley[10].setName(":^)");
        smiley[11].setToolTipText("Confused");
        smiley[11].setName(":-s");
        smiley[12].setToolTipText("Crying");
        smiley[12].setName(":')");
        smiley[13].setToolTipText("Sad");
        smiley[13].setName(":(");
        smiley[14].setToolTipText("Don't tell everyone");
        smiley[14].setName(":-#");
        smiley[15].setToolTipText("Bye");
        smiley[15].setName("(B)");
        smiley[16].setToolTipText("Thinking");
        smiley[16].setName("*-)");
        smiley[17].setToolTipText("Sorry");
        smiley[17].setName(":s)");
        smiley[18].setToolTipText("Sleepy");
        smiley[18].setName("|-)");
        smiley[19].setToolTipText("Sick");
        smiley[19].setName("+o(");
        smiley[20].setToolTipText("Cool");
        smiley[20].setName("(C)");
        smiley[21].setToolTipText("Angel");
        smiley[21].setName("-c)");
        smiley[22].setToolTipText("Devil");
        smiley[22].setName("(D)");
        smiley[23].setToolTipText("Party");
        smiley[23].setName(":o)");
        smiley[24].setToolTipText("Whistle");
        smiley[24].setName(";w)");
        smiley[25].setToolTipText("brb");
        smiley[25].setName("(BRB)");
        smiley[26].setToolTipText("Secret Telling");
        smiley[26].setName(":-*");
        smiley[27].setToolTipText("Headache");
        smiley[27].setName("-h)");
        smiley[28].setToolTipText("Gift");
        smiley[28].setName("(GF)");
        smiley[29].setToolTipText("Birthday Cake");
        smiley[29].setName("(^)");
        smiley[30].setToolTipText("Heart");
        smiley[30].setName("(L)");
        smiley[31].setToolTipText("Broken Heart");
        smiley[31].setName("(U)");
        smiley[32].setToolTipText("Star");
        smiley[32].setName("(*)");
        smiley[33].setToolTipText("Clock");
        smiley[33].setName("(O)");
        smiley[34].setToolTipText("Coffee");
        smiley[34].setName("(CF)");
        smiley[35].setToolTipText("Food");
        smiley[35].setName("(PL)");
        smiley[36].setToolTipText("Money");
        smiley[36].setName("($)");
        smiley[37].setToolTipText("Clapping Hands");
        smiley[37].setName("(H5)");
        smiley[38].setToolTipText("FingersCrossed");
        smiley[38].setName("(YN)");
        smiley[39].setToolTipText("Snail");
        smiley[39].setName("(SN)");
        smiley[40].setToolTipText("Rose");
        smiley[40].setName("(F)");
        smiley[41].setToolTipText("Wilted Rose");
        smiley[41].setName("(W)");
        smiley[42].setToolTipText("Play");
        smiley[42].setName("(SO)");
        smiley[43].setToolTipText("Idea");
        smiley[43].setName("-i)");
        smiley[44].setToolTipText("Beer");
        smiley[44].setName("(BR)");
        smiley[45].setToolTipText("Phone");
        smiley[45].setName("(P)");
        smiley[46].setToolTipText("Thumbs Up");
        smiley[46].setName("(Y)");
        smiley[47].setToolTipText("Thumbs Down");
        smiley[47].setName("(N)");
    }
    /**
     * Registered at the end of EmotionWindow, so clicking anywhere outside the popup hides it.
     */
    public void windowLostFocus(WindowEvent we){

       setVisibility();
    }
    public void windowGainedFocus(WindowEvent we){

    }
    /**
     * One listener instance serves all 48 labels; each handler finds the label's index by
     * comparing the event component's trimmed name with each label's name.
     */
    MouseListener mlistern = new MouseListener()
    {
        public void mouseEntered(MouseEvent me)
        {
            Component com = me.getComponent();        
            // Any exception from the lookup or drawing is swallowed, so a hover that can't draw
            // the outline just does nothing.
            try
            {
                 for(int i=0;i<48;i++)
                {
                   
                    if(com.getName().trim().equalsIgnoreCase(smiley[i].getName().trim()))
                    {
                        // Draws straight onto the label's current graphics, so the outline is not
                        // kept; the next repaint of the label erases it.
                        Graphics g = smiley[i].getGraphics();
                        g.setColor(Color.black);
                        // A 20x20 rounded box starting 2 pixels in, drawn inside the 4-pixel
                        // padding around the icon.
                        g.drawRoundRect(2, 2, 19, 19, 5, 5);
                        smiley[i].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        break;
                    }
                }
                                                       
            }catch(Exception e){}
        }
        public void mouseReleased(MouseEvent me){}
        public void mousePressed(MouseEvent me){}
        // Sends the code of the clicked label to the form chosen by id, then always hides the
        // popup, even if no label matched.
        public void mouseClicked(MouseEvent me)
        {
            Component com = me.getComponent();
            
            for(int i=0;i<48;i++)
            {
                if(com.getName().trim().equalsIgnoreCase(smiley[i].getName().trim()))
                {
                                        
                    // There is no default branch, so an id other than 0, 1 or 2 sends nothing and
                    // only hides the popup.
                    switch(id){
                        case 0:{
                            // FormObj is keyed by the trimmed key; case 2 checks the value with
                            // instanceof because the same map holds mail forms too.
                            ChatFrame obj=(ChatFrame)GlobalVar.FormObj.get(key.trim());
                             obj.setSmiley(smiley[i].getName().trim());
                        }break;
                        case 1:{
                            GroupForm obj1=GlobalVar.GChat.get(key.trim());
                           // Group forms come from a separate map, GChat, and also receive the key
                           // as passed to EmotionWindow, untrimmed.
                           obj1.setSmiley(smiley[i].getName().trim(), key);
                        }break;
                        case 2:{
                            Object o=GlobalVar.FormObj.get(key.trim());
                            if(o instanceof frmMail){
                                frmMail obj2=(frmMail)o;
                                obj2.setSmiley(smiley[i].getName().trim());
                            }
                        }
                    }
                    // Stops at the first match; codes are distinct, so at most one label can
                    // match.
                    break;
                }
            }
            setVisibility();
            
        }
        // Setting a new border object makes Swing repaint the label, which clears the outline
        // drawn in mouseEntered; the cursor goes back to the default.
        public void mouseExited(MouseEvent me)
        {
            Component com = me.getComponent();
            for(int i=0;i<48;i++)
                {
                if(com.getName().trim().equalsIgnoreCase(smiley[i].getName().trim()))
                {
                    Border line = BorderFactory.createEmptyBorder( 4, 4, 4, 4 );
                    smiley[i].setBorder(line);
                    smiley[i].setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    break;
                }
            }
                
        }
    };
    /**
     * Must be called before the popup appears; the fields stored first are what mouseClicked reads
     * later to route the chosen code.
     */
    public void EmotionWindow(int id,String key,int x,int y)
    {
        this.x=x;
        this.y=y;
        this.key=key;
        this.id=id;
                try
                {
                    // Labels 0 to 7 form the top row, and the rows are added to panel3 below in
                    // index order, so the grid reads left to right, top to bottom, by index.
                    for(int i=0;i<8;i++)
                    {
                        smiley[i].setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
                       // Each call adds mlistern to every label again; nothing here removes
                       // listeners.
                       smiley[i].addMouseListener(mlistern);
                       panel.add(smiley[i]);
                    }
                    for(int i=8;i<16;i++)
                    {
                        smiley[i].setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
                        smiley[i].addMouseListener(mlistern);
                        panel1.add(smiley[i]);
                    }
                    for(int i=16;i<24;i++)
                    {
                        smiley[i].setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
                        smiley[i].addMouseListener(mlistern);
                        panel2.add(smiley[i]);
                    }
                    for(int i=24;i<32;i++)
                    {
                        smiley[i].setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
                        smiley[i].addMouseListener(mlistern);
                        panel4.add(smiley[i]);
                    }
                    for(int i=32;i<40;i++)
                    {
                        smiley[i].setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
                        smiley[i].addMouseListener(mlistern);
                        panel5.add(smiley[i]);
                    }
                    for(int i=40;i<48;i++)
                    {
                        smiley[i].setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
                        smiley[i].addMouseListener(mlistern);
                        panel6.add(smiley[i]);
                    }
                    // The lowered etched border is the popup's only visible edge, because the
                    // dialog is undecorated.
                    panel3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                    panel3.add(panel);
                    panel3.add(panel1);
                    panel3.add(panel2);
                    panel3.add(panel4);
                    panel3.add(panel5);
                    panel3.add(panel6);

                    emotionDialog.setBackground(Color.white);                
                    emotionDialog.getContentPane().add(panel3);
                    // Swing allows setUndecorated only while the dialog is not displayable, so it
                    // comes before setVisible.
                    emotionDialog.setUndecorated( true );
                    // The 215x180 dialog has its bottom edge at y, so it opens above the anchor:
                    // for x=100, y=500 its top-left corner is (100, 320).
                    emotionDialog.setBounds(x, y-180, 215, 180);
                    // Turning always-on-top on, showing, then turning it off brings the popup to
                    // the front once without keeping it above other windows.
                    emotionDialog.setAlwaysOnTop(true);
                    emotionDialog.setVisible( true );
                    emotionDialog.setAlwaysOnTop(false);
                    // Added after the dialog is shown; from then on losing focus calls
                    // setVisibility.
                    emotionDialog.addWindowFocusListener(this);
                }
                catch(Exception e){}
        // Set even when the try block above threw and its exception was ignored.
        flag=1;

    }
    /**
     * Only hides the dialog and does not dispose it, so its components and listeners stay in place
     * for the next showing.
     */
    public void setVisibility()
    {
        try
        {
            emotionDialog.setVisible(false);
        }catch(Exception e){}
    }
    /**
     * Edits std in place and returns the same object. For each code in index order it keeps
     * finding the first remaining occurrence and swaps it for a one-character space run carrying
     * the icon. For example "hi :) x" becomes "hi " plus the icon space plus " x", seven
     * characters instead of eight. Because the code is gone after each swap, searching from 0
     * again cannot loop on it forever.
     */
    public StyledDocument setSmiley(StyledDocument std){
     
        String content;
        try{
            // Any failure here is caught by the outer handler, and the document comes back
            // unchanged.
            content=std.getText(0,std.getLength());
            // Codes are replaced in index order, so a code that occurs inside a later code's text
            // would be replaced first.
            for(int i=0;i<=47;i++){
                String smile=smiley[i].getName().trim();
                int pos;
                // Never moves forward, so each search starts from the beginning of the refreshed
                // content.
                int position=0;
                try{
                    while((pos=content.indexOf(smile,position))!=-1){
                        SimpleAttributeSet attribute=new SimpleAttributeSet();
                        StyleConstants.setIcon(attribute, this.img[i]);
                        std.remove(pos,smile.length());
                        // The icon attribute makes this single space render as the emoticon image.
                        std.insertString(pos, " ", attribute);
                        try{
                            // If the same code comes right after the icon, a plain space is put
                            // between them. For ":):)", the first swap leaves icon-space followed
                            // by ":)", a space is inserted, and the next pass swaps the second
                            // code. If fewer than smile.length() characters follow, getText
                            // throws, the exception is ignored and nothing is inserted.
                            String str=std.getText(pos+1,smile.length());
                            if(str.trim().equals(smile.trim()))
                            {
                                std.insertString(pos+1," ", null);
                            }
                            else if(smile.trim().equals(":-)"))
                            {
                                String tmp=std.getText(pos+1,2);
                                if(tmp.trim().equals(":)"))
                                    std.insertString(pos+1," ", null);
                            }
                        }catch(Exception e){
                        }
                        // Reread after every change because removing and inserting text shifted
                        // the offsets of everything after pos.
                        content=std.getText(0,std.getLength());
                    }
                }catch(Exception e){}
            }
           
       }catch(Exception e){}
        // An exception inside one code's loop skips the rest of that code only, and the next code
        // is still processed.
        return std;

    }
    
}

/*
 * Runs a Swing compose window for three kinds of outgoing message, chosen by the id argument: 3
 * gives a mail form with a subject and a priority toggle, 2 an announcement form with an
 * auto-close seconds row, and any other value an offline-message form. The constructor fills the
 * recipient field from its arguments or from the tree node in GlobalVar.propertyname. The To..
 * popup, the AnnounceTree selector and setNames then keep addressBar and the user_host_ vector in
 * step. A toolbar edits the JTextPane in place: bullets, numbering, indent and alignment, with
 * public methods that insert text or apply attributes at the caret. Send passes the body,
 * recipients and attachment list to a sender chosen by id and GlobalVar.SERVER_ID, stores that
 * sender in the static announ_obj table under this form's key, and hides the window. Cancel,
 * Escape and closing remove the key from GlobalVar.FormObj.
 */
package editor;

import Filter.lsproFilter;

import announcement.AnnounceTree;
import announcement.SendLocalAnnouncement;

import emotions.EmotionWin;

import fontDialog.FontDialogBox;

import groupUser.SendLocalGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;

import mail.SendLocalMail;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import offLine.OfflineMessage;

import talraVex.PresetPopup;

import serviceTool.SendAnnounce;
import serviceTool.SendMail;

import settings.GroupUser;
import settings.LockForm;
import settings.Setting;

@SuppressWarnings("serial")
public class frmMail extends JFrame {
    /**
     * Emotion picker kept for the life of the form; its flag field tells emotionMouseClicked
     * whether to open it for the first time or reshow its existing dialog.
     */
    EmotionWin smiley_obj;
    /**
     * key identifies this form: it is passed to every helper window, used as the announ_obj key,
     * and removed from GlobalVar.FormObj on cancel or close. time is fixed once in the constructor
     * and passed to the announcement senders.
     */
    private java.lang.String key, time;
    FontDialogBox fontobj;
    /**
     * Captured when the form is built, so the send timestamp, the generated file name and the log
     * file date all reflect when the window opened, not when Send was pressed.
     */
    Date dateobj = new Date();
    /**
     * flag starts true and is set true again by "All Users" and "Selected Users"; while it is
     * true, the next group pick replaces the address text, and after that picks are appended.
     * status true marks the status-change variant, which hides attachments and disables the To..
     * popup.
     */
    private boolean flag = true, status;
    /**
     * user@host strings for recipients resolved from tree nodes; cleared whenever the address text
     * is replaced as a whole, so it only describes the current recipients.
     */
    public Vector user_host_;
    /**
     * Recipient selection tree, created on the first "Selected Users" pick and later only reshown;
     * every close path hides its frame when it exists.
     */
    public AnnounceTree treeView;
    /**
     * Form kind: 3 mail, 2 announcement, anything else offline message; both the constructor and
     * sendActionPerformed branch on it.
     */
    int id;
    /**
     * Static, so it is shared by every open form; it maps a form key to the sender object most
     * recently created for it, and a second send from the same key replaces the entry.
     */
    public static Hashtable announ_obj = new Hashtable();
    private MainInterface accessMain;

    public frmMail(int an_flag, boolean new_mail, String fwdsubject, StyledDocument sdoc, String fwdfile,
            String mailAddress, String key, int id, String names, boolean status, String user_host,
            MainInterface accessMain) {
        this.key = key;
        this.id = id;
        this.accessMain = accessMain;
        this.status = status;
        smiley_obj = new EmotionWin();
        user_host_ = new Vector();
        // user_host must be non-null here; an empty string means no preset host, otherwise it
        // becomes the first entry of user_host_.
        if (!user_host.equals(""))
            user_host_.add(user_host);
        time = new SimpleDateFormat("hh:mm:ss a").format(dateobj);
        // Must run before anything below, because every widget field stays null until
        // initComponents creates it.
        initComponents();
        /**
         * Created for Priority
         */
        priority.setName("L");// for low priority
        // The button's component name holds the priority state, "L" or "H", and it is read when a
        // mail is sent; the button is hidden except in the mail form.
        priority.setVisible(false);
        if (id == 3) {
            priority.setVisible(true);
            // Mail keeps the subject row but hides the auto-close row, which only applies to
            // announcements.
            jPanel6.setVisible(false);
            setTitle("MAIL - OMessenger");
            ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/Mail/mail_write.png"));
            setIconImage(frameImg.getImage());
            subject.requestFocus();
        } else if (id == 2) {
            // Announcements hide the subject row and shrink the header from 60 to 30 pixels, since
            // only the To row is left.
            jPanel7.setVisible(false);
            jPanel1.setPreferredSize(new Dimension(400, 30));
            setTitle("Announcement - OMessenger");
            ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/sound.png"));
            setIconImage(frameImg.getImage());
            pane.requestFocus();
        } else {
            // Offline messages hide both the auto-close row and the subject row, and the header
            // shrinks to the single To row.
            jPanel6.setVisible(false);
            jPanel7.setVisible(false);
            jPanel1.setPreferredSize(new Dimension(400, 30));
            setTitle("Offline Message - OMessenger");
            ImageIcon frameImg = new ImageIcon(getClass().getResource("/Image/Instant.gif"));
            setIconImage(frameImg.getImage());
            pane.requestFocus();
        }
        // for preferences
        if (LockForm.pref.getBoolean("file", false)) {
            file.setEnabled(false);
        }
        // Second pass over id, now filling recipients and content after the layout is fixed.
        if (id == 3) {
            // A mail with new_mail set is prefilled from the arguments; mailAddress must be
            // non-null because it is trimmed below.
            if (new_mail) {
                addressBar.setText(mailAddress);
                subject.setText(fwdsubject);
                if (sdoc != null)
                    pane.setStyledDocument(sdoc);
                // setting focus on Body of mail if mail adress is specified
                if (!mailAddress.trim().equals("")) {
                    pane.setCaretPosition(0);
                    pane.requestFocus();
                } else {
                    addressBar.requestFocus();
                }
                filePath.setText(fwdfile);
            } else {
                // an_flag 0 takes the recipient from the selected tree node via setAddressBar; any
                // other value addresses the mail to "All Users".
                if (an_flag == 0)
                    setAddressBar();
                else
                    addressBar.setText("All Users");
            }
        } else {
            // For announcements and offline messages a nonzero an_flag uses the given names,
            // document and attachment; fwdfile must be non-null, and a name such as "a.txt"
            // becomes GlobalVar.ReceivefilePath plus the separator plus "a.txt".
            if (an_flag == 0) {
                setAddressBar();
            } else {
                addressBar.setText(names);
                if (sdoc != null)
                    pane.setStyledDocument(sdoc);
                if (!fwdfile.equals(""))
                    filePath.setText(GlobalVar.ReceivefilePath + File.separator + fwdfile);
            }
        }
        Random r = new Random();
        // The window is shifted up and left by a random 0 to just under 100 pixels so several open
        // forms do not stack exactly; for example dval 37.8 truncates to 37, placing the window at
        // x 163, y 213.
        double dval = r.nextDouble() * 100;
        if (!status)
            setBounds(200 - (int) dval, 250 - (int) dval, 600, 400);
        else {
            // The status variant hides the attachment row and re-parents the Send/Cancel panel
            // jPanel4 into jPanel2's south slot, right-aligned, so the buttons stay visible; the
            // To button is drawn flat because its popup is disabled when status is true.
            jPanel3.setVisible(false);
            jPanel2.add(jPanel4, BorderLayout.SOUTH);
            jPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT));
            file.setVisible(false);
            To.setFocusPainted(false);// To button
            To.setBorder(null);
            To.setBorderPainted(false);
            To.setContentAreaFilled(false);
            setTitle("Send Message on Status Change - OMessenger");
            setBounds(200 - (int) dval, 250 - (int) dval, 550, 350);
        }
        /**********************for Escape to close**************************/
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // The binding uses WHEN_IN_FOCUSED_WINDOW so Escape works wherever focus is inside the
        // window; the action repeats what Cancel does.
        cancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "escape");
        cancel.getActionMap().put("escape", new AbstractAction("escape") {
            public void actionPerformed(ActionEvent ae) {
                if (treeView != null)
                    treeView.frame.setVisible(false);
                setVisible(false);
                GlobalVar.FormObj.remove(key);
            }
        });
        // The window is shown only after the bounds and layout changes above, so it never appears
        // at the packed size first.
        setVisible(true);
    }

    /**
     * Creates every widget and then assembles jPanel1 (To row jPanel5 and subject row jPanel7) at
     * the top, jPanel2 in the centre (toolbar, editor, attachment row jPanel3 holding the button
     * panel jPanel4), and the auto-close row jPanel6 at the bottom. All fields are created first
     * because the listeners and later layout calls refer to them.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel5 = new JPanel();
        To = new JButton();
        addressBar = new JTextField();
        jPanel7 = new JPanel();
        jLabel3 = new JLabel();
        subject = new JTextField();
        jPanel2 = new JPanel();
        jToolBar1 = new JToolBar();
        emotion = new JButton();
        PresetMsg = new JButton();
        font = new JButton();
        Bullet = new JButton();
        NumBullet = new JButton();
        LIndent = new JButton();
        RIndent = new JButton();
        AlignLeft = new JButton();
        AlignRight = new JButton();
        AlignJustify = new JButton();
        priority = new JButton();
        jScrollPane1 = new JScrollPane();
        pane = new JTextPane();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        filePath = new JTextField();
        jPanel4 = new JPanel();
        file = new JButton();
        send = new JButton();
        cancel = new JButton();
        jPanel6 = new JPanel();
        sec_check = new JCheckBox();
        jLabel1 = new JLabel();
        second = new JTextField();
        jLabel4 = new JLabel();
        // Closing the window goes through formWindowClosing; the frame keeps JFrame's default
        // hide-on-close behaviour, so the window is hidden, not disposed.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        // Sixty pixels fits the To and subject rows; the constructor lowers this to 30 when the
        // subject row is hidden.
        jPanel1.setPreferredSize(new Dimension(400, 60));
        jPanel1.setLayout(new BorderLayout(0, 3));
        jPanel5.setLayout(new GridBagLayout());
        To.setText("To..");
        To.setMinimumSize(new Dimension(60, 23));
        To.setPreferredSize(new Dimension(60, 23));
        To.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ToMouseClicked(evt);
            }
        });
        // In both header rows the left widget keeps its fixed 60-pixel width and the text field
        // takes all extra width through weightx 1.0 and fill BOTH.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel5.add(To, gridBagConstraints);
        addressBar.setPreferredSize(new Dimension(59, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        jPanel5.add(addressBar, gridBagConstraints);
        jPanel1.add(jPanel5, BorderLayout.NORTH);
        jPanel7.setLayout(new GridBagLayout());
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Subject");
        jLabel3.setMinimumSize(new Dimension(60, 23));
        jLabel3.setPreferredSize(new Dimension(60, 23));
        jPanel7.add(jLabel3, new GridBagConstraints());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel7.add(subject, gridBagConstraints);
        jPanel1.add(jPanel7, BorderLayout.CENTER);
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        jPanel2.setLayout(new BorderLayout());
        jToolBar1.setBorder(BorderFactory.createEtchedBorder());
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        emotion.setIcon(new ImageIcon(getClass().getResource("/Image/smile.png")));
        emotion.setToolTipText("Emotion");
        emotion.setBorderPainted(false);
        emotion.setContentAreaFilled(false);
        // Toolbar buttons are not focusable, so clicking one leaves keyboard focus and the text
        // selection in the editor, which the formatting handlers read. Each button shows its
        // border and fill only while hovered.
        emotion.setFocusable(false);
        emotion.setHorizontalTextPosition(SwingConstants.CENTER);
        emotion.setVerticalTextPosition(SwingConstants.BOTTOM);
        emotion.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                emotionMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                emotionMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                emotionMouseExited(evt);
            }
        });
        jToolBar1.add(emotion);
        PresetMsg.setIcon(new ImageIcon(getClass().getResource("/Image/Preset.gif")));
        PresetMsg.setToolTipText("Preset Messages");
        PresetMsg.setBorderPainted(false);
        PresetMsg.setContentAreaFilled(false);
        PresetMsg.setFocusable(false);
        PresetMsg.setHorizontalTextPosition(SwingConstants.CENTER);
        PresetMsg.setVerticalTextPosition(SwingConstants.BOTTOM);
        PresetMsg.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                PresetMsgMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                PresetMsgMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                PresetMsgMouseExited(evt);
            }
        });
        jToolBar1.add(PresetMsg);
        font.setIcon(new ImageIcon(getClass().getResource("/Image/fontblank.gif")));
        font.setToolTipText("FONT");
        font.setBorderPainted(false);
        font.setContentAreaFilled(false);
        font.setFocusable(false);
        font.setHorizontalTextPosition(SwingConstants.CENTER);
        font.setVerticalTextPosition(SwingConstants.BOTTOM);
        font.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                fontMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                fontMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                fontMouseExited(evt);
            }
        });
        jToolBar1.add(font);
        Bullet.setIcon(new ImageIcon(getClass().getResource("/Image/Mail/para_bul.gif")));
        Bullet.setToolTipText("BULLETS");
        Bullet.setBorderPainted(false);
        Bullet.setContentAreaFilled(false);
        Bullet.setFocusable(false);
        Bullet.setHorizontalTextPosition(SwingConstants.CENTER);
        Bullet.setVerticalTextPosition(SwingConstants.BOTTOM);
        Bullet.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                BulletMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                BulletMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                BulletMouseExited(evt);
            }
        });
        jToolBar1.add(Bullet);
        NumBullet.setIcon(new ImageIcon(getClass().getResource("/Image/Mail/para_num.gif")));
        NumBullet.setToolTipText("NUMBERING");
        NumBullet.setBorderPainted(false);
        NumBullet.setContentAreaFilled(false);
        NumBullet.setFocusable(false);
        NumBullet.setHorizontalTextPosition(SwingConstants.CENTER);
        NumBullet.setVerticalTextPosition(SwingConstants.BOTTOM);
        NumBullet.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                NumBulletMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                NumBulletMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                NumBulletMouseExited(evt);
            }
        });
        jToolBar1.add(NumBullet);
        LIndent.setIcon(new ImageIcon(getClass().getResource("/Image/Mail/LIndent.gif")));
        LIndent.setToolTipText("Increase Indent");
        LIndent.setBorderPainted(false);
        LIndent.setContentAreaFilled(false);
        LIndent.setFocusable(false);
        LIndent.setHorizontalTextPosition(SwingConstants.CENTER);
        LIndent.setVerticalTextPosition(SwingConstants.BOTTOM);
        LIndent.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                LIndentMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                LIndentMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                LIndentMouseExited(evt);
            }
        });
        jToolBar1.add(LIndent);
        RIndent.setIcon(new ImageIcon(getClass().getResource("/Image/Mail/RIndent.gif")));
        RIndent.setToolTipText("Decrease Indent");
        RIndent.setBorderPainted(false);
        RIndent.setContentAreaFilled(false);
        RIndent.setFocusable(false);
        RIndent.setHorizontalTextPosition(SwingConstants.CENTER);
        RIndent.setVerticalTextPosition(SwingConstants.BOTTOM);
        RIndent.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                RIndentMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                RIndentMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                RIndentMouseExited(evt);
            }
        });
        jToolBar1.add(RIndent);
        AlignLeft.setIcon(new ImageIcon(getClass().getResource("/Image/Mail/left.gif")));
        AlignLeft.setToolTipText("LEFT");
        AlignLeft.setBorderPainted(false);
        AlignLeft.setContentAreaFilled(false);
        AlignLeft.setFocusable(false);
        AlignLeft.setHorizontalTextPosition(SwingConstants.CENTER);
        AlignLeft.setVerticalTextPosition(SwingConstants.BOTTOM);
        AlignLeft.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                AlignLeftMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                AlignLeftMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                AlignLeftMouseExited(evt);
            }
        });
        jToolBar1.add(AlignLeft);
        AlignRight.setIcon(new ImageIcon(getClass().getResource("/Image/Mail/right.gif")));
        AlignRight.setToolTipText("RIGHT");
        AlignRight.setBorderPainted(false);
        AlignRight.setContentAreaFilled(false);
        AlignRight.setFocusable(false);
        AlignRight.setHorizontalTextPosition(SwingConstants.CENTER);
        AlignRight.setVerticalTextPosition(SwingConstants.BOTTOM);
        AlignRight.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                AlignRightMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                AlignRightMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                AlignRightMouseExited(evt);
            }
        });
        jToolBar1.add(AlignRight);
        AlignJustify.setIcon(new ImageIcon(getClass().getResource("/Image/Mail/justify.gif")));
        // This button's handler applies centre alignment, which matches the tooltip text.
        AlignJustify.setToolTipText("CENTER");
        AlignJustify.setBorderPainted(false);
        AlignJustify.setContentAreaFilled(false);
        AlignJustify.setFocusable(false);
        AlignJustify.setHorizontalTextPosition(SwingConstants.CENTER);
        AlignJustify.setVerticalTextPosition(SwingConstants.BOTTOM);
        AlignJustify.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                AlignJustifyMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                AlignJustifyMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                AlignJustifyMouseExited(evt);
            }
        });
        jToolBar1.add(AlignJustify);
        priority.setIcon(new ImageIcon(getClass().getResource("/Image/Mail/priority.gif")));
        priority.setToolTipText("High Priority");
        priority.setBorderPainted(false);
        priority.setContentAreaFilled(false);
        priority.setFocusable(false);
        priority.setHorizontalTextPosition(SwingConstants.CENTER);
        priority.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The priority hover handlers only paint while the state is "L", so the lowered border of
        // the high state is not hidden when the mouse leaves.
        priority.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                priorityMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                priorityMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                priorityMouseExited(evt);
            }
        });
        jToolBar1.add(priority);
        jPanel2.add(jToolBar1, BorderLayout.NORTH);
        jScrollPane1.setViewportView(pane);
        jPanel2.add(jScrollPane1, BorderLayout.CENTER);
        jPanel3.setLayout(new GridBagLayout());
        jLabel2.setText("Select file(s) to send");
        jLabel2.setPreferredSize(new Dimension(98, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 15);
        jPanel3.add(jLabel2, gridBagConstraints);
        // The attachment field is read-only; it is filled only by FileChooser or by the
        // constructor, which keeps it in the format the send code parses.
        filePath.setEditable(false);
        filePath.setPreferredSize(new Dimension(59, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel3.add(filePath, gridBagConstraints);
        file.setIcon(new ImageIcon(getClass().getResource("/Image/FTransfer.gif")));
        file.setBorderPainted(false);
        file.setContentAreaFilled(false);
        file.setPreferredSize(new Dimension(20, 25));
        file.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                fileMouseClicked(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                fileMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                fileMouseExited(evt);
            }
        });
        jPanel4.add(file);
        send.setText("Send");
        send.setPreferredSize(new Dimension(70, 25));
        // Send and Cancel use action listeners, so they also respond to keyboard activation,
        // unlike the toolbar buttons, which react only to mouse clicks.
        send.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendActionPerformed(evt);
            }
        });
        jPanel4.add(send);
        cancel.setText("Cancel");
        cancel.setPreferredSize(new Dimension(70, 25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });
        jPanel4.add(cancel);
        jPanel3.add(jPanel4, new GridBagConstraints());
        jPanel2.add(jPanel3, BorderLayout.SOUTH);
        getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel6.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel6.add(sec_check);
        jLabel1.setText("Auto close this announcement after  ");
        jPanel6.add(jLabel1);
        second.setColumns(3);
        jPanel6.add(second);
        jLabel4.setText("Seconds");
        jPanel6.add(jLabel4);
        getContentPane().add(jPanel6, BorderLayout.SOUTH);
        // pack gives preferred sizes, but the constructor then overrides the window size with
        // setBounds.
        pack();
    }

    /**
     * The first click opens the picker through EmotionWindow, passing mode 2, the form key and a
     * point 205 pixels below the button; later clicks move the existing dialog 25 pixels below the
     * button at 220 by 180 and bring it to front. Any exception from that is ignored.
     */
    private void emotionMouseClicked(MouseEvent evt) {
        if (smiley_obj.flag == 0)
            smiley_obj.EmotionWindow(2, key.trim(), emotion.getLocationOnScreen().x,
                    emotion.getLocationOnScreen().y + 205);
        else {
            try {
                smiley_obj.emotionDialog.setBounds(emotion.getLocationOnScreen().x,
                        emotion.getLocationOnScreen().y + 25, 220, 180);
                smiley_obj.emotionDialog.setVisible(true);
                smiley_obj.emotionDialog.toFront();
            } catch (Exception e) {}
        }
    }

    private void emotionMouseEntered(MouseEvent evt) {
        emotion.setBorderPainted(true);
        emotion.setContentAreaFilled(true);
    }

    private void emotionMouseExited(MouseEvent evt) {
        emotion.setBorderPainted(false);
        emotion.setContentAreaFilled(false);
    }

    /**
     * A new popup is built on each click; the key tells it which form the chosen preset belongs
     * to.
     */
    private void PresetMsgMouseClicked(MouseEvent evt) {
        new PresetPopup(accessMain).PopupWin(evt, 4, 0, "", "", "", key);
    }

    private void PresetMsgMouseEntered(MouseEvent evt) {
        PresetMsg.setBorderPainted(true);
        PresetMsg.setContentAreaFilled(true);
    }

    private void PresetMsgMouseExited(MouseEvent evt) {
        PresetMsg.setBorderPainted(false);
        PresetMsg.setContentAreaFilled(false);
    }

    /**
     * A new font dialog is created on each click, placed 100 pixels right of and 100 pixels above
     * this window's corner, and given the form key.
     */
    private void fontMouseClicked(MouseEvent evt) {
        fontobj = new FontDialogBox(this, "", "", "", "", key.trim(), accessMain);
        fontobj.setResizable(false);
        fontobj.setBounds(getLocationOnScreen().x + 100, getLocationOnScreen().y - 100, 440, 430);
        fontobj.setVisible(true);
    }

    private void fontMouseEntered(MouseEvent evt) {
        font.setBorderPainted(true);
        font.setContentAreaFilled(true);
    }

    private void fontMouseExited(MouseEvent evt) {
        font.setBorderPainted(false);
        font.setContentAreaFilled(false);
    }

    /**
     * Toggles bullets on the lines covered by the selection, choosing by the font family of the
     * character at the selection start: the bullet font means remove, anything else means add.
     * Each marker is the two characters "v\t". end moves by 2 on every edit and content is
     * re-read, because each edit shifts later offsets. Example: "ab\ncd" with selection 0..5
     * becomes "v\tab\nv\tcd", and the selection is set to 0..9.
     */
    private void BulletMouseClicked(MouseEvent evt) {
        try {
            StyledDocument sdoc = pane.getStyledDocument();
            String content = sdoc.getText(0, sdoc.getLength());
            int start = pane.getSelectionStart();
            int end = pane.getSelectionEnd(), pos = start, position = 0;
            Element elem = sdoc.getCharacterElement(start);
            AttributeSet attribute = elem.getAttributes();
            String fname = StyleConstants.getFontFamily(attribute);
            /*
             * Removing the bullets
             */
            if (fname.trim().equals("Wingdings")) {
                // Removal assumes the selection starts exactly on a marker and deletes its two
                // characters before scanning later lines.
                sdoc.remove(start, 2);
                end = end - 2;
                content = sdoc.getText(0, sdoc.getLength());
                // Each newline before end starts a new line; that line's marker is removed only if
                // its first character has the bullet font, so unbulleted lines in a mixed
                // selection are left alone.
                while ((position = content.indexOf('\n', pos)) != -1 && position < end) {
                    Element element = sdoc.getCharacterElement(position + 1);
                    AttributeSet att = element.getAttributes();
                    fname = StyleConstants.getFontFamily(att);
                    if (fname.trim().equals("Wingdings")) {
                        sdoc.remove(position + 1, 2);
                        end = end - 2;
                    }
                    pos = position + 1;
                    content = sdoc.getText(0, sdoc.getLength());
                }
            }
            /*
             * Inserting the bullets
             */
            else {
                SimpleAttributeSet simple = new SimpleAttributeSet();
                StyleConstants.setFontFamily(simple, "Wingdings");
                StyleConstants.setFontSize(simple, 8);
                // The first line gets a marker only when the selection starts at offset 0, right
                // after a newline, or on a newline (the marker then goes after it). A selection
                // starting mid-line marks only the following lines. A caret at the end of the text
                // after a non-newline makes charAt throw, and the catch drops the click.
                if (start == 0) {
                    sdoc.insertString(start, "v\t", simple);
                    end += 2;
                } else {
                    if (content.charAt(start - 1) == '\n') {
                        sdoc.insertString(start, "v\t", simple);
                        end += 2;
                    } else {
                        if (content.charAt(start) == '\n') {
                            sdoc.insertString(start + 1, "v\t", simple);
                            end += 2;
                        }
                    }
                }
                content = sdoc.getText(0, sdoc.getLength());
                while ((position = content.indexOf('\n', pos)) != -1 && position < end) {
                    sdoc.insertString(position + 1, "v\t", simple);
                    end += 2;
                    pos = position + 1;
                    content = sdoc.getText(0, sdoc.getLength());
                }
            }
            // The selection is restored over the widened range, so a second click sees the marker
            // at start and removes the same bullets again.
            pane.requestFocus();
            pane.setSelectionStart(start);
            pane.setSelectionEnd(end);
        } catch (Exception e) {}
    }

    private void BulletMouseEntered(MouseEvent evt) {
        Bullet.setBorderPainted(true);
        Bullet.setContentAreaFilled(true);
    }

    private void BulletMouseExited(MouseEvent evt) {
        Bullet.setBorderPainted(false);
        Bullet.setContentAreaFilled(false);
    }

    /**
     * Toggles numbering on the selected lines using markers of the form count + ")\t". Existing
     * numbering is detected when ")\t" appears one to four characters after the selection start,
     * which covers numbers of one to four digits. Example: "ab\ncd" selected 0..5 becomes
     * "1)\tab\n2)\tcd" with the selection 0..11; clicking again with the selection starting at 0
     * removes both markers.
     */
    private void NumBulletMouseClicked(MouseEvent evt) {
        try {
            StyledDocument sdoc = pane.getStyledDocument();
            String content = sdoc.getText(0, sdoc.getLength());
            int start = pane.getSelectionStart(), end = pane.getSelectionEnd();
            int count = 1;
            if (content.startsWith(")\t", start + 1) || content.startsWith(")\t", start + 2)
                    || content.startsWith(")\t", start + 3) || content.startsWith(")\t", start + 4))
            /*
             * to remove the numbering
             */
            {
                int position = 0, pos = start;
                // At offset 0 the first marker is taken to be one digit plus ")\t", three
                // characters; otherwise the digit count found above decides whether 3, 4, 5 or 6
                // characters are cut.
                if (start == 0) {
                    sdoc.remove(start, 3);
                    end = end - 3;
                }
                /*
                 * to remove the starting numbering
                 */
                else if (content.startsWith(")\t", start + 1)) {
                    sdoc.remove(start, 3);
                    end = end - 3;
                } else if (content.startsWith(")\t", start + 2)) {
                    sdoc.remove(start, 4);
                    end = end - 4;
                } else if (content.startsWith(")\t", start + 3)) {
                    sdoc.remove(start, 5);
                    end = end - 5;
                } else if (content.startsWith(")\t", start + 4)) {
                    sdoc.remove(start, 6);
                    end = end - 6;
                }
                content = sdoc.getText(0, sdoc.getLength());
                /*
                 * to remove numbering from whole selected text
                 */
                while ((position = content.indexOf('\n', pos)) != -1 && position < end) {
                    if (content.charAt(position + 2) == ')') {
                        sdoc.remove(position + 1, 3);
                        end = end - 3;
                    } else if (content.charAt(position + 3) == ')') {
                        sdoc.remove(position + 1, 4);
                        end = end - 4;
                    } else if (content.charAt(position + 4) == ')') {
                        sdoc.remove(position + 1, 5);
                        end = end - 5;
                    } else if (content.charAt(position + 5) == ')') {
                        sdoc.remove(position + 1, 6);
                        end = end - 6;
                    }
                    pos = position + 1;
                    content = sdoc.getText(0, sdoc.getLength());
                }
            }
            /*
             * to insert the number bullets for selected lines
             */
            else {
                SimpleAttributeSet simple = new SimpleAttributeSet();
                StyleConstants.setFontFamily(simple, "Arial");
                StyleConstants.setFontSize(simple, 11);
                int position = 0, pos = start;
                // The first marker is inserted at offset 0, after a newline at start, or at start
                // when the preceding character is a newline; startsWith with offset -1 simply
                // returns false, so start 0 does not match the second test.
                if (start == 0) {
                    sdoc.insertString(start, count + ")\t", simple);
                    ++count;
                    end += 3;
                    pos = start + 4;
                    content = sdoc.getText(0, sdoc.getLength());
                }
                if (content.startsWith("\n", start)) {
                    sdoc.insertString(start + 1, count + ")\t", simple);
                    ++count;
                    end += 3;
                    pos = start + 4;
                    content = sdoc.getText(0, sdoc.getLength());
                } else if (content.startsWith("\n", start - 1)) {
                    sdoc.insertString(start, count + ")\t", simple);
                    ++count;
                    end += 3;
                    pos = start + 4;
                    content = sdoc.getText(0, sdoc.getLength());
                }
                // Every newline inside the widened range starts the next numbered line, and count
                // grows by one per line, so numbering always restarts at 1 for each click.
                while ((position = content.indexOf('\n', pos)) != -1 && position < end) {
                    sdoc.insertString(position + 1, count + ")\t", simple);
                    pos = position + 4;
                    content = sdoc.getText(0, sdoc.getLength());
                    count++;
                    if (count >= 1000)
                        end = end + 6;
                    else if (count >= 100)
                        end = end + 5;
                    else if (count >= 10)
                        end = end + 4;
                    else if (count < 10)
                        end = end + 3;
                }
            }
            pane.requestFocus();
            pane.setSelectionStart(start);
            pane.setSelectionEnd(end);
        } catch (Exception e) {}
    }

    private void NumBulletMouseEntered(MouseEvent evt) {
        NumBullet.setBorderPainted(true);
        NumBullet.setContentAreaFilled(true);
    }

    private void NumBulletMouseExited(MouseEvent evt) {
        NumBullet.setBorderPainted(false);
        NumBullet.setContentAreaFilled(false);
    }

    /**
     * Reads the left indent from the character attributes at the caret, adds 10 points and merges
     * it into the selected paragraphs; replace false keeps their alignment. Example: indent 20
     * becomes 30. Any fraction is dropped by the int cast.
     */
    private void LIndentMouseClicked(MouseEvent evt) {
        int start = pane.getSelectionStart(), end = pane.getSelectionEnd();
        AttributeSet att = pane.getCharacterAttributes();
        int indent = (int) StyleConstants.getLeftIndent(att);
        SimpleAttributeSet simple = new SimpleAttributeSet();
        StyleConstants.setLeftIndent(simple, indent + 10);
        pane.setParagraphAttributes(simple, false);
        pane.requestFocus();
        pane.setSelectionStart(start);
        pane.setSelectionEnd(end);
    }

    private void LIndentMouseEntered(MouseEvent evt) {
        LIndent.setBorderPainted(true);
        LIndent.setContentAreaFilled(true);
    }

    private void LIndentMouseExited(MouseEvent evt) {
        LIndent.setBorderPainted(false);
        LIndent.setContentAreaFilled(false);
    }

    private void RIndentMouseClicked(MouseEvent evt) {
        int start = pane.getSelectionStart(), end = pane.getSelectionEnd();
        AttributeSet att = pane.getCharacterAttributes();
        int indent = (int) StyleConstants.getLeftIndent(att);
        // Indent decreases only when at least 10 points are set, so it never goes negative; with
        // an indent of 5 nothing changes and the selection is not reselected.
        if (indent >= 10) {
            SimpleAttributeSet simple = new SimpleAttributeSet();
            StyleConstants.setLeftIndent(simple, indent - 10);
            pane.setParagraphAttributes(simple, false);
            pane.requestFocus();
            pane.setSelectionStart(start);
            pane.setSelectionEnd(end);
        }
    }

    private void RIndentMouseEntered(MouseEvent evt) {
        RIndent.setBorderPainted(true);
        RIndent.setContentAreaFilled(true);
    }

    private void RIndentMouseExited(MouseEvent evt) {
        RIndent.setBorderPainted(false);
        RIndent.setContentAreaFilled(false);
    }

    private void AlignLeftMouseClicked(MouseEvent evt) {
        int start = pane.getSelectionStart(), end = pane.getSelectionEnd();
        SimpleAttributeSet simple = new SimpleAttributeSet();
        StyleConstants.setAlignment(simple, StyleConstants.ALIGN_LEFT);
        // replace true replaces all paragraph attributes of the selected paragraphs, so choosing
        // an alignment also resets any indent set with the indent buttons; the same holds for the
        // right and centre handlers.
        pane.setParagraphAttributes(simple, true);
        pane.requestFocus();
        pane.setSelectionStart(start);
        pane.setSelectionEnd(end);
    }

    private void AlignLeftMouseEntered(MouseEvent evt) {
        AlignLeft.setBorderPainted(true);
        AlignLeft.setContentAreaFilled(true);
    }

    private void AlignLeftMouseExited(MouseEvent evt) {
        AlignLeft.setBorderPainted(false);
        AlignLeft.setContentAreaFilled(false);
    }

    private void AlignRightMouseClicked(MouseEvent evt) {
        int start = pane.getSelectionStart(), end = pane.getSelectionEnd();
        SimpleAttributeSet simple = new SimpleAttributeSet();
        StyleConstants.setAlignment(simple, StyleConstants.ALIGN_RIGHT);
        pane.setParagraphAttributes(simple, true);
        pane.requestFocus();
        pane.setSelectionStart(start);
        pane.setSelectionEnd(end);
    }

    private void AlignRightMouseEntered(MouseEvent evt) {
        AlignRight.setBorderPainted(true);
        AlignRight.setContentAreaFilled(true);
    }

    private void AlignRightMouseExited(MouseEvent evt) {
        AlignRight.setBorderPainted(false);
        AlignRight.setContentAreaFilled(false);
    }

    private void AlignJustifyMouseClicked(MouseEvent evt) {
        int start = pane.getSelectionStart(), end = pane.getSelectionEnd();
        SimpleAttributeSet simple = new SimpleAttributeSet();
        StyleConstants.setAlignment(simple, StyleConstants.ALIGN_CENTER);
        pane.setParagraphAttributes(simple, true);
        pane.requestFocus();
        pane.setSelectionStart(start);
        pane.setSelectionEnd(end);
    }

    private void AlignJustifyMouseEntered(MouseEvent evt) {
        AlignJustify.setBorderPainted(true);
        AlignJustify.setContentAreaFilled(true);
    }

    private void AlignJustifyMouseExited(MouseEvent evt) {
        AlignJustify.setBorderPainted(false);
        AlignJustify.setContentAreaFilled(false);
    }

    /**
     * Toggles the state stored in the button's name: "L" becomes "H" with a lowered bevel, and any
     * other name becomes "L" with a raised bevel. The name is what the mail senders receive as
     * priority.
     */
    private void priorityMouseClicked(MouseEvent evt) {
        String name = priority.getName().trim();
        if (name.equals("L")) {
            priority.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            priority.setName("H");
        } else {
            priority.setBorder(BorderFactory.createRaisedBevelBorder());
            priority.setName("L");
        }
    }

    private void priorityMouseEntered(MouseEvent evt) {
        String name = priority.getName().trim();
        if (name.equals("L")) {
            priority.setBorderPainted(true);
            priority.setContentAreaFilled(true);
        }
    }

    private void priorityMouseExited(MouseEvent evt) {
        String name = priority.getName().trim();
        if (name.equals("L")) {
            priority.setBorderPainted(false);
            priority.setContentAreaFilled(false);
        }
    }

    private void fileMouseClicked(MouseEvent evt) {
        // A new chooser frame is made on every click; it writes the chosen files into filePath.
        new FileChooser().showFileChooser(key);
    }

    private void fileMouseEntered(MouseEvent evt) {
        file.setBorderPainted(true);
        file.setContentAreaFilled(true);
    }

    private void fileMouseExited(MouseEvent evt) {
        file.setBorderPainted(false);
        file.setContentAreaFilled(false);
    }

    /**
     * Sends by form kind, then hides the window. Only cancel, Escape, closing and WriteLog remove
     * the key from GlobalVar.FormObj; this method does not.
     */
    private void sendActionPerformed(ActionEvent evt) {
        if (id == 1)
        // Offline send
        {
            // Offline messages carry the trimmed plain text, the paragraph attributes at the
            // caret, the attachment string, the recipients and the status flag. The sender is
            // registered in announ_obj before send is called.
            OfflineMessage obj = new OfflineMessage(key, pane.getText().trim(), pane.getParagraphAttributes(),
                    filePath.getText().trim(), addressBar.getText().trim(), status, accessMain);
            announ_obj.put(key, obj);
            obj.send();
            if (treeView != null)
                treeView.frame.setVisible(false);
            treeView = null;
            setVisible(false);
        }
        else if (id == 2)
        // For Announcement
        {
            SendAnnouncement();
        }
        else
        // Mail
        {
            try {
                // The RTF kit serialises the styled body, so formatting travels as RTF text
                // alongside the plain text.
                EditorKit kit = pane.getEditorKitForContentType("text/rtf");
                String cdate = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a").format(dateobj);
                /********************************************************************/
                // builds the mail file name from the current date
                char[] ch = cdate.toCharArray();
                String current_date = "";
                for (int i = 0; i < ch.length; i++) {
                    if (ch[i] != '/' && ch[i] != ' ' && ch[i] != ':')
                        current_date = current_date + ch[i];
                }
                String filename = "MAIL" + current_date + ".oml";
                String mailsubject = "";
                // An empty or blank subject is sent as "<No Subject>".
                if (subject.getText().trim().equals(""))
                    mailsubject = "<No Subject>";
                else
                    mailsubject = subject.getText().trim();
                StyledDocument doc = pane.getStyledDocument();
                OutputStream sw = new ByteArrayOutputStream();
                kit.write(sw, doc, 0, doc.getLength());
                String buf = sw.toString().trim();
                String path = "", files = "";
                String str = addressBar.getText().trim();
                String pathname = filePath.getText().trim();
                Hashtable fileTable = new Hashtable();
                // Parses the attachment string produced by FileChooser: the first entry is a full
                // path and later entries are bare names in the same directory. For
                // "/data/a.txt;b.txt", path is "/data/" and files is "a.txt;b.txt", and fileTable
                // maps each bare name to path plus separator plus the name. A parse failure leaves
                // whatever was built so far.
                if (!pathname.trim().equals("")) {
                    try {
                        StringTokenizer tokenizer = new StringTokenizer(pathname, ";");
                        String first_file = tokenizer.nextToken().trim(), sendfile = "";
                        File file = new File(first_file);
                        int len = file.getName().length();
                        path = first_file.substring(0, (first_file.length() - len));
                        files = file.getName().trim();
                        fileTable.put(files, path.trim() + File.separator + files);
                        while (tokenizer.hasMoreTokens()) {
                            sendfile = tokenizer.nextToken().trim();
                            files = files + ";" + sendfile;
                            fileTable.put(sendfile, (path.trim() + File.separator + sendfile));
                        }
                    } catch (Exception e) {}
                }
                // Nothing is sent unless there is a recipient and either body text or an
                // attachment; the window still hides afterwards.
                if (!str.trim().equals("") && (!pane.getText().trim().equals("") || !pathname.equals(""))) {
                    int ServerID = GlobalVar.SERVER_ID;
                    // SERVER_ID 1 selects local delivery, which also writes a mail log entry; any
                    // other value uses SendMail.
                    if (ServerID != 1) {
                        SendMail obj = new SendMail(accessMain);
                        announ_obj.put(key, obj);
                        obj.send(str, buf, pane.getText().trim(), files, fileTable, key, mailsubject, priority.getName()
                                .trim(), cdate, filePath.getText().trim());
                    } else {
                        SendLocalMail obj = new SendLocalMail(accessMain);
                        announ_obj.put(key, obj);
                        obj.send(str, buf, mailsubject, files, priority.getName().trim(), cdate, fileTable, filename,
                                addressBar.getText().trim(), key, filePath.getText().trim());
                        // The first token of cdate is the date and is skipped; the next two are
                        // joined, giving "hh:mm:ss" plus the AM/PM marker as the log time.
                        StringTokenizer logToken = new StringTokenizer(cdate, " ");
                        logToken.nextToken().trim();
                        String time = logToken.nextToken().trim() + " " + logToken.nextToken().trim();
                        String From = "Mail to: " + addressBar.getText().trim();
                        new writeMailLog().WriteLog(time, From, mailsubject, filePath.getText().trim(),
                                pane.getStyledDocument());
                    }
                }
            } catch (Exception e) {}
            // This runs even after an exception, which is discarded, so the form always closes on
            // Send.
            if (treeView != null)
                treeView.frame.setVisible(false);
            treeView = null;
            setVisible(false);
        }
    }

    /**
     * Hides the selection tree and this window without disposing either, and removes the form from
     * GlobalVar.FormObj.
     */
    private void cancelActionPerformed(ActionEvent evt) {
        if (treeView != null)
            treeView.frame.setVisible(false);
        setVisible(false);
        GlobalVar.FormObj.remove(key);
    }

    /**
     * Builds the recipient popup from scratch on every click, so group lists reflect current data.
     * It offers All Users; a To Group submenu filled by GlobalVar.sort (1 group names, optionally
     * filtered by lsproFilter; 2 MALE and FEMALE; anything else Online Users); Chat Groups with
     * local groups, then global groups; and Selected Users. It is disabled in the status variant.
     */
    private void ToMouseClicked(MouseEvent evt) {
        if (!status) {
            ActionListener menuListener = new MenuActionListener();
            ActionListener announListener = new AnnounceListener();
            JPopupMenu popup = new JPopupMenu();
            /***********************All Users****************************/
            JMenuItem all = new JMenuItem("All Users");
            /***********************Group Users**************************/
            JMenu group = new JMenu("To Group...");
            if (GlobalVar.sort == 1) {
                Vector vec = new SendUserDetail(accessMain).getGroupName();
                for (int i = 0; i < vec.size(); i++) {
                    final String str = vec.get(i).toString().trim();
                    boolean visible = true;
                    if (GlobalVar.lspro)
                        visible = (new lsproFilter()).isVisible(str);
                    // A group is listed only when it is visible under the filter and its name is
                    // not blank.
                    if (visible && !(str.equals(""))) {
                        final JCheckBoxMenuItem gname = new JCheckBoxMenuItem(vec.get(i).toString().trim());
                        gname.addActionListener(menuListener);
                        group.add(gname);
                        // Any state change forces the item back to selected, so clicking an entry
                        // can add it but never untick it.
                        gname.addItemListener(new ItemListener() {
                            public void itemStateChanged(ItemEvent ie) {
                                gname.setSelected(true);
                                gname.repaint();
                            }
                        });
                    }
                }// ended for
            }// ended if (sort==1)
            else if (GlobalVar.sort == 2) {
                final JCheckBoxMenuItem male = new JCheckBoxMenuItem("MALE");
                male.addActionListener(menuListener);
                group.add(male);
                male.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent ie) {
                        male.setSelected(true);
                        male.repaint();
                    }
                });
                final JCheckBoxMenuItem fmale = new JCheckBoxMenuItem("FEMALE");
                fmale.addActionListener(menuListener);
                group.add(fmale);
                fmale.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent ie) {
                        fmale.setSelected(true);
                        fmale.repaint();
                    }
                });
            } else {
                final JCheckBoxMenuItem users = new JCheckBoxMenuItem("Online Users");
                users.addActionListener(menuListener);
                group.add(users);
                users.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent ie) {
                        users.setSelected(true);
                        users.repaint();
                    }
                });
            }
            /********************Announcement Groups*****************************/
            JMenu announ = new JMenu("Chat Groups...");
            /**
             * for local groups
             */
            Vector an_vec = (new SendLocalGroup(accessMain)).getGroupNames();
            // Stays true when there are no local groups, so the separator appears only between two
            // non-empty sections.
            boolean seperateFlag = true;
            for (int i = 0; i < an_vec.size(); i++) {
                seperateFlag = false;
                final JCheckBoxMenuItem menu = new JCheckBoxMenuItem(an_vec.get(i).toString().trim());
                menu.addActionListener(announListener);
                announ.add(menu);
                menu.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent ie) {
                        menu.setSelected(true);
                        menu.repaint();
                    }
                });
            }
            /**
             * for global groups
             */
            Vector global_vec = (new GroupUser(accessMain)).getGlobalGroups();
            if (global_vec.size() != 0) {
                if (!seperateFlag)// separator will come only when there are
                    // local groups
                    announ.addSeparator();
                for (int i = 0; i < global_vec.size(); i++) {
                    final String str = global_vec.get(i).toString().trim();
                    if (!(str.equals(""))) {
                        final JCheckBoxMenuItem gname = new JCheckBoxMenuItem(global_vec.get(i).toString().trim());
                        announ.add(gname);
                        // Global groups use menuListener while local chat groups use
                        // announListener; both apply the same replace-or-append rule.
                        gname.addActionListener(menuListener);
                        gname.addItemListener(new ItemListener() {
                            public void itemStateChanged(ItemEvent ie) {
                                gname.setSelected(true);
                                gname.repaint();
                            }
                        });
                    }
                }
            }
            /**
             * end of global groups
             */
            /********************Selected Users*********************************/
            JMenuItem select = new JMenuItem("Selected Users");
            // Both plain items go to the listener field, which tells them apart by action command.
            all.addActionListener(listener);
            select.addActionListener(listener);
            popup.add(all);
            popup.add(group);
            popup.add(announ);
            popup.add(select);
            popup.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void formWindowClosing(WindowEvent evt) {
        if (treeView != null)
            treeView.frame.setVisible(false);
        // Unlike cancel, closing does not hide the window explicitly; JFrame's default close
        // behaviour hides it.
        GlobalVar.FormObj.remove(key.trim());
    }

    /**
     * While the frame's flag is true, a pick replaces the address text and clears user_host_.
     * Afterwards the picked name is appended after a comma unless an equal name, ignoring case, is
     * already listed. Example: "Sales", then "sales" leaves "Sales", then "HR" gives "Sales,HR".
     * The local flag in the else block only marks duplicates; the last line sets the frame's
     * field.
     */
    final class MenuActionListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            if (flag) {
                user_host_.clear();
                addressBar.setText("");
                addressBar.setText(actionEvent.getActionCommand());
            } else {
                String str = addressBar.getText().trim();
                StringTokenizer token = new StringTokenizer(str, ",");
                boolean flag = true;
                while (token.hasMoreTokens()) {
                    String temp = token.nextToken().trim();
                    if (temp.equalsIgnoreCase(actionEvent.getActionCommand().trim()))
                        flag = false;
                }
                if (flag)
                    str = str + "," + actionEvent.getActionCommand();
                addressBar.setText(str);
            }
            flag = false;
        }
    }

    /**
     * Inserts the text at the caret with the current input attributes, so it takes on the typing
     * style; a bad position is silently ignored.
     */
    public void setPresetMsg(String msg) {
        try {
            Document d = pane.getDocument();
            MutableAttributeSet mute = pane.getInputAttributes();
            int pos = pane.getCaretPosition();
            d.insertString(pos, msg, mute);
        } catch (Exception e) {}
    }// ended setPresetMsg(String)

    /**
     * Same insertion as setPresetMsg: the text lands at the caret in the current typing style, and
     * errors are ignored.
     */
    public void setSmiley(String str) {
        try {
            Document d = pane.getDocument();
            MutableAttributeSet mute = pane.getInputAttributes();
            int pos = pane.getCaretPosition();
            d.insertString(pos, str, mute);
        } catch (Exception e) {}
    }// ended setSmiley(String str)

    /**
     * Applies the attributes to the selection, then moves the caret to the end, which clears the
     * selection, and applies them again so they become the input attributes for further typing.
     * Finally it restores the original selection.
     */
    public void setSimpleAttributeSet(SimpleAttributeSet attribute) {
        int start = pane.getSelectionStart(), end = pane.getSelectionEnd();
        pane.setCharacterAttributes(attribute, true);
        pane.setCaretPosition(pane.getText().length());
        pane.setCharacterAttributes(attribute, true);
        pane.requestFocus();
        pane.setSelectionStart(start);
        pane.setSelectionEnd(end);
    }

    public void SendAnnouncement() {
        RTFEditorKit kit = new RTFEditorKit();
        String sec = "";
        // The auto-close value is empty when the box is unchecked; checked with a blank field it
        // defaults to "5" seconds, and otherwise the typed text is passed unchecked.
        if (sec_check.isSelected()) {
            if (second.getText().trim().equals(""))
                sec = "5";
            else
                sec = second.getText().trim();
        }
        try {
            String cdate = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a").format(dateobj);
            /********************************************************************/
            // builds the announcement file name from the current date
            char[] ch = cdate.toCharArray();
            String current_date = "";
            for (int i = 0; i < ch.length; i++) {
                if (ch[i] != '/' && ch[i] != ' ' && ch[i] != ':')
                    current_date = current_date + ch[i];
            }
            // Uses the same stamp-derived name as mail but with the ".aml" extension.
            String filename = "MAIL" + current_date + ".aml";
            StyledDocument doc = pane.getStyledDocument();
            OutputStream sw = new ByteArrayOutputStream();
            kit.write(sw, doc, 0, 0);
            String buf = sw.toString();
            String path = "", files = "";
            String str = addressBar.getText().trim();
            String pathname = filePath.getText().trim();
            Hashtable fileTable = new Hashtable();
            // Same attachment parsing as in sendActionPerformed: a full first path, bare later
            // names, and fileTable mapping each name to the shared directory.
            if (!pathname.trim().equals("")) {
                try {
                    StringTokenizer tokenizer = new StringTokenizer(pathname, ";");
                    String first_file = tokenizer.nextToken().trim(), sendfile = "";
                    File file = new File(first_file);
                    int len = file.getName().length();
                    path = first_file.substring(0, (first_file.length() - len));
                    files = file.getName().trim();
                    fileTable.put(files, path.trim() + File.separator + files);
                    while (tokenizer.hasMoreTokens()) {
                        sendfile = tokenizer.nextToken().trim();
                        files = files + ";" + sendfile;
                        fileTable.put(sendfile, (path.trim() + File.separator + sendfile));
                    }
                } catch (Exception e) {}
            }
            // The same gate as for mail: a recipient plus body text or an attachment; SERVER_ID 1
            // again chooses the local sender.
            if (!str.trim().equals("") && (!pane.getText().trim().equals("") || !pathname.equals(""))) {
                int ServerID = GlobalVar.SERVER_ID;
                if (ServerID != 1) {
                    SendAnnounce obj = new SendAnnounce(accessMain);
                    announ_obj.put(key, obj);
                    obj.send(str, buf.trim(), pane.getText().trim(), sec, files, fileTable, key, cdate, filename, time);
                } else {
                    SendLocalAnnouncement obj = new SendLocalAnnouncement(accessMain);
                    announ_obj.put(key, obj);
                    obj.send(str, buf, files, sec, fileTable, cdate, filename, key, time);
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        // The window hides whether or not anything was sent; the form stays registered in
        // GlobalVar.FormObj.
        setVisible(false);
    }

    /**
     * Derives the initial recipient from the node in GlobalVar.propertyname, defaulting to "All
     * Users". Under "[Offline Users]" the node text is "name^S#user@host":
     * "user1(away)^S#user1@host1" shows "user1" and adds "user1@host1". Other nodes are split on
     * '^'; with two or more tokens, the second is a key into SendUserDetail.user_list, whose DNAME
     * is shown and whose UNAME@HNAME is added.
     */
    public void setAddressBar() {
        String display_name = "All Users";
        try {
            DefaultMutableTreeNode node = GlobalVar.propertyname;
            if (node.getParent().toString().trim().equalsIgnoreCase("[Offline Users]")) {
                try {
                    String temp = node.toString().trim();
                    int pos = temp.indexOf("^S#");
                    String node_name = temp.substring(0, pos);
                    String userathost = temp.substring((pos + 3), temp.length());
                    user_host_.add(userathost.trim());// adding user@host
                    StringTokenizer token = new StringTokenizer(node_name.trim(), "(");
                    if (token.countTokens() == 0)
                        display_name = node_name.trim();
                    else
                        display_name = token.nextToken();
                } catch (Exception e) {
                    display_name = node.toString().trim();
                }
            } else {
                StringTokenizer token = new StringTokenizer(node.toString().trim(), "^");
                if (token.countTokens() == 1)
                    display_name = node.toString().trim();
                else {
                    token.nextToken();
                    String user_key = token.nextToken().trim();
                    UserRecord user_obj = SendUserDetail.user_list.get(user_key);
                    display_name = user_obj.DNAME;
                    user_host_.add(user_obj.UNAME + "@" + user_obj.HNAME);
                }
            }
        } catch (Exception e) {}
        addressBar.setText(display_name);
    }// ended setAddressBar

    /**
     * When the LogCheck preference (default true) is set and the body is not blank, appends an
     * entry to "Log@" plus the yyyyMMdd date plus ".rtf" under GlobalVar.LogfilePath. The entry is
     * a header with time, recipients and any files, followed by the body. The key is removed from
     * GlobalVar.FormObj whether or not anything is logged.
     */
    public void WriteLog(String time, String key, String files) {
        RTFEditorKit kit = new RTFEditorKit();

        boolean Log = Setting._pref.getBoolean("LogCheck", true);
        if (Log && !pane.getText().trim().equals("")) {
            OutputStream out = null;
            try {
                String date = new SimpleDateFormat("yyyyMMdd").format(dateobj);
                String path = GlobalVar.LogfilePath;
                out = new FileOutputStream((path.trim() + "/Log@" + date + ".rtf"), true);
                Document doc = new DefaultStyledDocument();
                doc.insertString(doc.getLength(), "Announcement Time : #" + time + "# ------------------------------\n",
                        null);
                doc.insertString(doc.getLength(), "Announcement to : " + addressBar.getText() + "\n", null);
                if (!files.equals(""))
                    doc.insertString(doc.getLength(), "Files Attached: " + files + "\n", null);
                // Header and body are written by two separate kit.write calls, so each entry
                // appends two RTF outputs to the file.
                kit.write(out, doc, 0, doc.getLength());
                // The newline is inserted into the editor's own document, so the visible body also
                // gains a trailing line.
                pane.getDocument().insertString(pane.getDocument().getLength(), "\n", null);
                kit.write(out, pane.getDocument(), 0, pane.getDocument().getLength());

            } catch (Exception e) {
                System.out.println(e.getMessage());
            } finally {
                try {
                    // If the stream could not be opened, out is still null and the resulting
                    // exception is ignored here.
                    out.close();
                } catch (Exception e) {}
            }
        }
        GlobalVar.FormObj.remove(key.trim());
    }// ended writing in the file

    /**
     * Same replace-or-append rule as MenuActionListener and the same frame flag, so group and
     * chat-group picks add to one comma-separated list.
     */
    final class AnnounceListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            if (flag) {
                user_host_.clear();
                addressBar.setText("");
                addressBar.setText(ae.getActionCommand());
            } else {
                String str = addressBar.getText().trim();
                StringTokenizer token = new StringTokenizer(str, ",");
                boolean flag = true;
                while (token.hasMoreTokens()) {
                    String temp = token.nextToken().trim();
                    if (temp.equalsIgnoreCase(ae.getActionCommand().trim()))
                        flag = false;
                }
                if (flag)
                    str = str + "," + ae.getActionCommand();
                addressBar.setText(str);
            }
            flag = false;
        }
    }

    /**
     * Handles the two plain popup items. "Selected Users" sets flag so the next group pick
     * replaces the text, and opens the tree 300 pixels to the side of the main window: x 120 gives
     * 420, x 800 gives 500. The tree is built once and only reshown later. "All Users" clears
     * user_host_ and sets that text.
     */
    ActionListener listener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            String cmd = ae.getActionCommand();
            int x = 0;
            if (cmd.trim().equals("Selected Users")) {
                flag = true;
                String title = "Select users - Send Mail - OMessenger";
                Point p = accessMain.getOMLocation();
                if (p.x < 300)
                    x = p.x + 300;
                else
                    x = p.x - 300;
                if (treeView == null) {
                    treeView = new AnnounceTree(accessMain);
                    treeView.Announce(accessMain.getGroupMutableTreeNode(), key, x, p.y, title);
                } else
                    treeView.frame.setVisible(true);
            } else if (cmd.trim().equals("All Users")) {
                user_host_.clear();
                flag = true;
                addressBar.setText("");
                addressBar.setText("All Users");
            }
        }// ended actionPerformed
    };// ended listener

    private JButton AlignJustify;
    private JButton AlignLeft;
    private JButton AlignRight;
    private JButton Bullet;
    private JButton LIndent;
    private JButton NumBullet;
    private JButton PresetMsg;
    private JButton RIndent;
    private JButton To;
    private JTextField addressBar;
    /**
     * cancel and send are public, unlike the other widgets; Escape is bound on cancel's input map.
     */
    public JButton cancel;
    private JButton emotion;
    private JButton file;
    private JTextField filePath;
    private JButton font;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JScrollPane jScrollPane1;
    private JToolBar jToolBar1;
    private JTextPane pane;
    /**
     * Its component name, not a separate field, is the mail priority flag.
     */
    private JButton priority;
    private JCheckBox sec_check;
    private JTextField second;
    public JButton send;
    private JTextField subject;

    /**
     * Rebuilds the address field from node strings. Entries containing "^S#" add their name part
     * and their user@host. Other entries are split on '^', and the second token's user_list record
     * gives the display name, with no host added. Entries that fail are skipped. Example:
     * "user2^S#user2@h2" alone gives "user2". The trailing comma is dropped; for an empty list,
     * substring throws and the text stays unchanged, but user_host_ is already cleared.
     */
    public void setNames(ArrayList name) {
        user_host_.clear();
        String names = "";
        try {
            for (int i = 0; i < name.size(); i++) {
                try {
                    String dname = name.get(i).toString().trim();
                    int pos = dname.indexOf("^S#");
                    if (pos == -1) {
                        StringTokenizer token = new StringTokenizer(dname, "^");
                        token.nextToken();
                        String user_key = token.nextToken().trim();
                        UserRecord user_obj = SendUserDetail.user_list.get(user_key);
                        String displayName = user_obj.DNAME;
                        names = names + displayName + ",";
                    } else {
                        user_host_.add(dname.substring(pos + 3, dname.length()).trim());
                        names = names + dname.substring(0, pos) + ",";
                    }
                } catch (Exception e) {}
            }
            String str = names.substring(0, (names.length() - 1));
            addressBar.setText("");
            addressBar.setText(str);
        } catch (Exception e) {}
    }

    /**
     * file chooser for attaching files
     */
    public class FileChooser extends javax.swing.JFrame {
        static final long serialVersionUID = 0L;

        /**
         * The frame is only a parent for the dialog and is never shown. On approval filePath gets
         * the first file's absolute path followed by the other files' bare names, joined by ';',
         * which is the format the send methods parse. Cancelling leaves filePath as it was.
         */
        public void showFileChooser(String key) {
            JFileChooser c = new JFileChooser();
            c.setMultiSelectionEnabled(true);// used for allowing multiple
            // selection
            int Val = c.showOpenDialog(this);
            c.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (Val == JFileChooser.APPROVE_OPTION) {
                File[] fileep = c.getSelectedFiles();
                String fname = fileep[0].getAbsolutePath();
                for (int i = 1; i < fileep.length; i++)
                    fname = fname + ";" + fileep[i].getName();
                filePath.setText(fname);
            }
        }
    }
}

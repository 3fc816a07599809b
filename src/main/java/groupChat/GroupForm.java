/*
 * Runs one group chat window. GroupForm builds the Swing frame, keeps a member tree and a tree of
 * users who have left, and turns typing, sending, inviting and removing into text packets whose
 * fields are joined by "<D<". When GlobalVar.SERVER_ID is 1, peers are reached directly through
 * the ServerUsers.group_user vector of prefixed IP keys. For any other id, members are split into
 * link_users, remote_user and others, and are reached through SendMsg, or by direct sends to
 * others when loc_server is off. ChatWindow must run before most other methods, because it creates
 * the frame, panes, trees and panel2 they use. Outgoing text is echoed by storing it in the
 * group's ProcessGCT.message map and calling setEditorKit, and closeForm can drop this key's
 * entries from the shared GlobalVar maps.
 */
package groupChat;

import Filter.lsproFilter;

import dragDrop.PaneDrop;
import dragDrop.TreeDrop;

import editor.CAD;
import editor.CellRenderer;
import editor.SendUserDetail;

import emotions.EmotionWin;

import fileTransfer.Filedialog;
import fileTransfer.SendAdminFiles;

import fontDialog.FontDialogBox;

import groupUser.SendLocalGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mainPage.FontStyle;
import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import playAudio.OutlookAudio;

import talraVex.PresetPopup;

import serviceTool.FileSend;
import serviceTool.SendMsg;
import serviceTool.SingleFileSend;

import settings.LockForm;
import settings.OpenBrowser;
import settings.Setting;

/**
 * Extends FontStyle, whose constructor receives the key, the literal 1 and the main interface. The
 * emotion and fontBox buttons that ChatWindow places on the toolbar are inherited from it rather
 * than declared here.
 */
public class GroupForm extends FontStyle implements CAD {

    /**
     * Hidden root of the member tree. Its children are category nodes (a group name, MALE or
     * FEMALE, or Online Users). Their children are leaf strings of the form displayName^id, which
     * addTree, removeNode, removeUser and closeForm split on the '^' character.
     */
    private DefaultMutableTreeNode group;
    /**
     * Root of the tree of users who left or were removed. Nodes are moved here from the member
     * tree as the same objects, so they keep their displayName^id text, and leftUserListener can
     * still read the id to invite them again.
     */
    private DefaultMutableTreeNode leftUser_node;
    private DefaultTreeModel model;
    private DefaultTreeModel leftUser_model;
    private JTree tree;
    private JTree left_user;
    /**
     * Ids of the users currently shown under leftUser_node. It is checked before a node is moved
     * there, so each id is listed once. addTree and removeUser(String, String) take an id out of
     * it again.
     */
    private ArrayList left_list;
    /**
     * ChatWindow replaces this pane with a new one, so listeners and methods work on that
     * replacement once the window exists.
     */
    private JTextPane jta = new JTextPane();
    private JTextPane ta;
    /**
     * Right-hand pane that holds the member tree as an embedded component, not as a scrolled view.
     */
    private JTextPane area;
    /**
     * Typing status line under the input box. GSTCmd writes names into it, and typingMsgListener
     * blanks it again.
     */
    private JLabel label;
    /**
     * Name of the shortcut currently held, such as Ctrl+S. It is built in keyPressed or set by
     * setPresetKey, looked up by SendPresetMsg, and emptied on every key release.
     */
    private String keyVal = "";
    /**
     * Time the window opened, formatted hh:mm:ss a. closeForm writes it into the log header as the
     * Entry Time.
     */
    private String consttime;
    private String key;
    /**
     * Sender of the line being rendered and sender of the last header printed by setEditorKit.
     * prevKey starts as null, so the first rendered message always gets a header.
     */
    private String currentKey, prevKey;
    private String osname;
    private ImageIcon img;
    private ImageIcon alertImg;
    /**
     * Counter shown at the front of the title while the frame is iconified. It rises by one per
     * rendered message and goes back to 1 when alertListener sees the frame restored.
     */
    private int msgCount = 1;
    public  JFrame f;
    /**
     * timer reopens typingFlag 5 s after a typing notice was sent. typingMsg blanks the status
     * label 5 s after the last incoming typing notice restarted it.
     */
    private Timer timer, typingMsg;
    /**
     * tipTimer clears the copy tooltip, and a new one is created for each copying drag. imgTimer
     * is created in ChatWindow and fires once a second to blink the frame icon.
     */
    private Timer tipTimer, imgTimer;
    public EmotionWin smiley_obj;
    public FontDialogBox font_obj;
    /**
     * Mirrors whether the input pane has focus. PlaySound stays quiet while it is true and the
     * frame isn't iconified.
     */
    private boolean sound = true;
    /**
     * Which icon the next blink shows: true switches to the alert image, false back to the normal
     * one.
     */
    private boolean alertFlag = true;
    /**
     * True while a keystroke may send a typing notice. The first keystroke clears it, and
     * typingListener sets it again 5 s later.
     */
    private boolean typingFlag = true;
    /**
     * Read from the lock preferences in init. When true, the file transfer button is disabled and
     * its click handler does nothing.
     */
    private boolean fileLock = false;
    /**
     * Set by a copying drag in jta, so that the following mouse release starts the timer that
     * removes the tooltip.
     */
    private boolean tipFlag = false;
    private boolean alert = true;
    /**
     * While true, the next packet built by send2server or msg_div carries the style string from
     * getStyle. send2server and the chunked paths of msg_div clear it, and within this class
     * nothing sets it back to true.
     */
    public boolean font_flag = true;
    /**
     * Panel holding the left-user tree. It is hidden until a node is moved into that tree and
     * hidden again when the tree empties.
     */
    private JPanel panel2;
    /**
     * Leading character of every chat packet built by send2server and msg_div; init assigns its
     * value.
     */
    private char gct;
    /**
     * prevTime holds the time of the last sender header, starting at the time init ran.
     * setEditorKit compares currentTime against it to decide whether to repeat the header.
     */
    private long currentTime, prevTime;
    private JToolBar toolbar;
    private MainInterface accessMain;
    /**
     * This form's own SendUserDetail. It supplies direct sends, style attributes, group names and
     * the preset map.
     */
    private SendUserDetail userdetail;

    /**
     * Both constructors store the key and main interface, create a SendUserDetail and call init.
     * No window exists until ChatWindow is called, so UI fields such as f, ta and tree stay null
     * until then.
     */
    public GroupForm(String key, MainInterface accessMain) {
        super(key, 1, accessMain);
        this.key = key;
        this.accessMain = accessMain;
        userdetail = new SendUserDetail(accessMain);
        init();
    }

    /**
     * Same as the first constructor, but also stores the alert flag.
     */
    public GroupForm(String key, boolean alert, MainInterface accessMain) {
        super(key, 1, accessMain);
        this.key = key;
        this.alert = alert;
        this.accessMain = accessMain;
        userdetail = new SendUserDetail(accessMain);
        init();
    }

    /**
     * Prepares the state shared by both constructors. The typing timers are created but not
     * started. left_user here is a placeholder tree that ChatWindow replaces, while the
     * leftUser_node created here becomes the root of that replacement.
     */
    private void init() {
        toolbar = new JToolBar();
        // The lock preference defaults to false, so file transfer stays available unless the
        // stored setting is true.
        fileLock = LockForm.pref.getBoolean("file", false);
        gct = 58;
        Calendar calendar = Calendar.getInstance();
        prevTime = calendar.getTimeInMillis();
        timer = new Timer(5000, typingListener);
        typingMsg = new Timer(5000, typingMsgListener);
        smiley_obj = new EmotionWin();
        leftUser_node = new DefaultMutableTreeNode("Left Users");
        left_user = new JTree();
        // Initial capacity only; the list grows as users leave.
        left_list = new ArrayList(2);
    }
//  All Nodes Add Listener  

    MouseAdapter userPopupListener = new MouseAdapter() {
        // Invites every user in SendUserDetail.user_list and adds each one to the member tree
        // under the category chosen by GlobalVar.sort: 1 uses the user's group name, 2 uses MALE
        // or FEMALE from GENDER, and any other value uses Online Users. For SERVER_ID other than 1
        // the invite goes through sendRemoteGIV with the L_UID. For 1 a sendGIV thread is started
        // per user IP, and a failing record there is skipped by the empty catch.
        public void mouseClicked(MouseEvent me) {
            int server_id = GlobalVar.SERVER_ID;
            if (server_id != 1) {
                Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                while (Enum.hasNext()) {
                    UserRecord user_obj = SendUserDetail.user_list.get(Enum.next());
                    String id = user_obj.L_UID;
                    // Invites are sent even to users already in the group, but addTree skips a
                    // leaf that already exists, case-insensitively, under the same category.
                    sendRemoteGIV(id);
                    if (GlobalVar.sort == 1) {
                        addTree(user_obj.GNAME, user_obj.DNAME + "^" + id);
                    } else if (GlobalVar.sort == 2) {
                        if (user_obj.GENDER.equalsIgnoreCase("M")) {
                            addTree("MALE", user_obj.DNAME + "^" + id);
                        } else {
                            addTree("FEMALE", user_obj.DNAME + "^" + id);
                        }
                    } else {
                        addTree("Online Users", user_obj.DNAME + "^" + id);
                    }
                }
            } else {
                Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                while (Enum.hasNext()) {
                    try {
                        UserRecord user_obj = SendUserDetail.user_list.get(Enum.next().toString().trim());
                        String displayname = user_obj.DNAME;
                        // Creating sendGIV starts its thread at once. It invites only when this IP
                        // is not yet in group_user.
                        new sendGIV(user_obj.IP);
                        if (GlobalVar.sort == 1) {
                            addTree(user_obj.GNAME, displayname + "^" + user_obj.IP);
                        } else if (GlobalVar.sort == 2) {
                            if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                addTree("MALE", displayname + "^" + user_obj.IP);
                            } else {
                                addTree("FEMALE", displayname + "^" + user_obj.IP);
                            }
                        } else {
                            addTree("Online Users", displayname + "^" + user_obj.IP);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    ActionListener typingListener = new ActionListener() {
        // Fires 5 s after a keystroke sent a typing notice and lets the next keystroke send
        // another one. Stopping the timer here makes it fire once per start.
        public void actionPerformed(ActionEvent e) {
            typingFlag = true;
            timer.stop();
        }
    };

    ActionListener typingMsgListener = new ActionListener() {
        // A single space rather than an empty string keeps the label from collapsing in the south
        // slot of its BorderLayout panel.
        public void actionPerformed(ActionEvent e) {
            label.setText(" ");
            typingMsg.stop();
        }
    };

    ActionListener tipListener = new ActionListener() {
        // Removes the copy tooltip from jta, then stops this timer and drops the reference, so the
        // next copying drag creates a fresh one.
        public void actionPerformed(ActionEvent ae) {
            jta.setToolTipText("");
            ((Timer) ae.getSource()).stop();
            tipTimer = null;
        }
    };

    /**
     * Places jta's current selection on the system clipboard as plain text, with no clipboard
     * owner to notify.
     */
    void copytoclipboard() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard myClipboard = toolkit.getSystemClipboard();
        String selection = jta.getSelectedText();
        StringSelection string = new StringSelection(selection);
        myClipboard.setContents(string, null);
    }

    ActionListener leftUserListener = new ActionListener() {
        // Handles Invite User from the left-user popup. It takes the id after '^' in the selected
        // node, adds the node text back to the member tree under the current sort category, and
        // sends a new invite. The user_list record for that id must exist, because sort modes 1
        // and 2 read its GNAME or GENDER. addTree also removes the id from left_list and the node
        // from the left tree.
        public void actionPerformed(ActionEvent ae) {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) left_user.getLastSelectedPathComponent();
            if (!selectedNode.isRoot()) {
                String mutableNode = selectedNode.toString().trim();
                StringTokenizer token = new StringTokenizer(mutableNode, "^");
                token.nextToken().trim();
                String id = token.nextToken().trim();
                UserRecord user_obj = SendUserDetail.user_list.get(id);
                if (GlobalVar.sort == 1) {
                    addTree(user_obj.GNAME, mutableNode);
                } else if (GlobalVar.sort == 2) {
                    if (user_obj.GENDER.equalsIgnoreCase("M")) {
                        addTree("MALE", mutableNode);
                    } else {
                        addTree("FEMALE", mutableNode);
                    }
                } else {
                    addTree("Online Users", mutableNode);
                }
                int Server_id = GlobalVar.SERVER_ID;
                if (Server_id != 1) {
                    sendRemoteGIV(id);
                } else {
                    new sendGIV(id);
                }
            }
        }
    };

    ActionListener alertListener = new ActionListener() {
        // Runs each second while imgTimer is on. Extended state 0 is Frame.NORMAL: once the frame
        // is restored, the timer stops, the counter and title reset and the normal icon returns.
        // In every other state the icon alternates between the alert and normal images, with
        // alertFlag recording which comes next.
        public void actionPerformed(ActionEvent actionEvent) {
            if (f.getExtendedState() == 0) {
                imgTimer.stop();
                alertFlag = true;
                msgCount = 1;
                f.setTitle("Group Chat");
                f.setIconImage(img.getImage());
            } else {
                if (alertFlag) {
                    f.setIconImage(alertImg.getImage());
                    alertFlag = false;
                } else {
                    f.setIconImage(img.getImage());
                    alertFlag = true;
                }
            }
        }
    };

    /**
     * Builds and shows the window for this group and seeds its state. user, gname and rkey name an
     * initial member, placed directly under a gname category when user isn't blank. grflag 1 also
     * sends that member an invite, and extState true marks the frame inactive from the start.
     * Along the way it restores saved history, adds this user to the tree, makes sure a membership
     * record exists in GlobalVar.GroupUsers and wires every listener.
     */
    public void ChatWindow(String user, String gname, int grflag, boolean extState, String rkey) {
        Date dateobj = new Date();
        consttime = new SimpleDateFormat("hh:mm:ss a").format(dateobj);
        f = new JFrame("Group Chat");
        f.setName(key.trim());
        f.setMinimumSize(new Dimension(470, 350));
        img = new ImageIcon(getClass().getResource("/Image/balloons.png"));
        alertImg = new ImageIcon(getClass().getResource("/Image/Message.png"));
        f.setIconImage(img.getImage());
        Random r = new Random();
        // dval lies in [0, 100), so the window's corner is moved up and left by 0 to 99 pixels
        // from (200, 250). For example, 37.8 gives (163, 213), which staggers windows opened one
        // after another.
        double dval = r.nextDouble() * 100;
        Border paneEdge = BorderFactory.createEmptyBorder(3, 4, 0, 2);
        imgTimer = new Timer(1000, alertListener);
        /*  Set ChatArea Struct */

        jta = new JTextPane();
        jta.setEditable(false);
        jta.setName(key.trim());
        JScrollPane jsp = new JScrollPane(jta);
        JPanel p5 = new JPanel(new BorderLayout());
        p5.add(jsp, BorderLayout.CENTER);
        p5.setBorder(paneEdge);
        ta = new JTextPane();
        ta.setName("gc^" + key);
        new PaneDrop(accessMain).PaneDropAction(ta);
        // Stores this user's current text attributes in GlobalVar.font_style under this user's own
        // key, which setEditorKit reads when rendering this user's own lines. The key is the
        // server key for id 2, the remote key for id 3 and K plus the local IP otherwise.
        SimpleAttributeSet attribute = userdetail.getSimpleAttribute();
        int Server_id = GlobalVar.SERVER_ID;
        if (Server_id == 2) {
            GlobalVar.font_style.put(accessMain.getLSObject().Server_Key.trim(), attribute);
        } else if (Server_id == 3) {
            GlobalVar.font_style.put(GlobalVar.rs_obj.remoteKey.trim(), attribute);
        } else {
            GlobalVar.font_style.put("K" + GlobalVar.ip.trim(), attribute);
        }
        ta.setParagraphAttributes(attribute, true);
        String filename = "";
        // Builds a file name from the key with '.', '-', ':' and spaces removed. For example, the
        // key a.b-c:d e becomes abcde, so the history file is GCabcde.rtf. SendPreviousMessage and
        // SendPreviousMsg derive the same name when they send history.
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c != '.' && c != '-' && c != ':' && c != ' ') {
                filename += c;
            }
        }
        osname = System.getProperty("os.name");
        String gfilename;
        // On Windows the history folder lives under My Documents in the home directory; elsewhere
        // it sits directly under the home directory.
        if (osname.trim().startsWith("Windows")) {
            gfilename = System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger";
        } else {
            gfilename = System.getProperty("user.home") + File.separator + "OMessenger";
        }
        File fpointer = new File(gfilename.trim() + File.separator + "GC" + filename.trim() + ".rtf");
        // A history file that exists when the window opens is read into jta and then deleted in
        // finally, whether or not the read succeeded. It is therefore loaded at most once.
        if (fpointer.exists()) {
            InputStream fis = null;
            try {
                fis = new FileInputStream(fpointer);
                RTFEditorKit kit = new RTFEditorKit();
                // Reads at the current end of the document, so the file's text follows anything
                // already in the pane.
                kit.read(fis, jta.getDocument(), jta.getDocument().getLength());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                }
                fpointer.delete();
            }
        }
        try {
            // Copies text already buffered in this group's ProcessGCT document into jta one
            // character at a time, so each character keeps its own attributes, and indents the
            // line after each newline by six spaces. When no ProcessGCT is registered for the key,
            // the get returns null and the empty catch skips this step.
            ProcessGCT gctobj = (ProcessGCT) GlobalVar.gct_obj.get(key);
            StyledDocument sdoc = gctobj.doc;
            String previousMessage = sdoc.getText(0, sdoc.getLength());
            if (!previousMessage.trim().equals("")) {
                Document doc = jta.getDocument();
                for (int j = 0; j < sdoc.getLength(); j++) {
                    Element element = sdoc.getCharacterElement(j);
                    SimpleAttributeSet simple = new SimpleAttributeSet(element.getAttributes());
                    String str = sdoc.getText(j, 1);
                    doc.insertString(doc.getLength(), str, simple);
                    if (str.equals("\n")) {
                        doc.insertString(doc.getLength(), "      ", null);
                    }
                }
                doc.insertString(doc.getLength(), "\n", null);
            }
        } catch (Exception e) {
        }

        /*  ImageIcon button */
        JScrollPane jsp1 = new JScrollPane();
        jsp1.setBorder(null);
        jsp1.setPreferredSize(new Dimension(300, 60));
        jsp1.getViewport().add(ta);
        ImageIcon guser = new ImageIcon(getClass().getResource("/Image/InviteGroup.png"));
        ImageIcon add = new ImageIcon(getClass().getResource("/Image/userAdd.png"));
        ImageIcon cIcon = new ImageIcon(getClass().getResource("/Image/Invite-custome-group.png"));
        ImageIcon reuser = new ImageIcon(getClass().getResource("/Image/user--minus.png"));

        // The tooltips differ from the variable names. addUser (Invite Group) lists group names,
        // addGroup (Invite User) lists individual users, and cus_group lists local and saved
        // groups.
        JButton addUser = new JButton(guser);
        addUser.setBorderPainted(false);
        addUser.setFocusPainted(false);
        addUser.setContentAreaFilled(false);
        addUser.setToolTipText("Invite Group");

        JButton addGroup = new JButton(add);
        addGroup.setBorderPainted(false);
        addGroup.setFocusPainted(false);
        addGroup.setContentAreaFilled(false);
        addGroup.setToolTipText("Invite User");

        JButton cus_group = new JButton(cIcon);
        cus_group.setBorderPainted(false);
        cus_group.setFocusPainted(false);
        cus_group.setContentAreaFilled(false);
        cus_group.setToolTipText("Group User");

        JButton removeUser = new JButton(reuser);
        removeUser.setBorderPainted(false);
        removeUser.setFocusPainted(false);
        removeUser.setContentAreaFilled(false);
        removeUser.setToolTipText("Remove User");

        area = new JTextPane();
        area.setPreferredSize(new Dimension(150, 100));
        area.setName(key);
        JScrollPane spane = new JScrollPane(area);

        JToolBar inviteBar = new JToolBar();
        inviteBar.setFloatable(false);
        inviteBar.setRollover(true);
        inviteBar.setPreferredSize(new Dimension(100, 25));
        inviteBar.add(addUser);
        inviteBar.add(addGroup);
        inviteBar.add(cus_group);
        inviteBar.add(removeUser);
        JPanel p4 = new JPanel(new BorderLayout());
        p4.add(inviteBar, BorderLayout.NORTH);
        p4.add(spane, BorderLayout.CENTER);
        JLabel left_label = new JLabel("Users left the chat", JLabel.CENTER);
        JTextPane left_pane = new JTextPane();
        left_pane.setEditable(false);
        JScrollPane left_spane = new JScrollPane(left_pane);
        left_spane.setPreferredSize(new Dimension(100, 100));
        panel2 = new JPanel(new BorderLayout());
        panel2.add(left_label, BorderLayout.NORTH);
        panel2.add(left_spane, BorderLayout.CENTER);

        JPanel panel3 = new JPanel(new BorderLayout());
        panel3.add(p4, BorderLayout.CENTER);
        panel3.add(panel2, BorderLayout.SOUTH);
        panel3.setBorder(paneEdge);
        // Stays hidden until a node is moved into the left-user tree. addTree and removeUser hide
        // it again when that tree becomes empty.
        panel2.setVisible(false);

        JPanel p2 = new JPanel(new BorderLayout());
        p2.add(p5, BorderLayout.CENTER);
        p2.add(panel3, BorderLayout.EAST);
        final JButton b = new JButton("Send");
        b.setPreferredSize(new Dimension(75, 48));
        f.getContentPane().add(p2, BorderLayout.CENTER);
        JPanel panel = new JPanel();
        panel.setBackground(Color.white);
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        panel.add(b);

        /*  Set Ta*Button Struct  */
        JPanel p9 = new JPanel(new BorderLayout());
        p9.add(jsp1, BorderLayout.CENTER);
        p9.add(panel, BorderLayout.EAST);
        p9.setBorder(jsp.getBorder());

        JPanel p8 = new JPanel(new BorderLayout());
        label = new JLabel();
        Font font = new Font("Tahoma", Font.PLAIN, 10);
        label.setFont(font);
        label.setForeground(Color.black);
        p8.add(p9, BorderLayout.CENTER);
        p8.add(label, BorderLayout.SOUTH);

        /*  ImageIcon button */
        ImageIcon im3 = new ImageIcon(getClass().getResource("/Image/Preset.gif"));
        ImageIcon im5 = new ImageIcon(getClass().getResource("/Image/FileTransfer.gif"));
        JButton file = new JButton(im5);
        // A locked file feature shows the button disabled, and the click handler below also checks
        // fileLock.
        if (fileLock == true) {
            file.setEnabled(false);
        }
        file.setToolTipText("File Transfer");
        JButton preset = new JButton(im3);
        preset.setToolTipText("Preset Messages");

        /*     toolbar Class    */
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setPreferredSize(new Dimension(100, 25));
        emotion.setBorderPainted(false);
        preset.setBorderPainted(false);
        fontBox.setBorderPainted(false);
        file.setBorderPainted(false);
        emotion.setFocusPainted(false);
        preset.setFocusPainted(false);
        fontBox.setFocusPainted(false);
        file.setFocusPainted(false);
        toolbar.add(emotion);
        toolbar.add(preset);
        toolbar.add(fontBox);
        toolbar.add(file);

        // Null layout, so the check box and icon are placed by their setBounds calls. The
        // BorderLayout constraints passed to add below have no effect without a layout manager.
        JPanel p6 = new JPanel(null);
        p6.setPreferredSize(new Dimension(50, 25));
        final JCheckBox check = new JCheckBox();
        check.setBounds(2, 2, 21, 21);
        // AllowEnter defaults to false. When the box is ticked, Enter stays in the input pane as a
        // newline instead of sending.
        check.setSelected(SendUserDetail._pref.getBoolean("AllowEnter", false));

        JLabel allowEnter = new JLabel(new ImageIcon(getClass().getResource("/Image/Enter_18.png")));
        allowEnter.setBounds(23, 2, 18, 18);
        p6.add(check, BorderLayout.WEST);
        p6.add(allowEnter, BorderLayout.CENTER);
        check.setMnemonic('A');

        JPanel p7 = new JPanel(new BorderLayout());
        p7.add(toolbar, BorderLayout.CENTER);
        p7.add(p6, BorderLayout.EAST);

        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.add(p7, BorderLayout.CENTER);
        panel1.add(p8, BorderLayout.SOUTH);
        // Member tree. Its root is hidden, so the category nodes appear as the top level and
        // leaves appear beneath them.
        group = new DefaultMutableTreeNode("Group");
        model = new DefaultTreeModel(group);
        tree = new JTree(model);
        tree.setRootVisible(false);
        tree.putClientProperty("JTree.lineStyle", "None");
        tree.setEditable(false);
        tree.setSelectionRow(0);
        tree.setName(key);
        new TreeDrop().TreeDropAction(area);
        new TreeDrop().new TreeDropListern().TreeDropAction(tree);
        // The three branches differ in the key used for this user and in how membership is
        // recorded. Ids 2 and 3 make sure a ServerUsers record exists and invite through
        // sendRemoteGIV. Any other id adds K plus the local IP to group_user and invites through a
        // sendGIV thread.
        if (Server_id == 2) {
            if (!user.trim().equals("")) {
                try {
                    // The initial member is added directly, not through addTree. So there is no
                    // duplicate check, no left-list cleanup and no row expansion for it, and a
                    // blank user skips this step entirely.
                    DefaultMutableTreeNode u1 = null;//temp node defination
                    DefaultMutableTreeNode g2 = new DefaultMutableTreeNode(gname); //group Node
                    u1 = new DefaultMutableTreeNode(user.trim() + "^" + rkey.trim());  //user Node
                    g2.add(u1);
                    group.add(g2);
                } catch (Exception e) {
                }
            }
            if (!GlobalVar.GroupUsers.containsKey(key.trim())) {
                ServerUsers obj = new ServerUsers();
                GlobalVar.GroupUsers.put(key, obj);
            }
            if (GlobalVar.sort == 1) {
                addTree(GlobalVar.gname.trim(), GlobalVar.dname.trim() + "^" + accessMain.getLSObject().Server_Key.trim());
            } else if (GlobalVar.sort == 2) {
                if (GlobalVar.gender.trim().equalsIgnoreCase("M")) {
                    addTree("MALE", GlobalVar.dname.trim() + "^" + accessMain.getLSObject().Server_Key.trim());
                } else {
                    addTree("FEMALE", GlobalVar.dname.trim() + "^" + accessMain.getLSObject().Server_Key.trim());
                }
            } else {
                addTree("Online Users", GlobalVar.dname.trim() + "^" + accessMain.getLSObject().Server_Key.trim());
            }
            if (grflag == 1) {
                sendRemoteGIV(rkey);
            }
        } else if (Server_id == 3) {
            if (!user.trim().equals("")) {
                try {
                    DefaultMutableTreeNode u1 = null;//temp node defination
                    DefaultMutableTreeNode g2 = new DefaultMutableTreeNode(gname); //group Node
                    u1 = new DefaultMutableTreeNode(user.trim() + "^" + rkey.trim());  //user Node
                    g2.add(u1);
                    group.add(g2);
                } catch (Exception efg) {
                }
            }
            if (!GlobalVar.GroupUsers.containsKey(key.trim())) {
                ServerUsers obj = new ServerUsers();
                GlobalVar.GroupUsers.put(key, obj);
            }
            if (GlobalVar.sort == 1) {
                addTree(GlobalVar.gname.trim(), GlobalVar.dname.trim() + "^" + GlobalVar.rs_obj.remoteKey.trim());
            } else if (GlobalVar.sort == 2) {
                if (GlobalVar.gender.trim().equalsIgnoreCase("M")) {
                    addTree("MALE", GlobalVar.dname.trim() + "^" + GlobalVar.rs_obj.remoteKey.trim());
                } else {
                    addTree("FEMALE", GlobalVar.dname.trim() + "^" + GlobalVar.rs_obj.remoteKey.trim());
                }
            } else {
                addTree("Online Users", GlobalVar.dname.trim() + "^" + GlobalVar.rs_obj.remoteKey.trim());
            }
            if (grflag == 1) {
                sendRemoteGIV(rkey);
            }
        } else {
            if (!user.trim().equals("")) {
                DefaultMutableTreeNode u1 = null;//temp node defination
                DefaultMutableTreeNode g2 = new DefaultMutableTreeNode(gname); //group Node
                u1 = new DefaultMutableTreeNode(user + "^" + rkey.trim());  //user Node
                g2.add(u1);
                group.add(g2);
            }
            // On the direct path, group_user must contain this user's own key, which sendGCT,
            // sendGST, sendGRV and removeUser compare against so they never send to or remove
            // themselves. When no record exists, the cast yields null, the access throws, and the
            // catch creates a record holding that key.
            try {
                ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
                Vector vec = obj.group_user;
                vec.add("K"+GlobalVar.ip.trim());
                obj.group_user =vec;
            } catch (Exception e) {
                Vector vec=new Vector();
                vec.add("K"+GlobalVar.ip.trim());
                ServerUsers obj = new ServerUsers();
                GlobalVar.GroupUsers.put(key, obj);
                obj.group_user.add("K"+GlobalVar.ip.trim());
            }
            if (GlobalVar.sort == 1) {
                addTree(GlobalVar.gname.trim(), GlobalVar.dname.trim() + "^" + "K" + GlobalVar.ip.trim());
            } else if (GlobalVar.sort == 2) {
                if (GlobalVar.gender.trim().equalsIgnoreCase("M")) {
                    addTree("MALE", GlobalVar.dname.trim() + "^" + "K" + GlobalVar.ip.trim());
                } else {
                    addTree("FEMALE", GlobalVar.dname.trim() + "^" + "K" + GlobalVar.ip.trim());
                }
            } else {
                addTree("Online Users", GlobalVar.dname.trim() + "^" + "K" + GlobalVar.ip.trim());
            }
            if (grflag == 1) {
                new sendGIV(rkey);
            }
        }
        // Registering the tree with ToolTipManager lets the CellRenderer's per-row tooltips show;
        // a JTree shows none otherwise.
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.setCellRenderer(new CellRenderer(true)); //custom renderer for the user tree
        // The tree is embedded inside the area pane as a component. area is then made read-only so
        // typing can't edit around it.
        area.insertComponent(tree);
        area.setEditable(false);
        // Rebuilds left_user on the leftUser_node from init, replacing the placeholder. It stays
        // hidden until removeNode or removeUser moves a node in.
        leftUser_model = new DefaultTreeModel(leftUser_node);
        left_user = new JTree(leftUser_model);
        left_user.setRootVisible(false);
        left_user.expandRow(0);
        left_user.setCellRenderer(new TreeRenderer());
        left_user.putClientProperty("JTree.lineStyle", "None");
        left_user.setEditable(false);
        left_user.setSelectionRow(0);
        left_user.setVisible(false);
        left_pane.insertComponent(left_user);
        // The frame's name doubles as its focus state: active while focused and Deactive
        // otherwise. Activation also restores the normal icon after any blinking. extState makes
        // the frame start as Deactive even though it was just shown.
        f.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent we) {
                f.setName("active");
                f.setIconImage(img.getImage());
            }

            public void windowDeactivated(WindowEvent we) {
                f.setName("Deactive");
            }
        });
        if (extState) {
            f.setName("Deactive");
        }
        f.getContentPane().add(panel1, BorderLayout.SOUTH);
        f.setBounds(200 - (int) dval, 250 - (int) dval, 500, 450);
        f.setVisible(true);
        Font font1 = new Font("Tahoma", Font.PLAIN, 10);
        label.setFont(font1);
        label.setForeground(Color.BLACK);
        label.setText("Text");
        label.setText(" ");
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape anywhere in the window closes the form as a leave. closeForm(true, true) notifies
        // the members, writes the log and drops this key's global entries.
        b.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(esc, "escape");
        b.getActionMap().put("escape", new AbstractAction("escape") {
            public void actionPerformed(ActionEvent ae) {
                closeForm(true, true);
            }
        });
        // Clicking the Enter icon toggles the box and stores the new value. setSelected fires no
        // action event, so the preference must be written here as well as in the check box
        // listener.
        allowEnter.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if (check.isSelected()) {
                    check.setSelected(false);
                    SendUserDetail._pref.putBoolean("AllowEnter", false);
                } else {
                    check.setSelected(true);
                    SendUserDetail._pref.putBoolean("AllowEnter", true);
                }
            }
        });
        // Scrolling the mouse wheel over the member pane installs a fresh CellRenderer on the
        // tree.
        area.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent mwe) {
                tree.setCellRenderer(new CellRenderer(true));
            }
        });
        // Closing the window by its frame button behaves exactly like Escape.
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                closeForm(true, true);
            }
        });
        // With ClipboardCopy on (the default), dragging with the left button copies the current
        // selection on every drag event and marks tipFlag. The tooltip then lasts until 5 s after
        // the mouse is released.
        jta.addMouseMotionListener(new MouseMotionListener() {
            public void mouseMoved(MouseEvent me) {
            }

            public void mouseDragged(MouseEvent me) {
                if (Setting._pref.getBoolean("ClipboardCopy", true)) {
                    if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                        tipFlag = true;
                        jta.setToolTipText("Copied the selected text");
                        copytoclipboard();
                    }
                }
            }
        });

        // A right-button press on non-empty history shows Copy and SelectAll. Copy is disabled
        // while ClipboardCopy is on, because dragging has already copied. Otherwise Copy is
        // enabled only when getSelectedText returns text; a null selection makes trim throw, which
        // sets tmpflag to false.
        jta.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    if (!jta.getText().trim().equals("")) {
                        JPopupMenu popup = new JPopupMenu();
                        JMenuItem m1 = new JMenuItem("Copy");
                        if (Setting._pref.getBoolean("ClipboardCopy", true)) {
                            m1.setEnabled(false);
                        } else {
                            boolean tmpflag = true;
                            try {
                                jta.getSelectedText().trim();
                            } catch (Exception e) {
                                tmpflag = false;
                            }
                            if (tmpflag) {
                                m1.setEnabled(true);
                            } else {
                                m1.setEnabled(false);
                            }
                        }
                        m1.addActionListener(listener);
                        JMenuItem m2 = new JMenuItem("SelectAll");
                        m2.addActionListener(listener);
                        popup.add(m1);
                        popup.add(m2);
                        popup.show(me.getComponent(), me.getX(), me.getY());
                    }
                }
            }

            // Only a release that follows a copying drag starts the timer that removes the tooltip
            // after 5 s.
            public void mouseReleased(MouseEvent me) {
                if (tipFlag) {
                    tipFlag = false;
                    tipTimer = new Timer(5000, tipListener);
                    tipTimer.start();
                }
            }

            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    String cmd = ae.getActionCommand();
                    if (cmd.equals("Copy")) {
                        copytoclipboard();
                    } else if (cmd.equals("SelectAll")) {
                        jta.requestFocus();
                        jta.setSelectionStart(0);
                        jta.setSelectionEnd(jta.getText().length());
                        if (Setting._pref.getBoolean("ClipboardCopy", true)) {
                            copytoclipboard();
                        }
                    }
                }
            };
        });


        preset.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent me) {
                preset.setBorderPainted(false);
                preset.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            public void mouseEntered(MouseEvent me) {
                preset.setBorderPainted(true);
                preset.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            // Opens the preset popup for this group, then returns focus to the end of the input
            // pane so a chosen preset can follow the existing text.
            public void mouseClicked(MouseEvent me) {
                new PresetPopup(accessMain).PopupWin(me, 2, 0, "", "", key, "");
                ta.setCaretPosition(ta.getText().length());
                ta.requestFocus();
            }
        });
        // Focus on the input pane marks the user as present in this window, and PlaySound reads
        // that flag.
        ta.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                sound = true;
            }

            public void focusLost(FocusEvent e) {
                sound = false;
            }
        });

        // Saves the Enter setting whenever the box itself is clicked, then puts the caret back at
        // the end of the input.
        check.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                SendUserDetail._pref.putBoolean("AllowEnter", check.isSelected());
                ta.setCaretPosition(ta.getText().length());
                ta.requestFocus();
            }
        });

        // Enter typed while the Send button has focus sends the message. Pressing Tab in the input
        // pane moves focus to this button.
        b.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                switch (ke.getKeyChar()) {
                    default:
                        break;
                    case '\n':
                        SendgctMsg();
                        break;
                }
            }
        });
        ta.addKeyListener(new KeyAdapter() {
            // The first keystroke while typingFlag is open closes it, starts the 5 s timer and
            // sends one typing notice, so at most one notice goes out per 5 s of typing. Enter
            // sends unless the AllowEnter box is ticked; in that case the case breaks and the
            // newline stays in the input.
            public void keyTyped(KeyEvent e) {
                if (typingFlag) {
                    typingFlag = false;
                    timer.start();
                    sendGST();
                }
                switch (e.getKeyChar()) {
                    default:
                        break;
                    case '\n':
                        if (check.isSelected()) {
                            break;
                        } else {
                            SendgctMsg();
                        }
                }
            }

            // F1 opens index.html under OMHelp in the working directory. Tab replaces the input
            // with its trimmed text, moves focus to Send and consumes the key, so no tab character
            // is inserted. Any other key builds keyVal and tries a preset: holding Ctrl then S
            // first yields Ctrl+ for the Ctrl press, then Ctrl+S. Alt counts only with Backspace,
            // and unmodified action keys such as F2 give their key text.
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_F1) {
                    String cdir = System.getProperty("user.dir");
                    new OpenBrowser().BrowserWin("file:///" + cdir + "/OMHelp/index.html");
                } else if (ke.getKeyCode() == KeyEvent.VK_TAB) {
                    String str = ta.getText().trim();
                    ta.setText("");
                    ta.setText(str);
                    b.setFocusable(true);
                    b.requestFocus();
                    ke.consume();
                } else {
                    if (ke.isAltDown()) {
                        if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                            keyVal = "Alt+Bksp";
                        }
                    } else if (ke.isControlDown()) {
                        keyVal = "Ctrl+";
                        if (ke.getKeyCode() != KeyEvent.VK_CONTROL) {
                            keyVal += KeyEvent.getKeyText(ke.getKeyCode());
                        }
                    } else if (ke.isShiftDown()) {
                        keyVal = "Shift+";
                        if (ke.getKeyCode() != KeyEvent.VK_SHIFT) {
                            keyVal += KeyEvent.getKeyText(ke.getKeyCode());
                        }
                    } else if (ke.isActionKey()) {
                        keyVal = KeyEvent.getKeyText(ke.getKeyCode());
                    }
                    SendPresetMsg();
                }
            }

            // Clearing keyVal on every release means a plain key pressed later doesn't reuse a
            // stale shortcut name.
            public void keyReleased(KeyEvent ke) {
                keyVal = "";
            }
        });
        file.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // Opens a file-send dialog for this group: FileSend for SERVER_ID other than 1,
                // and Filedialog otherwise.
                if (!fileLock) {
                    ta.setCaretPosition(ta.getText().length());
                    ta.requestFocus();
                    int id = GlobalVar.SERVER_ID;
                    if (id != 1) {
                        new FileSend(accessMain).FiledialogBox("", key);
                    } else {
                        new Filedialog(accessMain).FileDialogBox(" ", 0, " ", key);
                    }
                }
            }

            public void mouseExited(MouseEvent me) {
                file.setBorderPainted(false);
                file.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            public void mouseEntered(MouseEvent me) {
                file.setBorderPainted(true);
                file.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        
        ActionListener group_listener = new ActionListener() {
            // The menu text is cut at the first '(' and trimmed; for example, Friends (3) gives
            // Friends. SendLocalGroup.setGroupUser then receives that name along with this group's
            // key.
            public void actionPerformed(ActionEvent ae) {
                String str = ae.getActionCommand();
                StringTokenizer token = new StringTokenizer(str, "(");
                String gname = token.nextToken().trim();
                new SendLocalGroup(accessMain).setGroupUser(gname, key);
            }
        };
        
        ActionListener glb_listener = new ActionListener() {
            // Sends the chosen saved-group name and this group's key, behind this user's key. Ids
            // 2 and 3 use the leading characters 8 and 9 through SendMsg.Pack, with the remote
            // flag false and true respectively. Any other id uses 8, the local IP with port 14110
            // and userdetail.send.
            public void actionPerformed(ActionEvent ae) {
                String grb = ae.getActionCommand().trim();
                int id = GlobalVar.SERVER_ID;
                if (id == 2) {
                    String ggu = '8' + accessMain.getLSObject().Server_Key.trim() + "<D<" + grb + "<D<" + key;
                    new SendMsg(accessMain).Pack(1, "", ggu, false, true, false);
                } else if (id == 3) {
                    String ggu = '9' + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + grb + "<D<" + key;
                    new SendMsg(accessMain).Pack(1, "", ggu, true, true, false);
                } else {
                    String ggu = '8' + GlobalVar.ip.trim() + ":14110" + "<D<" + grb + "<D<" + key.trim();
                    userdetail.send(ggu);
                }
            }
        };
        
        ActionListener acl = new ActionListener() {
            // Invites every user whose GNAME equals the menu text, ignoring case, and adds each
            // one under the sort category. The routes match userPopupListener: sendRemoteGIV with
            // L_UID, or a sendGIV thread per IP when SERVER_ID is 1.
            public void actionPerformed(ActionEvent e) {
                String s = ((JMenuItem) e.getSource()).getText();
                int server_id = GlobalVar.SERVER_ID;
                if (server_id != 1) {
                    Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                    while (Enum.hasNext()) {
                        UserRecord user_obj = SendUserDetail.user_list.get(Enum.next());
                        if (user_obj.GNAME.equalsIgnoreCase(s.trim())) {
                            String id = user_obj.L_UID;
                            sendRemoteGIV(id);
                            if (GlobalVar.sort == 1) {
                                addTree(user_obj.GNAME, user_obj.DNAME + "^" + id);
                            } else if (GlobalVar.sort == 2) {
                                if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                    addTree("MALE", user_obj.DNAME + "^" + id);
                                } else {
                                    addTree("FEMALE", user_obj.DNAME + "^" + id);
                                }
                            } else {
                                addTree("Online Users", user_obj.DNAME + "^" + id);
                            }
                        }
                    }
                } else {
                    Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                    while (Enum.hasNext()) {
                        try {
                            UserRecord user_obj = SendUserDetail.user_list.get(Enum.next().toString().trim());
                            String groupnam = user_obj.GNAME;
                            if (groupnam.equalsIgnoreCase(s.trim())) {
                                String displayname = user_obj.DNAME;
                                new sendGIV(user_obj.IP);
                                if (GlobalVar.sort == 1) {
                                    addTree(groupnam, displayname + "^" + user_obj.IP);
                                } else if (GlobalVar.sort == 2) {
                                    if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                        addTree("MALE", displayname + "^" + user_obj.IP);
                                    } else {
                                        addTree("FEMALE", displayname + "^" + user_obj.IP);
                                    }
                                } else {
                                    addTree("Online Users", displayname + "^" + user_obj.IP);
                                }
                            }
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        };
        
        ActionListener action = new ActionListener() {
            // All User invites everyone in user_list. On the non-1 path this is limited by
            // lsproFilter when GlobalVar.lspro is set. Any other item holds the user's id in its
            // component name, set in the addGroup popup: L_UID, or IP for SERVER_ID 1. That id is
            // read back here to invite just that one user.
            public void actionPerformed(ActionEvent ae) {
                String s = ((JMenuItem) ae.getSource()).getText();
                int server_id = GlobalVar.SERVER_ID;
                if (server_id != 1) {
                    if (s.trim().equalsIgnoreCase("All User")) {
                        Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                        while (Enum.hasNext()) {
                            UserRecord user_obj = SendUserDetail.user_list.get(Enum.next());
                            boolean visible = true;
                            if (GlobalVar.lspro) {
                                visible = new lsproFilter().isVisible(user_obj.GNAME);
                            }
                            if (visible) {
                                String id = user_obj.L_UID;
                                sendRemoteGIV(id);
                                if (GlobalVar.sort == 1) {
                                    addTree(user_obj.GNAME, user_obj.DNAME + "^" + id);
                                } else if (GlobalVar.sort == 2) {
                                    if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                        addTree("MALE", user_obj.DNAME + "^" + id);
                                    } else {
                                        addTree("FEMALE", user_obj.DNAME + "^" + id);
                                    }
                                } else {
                                    addTree("Online Users", user_obj.DNAME + "^" + id);
                                }
                            }
                        }
                    } else {
                        JMenuItem mitem = (JMenuItem) ae.getSource();
                        String id = mitem.getName().trim();
                        UserRecord user_obj = SendUserDetail.user_list.get(id.trim());
                        sendRemoteGIV(id);
                        if (GlobalVar.sort == 1) {
                            addTree(user_obj.GNAME, user_obj.DNAME + "^" + id);
                        } else if (GlobalVar.sort == 2) {
                            if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                addTree("MALE", user_obj.DNAME + "^" + id);
                            } else {
                                addTree("FEMALE", user_obj.DNAME + "^" + id);
                            }
                        } else {
                            addTree("Online Users", user_obj.DNAME + "^" + id);
                        }
                    }
                } else {
                    if (s.trim().equalsIgnoreCase("All User")) {
                        Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                        while (Enum.hasNext()) {
                            try {
                                UserRecord user_obj = SendUserDetail.user_list.get(Enum.next().toString().trim());
                                String displayname = user_obj.DNAME;
                                new sendGIV(user_obj.IP);
                                if (GlobalVar.sort == 1) {
                                    addTree(user_obj.GNAME, displayname + "^" + user_obj.IP);
                                } else if (GlobalVar.sort == 2) {
                                    if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                        addTree("MALE", displayname + "^" + user_obj.IP);
                                    } else {
                                        addTree("FEMALE", displayname + "^" + user_obj.IP);
                                    }
                                } else {
                                    addTree("Online Users", displayname + "^" + user_obj.IP);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        try {
                            JMenuItem mitem = (JMenuItem) ae.getSource();
                            String user_key = mitem.getName().trim();
                            UserRecord user_obj = SendUserDetail.user_list.get(user_key.trim());
                            String displayname = user_obj.DNAME;
                            new sendGIV(user_obj.IP);
                            if (GlobalVar.sort == 1) {
                                addTree(user_obj.GNAME, displayname + "^" + user_key.trim());
                            } else if (GlobalVar.sort == 2) {
                                if (user_obj.GENDER.equalsIgnoreCase("M")) {
                                    addTree("MALE", displayname + "^" + user_key.trim());
                                } else {
                                    addTree("FEMALE", displayname + "^" + user_key.trim());
                                }
                            } else {
                                addTree("Online Users", displayname + "^" + user_key.trim());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        
        tree.addMouseListener(new MouseAdapter() {
            // A menu is built on every click but shown only for the right button. The row under
            // the pointer is selected first so that removeUser acts on it; a click outside any row
            // leaves no selection.
            public void mouseClicked(MouseEvent mouseEvent) {
                JPopupMenu popupMenu = new JPopupMenu();
                try {
                    JMenuItem jmi = new JMenuItem("Remove User");
                    popupMenu.add(jmi);
                    jmi.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            String s = ((JMenuItem) ae.getSource()).getText();
                            if (s.equalsIgnoreCase("Remove User")) {
                                removeUser();
                            }
                        }
                    });
                } catch (Exception e) {
                }
                if ((mouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    TreePath tp = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                    tree.setSelectionPath(tp);
                    popupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
                }
            }
        });
        
        left_user.addMouseListener(new MouseAdapter() {
            // A right click selects the left-user row under the pointer and offers Invite User,
            // which leftUserListener handles.
            public void mouseClicked(MouseEvent mouseEvent) {
                JPopupMenu popupMenu = new JPopupMenu();
                try {
                    JMenuItem invite = new JMenuItem("Invite User");
                    popupMenu.add(invite);
                    invite.addActionListener(leftUserListener);
                } catch (Exception e) {
                }
                if ((mouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    TreePath tp = left_user.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                    left_user.setSelectionPath(tp);
                    popupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
                }
            }
        });
        
        cus_group.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                cus_group.setBorderPainted(true);
                cus_group.setContentAreaFilled(true);
                cus_group.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent me) {
                cus_group.setBorderPainted(false);
                cus_group.setContentAreaFilled(false);
                cus_group.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            // Lists the local group names from SendLocalGroup, handled by group_listener, then the
            // saved groups from OM001.dat, handled by glb_listener.
            public void mouseClicked(MouseEvent me) {
                ScrollablePopupMenu popup = new ScrollablePopupMenu(20, 150, 0, 0);
                Vector vec = new SendLocalGroup(accessMain).getGroupNames();
                boolean grp_flag = false;
                Font font = new Font("Arial", Font.PLAIN, 12);
                if (vec.size() != 0) {
                    grp_flag = true;
                    for (int i = 0; i < vec.size(); i++) {
                        JMenuItem jmi = new JMenuItem(vec.get(i).toString().trim());
                        jmi.setFont(font);
                        jmi.addActionListener(group_listener);
                        popup.add(jmi);
                    }
                }
                // OM001.dat in group_path is read whole, using available() as its size, and each
                // line becomes one menu item. A non-blank file adds one separator, and a second
                // one when no local groups were listed.
                File fileobj = new File(GlobalVar.group_path.trim() + "OM001.dat");
                if (fileobj.exists()) {
                    FileInputStream fins = null;
                    try {
                        fins = new FileInputStream(fileobj);
                        byte[] buf = new byte[fins.available()];
                        fins.read(buf);
                        String glb_group = new String(buf);
                        if (!glb_group.trim().equals("")) {
                            popup.addSeparator();
                            StringTokenizer token = new StringTokenizer(glb_group, "\n");
                            if (grp_flag == false) {
                                popup.addSeparator();
                            }
                            grp_flag = true;
                            while (token.hasMoreTokens()) {
                                JMenuItem jmi = new JMenuItem(token.nextToken().toString().trim());
                                jmi.setFont(font);
                                jmi.addActionListener(glb_listener);
                                popup.add(jmi);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        try {
                            fins.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // The popup appears only when at least one group was listed. With no local groups
                // and a missing or blank file, the click does nothing.
                if (grp_flag) {
                    popup.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        });
        
        addUser.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                addUser.setBorderPainted(true);
                addUser.setContentAreaFilled(true);
                addUser.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent me) {
                addUser.setBorderPainted(false);
                addUser.setContentAreaFilled(false);
                addUser.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            // Lists the group names from userdetail, skipping blanks and, when GlobalVar.lspro is
            // set, names that lsproFilter hides. acl then invites the members of the chosen group.
            public void mouseClicked(MouseEvent me) {
                ScrollablePopupMenu popup = new ScrollablePopupMenu(20, 150, 0, 0);
                Vector gvec = userdetail.getGroupName();
                Font font = new Font("Arial", Font.PLAIN, 12);
                for (int i = 0; i < gvec.size(); i++) {
                    String str = gvec.get(i).toString().trim();
                    boolean visible = true;
                    if (GlobalVar.lspro) {
                        visible = new lsproFilter().isVisible(str);
                    }
                    if (visible && !str.equals("")) {
                        JMenuItem jmi = new JMenuItem(str);
                        jmi.setFont(font);
                        popup.add(jmi);
                        jmi.addActionListener(acl);
                    }
                }
                popup.show(me.getComponent(), me.getX(), me.getY());
            }
        });
        addGroup.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                addGroup.setBorderPainted(true);
                addGroup.setContentAreaFilled(true);
                addGroup.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent me) {
                addGroup.setBorderPainted(false);
                addGroup.setContentAreaFilled(false);
                addGroup.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            // Lists every user by display name, with the user's id stored as the item's component
            // name (L_UID, or IP for SERVER_ID 1), and adds an All User item last. The lspro
            // filter applies only on the non-1 path, and a record that throws is left out.
            public void mouseClicked(MouseEvent me) {
                ScrollablePopupMenu userPopup = new ScrollablePopupMenu(20, 150, 0, 1);
                Font font = new Font("Arial", Font.PLAIN, 12);
                int id = GlobalVar.SERVER_ID;
                if (id != 1) {
                    Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                    while (Enum.hasNext()) {
                        UserRecord user_obj = SendUserDetail.user_list.get(Enum.next());
                        boolean visible = true;
                        if (GlobalVar.lspro) {
                            visible = new lsproFilter().isVisible(user_obj.GNAME);
                        }
                        if (visible) {
                            try {
                                JMenuItem jmi = new JMenuItem(user_obj.DNAME);
                                jmi.setFont(font);
                                jmi.setName(user_obj.L_UID);
                                userPopup.add(jmi);
                                jmi.addActionListener(action);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    Iterator Enum = SendUserDetail.user_list.keySet().iterator();
                    while (Enum.hasNext()) {
                        try {
                            UserRecord user_obj = SendUserDetail.user_list.get(Enum.next().toString().trim());
                            String displayname = user_obj.DNAME;
                            JMenuItem jmi = new JMenuItem(displayname);
                            jmi.setFont(font);
                            jmi.setName(user_obj.IP);
                            userPopup.add(jmi);
                            jmi.addActionListener(action);
                        } catch (Exception e) {
                        }
                    }
                }
                JMenuItem mitem = new JMenuItem("All User");
                mitem.setFont(font);
                userPopup.add(mitem);
                mitem.addActionListener(action);
                userPopup.show(me.getComponent(), me.getX(), me.getY());
            }
        });
        removeUser.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // Removes the currently selected tree row, which may be a single user or a whole
                // category.
                removeUser();
            }

            public void mouseEntered(MouseEvent me) {
                removeUser.setBorderPainted(true);
                removeUser.setContentAreaFilled(true);
                removeUser.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent me) {
                removeUser.setBorderPainted(false);
                removeUser.setContentAreaFilled(false);
                removeUser.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                SendgctMsg();
            }
        });
    }

    /**
     * Sets the shortcut name that the next SendPresetMsg call looks up.
     */
    public void setPresetKey(String pkey) {
        keyVal = pkey;
    }

    /**
     * Looks up keyVal in userdetail's preset map. Each entry is a Vector: element 0 is the
     * message, and element 2 decides delivery. No puts the text in the input pane, appended with
     * the pane's paragraph attributes if it already holds text. Any other value sends the text at
     * once through sendGCT. A missing key does nothing, and failures are swallowed.
     */
    public void SendPresetMsg() {
        HashMap preset = userdetail.getPresetHash();
        if (preset.containsKey(keyVal.trim())) {
            try {
                Vector vec = (Vector) preset.get(keyVal.trim());
                String msg = vec.get(0).toString().trim();
                if (vec.get(2).toString().trim().equalsIgnoreCase("No")) {
                    if (!ta.getText().trim().equals("")) {
                        Document d = ta.getDocument();
                        AttributeSet att = ta.getParagraphAttributes();
                        d.insertString(d.getLength(), msg, att);
                    } else {
                        ta.setText(msg);
                    }
                } else {
                    sendGCT(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds a displayName^id leaf under the category node groupName. If no existing category
     * matches by trimmed, case-insensitive text, a new category is created at the end. An equal
     * leaf already in that category is skipped. The id is then dropped from left_list and its node
     * removed from the left tree, hiding panel2 once that tree is empty. temp must contain '^'
     * followed by text, otherwise the tokenizer throws before the left-list step.
     */
    public void addTree(String groupName, String temp) {
        int flag = 0;
        int cflag = 0;
        for (int m = 0; m < group.getChildCount(); m++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) group.getChildAt(m);
            if (child.toString().trim().equalsIgnoreCase(groupName.trim())) {
                flag = 1;
                for (int j = 0; j < child.getChildCount(); j++) {
                    if (temp.trim().equalsIgnoreCase(child.getChildAt(j).toString().trim())) {
                        cflag = 1;
                        break;
                    }
                }
                if (cflag == 0) {
                    DefaultMutableTreeNode u2 = new DefaultMutableTreeNode(temp);
                    model.insertNodeInto(u2, child, child.getChildCount());
                }
                break;
            }
        }
        if (flag == 0) {
            DefaultMutableTreeNode om = new DefaultMutableTreeNode(groupName);
            DefaultMutableTreeNode u1 = new DefaultMutableTreeNode(temp);
            om.add(u1);
            model.insertNodeInto(om, group, group.getChildCount());
        }
        // For displayName^0_7 the id is 0_7. The id is compared case-insensitively with the id
        // part of each left-tree node.
        StringTokenizer token = new StringTokenizer(temp, "^");
        token.nextToken();
        String currentId = token.nextToken().trim();
        left_user.repaint();
        if (left_list.contains(currentId)) {
            left_list.remove(currentId);
            int count = leftUser_node.getChildCount();
            for (int i = 0; i < count; i++) {
                try {
                    String node = leftUser_node.getChildAt(i).toString().trim();
                    StringTokenizer token1 = new StringTokenizer(node, "^");
                    token1.nextToken().trim();
                    String l_uid = token1.nextToken().trim();
                    if (l_uid.equalsIgnoreCase(currentId)) {
                        leftUser_model.removeNodeFromParent((DefaultMutableTreeNode) leftUser_node.getChildAt(i));
                        leftUser_model.nodeStructureChanged((TreeNode) leftUser_model.getRoot());
                        if (leftUser_node.getChildCount() == 0) {
                            panel2.setVisible(false);
                            left_user.setVisible(false);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // nodeStructureChanged on the root makes the JTree drop its expansion state, which the
        // loop below restores.
        model.nodeStructureChanged((TreeNode) model.getRoot());
        tree.setCellRenderer(new CellRenderer(true));
        // getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
        // expansions and leaves every category open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        tree.revalidate();
        area.repaint();
    }

    /**
     * Applies new attributes to the whole input pane (the replace flag is true) and returns focus
     * with the caret at the end. GlobalVar.font_style is not updated here.
     */
    public void setSimpleAttributeSet(SimpleAttributeSet simple) {
        ta.setParagraphAttributes(simple, true);
        ta.setCaretPosition(ta.getText().length());
        ta.requestFocus();
    }

    /**
     * Delivers plainText to every member and shows it in this user's own history. For SERVER_ID
     * other than 1 it sends separately to link users, remote users and others, then echoes. For
     * SERVER_ID 1 it echoes first and then sends directly to each group_user address. Each route
     * wraps the text with send2server or msg_div, which add the packet fields and split long text.
     */
    public void sendGCT(String plainText) {
        int msg_len = plainText.getBytes().length;
        // The limit counts bytes in the platform default charset, not characters; a 20,000-byte
        // message is refused with a dialog and nothing is sent.
        if (msg_len > 16384) {
            JOptionPane.showMessageDialog(null, "Chat Message length exceeds the 16KB", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
        } else {
            int Server_id = GlobalVar.SERVER_ID;
            if (Server_id != 1) {
                ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
                // link_users maps a link id to a Vector of user ids. Each link gets one PackWithLS
                // packet addressed to L plus the link id, with its user ids joined by ';'; for
                // example, ids 4 and 9 give 4;9 once the trailing ';' is cut.
                if (!obj.link_users.isEmpty()) {
                    Enumeration Enum = obj.link_users.keys();
                    while (Enum.hasMoreElements()) {
                        try {
                            String Enum_key = Enum.nextElement().toString().trim();
                            Vector vec = (Vector) obj.link_users.get(Enum_key);
                            String uid = "";
                            for (int i = 0; i < vec.size(); i++) {
                                uid += vec.get(i).toString().trim() + ";";
                            }
                            if (!uid.trim().equals("")) {
                                String userid = uid.trim().substring(0, uid.length() - 1);
                                if (Server_id == 3) {
                                    send2server(plainText.trim(), GlobalVar.rs_obj.remoteKey.trim(), true, Enum_key, userid.trim(), 2);
                                } else {
                                    send2server(plainText.trim(), accessMain.getLSObject().Server_Key.trim(), false, Enum_key, userid.trim(), 2);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // A single remote user is addressed as K plus its id with send id 2. Several
                // remote users are joined by ';' without the K prefix and sent with id 3.
                if (!obj.remote_user.isEmpty()) {
                    ArrayList alist = obj.remote_user;
                    if (alist.size() == 1) {
                        if (Server_id == 3) {
                            send2server(plainText.trim(), GlobalVar.rs_obj.remoteKey.trim(), true, "", "K" + alist.get(0).toString().trim(), 2);
                        } else {
                            send2server(plainText.trim(), accessMain.getLSObject().Server_Key.trim(), false, "", "K" + alist.get(0).toString().trim(), 2);
                        }
                    } else {
                        String rid = "";
                        for (int i = 0; i < alist.size(); i++) {
                            rid += alist.get(i).toString().trim() + ";";
                        }
                        if (!rid.trim().equals("")) {
                            String rmid = rid.substring(0, rid.length() - 1);
                            if (Server_id == 3) {
                                send2server(plainText.trim(), GlobalVar.rs_obj.remoteKey.trim(), true, "", rmid.trim(), 3);
                            } else {
                                send2server(plainText.trim(), accessMain.getLSObject().Server_Key.trim(), false, "", rmid.trim(), 3);
                            }
                        }
                    }
                }
                // others holds full keys. With loc_server on, the part after '_' of each key is
                // collected and sent once with id 13, so every entry must contain '_'. Otherwise
                // each user is sent to directly at its record's IP minus the first character. If a
                // NumberFormatException surfaces, port 14110 is used instead of the record's port.
                if (!obj.others.isEmpty()) {
                    ArrayList alist = obj.others;
                    if (accessMain.getLSObject().loc_server) {
                        String id = "", userid;
                        for (int i = 0; i < alist.size(); i++) {
                            String[] split_userid = alist.get(i).toString().trim().split("_");
                            id += split_userid[1].trim() + ";";
                        }
                        userid = id.substring(0, id.length() - 1);
                        send2server(plainText.trim(), accessMain.getLSObject().Server_Key.trim(), false, "", userid.trim(), 13);
                    } else {
                        for (int i = 0; i < alist.size(); i++) {
                            try {
                                String uid = alist.get(i).toString().trim();
                                UserRecord user_obj = SendUserDetail.user_list.get(uid);
                                String tmpstr = user_obj.IP;
                                String sendip = tmpstr.substring(1, tmpstr.length());
                                if (Server_id == 3) {
                                    try {
                                        msg_div(plainText.trim(), sendip, user_obj.PORT, GlobalVar.rs_obj.remoteKey.trim(), key.trim());
                                    } catch (NumberFormatException ne) {
                                        msg_div(plainText.trim(), sendip, 14110, GlobalVar.rs_obj.remoteKey.trim(), key.trim());
                                    }
                                } else {
                                    try {
                                        msg_div(plainText.trim(), sendip, user_obj.PORT, accessMain.getLSObject().Server_Key.trim(), key.trim());
                                    } catch (NumberFormatException ne) {
                                        msg_div(plainText.trim(), sendip, 14110, accessMain.getLSObject().Server_Key.trim(), key.trim());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // The sender's own copy is shown by storing the text under this user's key in the
                // group's ProcessGCT, creating and registering one if missing. setEditorKit then
                // renders that entry and empties it.
                ProcessGCT obj1;
                if (Server_id == 3) {
                    if (GlobalVar.gct_obj.containsKey(key)) {
                        obj1 = (ProcessGCT) GlobalVar.gct_obj.get(key);
                    } else {
                        obj1 = new ProcessGCT(accessMain);
                        GlobalVar.gct_obj.put(key, obj1);
                    }
                    obj1.message.put(GlobalVar.rs_obj.remoteKey.trim(), plainText);
                    setEditorKit(GlobalVar.rs_obj.remoteKey.trim());
                } else {
                    if (GlobalVar.gct_obj.containsKey(key)) {
                        obj1 = (ProcessGCT) GlobalVar.gct_obj.get(key);
                    } else {
                        obj1 = new ProcessGCT(accessMain);
                        GlobalVar.gct_obj.put(key, obj1);
                    }
                    obj1.message.put(accessMain.getLSObject().Server_Key.trim(), plainText);
                    setEditorKit(accessMain.getLSObject().Server_Key.trim());
                }
            } else {
                // Direct path: echo first, then call msg_div for each group_user address other
                // than K plus the local IP. The leading K is dropped to get the IP, and the port
                // comes from that user's record. A failure for one member is swallowed and the
                // loop moves on.
                try {
                    ProcessGCT obj1;
                    if (GlobalVar.gct_obj.containsKey(key)) {
                        obj1 = (ProcessGCT) GlobalVar.gct_obj.get(key);
                    } else {
                        obj1 = new ProcessGCT(accessMain);
                        GlobalVar.gct_obj.put(key, obj1);
                    }
                    obj1.message.put("K" + GlobalVar.ip.trim(), plainText);
                    setEditorKit("K" +GlobalVar.ip.trim());
                    ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
                    Vector vec = obj.group_user;
                    for (int i = 0; i < vec.size(); i++) {
                        try {
                            String address = vec.get(i).toString().trim();
                            if (!address.equalsIgnoreCase("K" + GlobalVar.ip)) {
                                String tmpip = address.substring(1, address.length());
                                UserRecord user_obj = SendUserDetail.user_list.get(address);
                                msg_div(plainText.trim(), tmpip, user_obj.PORT, "K" +GlobalVar.ip.trim() + ":14110", key.trim());
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Wraps text in chat packets and hands them to SendMsg. With a blank lid it calls Pack with
     * sendid and uid; otherwise it calls PackWithLS addressed to L plus lid. A packet is gct, the
     * text, then <D< with the sender key and <D< with the group key. The style string is appended
     * while font_flag is true. Text over 900 characters goes out in 900-character pieces, each
     * full piece ending with an F field.
     */
    public void send2server(String plain, String local_ip, boolean remote, String lid, String uid, int sendid) {
        if (plain.length() > 900) {
            int len = (plain.length());
            int div = (plain.length() / 900);
            // For 2,000 characters, div is 2: pieces 0–900 and 900–1800 go out marked F, then
            // 1800–2000 goes out without F. At exactly 1,800 characters the final remainder is
            // empty but is still sent.
            for (int i = 1; i <= div; i++) {
                String cht_msg = plain.substring((i - 1) * 900, i * 900);
                String msg;
                if (font_flag) {
                    String style = getStyle();
                    // Only the first packet of a message can carry the style. Later full pieces
                    // keep an empty style field before the F.
                    msg = gct + cht_msg + "<D<" + local_ip + "<D<" + key + "<D<" + style + "<D<" + "F";
                    font_flag = false;
                } else {
                    msg = gct + cht_msg + "<D<" + local_ip + "<D<" + key + "<D<" + "<D<" + "F";
                }
                if (lid.trim().equals("")) {
                    new SendMsg(accessMain).Pack(sendid, uid, msg, remote, true, false);
                } else {
                    new SendMsg(accessMain).PackWithLS(sendid, "L" + lid, uid, msg, remote);
                }
            }
            String cht_msg = plain.substring(div * 900, len);
            String msg;
            if (font_flag) {
                String style = getStyle();
                msg = gct + cht_msg + "<D<" + local_ip + "<D<" + key + "<D<" + style;
                font_flag = false;
            } else {
                msg = gct + cht_msg + "<D<" + local_ip + "<D<" + key;
            }
            if (lid.trim().equals("")) {
                new SendMsg(accessMain).Pack(sendid, uid, msg, remote, true, false);
            } else {
                new SendMsg(accessMain).PackWithLS(sendid, "L" + lid, uid, msg, remote);
            }
        } else {
            String msg;
            if (font_flag) {
                String style = getStyle();
                msg = gct + plain.trim() + "<D<" + local_ip + "<D<" + key + "<D<" + style;
                font_flag = false;
            } else {
                msg = gct + plain.trim() + "<D<" + local_ip + "<D<" + key;
            }
            if (lid.trim().equals("")) {
                new SendMsg(accessMain).Pack(sendid, uid, msg, remote, true, false);
            } else {
                new SendMsg(accessMain).PackWithLS(sendid, "L" + lid, uid, msg, remote);
            }
        }
    }

    /**
     * Uses the same packet layout as send2server, but with 4,000-character pieces delivered
     * straight to sendip:port through userdetail.sendUser. The key parameter, which callers pass
     * as the group key, hides the field. For example, 9,000 characters give two F-marked pieces of
     * 4,000 and a final piece of 1,000. When style is attached, the final and single-packet forms
     * end with an extra <D< after it.
     */
    public void msg_div(String rtf, String sendip, int port, String local_ip, String key) {
        if (rtf.length() > 4000) {
            int len = (rtf.length());
            int div = (rtf.length() / 4000);
            for (int i = 1; i <= div; i++) {
                String cht_msg = rtf.substring((i - 1) * 4000, i * 4000);
                String msg;
                if (font_flag) {
                    String style = getStyle();
                    msg = gct + cht_msg + "<D<" + local_ip + "<D<" + key.trim() + "<D<" + style + "<D<" + "F";
                    font_flag = false;
                } else {
                    msg = gct + cht_msg + "<D<" + local_ip + "<D<" + key.trim() + "<D<" + "<D<" + "F";
                }
                userdetail.sendUser(sendip, msg, port);
            }
            String cht_msg = rtf.substring(div * 4000, len);
            String msg;
            if (font_flag) {
                String style = getStyle();
                msg = gct + cht_msg + "<D<" + local_ip + "<D<" + key.trim() + "<D<" + style + "<D<";
                font_flag = false;
            } else {
                msg = gct + cht_msg + "<D<" + local_ip + "<D<" + key.trim();
            }
            userdetail.sendUser(sendip, msg, port);
        } else {
            String msg;
            if (font_flag) {
                String style = getStyle();
                msg = gct + rtf + "<D<" + local_ip + "<D<" + key.trim() + "<D<" + style + "<D<";
            } else {
                msg = gct + rtf + "<D<" + local_ip + "<D<" + key.trim();
            }
            userdetail.sendUser(sendip, msg, port);
        }
    }

    /**
     * Encodes userdetail's current attributes as color|font|size|styles, blanking defaults. A key
     * attribute of K, or none at all, gives an empty color, and Verdana gives an empty font. The
     * style letters B, I, U and S appear in that order. For example, bold italic 12-point Arial
     * with no key attribute gives |Arial|12|BI.
     */
    public String getStyle() {
        SimpleAttributeSet attribute = userdetail.getSimpleAttribute();
        String fcolor = "";
        try {
            fcolor = attribute.getAttribute("key").toString().trim();
            if (fcolor.equals("K")) {
                fcolor = "";
            }
        } catch (Exception e) {
        }
        String fname = StyleConstants.getFontFamily(attribute);
        String fstyle = "";
        if (fname.trim().equalsIgnoreCase("Verdana")) {
            fname = "";
        }
        int fontsize = StyleConstants.getFontSize(attribute);
        if (StyleConstants.isBold(attribute)) {
            fstyle += "B";
        }
        if (StyleConstants.isItalic(attribute)) {
            fstyle += "I";
        }
        if (StyleConstants.isUnderline(attribute)) {
            fstyle += "U";
        }
        if (StyleConstants.isStrikeThrough(attribute)) {
            fstyle += "S";
        }
        return fcolor + "|" + fname + "|" + fontsize + "|" + fstyle;
    }

    /**
     * Renders the pending message of user_key from this group's ProcessGCT into jta, then empties
     * that entry so a repeat call adds nothing. A blue header line, either name Says or name
     * [hh:mm] when TimeStamp is on, is written only for a new sender or after a minute or more.
     * The method is synchronized so two callers can't interleave a header with another message.
     */
    public synchronized void setEditorKit(String user_key) {
        currentKey = user_key;
        Calendar calendar = Calendar.getInstance();
        currentTime = calendar.getTimeInMillis();
        long diff = currentTime - prevTime;
        // Example: a header is printed at 0 s. The same sender at 30 s gives 30,000 ms, which is 0
        // minutes, so there is no header. At 70 s it is 1 minute, so prevKey is cleared and the
        // header repeats. prevTime moves only when a header prints, so the minute always counts
        // from the last header.
        long diffInMinutes = diff / (60 * 1000);
        if (diffInMinutes >= 1) {
            prevKey = "";
        }
        // user_key must be in user_list, and the group must have a ProcessGCT with a message for
        // that key. Otherwise the null access throws before the try block.
        UserRecord user_obj = SendUserDetail.user_list.get(user_key);
        String dname = user_obj.DNAME;
        ProcessGCT obj = (ProcessGCT) GlobalVar.gct_obj.get(key);
        String msg = (String) obj.message.get(user_key);
        if (!msg.trim().equals("")) {
            obj.message.put(user_key, "");
            try {
                // On Linux and Windows, an iconified frame (extended state 1, Frame.ICONIFIED)
                // stays minimised: icon blinking starts, and the title gets a running count such
                // as 2 Group Chat. Any other state just makes the frame visible. On other systems
                // the frame is shown and briefly made always-on-top to bring it forward.
                if (osname.trim().startsWith("Linux") || osname.trim().startsWith("Windows")) {
                    if (f.getExtendedState() == 1) {
                        if (!imgTimer.isRunning()) {
                            imgTimer.start();
                        }
                        f.setTitle(msgCount + " Group Chat");
                        msgCount++;
                    } else {
                        f.setVisible(true);
                    }
                } else {
                    f.setVisible(true);
                    f.setAlwaysOnTop(true);
                    f.setAlwaysOnTop(false);
                }
                Document d = jta.getDocument();
                if (!currentKey.equalsIgnoreCase(prevKey)) {
                    prevKey = currentKey;
                    prevTime = currentTime;
                    SimpleAttributeSet sample = new SimpleAttributeSet();
                    StyleConstants.setForeground(sample, Color.BLUE);
                    boolean timeStamp = Setting._pref.getBoolean("TimeStamp", false);
                    if (timeStamp) {
                        Date dateobj = new Date();
                        String time = new SimpleDateFormat("hh:mm").format(dateobj);
                        d.insertString(d.getLength(), dname.trim() + " [" + time + "]\n", sample);
                    } else {
                        d.insertString(d.getLength(), dname.trim() + " Says\n", sample);
                    }
                }
                // The message takes the sender's attributes from GlobalVar.font_style and then
                // passes through EmotionWin.setSmiley. The result is copied one character at a
                // time so its attributes survive. It follows a four-space indent, a bullet image
                // carried by a single space, and two more spaces; each newline is followed by
                // eight spaces to line up continuation lines.
                SimpleAttributeSet attribute = (SimpleAttributeSet) GlobalVar.font_style.get(user_key);
                StyledDocument sdoc = new DefaultStyledDocument();
                sdoc.insertString(0, msg, attribute);
                StyledDocument sdoc1 = smiley_obj.setSmiley(sdoc);
                ImageIcon bulletImg = new ImageIcon(getClass().getResource("/Image/bullet.jpg"));
                SimpleAttributeSet bullet = new SimpleAttributeSet();
                StyleConstants.setIcon(bullet, bulletImg);
                d.insertString(d.getLength(), "    ", null);
                d.insertString(d.getLength(), " ", bullet);
                d.insertString(d.getLength(), "  ", null);
                for (int j = 0; j < sdoc1.getLength(); j++) {
                    Element element = sdoc1.getCharacterElement(j);
                    SimpleAttributeSet simple = new SimpleAttributeSet(element.getAttributes());
                    String str = sdoc1.getText(j, 1);
                    d.insertString(d.getLength(), str, simple);
                    if (str.equals("\n")) {
                        d.insertString(d.getLength(), "        ", null);
                    }
                }
                d.insertString(d.getLength(), "\n", null);
                jta.setCaretPosition(jta.getDocument().getLength());
            } catch (Exception streamException) {
            }
            // Once the frame is in the normal state, always-on-top is switched off again.
            if (f.getExtendedState() == 0) {
                f.setAlwaysOnTop(false);
            }
        }
    }

    /**
     * Sends a typing notice along the same routes as sendGCT, without echoing it. The packet is S
     * plus this user's key, then <D< and the group key. Remote users get a trailing <D<, directly
     * reached others get the receiver's uid, and the SERVER_ID 1 path sends SK with the local IP
     * and port 14110, followed by the receiver's ip:port.
     */
    public void sendGST() {
        int ServerID = GlobalVar.SERVER_ID;
        if (ServerID != 1) {
            String gst = "";
            ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
            if (!obj.link_users.isEmpty()) {
                Enumeration Enum = obj.link_users.keys();
                while (Enum.hasMoreElements()) {
                    String Enum_key = Enum.nextElement().toString().trim();
                    Vector vec = (Vector) obj.link_users.get(Enum_key);
                    String uid = "";
                    for (int i = 0; i < vec.size(); i++) {
                        uid += vec.get(i).toString().trim() + ";";
                    }
                    if (!uid.trim().equals("")) {
                        String userid = uid.trim().substring(0, uid.length() - 1);
                        if (ServerID == 3) {
                            gst = 'S' + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key;
                            new SendMsg(accessMain).PackWithLS(2, "L" + Enum_key, userid, gst, true);
                        } else {
                            gst = 'S' + accessMain.getLSObject().Server_Key.trim() + "<D<" + key;
                            new SendMsg(accessMain).PackWithLS(2, "L" + Enum_key, userid, gst, false);
                        }
                    }
                }
            }
            if (!obj.remote_user.isEmpty()) {
                ArrayList alist = obj.remote_user;
                if (alist.size() == 1) {
                    if (ServerID == 3) {
                        gst = 'S' + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<";
                        new SendMsg(accessMain).Pack(2, "K" + alist.get(0).toString().trim(), gst, true, true, false);
                    } else {
                        gst = 'S' + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<";
                        new SendMsg(accessMain).Pack(2, "K" + alist.get(0).toString().trim(), gst, false, true, false);
                    }
                } else {
                    String rid = "";
                    for (int i = 0; i < alist.size(); i++) {
                        rid += alist.get(i).toString().trim() + ";";
                    }
                    if (!rid.trim().equals("")) {
                        String rmid = rid.substring(0, rid.length() - 1);
                        if (ServerID == 3) {
                            gst = 'S' + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<";
                            new SendMsg(accessMain).Pack(3, rmid.trim(), gst, true, true, false);
                        } else {
                            gst = 'S' + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<";
                            new SendMsg(accessMain).Pack(3, rmid.trim(), gst, false, true, false);
                        }
                    }
                }
            }
            if (!obj.others.isEmpty()) {
                ArrayList alist = obj.others;
                if (accessMain.getLSObject().loc_server) {
                    gst = 'S' + accessMain.getLSObject().Server_Key.trim() + "<D<" + key;
                    String id = "", loc_id;
                    for (int i = 0; i < alist.size(); i++) {
                        String[] split_userid = alist.get(i).toString().trim().split("_");
                        id += split_userid[1].trim() + ";";
                    }
                    // Each others entry must contain '_', because only the part after it is
                    // collected for the id 13 packet.
                    loc_id = id.substring(0, id.length() - 1);
                    new SendMsg(accessMain).Pack(13, loc_id.trim(), gst, false, true, false);
                } else {
                    for (int i = 0; i < alist.size(); i++) {
                        String uid = alist.get(i).toString().trim();
                        UserRecord user_obj = SendUserDetail.user_list.get(uid);
                        if (ServerID == 3) {
                            gst = 'S' + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + uid;
                        } else {
                            gst = 'S' + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + uid;
                        }
                        String tmpstr = user_obj.IP;
                        String sendip = tmpstr.substring(1, tmpstr.length());
                        userdetail.sendUser(sendip, gst, user_obj.PORT);
                    }
                }
            }
        } else {
            try {
                ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
                Vector vec = obj.group_user;
                for (int i = 0; i < vec.size(); i++) {
                    String address = vec.get(i).toString().trim();
                    if (!address.equalsIgnoreCase("K" + GlobalVar.ip)) {
                        try {
                            String tmpip = address.substring(1, address.length());
                            UserRecord user_obj = SendUserDetail.user_list.get(address);
                            String gst = "SK" + GlobalVar.ip.trim() + ":14110" + "<D<" + key + "<D<" + tmpip + ":" + user_obj.PORT;
                            userdetail.sendUser(tmpip, gst, user_obj.PORT);
                        } catch (Exception ae) {
                        }
                    }
                }
            } catch (Exception ffg) {
            }
        }
    }

    /**
     * Invites rkey into this group and records the membership. rkey has the form prefix_userId:
     * prefix 0 marks a remote user and any other prefix a link id. A SERVER value of true in the
     * user record sends the invite through SendMsg; any other value adds rkey to others. When jta
     * has text, the history goes along as an RTF file.
     */
    public void sendRemoteGIV(String rkey) {
        int id = GlobalVar.SERVER_ID;
        String address = "";
        // address starts with this user's own key and a comma. Member keys are appended below to
        // form the invite's member list, which doesn't yet include rkey.
        if (id == 2) {
            address = accessMain.getLSObject().Server_Key.trim() + ",";
        } else {
            address = GlobalVar.rs_obj.remoteKey.trim() + ",";
        }
        if (!address.equalsIgnoreCase(rkey.trim())) {
            try {
                ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
                // Link users are written as linkId_userId, remote users as 0_userId and others as
                // stored, each followed by a comma. For example, own key S, link 4 with user 9 and
                // remote user 7 give S,4_9,0_7 once the last comma is cut.
                if (!obj.link_users.isEmpty()) {
                    Hashtable linkTable = obj.link_users;
                    Enumeration Enum = obj.link_users.keys();
                    while (Enum.hasMoreElements()) {
                        String user_key = Enum.nextElement().toString().trim();
                        Vector vec = (Vector) linkTable.get(user_key);
                        for (int i = 0; i < vec.size(); i++) {
                            address += user_key + "_" + vec.get(i).toString().trim() + ",";
                        }
                    }
                }
                if (!obj.remote_user.isEmpty()) {
                    ArrayList alist = obj.remote_user;
                    for (int i = 0; i < alist.size(); i++) {
                        address += "0_" + alist.get(i).toString().trim() + ",";
                    }
                }
                if (!obj.others.isEmpty()) {
                    ArrayList alist = obj.others;
                    for (int i = 0; i < alist.size(); i++) {
                        address += alist.get(i).toString().trim() + ",";
                    }
                }
            } catch (Exception e) {
                // A missing membership record makes the cast yield null, the access throws, and a
                // fresh ServerUsers is registered, so the recording steps below have a record to
                // use.
                ServerUsers obj = new ServerUsers();
                GlobalVar.GroupUsers.put(key.trim(), obj);
            }
            String gkeys = address.trim().substring(0, address.length() - 1);
            UserRecord user_obj = SendUserDetail.user_list.get(rkey);
            String[] l_uid = rkey.split("_");
            String content = "";
            try {
                // The history pane is written through RTFEditorKit into memory. The byte length of
                // that RTF goes into the invite, and the same content is sent as the history file.
                RTFEditorKit kit = new RTFEditorKit();
                Document doc = jta.getDocument();
                ByteArrayOutputStream sw = new ByteArrayOutputStream();
                kit.write(sw, doc, 0, 0);
                content = sw.toString().trim();
            } catch (Exception rtffile) {
            }
            if (user_obj.SERVER.equals("true")) {
                ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key.trim());
                if (l_uid[0].trim().equals("0")) {
                    if (!obj.remote_user.contains(l_uid[1].trim())) {
                        obj.remote_user.add(l_uid[1].trim());
                    }
                } else {
                    obj.setLinkUser(l_uid[0].trim(), l_uid[1].trim());
                }
                if (id == 2) {
                    String giv = "";
                    if (!jta.getText().trim().equals("")) {
                        // Invite layout: @, the member list, then <D< fields carrying own key,
                        // group key, G, an empty field and the RTF byte count. Without history the
                        // count and its empty field are left off.
                        giv = '@' + gkeys + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "G" + "<D<" + "<D<" + content.getBytes().length;
                    } else {
                        giv = '@' + gkeys + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "G" + "<D<";
                    }
                    if (l_uid[0].trim().equals("0")) {
                        new SendMsg(accessMain).Pack(2, "K" + l_uid[1].trim(), giv, false, true, false);
                    } else {
                        new SendMsg(accessMain).PackWithLS(2, "L" + l_uid[0].trim(), l_uid[1].trim(), giv, false);
                    }
                    if (!jta.getText().trim().equals("")) {
                        SendPreviousMessage(content, rkey);
                    }
                } else {
                    String giv = "";
                    if (!jta.getText().trim().equals("")) {
                        giv = '@' + gkeys + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + "G" + "<D<" + "<D<" + content.getBytes().length;
                    } else {
                        giv = '@' + gkeys + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + "G" + "<D<";
                    }
                    if (l_uid[0].trim().equals("0")) {
                        new SendMsg(accessMain).Pack(2, "K" + l_uid[1].trim(), giv, true, true, false);
                    } else {
                        new SendMsg(accessMain).PackWithLS(2, "L" + l_uid[0].trim(), l_uid[1].trim(), giv, true);
                    }
                    if (!jta.getText().trim().equals("")) {
                        SendPreviousMessage(content, rkey);
                    }
                }
            } else {
                ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key.trim());
                if (!obj.others.contains(rkey.trim())) {
                    obj.others.add(rkey.trim());
                }
                String giv = "";
                // With loc_server on, the invite goes through SendMsg with id 12 to the user-id
                // part of rkey, and the history through SendPreviousMessage.
                if (accessMain.getLSObject().loc_server) {
                    if (!jta.getText().trim().equals("")) {
                        giv = '@' + gkeys + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "G" + "<D<" + "<D<" + content.getBytes().length;
                    } else {
                        giv = '@' + gkeys + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "G" + "<D<";
                    }
                    new SendMsg(accessMain).Pack(12, l_uid[1].trim(), giv, false, true, false);
                    if (!jta.getText().trim().equals("")) {
                        SendPreviousMessage(content, rkey);
                    }
                } else {
                    // Without loc_server the invite goes straight to the user's IP, minus its
                    // first character, and port. The no-history form here has empty fields instead
                    // of G, and the history travels through SendAdminFiles.
                    if (id == 2) {
                        if (!jta.getText().trim().equals("")) {
                            giv = '@' + gkeys + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "G" + "<D<" + "<D<" + content.getBytes().length;
                        } else {
                            giv = '@' + gkeys + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "<D<" + "<D<" + "<D<";
                        }
                    } else {
                        if (!jta.getText().trim().equals("")) {
                            giv = '@' + gkeys + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + "G" + "<D<" + "<D<" + content.getBytes().length;
                        } else {
                            giv = '@' + gkeys + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + "<D<" + "<D<" + "<D<";
                        }
                    }
                    String tmpstr = user_obj.IP;
                    String sendip = tmpstr.substring(1, tmpstr.length());
                    int port = user_obj.PORT;
                    userdetail.sendUser(sendip, giv, port);
                    if (!jta.getText().trim().equals("")) {
                        SendPreviousMsg(sendip.trim(), port, key, content);
                    }
                }
            }
        }
    }

    /**
     * Sends the RTF history to a newly invited member as the file GC plus the cleaned key plus
     * .rtf, the name ChatWindow reads when it opens. The file key is counter~ownKey0 taken from
     * the shared FileSend.fileid, which is then incremented; for example, counter 5 and key X give
     * 5~X0. The file key is registered in FileSend.obj before initialize is called. Failures are
     * swallowed.
     */
    void SendPreviousMessage(String content, String rkey) {
        try {
            String filename = "GC";
            for (int j = 0; j < key.length(); j++) {
                char c = key.charAt(j);
                if (c != '.' && c != ':' && c != '-' && c != ' ') {
                    filename += c;
                }
            }
            filename += ".rtf";
            SingleFileSend robj = new SingleFileSend(accessMain);
            String[] l_uid = rkey.split("_");
            if (GlobalVar.SERVER_ID == 2) {
                String fkey = FileSend.fileid + "~" + accessMain.getLSObject().Server_Key.trim() + "0";
                FileSend.fileid++;
                FileSend.obj.put(fkey, robj);
                // For SERVER_ID 2 the target string carries this server key's part after '_', so
                // Server_Key must contain '_'. Remote users are addressed as userId|part|fileKey
                // and link users as _linkId_userId|part|fileKey.
                String[] split_key = accessMain.getLSObject().Server_Key.trim().split("_");
                UserRecord user_obj = SendUserDetail.user_list.get(rkey);
                if (user_obj.SERVER.equals("true")) {
                    if (l_uid[0].trim().equals("0")) {
                        robj.initialize(content, fkey, filename, true, rkey, "", false, "G", l_uid[1].trim() + "|" + split_key[1].trim() + "|" + fkey, false, false);
                    } else {
                        robj.initialize(content, fkey, filename, true, rkey, "", false, "G", "_" + l_uid[0].trim() + "_" + l_uid[1].trim() + "|" + split_key[1].trim() + "|" + fkey, false, false);
                    }
                } else {
                    // A non-server user gets the file through SingleFileSend only when loc_server
                    // is on; otherwise it goes directly to the user's IP and port through
                    // SendPreviousMsg.
                    if (accessMain.getLSObject().loc_server) {
                        robj.initialize(content, fkey, filename, true, rkey, "", false, "G", l_uid[1].trim() + "|" + split_key[1].trim() + "|" + fkey, false, false);
                    } else {
                        String t = user_obj.IP;
                        String send_ip = t.substring(1, t.length());
                        SendPreviousMsg(send_ip, user_obj.PORT, key, content);
                    }
                }
            } else {
                // For other ids the same target strings are built with the server part left empty,
                // giving userId||fileKey or _linkId_userId||fileKey.
                String fkey = FileSend.fileid + "~" + GlobalVar.rs_obj.remoteKey.trim() + "0";
                FileSend.fileid++;
                FileSend.obj.put(fkey, robj);
                if (l_uid[0].trim().equals("0")) {
                    robj.initialize(content, fkey, filename, true, rkey, "", false, "G", l_uid[1].trim() + "|" + "|" + fkey, false, false);
                } else {
                    robj.initialize(content, fkey, filename, true, rkey, "", false, "G", "_" + l_uid[0].trim() + "_" + l_uid[1].trim() + "|" + "|" + fkey, false, false);
                }
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Invites a peer, given by its prefixed IP key, on a background thread. The constructor wraps
     * this object in a new Thread and starts it, so creating a sendGIV is enough to run it, and
     * callers never call start on it.
     */
    public class sendGIV extends Thread {

        String ipAd;

        public sendGIV(String ipAd) {
            this.ipAd = ipAd;
            Thread t = new Thread(this);
            t.start();
        }

        /**
         * Builds the member list as ip:port entries from group_user, dropping each key's first
         * character. Only when ipAd is not yet a member is it added and sent an invite naming
         * those members, followed by the RTF history through SendPreviousMsg when jta has text.
         * Since the list includes this user's own key, it is never empty for a record made by
         * ChatWindow.
         */
        public void run() {
            String address = " ";
            try {
                ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
                Vector vec = obj.group_user;
                for (int i = 0; i < vec.size(); i++) {
                    String node_key = vec.get(i).toString().trim();
                    UserRecord user_obj = SendUserDetail.user_list.get(node_key);
                    String user_ip = node_key.substring(1, node_key.length());
                    address += user_ip + ":" + user_obj.PORT + ",";
                }
                if (!vec.contains(ipAd)) {
                    RTFEditorKit kit = new RTFEditorKit();
                    Document doc = jta.getDocument();
                    ByteArrayOutputStream sw = new ByteArrayOutputStream();
                    kit.write(sw, doc, 0, 0);
                    String content = sw.toString().trim();
                    UserRecord user_obj = SendUserDetail.user_list.get(ipAd.trim());
                    obj.group_user.add(ipAd);
                    // address starts with a space and ends with a comma. For example, " a:1,b:2,"
                    // is 9 long; trimming gives 8 characters, and substring(0, 7) yields a:1,b:2.
                    // With an empty group_user the end index is negative, and the empty catch ends
                    // the run without inviting.
                    String gadd = address.trim().substring(0, address.length() - 2);
                    String giv_ip = ipAd.substring(1, ipAd.length());
                    String giv = "";
                    if (!jta.getText().trim().equals("")) {
                        // Invite layout for the direct path: @, the member list, own key as K plus
                        // local IP with port 14110, the group key, then G, an empty field and the
                        // RTF byte count when history exists. Without history those last fields
                        // are empty.
                        giv = '@' + gadd + "<D<" + "K" + GlobalVar.ip.trim() + ":14110" + "<D<" + key + "<D<" + "G" + "<D<" + "<D<" + content.getBytes().length;
                    } else {
                        giv = '@' + gadd + "<D<" + "K" + GlobalVar.ip.trim() + ":14110" + "<D<" + key + "<D<" + "<D<" + "<D<" + "<D<";
                    }
                    userdetail.sendUser(giv_ip, giv, user_obj.PORT);
                    if (!jta.getText().trim().equals("")) {
                        SendPreviousMsg(giv_ip.trim(), user_obj.PORT, key, content);
                    }
                }
            } catch (Exception efg) {
            }
        }
    }

    /**
     * Sends history straight to giv_ip:giv_port through SendAdminFiles, using the same
     * GC-plus-cleaned-key name as ChatWindow and SendPreviousMessage, and marked G.
     */
    void SendPreviousMsg(String giv_ip, int giv_port, String key, String content) {
        String filename = "GC";
        for (int j = 0; j < key.length(); j++) {
            char c = key.charAt(j);
            if (c != '.' && c != ':' && c != '-' && c != ' ') {
                filename += c;
            }
        }
        filename += ".rtf";
        new SendAdminFiles(giv_ip, content, giv_port, filename, "G");
    }

    /**
     * Tells every other group_user member that ipadd:port left the group; this user's own key is
     * skipped. The packet is a, the removed address, own K-prefixed IP with port 14110 and the
     * group key. byme false appends an O field: removeUser passes false when removing someone
     * else, while closeForm passes true with its own address when leaving.
     */
    public void sendGRV(String ipadd, int port, boolean byme) {
        try {
            ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
            Vector vec = obj.group_user;
            for (int i = 0; i < vec.size(); i++) {
                String address = vec.get(i).toString().trim();
                if (!address.equalsIgnoreCase("K" + GlobalVar.ip.trim())) {
                    try {
                        UserRecord user_obj = SendUserDetail.user_list.get(address);
                        String tmpip = address.substring(1, address.length());
                        String grv = "";
                        if (byme) {
                            grv = 'a' + ipadd + ":" + port + "<D<" + "K" + GlobalVar.ip.trim() + ":14110" + "<D<" + key;
                        } else {
                            grv = 'a' + ipadd + ":" + port + "<D<" + "K" + GlobalVar.ip.trim() + ":14110" + "<D<" + key + "<D<" + "O";
                        }
                        userdetail.sendUser(tmpip, grv, user_obj.PORT);
                    } catch (Exception uer) {
                    }
                }
            }
        } catch (Exception rtfe) {
        }
    }

    /**
     * Sends a removal notice for node_key along the same routes as sendGCT. node_key may hold
     * several keys joined by ';'. The empty-string convention is the reverse of sendGRV's boolean:
     * an empty byme adds the O field (removeUser removing others), while any text, such as the BY
     * ME passed by closeForm, leaves it off.
     */
    public void sendRemoteGRV(String node_key, String byme) {
        ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
        int ServerID = GlobalVar.SERVER_ID;
        if (!obj.link_users.isEmpty()) {
            Enumeration Enum = obj.link_users.keys();
            while (Enum.hasMoreElements()) {
                String Enum_key = Enum.nextElement().toString().trim();
                Vector vec = (Vector) obj.link_users.get(Enum_key);
                String uid = "";
                for (int i = 0; i < vec.size(); i++) {
                    uid += vec.get(i).toString().trim() + ";";
                }
                if (!uid.trim().equals("")) {
                    String userid = uid.trim().substring(0, uid.length() - 1);
                    String grv = "";
                    if (ServerID == 3) {
                        if (byme.trim().equals("")) {
                            grv = 'a' + node_key + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + "O";
                        } else {
                            grv = 'a' + node_key + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key;
                        }
                        new SendMsg(accessMain).PackWithLS(2, "L" + Enum_key, userid, grv, true);
                    } else {
                        if (byme.trim().equals("")) {
                            grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "O";
                        } else {
                            grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key;
                        }
                        new SendMsg(accessMain).PackWithLS(2, "L" + Enum_key, userid, grv, false);
                    }
                }
            }
        }
        if (!obj.remote_user.isEmpty()) {
            ArrayList alist = obj.remote_user;
            if (alist.size() == 1) {
                String grv = "";
                if (ServerID == 3) {
                    if (byme.trim().equals("")) {
                        grv = 'a' + node_key + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + "O";
                    } else {
                        grv = 'a' + node_key + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key;
                    }
                    new SendMsg(accessMain).Pack(2, "K" + alist.get(0).toString().trim(), grv, true, true, false);
                } else {
                    if (byme.trim().equals("")) {
                        grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "O";
                    } else {
                        grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key;
                    }
                    new SendMsg(accessMain).Pack(2, "K" + alist.get(0).toString().trim(), grv, false, true, false);
                }
            } else {
                String rid = "";
                for (int i = 0; i < alist.size(); i++) {
                    rid += alist.get(i).toString().trim() + ";";
                }
                if (!rid.trim().equals("")) {
                    String rmid = rid.substring(0, rid.length() - 1);
                    String grv = "";
                    if (ServerID == 3) {
                        if (byme.trim().equals("")) {
                            grv = 'a' + node_key + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + "O";
                        } else {
                            grv = 'a' + node_key + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key;
                        }
                        new SendMsg(accessMain).Pack(3, rmid, grv, true, true, false);
                    } else {
                        if (byme.trim().equals("")) {
                            grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "O";
                        } else {
                            grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key;
                        }
                        new SendMsg(accessMain).Pack(3, rmid, grv, false, true, false);
                    }
                }
            }
        }
        if (!obj.others.isEmpty()) {
            ArrayList alist = obj.others;
            if (accessMain.getLSObject().loc_server) {
                String id = "", userid;
                for (int i = 0; i < alist.size(); i++) {
                    String[] split_userid = alist.get(i).toString().trim().split("_");
                    id += split_userid[1].trim() + ";";
                }
                userid = id.substring(0, id.length() - 1);
                String grv = "";
                if (byme.trim().equals("")) {
                    grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "O";
                } else {
                    grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key;
                }
                new SendMsg(accessMain).Pack(13, userid, grv, false, true, false);
            } else {
                for (int i = 0; i < alist.size(); i++) {
                    String uid = alist.get(i).toString().trim();
                    UserRecord user_obj = SendUserDetail.user_list.get(uid);
                    String grv = "";
                    if (ServerID == 3) {
                        if (byme.trim().equals("")) {
                            grv = 'a' + node_key + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key + "<D<" + "O";
                        } else {
                            grv = 'a' + node_key + "<D<" + GlobalVar.rs_obj.remoteKey.trim() + "<D<" + key;
                        }
                    } else {
                        if (byme.trim().equals("")) {
                            grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key + "<D<" + "O";
                        } else {
                            grv = 'a' + node_key + "<D<" + accessMain.getLSObject().Server_Key.trim() + "<D<" + key;
                        }
                    }
                    try {
                        String tmpstr = user_obj.IP;
                        String sendip = tmpstr.substring(1, tmpstr.length());
                        userdetail.sendUser(sendip, grv, user_obj.PORT);
                    } catch (Exception uyu) {
                    }
                }
            }
        }
    }

    /**
     * Handles a member reported as gone. If id is found in others, in remote_user (prefix 0) or in
     * the link_users vector for its link id, removeNode moves the node to the left tree and prints
     * the left notice. Because removeNode has just added the id to left_list, the block below
     * takes the id and node out again. The member therefore ends up in neither tree.
     */
    public void removeUser(String id, String displayname) {
        ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
        boolean flag = false;
        if (obj.others.contains(id)) {
            flag = true;
        } else {
            // Ids not in others must contain '_', because split_id[1] is read for both remote and
            // link ids.
            String[] split_id = id.split("_");
            if (split_id[0].trim().equals("0")) {
                if (obj.remote_user.contains(split_id[1].trim())) {
                    flag = true;
                }
            } else {
                if (obj.link_users.containsKey(split_id[0].trim())) {
                    Vector vec = (Vector) obj.link_users.get(split_id[0].trim());
                    if (vec.contains(split_id[1].trim())) {
                        flag = true;
                    }
                }
            }
        }
        if (flag) {
            removeNode(id, displayname, true);
        }
        if (left_list.contains(id)) {
            left_list.remove(id);
            int count = leftUser_node.getChildCount();
            for (int i = 0; i < count; i++) {
                try {
                    String node = leftUser_node.getChildAt(i).toString().trim();
                    StringTokenizer token1 = new StringTokenizer(node, "^");
                    token1.nextToken().trim();
                    String l_uid = token1.nextToken().trim();
                    if (l_uid.equalsIgnoreCase(id)) {
                        leftUser_model.removeNodeFromParent((DefaultMutableTreeNode) leftUser_node.getChildAt(i));
                        leftUser_model.nodeStructureChanged((TreeNode) leftUser_model.getRoot());
                        if (leftUser_node.getChildCount() == 0) {
                            panel2.setVisible(false);
                            left_user.setVisible(false);
                        }
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Removes the selected tree row and notifies the group. A leaf removes one user; a category
     * removes all its users except this user's own key. Removed nodes move into the left tree,
     * where they can be invited again. On the non-1 path nothing catches a missing selection,
     * while the SERVER_ID 1 path swallows any failure.
     */
    private void removeUser() {
        int serverid = GlobalVar.SERVER_ID;
        if(serverid != 1){
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            String _ServerKey = "";
            if(serverid==2){
                _ServerKey = accessMain.getLSObject().Server_Key.trim();
            }else{
                _ServerKey = GlobalVar.rs_obj.remoteKey;
            }
            // Leaf case: notify the group with an O marker, drop the key from the membership
            // record, detach the node (and its category when it was the only child), then move the
            // same node into the left tree.
            if(selectedNode.getChildCount()==0){
                String nvalue = selectedNode.toString().trim();
                StringTokenizer token = new StringTokenizer(nvalue, "^");
                token.nextToken();
                String node_key = token.nextToken().trim();
                if(!_ServerKey.equalsIgnoreCase(node_key)){
                    sendRemoteGRV(node_key,"");
                    RemoveRemoteKey(node_key);
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNode.getParent();
                    if (node.getChildCount() == 1) {
                        model.removeNodeFromParent(selectedNode);
                        model.removeNodeFromParent(node);
                        tree.repaint();
                        tree.revalidate();
                    } else {
                        model.removeNodeFromParent(selectedNode);
                        tree.repaint();
                        tree.revalidate();
                    }
                    if (!left_list.contains(node_key)) {
                        left_list.add(node_key);
                        leftUser_model.insertNodeInto(selectedNode, leftUser_node, leftUser_node.getChildCount());
                        leftUser_model.nodeStructureChanged((TreeNode) leftUser_model.getRoot());
                        if (!panel2.isVisible()) {
                            panel2.setVisible(true);
                            left_user.setVisible(true);
                        }
                    }
                }
            }else {
                // Category case: all keys other than this user's own are joined by ';' and sent in
                // one sendRemoteGRV call, for example 0_7;4_9, and then each key is removed from
                // the record.
                String keys = "";
                for (int i = 0; i < selectedNode.getChildCount(); i++) {
                    String str = selectedNode.getChildAt(i).toString().trim();
                    StringTokenizer token = new StringTokenizer(str, "^");
                    token.nextToken();
                    String node_key = token.nextToken().trim();
                    if (!_ServerKey.equalsIgnoreCase(node_key)) {
                        keys +=  node_key+";";
                    }
                }
                if(!keys.trim().equals("")){
                    String remove_keys = keys.substring(0, keys.length() - 1);
                    sendRemoteGRV(remove_keys,"");
                    String[] split_key = remove_keys.split(";");
                    for(int i =0;i<split_key.length;i++){
                        RemoveRemoteKey(split_key[i]);
                    }
                    for (int i = 0; i < selectedNode.getChildCount(); i++) {
                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) selectedNode.getChildAt(i);
                        String nvalue = child.toString().trim();
                        StringTokenizer token = new StringTokenizer(nvalue, "^");
                        token.nextToken();
                        String node_key = token.nextToken().trim();
                        if (!_ServerKey.equalsIgnoreCase(node_key)) {
                            // Stepping i back keeps the loop on the same index. insertNodeInto
                            // re-parents the child into the left tree, which detaches it from
                            // selectedNode and shifts the next child into this index. When the
                            // child is the last one, the whole category node is removed first.
                            i--;
                            if (selectedNode.getChildCount() == 1) {
                                model.removeNodeFromParent(selectedNode);
                            } else {
                                model.removeNodeFromParent(child);
                            }
                            if (!left_list.contains(node_key)) {
                                left_list.add(node_key);
                                leftUser_model.insertNodeInto(child, leftUser_node, leftUser_node.getChildCount());
                                leftUser_model.nodeStructureChanged((TreeNode) leftUser_model.getRoot());
                                if (!panel2.isVisible()) {
                                    panel2.setVisible(true);
                                    left_user.setVisible(true);
                                }
                            }
                        }
                    }
                }
            }
            tree.repaint();
            tree.revalidate();
        }else{
            // SERVER_ID 1 path: each removed user is notified through sendGRV with its IP minus
            // the prefix and its record's port, and the prefixed IP is then dropped from
            // group_user. Here a category is handled in two passes: the first notifies, the second
            // moves nodes.
            try {
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                String localip = "K" + GlobalVar.ip.trim();
                if (selectedNode.getChildCount() == 0) {
                    try {
                        String str = selectedNode.toString().trim();
                        StringTokenizer token = new StringTokenizer(str, "^");
                        token.nextToken();
                        String node_key = token.nextToken().trim();
                        if (!node_key.trim().equalsIgnoreCase(localip.trim())) {
                            UserRecord user_obj = SendUserDetail.user_list.get(node_key.trim());
                            String ipaddr = user_obj.IP;
                            String remote_ip = ipaddr.substring(1, ipaddr.length());
                            sendGRV(remote_ip, user_obj.PORT, false);
                            RemoveHash(ipaddr, key);
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNode.getParent();
                            if (node.getChildCount() == 1) {
                                model.removeNodeFromParent(selectedNode);
                                model.removeNodeFromParent(node);
                                tree.repaint();
                                tree.revalidate();
                            } else {
                                model.removeNodeFromParent(selectedNode);
                                tree.repaint();
                                tree.revalidate();
                            }
                            if (!left_list.contains(node_key)) {
                                left_list.add(node_key);
                                leftUser_model.insertNodeInto(selectedNode, leftUser_node, leftUser_node.getChildCount());
                                leftUser_model.nodeStructureChanged((TreeNode) leftUser_model.getRoot());
                                if (!panel2.isVisible()) {
                                    panel2.setVisible(true);
                                    left_user.setVisible(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    for (int i = 0; i < selectedNode.getChildCount(); i++) {
                        String str = selectedNode.getChildAt(i).toString().trim();
                        StringTokenizer token = new StringTokenizer(str, "^");
                        token.nextToken();
                        String node_key = token.nextToken().trim();
                        if (!node_key.trim().equalsIgnoreCase(localip.trim())) {
                            UserRecord user_obj = SendUserDetail.user_list.get(node_key.trim());
                            String ipaddr = user_obj.IP;
                            String user_ip = ipaddr.substring(1, ipaddr.length());
                            sendGRV(user_ip, user_obj.PORT, false);
                            RemoveHash(ipaddr, key);
                        }
                    }
                    for (int i = 0; i < selectedNode.getChildCount(); i++) {
                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) selectedNode.getChildAt(i);
                        String str = selectedNode.getChildAt(i).toString().trim();
                        StringTokenizer token = new StringTokenizer(str, "^");
                        token.nextToken();
                        String node_key = token.nextToken().trim();
                        if (!node_key.trim().equalsIgnoreCase(localip)) {
                            i--;
                            if (selectedNode.getChildCount() == 1) {
                                model.removeNodeFromParent(selectedNode);
                            } else {
                                model.removeNodeFromParent(child);
                            }
                            if (!left_list.contains(node_key)) {
                                left_list.add(node_key);
                                leftUser_model.insertNodeInto(child, leftUser_node, leftUser_node.getChildCount());
                                leftUser_model.nodeStructureChanged((TreeNode) leftUser_model.getRoot());
                                if (!panel2.isVisible()) {
                                    panel2.setVisible(true);
                                    left_user.setVisible(true);
                                }
                            }
                        }
                    }
                }
                tree.repaint();
                tree.revalidate();
            } catch (Exception gdfg) {
            }
        }
    }

    /**
     * Drops the trimmed, prefixed IP from this group's group_user. The key parameter picks the
     * record and hides the field of the same name.
     */
    public void RemoveHash(String ip, String key) {
        ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key);
        obj.group_user.remove(ip.trim());
    }

    /**
     * Reverses the recording done in sendRemoteGIV. For a server user, the 0 prefix removes the id
     * from remote_user and any other prefix removes it from that link's users; for any other user
     * the full key is removed from others.
     */
    public void RemoveRemoteKey(String node_key) {
        UserRecord user_obj = SendUserDetail.user_list.get(node_key.trim());
        ServerUsers obj = (ServerUsers) GlobalVar.GroupUsers.get(key.trim());
        if (user_obj.SERVER.equals("true")) {
            String[] l_uid = node_key.split("_");
            if (l_uid[0].trim().equals("0")) {
                obj.remote_user.remove(l_uid[1].trim());
            } else {
                obj.removeUser(l_uid[0].trim(), l_uid[1].trim());
            }
        } else {
            obj.others.remove(node_key);
        }
    }

    /**
     * Appends str at the end of the input pane with the pane's current input attributes and leaves
     * the caret at the end.
     */
    public void setSmiley(String str, String s) {
        try {
            Document d = ta.getDocument();
            MutableAttributeSet mute = ta.getInputAttributes();
            d.insertString(d.getLength(), str, mute);
            ta.setCaretPosition(ta.getDocument().getLength());
            ta.setFocusable(true);
        } catch (Exception xfkj) {
        }
    }

    /**
     * Shows who is typing. Like sendGIV, constructing it starts a new Thread around this object,
     * so no start call is needed.
     */
    public class GSTCmd extends Thread {

        String address;

        public GSTCmd(String address) {
            this.address = address;
            Thread t = new Thread(this);
            t.start();
        }

        public void run() {
            // Restarting typingMsg means the label clears 5 s after the latest typing notice, not
            // the first one.
            if (typingMsg.isRunning()) {
                typingMsg.stop();
            }
            typingMsg.start();
            try {
                UserRecord user_obj = SendUserDetail.user_list.get(address.trim());
                String dname = user_obj.DNAME;
                String name = "";
                // Names are merged from the current label. For example, with label "X is typing
                // Message", a notice from Y gives X, then X, Y is typing Message. A name already
                // present, found by substring search, is not added twice, and a blank label starts
                // a new list.
                String type = label.getText().trim();
                if (type.equals("")) {
                    name = dname;
                } else {
                    int index = type.indexOf(" is typing");
                    if (index == -1) {
                        name = dname;
                    } else {
                        name = type.substring(0, index);
                        if (name.indexOf(dname.trim()) == -1) {
                            name = name + ", " + dname;
                        }
                    }
                }
                label.setText(name + " is typing Message");
            } catch (Exception k) {
            }
        }
    }

    /**
     * Called when another member removed this user. It shows a notice, then closes without sending
     * a leave packet (flag false) but still logs the chat and drops the global entries.
     */
    public void RemoveLocalUser(String username) {
        JOptionPane.showMessageDialog(f, "You are removed from group chatting by the user [" + username + "]", "Group Chat", JOptionPane.INFORMATION_MESSAGE);
        closeForm(false, true);
    }

    /**
     * Moves every leaf whose id matches, case-insensitively, from the member tree to the left
     * tree. A category losing its only leaf is removed as a whole. The local key variable below
     * hides the group key field. When byme is true and GChatLeft is on (the default), a green has
     * Left The Chat line is added to the history.
     */
    public void removeNode(String id, String usname, boolean byme) {

        try {
            for (int j = 0; j < group.getChildCount(); j++) {
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) group.getChildAt(j);
                for (int k = 0; k < parent.getChildCount(); k++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(k);
                    String childNode = child.toString().trim();
                    StringTokenizer token = new StringTokenizer(childNode, "^");
                    token.nextToken();
                    String key = token.nextToken().trim();
                    if (id.equalsIgnoreCase(key)) {
                        if (parent.getChildCount() == 1) {
                            model.removeNodeFromParent(parent);
                        } else {
                            model.removeNodeFromParent(child);
                        }
                        if (!left_list.contains(key)) {
                            left_list.add(key);
                            leftUser_model.insertNodeInto(child, leftUser_node, leftUser_node.getChildCount());
                            leftUser_model.nodeStructureChanged((TreeNode) leftUser_model.getRoot());
                            if (!panel2.isVisible()) {
                                panel2.setVisible(true);
                                left_user.setVisible(true);
                            }
                            left_user.setCellRenderer(new TreeRenderer());
                        }
                    }
                }
            }
            tree.repaint();
            tree.revalidate();
            if (byme) {
                if (Setting._pref.getBoolean("GChatLeft", true)) {
                    try {
                        Document d = jta.getDocument();
                        SimpleAttributeSet sa = new SimpleAttributeSet();
                        StyleConstants.setForeground(sa, new Color(26, 142, 29));
                        d.insertString(d.getLength(), "     ---- " + usname + " has Left The Chat ----\n", sa);
                        jta.setCaretPosition(d.getLength());
                        jta.setFocusable(true);
                    } catch (Exception lc) {
                    }
                }
            }
        } catch (Exception dfgd) {
        }
    }

    /**
     * Sends the trimmed input when it isn't blank, then always clears the input and refocuses it,
     * even if sending threw.
     */
    public void SendgctMsg() {
        try {
            String s = this.ta.getText().trim();
            if (!s.equals("")) {
                sendGCT(s);
            }
        } catch (Exception ie) {
        }
        ta.setText("");
        ta.setCaretPosition(0);
        ta.requestFocus();
        ta.setFocusable(true);
    }

    /**
     * A tone plays when the frame is iconified, or when it is open but the input pane lacks focus.
     */
    public void PlaySound() {
        if (f.getExtendedState() == 1) {
            new OutlookAudio().MessageTone();
        } else {
            if (!sound) {
                new OutlookAudio().MessageTone();
            }
        }
    }

    /**
     * Hides the window and closes the smiley window. flag true sends a leave notice: sendRemoteGRV
     * with this user's key and BY ME for ids 2 and 3, or sendGRV otherwise. With LogCheck on (the
     * default) and non-empty history, the chat is appended to the daily log. rmv true drops this
     * key from GChat, GroupUsers and gct_obj.
     */
    public void closeForm(boolean flag, boolean rmv) {
        if (f != null) {
            f.setVisible(false);
        }
        smiley_obj.setVisibility();
        if (flag) {
            int serverid = GlobalVar.SERVER_ID;
            if (serverid == 2) {
                sendRemoteGRV(accessMain.getLSObject().Server_Key.trim(), "BY ME");
            } else if (serverid == 3) {
                sendRemoteGRV(GlobalVar.rs_obj.remoteKey.trim(), "BY ME");
            } else {
                // On the direct path the leave notice names this user's own IP with port 14110 and
                // byme true, so no O field is added.
                sendGRV(GlobalVar.ip.trim(), 14110, true);
            }
        }
        OutputStream out = null;
        boolean log = Setting._pref.getBoolean("LogCheck", true);
        if (log) {
            try {
                if (!jta.getText().trim().equals("")) {
                    RTFEditorKit kit = new RTFEditorKit();
                    Date dateobj = new Date();
                    String date = new SimpleDateFormat("yyyyMMdd").format(dateobj);
                    String path = GlobalVar.LogfilePath;
                    // The log is one file per day, named Log@ plus the date as yyyyMMdd and opened
                    // in append mode, so several chats that day collect in the same file.
                    out = new FileOutputStream(path.trim() + "/Log@" + date + ".rtf", true);
                    String tmpstr = " ";
                    // Lists the display names of every member except this user. tmpstr starts with
                    // a space and ends with a comma, which substring cuts; with no other members
                    // the list becomes an empty string.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        DefaultMutableTreeNode child = (DefaultMutableTreeNode) group.getChildAt(i);
                        for (int k = 0; k < child.getChildCount(); k++) {
                            StringTokenizer token = new StringTokenizer(child.getChildAt(k).toString().trim(), "^");
                            String displayname = token.nextToken().trim();
                            if (!GlobalVar.dname.trim().equalsIgnoreCase(displayname)) {
                                tmpstr += displayname + ",";
                            }
                        }
                    }
                    String groupUsers = tmpstr.substring(0, tmpstr.length() - 1);
                    JTextPane tempPane = new JTextPane();
                    Document doc = tempPane.getDocument();
                    doc.insertString(doc.getLength(), "Entry Time : " + "#" + consttime + "#" + " ------------------------------" + "\n", null);
                    doc.insertString(doc.getLength(), "Group Chat to : " + groupUsers, null);
                    // Two RTF documents are written back to back into the same stream: a header
                    // pane with the entry time and member list, then the full history pane.
                    kit.write(out, tempPane.getDocument(), 0, tempPane.getDocument().getLength());
                    kit.write(out, jta.getDocument(), 0, jta.getDocument().getLength());
                }
            } catch (Exception e) {
            } finally {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        // Removing these entries ends this group's shared state. Later calls that look up this key
        // in GroupUsers or gct_obj will find nothing.
        if (rmv) {
            try {
                GlobalVar.GChat.remove(this.key.trim());
                GlobalVar.GroupUsers.remove(this.key.trim());
                GlobalVar.gct_obj.remove(this.key.trim());
            } catch (Exception e) {
            }
        }
    }
}

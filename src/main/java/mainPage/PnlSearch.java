/*
 * Search field with a close icon that filters the tree through NodeSearch as the user types.
 * tfKeyPressed decides whether a keystroke's character may enter the field, and tfKeyReleased acts
 * on the edited text. Enter, Escape and the close icon clear the text, return focus to the tree,
 * hide the panel and run an empty search; Enter also opens the chat form. Other accepted keys run
 * a search on the lower-cased text, and emptying the field hides the panel.
 */
package mainPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PnlSearch extends JPanel {
    /**
     * Set by tfKeyPressed and read by tfKeyTyped for the same keystroke, because a key-typed event
     * carries no key code; true blocks that character.
     */
    boolean isConsume = false;
    private MainInterface accessMain;
    public PnlSearch(MainInterface m) {
        this.accessMain = m;
        initComponents();
    }

    private void initComponents() {

        tf = new JTextField();
        jLabel1 = new JLabel();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createEtchedBorder());
        setPreferredSize(new Dimension(400, 25));
        setLayout(new java.awt.BorderLayout());

        tf.setBorder(null);
        tf.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tfKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {
                tfKeyReleased(evt);
            }

            public void keyTyped(KeyEvent evt) {
                tfKeyTyped(evt);
            }
        });
        add(tf, java.awt.BorderLayout.CENTER);

        jLabel1.setIcon(new ImageIcon(getClass().getResource("/Image/Close.gif")));
        jLabel1.setPreferredSize(new Dimension(18, 13));
        jLabel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jLabel1MouseClicked(evt);
            }
        });
        add(jLabel1, java.awt.BorderLayout.EAST);

    }

    /**
     * A close-icon click does the same reset as Escape but does not open the chat form.
     */
    private void jLabel1MouseClicked(MouseEvent evt) {
        tf.setText("");
        accessMain.SetTreeFocus();
        this.setVisible(false);
        new NodeSearch("", accessMain).startProcess();
    }

    /**
     * Runs after the key has been applied, so getText already includes the edit, for example the
     * remaining text after a Backspace.
     */
    private void tfKeyReleased(KeyEvent evt) {
        int code = evt.getKeyCode();
        switch (code) {
        case KeyEvent.VK_ENTER:
            tf.setText("");
            accessMain.SetTreeFocus();
            this.setVisible(false);
            accessMain.OpenChatForm();

            new NodeSearch("", accessMain).startProcess();
            break;
        case KeyEvent.VK_ESCAPE:
            tf.setText("");
            accessMain.SetTreeFocus();
            this.setVisible(false);
            new NodeSearch("", accessMain).startProcess();
            break;
        case KeyEvent.VK_DOWN:
            accessMain.SetTreeFocus();

            break;
            
        default: {
            // Moving the caret back to the end means later keystrokes append, even after Left or
            // Right moved the caret.
            tf.setCaretPosition(tf.getText().length());

            char c = evt.getKeyChar();
            // Only keys that can change the text trigger a search; releasing Shift, for example,
            // has no letter or digit key char and is consumed without searching.
            if (Character.isLetter(c) || Character.isDigit(c)
                    || code == KeyEvent.VK_BACK_SPACE
                    || code == KeyEvent.VK_DELETE || code == KeyEvent.VK_SPACE
                    || code == KeyEvent.VK_PERIOD) {
                String str = tf.getText();
                // Backspacing away the last character leaves an empty string, which hides the
                // panel and returns focus to the tree.
                if (str.equals("")) {
                    accessMain.SetTreeFocus();
                    this.setVisible(false);
                    new NodeSearch("", accessMain).startProcess();
                }
                new NodeSearch(str.toLowerCase(), accessMain).startProcess();            
            } else {
                evt.consume();
            }

        }
        
        }
    }

    private void tfKeyTyped(KeyEvent evt) {
        if (isConsume) {
            evt.consume();
        }

    }

    /**
     * Editing and caret keys, Escape, Space and Period pass, as do letters and digits; anything
     * else is consumed and flagged. Enter has key char '\n', so its press is consumed, yet
     * tfKeyReleased still handles it.
     */
    private void tfKeyPressed(KeyEvent evt) {
        char c = evt.getKeyChar();
        int code = evt.getKeyCode();
        if (code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_LEFT
                || code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_DELETE
                || code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_SPACE ||
                code == KeyEvent.VK_PERIOD)
                isConsume = false;
        else if (!Character.isLetter(c) && !Character.isDigit(c)) {
            isConsume = true;
            evt.consume();
        } else
            isConsume = false;

    }
    private JLabel jLabel1;
    protected JTextField tf;
}

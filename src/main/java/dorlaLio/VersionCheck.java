/*
 * Checks a web service for a newer release and shows either an offer window or a one-line message.
 * CheckFun fetches a version text, joins its first two dot parts into a number and compares it
 * with 20. Above that, it fetches the list of changes and passes both texts to CheckVersionForm.
 * Otherwise, and on any failure, it calls MsgFrame. MsgFrame uses visible_flag so that each
 * instance shows at most one message window until the user closes it or presses OK.
 */
package dorlaLio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import mainPage.GlobalVar;

import settings.OpenBrowser;

public class VersionCheck {

    /**
     * True while this instance has no message window showing; set false when one opens.
     */
    boolean visible_flag = true;

    /**
     * Only a failure to open the first URL reports "Unable to Connect". Any later failure, in
     * parsing or in the second fetch, reports that the update check could not be completed.
     */
    public void CheckFun() {
        URL url = null;
        URL url1 = null;
        InputStream in = null;
        boolean flag = true;
        // Both URLs are built up front, but only the first is opened here. The second is opened
        // only when a newer version is found.
        try {
            url = new URL("https://www.lanchat.example/om/version_mac.asp");
            url1 = new URL("https://www.lanchat.example/om/updates_mac.asp");
            in = url.openStream();
            flag = true;
        } catch (Exception ce) {
            flag = false;
        }
        if (flag) {
            try {
                byte[] buffer = readAll(in);
                // Decodes the reply with the platform default charset.
                String str = new String(buffer);

                // version text such as "2.0" becomes 20 for the comparison
                StringTokenizer token = new StringTokenizer(str, ".");
                // Joins the first two dot-separated parts. "2.1.3" gives 21 (the third part is
                // ignored), and "10.0" gives 100. Text with no dot throws and an error is shown.
                String version = token.nextToken() + token.nextToken();
                int vno = Integer.parseInt(version.trim());

                // Only numbers above 20 count as newer. The text 2.0 gives 20 and reports the
                // latest version, while 2.1 gives 21 and opens the offer.
                if (vno > 20) {
                    in = url1.openStream();
                    byte[] buf = readAll(in);
                    String feature = new String(buf);

                    // The raw version text is passed on unchanged, so the offer label shows
                    // exactly what the server returned.
                    CheckVersionForm(str, feature);
                } else {
                    MsgFrame("You are using the latest version of OMessenger!");
                }
            } catch (Exception e) {
                MsgFrame("Unable to check for updates!");
            }
        } else {
            MsgFrame("Unable to Connect lanchat.example!");
        }
    }

    /**
     * Reads the stream to its end and closes it through try-with-resources, even when reading
     * throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    /**
     * Builds the offer window with the version text and the list of changes. Yes opens the
     * download page and hides the window; No only hides it. Neither button disposes the frame.
     */
    public void CheckVersionForm(String str, String feature) {
        final JFrame frame = new JFrame("OMessenger V" + GlobalVar.version);
        ImageIcon icon = new ImageIcon(getClass().getResource("/Image/network.png"));
        frame.setIconImage(icon.getImage());
        frame.setResizable(false);
        Font font = new Font("Arial", Font.BOLD, 13);
        JLabel label = new JLabel("OMessenger - Check for Updates");
        label.setFont(font);

        JLabel lab = new JLabel("OMessenger V" + str + " is available!");
        lab.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        JLabel lab1 = new JLabel("Do you want to Download it?");

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, "Center");

        JPanel p1 = new JPanel(new BorderLayout());
        p1.add(lab, "North");
        p1.add(lab1, "Center");

        JPanel p2 = new JPanel(new BorderLayout());
        p2.add(panel, "Center");
        p2.add(p1, "South");

        JLabel lab2 = new JLabel("Update contains:");
        lab2.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));

        Font f = new Font("Arial", Font.PLAIN, 11);

        JTextPane pane = new JTextPane();
        pane.setFont(f);
        pane.setBackground(frame.getBackground());
        pane.setEditable(false);

        JScrollPane jsp = new JScrollPane(pane);

        JPanel p3 = new JPanel(new BorderLayout());
        p3.add(lab2, "North");
        p3.add(jsp, "Center");

        JButton yes = new JButton("Yes");
        JButton no = new JButton("No");
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p4.add(yes);
        p4.add(no);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(p2, "North");
        mainPanel.add(p3, "Center");
        mainPanel.add(p4, "South");

        frame.getContentPane().add(mainPanel);
        frame.setBounds(400, 300, 320, 250);
        frame.setVisible(true);

        // The change list is filled in after the window is already visible.
        pane.setText(feature);

        yes.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                new OpenBrowser().BrowserWin("https://www.lanchat.example/om/lan_messenger_download.asp");
                frame.setVisible(false);
            }
        });
        no.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                frame.setVisible(false);
            }
        });

    }

    public void MsgFrame(String str) {
        // A second call while a message is showing is ignored, so the later message is dropped
        // rather than queued.
        if (visible_flag) {
            visible_flag = false;
            JFrame frame = new JFrame("OMessenger V" + GlobalVar.version);
            frame.setResizable(false);

            Font f = new Font("Arial", Font.BOLD, 14);
            JLabel label = new JLabel("OMessenger - Check for Updates");
            label.setFont(f);

            Font f1 = new Font("Arial", Font.PLAIN, 12);
            JLabel lab = new JLabel(str);
            lab.setFont(f1);

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(label, "Center");

            JButton ok = new JButton("OK");
            JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            p1.add(ok);

            JPanel mainPanel = new JPanel(new GridLayout(3, 1));
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            mainPanel.add(panel);
            mainPanel.add(lab);
            mainPanel.add(p1);

            frame.add(mainPanel);
            frame.setBounds(400, 300, 340, 140);
            frame.setVisible(true);

            // Closing via the title bar or pressing OK are the two ways the flag returns to true.
            frame.addWindowListener(new WindowAdapter() {

                public void windowClosing(WindowEvent e) {
                    visible_flag = true;
                }
            });

            ok.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    visible_flag = true;
                    frame.setVisible(false);
                }
            });
        }
    }
}

/*
 * Shows an ImagePanel inside a scroll pane in a window titled "Photo", and places a Resizable
 * selection box, wrapping a transparent panel, on that image panel. Clicks on the frame give the
 * box focus and a repaint, and each resize of the frame is clamped so the window never grows past
 * the image panel.
 */
package nordelio;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mainPage.MainInterface;

public class NordeLio extends JFrame {

    public Resizable resizer;
    public ImagePanel panel;
    int maxHeight;
    int maxWidth;
    private JScrollPane jsp;
    private JPanel area;

    public void setMaxSize(int maxHeight, int maxWidth) {
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    public NordeLio(MainInterface accessMain) throws HeadlessException {
        // Dynamic layout makes the contents lay out again while the window edge is being dragged,
        // not only when the drag ends.
        Toolkit.getDefaultToolkit().setDynamicLayout(true);
        pack();

        panel = new ImagePanel();

        jsp = new JScrollPane(panel);
        // Sixteen pixels per scroll unit instead of the one-pixel default.
        jsp.getVerticalScrollBar().setUnitIncrement(16);
        jsp.getHorizontalScrollBar().setUnitIncrement(16);

        add(jsp);

        area = new JPanel();
        area.setOpaque(false);
        resizer = new Resizable(area, accessMain);
        // The selection starts as a 100 by 100 square, 5 pixels in from the image's top-left
        // corner.
        resizer.setBounds(5, 5, 100, 100);
        panel.add(resizer);

        setTitle("Photo");
        ImageIcon img = new ImageIcon(getClass().getResource("/Image/crop.png"));
        setIconImage(img.getImage());
        setLocationRelativeTo(null);

        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                requestFocus();
                resizer.repaint();
            }
        });

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Clamps each side to the image panel, so a 900-wide frame over a 600-wide panel
                // is set back to 600.
                setSize(Math.min(panel.getWidth(), getWidth()), Math.min(panel.getHeight(), getHeight()));
            }
        });

    }

}

/*
 * Provides a selection rectangle that wraps one component and uses a ResizableBorder to decide,
 * from the pointer position, whether a press starts a move or a bottom-right resize. The mouse
 * listener records the bounds on press and changes them while dragging. On release it takes the
 * final size from the border and calls setCropImage. That method clamps the rectangle to the
 * limits from setMax and, if it differs from the pressed bounds, sends the cropped region of the
 * image at the stored path to the main interface.
 */
package nordelio;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import mainPage.MainInterface;

import settings.ScaledImage;

public class Resizable extends JComponent {

    String path;
    public ScaledImage scaleObj;
    private int maxH;
    private int maxW;
    private int cursor;
    /**
     * Bounds captured on mouse press; setCropImage crops only when the final bounds differ from
     * these.
     */
    private int previousW;
    private int previousH;
    private int previousX;
    private int previousY;
    private Point startPos = null;
    private MainInterface accessMain;

    public Resizable(Component comp, MainInterface accessMain) {
        this(comp, new ResizableBorder(6), accessMain);
        // setCropImage relies on this ScaledImage, and the three-argument constructor does not
        // create one.
        scaleObj = new ScaledImage();
    }

    public Resizable(Component comp, ResizableBorder border, MainInterface accessMain) {

        this.accessMain = accessMain;
        setLayout(new BorderLayout());
        add(comp);
        // resizeListener is set by a field initializer, which runs before this constructor body,
        // so it is already non-null here.
        addMouseListener(resizeListener);
        addMouseMotionListener(resizeListener);
        setBorder(border);
    }

    public void setImagePath(String path) {
        this.path = path;
    }

    public void setMax(int maxH, int maxW) {
        this.maxH = maxH;
        this.maxW = maxW;
    }

    private void resize() {
        // Revalidating the parent makes its layout apply the new bounds; with no parent there is
        // nothing to refresh.
        if (getParent() != null) {
            ((JComponent) getParent()).revalidate();
        }
    }
    MouseInputListener resizeListener = new MouseInputAdapter() {

        @Override
        public void mouseMoved(MouseEvent me) {
            // Cursor feedback appears only once the box has focus, which mousePressed requests.
            if (hasFocus()) {
                ResizableBorder border = (ResizableBorder) getBorder();
                setCursor(Cursor.getPredefinedCursor(border.getCursor(me)));
            }
        }

        @Override
        public void mouseExited(MouseEvent mouseEvent) {
            setCursor(Cursor.getDefaultCursor());
        }

        @Override
        public void mousePressed(MouseEvent me) {
            ResizableBorder border = (ResizableBorder) getBorder();
            // The cursor type the border reports for the press point selects the drag mode for the
            // whole gesture.
            cursor = border.getCursor(me);
            startPos = me.getPoint();

            previousW = getBounds().width;
            previousH = getBounds().height;
            previousX = getBounds().x;
            previousY = getBounds().y;
            requestFocus();
            repaint();
        }

        @Override
        public void mouseDragged(MouseEvent me) {
            if (startPos != null) {
                int x = getX();
                int y = getY();
                int w = getWidth();
                int h = getHeight();

                int dx = me.getX() - startPos.x;
                int dy = me.getY() - startPos.y;
                switch (cursor) {
                    case Cursor.SE_RESIZE_CURSOR:
                        // Event points are relative to this component, and a bottom-right resize
                        // keeps the origin, so the current point becomes the reference for the
                        // next step; each side stays at least 50 pixels.
                        if (w + dx >= 50 && h + dy >= 50) {
                            setBounds(x, y, w + dx, h + dy);
                            startPos = me.getPoint();
                            resize();
                        }
                        break;
                    case Cursor.MOVE_CURSOR:
                        // startPos stays unchanged when moving, because the component follows the
                        // pointer, so after each step the pointer's relative position is back at
                        // startPos.
                        Rectangle bounds = getBounds();
                        bounds.translate(dx, dy);
                        setBounds(bounds);
                        resize();
                }
                setCursor(Cursor.getPredefinedCursor(cursor));
            }
        }

        @Override
        public void mouseReleased(MouseEvent mouseEvent) {
            int x = getBounds().x;
            int y = getBounds().y;
            ResizableBorder border = (ResizableBorder) getBorder();
            // The final size comes from the border's h and w fields, not from the dragged bounds.
            int height = border.h;
            int width = border.w;
            setBounds(x, y, width, height);
            setCropImage();
        }
    };

    public void setCropImage() {
        startPos = null;
        int x = getBounds().x;
        int y = getBounds().y;
        int h = getBounds().height;
        int w = getBounds().width;
        if (previousX != x || previousY != y || h != previousH || w != previousW) {
            //Re-check whether the coordinates are valid or not

            if ((y + h) > maxH) {
                h = maxH - y;
                previousH = h;
            }
            if ((x + w) > maxW) {
                w = maxW - x;
                previousW = w;
            }
            if (x < 0) {
                w = w + x;
                x = 0;
                previousX = 0;
            }
            if (y < 0) {
                h = y + h;
                y = 0;
                previousY = 0;
            }
            accessMain.SetUserImage(scaleObj.getImage(path, x, y, w, h));

        }
    }
}

package ElnoNor;

import javax.swing.JOptionPane;

public class ExceptionHandle extends Error
{
    static final long serialVersionUID = 1L;
    /**
     * Constructing this already shows a blocking dialog, even if it is never thrown.
     */
    public ExceptionHandle()
    {
        JOptionPane.showMessageDialog(null, "Cryptography Provider Missing!\n" +
                "Install the JAR file containing the Bouncy Castle Provider(you can find on http://www.bouncycastle.org/latest_releases.html),\n" +
                " under your java installation you should find the directory jre/lib/ext,\n or if you are using Windows, jre\\lib\\ext", "OMessenger", JOptionPane.INFORMATION_MESSAGE);
    }    
}

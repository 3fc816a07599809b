package ElnoNor;

import java.io.IOException;

public class IOError extends IOException
{
    static final long serialVersionUID = 155l;

    /**
     * Ignores any detail message, so logs show only this fixed text.
     */
    @Override
    public String toString()
    {
        return "IOException";
    }    
}

package ElnoNor;

import java.io.FileNotFoundException;

public class FileNotFound extends FileNotFoundException
{
    static final long serialVersionUID = 154l;

    /**
     * Ignores any detail message, so logs show only this fixed text.
     */
    @Override
    public String toString()
    {
        return "File Not Found";
    }    
}

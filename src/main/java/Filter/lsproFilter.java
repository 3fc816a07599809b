package Filter;

import java.util.ArrayList;

public class lsproFilter
{
    /**
     * Static, so one setting applies to every filter instance.
     */
    public static String type = "";
    public static ArrayList<String> group = new ArrayList<>();

    public boolean isVisible(String gname)
    {
        boolean result = true;
        // An empty type shows every name; "GG" shows only names in group, and any other type hides
        // them.
        if (!type.equals(""))
        {
            if (type.equals("GG"))
            {
                if (group.contains(gname))
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                if (group.contains(gname))
                {
                    result = false;
                } else
                {
                    result = true;
                }
            }
        }
        return result;
    }
}

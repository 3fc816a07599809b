/*
 * Converts between month names, month numbers and hour formats; the three methods hold no state
 * and do not call one another, and ModifyDateAndTime uses getMonth to read its month field.
 */
package reminder;

public class MonthCalculation {
    /**
     * Matches the English three-letter abbreviations case-insensitively and returns 0 for January
     * through 11 for December; any other text also returns 0, so it reads as January, and a null
     * argument throws NullPointerException.
     */
    int getMonth(String m) {

        // Purpose : get zero based month number from month string

        int month = 0;

        if (m.equalsIgnoreCase("Jan"))
            month = 0;
        else if (m.equalsIgnoreCase("Feb"))
            month = 1;
        else if (m.equalsIgnoreCase("Mar"))
            month = 2;
        else if (m.equalsIgnoreCase("Apr"))
            month = 3;
        else if (m.equalsIgnoreCase("May"))
            month = 4;
        else if (m.equalsIgnoreCase("Jun"))
            month = 5;
        else if (m.equalsIgnoreCase("Jul"))
            month = 6;
        else if (m.equalsIgnoreCase("Aug"))
            month = 7;
        else if (m.equalsIgnoreCase("Sep"))
            month = 8;
        else if (m.equalsIgnoreCase("Oct"))
            month = 9;
        else if (m.equalsIgnoreCase("Nov"))
            month = 10;
        else if (m.equalsIgnoreCase("Dec"))
            month = 11;

        return month;

    }

    /**
     * Converts a PM hour on the 12-hour clock to 24-hour form: 1-11 gain 12, e.g. 4 becomes 16,
     * while 12 stays 12 for noon; any value outside 1-12 returns 0.
     */
    int getRailwayTime(int hour) {

        // Purpose : to get RailwayTime from normal time.

        // IF hour is 4, then railway time 16

        int rhour = 0;

        switch (hour) {
            case 1:
                rhour = 13;
                break;

            case 2:
                rhour = 14;
                break;

            case 3:
                rhour = 15;
                break;

            case 4:
                rhour = 16;
                break;

            case 5:
                rhour = 17;
                break;

            case 6:
                rhour = 18;
                break;

            case 7:
                rhour = 19;
                break;

            case 8:
                rhour = 20;
                break;

            case 9:
                rhour = 21;
                break;

            case 10:
                rhour = 22;
                break;

            case 11:
                rhour = 23;
                break;

            case 12:
                rhour = 12;
                break;

        }

        return rhour;

    }

    /**
     * Unlike getMonth this takes a one-based number, so 1 gives Jan and 12 gives Dec; 0 or any
     * other value returns an empty string.
     */
    String MonthToString(int m) {

        // Purpose : to convert a month number to its string

        String month = "";

        switch (m) {
            case 1:
                month = "Jan";
                break;

            case 2:
                month = "Feb";
                break;

            case 3:
                month = "Mar";
                break;

            case 4:
                month = "Apr";
                break;

            case 5:
                month = "May";
                break;

            case 6:
                month = "Jun";
                break;

            case 7:
                month = "Jul";
                break;

            case 8:
                month = "Aug";
                break;

            case 9:
                month = "Sep";
                break;

            case 10:
                month = "Oct";
                break;

            case 11:
                month = "Nov";
                break;

            case 12:
                month = "Dec";
                break;
        }

        return month;

    }

}

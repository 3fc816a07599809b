package reminder;

/**
 * The date and time of one reminder slot, as the texts the date and time fields show.
 */
public class IconItem
{
	private final String month, date, year, hour, minute, am;

	public IconItem(String month, String date, String year, String hour, String minute, String am)
	{
		this.month = month;
		this.date = date;
		this.year = year;
		this.hour = hour;
		this.minute = minute;
		this.am = am;
	}

	public String getMonth()	{ return month; }
	public String getDate()		{ return date; }
	public String getYear()		{ return year; }
	public String getHour()		{ return hour; }
	public String getMinute()	{ return minute; }
	public String getAm()		{ return am; }
}

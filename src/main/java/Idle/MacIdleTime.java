package Idle;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Time since the last keyboard or mouse input on macOS: the HIDIdleTime (nanoseconds) that
 * the IOHIDSystem registry entry reports.
 */
public class MacIdleTime
{
	public long getIdleTimeMilliseconds()
	{
		try
		{
			Process p = new ProcessBuilder("ioreg", "-c", "IOHIDSystem").start();
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try
			{
				String line;
				while((line = in.readLine()) != null)
				{
					int at = line.indexOf("\"HIDIdleTime\" = ");
					if(at >= 0)
						return Long.parseLong(line.substring(at + 16).trim()) / 1000000;
				}
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception e)
		{
		}
		return 0;
	}
}

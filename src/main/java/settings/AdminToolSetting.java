package settings;

import editor.SendUserDetail;

import fileTransfer.SendAdminFiles;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mainPage.GlobalVar;
import mainPage.MainInterface;

import serviceTool.FileSend;
import serviceTool.SingleFileSend;

import talraVex.PresetTab;

/**
 * Exchanges this user's settings with the administration tool as the XML that
 * Setting.makexml writes: sends them on request, and applies a settings file the tool pushes.
 */
public class AdminToolSetting
{
	/** True when the settings go to the pro link server's user record rather than to the admin tool. */
	private boolean settingToLspro;
	private MainInterface accessMain;

	public AdminToolSetting(boolean settingToLspro, MainInterface accessMain)
	{
		this.settingToLspro = settingToLspro;
		this.accessMain = accessMain;
	}

	public void setSettingFlag()
	{
		settingToLspro = true;
	}

	/**
	 * Sends the text as the file fileName, a settings file ("S") or else a log ("L"): on the LAN
	 * (no server key) over TCP port+6, in the server modes as a file to the server key.
	 */
	public void send(String xml, String ip, int port, String serverKey, String fileName, boolean setting)
	{
		String id = !setting ? "L" : settingToLspro ? "US" : "S";
		if(serverKey.trim().equals(""))
		{
			new SendAdminFiles(ip, xml, port, fileName, id);
			return;
		}
		SingleFileSend robj = new SingleFileSend(accessMain);
		if(settingToLspro)
			robj.setSettingFlag();
		String ownKey = GlobalVar.SERVER_ID == 2 ? accessMain.getLSObject().Server_Key.trim() : GlobalVar.rs_obj.remoteKey.trim();
		String fkey = FileSend.fileid + "~" + ownKey + "0";
		FileSend.fileid++;
		FileSend.obj.put(fkey, robj);
		String[] l_uid = serverKey.trim().split("_");
		String own = GlobalVar.SERVER_ID == 2 ? ownKey.split("_")[1].trim() : "";
		String target = l_uid[0].trim().equals("0") ? l_uid[1].trim() : "_" + l_uid[0].trim() + "_" + l_uid[1].trim();
		robj.initialize(xml, fkey, fileName, true, serverKey.trim(), "", false, id,
				target + "|" + own + "|" + fkey, settingToLspro, false);
	}

	/** Sends this user's broadcast list, ranges, preset messages, options and server field. */
	public void SendUserSettings(String ip, int port, String key)
	{
		String serverKey = GlobalVar.SERVER_ID == 1 ? "" : key;
		new Setting(accessMain).makexml(ip, String.valueOf(port), "2368", serverKey);
	}

	/** Applies a settings file that the admin tool pushed into the data folder. */
	public void setUserProperties(String fname)
	{
		String xml;
		try
		{
			FileInputStream in = new FileInputStream(new File(GlobalVar.group_path, fname));
			byte[] buf = in.readAllBytes();
			in.close();
			xml = new String(buf);
		}
		catch(Exception e)
		{
			System.out.println("AdminToolSetting: " + e.getMessage());
			return;
		}

		String broadcast = section(xml, "lsvBroadcast");
		if(broadcast != null)
		{
			String list = values(broadcast, "BroadcastIP");
			String ranges = section(xml, "lsvRangeIP");
			Setting._pref.put("Broadcast", list);
			Setting._pref.put("Range", ranges == null ? "" : values(ranges, "RangeIP"));
			Vector vec = new Vector();
			for(String address : new Setting(accessMain).getBroadcastIP().split("\\$"))
				if(!address.trim().equals(""))
					vec.add(address.trim());
			new SendUserDetail(accessMain).setBroadCast(vec);
		}

		String options = section(xml, "ChkGenOpt");
		if(options != null)
		{
			String[] names = {"Exit", null, "Acknowledge", "LogCheck", "Sound", null, null, "TimeStamp"};
			for(int i = 0; i < names.length; i++)
			{
				String value = section(options, "GenOpt" + (i + 1));
				if(names[i] != null && value != null)
					Setting._pref.putBoolean(names[i], value.trim().equals("1"));
			}
		}

		String presets = section(xml, "lsvPreMsg");
		if(presets != null)
		{
			// PresetTab takes in the stored list when it is made; the pushed list replaces it.
			PresetTab tab = new PresetTab(accessMain);
			new SendUserDetail(accessMain).removeAllPreset();
			Hashtable table = new Hashtable();
			Matcher m = Pattern.compile("<Message>(.*?)</Message><Shortcut>(.*?)</Shortcut><Instant>(.*?)</Instant>").matcher(presets);
			while(m.find())
				table.put(m.group(2).trim(), m.group(1).trim() + "$" + m.group(3).trim());
			tab.setMsg(table);
		}
	}

	/** The text between <tag> and </tag>, or null when the tag is absent. */
	private static String section(String xml, String tag)
	{
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** The values of the numbered tags name1, name2, ... joined with "$". */
	private static String values(String xml, String name)
	{
		String joined = "";
		Matcher m = Pattern.compile("<" + name + "\\d+>(.*?)</" + name + "\\d+>").matcher(xml);
		while(m.find())
			joined += m.group(1).trim() + "$";
		return joined;
	}
}

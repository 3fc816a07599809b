/*
 * Checks software registration keys against a company name. A key is a run of letters that each
 * stand for a digit and carry a day, month, licence count and purchase id, followed by a check
 * code computed from those fields and the name. KeyValidation strips dashes and runs
 * IsRegistrationValid; on success it stores the name and key in Java preferences, sets
 * GlobalVar.comname and passes the key to SendUserDetail. IsRegistrationValid first calls
 * GetdateSetting to fill the shared ldate, lmonth, lLicence and pPurchaseid fields, then rebuilds
 * the check code through GenRegistrationKey and GetDateAndLicenceKey and compares it with the
 * key's tail.
 */
package qSet;

import editor.SendUserDetail;

import java.util.prefs.Preferences;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class KeyValid
{
	/**
	 * Digit-to-letter table: index j is the decimal digit the letter stands for, used both when
	 * encoding and when decoding.
	 */
	String mDays[] = new String[10];
	/**
	 * Month table indexed 1 to 12; index 0 stays null, so the month decoding loop starts at 1.
	 */
	String mMonths[]= new String[13];
	
	String ldate = "";
	String lmonth = "";
	int lLicence = 0;
	/**
	 * Licence count of the last key that validated, kept static so other code can read it without
	 * this instance.
	 */
	public static int Licencepack = 0;
	long pPurchaseid = 0;
	Preferences _pref;
	private MainInterface accessMain;
	
	public KeyValid(MainInterface acessMain)
	{
		this.accessMain=acessMain;
		mDays[0] = "O";
		mDays[1] = "S";
		mDays[2] = "R";
		mDays[3] = "A";
		mDays[4] = "Z";
		mDays[5] = "X";
		mDays[6] = "Q";
		mDays[7] = "M";
		mDays[8] = "D";
		mDays[9] = "J";
		
		mMonths[1] = "N";
		mMonths[2] = "W";
		mMonths[3] = "J";
		mMonths[4] = "K";
		mMonths[5] = "A";
		mMonths[6] = "I";
		mMonths[7] = "F";
		mMonths[8] = "T";
		mMonths[9] = "C";
		mMonths[10]= "B";
		mMonths[11]= "Q";
		mMonths[12]= "X";
	}
		
	/**
	 * Returns "Register" on a match and "Not Register" on a mismatch. It returns an empty string
	 * if the key is too short or parsing throws. Only a match updates Licencepack.
	 */
	public String IsRegistrationValid(String comname, String regid)
	{
		String tempresult = "";
		try
		{
			// The first two characters of the key are skipped before the fields are decoded.
			String temp = regid.substring(2,regid.length());
			GetdateSetting(temp);
			String strid = String.valueOf(pPurchaseid).trim();
				String strdata = GenRegistrationKey(comname, ldate+lmonth, lLicence,pPurchaseid);
				if(!strdata.equals(" "))
				{
					// The tail starts after the 2 skipped characters, 7 fixed field characters and
					// the id digits, so with a 5-digit purchase id it starts at index 14.
					String encryptid = regid.substring(9+strid.length(),regid.length());
					if((strdata.toUpperCase().trim()).equals((encryptid.toUpperCase().trim())))
					{
						tempresult = "Register";
						Licencepack = lLicence;
					}
					else
						tempresult = "Not Register";
				}
		}
		catch(Exception ex)
		{
		}
		
		return tempresult;
	}
	/**
	 * An empty name or key means the saved registration is checked instead. Otherwise the given
	 * pair is validated and saved only if it registers.
	 */
	public String KeyValidation(String cname, String regid)
	{
		try 
		{ 
			// Falls back to the system node if the user node cannot be opened.
			_pref = Preferences.userNodeForPackage(this.getClass()); 
		} 
		catch (Exception e) 
		{ 
			_pref = Preferences.systemNodeForPackage(this.getClass()); 
		}
		
		String result = " ";
		if(cname.trim().equals("") || regid.trim().equals(""))
		{
			// No complete input given: fall back to the stored registration
			String tempkey = _pref.get("reg.key","ERROR");
			if(tempkey.trim().equalsIgnoreCase("ERROR"))
				result = "Not Register";
			else
			{
				cname = _pref.get("com.name","ERROR");
				regid = _pref.get("reg.key","ERROR");
				String temp = "";
				// Dashes are removed only for validation; the dashed form is what gets stored and
				// sent on.
				char ch[] = regid.toCharArray();
				for(int i = 0;i<regid.length();i++)
				{
					if(ch[i] != '-')
						temp = temp + ch[i];
				}
				result = IsRegistrationValid(cname,temp);
				if(result.trim().equalsIgnoreCase("Register"))
				{
					GlobalVar.comname=cname;	
					new SendUserDetail(accessMain).setRegistry(regid);
				}
			}
		}
		else
		{
			String temp = "";
			char ch[] = regid.toCharArray();
			for(int i = 0;i<regid.length();i++)
			{
				if(ch[i] != '-')
					temp = temp + ch[i];
			}
			result = IsRegistrationValid(cname.trim(),temp.trim());
			if(result.trim().equalsIgnoreCase("Register"))
			{
				_pref.put("com.name",cname); 
				_pref.put("reg.key",regid);
				GlobalVar.comname=cname;	
				new SendUserDetail(accessMain).setRegistry(regid);

			}
			
		}
		
		return result;
	}
	/**
	 * After the skipped prefix, positions 0-1 hold the day digits, 2 the month letter, 3-5 the
	 * licence digits and 6 the count of id digits, followed by that many id digits. Letters not
	 * found in the tables add nothing. Any exception stops decoding and leaves the fields reset or
	 * partly filled.
	 */
	public void GetdateSetting(String regkey)
	{
		// Fields are reset first so a failed parse never keeps values from an earlier key.
		ldate = "";
		lmonth = "";
		lLicence = 0;
		pPurchaseid = 0;
		String temp = "";
		int i = 0;
		int j = 0;
		int keylen = 0;
		try
		{
			for(i = 0;i<2;i++)
			{
				for(j = 0; j<10;j++)
				{
					if(mDays[j].equalsIgnoreCase(regkey.substring(i,i+1)))
						ldate = ldate+j;
				}
			}
			for(i = 1;i<=12; i++)
			{
				// Month letters map to 1-12, so lmonth can be one or two characters long. This is
				// why GetDateAndLicenceKey reads everything after the two day digits as the month.
				if(mMonths[i].equalsIgnoreCase(regkey.substring(2,3)))
					lmonth = String.valueOf(i);
			}
			for(i = 3;i<6;i++)
			{
				for(j = 0; j<10;j++)
				{
					if(mDays[j].equalsIgnoreCase(regkey.substring(i,i+1)))
						temp = temp+j;
				}
			}
			lLicence = Integer.parseInt(temp);
			temp = "";
			for(i = 0; i<10;i++)
			{
				if(mDays[i].equalsIgnoreCase(regkey.substring(6,7)))
					temp = String.valueOf(i);
			}
			keylen = Integer.parseInt(temp);
			
			temp = "";
			// With keylen 5 this reads positions 7 through 11.
			for(i = 7;i<=6+keylen;i++)
			{
				for( j = 0;j<10;j++)
				{
					if(mDays[j].equalsIgnoreCase(regkey.substring(i,i+1)))
						temp = temp+j;
				}
			}
			pPurchaseid = Long.parseLong(temp);
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Each character of the upper-cased name plus field code adds the number formed by writing its
	 * 1-based position before its character code: 'A' (65) in first place gives 165, and in
	 * twelfth place gives 1265. The sum is multiplied by licence+7, and each decimal digit of the
	 * result is written through mDays. Returns " " if anything throws before strdata is reset,
	 * which IsRegistrationValid treats as no result.
	 */
	public String GenRegistrationKey(String companyname, String dm,int licence, long purchaseid)
	{
		String strdata = " ";
		try
		{	
			strdata = GetDateAndLicenceKey(dm,licence,purchaseid);
			strdata = (companyname+strdata).toUpperCase();
			long ldata = 0;
			int tint ;
			char ch[] = strdata.toCharArray();
			String con,strtemp;
			
			for(int i = 0; i < strdata.length(); i++)
			{
				tint = (int) (i + 1);
				con = tint + String.valueOf((int)ch[i]);
				ldata = ldata + (long) Integer.parseInt(con);
			}
			strdata = "";
			ldata=ldata*(long) (licence+7);
			strtemp = String.valueOf(ldata).trim();

			for(int i = 0;i<strtemp.length();i++)
			{
				strdata = strdata + mDays[Integer.parseInt(strtemp.substring(i,i+1))];
			}
		}
		catch(Exception ex)
		{
		}
		return strdata;
	}
	
	/**
	 * Re-encodes the decoded fields in the same layout that GetdateSetting reads, so a valid key
	 * reproduces its own field prefix.
	 */
	public String GetDateAndLicenceKey(String datemonth,int licence, long Purchaseid)
	{
		String strdata = "";
		String strid = "";
		try
		{
			strdata = mDays[Integer.parseInt(datemonth.substring(0,1))];
			strdata = strdata + mDays[Integer.parseInt(datemonth.substring(1,2))];
			strdata = strdata + mMonths[Integer.parseInt(datemonth.substring(2,datemonth.length()))];
			String strlicence = "";
			// Pads to three digits: 5 becomes "005" and 42 becomes "042". Values of 100 and above
			// are used as is, and only their first three digits are encoded.
			if(licence < 100)
				strlicence = 0 + String.valueOf(licence);
			if(licence < 10)
				strlicence = 0 + String.valueOf(0) + String.valueOf(licence);
			if(licence >= 100)
				strlicence = String.valueOf(licence);
			strdata = strdata + mDays[Integer.parseInt(strlicence.substring(0,1))];
			strdata = strdata + mDays[Integer.parseInt(strlicence.substring(1,2))];
			strdata = strdata + mDays[Integer.parseInt(strlicence.substring(2,3))];
			{
				// A zero id adds no length digit and no id digits. An id of ten or more digits
				// overruns mDays; the exception is caught and the prefix built so far is returned.
				if(Purchaseid != 0)
				{
					strid = String.valueOf(Purchaseid).trim();
					 strdata = strdata +mDays[strid.length()];
					for(int i = 0;i < strid.length();i++)
					{
						
						strdata = strdata + mDays[Integer.parseInt(strid.substring(i,i+1))];
					}
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		return strdata;
	}
	
	
}

/*
 * Shows one day of reminders as a column of slot panels stacked in a read-only text pane, with a
 * tool bar to add, edit, delete and step between days. At construction, reminders are read from
 * OM004.dat in the user's OMessenger folder into the shared GlobalVar.rmd map, keyed by a
 * date-time string; one-off reminders whose time has passed are dropped. Each slot is a TimePanel
 * held in hmap under its minutes-since-midnight key. SetReminderColumn rebuilds the empty
 * half-hour slots, SetUserReminder marks or adds slots for reminders on the shown day or that
 * repeat, and refresh redraws the pane in key order. RemoveFromFile rewrites the file without one
 * record.
 */
package reminder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class ReminderMain extends JPanel {
	
	static final long serialVersionUID = 1L;
	/**
	 * Maps a slot's minutes since midnight, as a string, to its TimePanel; for example 1:30 PM
	 * gives 13*60+30 = "810". The map is raw, so every get is cast.
	 */
	public HashMap hmap=new HashMap();
	JTextPane mainPane;
	JScrollPane spane;
	/**
	 * Today's date when the panel was built; cmonth is 0-based, as GregorianCalendar returns it,
	 * and previousDate uses these to stop stepping back past today.
	 */
	int cmonth,cyear,cdate;
	/**
	 * Key of the selected slot in hmap; the tool bar handlers read 0 as no selection.
	 */
	public int current_selection;
	/**
	 * Field delimiter inside each stored record and inside each GlobalVar.rmd value.
	 */
	public String seperator="<D<";
	public NewReminder newRmd;
	RmdTimer timerObj;
	public RmdTool pnlTool;
	private MainInterface accessMain;
	
	public ReminderMain(MainInterface accessMain){
		this.accessMain = accessMain;
		
		timerObj=new RmdTimer(accessMain);
		this.newRmd=new NewReminder(accessMain);
		// Needs timerObj, which it starts, and must run before SetUserReminder below reads
		// GlobalVar.rmd.
		loadReminder();
		GregorianCalendar today=new GregorianCalendar();
		cmonth=today.get(GregorianCalendar.MONTH);//returns 0 based month
		cdate=today.get(GregorianCalendar.DAY_OF_MONTH);
		cyear=today.get(GregorianCalendar.YEAR);
		
		// pnlTool must exist before any setPanel call, which reads its _month, _date and _year.
		pnlTool=new RmdTool(accessMain);
		mainPane=new JTextPane();
		mainPane.setEditable(false);
		spane=new JScrollPane(mainPane);
		spane.setAutoscrolls(false);
		spane.setBackground(Color.white);
		// Slots are added from 11:30 PM down to 12 AM; i is the 12-hour label while time carries
		// the 24-hour value, 23 for 11 PM falling to 13 for 1 PM.
		int time=23;
		for(int i=11;i>=1;--i){
			String label="";
			if(i==11)
				label=" "+i+" PM ";
			else if(i<=9)
				label="   "+i+" 00 ";
			else
				label=" "+i+" 00 ";
			setPanel("      30 ",i,time,30,true,"PM",0);
			setPanel(label,i,time,0,true,"PM",0);
			--time;
		}
		setPanel("      30 ",12,12,30,true,"PM",0);
		setPanel(" 12 00 ",12,12,0,true,"PM",0);
		for(int i=11;i>=1;--i){
			String label="";
			if(i<=9)
				label="   "+i+" 00 ";
			else
				label=" "+i+" 00 ";
			setPanel("      30 ",i,i,30,true,"AM",0);
			setPanel(label,i,i,0,true,"AM",0);
			
		}
		setPanel("      30 ",12,0,30,true,"AM",0);
		setPanel(" 12 AM ",12,0,0,true,"AM",0);
		// start=true makes refresh insert slots in descending key order, the same order the loops
		// above used.
		SetUserReminder(true,true);
		setLayout(new BorderLayout());
		setBackground(Color.white);
		add(pnlTool,"North");
		add(spane,"Center");
		// Repaints the pane on each scroll so the embedded slot panels are redrawn.
		spane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener(){
			public void adjustmentValueChanged(AdjustmentEvent ae){
				mainPane.repaint();
				
			}
		});
		pnlTool.newRem.addMouseListener(new MouseAdapter(){
			public void mouseEntered(MouseEvent me){
				pnlTool.newRem.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent me){
				pnlTool.newRem.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			public void mouseClicked(MouseEvent me){
				// With a slot selected, only a slot without an alert opens the form pre-filled
				// with its time; with nothing selected, a blank form opens.
				if(current_selection!=0){
					String key=String.valueOf(current_selection);
					TimePanel t=(TimePanel) hmap.get(key);
					if(!t.alert){
						// Pads to two digits for IconItem, so hour 9 becomes "09".
						String h=String.valueOf(t.hour);
						String m=String.valueOf(t.min);
						if(t.hour<=9)
							h="0"+String.valueOf(t.hour);
						if(t.min<=9)
							m="0"+String.valueOf(t.min);
						
						IconItem item=new IconItem(t.month,t.date,t.year,h,m,t.am);
						if(newRmd==null)
							newRmd=new NewReminder(accessMain);
						newRmd.setItem(item,false,"","",false,String.valueOf(t.minute),t.id,"");
						newRmd.OpenFrame();
					}
					
				}
				else{
					if(newRmd==null)
						newRmd=new NewReminder(accessMain);
					newRmd.setItem(null,true,"","",false,"",0,"");
					newRmd.OpenFrame();
				}
				
			}
		});
		pnlTool.edit.addMouseListener(new MouseAdapter(){
			public void mouseEntered(MouseEvent me){
				pnlTool.edit.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent me){
				pnlTool.edit.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			public void mouseClicked(MouseEvent me){
				if(current_selection!=0){
					String key=String.valueOf(current_selection);
					TimePanel t=(TimePanel) hmap.get(key);
					// Only a slot with an alert is edited, and only while its reminder is still in
					// GlobalVar.rmd under the slot's key.
					if(t.alert){
						String h=String.valueOf(t.hour);
						String m=String.valueOf(t.min);
						if(t.hour<=9)
							h="0"+String.valueOf(t.hour);
						if(t.min<=9)
							m="0"+String.valueOf(t.min);
						
						IconItem item=new IconItem(t.month,t.date,t.year,h,m,t.am);
						if(GlobalVar.rmd.containsKey(t.key)){
								String rmd=(String)GlobalVar.rmd.get(t.key);
								// The stored value starts with the separator, so index 0 is empty
								// and fields start at 1; index 7 is the repeat flag, 1 meaning
								// repeat.
								String[] split_rmd=rmd.split(seperator);
								
								int r=Integer.parseInt(split_rmd[7].trim());
								boolean repeat=false;
								
									if(r==1){
										repeat=true;
									}
								
								if(newRmd==null)
									newRmd=new NewReminder(accessMain);
								// The form takes the same fields as a double-click on the slot (TimePanel).
								String text=t.id==1 ? split_rmd[3] : (t.id==2 || t.id==3) ? split_rmd[4] : split_rmd[1];
								newRmd.setItem(item,false,text.trim(),split_rmd[2].trim(),repeat,String.valueOf(t.minute),t.id,t.id==1 ? split_rmd[6].trim()+";" : "");
								newRmd.OpenFrame();
							
							
						}
						
					}
						
					
				}
			}
		});
		pnlTool.delete.addMouseListener(new MouseAdapter(){
			public void mouseEntered(MouseEvent me){
				pnlTool.delete.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent me){
				pnlTool.delete.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			public void mouseClicked(MouseEvent me){
				if(current_selection!=0){
					String key=String.valueOf(current_selection);
					TimePanel t=(TimePanel) hmap.get(key);
					t.remove();
				}
			}
		});
		pnlTool.nextDate.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// The tool bar holds a 1-based month, so it is lowered by one for
				// GregorianCalendar.
				int month=Integer.parseInt(pnlTool.p1.month.getText().trim());
				--month;
				int date=Integer.parseInt(pnlTool.p1.date.getText().trim());
				int year=Integer.parseInt(pnlTool.p1.year.getText().trim());
				
				GregorianCalendar gc=new GregorianCalendar(year,month,date);
				Date d=gc.getTime();
				// Move forward one calendar day.
				gc.add(GregorianCalendar.DAY_OF_MONTH,1);
				d=gc.getTime();
				
				// The shown date is rewritten with two-digit fields, which SetUserReminder needs
				// to match reminder key prefixes.
				pnlTool._date=new SimpleDateFormat("dd").format(d);
				pnlTool._month=new SimpleDateFormat("MM").format(d);
				pnlTool._year=new SimpleDateFormat("yyyy").format(d);
				
				IconItem item=new IconItem(pnlTool._month,pnlTool._date,pnlTool._year,"0","0","AM");
				pnlTool.p1.setIconItem(item);
				pnlTool.p1.setDate(true);
				
				gc.setTime(d);
				// Old slots are dropped before the column is rebuilt, so extra slots added for the
				// previous day's reminders do not carry over.
				hmap.clear();
				SetReminderColumn(false);
				SetUserReminder(false,false);//today is not true
			}
		});
		pnlTool.previousDate.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				int month=Integer.parseInt(pnlTool.p1.month.getText().trim());
				--month;
				int date=Integer.parseInt(pnlTool.p1.date.getText().trim());
				int year=Integer.parseInt(pnlTool.p1.year.getText().trim());
				
				// Steps back only when the shown day is in another month or year, or is later than
				// today in this month; while today is shown the button does nothing.
				if(month!=cmonth || year!=cyear || date>cdate){
					
				
					GregorianCalendar gc=new GregorianCalendar(year,month,date);
					Date d=gc.getTime();
					gc.add(GregorianCalendar.DAY_OF_MONTH,-1);
					d=gc.getTime();
					
					pnlTool._date=new SimpleDateFormat("dd").format(d);
					pnlTool._month=new SimpleDateFormat("MM").format(d);
					pnlTool._year=new SimpleDateFormat("yyyy").format(d);
					
					IconItem item=new IconItem(pnlTool._month,pnlTool._date,pnlTool._year,"0","0","AM");
					pnlTool.p1.setIconItem(item);
					pnlTool.p1.setDate(true);
					
					gc.setTime(d);
					
					int previous_date=gc.get(GregorianCalendar.DAY_OF_MONTH);
					int previous_month=gc.get(GregorianCalendar.MONTH);
					int previous_year=gc.get(GregorianCalendar.YEAR);
					
					// Landing on today rebuilds with today=true; any other day uses false.
					if(previous_month==cmonth && previous_year==cyear && previous_date==cdate){
						hmap.clear();
						SetReminderColumn(true);
						SetUserReminder(true,false);//today is true
					}
					else{
						hmap.clear();
						SetReminderColumn(false);
						SetUserReminder(false,false);//today is not true
					}
				}
			}
		});
	}
	/**
	 * Clears the alert on the slot under key, but only when date equals the shown day, built as
	 * month/date/year from the tool bar fields and compared ignoring case.
	 */
	public void removeReminder(String date,String key){
		String _month=pnlTool.p1.month.getText().trim();
		String _date=pnlTool.p1.date.getText().trim();
		String _year=pnlTool.p1.year.getText().trim();
		
		String rDate=_month+"/"+_date+"/"+_year;
		if(rDate.trim().equalsIgnoreCase(date)){
			TimePanel obj=(TimePanel)hmap.get(key);
			obj.removeAlert();
		}
		
	}
	/**
	 * Walks every stored reminder and marks a slot for each one that repeats or whose key starts
	 * with the shown date. Keys look like "MM/dd/yyyy h:mm AM"; the time becomes a 24-hour hour
	 * and then a slot key, so "12:15 AM" gives 0*60+15 = "15". A matching slot is updated in
	 * place, otherwise a new TimePanel is added, giving times off the half hour their own row.
	 */
	public void SetUserReminder(boolean today,boolean start){
		// The tool bar keeps the month as two digits, e.g. "03", as the key prefixes do.
		String  mon=pnlTool._month;
		String currentDate=""+mon+"/"+pnlTool._date+"/"+pnlTool._year+"";
		if(!GlobalVar.rmd.isEmpty()){
			
			for(Iterator it=GlobalVar.rmd.keySet().iterator();it.hasNext();){
				String key=it.next().toString().trim();
				
				String rmLabel="";
				String s=(String) GlobalVar.rmd.get(key);
				String[] split=s.split(seperator);
				int r=Integer.parseInt(split[7].trim());
				// The label source depends on id: 0 reads field 1, 1 reads field 2, 2 or 3 read
				// field 4, 5 uses fixed text, and any other id leaves it empty.
				int id=Integer.parseInt(split[5].trim());
				if(id==0)
					rmLabel=split[1].trim();
				else if(id==1)
				rmLabel=split[2].trim();
				else if(id==2 || id==3)
				rmLabel=split[4].trim();
				else if(id==5)
					rmLabel="Shut down computer";
					// Repeating reminders are shown whatever day is displayed, and their slot
					// takes the reminder's own date rather than the shown day.
					if(r==1){
						
						
						String[] spl=key.split(" ");
						StringTokenizer token=new StringTokenizer(spl[1].trim(),":");
						int hour=Integer.parseInt(token.nextToken().trim());
						int min=Integer.parseInt(token.nextToken().trim());
						int rhour;
						if(spl[2].trim().equalsIgnoreCase("PM"))
							rhour=new MonthCalculation().getRailwayTime(hour);
						else if(hour==12){
							rhour=0;
						}
						else
							rhour=hour;
					
						String[] spl_date=spl[0].split("/");
					
						int m1=Integer.parseInt(spl_date[0].trim());
						String month=new MonthCalculation().MonthToString(m1);//get the month in string like Jan
						String date=spl_date[1].trim();
						String year=spl_date[2].trim();
							
						String PanelKey=String.valueOf(rhour*60+min);
						// An existing slot has its date replaced and setKey called, so it follows
						// the reminder's date.
						if(hmap.containsKey(PanelKey)){
							TimePanel obj=(TimePanel)hmap.get(PanelKey);
							obj.id=id;
							obj.setAlert(rmLabel);
							obj.setDate(month,date,year);
							obj.setKey();
							refresh(start);
						}
						else{
					
							String minute=String.valueOf(min)+" ";
							if(min<=9)
								minute="0"+min+" ";
							TimePanel tp=new TimePanel("      "+minute+" ",hour,rhour,min,today,date,month,year,spl[2].trim(),Integer.parseInt(split[5].trim()),accessMain);
							tp.id=id;
							hmap.put(PanelKey,tp);
							
							tp.setAlert(rmLabel);
							refresh(start);
						
					
						}
					}
				
				
			
				else if(key.startsWith(currentDate)){
					
					String[] spl=key.split(" ");
					StringTokenizer token=new StringTokenizer(spl[1].trim(),":");
					int hour=Integer.parseInt(token.nextToken().trim());
					int min=Integer.parseInt(token.nextToken().trim());
					int rhour;
					if(spl[2].trim().equalsIgnoreCase("PM"))
						rhour=new MonthCalculation().getRailwayTime(hour);
					else if(hour==12){
						rhour=0;
					}
					else
						rhour=hour;
				
					
					String PanelKey=String.valueOf(rhour*60+min);
					// Here the slot keeps the shown day, so only id and alert change.
					if(hmap.containsKey(PanelKey)){
						TimePanel obj=(TimePanel)hmap.get(PanelKey);
						obj.id=id;
						obj.setAlert(rmLabel);
						refresh(start);
					}
					else{
				
						String minute=String.valueOf(min)+" ";
						if(min<=9)
							minute="0"+min+" ";
						TimePanel tp=new TimePanel("      "+minute+" ",hour,rhour,min,today,pnlTool._date,pnlTool._month,pnlTool._year,spl[2].trim(),Integer.parseInt(split[5].trim()),accessMain);
						tp.id=id;
						hmap.put(PanelKey,tp);
						
						tp.setAlert(rmLabel);
						refresh(start);
					
					}
				
				}
			}
			
		}
		mainPane.repaint();
		
			
		
	}
	/**
	 * Clears the pane and adds the 48 half-hour slots in ascending order from 12 AM, each with the
	 * shown date and the given today flag. Callers clear hmap first, since setPanel only
	 * overwrites the half-hour keys.
	 */
	public void SetReminderColumn(boolean today){
		mainPane.setText("");
		setPanel(" 12 AM ",12,0,0,today,"AM",0);
		setPanel("      30 ",12,0,30,today,"AM",0);
		for(int i=1;i<=11;++i){
			String label="";
			if(i<=9)
				label="   "+i+" 00 ";
			else
				label=" "+i+" 00 ";
			setPanel(label,i,i,0,today,"AM",0);
			setPanel("      30 ",i,i,30,today,"AM",0);
		}
		setPanel(" 12 00 ",12,12,0,today,"PM",0);
		setPanel("      30 ",12,12,30,today,"PM",0);
		int time=13;
		for(int i=1;i<=11;++i){
			String label="";
			if(i==11)
				label=" "+i+" PM ";
			else if(i<=9)
				label="   "+i+" 00 ";
			else
				label=" "+i+" 00 ";
			setPanel(label,i,time,0,today,"PM",0);
			setPanel("      30 ",i,time,30,today,"PM",0);
			++time;
		}
		
	
	}
	/**
	 * Empties the pane and reinserts every panel in hmap, sorted by numeric key so "90" precedes
	 * "600", unlike string order. start=true walks from the largest key down, false from the
	 * smallest up; each panel's background is reset before insertion.
	 */
	public void refresh(boolean start){
		mainPane.setText("");
		Iterator it=hmap.keySet().iterator();
		int keys[]=new int[hmap.size()];
		int i=0;
		while(it.hasNext()){
			String str=it.next().toString().trim();
			keys[i]=Integer.parseInt(str);
			i++;
		}
		Arrays.sort(keys);
		
		if(start){
			
			for(int j=keys.length-1;j>=0;--j){
				String key=String.valueOf(keys[j]);
				TimePanel tp=(TimePanel)hmap.get(key);
				tp.SetBackColor();
				tp.repaint();
				mainPane.insertComponent(tp);
			}
		}
		else{
			int count=keys.length;
			for(int j=0;j<count;++j){
				String key=String.valueOf(keys[j]);
				TimePanel tp=(TimePanel)hmap.get(key);
				tp.SetBackColor();
				tp.repaint();
				mainPane.insertComponent(tp);
			}
		}
		
		
	}
	/**
	 * Creates a slot for the shown day under key rhour*60+minute, replacing any panel already
	 * there, and inserts it into the pane at once. The tool bar month becomes a month name when it
	 * parses as a number, otherwise it passes through unchanged.
	 */
	void setPanel(String label,int hour,int rhour,int minute,boolean today,String am,int id){
		String key=String.valueOf(rhour*60+minute);
		String month=pnlTool._month;
		try{
			int m=Integer.parseInt(month);
			month=new MonthCalculation().MonthToString(m);
		}
		catch(NumberFormatException ne){
			
		}
		
		TimePanel tp=new  TimePanel(label,hour,rhour,minute,today,pnlTool._date,month,pnlTool._year,am,id,accessMain);
		
		hmap.put(key,tp);
		mainPane.insertComponent(tp);
	}
	/**
	 * Starts the timer, picks the storage folder by OS, and reads OM004.dat into GlobalVar.rmd.
	 * The file holds one record per line: a key and eight fields joined by the separator.
	 * Splitting the whole text on the separator therefore leaves each eighth piece holding one
	 * record's last field, a newline, and the next record's key.
	 */
	void loadReminder(){
		timerObj.StartTimer();
		byte[] b=null;
		FileInputStream ins=null;
		
		String osname=System.getProperty("os.name");
		if(osname.trim().startsWith("Windows"))
			GlobalVar.group_path=System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger" + File.separator ;
		else
			GlobalVar.group_path=System.getProperty("user.home") + File.separator +  "OMessenger" + File.separator ;
		
		File file=new File(GlobalVar.group_path.trim()+"OM004.dat");
		if(file.exists()){
			try{
				ins=new FileInputStream(file);
				// Reads in one call sized by available(), because the whole text is split at once.
				b=new byte[ins.available()];
				ins.read(b);
				String r=new String(b);
				if(!r.trim().equals("")){
					String[] split_rmd=r.split(seperator);
					String val="";
					
					String key=split_rmd[0].trim();
					String rmd[]=new String[9];
					rmd[0]=key;
					int c=1;
					for(int i=0,count=split_rmd.length;i<count;++i){
						// Piece 0 is the first key; each later multiple of eight closes a record.
						// The last record has no second line, so k stays empty.
						if(i%8==0){
							if(i!=0){
								StringTokenizer token=new StringTokenizer(split_rmd[i].trim(),"\n");
								String value=token.nextToken().trim();
								String k="";
								try{
									 k=token.nextToken().trim();
								}
								catch(Exception e){}
								
								String[] spl=key.split(" ");//separate date and time
								String[] spl1=spl[0].trim().split("/");//separate month, date, year
								int month=Integer.parseInt(spl1[0].trim());
								--month;
								// A record whose field 7 is "1" repeats and is always kept; others
								// are kept only if their time is after now, so expired ones never
								// reach GlobalVar.rmd though they stay in the file.
								if(rmd[7].trim().equals("1")){
									
										rmd[c++]=value;
										// Each field is stored prefixed by the separator, so the
										// value splits to an empty first element.
										val=val+seperator+value;
										GlobalVar.rmd.put(key,val);
										
										rmd[0]=k;
										c=1;
										key=k;
										
									
								}
								else{
									int date=Integer.parseInt(spl1[1].trim());
									
									int year=Integer.parseInt(spl1[2].trim());
									
									String[] spl2=spl[1].trim().split(":");
									int hour=Integer.parseInt(spl2[0].trim());
									int min=Integer.parseInt(spl2[1].trim());
									int am_pm=0;
									if(spl[2].trim().equalsIgnoreCase("PM"))
										am_pm=1;
									
									GregorianCalendar gc=new GregorianCalendar(year,month,date,hour,min);
									gc.set(GregorianCalendar.AM_PM,am_pm);
									GregorianCalendar gc1=new GregorianCalendar();
									if(gc.after(gc1)){
										rmd[c++]=value;
										val=val+seperator+value;
										GlobalVar.rmd.put(key,val);
										
										rmd[0]=k;
										c=1;
										key=k;
									}
									else{
										// expired reminder: skip it but still move on to the next record
										rmd[0]=k;
										c=1;
										key=k;
									}
								}
								val="";
							}
						}
						else{
							// Fields 1 to 7 of the current record accumulate in rmd and val.
							rmd[c++]=split_rmd[i].trim();
							val=val+seperator+split_rmd[i];
						}
					}
									
				}
				
				
			}
			catch(Exception e){
				// A read or parse failure stops loading; reminders already put in the map stay
				// there.
				System.out.println(e);
			}
			finally{
				try{
					ins.close();
				}
				catch(Exception e1){}
			}
		}
		
	}
	/**
	 * Reads OM004.dat whole, then reopens it for writing and writes back every record whose key
	 * differs from rkey, ignoring case. Each kept record is rebuilt from the nine-slot rmd array
	 * as key and eight fields joined by the separator and ended with a newline, the layout
	 * loadReminder reads. An empty file is left untouched.
	 */
	public void RemoveFromFile(String rkey){
		FileOutputStream fout=null;
		FileInputStream ins=null;
		String osname=System.getProperty("os.name");
		if(osname.trim().startsWith("Windows"))
			GlobalVar.group_path=System.getProperty("user.home") + File.separator + "My Documents" + File.separator + "OMessenger" + File.separator ;
		else
			GlobalVar.group_path=System.getProperty("user.home") + File.separator +  "OMessenger" + File.separator ;
		
		try{
			ins=new FileInputStream(GlobalVar.group_path.trim()+"OM004.dat");
			byte[] b=new byte[ins.available()];
			ins.read(b);
			String r=new String(b);
			if(!r.trim().equals("")){
				// Opened only after the read, since opening for output empties the file.
				fout=new FileOutputStream(GlobalVar.group_path.trim()+"OM004.dat");
				String[] split_rmd=r.split(seperator);
			
				String key=split_rmd[0].trim();
			
				String rmd[]=new String[9];
				rmd[0]=key;
				int c=1;
				for(int i=0,count=split_rmd.length;i<count;++i){
					// As in loadReminder, each eighth piece ends a record: its first line is field
					// 8, stored in rmd[8], and its second line is the next key.
					if(i%8==0){
						if(i!=0){
							StringTokenizer token=new StringTokenizer(split_rmd[i].trim(),"\n");
							String value=token.nextToken().trim();
							rmd[c++]=value;
							String k="";
							try{
								 k=token.nextToken().trim();
							}
							catch(Exception e){}
							c=1;
							if(!key.equalsIgnoreCase(rkey)){
								String info="";
								for(int j=0,cnt=rmd.length;j<cnt;++j)
									info=info+rmd[j]+seperator;
								// Drops the separator appended after the last field.
								String s=info.substring(0,info.length()-seperator.length());
								s=s+"\n";
								try{
									fout.write(s.getBytes());
								}
								catch(Exception e){}
							}
							key=k;
							rmd[0]=k;
						}
					}
					else{
						rmd[c++]=split_rmd[i].trim();
					}
				}
			
							
			}
					
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				fout.close();
			}
			catch(Exception e){}
			try{
				ins.close();
			}
			catch(Exception e){}
		}	
			
		
		
	}
}

/*
 * Holds one group chat's member lists plus two values shared across ProcessGCT runs: frmFlag marks
 * that the window was started, and file_length is reset to 0 when a transcript completes.
 */
package groupChat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ServerUsers {

	public ArrayList remote_user;	
	public ArrayList others;
	public Hashtable link_users;
	public Vector group_user;
	public boolean frmFlag=false;
	public int file_length=0;
	
	public ServerUsers() {

		remote_user = new ArrayList();		
		others = new ArrayList();		
		link_users = new Hashtable();
		group_user = new Vector();		
	}
	
	/**
	 * Adds val under key once. For an unknown key, get returns null, the call throws, and the
	 * catch stores a new one-item Vector.
	 */
	public void setLinkUser(String key,String val) {
		
		try {
			Vector vec = (Vector)link_users.get(key);
			if (!vec.contains(val)) {
				vec.add(val);
			}
			link_users.put(key, vec);
		} catch (Exception e) {
			Vector vec = new Vector();
			vec.add(val);
			link_users.put(key, vec);
		}
	}
	
	public void removeUser(String key,String val) {
		
		try {
			Vector vec = (Vector)link_users.get(key);
			vec.remove(val);
			link_users.put(key, vec);
		} catch (Exception e) {
		}
	}
}

package settings;

import editor.SendUserDetail;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import mainPage.GlobalVar;
import mainPage.MainInterface;
import mainPage.UserRecord;

import serviceTool.SendMsg;

public class ChangeForm{
	
	//---------Reference MainInterface Class Object--------------------
	MainInterface accessMain;

	public ChangeForm(MainInterface accessMain){
		
		//---------Initialise MainInterface Class Object-------------
		this.accessMain =accessMain;
	}


	void NameChange(String name,boolean admin){

		if(!name.trim().equalsIgnoreCase(GlobalVar.dname.trim())){

			HashMap htable = SendUserDetail.user_list;
			Iterator Enum = htable.keySet().iterator();
			boolean identical = false;

			while(Enum.hasNext())
			{
				String tmp_key = Enum.next().toString().trim();
				UserRecord user_obj = (UserRecord)htable.get(tmp_key);
				if(user_obj.DNAME.equalsIgnoreCase(name)){            
					identical = true;
					break;
				}
			}
			if(!identical){

				Setting._pref.put("display",name);
				GlobalVar.dname = name;

				if(GlobalVar.SERVER_ID != 1){
					String key = "";
					if(GlobalVar.SERVER_ID == 2){
						key = accessMain.getLSObject().Server_Key.trim();
						String nch = "\b" + key  + "<D<"+ name;
						new SendMsg(accessMain).Pack(6,"",nch,false,false,false);
					}
					else
					{
						key = GlobalVar.rs_obj.remoteKey.trim();
						String nch = "\t" + key  + "<D<"+ name;
						new SendMsg(accessMain).Pack(4,"",nch,true,false,false);
					}
					UserRecord user_obj = SendUserDetail.user_list.get(key);
					user_obj.DNAME = name;
					SendUserDetail.user_list.put(key, user_obj);
					accessMain.treeRenderer(false);
				}else{
					String nch = "\bK" + GlobalVar.ip.trim() + ":14110" + "<D<" + name.trim();
					new SendUserDetail(accessMain).send(nch);
				}
			}else
			{
				try{
					JOptionPane.showMessageDialog(null, "Display name already exist in user list","OMessenger",JOptionPane.INFORMATION_MESSAGE);
					String key="";
					if(GlobalVar.SERVER_ID == 2){
						key = accessMain.getLSObject().Server_Key.trim();
					}
					else{
						key = GlobalVar.rs_obj.remoteKey.trim();
					}
					UserRecord user_obj = SendUserDetail.user_list.get(key);
					accessMain.setSettingDname(user_obj.DNAME);//Setting Old Display Name in jTextField
				}catch(Exception e){
					accessMain.setSettingDname(GlobalVar.dname);
				}
			}
		}
		else{
			if(!admin){
				JOptionPane.showMessageDialog(null, "Display name already exist in user list","OMessenger",JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}


	public void GroupChange(String group){

		if(!group.equalsIgnoreCase(GlobalVar.gname.trim())){
			Setting._pref.put("group", group);
			GlobalVar.gname = group;
			if(GlobalVar.SERVER_ID!=1){
				try{

					String key = "";
					if(GlobalVar.SERVER_ID == 2){
						key = accessMain.getLSObject().Server_Key.trim();
						String gch = "6" + key + "<D<" + group;
						new SendMsg(accessMain).Pack(6,"",gch,false,false,false);
					}
					else{
						key = GlobalVar.rs_obj.remoteKey.trim();
						String gch = "7" + key + "<D<" + group;
						new SendMsg(accessMain).Pack(4,"",gch  , true,false,false);
					}

					accessMain.removeNode(key);

					UserRecord user_obj = SendUserDetail.user_list.get(key);
					user_obj.GNAME = group;            
					SendUserDetail.user_list.put(key, user_obj);
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(GlobalVar.dname.trim()+"^"+key);
					if(GlobalVar.sort==1){              
						DefaultMutableTreeNode parent = new DefaultMutableTreeNode(group);
						accessMain.Tree_Sort(parent,child);
					}
					else if(GlobalVar.sort==2){
						DefaultMutableTreeNode parent;
						if(GlobalVar.gender.trim().equalsIgnoreCase("M")){
							parent = new DefaultMutableTreeNode("MALE");
						}else{
							parent = new DefaultMutableTreeNode("FEMALE");
						}
						accessMain.Tree_Sort(parent,child);
					}
					else{
						DefaultMutableTreeNode parent = new DefaultMutableTreeNode("Online Users");
						accessMain.Tree_Sort(parent,child);
					}
				}finally{
					accessMain.treeExpand(false);
				}
			}else{
				String gch = "6K" + GlobalVar.ip.trim() + ":14110" + "<D<" +group;
				new SendUserDetail(accessMain).send(gch);
			}
		}
	}

	void GenderChange(String gender){
		if(!gender.equalsIgnoreCase(GlobalVar.gender.trim())){	  
			if(gender.equalsIgnoreCase("M")){
				Setting._pref.put("gender", "Male");	
			}else{
				Setting._pref.put("gender", "Female");	
			}
			GlobalVar.gender = gender;
			if(GlobalVar.SERVER_ID!=1){
				String key = "";
				if(GlobalVar.SERVER_ID == 2){
					key = accessMain.getLSObject().Server_Key.trim();
					String gen = "\n" + key + "<D<" + gender;
					new SendMsg(accessMain).Pack(6,"",gen,false,false,false);
				}
				else{
					key = GlobalVar.rs_obj.remoteKey.trim();
					String gen = "\u000b" + key + "<D<" + gender;
					new SendMsg(accessMain).Pack(4,"",gen,true,false,false);
				}

				UserRecord user_obj = SendUserDetail.user_list.get(key);
				user_obj.GENDER = gender;


				SendUserDetail.user_list.put(key, user_obj);		
				accessMain.treeRenderer(false);
			}else{
				String gen = "\nK" + GlobalVar.ip.trim() + ":14110" + "<D<" + gender;
				new SendUserDetail(accessMain).send(gen);
			}
		}
	}
}

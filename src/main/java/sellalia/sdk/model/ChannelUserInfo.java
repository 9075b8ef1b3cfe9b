/*
 * Holds a channel user's ID, name, message and info, plus an extra map that the constructor seeds
 * with the ID and name under fixed keys.
 */
package sellalia.sdk.model;

import java.util.HashMap;

public class ChannelUserInfo {

	private String UID = "";
	
	private String msg = "";
	
	private String info = "";

	private String userName = "";
	
	private HashMap<String,Object> map;

	public ChannelUserInfo(String uID, String userName, String msg,String info) {
		super();
		UID = uID;
		this.userName = userName;
		this.msg = msg;
		this.info = info;
		getMap().put("_channelUserId", uID);
		getMap().put("_channelUserName", userName);
	}
	
	public String getUID() {
		return UID;
	}
	
	public String getMsg() {
		return msg;
	}

	public String getInfo() {
		return info;
	}

	public String getUserName() {
		return userName;
	}
	
	public void put(String key, Object value){
		getMap().put(key, value);
	}
	
	public void clear(){
		getMap().clear();
	}
	
	public HashMap<String, Object> getMap() {
		// Creates the map on first use, so put, clear and the constructor never see null.
		if(map == null){
			map = new HashMap<String, Object>();
		}
		return map;
	}
	
}

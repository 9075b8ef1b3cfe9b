/*
 * Read-only login result handed to the game. The six-argument constructor fills gameID and DID
 * from static SDKInfo fields; the empty constructor leaves every field as an empty string.
 */
package sellalia.sdk.model;

import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;

public class LoginInfo {
	private String gameID = "";
	private String uID = "";
	private String token = "";
	private String timestamp = "";
	private String DID = "";
	private String userName = "";
	private String msg = "";
	private String info = "";

	public LoginInfo() {
		super();
	}
	
	public LoginInfo(String uID, String userName, String token,
			String timestamp, String msg,String info) {
		super();
		// The getSDKInfo result is discarded. gameID and DID are read once here, so later changes
		// to SDKInfo do not reach this object.
		THTManager.getInstance().getSDKInfo();
		this.gameID = SDKInfo.gameID;
		this.uID = uID;
		this.token = token;
		this.userName = userName;
		this.timestamp = timestamp;
		this.DID = SDKInfo.imei;
		this.msg = msg;
		this.info = info;
	}

	public String getGameID() {
		return gameID;
	}

	public String getUID() {
		return uID;
	}

	public String getToken() {
		return token;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getDID() {
		return DID;
	}

	public String getUserName() {
		return userName;
	}

	public String getMsg() {
		return msg;
	}

	public String getInfo() {
		return info;
	}
	
	
}

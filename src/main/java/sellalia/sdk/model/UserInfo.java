package sellalia.sdk.model;

public class UserInfo {
	//用戶信息
	 public String uID = "";		//用戶中心用戶ID
	 public String token = "";		//用戶登錄token
	 public String channelUID = "";
	 
	 public String account = "";	//用戶登錄賬號
	 
	 public String id = "";			//支付用戶ID
	 public String idNumber = "";			//實名認證數據
	 
	 public long time = 0;		//過期時間
}

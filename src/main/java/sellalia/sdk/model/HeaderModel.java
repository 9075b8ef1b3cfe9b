package sellalia.sdk.model;

/**
 * 接口头部信息
 */
public class HeaderModel {
	
	
	/** 用户登录凭证 */
	 public String token;
	 
	 /** 版本号 */
	 public String versionCode;
	 
	 /** 客户端类型 */
	 public String clientType; 
	 
	 /** 设备号 */ 
	 public String imei;
	 
	 /** 游戏ID */
	 public String gameId;
	 
	 /** 渠道号 */
	 public String channelID;
	
	 /** 包名+栏目的数字编号 */
	 public String packName;
	 
	 /** appid */
	 public String htAppid = "";
	 
	 /** 时间戳 */
	 public long timestamp = -1;
	 
	 /** 签名 */
	 public String sign;
	 
	 /**
	  * With this constructor timestamp stays -1 and htAppid stays empty; all other fields stay
	  * null.
	  */
	 public HeaderModel() {
		
	 }

	/**
	 * @param token 用户登录凭证
	 * @param versionCode 版本号
	 * @param clientType 客户端类型
	 * @param timestamp 时间戳
	 * @param imei 设备号
	 * @param gameId 游戏ID
	 * @param channelID 渠道号
	 * @param packName 包名+栏目的数字编号
	 * @param appid appid
	 */
	public HeaderModel(String token, String versionCode, String clientType, long timestamp,
			String imei, String gameId, String channelID,String packName,String appid) {
		this.token = token;
		this.versionCode = versionCode;
		this.clientType = clientType;
		this.timestamp = timestamp;
		this.imei = imei;
		this.gameId = gameId;
		this.channelID = channelID;
		this.packName = packName;
		this.htAppid = appid;
	}	 
}

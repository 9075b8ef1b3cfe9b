/*
 * Plain mutable holder for one role's report from the game. Every field has a setter, but only
 * infoType, roleName, roleLevel, serverId and serverName have getters.
 */
package sellalia.sdk.model;

/**
 * 游戏上传的角色信息
 */
public class RoleInfo {
	/**
	 * Report kind as an int code; it is 0 until setInfoType is called.
	 */
	private int infoType;
	/**
	 * The creation and upgrade times are longs; the remaining fields are strings and stay null
	 * until set.
	 */
	private long roleCreationTime;
	private long roleUpgradingTime;
	private String roleId;
	private String roleName;
	/**
	 * Level, balance and vip are kept as text, so a value such as "5" is stored as given, with no
	 * number parsing.
	 */
	private String roleLevel;
	private String serverId;
	private String serverName;
	private String balance;
	private String vip;
	private String partyName;

	public int getInfoType() {
		return infoType;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public void setRoleCreationTime(long roleCreationTime) {
		this.roleCreationTime = roleCreationTime;
	}

	public void setRoleUpgradingTime(long roleUpgradingTime) {
		this.roleUpgradingTime = roleUpgradingTime;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}
}

/*
 * Carries a game's payment request. Each string getter returns an empty string instead of null,
 * and one stored amount is read back in two units.
 */
package sellalia.sdk.model;

public class PayParams {

	/**
	 * All string fields start null; the getters, not the fields, supply the empty-string defaults.
	 */
	private String billNo;
	private double amount;
	private String gameExtraInfo;
	private String paySubject;
	private String gameMoneyName;
	private String gameUserID;
	private String productName;
	private String productId;
	
	public String getBillNo() {
		if (billNo == null) {
			return "";
		}
		return billNo;
	}
	
	/**
	 * 返回支付金额，单位为分
	 * 
	 * @return
	 */
	public double getAmount_fen() {
		// Returns the value exactly as given to setAmount, so that value is treated as fen.
		return amount;
	}
	
	/**
	 * 返回支付金额，单位为元
	 * 
	 * @return
	 */
	public double getAmount_yuan() {
		// Divides as a double, so 1999 fen gives 19.99 yuan rather than a truncated 19.
		return amount / 100;
	}
	
	public String getGameExtraInfo() {
		if (gameExtraInfo == null) {
			return "";
		}
		return gameExtraInfo;
	}
	
	public String getPaySubject() {
		if (paySubject == null) {
			return "";
		}
		return paySubject;
	}
	
	public String getGameMoneyName() {
		if (gameMoneyName == null) {
			return "";
		}
		return gameMoneyName;
	}
	
	public String getGameUserID(){
		if(gameUserID == null){
			return "";
		}
		return gameUserID;
	}
	
	public String getProductName() {
		if (productName == null) {
			return "";
		}
		return productName;
	}
	
	public String getProductId() {
		if (productId == null) {
			return "";
		}
		return productId;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	/**
	 * Writes gameExtraInfo, which getGameExtraInfo reads back.
	 */
	public void setExtraInfo(String extraInfo) {
		this.gameExtraInfo = extraInfo;
	}
	
	public void setPaySubject(String subject) {
		this.paySubject = subject;
	}
	
	public void setGameMoneyName(String gameMoney) {
		this.gameMoneyName = gameMoney;
	}
	
	public void setGameUserID(String gameUserID) {
		this.gameUserID = gameUserID;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
}

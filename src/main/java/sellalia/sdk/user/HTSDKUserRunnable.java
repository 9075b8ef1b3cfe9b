/*
 * Carries the arguments for one HTLoginRegisterFragment.doPost call so it can run later as a
 * Runnable.
 */
package sellalia.sdk.user;

public class HTSDKUserRunnable implements Runnable {
	private String account;
	private String password;
	private String loadingText;
	private String url;
	private HTLoginRegisterFragment fragment;
	
	public HTSDKUserRunnable(HTLoginRegisterFragment fragment, String account, String password, String loadingText,String url) {
		this.fragment=fragment;
		this.account = account;
		this.password = password;
		this.loadingText = loadingText;
		this.url=url;
	}
	/**
	 * Overwrites all four values so the same instance can run again with a new request.
	 */
	public void set( String account, String password, String loadingText,String url) {
		this.account = account;
		this.password = password;
		this.loadingText = loadingText;
		this.url=url;
	}

	@Override
	public void run() {
		fragment.doPost(account, password, loadingText, url);

	}

}

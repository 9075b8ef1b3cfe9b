/*
 * Mutable holder for a channel login result; map starts null, unlike the empty-string fields.
 */
package sellalia.sdk.model;

import java.util.HashMap;

public class ChannelLoginInfo {
	public String uid = "";
	public String token = "";
	public String userName = "";
	public String msg = "";
	public String info = "";
	public HashMap<String, Object> map;
	
}

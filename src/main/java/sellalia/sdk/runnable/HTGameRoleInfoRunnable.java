/*
 * Carries a snapshot of role and server details to the shared THTManager's setGameRoleInfo on
 * whatever thread runs it. set() fills every field and returns this same object, so the call can
 * be passed on directly as a Runnable.
 */
package sellalia.sdk.runnable;

import android.app.Activity;

import sellalia.sdk.THTManager;

public class HTGameRoleInfoRunnable implements Runnable {

    private Activity activity;
    private int infoType;
    private long roleCreationTime;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String balance;
    private String vip;
    private String partyName;

    /**
     * Values are only stored here and nothing is checked; calling set() again before the runnable
     * runs overwrites the earlier snapshot.
     */
    public Runnable set(Activity activity,
                        int infoType,
                        long roleCreationTime,
                        String roleId,
                        String roleName,
                        String roleLevel,
                        String serverId,
                        String serverName,
                        String balance,
                        String vip,
                        String partyName) {
        this.activity = activity;
        this.infoType = infoType;
        this.roleCreationTime = roleCreationTime;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.balance = balance;
        this.vip = vip;
        this.partyName = partyName;
        return this;
    }

    @Override
    public void run() {
        // The timestamp argument after roleCreationTime is read when run() executes, not when
        // set() was called, so a delayed post reports the time of delivery.
        THTManager.getInstance().setGameRoleInfo(activity, infoType, roleCreationTime, System.currentTimeMillis(), roleId, roleName, roleLevel, serverId, serverName, balance,
                vip, partyName);
    }
}

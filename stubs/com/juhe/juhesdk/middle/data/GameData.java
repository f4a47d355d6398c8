// Stand-in for the JuheSDK channel SDK's role data, which no registry serves: the setters the app calls,
// and getters for what tests read back.
package com.juhe.juhesdk.middle.data;

/**
 * Holds the role and server values the app sets; only the role id, creation time and VIP level can
 * be read back.
 */
public class GameData {
    private String roleId;
    private String roleName;
    private int roleLevel;
    private long roleCreateTime;
    private String serverId;
    private String serverName;
    private int battlePoint;
    private int vipLevel;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setBattlePoint(int battlePoint) {
        this.battlePoint = battlePoint;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }
}

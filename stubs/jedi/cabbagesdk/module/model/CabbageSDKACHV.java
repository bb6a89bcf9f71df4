// Stand-in for the channel SDK's role report bean, which no registry serves: it keeps the values to log them.
package jedi.cabbagesdk.module.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CabbageSDKACHV {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void setOpenUID(String openUID) {
		values.put("openUID", openUID);
	}

	public void setUser_id(int user_id) {
		values.put("user_id", user_id);
	}

	public void setRoleId(String roleId) {
		values.put("roleId", roleId);
	}

	public void setRoleName(String roleName) {
		values.put("roleName", roleName);
	}

	public void setLevel(int level) {
		values.put("level", level);
	}

	public void setServerID(String serverID) {
		values.put("serverID", serverID);
	}

	public void setServerName(String serverName) {
		values.put("serverName", serverName);
	}

	public void setVip(int vip) {
		values.put("vip", vip);
	}

	public void setYuanbao(int yuanbao) {
		values.put("yuanbao", yuanbao);
	}

	public void setRoleCTime(String roleCTime) {
		values.put("roleCTime", roleCTime);
	}

	public void setDataType(int dataType) {
		values.put("dataType", dataType);
	}

	public void setLoginTime(String loginTime) {
		values.put("loginTime", loginTime);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}

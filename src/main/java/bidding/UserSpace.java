/*
 * Keeps one lazily created instance mapping each online user's id to a workspace, created on first
 * request; both methods are synchronized, so concurrent callers never create two workspaces for
 * one id.
 */
package bidding;

import foundation.user.OnlineUser;

import java.util.HashMap;
import java.util.Map;

/** 用户空间: 每个在线用户一个工作区 **/

public class UserSpace {

	private static UserSpace instance;
	private Map<String, Workspace> workspaces = new HashMap<String, Workspace>();

	public static synchronized UserSpace getInstance() {
		if (instance == null) {
			instance = new UserSpace();
		}
		return instance;
	}

	public synchronized Workspace getWorkspace(OnlineUser onlineUser) {
		Workspace workspace = workspaces.get(onlineUser.getId());
		if (workspace == null) {
			workspace = new Workspace();
			workspaces.put(onlineUser.getId(), workspace);
		}
		return workspace;
	}
}

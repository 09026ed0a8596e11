/*
 * Holds a user's objects, such as month plans, by id; a put under an existing id replaces the old
 * object.
 */
package bidding;

import java.util.HashMap;
import java.util.Map;

/** 工作区: 按ID存放用户的对象, 如计划 **/

public class Workspace {

	private Map<String, Object> objects = new HashMap<String, Object>();

	public synchronized Object get(String id) {
		return objects.get(id);
	}

	public synchronized void put(String id, Object object) {
		objects.put(id, object);
	}
}

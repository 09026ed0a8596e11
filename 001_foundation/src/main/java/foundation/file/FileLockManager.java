package foundation.file;

import java.util.HashMap;
import java.util.Map;

public class FileLockManager {
	private Map<String, FileLock> lockMap = new HashMap<String, FileLock>();

	public FileProgressor getFileProgress(String id) {
		return null;
	}

	public synchronized FileLock getLock(String name) {
		String lower = name.toLowerCase();
		FileLock lock = lockMap.get(lower);
		if (lock == null) {
			lock = new FileLock(name, this);
			lockMap.put(lower, lock);
			return lock;
		} else {
			return null;
		}
	}

	public synchronized void releaseLock(String name) {
		String lower = name.toLowerCase();
		lockMap.remove(lower);
	}
}

/*
 * Hands out at most one lock per case-insensitive name, with one progressor per name kept beside
 * it; releasing a name drops both. Every method synchronizes on the manager, so getLock acts as an
 * atomic test-and-set across threads.
 */
package foundation.file;

import java.util.HashMap;
import java.util.Map;

public class FileLockManager {
	private Map<String, FileLock> lockMap = new HashMap<String, FileLock>();
	private Map<String, FileProgressor> progressMap = new HashMap<String, FileProgressor>();

	/**
	 * One progressor per name, ignoring case, kept until its lock is released.
	 */
	public synchronized FileProgressor getFileProgress(String id) {
		String lower = id.toLowerCase();
		FileProgressor progressor = progressMap.get(lower);
		if (progressor == null) {
			progressor = new FileProgressor();
			progressMap.put(lower, progressor);
		}
		return progressor;
	}

	public synchronized FileLock getLock(String name) {
		String lower = name.toLowerCase();
		FileLock lock = lockMap.get(lower);
		if (lock == null) {
			lock = new FileLock(name, this);
			lockMap.put(lower, lock);
			return lock;
		} else {
			// Null means the name is already held, so callers must check the result before using
			// it.
			return null;
		}
	}

	public synchronized void releaseLock(String name) {
		String lower = name.toLowerCase();
		lockMap.remove(lower);
		progressMap.remove(lower);
	}
}

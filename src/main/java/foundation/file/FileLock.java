/*
 * Named lock handle: progress lookup and release both go by name through the manager that issued
 * it.
 */
package foundation.file;

public class FileLock {
	private String name;
	private FileLockManager manager;

	public FileLock(String name, FileLockManager manager) {
		this.name = name;
		this.manager = manager;
	}

	public FileProgressor getProgress() {
		return manager.getFileProgress(name);
	}

	public void release(boolean flag) {
		manager.releaseLock(name);
	}

	public String getName() {
		return this.name;
	}
}

/*
 * Checks that FileLockManager hands out one lock per file name, compared without case, and that
 * releasing it frees the name for a new lock.
 */
package foundation.file;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FileLockManagerTest {

	@Test
	public void oneLockPerNameUntilReleasedWithItsProgress() {
		FileLockManager manager = new FileLockManager();
		FileLock lock = manager.getLock("Plan.xlsx");
		assertNotNull(lock);
		// A taken name gives null rather than an exception; only the letter case differs from the
		// first name, and a different name still gets its own lock.
		assertNull(manager.getLock("plan.XLSX"));
		assertNotNull(manager.getLock("other.xlsx"));

		FileProgressor progress = lock.getProgress();
		assertSame(progress, manager.getFileProgress("plan.xlsx"));

		lock.release(true);
		FileLock again = manager.getLock("plan.xlsx");
		assertNotNull(again);
		// After release the same name yields a new lock whose progress is a different object, so
		// progress does not carry over between locks.
		assertNotSame(progress, again.getProgress());
	}
}

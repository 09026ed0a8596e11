/*
 * Waits up to five seconds for the timer to run the task twice, and ends the timer in finally even
 * when the wait fails.
 */
package foundation.schedule;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimerTest {

	@Test
	public void runsTheTaskAgainUntilEnded() throws Exception {
		final CountDownLatch runs = new CountDownLatch(2);
		Timer timer = new Timer();
		timer.start(new ITask() {
			public void exec() {
				runs.countDown();
			}
		}, 0, 1);
		try {
			assertTrue(runs.await(5, TimeUnit.SECONDS));
		} finally {
			timer.end();
		}
	}
}

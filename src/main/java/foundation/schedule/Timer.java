/*
 * Runs one task over and over on a single background thread, at a fixed rate counted in seconds.
 */
package foundation.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**定时器 */
public class Timer {
    private ScheduledExecutorService service;
    
    //按固定频率执行任务,延迟和间隔单位为秒.
    public void start(final ITask task, long initialDelay, long period) {
        Runnable runnable = new Runnable() { public void run() { task.exec(); } };
        
        // Each start makes a new executor; end shuts down only the latest one and needs a start
        // first.
        service = Executors.newSingleThreadScheduledExecutor();
        service.scheduleAtFixedRate(runnable, initialDelay, period, TimeUnit.SECONDS);
    }
    
    public void end() {
        service.shutdown();//关闭这个定时器任务
    }
}

// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.scheduler;

public interface Scheduler {

    TaskBuilder buildTask(Object plugin, Runnable runnable);

    interface TaskBuilder {

        ScheduledTask schedule();

    }

}

// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.event;

/**
 * A handler's work that the proxy waits for, on another thread, before the event is done.
 */
public record EventTask(Runnable task) {

    public static EventTask async(Runnable task) {
        return new EventTask(task);
    }

}

// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.scheduler;

/**
 * Empty here, while Velocity's can report status and cancel.
 */
public interface ScheduledTask {
}

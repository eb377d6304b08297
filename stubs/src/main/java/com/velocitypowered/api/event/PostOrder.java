// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.event;

public enum PostOrder {
    /**
     * Velocity also has FIRST, LATE and LAST.
     */
    EARLY, NORMAL
}

// Stand-in for Velocity's API (not served here).
package com.velocitypowered.api.event.proxy;

public final class ProxyInitializeEvent {
}

// Stand-in for the game server's plugin API (not served by any registry).
package org.bukkit.event;

public interface Listener {}

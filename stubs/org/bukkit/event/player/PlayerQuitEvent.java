// Stand-in for the game server's plugin API (not served by any registry).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
  public PlayerQuitEvent(Player player) {
    super(player);
  }
}

// Stand-in for the game server's plugin API (not served by any registry).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent {
  private final Player player;

  protected PlayerEvent(Player player) {
    this.player = player;
  }

  public Player getPlayer() {
    return player;
  }
}

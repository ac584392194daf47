// Stand-in for the game server's plugin API: an online player whose messages print as "[<name>]
// <text>".
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
  private final String name;
  private final UUID uniqueId;

  /** The UUID is the offline-mode one made from the name, so it is the same on every run. */
  public Player(String name) {
    this.name = name;
    this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
  }

  public UUID getUniqueId() {
    return uniqueId;
  }

  @Override
  public void sendMessage(String message) {
    System.out.println("[" + name + "] " + message);
  }

  /** Sends a real client its command list; the stand-in has no client to send it to. */
  public void updateCommands() {}
}

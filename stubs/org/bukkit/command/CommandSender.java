// Stand-in for the game server's plugin API.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public interface CommandSender extends Audience {
  void sendMessage(String message);

  /** The stand-in's console has no colours, so a component arrives as its plain text. */
  @Override
  default void sendMessage(Component message) {
    sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
  }
}

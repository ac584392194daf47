/*
 * Handles the player command that shows, sets or clears a personal timezone, and its tab
 * completion. onCommand turns away non-player senders and stops when the config flag
 * timezones.enabled is false, then dispatches on the first argument to helpers that read or write
 * the plugin's timezone manager. Setting a zone also stops the plugin's timezone reminder for that
 * player. Every branch returns true, so Bukkit never prints the command's registered usage itself.
 */
package dalberio.servertools.cmds;

import dalberio.servertools.main.ServerTools;
import dalberio.servertools.timezone.TimezoneIds;

import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class TimezoneCommand implements CommandExecutor, TabCompleter {

    private final ServerTools plugin;

    public TimezoneCommand(ServerTools plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players.", NamedTextColor.RED));
            return true;
        }

        if (!plugin.getSTConfig().getBoolean("timezones.enabled")) {
            player.sendMessage(Component.text("Timezones are disabled on this server.", NamedTextColor.RED));
            return true;
        }

        // With no arguments the player sees their stored zone, or the server default if none is
        // stored.
        if (args.length == 0) {
            showCurrentTimezone(player);
            return true;
        }

        // Locale.ROOT keeps lowercasing independent of the server locale, so "SET" and "Change"
        // both match; any other word shows usage.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "set", "change" -> setTimezone(player, args);
            case "remove" -> removeTimezone(player);
            default -> sendUsage(player);
        }
        return true;
    }

    private void showCurrentTimezone(Player player) {
        ZoneId zone = plugin.getTimezoneManager().getPlayerZone(player.getUniqueId());
        // A null zone from the manager means this player has nothing stored.
        if (zone == null) {
            player.sendMessage(Component.text("Your timezone is not set. Server default: ", NamedTextColor.YELLOW)
                    .append(Component.text(plugin.getDefaultTimezone().getId(), NamedTextColor.GOLD)));
            player.sendMessage(Component.text("Use /tz set <ZoneId> to set it.", NamedTextColor.GRAY));
            return;
        }
        player.sendMessage(Component.text("Your timezone is ", NamedTextColor.GREEN)
                .append(Component.text(zone.getId(), NamedTextColor.YELLOW)));
        player.sendMessage(Component.text("Use /tz change <ZoneId> to update it.", NamedTextColor.GRAY));
    }

    private void setTimezone(Player player, String[] args) {
        // Exactly two arguments are required, so a bare "/tz set" or a zone split by spaces shows
        // usage instead of parsing.
        if (args.length != 2) {
            sendUsage(player);
            return;
        }

        // On an empty result nothing is stored and the reminder keeps running; only a parsed zone
        // reaches the manager.
        TimezoneIds.parse(args[1]).ifPresentOrElse(zone -> {
            plugin.getTimezoneManager().setTimezone(player.getUniqueId(), zone);
            // The reminder is stopped only after the new zone has been stored.
            plugin.stopTimezoneReminder(player.getUniqueId());
            player.sendMessage(Component.text("Timezone set to ", NamedTextColor.GREEN)
                    .append(Component.text(zone.getId(), NamedTextColor.YELLOW)));
        }, () -> {
            player.sendMessage(Component.text("Invalid timezone: " + args[1], NamedTextColor.RED));
            player.sendMessage(Component.text("Browse timezone IDs at https://timezones.example", NamedTextColor.GRAY));
        });
    }

    private void removeTimezone(Player player) {
        // The success message is sent even when the player had no zone stored.
        plugin.getTimezoneManager().removeTimezone(player.getUniqueId());
        player.sendMessage(Component.text("Your timezone was removed; the server default will be used.", NamedTextColor.GREEN));
    }

    private void sendUsage(Player player) {
        player.sendMessage(Component.text("Usage: /tz set <ZoneId> | /tz change <ZoneId> | /tz remove", NamedTextColor.YELLOW));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            // Completes the subcommand by prefix, so "c" yields [change] and an empty prefix
            // yields all three.
            return List.of("set", "change", "remove").stream()
                    .filter(value -> value.startsWith(prefix))
                    .toList();
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("change"))) {
            // Zone suggestions are offered only after set or change, matched case-insensitively,
            // and capped at 50 entries.
            return TimezoneIds.suggestions(args[1], 50);
        }
        // An empty list rather than null gives Bukkit no default completions for other positions.
        return Collections.emptyList();
    }
}

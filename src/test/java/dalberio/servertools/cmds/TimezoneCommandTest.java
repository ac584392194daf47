package dalberio.servertools.cmds;

import static dalberio.servertools.StandIn.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimezoneCommandTest {
  private static final String REMINDER = "You have not set your timezone yet.";

  @TempDir Path root;

  @Test
  void setZoneIsShownAgainAfterRestartUntilRemoved() throws Exception {
    // The zone is typed in lower case, yet the reply names Europe/Paris, so matching ignores case
    // and the canonical ID is what gets stored.
    String out = play(root, "join Alice", "Alice /tz", "Alice /tz set europe/paris");
    assertTrue(out.contains("[Alice] Your timezone is not set. Server default: UTC"), out);
    assertTrue(out.contains("[Alice] Timezone set to Europe/Paris"), out);

    // This second server run still knows Alice's zone, which the first run saved to the shared
    // root.
    out = play(root, "join Alice", "Alice /tz", "Alice /tz remove", "Alice /tz");
    assertTrue(out.contains("[Alice] Your timezone is Europe/Paris"), out);
    // After the removal, the transcript ends with the unset message, not with a stored zone.
    assertTrue(out.endsWith("Server default: UTC\n[Alice] Use /tz set <ZoneId> to set it.\n"), out);
  }

  @Test
  void tabCompletesSubcommandsThenZones() throws Exception {
    final String out = play(root, "join Alice", "tab Alice /tz ch", "tab Alice /tz set america/new", "tab Alice /tz remove x");
    // For remove x no completion exists, so the joined list is empty and the line ends right after
    // "tab: ".
    assertEquals("[Alice] tab: change\n[Alice] tab: America/New_York\n[Alice] tab: \n", out);
  }

  @Test
  void refusesBadZonesWrongArgumentsAndTheConsole() throws Exception {
    final String out = play(root, "join Alice", "Alice /tz set Mars/Base", "Alice /tz set", "Alice /tz SET UTC x", "Alice /tz frobnicate", "console /tz", "Alice /tz");
    assertTrue(out.contains("[Alice] Invalid timezone: Mars/Base"), out);
    // Counting the pieces of a split minus one gives the number of occurrences; the bare set, the
    // extra argument and the unknown subcommand each produce one usage text.
    assertEquals(3, out.split("Usage: /tz set").length - 1, out);
    assertTrue(out.contains("[console] This command can only be used by players."), out);
    assertTrue(out.contains("Your timezone is not set"), out);
  }

  @Test
  void configDisablesTimezonesAndFallsBackToTheSystemZone() throws Exception {
    Files.createDirectories(root.resolve("plugins/ServerTools"));
    Files.writeString(root.resolve("plugins/ServerTools/config.yml"), "timezones:\n  enabled: false\n");
    // 72000 ticks is an hour at twenty ticks a second; with timezones disabled no reminder
    // appears, so the refusal is the whole transcript.
    String out = play(root, "join Bob", "Bob /tz", "wait 72000");
    assertEquals("[Bob] Timezones are disabled on this server.\n", out);

    Files.writeString(root.resolve("plugins/ServerTools/config.yml"), "timezones:\n  enabled: true\n  default: Mars/Base\n");
    out = play(root, "join Bob", "Bob /tz");
    assertTrue(out.contains("Server default: " + ZoneId.systemDefault().getId()), out);
  }

  @Test
  void remindsPlayersWithoutZoneUntilTheySetOneOrLeave() throws Exception {
    // Trace: the first wait shows one reminder, the invalid Mars/Base leaves the task running, so
    // the second wait shows another, and setting UTC stops it before the hour-long wait.
    String out = play(root, "join Bob", "wait 6000", "Bob /tz set Mars/Base", "wait 6000", "Bob /tz set UTC", "wait 72000");
    // The limit of -1 keeps trailing empty pieces, so a reminder at the very end is still counted.
    assertEquals(2, out.split(REMINDER, -1).length - 1, out);
    assertTrue(out.endsWith("[Bob] Timezone set to UTC\n"), out);

    // Bob's UTC from the previous run is read back, so joining starts no reminder.
    out = play(root, "join Bob", "wait 72000");
    assertFalse(out.contains(REMINDER), out);

    // A separate root has no stored zone, so a reminder is scheduled; quitting right away cancels
    // it before its first message.
    out = play(root.resolve("other"), "join Bob", "quit Bob", "wait 72000");
    assertFalse(out.contains(REMINDER), out);
  }
}

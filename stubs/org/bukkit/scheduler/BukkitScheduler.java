// Stand-in for the game server's plugin API: runs tasks on the server's ticks, which the
// StandInServer advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
  private final List<BukkitTask> tasks = new ArrayList<>();
  private long currentTick;

  /** Runs the task once, on the next tick. */
  public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
    return runTaskTimer(plugin, task, 1, 0);
  }

  /** Runs the task after delay ticks, then every period ticks until it is cancelled. */
  public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
    final BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
    tasks.add(scheduled);
    return scheduled;
  }

  /** One server tick: runs every task due now; tasks scheduled meanwhile wait for a later tick. */
  public void tick() {
    currentTick++;
    for (BukkitTask scheduled : List.copyOf(tasks)) {
      if (scheduled.isCancelled() || scheduled.nextTick > currentTick) {
        continue;
      }
      if (scheduled.period > 0) {
        scheduled.nextTick += scheduled.period;
      } else {
        scheduled.cancel();
      }
      scheduled.task.run();
    }
    tasks.removeIf(BukkitTask::isCancelled);
  }
}

// Stand-in for the Bukkit API: not the real class. Time passes only through tick().
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>();
	private final List<Runnable> ids = new ArrayList<Runnable>();
	private long now;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay)
	{
		// Scheduling the same Runnable again replaces its pending run, while Bukkit keeps each
		// scheduled task separate.
		tasks.put(task, now + delay);
		ids.add(task);
		return ids.size() - 1;
	}

	public void cancelTask(int id)
	{
		tasks.remove(ids.get(id));
	}

	public void tick()
	{
		now++;
		for(Map.Entry<Runnable, Long> t : new LinkedHashMap<Runnable, Long>(tasks).entrySet())
		{
			if(t.getValue() <= now)
			{
				tasks.remove(t.getKey());
				t.getKey().run();
			}
		}
	}
}

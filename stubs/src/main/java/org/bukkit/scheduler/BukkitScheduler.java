// Stand-in for the Bukkit API: not the real class. Time passes only through tick().
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>();
	private long now;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay)
	{
		tasks.put(task, now + delay);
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

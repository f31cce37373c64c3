/*
 * Tracks which players are in combat after one player damages another, keeping them tagged for ten
 * seconds. A hit between two players tags each side that is not yet tagged and schedules a delayed
 * task, whose id goes into the timers map; that task clears both entries and tells the player.
 * Death clears a tag early and cancels its task, and a tagged player who quits has health set to
 * zero.
 */
package oblanor.CombatTag;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class CombatTag extends JavaPlugin implements Listener
{
	public void onEnable()
	{
		PluginManager pm = getServer().getPluginManager();
		// Registers this plugin as its own listener; without it none of the handlers below run.
		pm.registerEvents(this, this);
	}

	public void onDisable()
	{

	}

	/**
	 * Toggles the tag. An already tagged player is untagged silently, and the pending timer is
	 * cancelled. Otherwise the player is tagged and warned.
	 */
	public void tag(final Player p)
	{

		if(tagged.containsKey(p))
		{
			tagged.remove(p);
			Bukkit.getServer().getScheduler().cancelTask(timers.remove(p));
		}else{

			tagged.put(p, true);
			p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "(!) You are now in combat");
			p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "(!) Don't logout or teleport for another 10 seconds");

			BukkitScheduler scheduler = Bukkit.getServer().getScheduler();

			// The delay is 10 * 20 = 200 ticks, which is ten seconds at the server's 20 ticks per
			// second.
			timers.put(p, scheduler.scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run()
				{
					// Only acts if the player is still tagged; an entry cleared meanwhile gets no
					// message.
					if(tagged.containsKey(p))
					{
						tagged.remove(p);
						timers.remove(p);
						p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "(!) You are now out of combat");
						p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "(!) You may now safely log out");
					}
				}
			}, 10 * 20L));


		}

	}

	/**
	 * Only key presence is ever checked; the stored true is never read.
	 */
	public static HashMap<Player, Boolean> tagged = new HashMap<Player, Boolean>();

	/**
	 * Scheduler task id of each tagged player's pending expiry, kept so it can be cancelled.
	 */
	private static HashMap<Player, Integer> timers = new HashMap<Player, Integer>();


	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e)
	{
		Player p = e.getPlayer();
		
		if(tagged.containsKey(p))
		{
			// Kills the quitting player for leaving while tagged.
			p.setHealth(0D);
		}
		
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e)
	{
		Player p = e.getEntity();
		
		if(tagged.containsKey(p))
		{
			tagged.remove(p);
			// Cancels the pending expiry; left running, it could clear a newer tag the player gets
			// before it fires.
			Bukkit.getServer().getScheduler().cancelTask(timers.remove(p));
		}
	}

	@EventHandler
	public void onPlayerDamage(EntityDamageByEntityEvent e)
	{
		Entity en = e.getEntity();
		Entity att = e.getDamager();

		if(en instanceof Player)
		{
			// Only hits where the damager entity is itself a player count.
			if(att instanceof Player)
			{
				final Player p = (Player)en;
				final Player attacker = (Player)att;
				// Already tagged players are skipped, so later hits do not restart the ten
				// seconds.
				if(!tagged.containsKey(p))
				{
					tagged.put(p, true);
					p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "(!) You are now in combat");
					p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "(!) Don't logout or teleport for another 10 seconds");

					BukkitScheduler scheduler = Bukkit.getServer().getScheduler();

					timers.put(p, scheduler.scheduleSyncDelayedTask(this, new Runnable() {
						@Override
						public void run()
						{
							if(tagged.containsKey(p))
							{
								tagged.remove(p);
								timers.remove(p);
								p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "(!) You are now out of combat");
								p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "(!) You may now safely log out");
							}
						}
					}, 10 * 20L));

				}
				// The attacker is tagged on its own, whether or not the victim already was.
				if(!tagged.containsKey(attacker))
				{
					tagged.put(attacker, true);
					attacker.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "(!) You are now in combat");
					attacker.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "(!) Don't logout or teleport for another 10 seconds");

					BukkitScheduler scheduler = Bukkit.getServer().getScheduler();

					timers.put(attacker, scheduler.scheduleSyncDelayedTask(this, new Runnable() {
						@Override
						public void run()
						{
							if(tagged.containsKey(attacker))
							{
								tagged.remove(attacker);
								timers.remove(attacker);
								attacker.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "(!) You are now out of combat");
								attacker.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "(!) You may now safely log out");
							}
						}
					}, 10 * 20L));
				}
			}
		}
	}

}

/*
 * Marks players who damage or are damaged by another player as in combat for 200 ticks and warns
 * them in chat. The shared maps tagged and timers are keyed by Player. A tag exists while the key
 * is in tagged, and timers keeps the scheduler task id that will clear it. The damage handler adds
 * both entries, and the delayed task or the death handler removes them. A tagged player who quits
 * has their health set to zero.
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

public class Main extends JavaPlugin implements Listener {
	@Override
    public void onEnable() {
        // Registering this plugin as its own listener is what lets the three event handlers below
        // fire.
        PluginManager pm = this.getServer().getPluginManager();
        pm.registerEvents(this, this);
    }
    
    @Override
    public void onDisable() {
    }
    
    /**
     * Only whether a key is present matters, since the stored value is always true.
     */
    public static HashMap<Player, Boolean> tagged = new HashMap<Player, Boolean>();
    
    /**
     * Holds the id from scheduleSyncDelayedTask so a death can cancel the pending expiry.
     */
    private static HashMap<Player, Integer> timers = new HashMap<Player, Integer>();
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (tagged.containsKey(p)) {
        	// Tagged players are killed on quit, but the tag entry is left in place here.
        	p.setHealth(0);  
        }
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        // Clearing on death cancels the pending timer, so no "out of combat" message is sent.
        if (tagged.containsKey(p)){
        	tagged.remove(p);
        	Bukkit.getServer().getScheduler().cancelTask(timers.remove(p));
        }
    }
    
    @EventHandler
    public void onPlayerDamage(EntityDamageByEntityEvent e) {
        Entity en = e.getEntity();
        Entity att = e.getDamager();
        
        // Both sides must be Player entities, so damage whose damager is another entity type does
        // not tag anyone.
        if (en instanceof Player && att instanceof Player) {
            final Player p = (Player)en;
            final Player attacker = (Player)att;
            // The timer starts only on the first hit, so later hits do not extend it. With hits at
            // tick 0 and tick 150, the tag still ends at tick 200.
            if (!tagged.containsKey(p)){
                tagged.put(p, true);
                p.sendMessage(ChatColor.RED+""+ChatColor.BOLD+"(!) You are now in combat");
                p.sendMessage(ChatColor.RED+""+ChatColor.BOLD+"(!) Don't logout or teleport for another 10 seconds");
                BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
                // 200 ticks = 10 seconds
                timers.put(p, scheduler.scheduleSyncDelayedTask(this, new Runnable() {
                    @Override
                    public void run() {
                        // This check skips the messages if the entry was already removed.
                        if (tagged.containsKey(p)) {
                            tagged.remove(p);
                            timers.remove(p);
                            p.sendMessage(ChatColor.GREEN+""+ChatColor.BOLD+"(!) You are now out of combat");
                            p.sendMessage(ChatColor.GREEN+""+ChatColor.BOLD+"(!) You may now safely log out");
                        }
                    }
                }, 200L));
            }
            // The attacker gets an independent tag and timer, checked separately from the
            // victim's.
            if (!tagged.containsKey(attacker)) {
                tagged.put(attacker, true);
                attacker.sendMessage(ChatColor.RED+""+ChatColor.BOLD+"(!) You are now in combat");
                attacker.sendMessage(ChatColor.RED+""+ChatColor.BOLD+"(!) Don't logout or teleport for another 10 seconds");
                BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
                timers.put(attacker, scheduler.scheduleSyncDelayedTask(this, new Runnable() {
                    @Override
                    public void run() {
                        if (tagged.containsKey(attacker)) {
                            tagged.remove(attacker);
                            timers.remove(attacker);
                            attacker.sendMessage(ChatColor.GREEN+""+ChatColor.BOLD+"(!) You are now out of combat");
                            attacker.sendMessage(ChatColor.GREEN+""+ChatColor.BOLD+"(!) You may now safely log out");
                        }
                    }
                }, 200L));
            }
        }
    }
    
}

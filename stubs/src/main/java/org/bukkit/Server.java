// Stand-in for a Minecraft server: not the real one. It loads one plug-in through its plugin.yml and
// plays its players from console lines, 20 ticks a second.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server
{
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server()
	{
		// Each new Server replaces the one Bukkit.getServer returns, while Bukkit's own setServer
		// refuses to set the server a second time.
		Bukkit.server = this;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	public JavaPlugin load(ClassLoader loader) throws Exception
	{
		String yml = new String(loader.getResourceAsStream("plugin.yml").readAllBytes(), "UTF-8");
		// Only the main: line is read, though Bukkit also requires name and version in plugin.yml.
		String main = yml.lines().filter(l -> l.startsWith("main:")).findFirst().get().substring(5).trim();
		JavaPlugin plugin = (JavaPlugin)loader.loadClass(main).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		System.out.println("enabled " + main);
		return plugin;
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server();
		JavaPlugin plugin = server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}));
		Map<String, Entity> players = new HashMap<String, Entity>();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() ->
		{
			Scanner in = new Scanner(System.in);
			while(in.hasNextLine())
			{
				lines.add(in.nextLine());
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while(true)
		{
			for(String line = lines.poll(); line != null; line = lines.poll())
			{
				String[] w = line.trim().split("\\s+");
				try
				{
					switch(w[0])
					{
					case "join":
						players.put(w[1], new Player(w[1]));
						break;
					case "hit":
						server.pluginManager.callEvent(new EntityDamageByEntityEvent(players.getOrDefault(w[1], new Entity()), players.getOrDefault(w[2], new Entity())));
						break;
					case "quit":
						server.pluginManager.callEvent(new PlayerQuitEvent((Player)players.remove(w[1])));
						break;
					case "kill":
						((Player)players.get(w[1])).setHealth(0);
						break;
					case "stop":
						plugin.onDisable();
						return;
					default:
						System.out.println("unknown command: " + line);
					}
				}catch(RuntimeException ex){
					System.out.println("cannot do: " + line);
				}
			}
			Thread.sleep(50);
			server.scheduler.tick();
		}
	}
}

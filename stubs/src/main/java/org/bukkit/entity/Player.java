// Stand-in for the Bukkit API: not the real class.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.entity.PlayerDeathEvent;

public class Player extends Entity
{
	public final String name;
	public final List<String> messages = new ArrayList<String>();
	private double health = 20;

	public Player(String name)
	{
		this.name = name;
	}

	public void sendMessage(String text)
	{
		messages.add(text);
		System.out.println("[" + name + "] " + text);
	}

	public double getHealth()
	{
		return health;
	}

	public void setHealth(double health)
	{
		this.health = health;
		// Health has no range check here, while Bukkit rejects health below zero or above the
		// maximum.
		if(health <= 0)
		{
			System.out.println(name + " died");
			Bukkit.getServer().getPluginManager().callEvent(new PlayerDeathEvent(this));
		}
	}
}

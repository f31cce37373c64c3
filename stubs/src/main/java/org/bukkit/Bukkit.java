// Stand-in for the Bukkit API: not the real class.
package org.bukkit;

public class Bukkit
{
	static Server server;

	public static Server getServer()
	{
		return server;
	}
}

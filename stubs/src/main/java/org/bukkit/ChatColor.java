// Stand-in for the Bukkit API: not the real class.
package org.bukkit;

public enum ChatColor
{
	RED('c'), GREEN('a'), BOLD('l');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	public String toString()
	{
		return "\u00a7" + code;
	}
}

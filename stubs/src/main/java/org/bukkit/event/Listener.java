// Stand-in for the Bukkit API: not the real interface.
package org.bukkit.event;

public interface Listener
{
}

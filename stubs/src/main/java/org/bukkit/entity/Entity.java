// Stand-in for the Bukkit API: any entity that is not a player, such as a mob or an arrow.
package org.bukkit.entity;

public class Entity
{
}

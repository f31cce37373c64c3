/*
 * Drives the CombatTag plug-in through the stub server. Each test fires damage, quit or death
 * events, advances the scheduler one tick at a time, then checks the static tagged map and the
 * chat lines each player recorded. Because the map is static, load clears it before every test.
 * Time passes only in ticks, and 200 ticks match the 10-second warning.
 */
package oblanor.CombatTag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CombatTagTest
{
	/**
	 * Colour, bold and the (!) marker start every line the plug-in sends, and the tests compare
	 * messages as whole strings.
	 */
	static final String RED = ChatColor.RED + "" + ChatColor.BOLD + "(!) ";
	static final String GREEN = ChatColor.GREEN + "" + ChatColor.BOLD + "(!) ";
	static final List<String> WARNED = List.of(RED + "You are now in combat", RED + "Don't logout or teleport for another 10 seconds");
	/**
	 * Expected when a tag ends without the green lines, by death or by toggling, and the player is
	 * then tagged again.
	 */
	static final List<String> WARNED_TWICE = List.of(WARNED.get(0), WARNED.get(1), WARNED.get(0), WARNED.get(1));
	static final List<String> WARNED_AND_FREED = List.of(WARNED.get(0), WARNED.get(1), GREEN + "You are now out of combat", GREEN + "You may now safely log out");

	Server server;
	CombatTag plugin;
	Player alice = new Player("alice");
	Player bob = new Player("bob");

	@BeforeEach
	void load() throws Exception
	{
		CombatTag.tagged.clear();
		server = new Server();
		plugin = (CombatTag)server.load(getClass().getClassLoader());
	}

	void hit(Entity damager, Entity victim)
	{
		server.getPluginManager().callEvent(new EntityDamageByEntityEvent(damager, victim));
	}

	void ticks(int n)
	{
		for(int i = 0; i < n; i++)
		{
			server.getScheduler().tick();
		}
	}

	void assertTagged(boolean expected, Player... players)
	{
		for(Player p : players)
		{
			assertEquals(expected, CombatTag.tagged.containsKey(p), p.name);
		}
	}

	@Test
	void playerHitTagsBothForTwoHundredTicksFromTheFirstHit()
	{
		hit(alice, bob);
		ticks(100);
		// Bob's return hit at tick 100 must not restart the timer: both players are still tagged
		// at tick 199 with only one warning each, and both are freed at tick 200.
		hit(bob, alice);
		ticks(99);
		assertTagged(true, alice, bob);
		assertEquals(WARNED, alice.messages);
		assertEquals(WARNED, bob.messages);
		ticks(1);
		assertTagged(false, alice, bob);
		assertEquals(WARNED_AND_FREED, alice.messages);
		assertEquals(WARNED_AND_FREED, bob.messages);
	}

	@Test
	void hitOnTaggedPlayerTagsOnlyTheNewAttackerOnItsOwnTimer()
	{
		Player carol = new Player("carol");
		hit(alice, bob);
		ticks(100);
		// Bob is already tagged, so only carol is warned. Bob keeps his tick-0 timer, while
		// carol's runs to tick 300.
		hit(carol, bob);
		assertEquals(WARNED, bob.messages);
		assertEquals(WARNED, carol.messages);
		ticks(100);
		assertTagged(false, alice, bob);
		assertTagged(true, carol);
		ticks(100);
		assertEquals(WARNED_AND_FREED, carol.messages);
	}

	@Test
	void hitByOrOnNonPlayerTagsNobody()
	{
		Entity zombie = new Entity();
		hit(zombie, alice);
		hit(alice, zombie);
		assertTrue(CombatTag.tagged.isEmpty());
		assertTrue(alice.messages.isEmpty());
	}

	@Test
	void taggedPlayerWhoQuitsIsKilled()
	{
		hit(alice, bob);
		server.getPluginManager().callEvent(new PlayerQuitEvent(alice));
		assertEquals(0, alice.getHealth());
		assertTagged(false, alice);
		Player carol = new Player("carol");
		server.getPluginManager().callEvent(new PlayerQuitEvent(carol));
		assertEquals(20, carol.getHealth());
	}

	@Test
	void taggedPlayerWhoDiesIsUntaggedWithoutGreenLines()
	{
		hit(alice, bob);
		alice.setHealth(0);
		assertTagged(false, alice);
		ticks(100);
		hit(bob, alice);
		ticks(100);
		// Alice's first timer, due at tick 200, must not end the tag that bob's hit gave her at
		// tick 100.
		assertTagged(true, alice);
		assertEquals(WARNED_TWICE, alice.messages);
		assertEquals(WARNED_AND_FREED, bob.messages);
	}

	@Test
	void mainKeepsTheNewTagOfAPlayerHitAgainAfterDeath()
	{
		// The new Server becomes the one that Bukkit.getServer returns and that hit sends to, so
		// these events reach only handlers registered on it from here on.
		server = new Server();
		new Main().onEnable();
		hit(alice, bob);
		alice.setHealth(0);
		ticks(100);
		hit(bob, alice);
		ticks(100);
		assertTrue(Main.tagged.containsKey(alice));
		assertEquals(WARNED_TWICE, alice.messages);
	}

	@Test
	void tagTogglesTheTag()
	{
		plugin.tag(alice);
		plugin.tag(bob);
		assertTagged(true, alice, bob);
		assertEquals(WARNED, alice.messages);
		plugin.tag(alice);
		assertTagged(false, alice);
		ticks(100);
		plugin.tag(alice);
		ticks(99);
		assertTagged(true, bob);
		// Alice was tagged again at tick 100, so her tag outlives bob's, which ends at tick 200.
		ticks(1);
		assertTagged(true, alice);
		assertEquals(WARNED_TWICE, alice.messages);
		assertEquals(WARNED_AND_FREED, bob.messages);
	}
}

// Stand-in for the Bukkit API: a player of the stand-in server; his messages go to its output.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
	private final String name;
	private final Server server;
	private Location location;
	private ItemStack itemInHand = new ItemStack(Material.AIR);

	public Player(String name, Server server, Location location) {
		this.name = name;
		this.server = server;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Bukkit's teleport returns whether it succeeded; this one returns nothing and only replaces
	 * the location.
	 */
	public void teleport(Location location) {
		this.location = location;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack itemInHand) {
		this.itemInHand = itemInHand;
	}

	@Override
	public void sendMessage(String message) {
		server.print(name, message);
	}
}

// Stand-in for the Bukkit API: one block of a world; setType changes the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
	private final Location location;
	private Material type = Material.AIR;

	public Block(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		// Only stores the type; Bukkit's setType also applies physics by default.
		this.type = type;
	}
}

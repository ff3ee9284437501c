// Stand-in for the Bukkit API: air, bedrock and a few block types to build with.
package org.bukkit;

public enum Material {
	/**
	 * Holds only a few of Bukkit's many materials.
	 */
	AIR, BEDROCK, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, OAK_LOG, GLASS;

	/** The material of that name, or null when there is none. */
	public static Material getMaterial(String name) {
		for (Material m : values()) {
			if (m.name().equals(name)) {
				return m;
			}
		}
		return null;
	}
}

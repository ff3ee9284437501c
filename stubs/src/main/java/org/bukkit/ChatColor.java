// Stand-in for the Bukkit API: the two chat colours the plugin uses, as colour codes.
package org.bukkit;

public enum ChatColor {
	/**
	 * Bukkit has many more colours; only these two exist here.
	 */
	GREEN('a'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}

// Stand-in for the Bukkit API: a plugin, as the owner of what it registers.
package org.bukkit.plugin;

public interface Plugin {
}

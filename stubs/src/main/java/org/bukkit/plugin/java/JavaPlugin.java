// Stand-in for the Bukkit API: the base of a plugin's main class, given its server before onEnable.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;

	public final void init(Server server) {
		this.server = server;
	}

	public Server getServer() {
		return server;
	}

	/** The command of that name, or null when plugin.yml does not declare it. */
	public PluginCommand getCommand(String name) {
		// Unlike Bukkit, this stub never checks that the command belongs to this plugin.
		return server.getPluginCommand(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}

// Stand-in for the Bukkit API: a plugin's command and the executor that the plugin set for it.
package org.bukkit.command;

public class PluginCommand extends Command {
	private CommandExecutor executor;

	public PluginCommand(String name, String usage) {
		super(name, usage);
	}

	public CommandExecutor getExecutor() {
		// Null until setExecutor runs; Bukkit's PluginCommand defaults to its owning plugin.
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
}

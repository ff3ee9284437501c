/*
 * Plugin entry point that, on enable, registers the join and interact listeners, binds the cb
 * command to its executor and makes sure the plugins/CB data folder exists.
 */
package cb;

import cb.Commands.CBCommand;
import cb.Listeners.PlayerInteractListener;
import cb.Listeners.PlayerJoinListener;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	@Override
	public void onDisable() {
	}

	@Override
	public void onEnable() {
		setupListener();
		setupCommands();
		setupFiles();
	}

	private void setupFiles() {
		File f1 = new File("plugins/CB");
		if(!f1.exists()){
			f1.mkdir();
		}
	}
	
	private void setupCommands() {
		CBCommand cbExecutor = new CBCommand(this);
		this.getCommand("cb").setExecutor(cbExecutor);
	}

	private void setupListener() {
		new PlayerJoinListener(this);
		new PlayerInteractListener(this);
	}
}

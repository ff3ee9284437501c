/*
 * Creates plugins/CB/<player> on join when it is missing, so /cb mark can make a building folder
 * inside it with a single-level mkdir. The constructor registers the listener, so constructing it
 * is enough.
 */
package cb.Listeners;

import cb.Main;

import java.io.File;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Makes the player's own folder, which holds the building folders and the mark file.
 */
public class PlayerJoinListener implements Listener {
	
	Main plugin;
	
	public PlayerJoinListener(Main plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.plugin = plugin;
	}
	
	@EventHandler()
	public void onPlayerJoin(PlayerJoinEvent e){
		File f = new File("plugins/CB/" + e.getPlayer().getName());
		if(!f.exists()){
			f.mkdir();
		}
	}
}

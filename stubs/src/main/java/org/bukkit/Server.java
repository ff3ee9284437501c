// Stand-in for a Bukkit server: loads the plugins in plugins/ through their plugin.yml, then takes
// players' actions and commands typed at its console, one a line, until end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final World world = new World();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final CommandSender console = message -> print("console", message);

	/** Runs in the server's folder, where it makes plugins/ if missing. */
	public Server(PrintStream out) {
		this.out = out;
		new File("plugins").mkdirs();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		for (File jar : new File("plugins").listFiles()) {
			if (jar.getName().endsWith(".jar")) {
				server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		for (JavaPlugin plugin : server.plugins) {
			plugin.onDisable();
		}
	}

	/** Loads the plugin whose plugin.yml the class loader holds: its commands, then its main class, then onEnable. */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws ReflectiveOperationException {
		Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) yml.getOrDefault("commands", Map.of());
		declared.forEach((name, info) -> commands.put(name, new PluginCommand(name, info.get("usage"))));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this);
		plugin.onEnable();
		plugins.add(plugin);
		out.println("Enabled " + yml.get("name") + " " + yml.get("version"));
	}

	/** One console line: an action, or a command typed at the console or by a player ("Bob /cb help"). */
	public void handle(String line) {
		String[] w = line.trim().split(" +");
		if (w[0].startsWith("/")) {
			command(console, w, 0);
		} else if (w.length > 1 && w[1].startsWith("/")) {
			command(getPlayer(w[0]), w, 1);
		} else if (w[0].equals("join")) {
			Player p = new Player(w[1], this, new Location(world, 0, 64, 0));
			players.put(w[1], p);
			pluginManager.callEvent(new PlayerJoinEvent(p));
		} else if (w[0].equals("tp")) {
			getPlayer(w[1]).teleport(location(w, 2));
		} else if (w[0].equals("setblock")) {
			location(w, 1).getBlock().setType(Material.valueOf(w[4]));
		} else if (w[0].equals("hold")) {
			getPlayer(w[1]).setItemInHand(new ItemStack(Material.valueOf(w[2])));
		} else if (w[0].equals("click")) {
			pluginManager.callEvent(new PlayerInteractEvent(getPlayer(w[1]), Action.RIGHT_CLICK_BLOCK, location(w, 2).getBlock()));
		} else if (w[0].equals("block")) {
			out.println(location(w, 1).getBlock().getType());
		} else if (!w[0].isEmpty()) {
			out.println("Unknown action: " + line);
		}
	}

	private void command(CommandSender sender, String[] w, int at) {
		String label = w[at].substring(1);
		PluginCommand cmd = commands.get(label);
		if (cmd == null) {
			sender.sendMessage("Unknown command: " + label);
		} else if (!cmd.getExecutor().onCommand(sender, cmd, label, Arrays.copyOfRange(w, at + 1, w.length))) {
			// Bukkit sends the usage only when it is non-empty, with <command> replaced by the
			// label and split into lines; this sends it unchanged.
			sender.sendMessage(cmd.getUsage());
		}
	}

	private Location location(String[] w, int at) {
		return new Location(world, Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
	}

	/** A message to a player or the console, without its colour codes. */
	public void print(String who, String message) {
		out.println("[" + who + "] " + message.replaceAll("\u00A7.", ""));
	}

	public Player getPlayer(String name) {
		// Exact, case-sensitive lookup; Bukkit's getPlayer also falls back to a case-insensitive
		// name prefix match.
		return players.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}
}

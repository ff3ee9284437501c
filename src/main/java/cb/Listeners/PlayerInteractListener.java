/*
 * Lets a player in mark mode record blocks of a named build by right-clicking them with an empty
 * hand. Mark mode and the build name come from plugins/CB/<player>/InMarkMode.txt, and the build
 * origin comes from loc.txt in that build's folder. Each marked block gets its own
 * coordinate-named text file holding its offset and former type, and is then turned to bedrock.
 */
package cb.Listeners;

import cb.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class PlayerInteractListener implements Listener {
	
	Main plugin;
	
	public PlayerInteractListener(Main plugin) {
		// Registering here means constructing the object is enough to start receiving events,
		// which is why Main discards the instance.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.plugin = plugin;
	}
	
	@EventHandler()
	public void onPlayerInteract(PlayerInteractEvent e){
		Player p = e.getPlayer();
		// Only right-clicks on a block count, and only when the held item's type is AIR, meaning
		// an empty hand.
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getPlayer().getItemInHand().getType() == Material.AIR){
			if(isMarking(e.getPlayer())){
				// One file per block position: a block at 10, 64, -3 becomes 10_64_-3.txt in the
				// build folder.
				File f = new File("plugins/CB/" + e.getPlayer().getName() + "/"+ getCBName(e.getPlayer()) +"/" + e.getClickedBlock().getLocation().getBlockX() + "_" + e.getClickedBlock().getLocation().getBlockY() + "_" + e.getClickedBlock().getLocation().getBlockZ() + ".txt");
				if(f.exists()){
					// An already marked block is left alone, so its first recorded type is kept
					// rather than the bedrock placed over it.
					return;
				}
				// Stores the offset from the building origin and the original block type
				try {
					f.createNewFile();
					BufferedWriter bw1 = new BufferedWriter(new FileWriter(f));
					bw1.write(String.valueOf(getLoc(p).getBlockX() - e.getClickedBlock().getLocation().getBlockX()));
					bw1.newLine();
					bw1.write(String.valueOf(getLoc(p).getBlockY() - e.getClickedBlock().getLocation().getBlockY()));
					bw1.newLine();
					bw1.write(String.valueOf(getLoc(p).getBlockZ() - e.getClickedBlock().getLocation().getBlockZ()));
					bw1.newLine();
					bw1.write(e.getClickedBlock().getType().name());
					
					bw1.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// This runs even when writing failed, so the block still turns to bedrock.
				e.getClickedBlock().setType(Material.BEDROCK);
			}
		}
	}

	/**
	 * The presence of the file alone decides mark mode; its content is not checked here.
	 */
	private boolean isMarking(Player p) {
		File f = new File("plugins/CB/" + p.getName() + "/InMarkMode.txt");
		return f.exists();
	}
	
	/**
	 * Reads the build origin as the first three integer lines of loc.txt; a line that fails to
	 * parse or read leaves that axis at 0.
	 */
	public Location getLoc(Player p){
		File f = new File("plugins/CB/" + p.getName() + "/"+ getCBName(p) +"/loc.txt");
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int x = 0;
		try {
			x = Integer.parseInt(br.readLine());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int y = 0;
		try {
			y = Integer.parseInt(br.readLine());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int z = 0;
		try {
			z = Integer.parseInt(br.readLine());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The world comes from the player, not from the file.
		Location loc = new Location(p.getWorld(),x,y,z);
		
		return loc;
	}
	
	/**
	 * The build name is the first line of the mark-mode file, so that one file both switches mark
	 * mode on and selects the build folder.
	 */
	private String getCBName(Player p){
		File f = new File("plugins/CB/" + p.getName() + "/InMarkMode.txt");
		String s = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			s=br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	/**
	 * Each of these getters re-reads loc.txt, so getDif reads it three times.
	 */
	public int getX(Player p){
		return getLoc(p).getBlockX();
	}
	
	public int getY(Player p){
		return getLoc(p).getBlockY();
	}
	
	public int getZ(Player p){
		return getLoc(p).getBlockZ();
	}
	
	public Location getDif(Player p) {
		// Stored origin minus the player's block position, making this relative to where the
		// player stands rather than to a marked block.
		Location loc = new Location(p.getWorld(), getX(p) - p.getLocation().getBlockX(), getY(p) - p.getLocation().getBlockY(), getZ(p) - p.getLocation().getBlockZ());
		return loc;
	}
}

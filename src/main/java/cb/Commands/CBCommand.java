/*
 * Implements the /cb command, which saves buildings as files under plugins/CB/<player>: each
 * building folder holds loc.txt with its origin and one record file per block. mark calls createCB
 * to make the folder and store the player's block position as the origin. stop calls returnBlocks
 * to put every recorded block back at origin minus offset, then deletes the mark file. build
 * replays a building relative to where the player now stands. All state lives on disk, so the
 * origin queries that take no building name read it from InMarkMode.txt and work only while a mark
 * session is open.
 */
package cb.Commands;

import cb.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /cb help, mark, stop and build. A player is in mark mode while InMarkMode.txt exists in
 * their folder, and its first line names the building being marked.
 */
public class CBCommand implements CommandExecutor {

	Main plugin;
	
	public CBCommand(Main plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Non-player senders, and one-argument mark or stop calls that only send a message, fall
	 * through to the final return false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(sender instanceof Player){
			Player p = (Player)sender;
			// A false return makes the server follow this message with the command's usage line.
			if(args.length == 0){
				p.sendMessage(ChatColor.GREEN + "[CB] " + ChatColor.WHITE + "Not enough arguments");
				return false;
			}
			else if(args.length == 1){
				// help returns true, so no usage line follows the list.
				if(args[0].equalsIgnoreCase("help")){
					p.sendMessage("/cb +");
					p.sendMessage("mark + 'building name'");
					p.sendMessage("stop");
					p.sendMessage("build + 'building name'");
					return true;
				}
				else if(args[0].equalsIgnoreCase("build")){
					p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "Missing building name");
					return false;
				}
				else if(args[0].equalsIgnoreCase("mark")){
					// mark without a name is an error only when not marking; while marking it
					// reports the open session instead.
					if(!isMarking(p)){
						p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "Missing building name");
						return false;
					}
					else{
						p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "You are already in mark mode");
					}
				}
				else if(args[0].equalsIgnoreCase("stop")){
					// Blocks are restored before the mark file is deleted, because returnBlocks
					// reads the building name from that file.
					if(isMarking(p)){
						try {
							// An IOException here is only printed, and the session still ends
							// below.
							returnBlocks(p);
						} catch (IOException e) {
							e.printStackTrace();
						}
						setMark(p, false, "");
						p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "You stopped marking");
						return true;
					}
					else{
						p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "You are not in mark mode");
					}
				}
			}
			else if(args.length == 2){
				if(args[0].equalsIgnoreCase("build")){
					try {
						build(p,args[1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(args[0].equalsIgnoreCase("mark")){
					if(!isMarking(p)){
						// createCB runs only when not already marking, and it sends every reply
						// itself.
						String cbname = args[1];
						createCB(p, cbname);
						return true;
					}
				}
			}
			else if(args.length > 2){
				p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "Too many arguments");
				return false;
			}
		}
		return false;
	}

	/**
	 * Each block file holds three offset lines (origin minus block) and a material name.
	 * Subtracting the offset from the player's block position places the copy relative to where
	 * the player stands. Origin x 100 and block x 103 give offset -3, so with the player at x 50
	 * the block goes to 53.
	 */
	private void build(Player p, String cbname) throws NumberFormatException, IOException {
		File f = new File("plugins/CB/" + p.getName() + "/"+ cbname);
		// The folder check rejects names such as "../other" that resolve outside this player's
		// folder.
		if(!isInPlayerFolder(p, f) || !f.exists()){
			p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "Building does not exists");
			return;
		}
		// The count is taken once and the folder is listed again on each pass, so f2[i] expects
		// both listings to match entry for entry.
		int n = f.listFiles().length;
		for(int i = 0; i < n; i++){
			File[] f2 = f.listFiles();
			// loc.txt holds only the building origin and is not a block record.
			if(!f2[i].getName().equalsIgnoreCase("loc.txt")){
				BufferedReader br2 = new BufferedReader(new FileReader(f2[i]));
				
				int x = p.getLocation().getBlockX() - Integer.parseInt(br2.readLine());
				int y = p.getLocation().getBlockY() - Integer.parseInt(br2.readLine());
				int z = p.getLocation().getBlockZ() - Integer.parseInt(br2.readLine());
				String s = br2.readLine();
				// getMaterial matches the exact enum name written in the record, and a name the
				// enum lacks gives null.
				Material m = Material.getMaterial(s);
				Location loc = new Location(p.getWorld(), x, y, z);
				Block b = loc.getBlock();
				
				br2.close();
				
				b.setType(m);
			}
		}
	}

	// Restores the original blocks of the building currently being marked
	private void returnBlocks(Player p) throws IOException {
		// The first line of the mark file names the building; onCommand calls this only after
		// isMarking, so the file exists.
		File f = new File("plugins/CB/" + p.getName() + "/InMarkMode.txt");
		String cbname = null;
		BufferedReader br =new BufferedReader(new FileReader(f));
		cbname = br.readLine();
		br.close();
		File f2 = new File("plugins/CB/" + p.getName() + "/"+ cbname);
		// Same count-then-relist loop as build.
		int n = f2.listFiles().length;
		for(int i = 0; i < n; i++){
			File[] f3 = f2.listFiles();
			if(!f3[i].getName().equalsIgnoreCase("loc.txt")){
				BufferedReader br2 = new BufferedReader(new FileReader(f3[i]));
				
				// Offsets are applied to the stored origin rather than the player, so each block
				// returns to the spot where it was marked.
				int x = getLoc(p).getBlockX() - Integer.parseInt(br2.readLine());
				// Each getLoc call re-reads InMarkMode.txt and loc.txt, so every block costs three
				// reads of each. With origin 100 64 200 and record -3 -1 2, the block goes back to
				// 103 65 198.
				int y = getLoc(p).getBlockY() - Integer.parseInt(br2.readLine());
				int z = getLoc(p).getBlockZ() - Integer.parseInt(br2.readLine());
				String s = br2.readLine();
				Material m = Material.getMaterial(s);
				Location loc = new Location(p.getWorld(), x, y, z);
				Block b = loc.getBlock();
				
				br2.close();
				
				b.setType(m);
			}
		}
	}

	/**
	 * Mark mode is the existence of InMarkMode.txt and nothing else.
	 */
	private boolean isMarking(Player p) {
		File f = new File("plugins/CB/" + p.getName() + "/InMarkMode.txt");
		return f.exists();
	}

	/**
	 * With true, the building name overwrites the mark file. With false, the file is deleted.
	 */
	private void setMark(Player p, boolean b, String cbname) {
		File f = new File("plugins/CB/" + p.getName() + "/InMarkMode.txt");
		
		if(b){
			try {
				f.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(f));
				bw.write(cbname);
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(!b){
			f.delete();
		}
	}
	
	/**
	 * Checks the path and duplicates first, then creates the building folder, writes the player's
	 * block position as the origin in loc.txt, and writes the mark file.
	 */
	private void createCB(Player p, String cbname) {
		// This check must come first: cbexists reports false for outside names, so they would
		// otherwise pass as new and get a folder made outside the player's folder.
		if(!isInPlayerFolder(p, new File("plugins/CB/" + p.getName() + "/"+ cbname))){
			p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "Invalid building name");
			return;
		}
		if(cbexists(p, cbname)){
			p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "Building does already exist");
			return;
		}
		
		File f1 = new File("plugins/CB/" + p.getName() + "/"+ cbname);
		// mkdir creates only the last level, so plugins/CB/<player> must already exist, which the
		// join listener makes.
		f1.mkdir();
		
		File f2 = new File("plugins/CB/" + p.getName() + "/"+ cbname + "/loc.txt");
		
		File f3 = new File("plugins/CB/" + p.getName() + "/InMarkMode.txt");
		
		try {
			f2.createNewFile();
			BufferedWriter bwf2 = new BufferedWriter(new FileWriter(f2));
			// The origin is three lines, x, y and z, with no trailing newline, and getLoc and
			// getBuildLoc read them back in that order. At 100 64 200 the lines are 100, 64 and
			// 200.
			bwf2.write(String.valueOf(p.getLocation().getBlockX()));
			bwf2.newLine();
			bwf2.write(String.valueOf(p.getLocation().getBlockY()));
			bwf2.newLine();
			bwf2.write(String.valueOf(p.getLocation().getBlockZ()));
			bwf2.close();
			
			f3.createNewFile();
			BufferedWriter bwf3 = new BufferedWriter(new FileWriter(f3));
			bwf3.write(cbname);
			bwf3.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Writes the same name to the mark file again.
		setMark(p, true, cbname);
		
		p.sendMessage(ChatColor.GREEN+"[CB] "+ChatColor.WHITE+ "You can mark now");
	}

	/**
	 * A name that resolves outside the player's folder reports false, the same as a missing
	 * building.
	 */
	public boolean cbexists(Player p, String cbname) {
		File f1 = new File("plugins/CB/" + p.getName() + "/"+ cbname);
		if(!isInPlayerFolder(p, f1)){
			return false;
		}
		// Any existing entry counts, so a plain file such as the mark file also reports true.
		return f1.exists();
	}
	
	/**
	 * Reads the origin of the building currently being marked. A line that fails to parse leaves
	 * that coordinate at 0.
	 */
	public Location getLoc(Player p){
		// The building name comes from the mark file, so this needs an open mark session.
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
		
		// The result uses the player's current world; only the three coordinates are stored.
		Location loc = new Location(p.getWorld(),x,y,z);
		
		return loc;
	}
	
	/**
	 * Same as getLoc but for a named building. A path outside the player's folder throws
	 * FileNotFoundException, and parse and read errors reach the caller.
	 */
	public Location getBuildLoc(Player p, String cbname) throws NumberFormatException, IOException{
		File f = new File("plugins/CB/" + p.getName() + "/"+ cbname +"/loc.txt");
		// The check runs before the file is opened, so nothing outside the player's folder is
		// read.
		if(!isInPlayerFolder(p, f)){
			throw new FileNotFoundException(f.getPath());
		}
		BufferedReader br = null;
		br = new BufferedReader(new FileReader(f));
		
		int x = 0;
		x = Integer.parseInt(br.readLine());
		int y = 0;
		y = Integer.parseInt(br.readLine());
		int z = 0;
		z = Integer.parseInt(br.readLine());
		br.close();
		
		Location loc = new Location(p.getWorld(),x,y,z);
		
		return loc;
	}
	
	/**
	 * Canonical paths resolve "..", and the trailing separator stops "Bob" from matching "Bobby".
	 * A resolution failure counts as outside.
	 */
	private boolean isInPlayerFolder(Player p, File f) {
		try {
			// For Bob the base ends in CB/Bob/, so ../other, which resolves to CB/other, fails. A
			// name such as . that resolves to the player folder itself also fails, because it
			// lacks the trailing separator.
			String base = new File("plugins/CB/" + p.getName()).getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns the first line of InMarkMode.txt, the building name that createCB and setMark wrote,
	 * or null if the file is empty.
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
	 * Each of these re-reads the origin from disk through getLoc.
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
	
	/**
	 * Per-axis origin minus the player's block position.
	 */
	public Location getDif(Player p) {
		// This has the same form as a block record's offset, taken for the block the player stands
		// on. Origin 100 64 200 with the player at 90 60 230 gives 10 4 -30.
		Location loc = new Location(p.getWorld(), getX(p) - p.getLocation().getBlockX(), getY(p) - p.getLocation().getBlockY(), getZ(p) - p.getLocation().getBlockZ());
		return loc;
	}
}

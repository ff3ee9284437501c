/*
 * Drives the plugin end to end: each test wipes plugins/CB and starts a fresh Server, then types
 * console lines through run. It checks the printed output, block types in that server's world and
 * the files under plugins/CB/Bob. run clears the captured output first, so each call returns only
 * what its own lines printed. markTwelveBlocks builds the marked building that the stop and build
 * tests share.
 */
package cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cb.Commands.CBCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.Before;
import org.junit.Test;

/**
 * Loads the plugin as the stand-in server loads a jar, from plugin.yml, and acts as a player at its
 * console. The tests run in target/server.
 */
public class MainTest {

	/**
	 * Must equal the usage line the server prints whenever onCommand returns false.
	 */
	static final String USAGE = "/cb help | mark <name> | stop | build <name>";
	/**
	 * markTwelveBlocks picks TYPES[i % 4], so each type is used three times across its twelve
	 * blocks.
	 */
	static final Material[] TYPES = { Material.STONE, Material.DIRT, Material.GLASS, Material.OAK_LOG };

	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	@Before
	public void load() throws Exception {
		// Files.walk lists parents before children, so reverse order deletes children first, since
		// File.delete removes only empty folders.
		Path cb = Paths.get("plugins/CB");
		if(Files.exists(cb)){
			try (Stream<Path> s = Files.walk(cb)) {
				s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		// A new server per test, so players, blocks and commands never carry over between tests.
		server = new Server(new PrintStream(out, true));
		server.load(getClass().getClassLoader());
	}

	String run(String... lines) {
		out.reset();
		for(String line : lines){
			server.handle(line);
		}
		return out.toString();
	}

	Material type(int x, int y, int z) {
		return bob().getWorld().getBlockAt(x, y, z).getType();
	}

	Player bob() {
		return server.getPlayer("Bob");
	}

	CBCommand executor() {
		return (CBCommand) server.getPluginCommand("cb").getExecutor();
	}

	List<String> read(String path) throws IOException {
		return Files.readAllLines(Paths.get("plugins/CB/Bob/" + path));
	}

	/** Bob marks "house" at 100 64 200 and right-clicks twelve blocks of four types at x 101 to 112. */
	void markTwelveBlocks() {
		run("join Bob", "tp Bob 100 64 200", "Bob /cb mark house");
		for(int i = 1; i <= 12; i++){
			// For i = 1 the block is DIRT at 101 61 205; y cycles through 60, 61 and 62, and z is
			// always 205.
			run("setblock " + (100 + i) + " " + (60 + i % 3) + " 205 " + TYPES[i % 4], "click Bob " + (100 + i) + " " + (60 + i % 3) + " 205");
		}
	}

	@Test
	public void loadMakesDataFolderAndRegistersExecutor() {
		assertTrue(new File("plugins/CB").isDirectory());
		assertTrue(server.getPluginCommand("cb").getExecutor() instanceof CBCommand);
	}

	@Test
	public void joinMakesPlayerFolderAndKeepsBuildings() {
		run("join Bob");
		assertTrue(new File("plugins/CB/Bob").isDirectory());
		run("Bob /cb mark house", "Bob /cb stop", "join Bob");
		assertTrue(new File("plugins/CB/Bob/house/loc.txt").exists());
	}

	@Test
	public void helpListsSubcommands() {
		// No usage line at the end, because help returns true.
		assertEquals("[Bob] /cb +\n[Bob] mark + 'building name'\n[Bob] stop\n[Bob] build + 'building name'\n", run("join Bob", "Bob /cb help"));
	}

	@Test
	public void markStoresOriginAndEntersMarkMode() throws IOException {
		assertTrue(run("join Bob", "tp Bob 100 64 200", "Bob /cb mark house").contains("[Bob] [CB] You can mark now"));
		assertEquals(List.of("100", "64", "200"), read("house/loc.txt"));
		assertEquals(List.of("house"), read("InMarkMode.txt"));
	}

	@Test
	public void rightClickRecordsOffsetAndTypeThenBedrock() throws IOException {
		run("join Bob", "tp Bob 100 64 200", "Bob /cb mark house", "setblock 103 65 198 STONE", "click Bob 103 65 198");
		// Offsets are origin minus block: 100 - 103 = -3, 64 - 65 = -1, 200 - 198 = 2; the file is
		// named after the block's coordinates.
		assertEquals(List.of("-3", "-1", "2", "STONE"), read("house/103_65_198.txt"));
		assertEquals(Material.BEDROCK, type(103, 65, 198));
	}

	@Test
	public void stopRestoresEveryMarkedBlock() {
		markTwelveBlocks();
		// The world shows bedrock at each clicked block until stop puts the recorded types back.
		assertTrue(run("Bob /cb stop").contains("You stopped marking"));
		for(int i = 1; i <= 12; i++){
			assertEquals(TYPES[i % 4], type(100 + i, 60 + i % 3, 205));
		}
		assertFalse(new File("plugins/CB/Bob/InMarkMode.txt").exists());
	}

	@Test
	public void buildPlacesEveryBlockRelativeToPlayer() {
		markTwelveBlocks();
		run("Bob /cb stop", "tp Bob -50 70 10", "Bob /cb build house");
		for(int i = 1; i <= 12; i++){
			// The records hold -i, 4 - i % 3 and -5, so from -50 70 10 block i lands at -50 + i,
			// 66 + i % 3, 15.
			assertEquals(TYPES[i % 4], type(-50 + i, 66 + i % 3, 15));
		}
	}

	@Test
	public void queriesForOtherCode() throws IOException {
		// Bob moves away after marking, so getLoc must give the stored origin, not his position.
		run("join Bob", "tp Bob 100 64 200", "Bob /cb mark house", "tp Bob 90 60 230");
		CBCommand cb = executor();
		assertTrue(cb.cbexists(bob(), "house"));
		assertFalse(cb.cbexists(bob(), "shed"));
		Location build = cb.getBuildLoc(bob(), "house");
		assertEquals(List.of(100, 64, 200), List.of(build.getBlockX(), build.getBlockY(), build.getBlockZ()));
		Location loc = cb.getLoc(bob());
		assertEquals(List.of(100, 64, 200), List.of(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
		Location dif = cb.getDif(bob());
		// Origin minus position: 100 - 90, 64 - 60, 200 - 230.
		assertEquals(List.of(10, 4, -30), List.of(dif.getBlockX(), dif.getBlockY(), dif.getBlockZ()));
	}

	@Test
	public void markRejectsMissingTakenAndOutsideNames() {
		new File("plugins/CB/other").mkdir();
		assertTrue(run("join Bob", "Bob /cb mark").contains("Missing building name"));
		// Rejected before any file is written, so mark mode stays off.
		assertTrue(run("Bob /cb mark ../other").contains("Invalid building name"));
		assertFalse(new File("plugins/CB/Bob/InMarkMode.txt").exists());
		run("Bob /cb mark house");
		assertTrue(run("Bob /cb mark").contains("You are already in mark mode"));
		// The house folder outlives stop, so marking the same name again fails without entering
		// mark mode.
		assertTrue(run("Bob /cb stop", "Bob /cb mark house").contains("Building does already exist"));
		assertFalse(new File("plugins/CB/Bob/InMarkMode.txt").exists());
	}

	@Test
	public void clicksThatRecordNothing() throws IOException {
		run("join Bob", "setblock 1 64 0 STONE", "click Bob 1 64 0");
		assertEquals(Material.STONE, type(1, 64, 0));
		// Clicks outside mark mode, with an item in hand, or with the left button record nothing,
		// so the folder keeps only loc.txt.
		run("Bob /cb mark house", "hold Bob DIRT", "click Bob 1 64 0", "hold Bob AIR");
		server.getPluginManager().callEvent(new PlayerInteractEvent(bob(), Action.LEFT_CLICK_BLOCK, bob().getWorld().getBlockAt(1, 64, 0)));
		assertEquals(Material.STONE, type(1, 64, 0));
		assertEquals(1, new File("plugins/CB/Bob/house").list().length);
		// The second click hits the bedrock left by the first, yet the record still holds STONE.
		run("click Bob 1 64 0", "click Bob 1 64 0");
		assertEquals("STONE", read("house/1_64_0.txt").get(3));
	}

	@Test
	public void stopAndBuildErrors() {
		new File("plugins/CB/other").mkdir();
		assertTrue(run("join Bob", "Bob /cb stop").contains("You are not in mark mode"));
		assertTrue(run("Bob /cb build").contains("Missing building name"));
		assertTrue(run("Bob /cb build shed").contains("Building does not exists"));
		// A name outside the player's folder gets the same reply as a missing one.
		assertTrue(run("Bob /cb build ../other").contains("Building does not exists"));
	}

	@Test
	public void argumentCountAndConsoleSender() {
		// The error message comes first, then the usage line, because onCommand returned false.
		assertEquals("[Bob] [CB] Not enough arguments\n[Bob] " + USAGE + "\n", run("join Bob", "Bob /cb"));
		assertTrue(run("Bob /cb mark house now").contains("Too many arguments"));
		// Console senders skip every branch and get only the usage, and no mark file appears for
		// Bob.
		assertEquals("[console] " + USAGE + "\n", run("/cb mark house"));
		assertFalse(new File("plugins/CB/Bob/InMarkMode.txt").exists());
	}

	@Test
	public void queriesRejectOutsideNames() throws IOException {
		new File("plugins/CB/other").mkdir();
		Files.write(Paths.get("plugins/CB/other/loc.txt"), List.of("1", "2", "3"));
		run("join Bob");
		assertFalse(executor().cbexists(bob(), "../other"));
		try {
			// Passing means getBuildLoc threw FileNotFoundException; the AssertionError runs only
			// if it returned.
			executor().getBuildLoc(bob(), "../other");
			throw new AssertionError("getBuildLoc read outside the player's folder");
		} catch (FileNotFoundException e) {
		}
	}
}

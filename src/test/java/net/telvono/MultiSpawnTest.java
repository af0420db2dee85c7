/*
 * Drives the plug-in through a ConsoleServer with lines as typed at its console (join, move, or a
 * player name then /ms ...), and checks the printed text and the saved config.yml. run() starts
 * the server on first use and clears the captured output, so each call returns only what its own
 * lines printed. A second start() builds a new server over the same folder, which is how the first
 * test sees saved data read back.
 */
package net.telvono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.ConsoleServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiSpawnTest {
	/**
	 * An op named Admin stands at world 10 70 -5 and saves that spot as hill; most tests start
	 * from here.
	 */
	static final String[] HILL = {"join Admin op", "move Admin world 10 70 -5", "Admin /ms new hill"};

	/**
	 * JUnit gives each test a new empty folder, so no test sees another test's config.yml.
	 */
	@TempDir
	File plugins;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	ConsoleServer server;

	void start() throws Exception {
		server = new ConsoleServer(plugins, new PrintStream(out, true));
	}

	String run(String... lines) throws Exception {
		if(server == null){
			start();
		}
		// The text stays in out after the call returns, until the next call, which the join test
		// relies on when it counts again.
		out.reset();
		for(String line : lines){
			server.run(line);
		}
		return out.toString();
	}

	void expect(String answer, String... lines) throws Exception {
		String said = run(lines);
		assertTrue(said.contains(answer), said);
	}

	String config() throws Exception {
		// The server names the data folder after the name in plugin.yml, so this expects that name
		// to be MultiSpawn.
		return Files.readString(new File(plugins, "MultiSpawn/config.yml").toPath());
	}

	@Test
	void startWritesDefaultsThenLoadsWhatWasSaved() throws Exception {
		start();
		assertEquals("locations: {}\nbypass-list: []\n", config());
		run("join Admin op", "move Admin nether 1.5 2 3", "Admin /ms new cave", "Admin /ms bypass add Bob");
		start();
		// Coordinates print as doubles, so the 2 and 3 given to move read back as 2.0 and 3.0.
		expect("Admin is now at nether 1.5 2.0 3.0", "join Admin op", "Admin /ms goto cave");
		expect("Bob", "Admin /ms bypass list");
	}

	@Test
	void msAloneSaysEnabled() throws Exception {
		expect("enabled", "/ms");
	}

	@Test
	void newSavesWhereThePlayerStands() throws Exception {
		expect("hill was created.", HILL);
		// In the block-style dump, hill sits two spaces under locations and its keys sit four.
		assertTrue(config().contains("hill:\n    X: 10.0\n    Y: 70.0\n    Z: -5.0\n    world: world\n"));
	}

	@Test
	void listNamesOrNone() throws Exception {
		expect("There are no locations!", "join Admin op", "Admin /ms list");
		run(HILL);
		expect("hill", "Admin /ms list");
	}

	@Test
	void gotoTeleports() throws Exception {
		run(HILL);
		// Moving Admin to 0 0 0 first shows that the teleport, not his old position, produced the
		// text.
		expect("Admin is now at world 10.0 70.0 -5.0", "move Admin world 0 0 0", "Admin /ms goto hill");
	}

	@Test
	void deleteOrRemoveDropsTheLocation() throws Exception {
		run(HILL);
		run("Admin /ms new cave");
		expect("deleted hill", "Admin /ms delete hill");
		expect("removed cave", "Admin /ms remove cave");
		expect("There are no locations!", "Admin /ms list");
		assertEquals("locations: {}\nbypass-list: []\n", config());
	}

	@Test
	void renameMovesTheLocation() throws Exception {
		run(HILL);
		expect("Admin is now at world 10.0", "Admin /ms rename hill peak", "move Admin world 0 0 0", "Admin /ms goto peak");
		assertTrue(config().contains("peak:\n    X: 10.0") && !config().contains("hill"));
		expect("valid location", "Admin /ms goto hill");
	}

	@Test
	void bypassAddListRemoveIsSaved() throws Exception {
		run("/ms bypass add Bob");
		assertTrue(config().contains("- Bob"));
		expect("Bob", "/ms bypass list");
		expect("already in the", "/ms bypass add Bob");
		run("/ms bypass remove Bob");
		assertFalse(config().contains("Bob"));
		expect("There are no manual bypassed users!", "/ms bypass list");
		expect("doesn't exist in", "/ms bypass remove Bob");
	}

	@Test
	void joinSendsToALocationUnlessBypassed() throws Exception {
		assertEquals("", run("join Alice"));
		run(HILL);
		run("/ms bypass add Bob");
		expect("Alice is now at world 10.0", "join Alice");
		assertFalse(run("join Bob", "join Carol op").contains("is now at"));
		// out still holds both joins, and a newline follows each printed message, so two hits
		// split into three pieces, hence the minus one.
		assertEquals(2, out.toString().split("Bypassed spawning.").length - 1);
	}

	@Test
	void refusesWithoutPermission() throws Exception {
		run("join Bob");
		// Bob joined without op, and the stub's hasPermission answers only with that flag.
		for(String args : new String[]{"new x", "list", "goto x", "delete x", "rename x y", "bypass list"}){
			expect("have permission", "Bob /ms " + args);
		}
	}

	@Test
	void asksForMissingArguments() throws Exception {
		run(HILL);
		expect("create a name", "Admin /ms new");
		expect("specify a location!", "Admin /ms goto");
		expect("like to delete!", "Admin /ms delete");
		expect("Incorrect paramaters.", "Admin /ms rename");
		expect("rename hill to.", "Admin /ms rename hill");
		expect("Please use a bypass command", "Admin /ms bypass");
		expect("specify a name!", "Admin /ms bypass add");
		expect("specify a name!", "Admin /ms bypass remove");
	}

	@Test
	void refusesTheConsoleAndWhatDoesNotExist() throws Exception {
		run(HILL);
		// A line starting with / comes from the console sender, which is an op but not a Player.
		expect("be a player to create", "/ms new x");
		expect("be a player to go", "/ms goto hill");
		expect("valid location!", "/ms goto x");
		expect("does not exist!", "/ms delete x");
		expect("does not exist!", "/ms rename x y");
		expect("Invalid command!", "/ms foo");
		expect("Please use a bypass command", "/ms bypass foo");
	}
}

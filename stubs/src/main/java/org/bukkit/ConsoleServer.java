// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names and plays the lines typed at its console.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager {
	private final PrintStream out;
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Person> players = new HashMap<String, Person>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Map<String, Object> commands;
	private final JavaPlugin plugin;

	@SuppressWarnings("unchecked")
	public ConsoleServer(File pluginsFolder, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(this);
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		commands = (Map<String, Object>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(new File("plugins"), System.out);
		Scanner in = new Scanner(System.in);
		while(in.hasNextLine()){
			server.run(in.nextLine());
		}
		server.plugin.onDisable();
	}

	public void run(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		if(w[0].equals("join")){
			Person p = new Person(w[1], w.length > 2 && w[2].equals("op"));
			players.put(w[1], p);
			for(Listener listener : listeners){
				for(Method m : listener.getClass().getMethods()){
					if(m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0] == PlayerJoinEvent.class){
						m.invoke(listener, new PlayerJoinEvent(p));
					}
				}
			}
		}else if(w[0].equals("move")){
			players.get(w[1]).location = new Location(getWorld(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
		}else if(w[0].startsWith("/")){
			command(new Console("console", true), w, 0);
		}else if(w.length > 1 && w[1].startsWith("/")){
			command(players.get(w[0]), w, 1);
		}
	}

	private void command(CommandSender sender, String[] w, int at){
		String label = w[at].substring(1);
		if(commands.containsKey(label.toLowerCase())){
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(w, at + 1, w.length));
		}else{
			sender.sendMessage("Unknown command.");
		}
	}

	@Override
	public PluginManager getPluginManager(){
		return this;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin){
		// The plugin argument is ignored, while Bukkit ties each listener to its plugin.
		listeners.add(listener);
	}

	@Override
	public World getWorld(String name){
		// An unknown name makes a new world here, while Bukkit's getWorld gives null for a world
		// that is not loaded.
		return worlds.computeIfAbsent(name, n -> () -> n);
	}

	private class Console implements CommandSender {
		private final String name;
		private final boolean op;

		Console(String name, boolean op){
			this.name = name;
			this.op = op;
		}

		@Override
		public void sendMessage(String message){
			out.println("[to " + name + "] " + message);
		}

		@Override
		public boolean hasPermission(String permission){
			// Answers with the op flag whatever the permission is, while Bukkit checks the named
			// permission.
			return op;
		}

		@Override
		public String getName(){
			return name;
		}
	}

	private class Person extends Console implements Player {
		private Location location = new Location(getWorld("world"), 0, 64, 0);

		Person(String name, boolean op){
			super(name, op);
		}

		@Override
		public Location getLocation(){
			return location;
		}

		@Override
		public boolean teleport(Location to){
			location = to;
			out.println(getName() + " is now at " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
			// Always succeeds, while Bukkit's teleport can return false, for instance when the
			// move is cancelled.
			return true;
		}
	}
}

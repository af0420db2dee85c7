/*
 * Keeps a set of named spawn points and sends each joining player to one chosen at random, unless
 * that player is exempt. At startup the points are read from the config's locations section into
 * an in-memory map, and the bypass names are read from bypass-list. The /ms command then creates,
 * lists, visits, deletes and renames points, and manages the bypass names. Each edit changes the
 * map or list first and then writes the matching config path and saves the file, so memory and
 * disk stay in step.
 */
package net.telvono;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MultiSpawn extends JavaPlugin implements Listener {
	/**
	 * Live copy of the config's locations section, keyed by the name typed in /ms new; commands
	 * and the join handler read only this map, not the file.
	 */
	public Map<String, Location> locations = new HashMap<String, Location>();
	/**
	 * Rebuilt from the map's keys on every join so that a random index can select a key.
	 */
	public List<String> locationKeysAsList;
	/**
	 * Names compared exactly, case included, via List.contains; add and remove write the whole
	 * list back to bypass-list.
	 */
	public List<String> bypassList;
	public String prefix = ChatColor.GREEN + "[MultiSpawn] " + ChatColor.RESET;
	public String noperm = prefix + " You do not have permission to run that command!";
	@Override
	public void onEnable(){
		// Writes the bundled config.yml only when no config file exists yet, so the locations
		// section can be read below.
		this.saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this,  this);
		getLogger().info("Loading saved locations...");
		// getKeys(false) returns only the direct children, which are the location names, not their
		// X, Y, Z and world subpaths.
		Set<String> locs = this.getConfig().getConfigurationSection("locations").getKeys(false);
		getLogger().info("Found " + locs.size() + " locations");
		getLogger().info("Loading locations into memory...");
		for (String key : locs) {	
			
			// Each entry stores its world by name, so it is resolved to a loaded World through
			// Bukkit before the Location is built.
			World w = Bukkit.getWorld(getConfig().getString("locations." + key + ".world")); //get world
			Double x = getConfig().getDouble("locations." + key + ".X");
			Double y = getConfig().getDouble("locations." + key + ".Y");
			Double z = getConfig().getDouble("locations." + key + ".Z");
			Location newLoc = new Location(w, x, y, z);
			
			locations.put(key, newLoc);			
		}
		getLogger().info("All locations loaded");
		bypassList = this.getConfig().getStringList("bypass-list");
		
	}
	
	
	@Override
	public void onDisable(){
		
	}
	@Override
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// The label is the alias the sender typed, so only "ms" is handled here; any other label
		// falls through to false.
		if(label.equalsIgnoreCase("ms")){
			if(args.length > 0){
				if (args[0].equalsIgnoreCase("new")){
					if (sender.hasPermission("multispawn.edit")){
						if (args.length > 1){
							if(sender instanceof Player){
								Player p = (Player) sender;
								// The sender's current position becomes the point, and putting
								// under an existing name replaces it.
								locations.put(args[1], p.getLocation());
								this.addLocationToFile(args[1], locations.get(args[1]));
								sender.sendMessage(prefix + args[1] + " was created.");
								return true;
							}else{
								sender.sendMessage(prefix + "You must be a player to create a new Location!");
								return true;
							}
							
						}else{
							sender.sendMessage(prefix + "You must create a name for this locaation! Example:" + ChatColor.GOLD + " /" + cmd.getName() + ChatColor.RESET + " new <name>");
							return true;
						}
					}else{
						sender.sendMessage(noperm);
						return true;
					}
				}else if(args[0].equalsIgnoreCase("list")){
					if (sender.hasPermission("multispawn.list")){
						sender.sendMessage(prefix + "Locations:");
						if(locations.size() > 0){
							for (Map.Entry<String, Location> entry : locations.entrySet()) {
								sender.sendMessage(ChatColor.GREEN + "- " + ChatColor.ITALIC + ChatColor.RESET + entry.getKey());
							}
							return true;
						}else{
							sender.sendMessage("There are no locations!");
							return true;
						}
					}else{
						sender.sendMessage(noperm);
						return true;
					}
				}else if(args[0].equalsIgnoreCase("goto")){
					if(sender.hasPermission("multispawn.goto")){
						if(args.length > 1){
							if(locations.containsKey(args[1])){
								if(!(sender instanceof Player)){
									sender.sendMessage(prefix + "You must be a player to go to a Location!");
									return true;
								}
								((Player)sender).teleport(locations.get(args[1]));
								sender.sendMessage(prefix + "Teleported you to " + args[1]);
								return true;
							}else{
								sender.sendMessage(prefix + "You must enter a valid location! to see all locations, use" + ChatColor.GOLD + " /" + cmd.getName() + ChatColor.RESET + " list , to goto a location, use /ms goto <location>");
								return true;
							}
						}else{
							sender.sendMessage(prefix + "You must specify a location! to see all locations, use" + ChatColor.GOLD + " /" + cmd.getName() + ChatColor.RESET + " list, to goto a location, use /ms goto <location>");
							return true;
						}
					}else{
						sender.sendMessage(noperm);
						return true;
					}
				}else if(args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("remove")){
					if(sender.hasPermission("multispawn.edit")){
						if (args.length > 1){
							if (locations.containsKey(args[1])){
								// The entry is removed from memory, and setting its config path to
								// null removes the whole subsection before the save.
								locations.remove(args[1]);
								getConfig().getConfigurationSection("locations").set(args[1], null);
								saveConfig();
								// The typed verb gets a "d" appended, so "/ms remove hub" replies
								// "removed hub" and "/ms delete hub" replies "deleted hub".
								sender.sendMessage(prefix + args[0] + "d " + args[1]);
								return true;
							}else{
								sender.sendMessage(prefix + "That location does not exist!");
								return true;
							}
						}else{
							sender.sendMessage(prefix + "You must enter what you would like to " + args[0] + "!");
							return true;
						}
					}else{
						sender.sendMessage(noperm);
						return true;
					}
				}else if(args[0].equalsIgnoreCase("rename")){
					if(sender.hasPermission("multispawn.edit")){
						if(args.length > 1){
							if(args.length > 2){
								if(locations.containsKey(args[1])){
									// The value is copied to the new key before the old key is
									// removed; reversing these two lines would lose the Location.
									locations.put(args[2], locations.get(args[1]));
									locations.remove(args[1]);
									// The new path is written and saved first, then the old path
									// is cleared and saved again, so the file ends with only the
									// new name.
									this.addLocationToFile(args[2], locations.get(args[2]));
									this.deleteLocationFromFile(args[1]);
									sender.sendMessage(prefix + args[1] + " was renamed to " + args[2]);
									return true;
								}else{
									sender.sendMessage(prefix + "That location does not exist!");
									return true;
								}
							}else{
								sender.sendMessage(prefix + "Please specify what you would like to rename " + args[1] + " to.");
								return true;
							}
						}else{
							sender.sendMessage(prefix + "Incorrect paramaters. Please use " + ChatColor.GOLD + "/ms rename <location> <newname>");
							return true;
						}
					}else{
						sender.sendMessage(noperm);
						return true;
					}
				}else if(args[0].equalsIgnoreCase("bypass")){
					if(sender.hasPermission("multispawn.editbypass")){
						if(args.length > 1){
							if(args[1].equalsIgnoreCase("list")){
								sender.sendMessage(prefix + "Bypassers:");
								if(bypassList.size() > 0){
									for (String name : bypassList) {
										sender.sendMessage(ChatColor.GREEN + "- " + ChatColor.ITALIC + ChatColor.RESET + name);
									}
									return true;
								}else{
									sender.sendMessage("There are no manual bypassed users!");
									return true;
								}
							}else if(args[1].equalsIgnoreCase("add")){
								if(args.length > 2){
									if(!bypassList.contains(args[2])){
										bypassList.add(args[2]);
										getConfig().set("bypass-list", bypassList);
										saveConfig();
										sender.sendMessage(prefix + args[2] + " has been added to the bypass list.");
										return true;
									}else{
										sender.sendMessage(prefix + "That user is already in the manuall bypass list!");
										return true;
									}
								}else{
									sender.sendMessage(prefix + "You must specify a name!");
									return true;
								}
							}else if(args[1].equalsIgnoreCase("remove")){
								if(args.length > 2){
									if(bypassList.contains(args[2])){
										bypassList.remove(args[2]);
										getConfig().set("bypass-list", bypassList);
										saveConfig();
										sender.sendMessage(prefix + args[2] + " was removed from the bypass list.");
										return true;
									}else{
										sender.sendMessage(prefix + "That name doesn't exist in the bypass list!");
										return true;
									}
								}else{
									sender.sendMessage(prefix + "You must specify a name!");
									return true;
								}
							}else{
								sender.sendMessage(prefix + "Please use a bypass command, such as add, remove, or list.");
								return true;
							}
						}else{
							sender.sendMessage(prefix + "Please use a bypass command, such as add, remove, or list.");
							return true;
						}
					}else{
						sender.sendMessage(noperm);
						return true;
					}
				}
				else{
					sender.sendMessage(prefix + "Invalid command!");
					return true;
				}
			}else{
				// With no subcommand the reply only reports that the plugin is running.
				sender.sendMessage(prefix + ChatColor.RED + "enabled");
				return true;
			}
			
			
		}else{
			// Returning false makes Bukkit show the command's usage text; every branch under "ms"
			// returns true so that text never appears there.
			return false;
		}
		
	}
	
	/**
	 * Stores a point under locations.<path> as separate X, Y, Z and world-name values, the same
	 * layout onEnable reads back. Each call saves the file straight away.
	 */
	public void addLocationToFile(String path, Location loc){
		getConfig().set("locations." + path + ".X", loc.getX());
		getConfig().set("locations." + path + ".Y", loc.getY());
		getConfig().set("locations." + path + ".Z", loc.getZ());
		// Only the world's name is saved, because a World object cannot be written to the config.
		getConfig().set("locations." + path + ".world", loc.getWorld().getName());
		saveConfig();
	}
	
	/**
	 * Setting the section's child to null drops the point's coordinates and world together, then
	 * the save writes the change.
	 */
	public void deleteLocationFromFile(String path){
		getConfig().getConfigurationSection("locations").set(path, null);
		saveConfig();
	}
	
	@EventHandler // handles when the player joins
	public void onPlayerJoin(PlayerJoinEvent ev){
		Player p = ev.getPlayer();
		// Either the permission or a name on the manual list is enough; a bypassed player is left
		// wherever the server placed them.
		if(p.hasPermission("multispawn.allowbypass") || bypassList.contains(p.getName()) ){
			getLogger().info(p.getName() + " bypassed MultiSpawn");
			p.sendMessage(prefix + "Bypassed spawning.");
		}else{
			// nothing to pick from when no locations exist
			if(this.locations.isEmpty()){
				return;
			}
			// A list is needed because a map's key set has no index, and the check above matters
			// since nextInt(0) would throw.
			locationKeysAsList = new ArrayList<String>(this.locations.keySet());
			Random rand = new Random();
			// nextInt(size) yields 0 up to size minus 1, so with three points each index 0, 1 or 2
			// is picked with equal chance.
			String sendto = locationKeysAsList.get(rand.nextInt(locationKeysAsList.size()));
			p.teleport(locations.get(sendto));
			getLogger().info(p.getName() + " was placed in " + sendto);
		}
	}
	
}

// Stand-in for the Bukkit API: the plug-in's base, with its data folder and its config.yml in YAML.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin implements Plugin {
	private Server server;
	private File dataFolder;
	private File file;
	private FileConfiguration config;

	public final void init(Server server, File dataFolder){
		this.server = server;
		this.dataFolder = dataFolder;
		file = new File(dataFolder, "config.yml");
	}

	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		return false;
	}

	public Server getServer(){
		return server;
	}

	public Logger getLogger(){
		return Logger.getLogger(dataFolder.getName());
	}

	public void saveDefaultConfig(){
		try{
			if(!file.exists()){
				dataFolder.mkdirs();
				Files.copy(getClass().getClassLoader().getResourceAsStream("config.yml"), file.toPath());
			}
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration getConfig(){
		try{
			if(config == null){
				// A missing config.yml throws here, while Bukkit logs the problem and starts from
				// an empty config.
				config = new FileConfiguration(new Yaml().load(Files.readString(file.toPath())));
			}
			return config;
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig(){
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try{
			// Fails if the data folder is missing, while Bukkit's save creates it.
			Files.writeString(file.toPath(), new Yaml(options).dump(getConfig().map));
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}
}

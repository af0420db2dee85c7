// Stand-in for the Bukkit API: a YAML tree, read and set on dotted paths such as "locations.hill.X".
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration implements ConfigurationSection {
	public final Map<String, Object> map;

	public FileConfiguration(Map<String, Object> map){
		this.map = map;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> parent(String[] keys){
		Map<String, Object> m = map;
		for(int i = 0; i < keys.length - 1; i++){
			// Reads add missing parent maps too, which Bukkit's getters never do.
			m.putIfAbsent(keys[i], new LinkedHashMap<String, Object>());
			m = (Map<String, Object>) m.get(keys[i]);
		}
		return m;
	}

	private Object get(String path){
		String[] keys = path.split("\\.");
		return parent(keys).get(keys[keys.length - 1]);
	}

	@Override
	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		parent(keys).compute(keys[keys.length - 1], (k, v) -> value);
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path){
		Object o = get(path);
		return o instanceof Map ? new FileConfiguration((Map<String, Object>) o) : null;
	}

	@Override
	public Set<String> getKeys(boolean deep){
		return map.keySet();
	}

	public String getString(String path){
		Object o = get(path);
		return o == null ? null : o.toString();
	}

	public double getDouble(String path){
		Object o = get(path);
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	public List<String> getStringList(String path){
		List<String> list = new ArrayList<String>();
		if(get(path) instanceof List){
			for(Object o : (List<?>) get(path)){
				list.add(o.toString());
			}
		}
		return list;
	}
}

// Stand-in for the Bukkit API: hands on to the running stand-in server.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	public static void setServer(Server s){
		server = s;
	}

	public static World getWorld(String name){
		return server.getWorld(name);
	}
}

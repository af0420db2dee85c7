// Stand-in for the Bukkit API: each colour prints as its colour code.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), GOLD('6'), RED('c'), ITALIC('o'), RESET('r');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	@Override
	public String toString(){
		return "\u00A7" + code;
	}
}

/*
 * Holds one name and value pair of a ServerCommand, with a reference back to the command that owns
 * it.
 */
package com.rallenex.command;

public class CommandItem {
	
	final ServerCommand owner;
	
	String name;
	String value;

	public CommandItem(ServerCommand owner) {
		this.owner = owner;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

}

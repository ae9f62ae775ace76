/*
 * Holds one parsed server command for CommandRouter.handleServerCommand: a numeric id, an optional
 * data string, two parameters and a list of name/value items.
 */
package com.rallenex.command;

import java.util.ArrayList;

public class ServerCommand {
	
	private int command;
	/**
	 * Stays null until the first addItem call creates it.
	 */
	private ArrayList items;
	private String data;
	private String param1;
	private String param2;
	
	public ServerCommand() {
		
	}
	
	public String getData() {
		return data;
	}
	
	public void setCommand(int command) {
		this.command = command;
	}
	
	public void addItem(CommandItem item) {
		if (items == null) {
			items = new ArrayList(4);
		}
		this.items.add(item);
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public int getCommand() {
		return command;
	}

	/**
	 * Item accessors are package-private and take indices from 0 to getItemCount() - 1.
	 */
	String getItemName(int idx) {
		return ((CommandItem)items.get(idx)).name;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	int getItemCount() {
		return items.size();
	}

	String getItemValue(int idx) {
		return ((CommandItem)items.get(idx)).value;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

}

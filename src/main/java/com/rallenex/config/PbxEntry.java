/*
 * One PBX offered by the server: the display name, which toString() returns, plus the three ids
 * sent back when its configuration is requested.
 */
package com.rallenex.config;

public class PbxEntry {
	private String pbxId;
	private String programType;
	private String ctId;
	private String name;

	final ConfigManager owner;

	PbxEntry(ConfigManager configManager, String name, String pbxId, String programType, String ctId) {
		super();
		owner = configManager;
		this.name = name;
		this.pbxId = pbxId;
		this.programType = programType;
		this.ctId = ctId;
	}

	public String getPbxId() {
		return pbxId;
	}

	public String getProgramType() {
		return programType;
	}

	public String getCtId() {
		return ctId;
	}
	
	@Override
	public String toString() {
		return name;
	}
}

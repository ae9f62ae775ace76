/*
 * Maps the three call states to integer codes 0 to 2 and back; fromCode returns null for any other
 * code.
 */
package com.rallenex;

enum CallState {
	IDLE(0),
	OFFHOOK(1),
	RINGING(2);
	
	private int code;

	private CallState(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
	
	public static CallState fromCode(int code) {
		switch (code) {
		case  0: return IDLE;
		case  1: return OFFHOOK;
		case  2: return RINGING;
		}
		return null;
	}
}

/*
 * Device orientations, each holding the postvar1 number it posts and the settings key that enables
 * it.
 */
package com.rallenex.shake;

enum Orientation {
	UNDEF(0,null), FACEUP(2,"DEVORUPUP"), FACEDOWN(1,"DEVORUPDOWN"), H_LEFT(4,"DEVLANDLEFT"),
	H_RIGHT(5,"DEVLANDRIGHT"), P_NORM(6,"DEVPORTRAIT"), P_UPSIDE(7,"DEVPORTRAITDOWN");	
	int postVar;
	String commandKey;
	Orientation(int postVar, String commandKey){
		this.postVar=postVar;
		this.commandKey=commandKey;
	}
}

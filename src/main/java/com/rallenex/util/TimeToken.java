/*
 * Time format tokens; only S is rewritten, the rest already match SimpleDateFormat.
 */
package com.rallenex.util;

enum TimeToken {
	HH,
	mm,
	ss,
	S,
}

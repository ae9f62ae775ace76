/*
 * Tokens a date format setting may hold, tried in this order.
 */
package com.rallenex.util;

enum DateToken {
	YYYY,
	YY,
	MM,
	DD,
	S
}

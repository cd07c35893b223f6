/*
 * Outcome a Command records; each command starts as OK.
 */
package com.zalvadex.commands;

public enum Status {
	OK, ERROR
}

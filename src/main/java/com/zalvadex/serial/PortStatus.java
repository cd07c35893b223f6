/*
 * Stages of a Port probe; once CLOSED, a Port keeps that status.
 */
package com.zalvadex.serial;

public enum PortStatus {
	UNKNOW, OPENED, PROCESSING, FOUNDED, NOTFOUND, CLOSED
}

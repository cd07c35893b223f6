/*
 * Shared java.util.logging logger that the serial classes write to.
 */
package com.zalvadex.common.tools;

import java.util.logging.Logger;

public class Log {

	public static final Logger logger = Logger.getLogger("com.zalvadex");
}

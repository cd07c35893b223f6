/*
 * Empty abstract type recorded as the owner of a taken Port.
 */
package com.zalvadex.serial;

public abstract class SerialDevice {
}

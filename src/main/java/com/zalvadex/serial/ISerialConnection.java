/*
 * An IHEDevice that is a serial connection, adding no methods.
 */
package com.zalvadex.serial;

import com.zalvadex.commands.IHEDevice;

public interface ISerialConnection extends IHEDevice {
}

/*
 * Callbacks a device search reports to: status text and device state.
 */
package com.zalvadex.serial;

public interface ISerialControl {

	void setText(String text);

	void changePCMMState(boolean state);
}

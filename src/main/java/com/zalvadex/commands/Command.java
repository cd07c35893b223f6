/*
 * Base for commands to an IHEDevice: subclasses implement start() and record their outcome with
 * setStatus; status starts as OK.
 */
package com.zalvadex.commands;

public abstract class Command {

	protected IHEDevice flex;

	private Status status = Status.OK;

	public Command(IHEDevice flex) {
		this.flex = flex;
	}

	public abstract void start();

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + status;
	}
}

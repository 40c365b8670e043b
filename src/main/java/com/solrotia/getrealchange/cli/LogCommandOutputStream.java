/*
 * Turns the lines that commons-exec splits out of a process stream into handler callbacks. The
 * constructor flag picks once whether every line goes to the handler's standard-output or
 * standard-error method, so one instance serves one stream.
 */
package com.solrotia.getrealchange.cli;

import org.apache.commons.exec.LogOutputStream;

public class LogCommandOutputStream extends LogOutputStream {
	private CommandExecHandler handler;
	private boolean standardOutput;

	public LogCommandOutputStream(CommandExecHandler handler, boolean standardOutput) {
		this.handler = handler;
		this.standardOutput = standardOutput;
	}

	@Override
	protected void processLine(String line, int logLevel) {
		if (standardOutput) {
			handler.onStandardOutput(line);
		} else {
			handler.onStandardError(line);
		}
	}
}

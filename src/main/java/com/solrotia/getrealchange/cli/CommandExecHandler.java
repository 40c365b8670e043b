/*
 * Callback that receives a running command's standard output and error text.
 */
package com.solrotia.getrealchange.cli;

public interface CommandExecHandler {
	void onStandardOutput(String message);

	void onStandardError(String message);
}

/*
 * Selects which script the popup action runs: change or compare.
 */
package com.solrotia.getrealchange.utils;

public enum CommandType {
	CHANGE, CHANGE_COMPARE;
}

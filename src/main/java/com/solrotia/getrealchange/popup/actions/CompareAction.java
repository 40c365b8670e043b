/*
 * Same action as ChangeAction, but it asks for CHANGE_COMPARE.
 */
package com.solrotia.getrealchange.popup.actions;

import com.solrotia.getrealchange.utils.CommandType;

public class CompareAction extends ChangeAction {
	@Override
	protected CommandType getCommandType() {
		return CommandType.CHANGE_COMPARE;
	}
}

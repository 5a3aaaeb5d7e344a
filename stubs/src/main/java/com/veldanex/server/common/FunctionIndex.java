/* Stand-in for the maker's host program: the indexes of its menu functions. */
package com.veldanex.server.common;

public enum FunctionIndex {
	CARD_CHANGE_PWD(15);

	private final int index;

	FunctionIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}

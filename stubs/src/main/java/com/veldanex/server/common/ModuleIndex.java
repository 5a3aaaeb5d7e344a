/* Stand-in for the maker's host program: the indexes of its modules. */
package com.veldanex.server.common;

public enum ModuleIndex {
	CARD(6);

	private final int index;

	ModuleIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}

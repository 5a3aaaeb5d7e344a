/* Stand-in for the maker's host program: a plain data class of its core bundle. */
package com.veldanex.server.po;

public class FuncModule {
	private String id;
	private String name;
	private int index;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}

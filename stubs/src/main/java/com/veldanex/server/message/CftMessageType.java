/* Stand-in for the maker's host program: the types of its transaction messages. */
package com.veldanex.server.message;

public enum CftMessageType {
	CHARGE
}

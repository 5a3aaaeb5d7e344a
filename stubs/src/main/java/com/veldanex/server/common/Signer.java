/*
 * Stand-in for the maker's host program: its signature check of card files. The maker's key
 * can't be had and none is made, so it refuses every file.
 */
package com.veldanex.server.common;

public class Signer {

	private static final Signer INSTANCE = new Signer();

	public static Signer getInstance() {
		return INSTANCE;
	}

	public boolean verify(String digest, String signature) {
		return false;
	}
}

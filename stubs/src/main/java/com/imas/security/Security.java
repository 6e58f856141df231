package com.imas.security;

/**
 * STAND-IN for the vendor security library's facade (com.imas.security.Security), which can't be
 * had: encodes and decodes a string with the strategy it is given.
 */
public class Security {

	private final TrustNetStrategy strategy;

	public Security(TrustNetStrategy strategy) {
		this.strategy = strategy;
	}

	public String Encoding(String message) {
		return strategy.encode(message);
	}

	public String Decoding(String message) {
		return strategy.decode(message);
	}
}

/* Stand-in for the NU SDK configuration constants (com.zenlelor.nusdk.core): the store a build is for. */
package com.zenlelor.nusdk.core;

public class Config {
	public enum eMarket {
		Google,
	}
}

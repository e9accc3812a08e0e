/* Stand-in for the NU SDK core's error type (com.zenlelor.nusdk.core). */
package com.zenlelor.nusdk.core;

public class NuError {
}

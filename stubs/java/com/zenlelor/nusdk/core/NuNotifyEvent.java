/* Stand-in for the NU SDK core's notification base type (com.zenlelor.nusdk.core). */
package com.zenlelor.nusdk.core;

public class NuNotifyEvent {
}

/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting host, which no registry serves.
 * It only records the kits it is started with; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
	private static final List<Kit> sKits = Collections.synchronizedList(new ArrayList<Kit>());

	public static Fabric with(Context context, Kit... kits) {
		sKits.addAll(Arrays.asList(kits));
		return new Fabric();
	}

	public static List<Kit> getKits() {
		return sKits;
	}
}

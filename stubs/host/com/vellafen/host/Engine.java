/*
 * Stand-in for the native engine (libfmk) and the purchase bridge (libNwIAP): what the shadows
 * of the native methods of mainRenderer, IAPManager and NMALib share. Every call is recorded,
 * name and arguments in order, in one list; the values the engine returns are plain fields. The
 * stand-in does not play the game and calls nothing back.
 */
package com.vellafen.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class Engine {
    /** One call into the engine. toString gives name(arg, arg, ...). */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + args.stream().map(a -> a instanceof Object[] ? Arrays.toString((Object[]) a) : String.valueOf(a))
                    .collect(Collectors.joining(", ", "(", ")"));
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();

    public static int controllerMode = 0;
    public static int versionHasAds = 1;
    public static int isInLevelSelection = 0;
    public static int settingsLoaded = 1;
    /**
     * What the game does inside nativeRender, for a test or host that plays the engine's part:
     * the calls it makes back into Java during a frame. Nothing by default.
     */
    public static Runnable duringRender = null;

    private Engine() {
    }

    static void record(String name, Object... args) {
        synchronized (calls) {
            calls.add(new Call(name, args));
        }
    }

    /** Every call so far, in order. */
    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** The calls of one name, as name(args) strings, in order. */
    public static List<String> calls(String name) {
        return calls().stream().filter(c -> c.name.equals(name)).map(Call::toString).collect(Collectors.toList());
    }

    /** Forgets the calls and puts the returned values back to their defaults, as a new process. */
    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
        controllerMode = 0;
        versionHasAds = 1;
        isInLevelSelection = 0;
        settingsLoaded = 1;
        duringRender = null;
    }
}

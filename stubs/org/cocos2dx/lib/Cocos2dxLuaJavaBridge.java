/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge, which no registry serves. There is no Lua VM here:
 * it keeps what the Lua function of each id was last given, and which ids were released, so that a run
 * can read what Lua would get. Not the engine.
 */
package org.cocos2dx.lib;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Cocos2dxLuaJavaBridge {
    public static final Map<Integer, String> given = new ConcurrentHashMap<>();
    public static final Set<Integer> released = ConcurrentHashMap.newKeySet();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        // The engine runs the Lua function here; this stub only records the value.
        given.put(luaFunctionId, value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        released.add(luaFunctionId);
        return 0;
    }
}

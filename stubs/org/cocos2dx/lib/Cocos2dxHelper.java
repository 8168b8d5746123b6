/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper, which no registry serves: the engine's GL thread
 * is one worker thread that runs the queued work in order. Not the engine.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

    public static void runOnGLThread(Runnable runnable) {
        // Unlike the engine, which queues work to its GL view, this uses a plain worker thread.
        glThread.execute(runnable);
    }
}

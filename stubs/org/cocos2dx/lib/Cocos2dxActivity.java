/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which no registry serves: a plain Activity,
 * with no GL view, so that the game's activities can start. Not the engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void setEnableVirtualButton(boolean enableVirtualButton) {
        // the engine applies this to its GL view, which the stand-in has not
    }
}

/*
 * Subclass of the support library FileProvider that adds no behaviour.
 */
package org.cocos2dx.lua.thirdsdk;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
    //FileProvider 继承ContentProvider
}

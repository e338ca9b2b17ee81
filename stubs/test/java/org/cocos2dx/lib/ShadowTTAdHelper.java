// Stand-in for the engine's native library under Robolectric: receives TTAdHelper's
// nativeExecuteAdCallback and keeps each event, in order.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.TTAd.TTAdHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TTAdHelper.class)
public class ShadowTTAdHelper {
    public static final List<String> events = new ArrayList<>();

    @Implementation
    protected static void nativeExecuteAdCallback(String event) {
        events.add(event);
    }
}

package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.javascript.TTAd.TTAdHelper;
import org.cocos2dx.javascript.TTAd.TTAdManagerHolder;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts the ad SDK and builds the helper whose static methods the game's
 * scripts call.
 */
public class AppActivity extends Cocos2dxActivity {
    /** Kept here because the helper's handler holds it only weakly. */
    private TTAdHelper mTTAdHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTAdManagerHolder.init(this);
        mTTAdHelper = new TTAdHelper(this, this);
    }
}

/*
 * The game's activity. onCreate hands the engine's GlobalObject this activity, then sets up the
 * device facts, the preference and tracking managers and the command bridge, so the game script's
 * commands can run. Pause, resume and destroy are passed on to the SDK. setOffsetY keeps the
 * edit-box offset that the script's setEditBoxOffsetY gives, in view pixels.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.lib.GlobalObject;
import com.manager.log.PerfenceTools;
import com.manager.log.TrackManager;

import googlepay.FentezoApiFactory;

public class AppActivity extends Activity {
    public int offsetY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalObject.init(this, this);
        ClientInfo.getInstance();
        ClientInfo.init(this);
        PerfenceTools.getInstance().init(this);
        TrackManager.getInstance().init(this);
        NativeBridge.getInstance().init(this);
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FentezoApiFactory.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FentezoApiFactory.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        FentezoApiFactory.getInstance().destroy();
        super.onDestroy();
    }
}

/*
 * Provides a quick-settings tile that shows the add icon in the inactive state and opens
 * StampAdderActivity when tapped.
 */
package com.yl.fadr.datestamp.Service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.lixin.lefa_c071.R;
import com.yl.fadr.datestamp.StampAdderActivity;

@TargetApi(Build.VERSION_CODES.N)
public class QSTile extends TileService{

    @Override
    public void onClick() {
        Intent intent = new Intent(this, StampAdderActivity.class);
        // The new-task flag is needed because the activity is started from a service context
        // rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onStartListening() {
        // The icon and state are reapplied each time the tile becomes visible.
        Tile tile = getQsTile();
        tile.setIcon(Icon.createWithResource(this,R.drawable.ic_fab_add));
        tile.setState(Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public void onTileAdded(){
        Tile tile = getQsTile();
        tile.setState(Tile.STATE_INACTIVE);
        tile.updateTile();
    }
}

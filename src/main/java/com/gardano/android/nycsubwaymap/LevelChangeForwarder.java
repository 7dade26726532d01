/*
 * Adapts IntCallback to the owning map's onLevelChanged and keeps a reference to that map for as
 * long as the forwarder lives.
 */
package com.gardano.android.nycsubwaymap;

/**
 * Forwards index changes to NYCSubwayMap.
 */
final class LevelChangeForwarder implements IntCallback {
    private NYCSubwayMap owner;
    
    LevelChangeForwarder(NYCSubwayMap owner) {
        this.owner = owner;
    }
    
    /**
     * Passes the level to onLevelChanged on the owning map.
     */
    @Override
    public final void onIndexChanged(int level) {
        owner.onLevelChanged(level);
    }
}

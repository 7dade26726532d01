/*
 * Same shape as the level-change forwarder but calls onLevelSelected, so the map can tell the two
 * callbacks apart.
 */
package com.gardano.android.nycsubwaymap;

/**
 * Forwards index changes to NYCSubwayMap.
 */
final class LevelSelectForwarder implements IntCallback {
    private NYCSubwayMap owner;
    
    LevelSelectForwarder(NYCSubwayMap owner) {
        this.owner = owner;
    }
    
    /**
     * Passes the level to onLevelSelected on the owning map.
     */
    @Override
    public final void onIndexChanged(int level) {
        owner.onLevelSelected(level);
    }
}

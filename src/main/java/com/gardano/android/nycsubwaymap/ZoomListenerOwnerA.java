package com.gardano.android.nycsubwaymap;

/**
 * Forwards index changes to NYCSubwayMap.
 */
final class ZoomListenerOwnerA implements IntCallback {
    private NYCSubwayMap owner;
    
    ZoomListenerOwnerA(NYCSubwayMap inst) {
        owner = inst;
    }
    
    /**
     * Passes the level to onLevelChanged on the owning map.
     */
    @Override
    public final void onIndexChanged(int level) {
        owner.onLevelChanged(level);
    }
}

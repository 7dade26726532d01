/*
 * Records one navigation page: the intent that launches it and the key under which the group's
 * local activity manager runs it. getView starts the activity under that key, getActivity looks it
 * up by the same key, and destroy ends it and draws a new key, so a later getView builds a fresh
 * instance from the stored intent.
 */
package com.gardano.android.dbuilibrary.widget.dbnavigation;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import java.util.Random;

final class NavigationEntry {

	private Intent intent;
    private String activityId;
    private DBNavigationActivityGroup group;

    public NavigationEntry(DBNavigationActivityGroup group, Intent i){
    	this.group = group;
    	this.activityId = NavigationEntry.generateId();
    	this.intent = i;
    }
    private static String generateId(){
    	Random gen = new Random();
    	return ("DB_NAV_ACTIVITY_ID_"+System.currentTimeMillis() + "_" + gen.nextInt());
    }
    
    public final Intent getIntent(){
    	return this.intent;
    }
    
    /**
     * Starts the activity under activityId. getActivity returns null before this and after
     * destroy.
     */
    public final View getView() {
    	Window window = group.getLocalActivityManager().startActivity(this.activityId, this.intent);
    	return window.getDecorView();
    }
    
    public final DBNavigationActivity getActivity() {
    	return (DBNavigationActivity)(group.getLocalActivityManager().getActivity(this.activityId));
    }

    public final void destroy(){
    	group.getLocalActivityManager().destroyActivity(this.activityId, true);
    	this.activityId = NavigationEntry.generateId();
    }
    
    /**
     * Call only while the activity runs, since it is read through getActivity; a null intent from
     * it keeps the stored one, so the entry can still be restarted.
     */
    public final void refreshIntent() {

    	// Take the activity's current intent if it provides one
    	Intent i = getActivity().getCurrentIntent();
    	if (i != null) this.intent = i;
    }
}

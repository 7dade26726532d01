package com.gardano.matemate.bundle;

/**
 * This interface marks a class as a task
 * 
 * 
 */
public interface TaskMarker {

}

/*
 * Holds one predicted arrival: the route, headsign, direction flag and seconds to arrival,
 * measured from the timestamp in seconds that NextTrainTask gives to every train in one reply.
 */
package com.gardano.matemate.bundle;

/**
 * A train arrival time at a station
 * 
 */
public final class TrainTime {
	private int north;
	private String routeId;
	private String headsign;
	private int secondsToArrival;
	private long timestamp;
	
	TrainTime(long timestamp, String routeId, String headsign, int north, int  secondsToArrival) {
		this.routeId = routeId;
		this.north = north;
		this.headsign = headsign;
		this.secondsToArrival = secondsToArrival;
		this.timestamp = timestamp;
	}
	
	public final int getSecondsToArrival() {
		return secondsToArrival;
	}
	
	public final String getRouteId() {
		return routeId;
	}
	
	public final String getHeadsign() {
		return headsign;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}
}

package com.gardano.matemate.host;

import com.gardano.matemate.service.DataManagerService;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * A device for the app to run on, with the app's servers reachable: the host prepared, the stub
 * server running, and DataManagerService ready to be bound.
 */
public final class AppHost extends ExternalResource {

	public StubServer server;
	public DataManagerService dataManager;

	@Override
	protected void before() throws Throwable {
		Host.prepare();
		server = StubServer.start();
		dataManager = Host.createDataManager();
	}

	@Override
	protected void after() {
		server.stop();
	}
}

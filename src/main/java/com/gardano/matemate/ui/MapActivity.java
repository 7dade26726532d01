/*
 * Shows one stored map, chosen by the alias in the launching intent, inside a root view hosted by
 * a parent screen. onCreate reads the alias and an optional target point, inflates the layout,
 * subscribes to application messages and then calls loadMap. loadMap reads the map record and its
 * download record and takes one of three paths: it requests a download and shows progress, it
 * offers a one-time update dialog, or it builds the MapView and restores zoom and scroll. Download
 * messages for this alias update the progress view, and message 6 runs loadMap again. onDestroy
 * saves the view position and unsubscribes.
 */
package com.gardano.matemate.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gardano.android.dbuilibrary.view.app.DBSimpleSubordinateActivity;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.MessageHandler;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.database.entities.Map;
import com.gardano.matemate.database.entities.MapType;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.ui.view.DownloadView;
import com.gardano.matemate.ui.view.MapView;
import com.gardano.matemate.ui.view.maps.MapFeature;
import com.gardano.matemate.ui.view.maps.transit.TransitStationHandler;

public class MapActivity
		extends DBSimpleSubordinateActivity
		implements MessageHandler
{
	/**
	 * Type record of the loaded map, looked up by primary key each time loadMap finds both
	 * records.
	 */
	private MapType systemMap;
	private String alias;
	private Application application;
	private DownloadView downloadView;
	/**
	 * Download record for the alias; its downloaded and available version numbers decide which
	 * branch loadMap takes.
	 */
	Download serviceStatus;
	private ViewGroup rootView;
	private MapView mapView;
	private MapFeature mapOverlay;
	/**
	 * Map record for the alias; stays null until loadMap finds one, and withIntent and
	 * getServiceAlert read it.
	 */
	private Map serviceAlert;
	/**
	 * Target point from the MAP_X and MAP_Y extras, 0 when the extra is absent.
	 */
	private int pointX;
	private int pointY;
	/**
	 * Limits the update dialog to one showing per activity instance, because loadMap can run again
	 * on every message 6.
	 */
	private boolean updatePromptShown;

	/**
	 * Dialog id 1006 is the map update prompt, with Cancel handled by MapActionListener and OK by
	 * MapResetListener; any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog;
		if (id == 1006)
		{
			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(R.string.map_update_title);
			alertBuilder.setMessage(R.string.map_update_message);
			alertBuilder.setNegativeButton(getString(R.string.button_cancel), new MapActionListener(this));
			alertBuilder.setPositiveButton(getString(R.string.button_ok), new MapResetListener(this));

			dialog = alertBuilder.create();

		}
		else
		{
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Does nothing when the alias is null or either record is missing. For example, downloaded
	 * version 0 always downloads, and a neighborhood_map on a network at version 3 with 4
	 * available downloads again without a prompt.
	 */
	final void loadMap()
	{
		if (alias != null)
		{
			serviceAlert = Map.findByAlias(application.getMasterHelper(), alias);
			serviceStatus = Download.findByAlias(application.getDownloadHelper(), alias);

			if (serviceAlert != null && serviceStatus != null)
			{
				systemMap = MapType.findByPk(application.getMasterHelper(), serviceAlert.getMapTypePk());

				final boolean networkConnected = application.isNetworkConnected();
				final boolean neighborhoodMap = systemMap.getAlias().equals("neighborhood_map");

				// Download when nothing is stored yet, or when a newer neighborhood map can be fetched
				final boolean needsDownload = (serviceStatus.getDownloadedVersionNumber() == 0) || (
						(neighborhoodMap && networkConnected &&
								(serviceStatus.getAvailableVersionNumber() != serviceStatus.getDownloadedVersionNumber())
						));

				if (needsDownload)
				{
					// The view is built only while mapView is null, so dropping it here makes the
					// loadMap run after the download build a new view from the new data.
					if (mapView != null)
					{
						rootView.removeView(mapView);
						mapView = null;
					}

					downloadView.setVisibility(View.VISIBLE);
					Application.getInstance().requestDownload(alias);
				}
				else if (serviceStatus.getDownloadedVersionNumber() != serviceStatus.getAvailableVersionNumber() &&
						!updatePromptShown && networkConnected)
				{
					updatePromptShown = true;
					showDialog(1006);
				}
				else
				{

					downloadView.setVisibility(View.GONE);

					AppLog.verbose("MapActivity", "Creating map view");
					// A view that already exists is only made visible again, so zoom and position
					// are restored only when it is first built.
					if (mapView == null)
					{
						try
						{
							mapView = new MapView(application, serviceAlert.getAlias());

							// The saved zoom for this alias, or the view's current scale when none
							// was saved.
							float initialScale = PreferenceHelper.getZoomLevel(application, alias, mapView.getScale());
							Point point = PreferenceHelper.getMapPosition(application, alias);

							// The MAP_X/MAP_Y target wins over the saved position only when both
							// are nonzero. The map then zooms to maximum and, once laid out (it has
							// no size before), centres on it. For example, with pointX 800 and a
							// width of 480, the scroll x is 800 - 240 = 560.
							if (pointX != 0 && pointY != 0)
							{
								initialScale = mapView.getMaxScale();
								final MapView centred = mapView;
								centred.post(new Runnable() {
									public void run() { centred.scrollTo(pointX - centred.getWidth() / 2, pointY - centred.getHeight() / 2); }
								});
							}
							if (initialScale != mapView.getScale())
							{
								mapView.setTouching(false);
								mapView.setScale(initialScale, false);
							}
							// The saved position is applied at once, while the posted centring
							// runs later, so a MAP_X/MAP_Y target ends up overriding it.
							if (point.x != 0 || point.y != 0)
							{
								mapView.scrollTo(point.x, point.y);
							}
						}
						catch (Exception e)
						{
							AppLog.errorWithThrowable("MapActivity", "Failed to init map, must be invalid", e);
							RootActivity.getInstance().handleCorruptMap(serviceAlert);
							return;
						}

						rootView.addView(mapView);

						mapOverlay = null;
						MapType systemType = MapType.findByPk(application.getMasterHelper(), serviceAlert.getMapTypePk());
						// Only gtfs_map and neighborhood_map types get the station overlay; every
						// other type has no overlay.
						if (systemType.getAlias().equals("gtfs_map") ||
								systemType.getAlias().equals("neighborhood_map"))
						{
							mapOverlay = new TransitStationHandler();
						}

						if (mapOverlay != null)
						{
							// The overlay is released again in onDestroy.
							mapOverlay.setup(this, mapView);
						}
					}
					else
					{
						mapView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}


	/**
	 * cloneFilter keeps only the action, data, type, component and categories, so the caller's
	 * extras are dropped before the map alias is added.
	 */
	@Override
	public final Intent withIntent(final Intent intent)
	{
		Intent improvedIntent = intent.cloneFilter();

		if (serviceAlert != null)
		{
			improvedIntent.putExtra("com.gardano.matemate.MAP_ALIAS", serviceAlert.getAlias());
		}
		return improvedIntent;
	}

	/**
	 * Clears every hosted local activity before starting the new one under id. It returns the new
	 * window's decor view, or null when the start fails; a failure to clear is only logged.
	 */
	public final View startSubActivity(final String id, final Intent intent)
	{
		LocalActivityManager theManager = getLocalActivityManager();

		try
		{
			theManager.removeAllActivities();
		}
		catch (Exception e)
		{
			AppLog.verbose("MapActivity", "Failed to stop: " + id);
		}

		View rView = null;
		if (theManager == null)
		{
			AppLog.logError("MapActivity", "Activity manager is null");
		}
		else
		{
			Window window = theManager.startActivity(id, intent);
			if (window == null)
			{
				AppLog.logError("MapActivity", "Failed to start sub activity");
			}
			else
			{
				rView = window.getDecorView();
			}
		}


		return rView;
	}

	public final ViewGroup getRootView()
	{
		return rootView;
	}


	/**
	 * The alias, target point and both views must be set before loadMap at the end. The listener
	 * is registered first so that download messages for this map reach onMessage.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{

		final Intent intent = getIntent();
		application = (Application) getApplication();

		alias = intent.getStringExtra("com.gardano.matemate.MAP_ALIAS");
		pointX = intent.getIntExtra("com.gardano.matemate.MAP_X", 0);
		pointY = intent.getIntExtra("com.gardano.matemate.MAP_Y", 0);

		setContentView(R.layout.map_layout);
		downloadView = (DownloadView) findViewById(R.id.map_download);
		rootView = (ViewGroup) findViewById(R.id.map_root);

		Application.getInstance().addListener(this);

		super.onCreate(savedInstanceState);

		loadMap();
	}

	/**
	 * Saves scroll position and scale under the alias, and loadMap reads them back the next time
	 * the view is built.
	 */
	@Override
	protected void onDestroy()
	{
		if (mapView != null)
		{
			final Point scrollPos = mapView.getScrollPosition();
			PreferenceHelper.saveMapPosition(application, alias, scrollPos.x, scrollPos.y, mapView.getScale());
		}

		if (mapOverlay != null)
		{
			mapOverlay.release();
		}

		Application.getInstance().removeListener(this);

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		AppLog.verbose("MapActivity", "Keyup");
		return RootActivity.getInstance().onKeyUp(keyCode, event);
	}

	/**
	 * Handles only messages whose "alias" matches this map, ignoring case. What 5 sets progress
	 * from arg2 plus an optional message, and what 6 runs loadMap again.
	 */
	@Override
	public final void onMessage(final android.os.Message msg)
	{
		final Bundle data = msg.getData();
		if (data != null)
		{
			final String id = data.getString("alias");


			if (id != null && id.equalsIgnoreCase(serviceAlert.getAlias()))
			{
				switch (msg.what)
				{
					case 5:
						if (downloadView != null)
						{
							downloadView.setProgress(msg.arg2);
							final String message = data.getString("message");
							if (message != null)
							{
								downloadView.setMessage(message);
							}
						}
						break;
					case 6:
						loadMap();
						break;
					default:
						break;
				}
			}
		}

	}

	public final Map getServiceAlert()
	{
		return serviceAlert;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true only when an overlay exists and consumes the back key itself.
	 */
	@Override
	public final boolean onBackKey()
	{
		AppLog.verbose("MapActivity", "Back button pressed");

		return mapOverlay != null && mapOverlay.onBackPressed();

	}

	/**
	 * Only logs and does not call the superclass, so the system back action does not finish this
	 * activity.
	 */
	@Override
	public void onBackPressed()
	{
		AppLog.verbose("MapActivity", "Map back pressed");
	}


}

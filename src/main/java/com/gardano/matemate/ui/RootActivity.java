/*
 * Hosts the main screen: a splash and tutorial overlay, a tab bar, and a content frame where views
 * of subordinate activity records are swapped in and out. onCreate paints the splash from asset
 * images, registers a connectivity receiver and stores itself in a static instance that other
 * activities use to forward key events. Each onPostResume shows the welcome dialog, or checks
 * storage and then calls loadMainContent, which registers with the Application and either
 * initializes at once or waits for message 11. Message 14 reports the bundle update result, and on
 * success loadTabs removes the splash and tutorial and builds the tabs once. Error dialogs get
 * their text from the shared dialogTitle and errorMessage fields in onPrepareDialog.
 */
package com.gardano.matemate.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.gardano.android.dbuilibrary.view.app.DBMasterActivity;
import com.gardano.android.dbuilibrary.view.app.DBSubordinateActivityRecord;
import com.gardano.android.dbuilibrary.view.app.navigation.DBNavigationController;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.files.AssetUtils;
import com.gardano.file.FileUtils;
import com.gardano.matemate.Application;
import com.gardano.matemate.MessageHandler;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.database.MasterDatabaseHelper;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.service.DataManagerServiceBroadcastReciever;
import com.gardano.matemate.service.UpdatesService;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.storage.StorageException;
import com.gardano.matemate.storage.StorageHelper;
import com.gardano.matemate.ui.view.PageListener;
import com.gardano.matemate.ui.view.TabBar;
import com.gardano.matemate.ui.view.TabBarItem;
import com.gardano.matemate.ui.view.TutorialView;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Root activity that hosts the tab bar and the subordinate activities
 */
public class RootActivity
	extends DBMasterActivity
	implements MessageHandler
	, PageListener
{

	/**
	 * Assigned in onCreate and not cleared here, so it is null until the first onCreate; the alert
	 * activities call onKeyUp through it.
	 */
	private static RootActivity instance;
	public static final RootActivity getInstance()
	{
		return instance;
	}

	private boolean firstRun = true;

	/**
	 * Lets the success branch of initialize (database reset and the delayed finish runnable) run
	 * at most once per instance, even though loadMainContent runs on every resume.
	 */
	private boolean initialized;

	/**
	 * Root layout
	 */
	private ViewGroup rootView;

	/**
	 * Static flag for whether the tutorial is shown
	 */
	static boolean tutorialShown = false;


	/**
	 * Current view
	 */
	private View currentView;

	/**
	 * Main tab bar control
	 */
	private TabBar tabBar;

	/**
	 * Error display message
	 */
	private String errorMessage;

	/**
	 * Error dialog title
	 */
	private String dialogTitle;

	/**
	 * Broadcast reciever listening for connection changes
	 */
	private DataManagerServiceBroadcastReciever dataReceiver;

	/**
	 * Splash screen view
	 */
	private View splashView;

	/**
	 * Tutorial view
	 */
	private TutorialView tutorialView;

	/**
	 * Whether the tutorial has finished
	 */
	boolean tutorialDone;

	/**
	 * Whether the main page content is prepared yet
	 */
	boolean contentReady;

	/**
	 * Whether the tabs have been loaded
	 */
	private boolean tabsLoaded;

	/**
	 * Root content layout
	 */
	private FrameLayout rootContent;

	/**
	 * Map of storage path options
	 */
	Map<String, String> storageOptions;

	Runnable retryRunnable = new RootRefreshRunnable(this);

	/**
	 * Run when a bundle update did not succeed
	 */
	private Runnable resetRunnable = new BundleUpdateErrorRunnable(this);

	Runnable startRunnable = new RootInitRunnable(this);

	/**
	 * Complete final initalization
	 */
	private Runnable finishInitRunnable = new StartupCheckRunnable(this);

	/**
	 * Set in onCreate from getApplication(); most methods here dereference it, so they must not
	 * run before onCreate.
	 */
	Application application;

	/**
	 * Progress dialog
	 */
	private ProgressDialog progressDialog;

	/**
	 * Whether the activity was launched from a service notification
	 */
	private boolean fromServiceNotif;

	/**
	 * Current displayed activity information record
	 */
	private DBSubordinateActivityRecord currentRecord;

	/**
	 * rootView is null-checked because it is only assigned in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		AppLog.verbose("RootActivity","Config Change");
		if(rootView != null)
			rootView.invalidate();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The static instance is published before anything else, so activities forwarding keys can
		// reach this one as soon as it is being created.
		instance = this;
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Defaults to false. The field copy is consumed once by updateTabs, which then clears it.
		final boolean fromServiceNotif = getIntent().getBooleanExtra("com.gardano.matemate.EXTRA_SERVICE_NOTIF", false);

		this.fromServiceNotif = fromServiceNotif;
		tutorialView = (TutorialView) findViewById(R.id.tutorial);
		rootView = (ViewGroup) findViewById(R.id.root_view);
		splashView = findViewById(R.id.splash_wrapper);
		application = (Application) getApplication();

		PreferenceHelper.setNoService(application, false);

		ImageView logo = (ImageView) findViewById(R.id.logo);

		// The three splash images are decoded from raw asset bytes; the background is wrapped in a
		// BitmapDrawable and used as the splash wrapper's background.
		byte[] bitmapData = AssetUtils.readAssetBytes(this, "system/splash_logo.png");
		logo.setImageBitmap(BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length));

		logo = (ImageView) findViewById(R.id.footer_logo);
		bitmapData = AssetUtils.readAssetBytes(this, "system/splash_footer.png");
		logo.setImageBitmap(BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length));

		bitmapData = AssetUtils.readAssetBytes(this, "system/splash_bg.png");
		splashView.setBackgroundDrawable(new BitmapDrawable(
			BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length)));

		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears any notification posted with id 1002 when this screen is created.
		notificationManager.cancel(1002);

		final String buildString = getString(R.string.build_number);
		final String visString = getString(R.string.build_visible);
		// Only the exact string "true" makes the build visible.
		final boolean isVis = visString != null && visString.equals("true");


			// The build toast needs a non-empty build_number that parses to a positive integer,
			// plus build_visible "true": "42" with "true" shows it, "0" never does. A non-numeric
			// build_number throws NumberFormatException out of onCreate.
			if (buildString != null && buildString.length() > 0)
			{
				final boolean isBuildVisible = Integer.parseInt(buildString) > 0 && isVis;
				if (isBuildVisible)
					Toast.makeText(this, getString(R.string.build_number_format, buildString), Toast.LENGTH_LONG).show();
			}

		dataReceiver = new DataManagerServiceBroadcastReciever();
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(dataReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		UpdatesService.scheduleNotificationCheck(this);

	}


	@Override
	public final DBSubordinateActivityRecord getCurrentRecord()
	{
		return currentRecord;
	}

	@Override
	public final void onMessage(Message msg)
	{
		// Receives messages through the Application listener added in loadMainContent. Other what
		// values are ignored.
		switch (msg.what)
		{
			case 11:
				// Message 11: arg1 equal to 1 means success; on failure the Bundle's "message"
				// string becomes the error dialog text.
				final boolean success = msg.arg1 == 1;
				initialize(success, msg.getData().getString("message"));
				break;

			// Message 14: dismisses the progress dialog opened by showUpdateProgress, then loads
			// the tabs when arg1 is 1 or posts resetRunnable otherwise.
			case 14:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				if (msg.arg1 == 1)
				{
					loadTabs();
				}
				else
				{
					postRunnable(resetRunnable);
				}
				break;
		}
	}


	/**
	 * Shows the view of the given activity record
	 *
	 * @param record the activity record to show
	 */
	@Override
	public final void showActivityRecord(final DBSubordinateActivityRecord record)
	{
		// Null records, records without an intent, and the record already shown are ignored, so
		// pause and stop are never called on the record being displayed.
		if (record == null || record.getIntent() == null || record == currentRecord)
			return;

		if (currentRecord != null)
			currentRecord.pause(this);

		// The new view is added before the old one is removed, so the old record is paused before
		// the swap and stopped after it.
		final View newView = record.getView(this);

		if (newView != null)
		{
			try
			{
				// addView throws for a view that already has a parent, so the view is detached
				// from rootContent first.
				if (newView.getParent() != null)
					rootContent.removeView(newView);
				rootContent.addView(newView);
			}
			catch (Exception ex)
			{
				// A failed add is only logged; the record still becomes current.
				AppLog.errorWithThrowable("RootActivity", "Failed to add activity", ex);
			}
		}

		removeCurrentView();
		currentView = newView;
		if (currentRecord != null)
			currentRecord.stop(this);
		currentRecord = record;
	}




	/**
	 * Checks that a storage path is selected and usable
	 */
	public final boolean checkStorage()
	{

		final String storagePath = PreferenceHelper.getStoragePath(application);
		boolean pathSelected = false;
		// A null, empty or whitespace-only path counts as unselected and opens the path chooser,
		// dialog 1008.
		if (storagePath != null && storagePath.trim().length() != 0)
		{
			try
			{
				// When the storage is valid but the database is not installed, a StorageException
				// is thrown so it takes the same error path. If isCurrentStorageValid returns
				// false without throwing, the path still counts as selected.
				if (StorageHelper.isCurrentStorageValid(application))
				{
					if (!MasterDatabaseHelper.isDatabaseInstalled(application))
						throw new StorageException(getString(R.string.error_database_missing));
				}
				pathSelected = true;
			}
			catch (StorageException ex)
			{
				dialogTitle = getString(R.string.storage_error_title);
				errorMessage = ex.getMessage();
				// Dialog 1000 reads both fields in onPrepareDialog, so they are set before
				// showDialog.
				showDialog(1000);
			}
		}
		else
		{
			showDialog(1008);
		}

		// False makes onPostResume skip loadMainContent on this resume.
		return pathSelected;
	}

	/**
	 * Handle when a tutorial has finished
	 */
	@Override
	public final void onTutorialFinished()
	{
		tutorialDone = true;
		// Startup finishes now unless the tutorial is showing and content is not yet ready; in
		// that case initialize's delayed finish runnable is the remaining path.
		if (!tutorialShown || contentReady)
			finishInitRunnable.run();
	}

	/**
	 * Remove the current content view
	 */
	private void removeCurrentView()
	{
		if (currentView != null)
			rootContent.removeView(currentView);

		currentView = null;
	}

	final void loadMainContent()
	{

		// Runs on every onPostResume that passes the storage check.
		application.setServiceBound(true);
		application.addListener(this);
		// rootContent and tabBar are looked up here, not in onCreate, so showActivityRecord,
		// updateTabs and loadTabs depend on this having run.
		rootContent = (FrameLayout) findViewById(R.id.root_content);
		tabBar = (TabBar) findViewById(R.id.tab_bar);

		// A true result initializes immediately. Otherwise initialize waits for message 11 in
		// onMessage.
		final boolean isReady = application.initialize(null, false);
		if (isReady)
		{
			contentReady = true;
			initialize(true, null);
		}
		else
		{
			// While the tutorial shows, this activity listens to its pages so onTutorialFinished
			// can complete startup. Otherwise the local tutorial_extra view, which shadows the
			// field, is made visible and contentReady is set.
			if (tutorialShown && tutorialView != null)
			{
				tutorialView.setPageListener(this);
			}
			else
			{
				final View tutorialView = findViewById(R.id.tutorial_extra);
				tutorialView.setVisibility(View.VISIBLE);
				contentReady = true;
			}
		}

	}

	/**
	 * Selects the starting tab, the alerts tab when launched from a service notification
	 */
	private void updateTabs()
	{

		// Starts from the saved index. A notification launch replaces it with the position of the
		// first tab whose definition id is 3: tab ids 1, 3, 5 give index 1. With no such tab the
		// saved index stays.
		int selectedIndex = PreferenceHelper.getTabBarSelectedIndex(application);

		if (fromServiceNotif)
		{
			int index = 0;
			for (TabBarItem item : tabBar.getItems())
			{
				if (item.getTabDefinition().getId() == 3)
				{
					selectedIndex = index;
					break;
				}
				index++;
			}
			// Cleared so later calls, such as the one from handleCorruptMap, use the saved index.
			fromServiceNotif = false;
		}

		tabBar.selectTab(selectedIndex);
		// The tab bar collapses when the selected tab has no content.
		if (!tabBar.getSelectedItem().hasContent())
		{
			tabBar.setExpanded(false);
		}

	}


	/**
	 * Initialize the application
	 *
	 * @param success whether initialization was a success
	 * @param message any status message
	 */
	private void initialize(final boolean success, final String message)
	{
		if ( initialized )
			return;
		// A failure shows dialog 1002 and leaves initialized false, so a later successful call can
		// still complete.
		if (!success)
		{
			final Resources res = getResources();
			dialogTitle = res.getString(R.string.error_failed_init_title);
			errorMessage = message;
			showDialog(1002);
		}
		else
		{
			application.resetDatabases();
			PreferenceHelper.clearCachedPreferences();
			// new Handler() binds to the calling thread's Looper, so this must run on a looper
			// thread. The finish runnable fires 1000 ms later.
			new Handler().postDelayed(finishInitRunnable, 1000);
			initialized = true;
		}
	}

	@Override
	protected final void removeRecordViews()
	{
		// Pause and stop run only while the record still has an activity. The view is removed and
		// the record released either way, but currentRecord keeps its reference.
		if (currentRecord != null)
		{
			if (currentRecord.getActivity(this) != null)
			{
				currentRecord.pause(this);
				currentRecord.stop(this);
			}
			removeCurrentView();
			currentRecord.release();
		}
	}

	/**
	 * Keep the main activity alive
	 *
	 * @param keyCode int 4 - BACK
	 * @param msg KeyEvent
	 * @return boolean - Whether stopping the activity is possible at this point,
	 * or has been handled
	 */
	@Override
	public boolean onKeyUp(int keyCode, final KeyEvent msg)
	{
		// Menu expands the tab bar. Back first pops a navigation controller holding more than one
		// activity, then lets a MapActivity consume it, then asks the tab bar to go back, and
		// finishes only when none of these handles it.
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			tabBar.setExpanded(true);
			returnValue = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			AppLog.verbose("RootActivity", "Back pressed");

			// Navigate Back until there are no more activities to back up to,
			// only then is the activity terminating
			final Activity activeActivity = getCurrentActivity();
			if (activeActivity != null && activeActivity instanceof DBNavigationController)
			{
				final DBNavigationController navController = (DBNavigationController) activeActivity;
				final int activityCount = navController.getActivityCount();
				if (activityCount > 1)
				{
					navController.getCurrentActivity().finish();
					return true;
				}
			}
			else if (activeActivity instanceof MapActivity && ((MapActivity) activeActivity).onBackKey())
				return true;

			// tabBar is null until loadMainContent runs, so Back before then finishes the
			// activity.
			if (tabBar == null || !tabBar.goBack())
				finish();
			returnValue = true;
		}
		return returnValue;

	}

	/**
	 * Back is handled in onKeyUp
	 */
	@Override
	public void onBackPressed(){}




	@Override
	protected final ViewGroup getRootView()
	{
		return rootView;
	}

	/**
	 * Store the tab bar state
	 */
	@Override
	protected void onPause()
	{

		// setActive(true) here, in onStop and in onDestroy; onPostResume sets it back to false.
		application.setActive(true);
		if (tabBar != null)
		{
			// Saved only once tabBar exists. loadTabs restores the order, and updateTabs restores
			// the index.
			PreferenceHelper.setTabBarSelectedIndex(application, tabBar.getSelectedIndex());
			PreferenceHelper.saveTabBarOrder(application, tabBar);
		}

		super.onPause();
	}

	/**
	 * Load the content, after the state is restored
	 */
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		application.setActive(false);

		// Until the welcome has been shown, only dialog 1009 opens and no content loads on this
		// resume.
		if (!PreferenceHelper.isWelcomeShown(application))
		{
			showDialog(1009);
		}
		else if (checkStorage())
		{
			loadMainContent();
		}
	}


	/**
	 * Fill in the title and message of the error dialogs
	 *
	 * @param id Dialog ID
	 * @param dialog to show
	 */
	@Override            
	protected void onPrepareDialog(int id, Dialog dialog)
	{

		// The framework builds each dialog once and reuses it, so the text is set on every show.
		// That is why onCreateDialog gives these dialogs a single-space title and message: an
		// AlertDialog created without them has no title or message view to update later.
		if (id == 1000 || id == 1001 || id == 1002 || id == 1004)
		{
			final AlertDialog errorDialog = (AlertDialog) dialog;
			errorDialog.setMessage(errorMessage);
			errorDialog.setTitle(dialogTitle);
		}
		else if (id == 1005)
		{
			// The shared ProgressDialog is made indeterminate again each time it is shown.
			progressDialog.setIndeterminate(true); 
			super.onPrepareDialog(id, dialog);
		}else
			super.onPrepareDialog(id, dialog);

	}

	/**
	 * Release the receiver and end the analytics session
	 */
	@Override
	protected void onDestroy()
	{
		application.setActive(true);
		// Unregisters the receiver from onCreate and marks the service unbound.
		unregisterReceiver(dataReceiver);
		application.setServiceBound(false);

		com.a.a.e.a(this);
		AppLog.logError("RootActivity", "Destroying activity");
		super.onDestroy();
	}


	/**
	 * Handles the start, used for flurry
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		com.a.a.e.a(this, getString(R.string.flurry_key));
	}

	/**
	 * Handles the onstop, used for flurry
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		application.setActive(true);
		AppLog.logError("RootActivity", "Stop activity");
		com.a.a.e.a(this);
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{

		Dialog dialog = null;
		// The welcome dialog cannot be cancelled, so one of its buttons must be pressed. The
		// tracking button is added only when next_train_enabled equals "true".
		if (id == 1009)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.welcome_message);
			builder.setCancelable(false);
			final String enabledVal = application.getString(R.string.next_train_enabled);
			if (enabledVal.equals("true"))
			{
				com.a.a.e.a("Tracking Enabled");
				builder.setNegativeButton(R.string.button_next_train_on, new EnableSubwayTrackingListener(this));
			}

			builder.setPositiveButton(getString(R.string.button_no_to_next_train), new ClearDataConfirmListener(this));
			dialog = builder.create();
		}

		else if (id == 1000)
		{
			//Storage path is selected, but not valid
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(" ");
			builder.setMessage(" ");
			builder.setNegativeButton(getString(R.string.button_reset), new KillProcessConfirmListener(this));
			builder.setPositiveButton(getString(R.string.button_try_again), new DelayedRestartListener(this));
			dialog = builder.create();
		}

		else if (id == 1001)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(" ");
			builder.setMessage(" ");
			builder.setPositiveButton(getString(R.string.button_retry), new DismissOnlyListener(this));
			dialog = builder.create();
		}

		else if (id == 1002)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(" ");
			builder.setMessage(" ");
			builder.setPositiveButton(getString(R.string.button_retry), new DismissAndRefreshListener(this));
			dialog = builder.create();
		}

		else if (id == 1003)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.bundle_update_title);
			builder.setMessage(R.string.bundle_update_message);
			builder.setNegativeButton(getString(R.string.button_cancel), new DismissAndInitListener(this));
			builder.setPositiveButton(getString(R.string.button_ok), new DismissAndApplyPathListener(this));
			dialog = builder.create();
		}

		else if (id == 1004)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(" ");
			builder.setMessage(" ");
			builder.setNegativeButton(getString(R.string.button_cancel), new DismissAndStartListener(this));
			builder.setPositiveButton(getString(R.string.button_try_again), new DismissAndSelectPathListener(this));
			dialog = builder.create();
		}

		else if (id == 1005)
		{
			// Kept in a field so message 14 in onMessage can dismiss it.
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(this, 0);
				progressDialog.setIndeterminate(true);
				progressDialog.setTitle(R.string.bundle_update_title);
				progressDialog.setMessage(getString(R.string.bundle_updating));
			}
			dialog = progressDialog;
		}

		else if (id == 1008)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.storage_choose_title);

			try
			{
				// The map is stored in storageOptions. Its values become the list items in the
				// map's iteration order.
				storageOptions = StorageHelper.getStorageOptions(application);
				try
				{
					final Collection values = storageOptions.values();

					String[] paths = new String[values.size()];

					values.toArray(paths);

					builder.setItems(paths, new StoragePathSelectListener(this));
				}
				catch (Exception ex)
				{
					AppLog.errorWithThrowable("RootActivity", "Failed to get storage options", ex);
				}
			}
			catch (Exception ex)
			{
				try
				{
					builder.setMessage(ex.getMessage());
					builder.setPositiveButton(R.string.button_ok, new ExitAppListener(this));
					// If the options cannot be read, a dialog showing the exception message with a
					// single OK button is returned early.
					return builder.create();
				}
				catch (Exception ise)
				{
					AppLog.errorWithThrowable("RootActivity", "Failed to get storage options", ise);
				}
			}
			// When the inner try failed, this dialog has only its title.
			dialog = builder.create();

		}
		else
		{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}


	public final void showUpdateProgress()
	{

		// Sends message 15 to the service and shows progress dialog 1005, which message 14 later
		// dismisses.
		application.sendToService(Message.obtain(null, 15));
		showDialog(1005);

	}

	/**
	 * Reset the download of a corrupt map and delete its files
	 */
	public final void handleCorruptMap(final com.gardano.matemate.database.entities.Map map)
	{
		// Resets the download's version number to 0 and deletes the map directory. A deletion
		// failure is only logged; the dialog and tab update still run.
		final Download download = Download.findByAlias(application.getDownloadHelper(), map.getAlias());
		download.setDownloadedVersionNumber(0);
		download.save();

		String alias = map.getAlias();
		try
		{
			File mapDir = new File(StorageHelper.ensureDirectory(application, alias));
			FileUtils.deleteRecursively(mapDir);
		}
		catch (StorageException ex)
		{
			AppLog.errorWithThrowable("RootActivity", "Error deleting map files", ex);
		}

		final Resources res = getResources();
		dialogTitle = res.getString(R.string.error_corrupt_title);
		errorMessage = res.getString(R.string.error_corrupt_message, map.getFullName());
		// Dialog 1001 only dismisses, filled from the two fields set just above.
		showDialog(1001);
		updateTabs();
	}

	public final void showErrorDialog(final String title, final String message)
	{
		dialogTitle = title;
		errorMessage = message;
		// Dialog 1004 offers cancel or try again, with this title and message applied in
		// onPrepareDialog.
		showDialog(1004);
	}

	public final void loadTabs()
	{
		// Runs once per instance. tabsLoaded is set even when loading threw, so a failure shows
		// dialog 1000 and later calls do not retry.
		if (!tabsLoaded)
		{
			if (splashView != null)
			{
				splashView.setVisibility(View.GONE);
				// The splash is removed from the layout and dropped so it is not touched again.
				rootView.removeView(splashView);
				splashView = null;
			}

			if (tutorialShown && tutorialView != null)
			{
				tutorialView.stop();
				tutorialView = null;
			}

			try
			{
				tabBar.loadTabs(application);
				// Order matters: tabs are built first, then the saved order is applied, then
				// updateTabs selects the index.
				PreferenceHelper.loadTabBarOrder(application, tabBar);
				updateTabs();
			}
			catch (Exception ex)
			{
				AppLog.errorWithThrowable("RootActivity", "Error occured while loading:", ex);
				showDialog(1000);
			}

			tabsLoaded = true;
		}
	}

	@Override
	protected final void createRecordView()
	{
		// Requires currentRecord to be non-null.
		currentView = currentRecord.getView(this);
		if (currentView != null)
			rootContent.addView(currentView);
	}

	public final void refreshTabs()
	{
		tabBar.getSelectedItem();
		// Selects the already-selected index again, then expands the tab bar.
		tabBar.selectTab(tabBar.getSelectedIndex());
		tabBar.setExpanded(true);
	}

}

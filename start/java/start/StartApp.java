/*
 * Drives the app's first start from the launcher activity under Robolectric with native graphics.
 * The RootActivity is built from the very intent that the launcher started, so it gets the same
 * extras. The test then answers the welcome dialog and the storage list in turn, waiting for each
 * dialog before saving the screen. The server is stopped in finally, so a wait that throws still
 * frees the port.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.matemate.host.Host;
import com.gardano.matemate.ui.RootActivity;
import com.gardano.matemate.ui.SDKSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import stubserver.StubServer;

/**
 * The start command: runs the app from its launcher under Robolectric, with the stub server
 * running, as a person would on a first run (welcome: no tracking; the first storage place), and
 * leaves screenshots and the visible texts of each screen in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * A relative path, so it lands under the directory the test runs from.
	 */
	private final File out = new File("target/start");

	@Test
	public void start() throws Exception {
		// mkdirs does nothing when the folder is already there.
		out.mkdirs();
		Host.prepare();
		// The server is running before the data manager and the activities are created.
		StubServer server = StubServer.start();
		try {
			Host.createDataManager();
			Activity launcher = Robolectric.buildActivity(SDKSelectorActivity.class).setup().get();
			// The intent the launcher started; Robolectric records it instead of starting the
			// activity.
			Intent next = shadowOf(launcher).getNextStartedActivity();
			RootActivity root = (RootActivity) Robolectric.buildActivity(RootActivity.class, next).setup().get();
			// The first screen is a dialog, so the first capture is taken only once one exists.
			Host.waitFor("first screen", () -> ShadowDialog.getLatestDialog() != null);
			capture(root, "1-welcome");

			final Dialog welcome = ShadowDialog.getLatestDialog();
			((AlertDialog) welcome).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// welcome is kept in a final variable so the lambda can compare instances: the wait
			// ends when a new dialog has replaced it.
			Host.waitFor("storage choice", () -> ShadowDialog.getLatestDialog() != welcome);
			capture(root, "2-storage");

			ListView places = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			// Position 0 with id 0 picks the first storage place in the list.
			places.performItemClick(places.getChildAt(0), 0, 0);
			// The tabs count as ready once the splash view is gone from the window.
			Host.waitFor("tabs", () -> root.findViewById(com.gardano.android.nycsubwaymap.R.id.splash_wrapper) == null);
			Host.waitFor("a moment", () -> true);
			capture(root, "3-tabs");
		} finally {
			server.stop();
		}
	}

	/** Saves the activity's window as a PNG and the texts shown, the dialog's first. */
	private void capture(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// Math.max(1, ...) keeps the size at least 1x1, because createBitmap throws on a zero
		// width or height, as the decor view has before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		try (PrintWriter texts = new PrintWriter(new File(out, name + ".txt"))) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog may already be dismissed, so only one that is still showing is
			// written, ahead of the screen that it covers.
			if (dialog != null && dialog.isShowing()) {
				texts.println("[dialog]");
				collect(dialog.getWindow().getDecorView(), texts);
				texts.println("[screen]");
			}
			collect(screen, texts);
		}
		System.out.println("Screenshot: " + new File(out, name + ".png").getAbsolutePath());
	}

	private static void collect(View view, PrintWriter texts) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are written depth-first in child order, one per line, and empty ones are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

/*
 * Walks the first start of the app under Robolectric: loading screen, licence, Agree, loading
 * screen again, then the main screen. Each next screen is built from the intent the previous
 * screen started, so the extras are the real ones. show() prints each screen's visible texts and
 * draws its view tree into a PNG under target/screens. Native graphics mode makes that drawing
 * produce real pixels.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.belnelor.nosmobile.activity.EulaActivity;
import com.belnelor.nosmobile.activity.NOSLoadingActivity;
import com.belnelor.nosmobile.activity.NOSMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import res.ViewIds;
import testsupport.TestApps;

/**
 * Starts the app in Robolectric from its launcher activity and walks the first start: loading
 * screen, licence, Agree, loading screen, main screen. Prints each screen's visible texts and saves
 * a PNG screenshot of it under target/screens. Not a test of the jobs: run it alone with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		ShadowEnvironment.addExternalDir("sdcard"); // every device has a primary external storage
		// Nothing is accepted yet, so this loading screen starts the licence screen, and the next
		// line picks that intent up.
		Activity loading = Robolectric.buildActivity(NOSLoadingActivity.class).setup().get();
		show("1-loading", loading.getWindow().getDecorView(), loading);

		Activity eula = Robolectric.buildActivity(EulaActivity.class, TestApps.nextStartedActivity(app)).setup().get();
		show("2-licence", eula.getWindow().getDecorView(), eula);
		Dialog permission = ShadowDialog.getLatestDialog();
		// Guarded because the dialog may not be showing. It is dismissed so it does not cover the
		// later screenshots.
		if (permission != null && permission.isShowing()) {
			show("3-permission-dialog", permission.getWindow().getDecorView(), eula);
			permission.dismiss();
		}

		eula.findViewById(ViewIds.eulaAgreeButton).performClick();
		loading = Robolectric.buildActivity(NOSLoadingActivity.class, TestApps.nextStartedActivity(app)).setup().get();
		show("4-loading", loading.getWindow().getDecorView(), loading);

		Activity main = Robolectric.buildActivity(NOSMainActivity.class, TestApps.nextStartedActivity(app)).setup().get();
		// Runs posted work so any dialog the main screen opens on start is showing before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		// getLatestDialog can still return the permission dialog when the main screen opened none.
		// The identity check skips that case.
		if (notice != null && notice.isShowing() && notice != permission) {
			show("5-main-dialog", notice.getWindow().getDecorView(), main);
			notice.dismiss();
		}
		show("6-main", main.getWindow().getDecorView(), main);
	}


	private static void show(String name, View root, Activity activity) throws Exception {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		// A view that was never laid out has width or height 0, which createBitmap rejects, so 320
		// × 470 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 470;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, the project root under Maven.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "), screenshot " + file.getAbsolutePath());
		for (String text : texts)
			System.out.println("   " + text.replace("\n", "\n   "));
	}

	/**
	 * Collects texts depth-first in child order. A view that is not VISIBLE is skipped together
	 * with its whole subtree, and empty texts are left out.
	 */
	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}

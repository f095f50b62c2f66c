/*
 * Checks that the startup provider reads its meta-data and runs only the entries whose value is
 * "androidx.startup". It also checks that each initializer is created after its dependencies and
 * only once, and that a dependency cycle ends in a StartupException. The test sits in the
 * androidx.startup package and reads AppInitializer's initialized map directly.
 */
package androidx.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The provider runs the initializers named in its meta-data, dependencies first, each once. */
@RunWith(RobolectricTestRunner.class)
public class StartupInitializerTest {
	/**
	 * Static because the library builds the initializers itself; each create call appends its
	 * class here, so the list records the creation order and must be cleared before each run.
	 */
	static final List<Class<?>> created = new ArrayList<>();

	public static class Base implements Initializer {
		@Override
		public List dependencies() {
			return Collections.emptyList();
		}

		@Override
		public Object create(Context context) {
			created.add(getClass());
			return getClass().getSimpleName();
		}
	}

	public static class Logs extends Base {
	}

	public static class Store extends Base {
		@Override
		public List dependencies() {
			return List.of(Logs.class);
		}
	}

	/**
	 * Lists Store before Logs, and Store also needs Logs, so Logs is reached twice yet must be
	 * created once.
	 */
	public static class Scanner extends Base {
		@Override
		public List dependencies() {
			return List.of(Store.class, Logs.class);
		}
	}

	public static class Ping extends Base {
		@Override
		public List dependencies() {
			return List.of(Pong.class);
		}
	}

	public static class Pong extends Base {
		@Override
		public List dependencies() {
			return List.of(Ping.class);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void providerRunsInitializersOnceDependenciesFirst() throws Exception {
		created.clear();
		// Pong's value is not "androidx.startup", so it is skipped; if it were run it would pull
		// in Ping and fail.
		declare(Scanner.class.getName(), "androidx.startup", Logs.class.getName(), "androidx.startup",
				Pong.class.getName(), "something else");
		Robolectric.setupContentProvider(InitializationProvider.class);
		// Whichever entry comes first, Scanner walks Store and Store walks Logs, so Logs is
		// created first, then Store, then Scanner.
		assertEquals(List.of(Logs.class, Store.class, Scanner.class), created);
		assertEquals("Store", AppInitializer.getInstance(app).initialized.get(Store.class));

		declare(Ping.class.getName(), "androidx.startup");
		// A fresh AppInitializer with only Ping declared; Ping and Pong need each other, and the
		// failure arrives wrapped, so the loop walks down to the root cause.
		StartupException error = assertThrows(StartupException.class, () -> new AppInitializer(app).discoverAndInitialize());
		Throwable cause = error;
		while (cause.getCause() != null)
			cause = cause.getCause();
		assertTrue(cause.getMessage(), cause.getMessage().endsWith("Cycle detected."));
	}

	/** Sets the provider's meta-data as the manifest would: key class name, value string. */
	private void declare(String... pairs) throws Exception {
		PackageManager pm = app.getPackageManager();
		ProviderInfo info = pm.getProviderInfo(new ComponentName(app, InitializationProvider.class), PackageManager.GET_META_DATA);
		info.metaData = new Bundle();
		for (int i = 0; i < pairs.length; i += 2)
			info.metaData.putString(pairs[i], pairs[i + 1]);
		shadowOf(pm).addOrUpdateProvider(info);
	}
}

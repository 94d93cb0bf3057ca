package com.galdeto.directorclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.directorclient.server.SchoolServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Helpers for the tests: the school server stand-in in this JVM with fresh data, logging in through
 * the app's own screens, waiting for replies, and following the screens an activity opens.
 */
public class AppTestSupport {

	public static final String DATA = "stubs/server/data.txt";

	/** Starts the server (once) and reloads its seed data. */
	public static SchoolServer server() throws Exception {
		return SchoolServer.start(DATA);
	}

	/** Runs the main looper until the condition holds; fails after 10 seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until a toast with this text shows. */
	public static void waitForToast(String text) {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	/** Waits until the view is gone (a progress bar once the reply is handled). */
	public static void waitUntilGone(Activity activity, int id) {
		waitUntil(() -> activity.findViewById(id).getVisibility() == View.GONE);
	}

	/** Waits until the activity starts another and returns that intent. */
	public static Intent waitForStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		assertNotNull(intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen the activity starts next. */
	public static <T extends Activity> T openNext(Activity activity) throws ClassNotFoundException {
		return open(waitForStarted(activity));
	}

	/** Logs in through LoginNextActivity (as LoginActivity hands on) and returns the main screen. */
	public static MainActivity login(String username, String password) throws Exception {
		server();
		Intent intent = new Intent().putExtra("username", username).putExtra("password", password)
				.putExtra("isPassword", true);
		LoginNextActivity loading = Robolectric.buildActivity(LoginNextActivity.class, intent).setup().get();
		return openNext(loading);
	}

	/** Taps the main grid's icon of a module (func id) and returns the screen it opens, its first load done. */
	public static <T extends Activity> T openModule(MainActivity main, int func) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.mGridView);
		waitUntil(() -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivIcon);
			if (Integer.valueOf(func).equals(icon.getTag())) {
				icon.performClick();
			}
		}
		T module = openNext(main);
		loaded(module);
		return module;
	}

	/** Waits for the screen's reply (its progress bar gone). */
	public static void loaded(Activity activity) {
		if (activity.findViewById(R.id.progress) != null) {
			waitUntilGone(activity, R.id.progress);
		}
	}

	/** The text of a view. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The title bar's text. */
	public static String title(Activity screen) {
		return text(screen, R.id.tvTitle);
	}

	/** The texts a list shows, one a row (rows showing one tvNeiRong). */
	public static List<String> rows(ListView list) {
		waitUntil(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.tvNeiRong));
		}
		return rows;
	}

	/** Taps a row of a list or grid once its adapter holds rows. */
	public static void tapRow(AdapterView<?> list, int position) {
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
	}

	/** The device's pictures, as Android's media provider gives them (the DATA column). */
	public static class DevicePictures extends ContentProvider {
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts 48x48 pictures of these colours on the device and returns their files. */
	public static File[] devicePictures(int... colours) throws Exception {
		DevicePictures.paths.clear();
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		File[] files = new File[colours.length];
		for (int i = 0; i < colours.length; i++) {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 48; y++)
					image.setRGB(x, y, colours[i]);
			files[i] = File.createTempFile("picture", ".png");
			ImageIO.write(image, "png", files[i]);
			DevicePictures.paths.add(files[i].getPath());
		}
		return files;
	}
}

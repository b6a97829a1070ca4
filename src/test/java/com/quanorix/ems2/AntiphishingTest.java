package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivationPage;
import unnamed.DateFormatter;
import unnamed.HistoryRequest;
import unnamed.HistoryRequestHandler;
import unnamed.LauncherScreen;
import unnamed.ListItem;
import unnamed.ScreenActivity;
import unnamed.SettingKey;
import unnamed.SettingsRegistry;
import unnamed.UpActivationScreen;
import unnamed.UserAction;
import unnamed.WebAccessType;
import unnamed.WebHistoryDatabase;
import unnamed.WebHistoryEntry;

/**
 * The antiphishing history and the activation step, opened from the launcher as the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiphishingTest {

	/**
	 * Stores a blocked entry through the handler, the way the app records one.
	 */
	private static void add(HistoryRequestHandler handler, WebHistoryEntry.Source source, String url, long time,
			UserAction action, String categories) {
		WebHistoryEntry entry = new WebHistoryEntry(source, url, time, WebAccessType.BLOCKED.ordinal());
		entry.setUserAction(action);
		entry.setCategories(categories);
		TestTasks.run(handler, new HistoryRequest(HistoryRequest.HistoryRequestType.ADD_HISTORY, entry));
	}

	/** Opens the launcher's tile or menu item at this index and returns the screen it starts. */
	private static <A extends ScreenActivity> ActivityController<A> open(Class<A> screen, int listId, int index) {
		// The launcher starts the screen itself; the test builds that screen from the intent the
		// launcher sent.
		LauncherScreen launcher = Robolectric.buildActivity(LauncherScreen.class).setup().get();
		((ViewGroup) launcher.findViewById(listId)).getChildAt(index).performClick();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		ActivityController<A> controller = Robolectric.buildActivity(screen, next).setup();
		// Runs whatever the screen posted while it was being created.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The rows of the history once its request has come back. */
	private static List<View> rows(ScreenActivity screen) throws InterruptedException {
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.list_layout);
		List<View> rows = new ArrayList<View>();
		// The history reply comes later, so this polls up to 500 rounds of 10 ms, about five
		// seconds, and stops once a row shows.
		for (int wait = 0; wait < 500 && rows.isEmpty(); wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				// Only children tagged with a ListItem count as rows.
				if (list.getChildAt(i).getTag() instanceof ListItem) {
					rows.add(list.getChildAt(i));
				}
			}
		}
		return rows;
	}

	private static int resOf(Drawable drawable) {
		// 0 when there is no drawable, so an unset background compares as 0.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyShowsAntiphishingEntriesNewestFirstWithWarningsSinceLastShown() throws Exception {
		HistoryRequestHandler handler = new HistoryRequestHandler(WebHistoryDatabase.create());
		// Added out of time order so the list has to sort them; the WEB_FILTERING entry must not
		// show up.
		add(handler, WebHistoryEntry.Source.ANTIPHISHING, "http://old.example/", 100000, UserAction.NONE, "2");
		add(handler, WebHistoryEntry.Source.ANTIPHISHING, "http://went.example/", 300000, UserAction.PROCEED_ANYWAY, "5");
		add(handler, WebHistoryEntry.Source.WEB_FILTERING, "http://filtered.example/", 400000, UserAction.NONE, "news");
		add(handler, WebHistoryEntry.Source.ANTIPHISHING, "http://left.example/", 200000, UserAction.NONE, null);
		// Last shown at 150000: the entries at 200000 and 300000 are newer and get marked, the one
		// at 100000 does not.
		SettingsRegistry.set(SettingKey.antiphishingHistoryViewTime, 150000L);

		// Tile 2 of the launcher opens the antiphishing history.
		ScreenActivity screen = open(ScreenActivity.class, R.id.tiles, 2).get();
		assertEquals("Antiphishing history", screen.getTitle().toString());
		List<View> rows = rows(screen);
		assertEquals(3, rows.size());
		String[] pages = {"went.example", "left.example", "old.example"};
		// Numeric categories show by name; the entry with no category shows as Phishing.
		String[] categories = {"Scam", "Phishing", "Malware"};
		// PROCEED_ANYWAY shows with the allowed icon, every other action with the blocked one.
		int[] icons = {R.drawable.list_icon_history_item_allowed, R.drawable.list_icon_history_item_blocked,
				R.drawable.list_icon_history_item_blocked};
		long[] times = {300000, 200000, 100000};
		for (int i = 0; i < 3; i++) {
			View row = rows.get(i);
			assertEquals(pages[i], text(row, R.id.page));
			assertEquals(DateFormatter.formatDate(times[i]), text(row, R.id.log_date));
			assertEquals(DateFormatter.formatTime(times[i]), text(row, R.id.log_time));
			assertEquals(categories[i], text(row, R.id.categories));
			assertEquals(icons[i], resOf(row.findViewById(R.id.type_icon).getBackground()));
			// Only what came since the history was last shown is marked.
			assertEquals(i < 2 ? R.drawable.list_item_background_warning : 0, resOf(row.getBackground()));
		}

		// Shown once, the same entries are no longer warnings.
		assertTrue(SettingsRegistry.get(SettingKey.antiphishingHistoryViewTime) > 300000);
		for (View row : rows(open(ScreenActivity.class, R.id.tiles, 2).get())) {
			assertNull(row.getBackground());
		}
		// The test's handler and both openings share one open database.
		List<SQLiteDatabase> databases = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
		String path = RuntimeEnvironment.getApplication().getDatabasePath("ems.db").getPath();
		assertEquals(1, databases.stream().filter(database -> database.isOpen() && database.getPath().equals(path)).count());
	}

	@Test
	public void activationStepIsCompleteOnlyWithBothFieldsAndKeepsThemAcrossRecreation() {
		// Menu item 0 of the launcher opens the activation screen.
		ActivityController<UpActivationScreen> controller = open(UpActivationScreen.class, R.id.menu_items, 0);
		EditText username = (EditText) controller.get().findViewById(R.id.activation_username);
		EditText password = (EditText) controller.get().findViewById(R.id.activation_password);
		ActivationPage page = page(controller);
		assertFalse(page.isComplete());
		username.setText("user");
		assertFalse(page.isComplete());
		password.setText("secret");
		assertTrue(page.isComplete());
		username.setText("");
		assertFalse(page.isComplete());
		username.setText("user");

		// After recreation the fields have to come back from the saved state.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		page = page(controller);
		assertEquals("user", page.getUsername());
		assertEquals("secret", page.getPassword());
		assertTrue(page.isComplete());
	}

	private static ActivationPage page(ActivityController<UpActivationScreen> controller) {
		Object fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.page_container);
		// The fragment keeps its page in a private field named content.
		return ReflectionHelpers.getField(fragment, "content");
	}
}

package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.gui.common.controllers.ActionButton;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseLayoutPage;
import unnamed.BaseModule;
import unnamed.BasePage;
import unnamed.CommandBus;
import unnamed.CommandDispatcher;
import unnamed.LauncherScreen;
import unnamed.Licensing;
import unnamed.ListAdapter;
import unnamed.ListItem;
import unnamed.ModuleStatus;
import unnamed.OwnerStateKey;
import unnamed.PageAction;
import unnamed.PageCallback;
import unnamed.PageContent;
import unnamed.PageControl;
import unnamed.RatingStarsFragment;
import unnamed.RichTextFormatter;
import unnamed.ScreenActivity;
import unnamed.SelectableListController;
import unnamed.ServiceLocator;
import unnamed.StateReader;
import unnamed.StateWriter;
import unnamed.TileView;
import unnamed.UpActivationScreen;
import unnamed.UsageNoticePage;

/**
 * The launcher, the page framework, help, tiles, rating stars, the selectable list and rich text,
 * through the app as it starts itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** A page of the tests: one wizard step asking for a name and a password; Submit closes it. */
	public static class StepPage extends BasePage implements PageContent {
		/**
		 * Set on every attach, so after re-creation it points at the new instance.
		 */
		static StepPage shown;
		final Step step = new Step();
		String owner;

		@Override public BaseLayoutPage getController() { return step; }
		@Override public boolean onPageAction(PageAction action) { return true; }
		@Override public void setCallback(PageCallback callback) { }

		@Override public void onAttach(PageFragment fragment) {
			super.onAttach(fragment);
			// Submit shows in the screen's options menu and is enabled only while the step is
			// complete.
			setActionButtons(new ActionButton(R.id.submit_button, 0, R.string.common_submit));
			// Help opened from this page loads this topic from the help assets.
			setHelpTopic("help_antispam");
			shown = this;
		}

		/**
		 * Any click on the page closes it.
		 */
		@Override public void onFragmentClick(int viewId) { close(); }
		/**
		 * The owner survives re-creation through this key; arguments given to showPage arrive the
		 * same way.
		 */
		@Override public void saveState(StateWriter<OwnerStateKey> state) { state.write(OwnerStateKey.RULE_OWNER, owner); }
		@Override public void restoreState(StateReader<OwnerStateKey> state) { owner = state.readString(OwnerStateKey.RULE_OWNER); }
	}

	/**
	 * The wizard step: the activation layout's name and password fields. It is complete only while
	 * both hold text.
	 */
	public static class Step extends PageControl implements TextWatcher {
		EditText name, password;

		Step() { setLayoutId(R.layout.activation_page_up); }

		@Override public void bindToView(View view) {
			super.bindToView(view);
			name = (EditText) view.findViewById(R.id.activation_username);
			password = (EditText) view.findViewById(R.id.activation_password);
			// Both fields are watched, since a change in either can make the step complete or
			// incomplete.
			name.addTextChangedListener(this);
			password.addTextChangedListener(this);
		}

		@Override public void afterTextChanged(Editable s) { setComplete(name.length() > 0 && password.length() > 0); }
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a screen that shows this page. */
	static ActivityController<ScreenActivity> screen(Class<?> pageClass) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class)
				.putExtra(ScreenActivity.EXTRA_PAGE, pageClass.getName());
		// setup() takes the activity to resumed; the idle runs the work it posted, such as showing
		// the page.
		ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** The screen's options menu, with its action buttons. */
	static Menu menu(ScreenActivity screen) {
		RoboMenu menu = new RoboMenu(screen);
		// The menu is built fresh on each call, so its items reflect the enabled state at that
		// moment.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private static int drawableOf(View tile, int imageId) {
		ImageView image = (ImageView) tile.findViewById(imageId);
		// 0 stands for no drawable, so an expected 0 means no icon is set.
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherShowsMenuItemsAndTilesThatOpenTheirScreens() {
		LauncherScreen launcher = Robolectric.buildActivity(LauncherScreen.class).setup().get();
		ViewGroup menu = (ViewGroup) launcher.findViewById(R.id.menu_items);
		ViewGroup tiles = (ViewGroup) launcher.findViewById(R.id.tiles);
		// Five menu entries and four tiles; the first entry activates the licence and the last
		// tile opens the usage notice.
		assertEquals(5, menu.getChildCount());
		assertEquals(4, tiles.getChildCount());
		assertEquals("Activate licence", ((TextView) menu.getChildAt(0).findViewById(R.id.menu_item_caption)).getText().toString());

		menu.getChildAt(0).performClick();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(UpActivationScreen.class.getName(), next.getComponent().getClassName());
		UpActivationScreen up = Robolectric.buildActivity(UpActivationScreen.class, next).setup().get();
		idle();
		assertNotNull(up.findViewById(R.id.activation_username));

		tiles.getChildAt(3).performClick();
		next = shadowOf(launcher).getNextStartedActivity();
		ScreenActivity notice = Robolectric.buildActivity(ScreenActivity.class, next).setup().get();
		idle();
		assertEquals("Usage notice", notice.getTitle().toString());
		assertTrue(notice.findViewById(R.id.page_container).isShown());
		// Back on the screen's only page finishes the activity.
		notice.onBackPressed();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void pageKeepsItsStateAndItsStepIsCompleteOnlyWhenFilled() {
		ActivityController<ScreenActivity> controller = screen(UsageNoticePage.class);
		StateWriter<OwnerStateKey> args = new StateWriter<OwnerStateKey>();
		args.write(OwnerStateKey.RULE_OWNER, "from arguments");
		// A page shown over the first receives these arguments through restoreState.
		controller.get().showPage(StepPage.class, args);
		idle();
		assertEquals("from arguments", StepPage.shown.owner);

		Step step = StepPage.shown.step;
		step.name.setText("user");
		// With only the name filled, the step is incomplete and Submit is disabled.
		assertFalse(menu(controller.get()).findItem(R.id.submit_button).isEnabled());
		step.password.setText("secret");
		assertTrue(menu(controller.get()).findItem(R.id.submit_button).isEnabled());

		StepPage.shown.owner = "changed";
		// Re-creation keeps both the saved owner and the typed text, so the step stays complete.
		controller.recreate();
		idle();
		assertEquals("changed", StepPage.shown.owner);
		assertEquals("user", StepPage.shown.step.name.getText().toString());
		assertTrue(menu(controller.get()).findItem(R.id.submit_button).isEnabled());

		// Submit closes the page: the screen is back on its first page.
		shadowOf(controller.get()).clickMenuItem(R.id.submit_button);
		idle();
		assertFalse(controller.get().isFinishing());
		assertNull(controller.get().findViewById(R.id.activation_username));
	}

	@Test
	public void helpShowsTopicsFromTheAssetsKeepsThemAndSendsExternalLinksOut() {
		ActivityController<ScreenActivity> controller = screen(StepPage.class);
		shadowOf(controller.get()).clickMenuItem(R.id.help_button);
		idle();
		WebView web = (WebView) controller.get().findViewById(R.id.help_web_view);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertTrue(page.data.contains("<h1>Antispam</h1>"));
		// Topics load as data with the help asset folder as base, so relative links in them
		// resolve there.
		assertEquals("file:///android_asset/help/", page.baseUrl);

		// A link to another topic, then re-creation: the same topic comes back.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help/help_antispam_rules.htm");
		controller.recreate();
		idle();
		web = (WebView) controller.get().findViewById(R.id.help_web_view);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Antispam rules</h1>"));
		// Topic links load in place whether they end in .htm or .html.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help/help_antispam.html");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Antispam</h1>"));

		// An outside link is handled (true) by sending a view intent; it is not loaded in the help
		// view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/manual.pdf"));
		Intent external = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals(Uri.parse("http://example.com/manual.pdf"), external.getData());

		// Back returns to the page that showed the help.
		controller.get().onBackPressed();
		idle();
		assertNotNull(controller.get().findViewById(R.id.activation_username));
	}

	@Test
	public void tileShowsItsModulesStatusAndTheLicenceBadge() {
		// A module at the antispam UI address gives the first tile its enabled status; the usage
		// notice tile shows neither status nor badge.
		ServiceLocator.get(CommandBus.class).addModule(new BaseModule() {
			@Override public ModuleAddress getAddress() { return ModuleAddress.ANTISPAM_UI; }
		});
		ActivityController<LauncherScreen> controller = Robolectric.buildActivity(LauncherScreen.class).setup();
		ViewGroup tiles = (ViewGroup) controller.get().findViewById(R.id.tiles);
		View antispam = tiles.getChildAt(0);
		View usageNotice = tiles.getChildAt(3);
		assertEquals(R.drawable.tile_status_enabled, drawableOf(antispam, R.id.status_icon));
		assertEquals(0, drawableOf(usageNotice, R.id.status_icon));
		assertEquals(R.drawable.tile_premium, drawableOf(antispam, R.id.premium_icon));
		assertEquals(0, drawableOf(usageNotice, R.id.premium_icon));

		// Status is read again on resume, so the deactivation shows only after pause and resume.
		CommandDispatcher.setModuleActive(ModuleAddress.ANTISPAM_UI, false);
		controller.pause().resume();
		assertEquals(R.drawable.tile_status_disabled, drawableOf(antispam, R.id.status_icon));

		// The tile's click listener is the TileView itself.
		TileView tile = (TileView) shadowOf(antispam).getOnClickListener();
		// With true the trial badge shows; with false no badge shows.
		tile.onLicenseTypeChanged(Licensing.LicenseType.PREMIUM, true);
		assertEquals(R.drawable.tile_trial, drawableOf(antispam, R.id.premium_icon));
		tile.onLicenseTypeChanged(Licensing.LicenseType.PREMIUM, false);
		assertEquals(0, drawableOf(antispam, R.id.premium_icon));
		// Back on the launcher the badge follows the licence in force: none.
		controller.pause().resume();
		assertEquals(R.drawable.tile_premium, drawableOf(antispam, R.id.premium_icon));
	}

	@Test
	public void tileWarnsOnAttentionAndCannotBeTappedWhenDisabled() {
		View antispam = ((ViewGroup) Robolectric.buildActivity(LauncherScreen.class).setup().get().findViewById(R.id.tiles)).getChildAt(0);
		TileView tile = (TileView) shadowOf(antispam).getOnClickListener();
		// Attention needs a warning background and keeps the tile tappable; disabled restores the
		// plain background and stops taps.
		tile.updateStatus(ModuleStatus.ATTENTION_REQUIRED);
		assertEquals(R.drawable.tile_background_warning, drawableOf(antispam, R.id.tile));
		assertTrue(antispam.isClickable());
		tile.updateStatus(ModuleStatus.DISABLED);
		assertEquals(R.drawable.tile_background_ok, drawableOf(antispam, R.id.tile));
		assertFalse(antispam.isClickable());
	}

	@Test
	public void ratingStarsCheckTheFirstBoxesAndRefuseOutOfRange() {
		View view = View.inflate(RuntimeEnvironment.getApplication(), R.layout.rating_stars, null);
		RatingStarsFragment stars = new RatingStarsFragment();
		stars.bindStarViews(view);
		// 6 and -1 are out of range for five stars and change nothing, so three stars stay
		// checked.
		stars.setRating(3);
		stars.setRating(6);
		int[] ids = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(i < 3, ((CheckBox) view.findViewById(ids[i])).isChecked());
		}
		stars.setRating(-1);
		assertTrue(((CheckBox) view.findViewById(R.id.star3)).isChecked());
	}

	private static SelectableListController<String> list(ViewGroup container) {
		SelectableListController<String> list = new SelectableListController<String>(R.layout.antispam_list_history_item,
				R.layout.antispam_list_history_item_detail, new ListAdapter.ItemBinder<String>() {
					@Override public void bind(String item, View view, ListAdapter.BindDirection direction) {
						((TextView) view.findViewById(R.id.name_label)).setText(item);
					}
				});
		list.bindToView(container);
		return list;
	}

	private static View row(ViewGroup container, String item) {
		for (int i = 0; i < container.getChildCount(); i++) {
			Object tag = container.getChildAt(i).getTag();
			if (tag instanceof ListItem && item.equals(((ListItem<?>) tag).getData())) {
				return container.getChildAt(i);
			}
		}
		return null;
	}

	private static int rows(ViewGroup container) {
		int rows = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			rows += container.getChildAt(i).getTag() instanceof ListItem ? 1 : 0;
		}
		return rows;
	}

	private static String firstText(ViewGroup container) {
		return ((TextView) container.getChildAt(0)).getText().toString();
	}

	@Test
	public void listShowsLoadingAndEmptyViewsAndAddsItemsInBatches() {
		LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
		// With loading on and no items, the only child is the loading text.
		SelectableListController<String> list = new SelectableListController<String>(R.layout.control_listview_empty, null);
		list.setShowLoading(true);
		list.bindToView(container);
		assertEquals("Loading…", firstText(container));

		// A new controller bound to the same container replaces that text with the empty text.
		list = list(container);
		assertEquals("No items", firstText(container));
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 25; i++) {
			items.add("item " + i);
		}
		// Rows are added ten at a time, one batch at once and one more every 50 ms: 25 items, less
		// the one removed, give 10, 20, then 24 rows.
		list.addAll(items);
		assertEquals(10, rows(container));
		list.removeItemData("item 24");
		assertEquals(24, list.getItemCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(20, rows(container));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(24, rows(container));
		// Rows keep insertion order.
		assertEquals("item 0", ((TextView) container.getChildAt(0).findViewById(R.id.name_label)).getText().toString());

		// Clearing brings the empty text back.
		list.clearItems();
		assertEquals("No items", firstText(container));
	}

	@Test
	public void listSelectsOneOrManyAndReportsPicksAndLongClicks() {
		LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
		SelectableListController<String> list = list(container);
		list.addAll(Arrays.asList("a", "b", "c"));

		// A click selects the row and opens its details; in single selection the next click moves
		// both.
		row(container, "a").performClick();
		assertNotNull(row(container, "a").findViewById(R.id.details));
		row(container, "b").performClick();
		assertEquals(Arrays.asList("b"), list.getSelectedItems());
		assertNull(row(container, "a").findViewById(R.id.details));

		// In multi-select a click adds to the selection and details stay closed; turning
		// multi-select off clears the selection.
		list.setMultiSelect(true);
		row(container, "c").performClick();
		assertEquals(Arrays.asList("b", "c"), list.getSelectedItems());
		assertNull(row(container, "b").findViewById(R.id.details));
		list.setMultiSelect(false);
		assertEquals(0, list.getSelectedCount());

		final List<String> heard = new ArrayList<String>();
		list.setLongClickListener(new ListAdapter.LongClickListener<String>() {
			@Override public void onItemLongClick(String item) { heard.add("long " + item); }
		});
		list.setClickListener(new ListAdapter.ClickListener<String>() {
			@Override public void onItemClick(String item, View view) { heard.add("pick " + item); }
		});
		// A long click selects its row and reports it; in pick mode a click reports the item and
		// selects nothing.
		row(container, "a").performLongClick();
		assertEquals(Arrays.asList("a"), list.getSelectedItems());
		list.deselectAll(false);
		list.setPickMode(true);
		row(container, "c").performClick();
		assertEquals(Arrays.asList("long a", "pick c"), heard);
		assertEquals(0, list.getSelectedCount());
	}

	@Test
	public void richTextTurnsTagsIntoSpans() {
		// Bold, underline and strike tags become spans; a [[...]] link is coloured and underlined
		// too, which makes two underline spans, but it gets no click span.
		SpannableStringBuilder text = RichTextFormatter.format("Go [b]now[/b], [u]here[/u], [s]not[/s] or [[help]]");
		assertEquals("Go now, here, not or help", text.toString());
		StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
		assertEquals(Typeface.BOLD, bold.getStyle());
		assertEquals("now", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
		StrikethroughSpan strike = text.getSpans(0, text.length(), StrikethroughSpan.class)[0];
		assertEquals("not", text.subSequence(text.getSpanStart(strike), text.getSpanEnd(strike)).toString());
		assertEquals(2, text.getSpans(0, text.length(), UnderlineSpan.class).length);
		ForegroundColorSpan link = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("help", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		assertEquals(0xFF1565C0, link.getForegroundColor());
		assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);
		// A null text gives null.
		assertNull(RichTextFormatter.format(null));
		// a stray closing tag before the opening one stays text
		text = RichTextFormatter.format("a[/b] [b]c[/b]");
		assertEquals("a[/b] c", text.toString());
		bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
		assertEquals("c", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
	}
}

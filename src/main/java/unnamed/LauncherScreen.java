package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's start screen: the main menu's items that show in the licence state, each opening its
 * screen, and a tile for each page that nothing else opens, showing its module's status.
 */
public class LauncherScreen extends Activity {
	/**
	 * Linked, so tiles are visited in the order they were added; the value is null for a tile with
	 * no module.
	 */
	private final Map<TileView, ModuleAddress> tiles = new LinkedHashMap<TileView, ModuleAddress>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		ViewGroup menu = (ViewGroup) findViewById(R.id.menu_items);
		for (final MainMenuItem item : MenuRegistry.getItems()) {
			// Decided once, at creation; an item that should show or hide after a licence change
			// needs the screen created again.
			if (!item.isShown()) {
				continue;
			}
			View view = getLayoutInflater().inflate(R.layout.main_menu_item, menu, false);
			item.bindToView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.getAction().execute(LauncherScreen.this);
				}
			});
			menu.addView(view);
		}
		addTile(R.string.menu_antispam, R.drawable.tile_icon_antispam, ModuleAddress.ANTISPAM_UI, true, AntispamMenu.class);
		addTile(R.string.customer_care, R.drawable.tile_icon_customer_care, ModuleAddress.CUSTOMER_CARE, false, CustomerCareMainPage.class);
		addTile(R.string.antiphishing_history, R.drawable.tile_icon_antiphishing, ModuleAddress.ANTIPHISHING, true, AntiphishingPage.class);
		// No module: no status is asked for and the tile gets null on every resume.
		addTile(R.string.usage_notice, R.drawable.tile_icon_usage_notice, null, false, UsageNoticePage.class);
	}

	private void addTile(int titleRes, int iconRes, ModuleAddress module, boolean premium, Class<?> pageClass) {
		ViewGroup container = (ViewGroup) findViewById(R.id.tiles);
		View view = getLayoutInflater().inflate(R.layout.tile, container, false);
		TileView tile = new TileView();
		tile.bindToView(view);
		tile.setTitle(titleRes);
		tile.setIconResource(iconRes);
		tile.setPage(pageClass, titleRes);
		tile.setRequiredPremiumMode(premium);
		container.addView(view);
		tiles.put(tile, module);
	}

	/**
	 * Each tile shows the status its module answers now and the badge of the licence in force; the
	 * rating module then decides whether to ask for a rating on this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Licensing.LicenseType licenseType = LicenseStore.getLicenseType();
		for (Map.Entry<TileView, ModuleAddress> entry : tiles.entrySet()) {
			ModuleAddress module = entry.getValue();
			entry.getKey().onLicenseTypeChanged(licenseType, false);
			// Asked on every resume, so a status that changed on another screen shows on return.
			entry.getKey().updateStatus(module == null ? null
					: (ModuleStatus) CommandDispatcher.sendCommand(module, CmdCode.COMMON_GET_MODULE_STATUS).getResult());
		}
		// Runs after the tiles are updated; the rating module decides whether the dialog actually
		// shows.
		CommandDispatcher.sendCommand(ModuleAddress.APP_STORE_RATING, CmdCode.APP_STORE_RATING_TRY_SHOW_DIALOG);
	}
}

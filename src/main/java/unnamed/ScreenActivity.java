package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.gui.common.fragments.PageFragment;

/**
 * A screen that shows a page in a PageFragment; pages opened from it stack above the first one,
 * and back returns through them.
 */
public class ScreenActivity extends FragmentActivity {
	public static final String EXTRA_PAGE = "page";
	public static final String EXTRA_TITLE = "title";
	/** The request of the contact picker, whose picked number goes to the contacts module. */
	public static final int REQUEST_PICK_CONTACT = 1;

	private NavigationState navigationState;
	private CharSequence screenTitle;

	/**
	 * Opens a page in a screen of its own, titled with the given string.
	 */
	public static void open(Context context, Class<?> pageClass, int titleRes) {
		// Only the class name and the title travel in the intent; the page is made anew in the new
		// screen.
		context.startActivity(new Intent(context, ScreenActivity.class)
				.putExtra(EXTRA_PAGE, pageClass.getName()).putExtra(EXTRA_TITLE, titleRes));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
		int titleRes = getIntent().getIntExtra(EXTRA_TITLE, 0);
		// 0 means the intent had no title, so the activity keeps its own title.
		if (titleRes != 0) {
			setTitle(titleRes);
		}
		// Read after setTitle, so it holds the title from the intent when there is one.
		screenTitle = getTitle();
		navigationState = new NavigationState(this);
		navigationState.setMode(NavigationState.Mode.UP);
		// After re-creation the fragment manager brings the pages back itself.
		if (savedInstanceState == null) {
			// The first page gets no arguments and goes on no back stack.
			show(PageFragment.newInstance(getPageClass(), null), false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK && data != null) {
			// The number comes from the first row of the picked URI. A null cursor or an empty
			// result sends nothing.
			Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					CommandDispatcher.sendCommandWithData(ModuleAddress.CONTACTS, CmdCode.CONTACTS_CONTACT_SELECTED, cursor.getString(0));
				}
				cursor.close();
			}
		}
	}

	/**
	 * The first page: the one the intent names.
	 */
	protected Class<?> getPageClass() {
		return ReflectionUtils.loadClass(getIntent().getStringExtra(EXTRA_PAGE));
	}

	public CharSequence getScreenTitle() {
		return screenTitle;
	}

	public NavigationState getNavigationState() {
		return navigationState;
	}

	public void showPage(Class<?> pageClass, StateWriter<?> args) {
		show(PageFragment.newInstance(pageClass, args), true);
	}

	public void show(PageFragment fragment, boolean aboveCurrent) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.page_container, fragment);
		if (aboveCurrent) {
			// Only pages above the first go on the back stack, so back from the first page leaves
			// the screen.
			transaction.addToBackStack(fragment.getPageName());
		}
		transaction.commit();
	}

	/**
	 * Returns to the page before, or leaves the screen from its first page. A page may close as it
	 * is shown, before the back stack holds it: the step waits until it does.
	 */
	public void closePage() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up acts as back: it pops the stack, or leaves the screen from the first page.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

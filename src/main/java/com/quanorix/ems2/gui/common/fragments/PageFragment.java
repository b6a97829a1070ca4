package com.quanorix.ems2.gui.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quanorix.ems2.R;
import com.quanorix.ems2.gui.common.controllers.ActionButton;

import java.util.HashSet;
import java.util.Set;

import unnamed.BaseLayoutPage;
import unnamed.BasePage;
import unnamed.HelpFragment;
import unnamed.OwnerStateKey;
import unnamed.PageControl;
import unnamed.PageName;
import unnamed.ReflectionUtils;
import unnamed.RuleStateKey;
import unnamed.ScreenActivity;
import unnamed.StateReader;
import unnamed.StateWriter;

/**
 * Shows one page, created from its class: a BasePage with its content controller, or a content
 * controller alone. The page's state and its content's state survive re-creation; the content's
 * also survives the page going below another one.
 */
public class PageFragment extends Fragment {
	/**
	 * The argument and state keys must stay stable so a re-created fragment finds its own saved
	 * data.
	 */
	private static final String PAGE = "page";
	private static final String ARGS = "args";
	private static final String URL = "url";
	private static final String PAGE_STATE = "pageState";
	private static final String CONTENT_STATE = "contentState";

	private Object page;
	private BaseLayoutPage content;
	private Bundle contentState;
	private boolean contentSaved;
	private int titleRes;
	private String helpTopic;
	private ActionButton[] actionButtons = new ActionButton[0];
	private final Set<Integer> disabledActions = new HashSet<Integer>();

	public static PageFragment newInstance(Class<?> pageClass, StateWriter<?> args) {
		Bundle arguments = new Bundle();
		// Only the class name is stored, so the page can be built again after re-creation. The
		// class must have a constructor ReflectionUtils can call.
		arguments.putString(PAGE, pageClass.getName());
		arguments.putBundle(ARGS, args == null ? null : args.getBundle());
		PageFragment fragment = new PageFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * The page's entry in the screen's page stack: its PageName, or its class name.
	 */
	public String getPageName() {
		Class<?> pageClass = ReflectionUtils.loadClass(getArguments().getString(PAGE));
		PageName name = pageClass.getAnnotation(PageName.class);
		return name == null ? pageClass.getSimpleName() : name.name();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the action buttons and Help never reach the menu.
		setHasOptionsMenu(true);
		page = ReflectionUtils.instantiate(Object.class, ReflectionUtils.loadClass(getArguments().getString(PAGE)));
		// A page that is not a BasePage must itself be a BaseLayoutPage, or this cast throws.
		content = page instanceof BasePage ? ((BasePage) page).getContent() : (BaseLayoutPage) page;
		// A page starts from its arguments and comes back from its saved state.
		Bundle pageState = savedInstanceState == null ? getArguments().getBundle(ARGS) : savedInstanceState.getBundle(PAGE_STATE);
		if (page instanceof BasePage && pageState != null) {
			((BasePage) page).restoreState(new StateReader<OwnerStateKey>(pageState));
		}
		if (savedInstanceState != null) {
			contentState = savedInstanceState.getBundle(CONTENT_STATE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = content.onCreateView(inflater, container, getArguments().getBundle(ARGS));
		// A new view has unsaved content again, so the next destroy or save writes it anew.
		contentSaved = false;
		if (page instanceof BasePage) {
			((BasePage) page).onAttach(this);
		}
		if (contentState != null) {
			content.restoreState(new StateReader<RuleStateKey>(contentState));
		}
		if (content instanceof HelpFragment) {
			((HelpFragment) content).openUrl((contentState != null ? contentState : getArguments()).getString(URL));
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A title of 0 means the page never set one, so the screen's own title shows.
		getActivity().setTitle(titleRes != 0 ? getString(titleRes) : ((ScreenActivity) getActivity()).getScreenTitle());
		content.onShown();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle pageState = new Bundle();
		if (page instanceof BasePage) {
			((BasePage) page).saveState(new StateWriter<OwnerStateKey>(pageState));
		}
		outState.putBundle(PAGE_STATE, pageState);
		// Once onDestroyView has saved the content, the view is gone and the kept state is reused
		// rather than overwritten with nothing.
		if (getView() != null && !contentSaved) {
			saveContent();
		}
		outState.putBundle(CONTENT_STATE, contentState);
	}

	@Override
	public void onDestroyView() {
		// Saving here keeps the content's state while the page lies below another one.
		if (!contentSaved) {
			saveContent();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		content.onDestroy();
		super.onDestroy();
	}

	private void saveContent() {
		contentState = new Bundle();
		content.saveState(new StateWriter<RuleStateKey>(contentState));
		if (content instanceof HelpFragment) {
			contentState.putString(URL, ((HelpFragment) content).getUrl());
		}
		contentSaved = true;
	}

	public void setTitle(int titleRes) {
		this.titleRes = titleRes;
		getActivity().setTitle(titleRes);
	}

	public void setActionButtons(ActionButton... buttons) {
		actionButtons = buttons;
		// Each setter rebuilds the menu so onCreateOptionsMenu sees the new values.
		getActivity().invalidateOptionsMenu();
	}

	public void setActionEnabled(int viewId, boolean enabled) {
		// A set keyed by view id, so disabling twice or enabling an id never disabled does nothing
		// extra.
		if (enabled) {
			disabledActions.remove(viewId);
		} else {
			disabledActions.add(viewId);
		}
		getActivity().invalidateOptionsMenu();
	}

	public void setHelpTopic(String topic) {
		helpTopic = topic;
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * The action buttons, usable only once a wizard step is complete and while the page lets them,
	 * and Help when the page has a topic.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// An incomplete PageControl greys out every action button, whatever setActionEnabled said.
		boolean enabled = !(content instanceof PageControl) || ((PageControl) content).isComplete();
		for (ActionButton button : actionButtons) {
			MenuItem item = menu.add(Menu.NONE, button.getViewId(), Menu.NONE, button.getLabelRes());
			if (button.getIconRes() != 0) {
				item.setIcon(button.getIconRes());
			}
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			item.setEnabled(enabled && !disabledActions.contains(button.getViewId()));
		}
		if (helpTopic != null) {
			menu.add(Menu.NONE, R.id.help_button, Menu.NONE, R.string.help);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.help_button && helpTopic != null) {
			PageFragment help = newInstance(HelpFragment.class, null);
			// The URL goes into the help fragment's arguments, where onCreateView reads it when no
			// state was saved.
			help.getArguments().putString(URL, "file:///android_asset/help/" + helpTopic + ".htm");
			((ScreenActivity) getActivity()).show(help, true);
			return true;
		}
		for (ActionButton button : actionButtons) {
			if (button.getViewId() == item.getItemId()) {
				((BasePage) page).onFragmentClick(item.getItemId());
				return true;
			}
		}
		return false;
	}
}

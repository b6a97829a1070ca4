package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The content of a page: one layout, inflated and bound by the page's fragment. Clicks on the
 * views it listens to reach the fragment-click listener as the view's id.
 */
public class BaseLayoutPage implements View.OnClickListener, ViewBindable {

	/**
	 * Told the id of each view clicked in the content.
	 */
	public interface OnFragmentClickListener {
		void onFragmentClick(int viewId);
	}

	private int layoutId;
	private OnFragmentClickListener clickListener;

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * Inflates the layout (an empty view when none is set) and binds to it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A layout id of 0 means no layout, and an empty FrameLayout is used so bindToView always
		// gets a view. The layout is inflated without attaching, and the fragment adds it to the
		// container.
		View view = layoutId == 0 ? new FrameLayout(inflater.getContext()) : inflater.inflate(layoutId, container, false);
		bindToView(view);
		return view;
	}

	@Override
	public void bindToView(View view) {
	}

	@Override
	public void onClick(View view) {
		// Clicks that arrive before a listener is set are dropped.
		if (clickListener != null) {
			clickListener.onFragmentClick(view.getId());
		}
	}

	public void setOnFragmentClickLissener(OnFragmentClickListener listener) {
		clickListener = listener;
	}

	/**
	 * The content is on screen again.
	 */
	public void onShown() {
	}

	public void onDestroy() {
	}

	public void saveState(StateWriter<RuleStateKey> state) {
	}

	public void restoreState(StateReader<RuleStateKey> state) {
	}
}

package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.ems2.R;

/**
 * A large menu button: a title, a line of text and an icon, which turns to its warning icon when
 * the button asks for attention.
 */
public class MenuButton extends BaseButton {
	private final TextView title;
	private final TextView text;
	private final ImageView icon;
	private final int iconRes;
	private final int warningIconRes;

	/**
	 * An iconRes of 0 hides the icon. A warningIconRes of 0 keeps the normal icon in the
	 * ATTENTION_REQUIRED state.
	 */
	public MenuButton(View view, int titleRes, int iconRes, int warningIconRes) {
		super(view);
		title = (TextView) view.findViewById(R.id.menu_button_title);
		text = (TextView) view.findViewById(R.id.menu_button_text);
		icon = (ImageView) view.findViewById(R.id.menu_button_icon);
		this.iconRes = iconRes;
		this.warningIconRes = warningIconRes;
		setTitle(titleRes);
		icon.setImageResource(iconRes);
		icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
	}

	public void setTitle(int titleRes) {
		title.setText(titleRes);
	}

	public void setText(CharSequence value) {
		text.setText(value);
	}

	@Override
	public void setState(ButtonState state) {
		// The base class takes the state first; this class only adds the choice of icon.
		super.setState(state);
		icon.setImageResource(state == ButtonState.ATTENTION_REQUIRED && warningIconRes != 0 ? warningIconRes : iconRes);
	}

	public void setBackground(int drawableRes) {
		view.setBackgroundResource(drawableRes);
	}

	/**
	 * colorRes is a color resource id, not a color value. It is resolved here, and the title and
	 * text share the result.
	 */
	public void setTextColor(int colorRes) {
		int color = view.getResources().getColor(colorRes);
		title.setTextColor(color);
		text.setTextColor(color);
	}

	public void setIconColor(int colorRes) {
		icon.setColorFilter(view.getResources().getColor(colorRes));
	}
}

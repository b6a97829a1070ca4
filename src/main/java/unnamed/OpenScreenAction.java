package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen (an activity) by its class.
 */
public class OpenScreenAction {
	private final Class<?> screenClass;

	public OpenScreenAction(Class<?> screenClass) {
		this.screenClass = screenClass;
	}

	public Class<?> getScreenClass() {
		return screenClass;
	}

	/**
	 * Expects an activity context: other contexts need FLAG_ACTIVITY_NEW_TASK, which is not set
	 * here.
	 */
	public void execute(Context context) {
		context.startActivity(new Intent(context, screenClass));
	}
}

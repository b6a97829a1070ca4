/*
 * Integer constants: 0 for none, states numbered 100 to 105, and codes from 150 to 170.
 */
package unnamed;

public interface StatusCodes {

	int NONE = 0;

	int STATE_IDLE = 100;
	int STATE_READY = 101;

	int STATE_ACTIVE = 102;
	int STATE_PAUSED = 103;

	int STATE_DONE = 104;
	int STATE_CANCELLED = 105;

	int CODE_GENERAL = 150;
	int CODE_NETWORK = 160;
	int CODE_STORAGE = 165;
	int CODE_PERMISSION = 166;
	int CODE_TIMEOUT = 170;

}

package unnamed;

import com.quanorix.ems2.common.ReplyCmdCode;

/**
 * An answer a module pushes to the sender of a command through its Channel.
 */
public class Reply {

	private final ReplyCmdCode cmdCode;
	private final Object data;

	/**
	 * data is passed on as is; its type depends on the code, for example ContactInfo for
	 * CONTACT_SELECTED.
	 */
	public Reply(ReplyCmdCode cmdCode, Object data) {
		this.cmdCode = cmdCode;
		this.data = data;
	}

	public ReplyCmdCode getCmdCode() {
		return cmdCode;
	}

	public Object getData() {
		return data;
	}
}

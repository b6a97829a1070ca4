package unnamed;

import com.quanorix.ems2.core.rdm.RdmCmdCode;
import com.quanorix.ems2.core.rdm.RdmDomain;

/**
 * A remote device management command in a domain, with its protocol version.
 */
public class RdmMessage extends BusEvent {

	private final RdmDomain domain;
	private final RdmCmdCode cmdCode;
	private final String version;
	private final String id;

	/**
	 * data goes to BusEvent. The other fields are stored as given, unchecked, and may be null.
	 */
	public RdmMessage(RdmDomain domain, RdmCmdCode cmdCode, String version, String id, Object data) {
		super(data);
		this.domain = domain;
		this.cmdCode = cmdCode;
		this.version = version;
		this.id = id;
	}

	public RdmDomain getDomain() {
		return domain;
	}

	public RdmCmdCode getCmdCode() {
		return cmdCode;
	}

	public String getVersion() {
		return version;
	}

	public String getId() {
		return id;
	}
}

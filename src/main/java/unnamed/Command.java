package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * A request to a module. The module writes its answer into the same object; two commands are
 * equal when they go to the same address with the same code, whatever they carry.
 */
public class Command {

	private final ModuleAddress address;
	private final CmdCode code;
	private final Object argument;
	/**
	 * The only mutable field: the module writes its answer here.
	 */
	private Object result;

	public Command(ModuleAddress address, CmdCode code) {
		this(address, code, null);
	}

	public Command(ModuleAddress address, CmdCode code, Object argument) {
		this.address = address;
		this.code = code;
		this.argument = argument;
	}

	public ModuleAddress getAddress() {
		return address;
	}

	public CmdCode getCode() {
		return code;
	}

	public Object getArgument() {
		return argument;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	@Override public boolean equals(Object o) {
		// Argument and result are ignored, so commands that differ only in what they carry are
		// equal.
		return o instanceof Command && ((Command) o).address == address && ((Command) o).code == code;
	}

	@Override public int hashCode() {
		// Built from address and code only, to match equals. A null address or code throws here.
		return address.hashCode() * 31 + code.hashCode();
	}

	@Override public String toString() {
		// Address and code only, as "address/code"; argument and result do not appear.
		return address + "/" + code;
	}
}

package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Delivers each command synchronously to the module registered at its address (ALL: to every
 * module) and hands back the same command with its result.
 */
public class CommandBus {

	public interface ReplyListener {
		void onReplyReceived(Reply reply);
	}

	/**
	 * Modules are kept in the order they were added, and a command addressed to ALL reaches them
	 * in that order.
	 */
	private final List<BaseModule> modules = new ArrayList<BaseModule>();
	private final Channel defaultChannel = new Channel(null);
	private final Map<String, Integer> counts = new TreeMap<String, Integer>();

	public void addModule(BaseModule module) {
		modules.add(module);
	}

	public Command send(Command command) {
		return send(defaultChannel, command);
	}

	public Command send(Channel sender, Command command) {
		count(command.getCode());
		for (BaseModule module : modules) {
			// A command whose address no module has is still counted, reaches no module and comes
			// back unchanged.
			if (command.getAddress() == ModuleAddress.ALL || module.getAddress() == command.getAddress()) {
				module.handleCommand(sender, command);
			}
		}
		return command;
	}

	/**
	 * Keyed by code name in a TreeMap, so the statistics list codes alphabetically; three sends of
	 * one code show as "NAME: 3".
	 */
	private synchronized void count(CmdCode code) {
		Integer n = counts.get(code.name());
		counts.put(code.name(), n == null ? 1 : n + 1);
	}

	/** How many commands of each code went through the bus. */
	public synchronized String getStatistics() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
		}
		return sb.toString();
	}
}

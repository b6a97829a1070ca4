package unnamed;

/**
 * Adds nothing to BaseEventHandler; it is a handler type of its own.
 */
public class NetworkSnapshotHandler extends BaseEventHandler {
}

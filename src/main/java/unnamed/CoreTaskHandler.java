package unnamed;

/**
 * Adds nothing of its own; all its behaviour is BaseEventHandler's.
 */
public class CoreTaskHandler extends BaseEventHandler {
}

package unnamed;

/**
 * Adds nothing to BaseEventHandler; all its behaviour is inherited.
 */
public class RdmHandler extends BaseEventHandler {
}

package unnamed;

/**
 * Adds nothing to BaseEventHandler; all of its behaviour is inherited.
 */
public class ActivationStateHandler extends BaseEventHandler {
}

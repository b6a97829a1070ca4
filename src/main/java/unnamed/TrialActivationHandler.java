package unnamed;

/**
 * The event handler of the trial activation.
 */
public class TrialActivationHandler extends BaseEventHandler {
}

package unnamed;

/**
 * Events, RDM commands and RDM notifications all reach BaseEventHandler's empty handlers.
 */
public class AntitheftHandler extends BaseEventHandler implements RdmNotificationHandler {
}

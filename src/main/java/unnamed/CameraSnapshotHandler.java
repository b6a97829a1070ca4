package unnamed;

/**
 * Events and RDM commands reach BaseEventHandler's empty handlers.
 */
public class CameraSnapshotHandler extends BaseEventHandler {
}

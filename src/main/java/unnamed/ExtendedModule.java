package unnamed;

/**
 * A module built on the common module behaviour.
 */
public abstract class ExtendedModule extends BaseModule {
}

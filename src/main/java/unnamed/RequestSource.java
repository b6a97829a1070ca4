package unnamed;

/**
 * The request an IndexedResult belongs to.
 */
public interface RequestSource {
}

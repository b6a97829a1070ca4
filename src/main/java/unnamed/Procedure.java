package unnamed;

/**
 * A function object loaded by reflection.
 */
public interface Procedure {
}

/*
 * Declares no members. PredicateTask implements it as a marker.
 */
package unnamed;

public abstract interface TaskMarker {}

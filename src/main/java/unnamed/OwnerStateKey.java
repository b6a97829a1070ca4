package unnamed;

/**
 * Keys of a page's own state and of the arguments it is opened with.
 */
public enum OwnerStateKey {
	RULE_OWNER
}

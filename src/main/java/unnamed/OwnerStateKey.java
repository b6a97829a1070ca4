package unnamed;

/**
 * Keys of a page's own state and of the arguments it is opened with.
 */
public enum OwnerStateKey {
	/**
	 * The names are used as keys, so renaming one loses state saved under it.
	 */
	RULE_OWNER, EDIT_MODE, RULE_INDEX, RULE_PERSON_NAME, RULE_PHONE_NUMBER
}

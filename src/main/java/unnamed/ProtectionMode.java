/*
 * Enum of two protection modes: session and mandatory.
 */
package unnamed;

public enum ProtectionMode {
	SESSION,
	MANDATORY
}

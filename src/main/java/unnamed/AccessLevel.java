/*
 * Enum of three access levels: everyone, user and admin.
 */
package unnamed;

public enum AccessLevel {
	EVERYONE,
	USER,
	ADMIN
}

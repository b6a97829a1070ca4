package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name a page is known by: its entry in the screen's page stack and in analytics.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageName {
	/**
	 * Runtime retention lets the name be read by reflection from the page class.
	 */
	String name();
}

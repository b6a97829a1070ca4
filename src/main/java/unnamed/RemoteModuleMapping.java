package unnamed;

import com.quanorix.ems2.common.RemoteModuleAddress;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ties a local module address to its address in the other app.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RemoteModuleMapping {
	// Read by reflection from ModuleAddress fields, which is why it needs RUNTIME retention.
	RemoteModuleAddress address();
}

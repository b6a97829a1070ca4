package unnamed;

import com.quanorix.ems2.common.RemoteReplyCmdCode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ties a local reply code to its code in the other app.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RemoteReplyMapping {
	// Read at run time from ReplyCmdCode fields; a code without it stays local.
	RemoteReplyCmdCode code();
}

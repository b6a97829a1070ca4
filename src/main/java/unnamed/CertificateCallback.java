package unnamed;

import java.security.cert.Certificate;
import java.util.List;

/**
 * Callback interface which allow manually handle certificate error or not
 * 
 */
public interface CertificateCallback
{
	/**
	 * Called when certificate validation for hostName fails, with ex as the cause.
	 */
	void onCertificateFailure(String hostName, Exception ex, List<? extends Certificate> certificates);
}

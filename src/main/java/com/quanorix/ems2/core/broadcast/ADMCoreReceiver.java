/*
 * Subclass of CoreReceiver that adds nothing and inherits its dispatch.
 */
package com.quanorix.ems2.core.broadcast;

public class ADMCoreReceiver extends CoreReceiver {

}

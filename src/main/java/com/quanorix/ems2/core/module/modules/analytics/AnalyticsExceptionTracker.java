/*
 * Reports exception messages to analytics. Each message is dispatched as a ShortValueMessage with
 * code 2 to the target of the AnalyticsModule passed to the constructor.
 */
package com.quanorix.ems2.core.module.modules.analytics;

import com.quanorix.ems2.common.OnAnalyticsTrackException;

import unnamed.AnalyticsModule;
import unnamed.RequestDispatcher;
import unnamed.ShortValueMessage;

public class AnalyticsExceptionTracker implements OnAnalyticsTrackException {

	final AnalyticsModule analyticsModule;

	public AnalyticsExceptionTracker(AnalyticsModule analyticsModule) {
		this.analyticsModule = analyticsModule;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void trackException(final String message) {

		RequestDispatcher.executeWith(AnalyticsModule.getTarget(analyticsModule), new ShortValueMessage((short) 2, message));

	}

}

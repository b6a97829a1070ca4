package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

import java.lang.annotation.Annotation;
import java.util.LinkedList;

// Helper methods for sending tracking commands to the analytics module.

public class AnalyticsTracker {

    public static void trackEventWithCategory(AnalyticsAction action, String category) {
        sendEvent(new AnalyticsEvent(action, category));
    }

    public static void trackEvent(AnalyticsAction action) {
        sendEvent(new AnalyticsEvent(action));
    }

    public static void sendEvent(AnalyticsEvent analyticsEvent) {
        CommandDispatcher.sendCommandWithData(
                ModuleAddress.ANALYTICS, CmdCode.ANALYTICS_TRACK_EVENT, analyticsEvent);
    }

    public static void sendTransaction(AnalyticsTransaction transaction) {
        CommandDispatcher.sendCommandWithData(
                ModuleAddress.ANALYTICS, CmdCode.ANALYTICS_TRACK_TRANSACTION, transaction);
    }

    public static void trackWizard(Class<?> wizard_class, String event_action) {
        // Wizard events always use the "Wizards" category and the page name as their label.
        sendEvent(new AnalyticsEvent("Wizards", getPageName(wizard_class), event_action));
    }

    public static void sendEvents(LinkedList<AnalyticsEvent> events) {
        CommandDispatcher.sendCommandWithData(ModuleAddress.ANALYTICS, CmdCode.ANALYTICS_TRACK_EVENTS, events);
    }

    public static void trackPage(Class<? extends PageControl> pageClass) {

        String page_name = getPageName(pageClass);

        // Pages whose PageName is "DONT_TRACK" are not sent.
        if (!page_name.equals("DONT_TRACK")) {
            CommandDispatcher.sendCommandWithData(
                    ModuleAddress.ANALYTICS, CmdCode.ANALYTICS_TRACK_PAGE, page_name);
        }
    }

    /**
     * Sends a page tracking command to the analytics module without a page name.
     */
    public static void trackCurrentPage() {
        CommandDispatcher.sendCommand(ModuleAddress.ANALYTICS, CmdCode.ANALYTICS_TRACK_PAGE);
    }

    /**
     * The PageName annotation's value or name wins if present; otherwise the simple class name is used.
     */
    private static String getPageName(Class<?> clazz) {

        // default value - class name
        String page_name = clazz.getSimpleName();

        Annotation[] annotations = clazz.getAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof PageName) {
                page_name = ((PageName) annotation).value() + ((PageName) annotation).name();
                break;
            }
        }
        return page_name;
    }

    public static void trackWizardPage(Class<? extends PageControl> pageClass) {

        String page_name = getPageName(pageClass);

        if (!page_name.equals("DONT_TRACK")) {
            // Same rules as trackPage, but the name is prefixed with "Wizard_".
            CommandDispatcher.sendCommandWithData(
                    ModuleAddress.ANALYTICS, CmdCode.ANALYTICS_TRACK_PAGE, "Wizard_" + page_name);
        }
    }
}

package unnamed;

/**
 * The event handler of renewing a licence on the web.
 */
public class WebRenewLicenseHandler extends BaseEventHandler {
}

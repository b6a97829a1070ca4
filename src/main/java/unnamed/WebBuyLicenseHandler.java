package unnamed;

/**
 * The event handler of buying a licence on the web.
 */
public class WebBuyLicenseHandler extends BaseEventHandler {
}

package unnamed;

import android.annotation.TargetApi;
import android.util.Base64;
import android.util.Pair;

import com.quanorix.ems2.nativeapi.common.SecurityModule;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.Licensing.LicenseType;

public class ActivationRequests {

    /**
     * All device IDs, install IDs, product, deal and custom codes and the fallback country are
     * read through this provider, so replacing it swaps every environment lookup used below.
     */
    protected static EnvironmentProvider provider = new EnvironmentProvider();

    /**
     * Builds the activation request used in free flow.
     *
     * @param email the user email to be used in the request
     * @return the prepared request
     */
    public static String buildAuthRequest(String email, LicenseType license_type) {
        // FREE maps to UidType 32 and every other license type to 16, the same split
        // buildIdentifiedRequest uses.
        return buildRequest(
                license_type == LicenseType.FREE ? 32L : 16L,
                email,
                license_type);
    }

    /**
     * Builds registration request.
     *
     * @param email the user email
     * @return the prepared request
     */
    public static String buildRegistrationRequest(String email) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        // The Product value comes from the registration product code in the settings rather than
        // from a license type, so this request does not depend on addProductInfo.
        addRegistering(writer, 16L);
        addContact(writer, email, SettingsRegistry.getString(SettingKey.COUNTRY_CODE));
        addProductInfoById(writer, ProductSettings.getInstance().registrationProductCode);

        // The AUX block is built in its own writer, so its markup can be wrapped as a single
        // CDATA-style string node of the outer request.
        XmlDocumentWriter aux_writer = new XmlDocumentWriter();

        aux_writer.startTag("AUX");
        aux_writer.writeActivationSource("ANDROID", "RESYNC");
        aux_writer.endTagWithNewline(false);
        aux_writer.endAllTags();

        // The aux markup is embedded as text, so tags inside AUX are not children of
        // AuxilliaryParams in the outer document.
        writer.writeNode("AuxilliaryParams", String.format("![CDATA[%s]]", aux_writer.toString()));
        // This writes the same three tracking fields as addTrackingCodes, but CustomCode is fixed
        // at zero and is not looked up by license type.
        writer.writeString("EvCode", getEncodedInstallId());
        writer.writeDwordHex("CustomCode", 0L);
        writer.writeString("ICode", getEncodedDeviceId());

        // Every builder ends here, so all open tags, including REGISTERING, SECTION and
        // REGISTERINGREQUEST from addRegistering, are closed in one call.
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Prepares a product request with the given user email and the UID device authentication.
     *
     * @param email the user email
     * @return the request
     */
    protected static String buildRequest(long uid_type, String email, LicenseType license_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        // uid_type goes into UidType as a hex dword; callers pass 32 or 16 depending on the
        // license type.
        addRegistering(writer, uid_type);
        addContact(writer, email, SettingsRegistry.getString(SettingKey.COUNTRY_CODE));
        addProductInfo(writer, license_type);

        new AuxParamsBuilder()
                .setProduct(license_type)
                .setAction("RESYNC")
                .appendTo(writer);

        addTrackingCodes(writer, license_type);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Builds a login request.
     *
     * @param username     the username
     * @param password     the password
     * @param license_type the type of license
     * @return the prepared request
     */
    public static String buildLoginRequest(String username, String password, LicenseType license_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        // Login sends UidType 8 with empty email and country, so addContact falls back to the
        // provider's country code.
        addRegistering(writer, 8L);
        addContact(writer, "", "");
        addProductInfo(writer, license_type);

        new AuxParamsBuilder()
                .setProduct(license_type)
                .appendTo(writer);

        addTrackingCodes(writer, license_type);
        // Credentials are added after the tracking codes so that the element order stays the same
        // as in the upgrade and renewal requests.
        addCredentials(writer, username, password);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Prepares a license request with the given user email and country.
     *
     * @param email        user email
     * @param country      user country
     * @param license_type type of the new license
     * @return the request
     */
    public static String buildLicenseRequest(String email, String country, LicenseType license_type) {
        // A null deal code lets AuxParamsBuilder fall back to the deal code configured for this
        // license type.
        return buildProductRequest(email, country, license_type, null);
    }

    /**
     * Prepares a DealCode request with the given user email, country and deal code.
     *
     * @param email        user email
     * @param country      user country
     * @param license_type type of the new license
     * @param deal_code    deal code
     * @return the request
     */
    public static String buildProductRequest(String email, String country, LicenseType license_type, Long deal_code) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        // FREE sends UidType 32 and every other type sends 4, which differs from the 16 used by
        // the auth request.
        addRegistering(writer, license_type == LicenseType.FREE ? 32L : 4L);
        addContact(writer, email, country);
        addProductInfo(writer, license_type);

        new AuxParamsBuilder()
                .setProduct(license_type)
                .setDealCode(deal_code)
                .appendTo(writer);

        addTrackingCodes(writer, license_type);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Builds a serial number request.
     *
     * @param email         user email
     * @param serialNumber  user serial number
     * @param country       user country
     * @param license_type type of license request
     * @return the prepared request
     */
    public static String buildSerialRequest(String email, String serialNumber, String country, LicenseType license_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        // Serial requests use UidType 2 and put SerialNumber before the contact fields, and they
        // add no AuxilliaryParams node.
        addRegistering(writer, 2L);
        writer.writeString("SerialNumber", serialNumber);
        addContact(writer, email, country);
        addProductInfo(writer, license_type);
        addTrackingCodes(writer, license_type);
        // The previous PREMIUM license credentials are included only if one is stored.
        addPreviousLicense(writer);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Builds an upgrade request using user/password credentials.
     *
     * @param username        the username
     * @param password        the password
     * @param requested_type the type of license
     * @return the request
     */
    public static String buildUpgradeRequest(String username, String password, LicenseType requested_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, 8L);
        addContact(writer, "", "");
        addProductInfo(writer, requested_type);

        new AuxParamsBuilder()
                .setProduct(requested_type)
                .appendTo(writer);

        addTrackingCodes(writer, requested_type);
        addCredentials(writer, username, password);
        addPreviousLicense(writer);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Builds an upgrade request using serial number credentials.
     *
     * @param serial       the serial number
     * @param email        the email
     * @param username        the username
     * @param password        the password
     * @param country      the country
     * @param requested_type the type of license
     * @return the request
     */
    public static String buildSerialUpgradeRequest(
            String serial, String email, String username, String password, String country, LicenseType requested_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, 2L);

        writer.writeString("SerialNumber", serial);

        addContact(writer, email, country);
        addProductInfo(writer, requested_type);
        addTrackingCodes(writer, requested_type);
        addCredentials(writer, username, password);
        addPreviousLicense(writer);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Builds identification request.
     *
     * @param recent_type the type of license
     * @return the prepared request
     */
    public static String buildIdentRequest(LicenseType recent_type) {
        // The identifier is the encoded device ID and the email is empty; the country falls back
        // inside addContact.
        return buildIdentifiedRequest("", getEncodedDeviceId(), recent_type);
    }

    /**
     * Resync request that carries the given identifier as an extra AUX pair.
     */
    public static String buildIdentifiedRequest(String email, String identifier, LicenseType last_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, last_type == LicenseType.FREE ? 32L : 16L);
        addContact(writer, email, "");
        addProductInfo(writer, last_type);

        new AuxParamsBuilder()
                .setProduct(last_type)
                .setAction("RESYNC")
                .addPair("Identifier", identifier)
                .appendTo(writer);

        addTrackingCodes(writer, last_type);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * setAction(null) leaves out the activation source, so AUX holds only the deal code if one is
     * set and the Identifier pair.
     */
    public static String buildInstallRequest(String email, String country, LicenseType install_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, install_type == LicenseType.FREE ? 32L : 4L);
        addContact(writer, email, country);
        addProductInfo(writer, install_type);

        new AuxParamsBuilder()
                .setProduct(install_type)
                .setAction(null)
                .addPair("Identifier", getEncodedDeviceId())
                .appendTo(writer);

        addTrackingCodes(writer, install_type);
        finishRequest(writer);

        return writer.toString();
    }

    // Builds deal activation resync request.
    public static String buildResyncRequest(String email) {
        return buildDealActivation(email, "RESYNC");
    }

    // Builds deal activation request.
    public static String buildActivateRequest(String email) {
        return buildDealActivation(email, "ACTIVATE");
    }

    /**
     * Deal activation is always treated as PREMIUM; the install ID is sent both as Identifier and
     * as DealActivationKey.
     */
    private static String buildDealActivation(String email, String action) {

        LicenseType deal_license_type = LicenseType.PREMIUM;

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, 16L);
        addContact(writer, email, "");
        addProductInfo(writer, deal_license_type);

        new AuxParamsBuilder()
                .setPlatform("DEAL_ACTIVATION")
                .setProduct(deal_license_type)
                .setAction(action)
                .addPair("Identifier", getEncodedInstallId())
                .addPair("DealActivationKey", getEncodedInstallId())
                .appendTo(writer);

        addTrackingCodes(writer, deal_license_type);
        // Only ACTIVATE carries the previous license; RESYNC does not.
        if (action.equals("ACTIVATE")) {
            addPreviousLicense(writer);
        }

        finishRequest(writer);

        return writer.toString();
    }

    public static String buildMarketActivation(MarketInfo info, String email, String country, LicenseType license_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, 16L);
        addContact(writer, email, country);
        addProductInfo(writer, license_type);
        addMarketAux(writer, info, license_type, "ACTIVATE");
        addTrackingCodes(writer, license_type);
        addPreviousLicense(writer);

        finishRequest(writer);

        return writer.toString();
    }

    public static String buildMarketRenewal(
            MarketInfo info, String username, String password, String email, String country, LicenseType license_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, 16L);
        addContact(writer, email, country);
        addProductInfo(writer, license_type);
        addMarketAux(writer, info, license_type, "RENEWAL");
        addTrackingCodes(writer, license_type);
        addCredentials(writer, username, password);
        addPreviousLicense(writer);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Builds the Android Market AUX block directly, without AuxParamsBuilder, so it is always
     * written, and the deal code comes first.
     */
    private static void addMarketAux(XmlDocumentWriter writer, MarketInfo info, LicenseType license_type, String action) {

        XmlDocumentWriter aux_writer = new XmlDocumentWriter();

        aux_writer.startTag("AUX");

        // if there's an outgoing deal code, add it to the request
        if (provider.getDealCode(license_type) > 0) {
            aux_writer.writeElement(
                    "DealCode", Long.toString(provider.getDealCode(license_type)));
        }

        aux_writer.writeActivationSource("ANDROIDMARKET", action);
        aux_writer.writeElement("ANDROID_MARKET_TICKET", info.getTicket());
        aux_writer.writeElement("FINGERPRINT", info.getFingerprint());

        aux_writer.endAllTags();

        writer.writeNode("AuxilliaryParams", String.format("![CDATA[%s]]", aux_writer.toString()));
    }

    /**
     * Adds registering xml structure.
     */
    private static void addRegistering(XmlDocumentWriter writer, long uid_type) {

        writer.startTag("REGISTERING");
        // The SECTION ID is fixed for all registering requests, and the three tags opened here
        // stay open until finishRequest.
        writer.startTagWithAttribute("SECTION", "ID", "1000103");
        writer.startTag("REGISTERINGREQUEST");
        writer.writeDwordHex("UidType", uid_type);
    }

    /**
     * Adds contact xml structure.
     */
    private static void addContact(XmlDocumentWriter writer, String email, String country) {

        // Both null and empty countries are replaced with the provider's country, which in turn
        // falls back to "US".
        if (StringUtils.isEmpty(country)) {
            country = provider.getCountryCode();
        }

        writer.writeString("CountryCode", country);
        writer.writeString("EmailAddress", email);
    }

    /**
     * Adds product information xml structure.
     */
    private static void addProductInfo(XmlDocumentWriter writer, LicenseType license_type) {

        // Note is written as "[manufacturer] [model]".
        writer.writeString(
                "Note",
                String.format("[%s] [%s]", DeviceInfo.getManufacturer(), DeviceInfo.getModel()));
        writer.writeString(
                "Platform",
                "Android " + DeviceInfo.getOsVersion());
        writer.writeString(
                "Product",
                String.valueOf(provider.getProductCode(license_type)));
        writer.writeString("Version", PackageInfo.getVersionName());
        writer.writeString("LocaleCode", DeviceInfo.getLocaleCode());
    }

    private static void addProductInfoById(XmlDocumentWriter writer, long product_code) {
        writer.writeString(
                "Note",
                String.format("[%s] [%s]", DeviceInfo.getManufacturer(), DeviceInfo.getModel()));
        writer.writeString(
                "Platform",
                "Android " + DeviceInfo.getOsVersion());
        writer.writeString(
                "Product",
                String.valueOf(product_code));
        writer.writeString("Version", PackageInfo.getVersionName());
        writer.writeString("LocaleCode", DeviceInfo.getLocaleCode());
    }

    /**
     * Returns whether a ResellerPackage element was written; nothing is written unless a reseller
     * ID, a positive partner ID and a PREMIUM type are all present.
     */
    private static boolean addResellerInfo(XmlDocumentWriter writer, LicenseType license_type) {

        String reseller_id = ProductSettings.getInstance().resellerId;
        long partner_id = ProductSettings.getInstance().partnerId;

        // Reseller package is added only for premium licenses
        if (StringUtils.isEmpty(reseller_id) || partner_id <= 0 || license_type != LicenseType.PREMIUM) {
            return false;
        }

        writer.startTag("ResellerPackage");
        writer.writeElement("ResellerId", reseller_id);
        writer.writeElement("PartnerId", Long.toString(partner_id));
        // writeElement escapes the ampersands, so the token reads as a query string once it is
        // XML-decoded.
        writer.writeElement("RedirectionToken",
                StringUtils.format(
                        "resellerId=%s&partnerId=%s&licProdCode=%d",
                        new Object[]{reseller_id, Long.toString(partner_id),
                                Long.valueOf(ProductSettings.getInstance().getProductCode(license_type))}));
        writer.endTag();

        return true;
    }

    private static void addTrackingCodes(XmlDocumentWriter writer, LicenseType license_type) {

        writer.writeString("EvCode", getEncodedInstallId());
        writer.writeDwordHex("CustomCode", provider.getCustomCode(license_type));
        writer.writeString("ICode", getEncodedDeviceId());
    }

    /**
     * Adds encoded credentials information xml structure.
     */
    private static void addCredentials(XmlDocumentWriter writer, String username, String password) {

        // Credentials are sent only in SecurityModule-encoded form and never as plain text.
        writer.writeString("LicenseUsername", SecurityModule.encode(username));
        writer.writeString("LicensePassword", SecurityModule.encode(password));
    }

    /**
     * Adds current active license information xml structure.
     */
    private static void addPreviousLicense(XmlDocumentWriter writer) {

        // Only the PREMIUM license is checked, whatever type the request itself is for.
        if (LicenseStore.hasLicense(LicenseType.PREMIUM)) {
            String prev_username = LicenseStore.getLicense(LicenseType.PREMIUM).getUsername();
            String prev_password = LicenseStore.getLicense(LicenseType.PREMIUM).getPassword();

            writer.writeString("PreviousLicenseUsername", SecurityModule.encode(prev_username));
            writer.writeString("PreviousLicensePassword", SecurityModule.encode(prev_password));
        }
    }

    private static void finishRequest(XmlDocumentWriter writer) {
        writer.endAllTags();
    }

    /**
     * The default implementation of the {@link unnamed.ActivationRequests} environment provider
     * uses {@link unnamed.PhoneInfo} and {@link DeviceInfo}
     * to obtain required device data.
     */
    public static class EnvironmentProvider {

        public String getDeviceId() {
            return PhoneInfo.getDeviceId();
        }

        public String getInstallationId() {
            return DeviceInfo.getInstallationId();
        }

        public long getProductCode(LicenseType license_type) {
            return ProductSettings.getInstance().getProductCode(license_type);
        }

        public long getDealCode(LicenseType license_type) {
            return ProductSettings.getInstance().getDealCode(license_type);
        }

        public long getCustomCode(LicenseType license_type) {
            return ProductSettings.getInstance().getCustomCode(license_type);
        }

        public String getCountryCode() {

            String country_code = PhoneInfo.getOperatorCountry();

            if (StringUtils.isEmpty(country_code)) {
                country_code = "US"; // default country
            }

            return country_code;
        }
    }

    /**
     * The Base64 class used here needs API level 8.
     */
    @TargetApi(8)
    public static String getEncodedDeviceId() {

        String device_id = provider.getDeviceId();

        if (StringUtils.isEmpty(device_id)) {
            // When no device ID is available, 15 zeros are used so that the six-character prefix
            // below always exists.
            device_id = "000000000000000"; // 15 zeros
        }

        byte[] hash = CryptoUtils.sha1Digest(device_id);
        int pos = 0;

        // Copy the first 6 characters from the device ID
        ByteBuffer result = ByteBuffer.allocate(6 + hash.length);

        // An ID shorter than 6 characters is padded with zeros.
        result.put((device_id + "000000").substring(pos, pos + 6).getBytes());

        // Append the hash
        result.put(hash);

        return Base64.encodeToString(result.array(), 2); // flag NO_WRAP = 2
    }

    public static String getEncodedInstallId() {
        return Base64.encodeToString(CryptoUtils.sha1Digest(provider.getInstallationId()), Base64.NO_WRAP);
    }

    /**
     * Builds activation request from Amazon billing.
     */
    public static String buildActivationWithKey(
            String receipt, String email, String country, LicenseType license_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, 16L);
        addContact(writer, email, country);
        addProductInfo(writer, license_type);
        addAmazonAux(writer, receipt, license_type, "ACTIVATE");
        addTrackingCodes(writer, license_type);
        addPreviousLicense(writer);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Builds renewal request from Amazon billing.
     */
    public static String buildRenewalWithKey(
            String receipt, String username, String password, String email, String country, LicenseType license_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        addRegistering(writer, 16L);
        addContact(writer, email, country);
        addProductInfo(writer, license_type);
        addAmazonAux(writer, receipt, license_type, "RENEWAL");
        addTrackingCodes(writer, license_type);
        addCredentials(writer, username, password);
        addPreviousLicense(writer);
        finishRequest(writer);

        return writer.toString();
    }

    /**
     * Unlike the market variant, the deal code here is written after the store ticket.
     */
    private static void addAmazonAux(XmlDocumentWriter writer, String receipt, LicenseType license_type, String action) {

        XmlDocumentWriter aux_writer = new XmlDocumentWriter();

        aux_writer.startTag("AUX");
        aux_writer.writeActivationSource("AMAZONSTORE", action);
        aux_writer.writeElement("AMAZON_STORE_TICKET", receipt);

        // if there's an outgoing deal code, add it to the request
        if (provider.getDealCode(license_type) > 0) {
            aux_writer.writeElement(
                    "DealCode", Long.toString(provider.getDealCode(license_type)));
        }

        aux_writer.endAllTags();

        writer.writeNode("AuxilliaryParams", String.format("![CDATA[%s]]", aux_writer.toString()));
    }

    /**
     * Prepares a request with the given user email and the Amazon user id.
     *
     * @param username user email
     * @param userId  amazon user id
     * @param license_type last used type of license
     *
     * @return the request
     */
    public static String buildAmazonRequest(String username, String userId, LicenseType license_type) {

        XmlDocumentWriter writer = new XmlDocumentWriter();

        // This always sends UidType 32, whatever the license type.
        addRegistering(writer, 32L);
        addContact(writer, username, "");
        addProductInfo(writer, license_type);

        new AuxParamsBuilder()
                .setProduct(license_type)
                .setAction("RESYNC")
                .addPair("AmazonUserId", userId)
                .appendTo(writer);

        addTrackingCodes(writer, license_type);
        finishRequest(writer);

        return writer.toString();
    }

    // Auxiliary Params structure builder
    static class AuxParamsBuilder {

        private LicenseType product;
        private String platform = "ANDROID";
        private String action;
        private Long dealCode;
        private List<Pair<String, String>> extraPairs;
        /**
         * Nothing in the shown code sets withReseller, so the reseller branch in appendTo runs
         * only if it is set elsewhere.
         */
        private boolean withReseller = false;

        /**
         * The constructor is private, but the enclosing ActivationRequests class can still create
         * builders.
         */
        private AuxParamsBuilder() {
        }

        public AuxParamsBuilder setProduct(LicenseType product) {
            this.product = product;
            return this;
        }

        public AuxParamsBuilder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public AuxParamsBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public AuxParamsBuilder setDealCode(Long dealCode) {
            this.dealCode = dealCode;
            return this;
        }

        public AuxParamsBuilder addPair(String key, String val) {
            if (extraPairs == null) {
                extraPairs = new ArrayList<>();
            }
            extraPairs.add(new Pair<>(key, val));
            return this;
        }

        /*
         * Adds auxiliary params xml structure to given request builder.
         * Structure tags are added only if the result contains at least one child.
         */
        public void appendTo(XmlDocumentWriter writer) {

            XmlDocumentWriter aux_writer = new XmlDocumentWriter();
            aux_writer.startTag("AUX");

            boolean empty_aux = true;

            // The activation source is written only when an action is set; the platform defaults
            // to "ANDROID".
            if (action != null) {
                aux_writer.writeActivationSource(platform, action);
                aux_writer.endTagWithNewline(false);
                empty_aux = false;
            }

            // if there's an outgoing deal code, add it to the request
            if (dealCode != null || provider.getDealCode(product) > 0) {

                if (dealCode == null) {
                    dealCode = provider.getDealCode(product);
                }

                aux_writer.writeElement("DealCode", Long.toString(dealCode));
                empty_aux = false;
            }

            if (extraPairs != null) {
                for (Pair<String, String> pair : extraPairs) {
                    aux_writer.writeElement(pair.first, pair.second);
                }
                // Any non-null pair list marks AUX as non-empty, even if the pair values are
                // empty.
                empty_aux = false;
            }

            if (withReseller) {
                // Reseller info alone is enough to make AUX non-empty.
                empty_aux = !addResellerInfo(aux_writer, product) && empty_aux;
            }

            aux_writer.endAllTags();

            // If AUX has no children, the AuxilliaryParams node is left out entirely.
            if (!empty_aux) {
                writer.writeNode("AuxilliaryParams", String.format("![CDATA[%s]]", aux_writer.toString()));
            }
        }
    }

}

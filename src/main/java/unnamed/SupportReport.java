/*
 * Static helpers for support requests. buildSupportRequest writes the form fields, fixed flags,
 * and device and product details as XML through a stateful XmlDocumentWriter. createRequestId
 * returns a hex MD5 of the current time plus a random number. logcatContains searches a logcat
 * dump for text. getSelectableItems builds an option list from ids stored in the product settings.
 * The private constructor keeps the class from being instantiated.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.quanorix.ems2.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import unnamed.Licensing.LicenseType;
import unnamed.OptionList.OptionItem;

@SuppressLint("SimpleDateFormat")
public class SupportReport {

    private SupportReport() {
    }

    /**
     * Nesting follows the order of the start and end calls. The first endTag closes SUPPORT before
     * SECTION opens, and the final endAllTags closes whatever is still open.
     */
    public static String buildSupportRequest(SupportForm form, LicenseType type) {

        XmlDocumentWriter w = new XmlDocumentWriter();

        w.startTag("ESET");
        w.startTag("SUPPORT");

        w.writeString("FIRSTNAME", form.getFirstName());
        w.writeString("LASTNAME", form.getLastName());
        w.writeString("MAIL", form.getMail());
        w.writeString("COUNTRY", SettingsRegistry.getString(SettingKey.COUNTRY_CODE));
        w.writeString("CASETYPE", form.getCaseType());
        w.writeString("CASEISSUE", form.getCaseIssue());
        // An empty subject falls back to the case issue text.
        w.writeString("SUBJECT", StringUtils.isEmpty(form.getSubject()) ? form.getCaseIssue() : form.getSubject());
        w.writeString("DESCRIPTION", form.getDescription());
        // These four flags are fixed: only SYSTEM_INFO is 1, and the other three are 0.
        w.writeDword("CONFIG_INFO", 0L);
        w.writeDword("PROCESS_INFO", 0L);
        w.writeDword("REGISTRY_INFO", 0L);
        w.writeDword("SYSTEM_INFO", 1L);
        w.writeString("TIME_VALUE", DeviceVersion.getTimeValue());
        w.writeString("USERNAME", form.getUsername());
        // The password field is always written empty; the form's password is not used here.
        w.writePass("PASSWORD", "");
        w.writeString("EVCODE", CryptoUtils.encodedSha1(DeviceInfo.getInstallationId()));

        w.endTag();
        w.startTagWithAttribute("SECTION", "ID", "33000101");

        w.startTag("INFORMATION");

        LinkedList<Pair<String, String>> group_attrs = new LinkedList<>();
        group_attrs.add(new Pair<>("NAME", "SYSTEMINFO"));
        group_attrs.add(new Pair<>("TEXT", "Information on operating system"));

        w.startTagWithAttributes("GROUP", group_attrs);
        w.writeLine("OSNAME", "Android", "Operating system: Android");
        w.writeLine("OSVERSION", DeviceInfo.getOsVersion(), "Operating system version: Android: " + DeviceInfo.getOsVersion());
        w.writeLine("DEVICENAME", DeviceInfo.getDeviceName(), "Device name: " + DeviceInfo.getDeviceName());
        w.writeLine("IMSICOUNTRY", PhoneInfo.getOperatorCountry(), "Operator country: " + PhoneInfo.getOperatorCountry());
        w.writeLine("FWVERSION", DeviceInfo.getFirmwareVersion(), "Firmware version: " + DeviceInfo.getFirmwareVersion());
        w.endTag();

        // Clearing the list first keeps the second GROUP from repeating the first group's NAME and
        // TEXT pairs.
        group_attrs.clear();
        group_attrs.add(new Pair<>("NAME", "APP"));
        group_attrs.add(new Pair<>("TEXT", "Information about installed product"));
        w.startTagWithAttributes("GROUP", group_attrs);
        w.writeLine("PRODUCTVERSION", PackageInfo.getVersionName(), "Product version: " + PackageInfo.getVersionName());
        w.writeLine("PRODUCTCODE", String.valueOf(ProductSettings.getInstance().getProductCode(type)), "Product code: " + ProductSettings.getInstance().getProductCode(type));
        w.writeLine("PRODUCTCUSTOMCODE", String.valueOf(ProductSettings.getInstance().getCustomCode(type)), "Product custom code: " + ProductSettings.getInstance().getCustomCode(type));
        String product_name = ResourceStrings.getString(R.string.full_product_name) + " for Android";
        w.writeLine("PRODUCTNAME", product_name, "Product name: " + product_name);
        w.writeLine("PRODUCTLANGUAGE", DeviceInfo.getLocaleCode(), "Product language: " + DeviceInfo.getLocaleCode());
        w.writeLine("DBVERSION", VirusDbInfo.getVersion(), "Virus base version: " + VirusDbInfo.getVersion());
        // BEO is 1 for a free package and 2 otherwise.
        int beo = PackageInfo.isFree() ? 1 : 2;
        w.writeLine("BEO", String.valueOf(beo), "BEO: " + beo);
        w.endAllTags();

        return w.toString();
    }

    public static String createRequestId() {

        String id = "";
        // The pattern uses 24-hour HH together with an AM/PM marker. nextInt(9999) appends a value
        // from 0 to 9998 after a dot, so two calls within the same second still usually differ.
        String s = new SimpleDateFormat("MM dd, yyyy HH:mm:ss a").format(new Date());
        s += "." + new Random().nextInt(9999);

        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            byte[] digest = m.digest();
            StringBuffer hex = new StringBuffer();

            // Each byte is masked to 0–255 and left-padded to two hex digits. For example, byte
            // 0x0A gives "a", which becomes "0a". The 16-byte MD5 digest therefore yields 32
            // characters.
            for (int i = 0; i < digest.length; ++i) {
                StringBuffer byteHex = new StringBuffer(Integer.toHexString(0xFF & digest[i]));
                while (byteHex.length() < 2) {
                    byteHex.insert(0, "0");
                }
                hex.append(byteHex);
            }

            id = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.log(LogFlags.FLAG_ERROR, SupportReport.class, new Object[]{"${158}", e});
        }

        return id;
    }

    public static boolean logcatContains(String substr) {
        // "logcat -d" dumps the current log and exits instead of streaming. "-v long" selects the
        // long output format, and the search runs over that output.
        return DeviceVersion.containsText(substr, DeviceVersion.runCommand("logcat -d -v long"));
    }

    // Returns a "select one" item followed by the local items whose ids are listed in the settings.
    public static LinkedList<OptionItem> getSelectableItems() {

        LinkedList<OptionItem> items = new LinkedList<>();

        // The placeholder with id 0 always comes first, even when no configured id matches.
        items.add(new OptionItem(0, R.string.common_select_one, "SelectOne"));

        String m_list = ProductSettings.getInstance().selectableItemIds;

        String[] numbers;

        // Ids are separated by semicolons, and a value without ";" is treated as one id. For
        // example, "3;7;x" gives "3", "7" and "x", and "x" is skipped by the isNumber check.
        if (m_list.contains(";")) {
            numbers = m_list.split(";");
        } else {
            numbers = new String[]{m_list};
        }

        LinkedList<OptionItem> local_items = OptionList.getItems();

        // Output order follows the settings list, not the local list. An id listed twice adds its
        // items twice, and every local item with a matching id is added.
        for (String number: numbers) {

            if (StringUtils.isNumber(number)) {

                for (OptionItem local_item : local_items) {

                    if (local_item.getId() == Integer.parseInt(number)) {
                        items.add(local_item);
                    }
                }
            }
        }
        return items;
    }
}

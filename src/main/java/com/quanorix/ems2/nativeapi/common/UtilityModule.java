/*
 * Checks a license through a native call and wraps the result in LicenseInfo, whose purchase type
 * and auxiliary settings are parsed lazily from the raw XML the native side returned. checkLicense
 * fills one-element arrays, a byte buffer and a StringBuffer as output parameters, then copies
 * them into a new LicenseInfo. Later getters read XML nodes by regex and cache what they parse.
 */
package com.quanorix.ems2.nativeapi.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StringUtils;
import unnamed.XmlSettings;

public class UtilityModule {


	public static native boolean load();

	private native static int nativeMethod1(byte[] certificate, byte[] deviceId, byte[] authorization, long[] expirationOut, byte[] namesOut, int[] namesPositionOut, int[] namesLengthOut, StringBuffer xml, int[] quantity);

	public static class LicenseInfo {
		/**
		 * Static blocks set the fields of these shared instances; status -1 marks unknown and 0
		 * counts as OK.
		 */
		public static final LicenseInfo UNKNOWN = new LicenseInfo();

		static {
			UNKNOWN.status = -1;
		}

		public static final LicenseInfo DEFAULT_TRIAL = new LicenseInfo();

		static {
			DEFAULT_TRIAL.status = 0;
			DEFAULT_TRIAL.name = "N/A";
			DEFAULT_TRIAL.version = "N/A";
			// Seven days from class initialization: 7*24*3600*1000 = 604800000 ms, which still
			// fits in int arithmetic.
			DEFAULT_TRIAL.expirationMillis = System.currentTimeMillis() + 7 * 24 * 3600 * 1000;
		}

		private String name;
		private String version;
		private int quantity;
		private int status;
		private long expirationMillis;
		private String rawXml;

		private XmlSettings auxParams;
		private PurchaseType purchaseType;

		public String getName() {
			return name;
		}

		public String getVersion() {
			return version;
		}

		public int getStatus() {
			return status;
		}

		public int getQuantity() {
			return quantity;
		}

		public boolean isOk() {
			return status == 0;
		}

		public boolean isSpecialStatus() {
			return status == 21609;
		}

		public long getExpirationMillis() {
			return expirationMillis;
		}

		public boolean isTrial() {
			// Counts as trial either through purchase type code 5 or 10, or through a name
			// beginning with "trial" in any case.
			return getPurchaseType().isTrialType() || (name != null && StringUtils.toLowerCase(name).startsWith("trial"));
		}

		public boolean isNfrLicense() {
			return getPurchaseType() == PurchaseType.PURCHASE_TYPE_NFR_LICENSE;
		}

		/**
		 * Cached after the first call. Without parsable aux parameters it stays UNKNOWN, and an
		 * absent PurchaseTypeId gives -1, which also maps to UNKNOWN.
		 */
		public PurchaseType getPurchaseType() {
			if (purchaseType == null) {
				purchaseType = PurchaseType.PURCHASE_TYPE_UNKNOWN;
				XmlSettings auxParams = getAuxParams();
				if (auxParams != null) {
					purchaseType = PurchaseType.fromCode((int) auxParams.getLong("PurchaseTypeId", -1));
				}
			}
			return purchaseType;
		}

		/**
		 * Finds the first NODE element whose NAME equals key, with NAME before or after VALUE, and
		 * returns its unescaped VALUE, or null when there is no XML or no match.
		 */
		public String getXmlValue(String key) {
			String result = null;
			if (rawXml != null) {
				// try to read value from xml
				String xmlNodeSelectorRegex = String.format("(?:<NODE\\s+NAME=\"%1$s\"\\s+VALUE=\"(.*?)\"|<NODE\\s+VALUE=\"(.*?)\"\\s+NAME=\"%1$s\")", key);
				Pattern pattern = Pattern.compile(xmlNodeSelectorRegex);
				Matcher matcher = pattern.matcher(rawXml);
				if (matcher.find()) {
					// the second group matches nodes with VALUE before NAME
					String value = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
					result = StringUtils.unescapeXml(value);
				}
			}
			return result;
		}

		/**
		 * A parse error leaves the field null, so each later call parses again.
		 */
		public XmlSettings getAuxParams() {
			if (auxParams == null) {
				// auxParams stored in special XML node
				String auxParamsXML = getXmlValue("AuxilliaryParams");
				if (StringUtils.isNullOrEmpty(auxParamsXML)) {
					auxParamsXML = rawXml; // there are some cases, when all info coded in xml text node
				}
				if (!StringUtils.isNullOrEmpty(auxParamsXML)) {
					auxParams = XmlSettings.parseString(auxParamsXML);
					if (auxParams.hasError()) {
						auxParams = null;
					}
				}
			}
			return auxParams;
		}
	}

	public enum PurchaseType {
		PURCHASE_TYPE_UNKNOWN(-1),

		PURCHASE_TYPE_NEW_LICENSE(1),
		PURCHASE_TYPE_RENEW_LICENSE(2),
		PURCHASE_TYPE_ENLARGE_LICENSE(3),
		PURCHASE_TYPE_NFR_LICENSE(4),
		PURCHASE_TYPE_TRIAL_LICENSE(5),
		PURCHASE_TYPE_PROMO_LICENSE(7),
		PURCHASE_TYPE_MONTHLY_INVOICED(8),
		PURCHASE_TYPE_UPDGRADE_LICENSE(9),
		PURCHASE_TYPE_OEM_TRIAL_LICENSE(10)
		;

		private final int code;

		PurchaseType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public boolean isTrialType() {
			return this == PURCHASE_TYPE_TRIAL_LICENSE || this == PURCHASE_TYPE_OEM_TRIAL_LICENSE;
		}

		/**
		 * Searches the values in order; codes with no constant, such as 6, fall back to UNKNOWN.
		 */
		public static PurchaseType fromCode(int code) {
			PurchaseType result = PURCHASE_TYPE_UNKNOWN;
			for (PurchaseType type : values()) {
				if (type.getCode() == code) {
					result = type;
					break;
				}
			}
			return result;
		}
	}

	public static LicenseInfo checkLicense(String certificate, String deviceId, String authorization) {
		LicenseInfo result = new LicenseInfo();
		long[] expiration = new long[1];
		byte[] names = new byte[128];
		int[] namePos = new int[1];
		int[] nameLength = new int[1];
		int[] quantity = new int[1];

		StringBuffer xml = new StringBuffer();

		result.status = nativeMethod1(certificate.getBytes(), deviceId.getBytes(), authorization.getBytes(), expiration, names, namePos, nameLength, xml, quantity);
		// The native side reports seconds; 0 is replaced by a far-future constant.
		result.expirationMillis = expiration[0] * 1000;
		if (result.expirationMillis == 0) {
			result.expirationMillis = 253402297199170L; // 31/12/9999
		}

		// The buffer holds the name, then one separator byte, then the version: with namePos 3 and
		// nameLength 3, the name is bytes 0-2 and the version is bytes 4-6.
		result.name = new String(names, 0, namePos[0]);
		result.version = new String(names, namePos[0] + 1, nameLength[0]);
		result.quantity = quantity[0];
		result.rawXml = xml.toString();

		return result;
	}
}

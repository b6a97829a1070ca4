package com.quanorix.ems2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.quanorix.ems2.nativeapi.common.SecurityModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

import unnamed.ActivationRequests;
import unnamed.CryptoUtils;
import unnamed.DeviceInfo;
import unnamed.LicenseStore;
import unnamed.Licensing.LicenseType;
import unnamed.MarketInfo;
import unnamed.SettingKey;
import unnamed.ProductSettings;
import unnamed.SettingsRegistry;

/**
 * Activation requests as the app builds them, and the licence rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	/**
	 * The shadow of the system telephony service, so that tests can set the SIM country and the
	 * device id.
	 */
	private final ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));

	private static String node(String name, String value) {
		// The tag is left open, so a match holds whatever attributes follow VALUE.
		return "<NODE NAME=\"" + name + "\" VALUE=\"" + value + "\"";
	}

	/**
	 * Stores a premium licence; from then on upgrade and activate requests carry it as the
	 * previous licence.
	 */
	private static void storePremiumLicence() {
		SettingsRegistry.set(SettingKey.LICENSE_TYPE, "PREMIUM");
		SettingsRegistry.set(SettingKey.LICENSE_USERNAME, "EAV-1");
		SettingsRegistry.set(SettingKey.LICENSE_PASSWORD, "key-1");
		SettingsRegistry.set(SettingKey.LICENSE_FILE, "<LICENSE/>");
	}

	@Test
	public void everyRequestBuilderWritesItsRequest() {
		// The stored country goes into requests that are not given one.
		SettingsRegistry.set(SettingKey.COUNTRY_CODE, "DE");
		// Lower case on purpose: the operator's country is sent in upper case, as CZ.
		phone.setSimCountryIso("cz");

		String auth = ActivationRequests.buildAuthRequest("me@example.test", LicenseType.FREE);
		// Each builder writes its own UidType: 20 here, 4 for a product request and 8 for a login.
		assertTrue(auth.contains("<REGISTERING>\n<SECTION ID=\"1000103\">\n<REGISTERINGREQUEST>\n" + node("UidType", "20")));
		assertTrue(auth.contains(node("CountryCode", "DE")));
		assertTrue(auth.contains(node("EmailAddress", "me@example.test")));
		// Product 107 goes with the free licence and 108 with premium.
		assertTrue(auth.contains(node("Product", "107")));
		// The AUX part is a whole XML document of its own, carried inside CDATA.
		assertTrue(auth.contains("<![CDATA[<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AUX>\n<ACTIVATION_SOURCE TYPE=\"ANDROID\" ACTION=\"RESYNC\"></ACTIVATION_SOURCE>\n</AUX>]]>"));
		assertTrue(auth.contains(node("EvCode", ActivationRequests.getEncodedInstallId())));
		assertTrue(auth.contains(node("CustomCode", "0")));
		// ICode is the last node of the request, so this endsWith fails if anything is written
		// after it.
		assertTrue(auth.endsWith(node("ICode", ActivationRequests.getEncodedDeviceId()) + " TYPE=\"STRING\"/>\n</REGISTERINGREQUEST>\n</SECTION>\n</REGISTERING>"));
		assertFalse(auth.contains("DealCode"));

		// an empty country falls back to the operator's; a given deal code goes without an action
		String product = ActivationRequests.buildProductRequest("me@example.test", "", LicenseType.PREMIUM, 77L);
		assertTrue(product.contains(node("UidType", "4")));
		assertTrue(product.contains(node("CountryCode", "CZ")));
		assertTrue(product.contains(node("Product", "108")));
		assertTrue(product.contains("<AUX>\n<DealCode>77</DealCode>\n</AUX>"));

		// the configured deal code when none is given
		ProductSettings.getInstance().dealCodes[1] = 55L;
		try {
			assertTrue(ActivationRequests.buildLicenseRequest("me@example.test", "DE", LicenseType.PREMIUM).contains("<DealCode>55</DealCode>"));
		} finally {
			// Reset, so that later tests see no configured deal code.
			ProductSettings.getInstance().dealCodes[1] = 0L;
		}

		assertTrue(ActivationRequests.buildIdentifiedRequest("", "id-1", LicenseType.PREMIUM).contains("RESYNC\"></ACTIVATION_SOURCE>\n<Identifier>id-1</Identifier>\n</AUX>"));
		// The & in the ticket goes escaped, and the market activation uses ACTIVATE instead of
		// RESYNC.
		assertTrue(ActivationRequests.buildMarketActivation(new MarketInfo("ticket-1&2", "signature-1"), "me@example.test", "DE", LicenseType.PREMIUM)
				.contains("<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"ACTIVATE\">\n<ANDROID_MARKET_TICKET>ticket-1&amp;2</ANDROID_MARKET_TICKET>\n<FINGERPRINT>signature-1</FINGERPRINT>"));

		// login: an empty AUX is left out; credentials go encoded, never plain
		String login = ActivationRequests.buildLoginRequest("user-1", "password-1", LicenseType.PREMIUM);
		assertTrue(login.contains(node("UidType", "8")));
		assertFalse(login.contains("AuxilliaryParams"));
		assertTrue(login.contains(node("LicenseUsername", SecurityModule.encode("user-1"))));
		assertTrue(login.contains(node("LicensePassword", SecurityModule.encode("password-1"))));
		assertFalse(login.contains("password-1"));

		// the previous licence goes only when one is stored
		assertFalse(ActivationRequests.buildUpgradeRequest("user-1", "password-1", LicenseType.PREMIUM).contains("PreviousLicense"));
		storePremiumLicence();
		String upgrade = ActivationRequests.buildUpgradeRequest("user-1", "password-1", LicenseType.PREMIUM);
		assertTrue(upgrade.contains(node("PreviousLicenseUsername", SecurityModule.encode("EAV-1"))));
		assertTrue(upgrade.contains(node("PreviousLicensePassword", SecurityModule.encode("key-1"))));
		// Resync never sends the previous licence; activate sends it once one is stored.
		assertFalse(ActivationRequests.buildResyncRequest("me@example.test").contains("PreviousLicense"));
		assertTrue(ActivationRequests.buildActivateRequest("me@example.test").contains("PreviousLicense"));
	}

	@Test
	public void deviceAndInstallIdsAreEncodedAndAShortDeviceIdIsPadded() {
		// The device id is sent as its first six characters followed by the SHA-1 digest of the
		// whole id, all in Base64.
		phone.setDeviceId("351234567890123");
		byte[] encoded = Base64.decode(ActivationRequests.getEncodedDeviceId(), Base64.DEFAULT);
		assertEquals("351234", new String(encoded, 0, 6));
		assertArrayEquals(CryptoUtils.sha1Digest("351234567890123"), Arrays.copyOfRange(encoded, 6, encoded.length));

		// An id shorter than six characters is padded with '0': "42" gives "420000".
		phone.setDeviceId("42");
		encoded = Base64.decode(ActivationRequests.getEncodedDeviceId(), Base64.DEFAULT);
		assertEquals("420000", new String(encoded, 0, 6));
		assertArrayEquals(CryptoUtils.sha1Digest("42"), Arrays.copyOfRange(encoded, 6, encoded.length));

		// the install id is made once and kept
		String installId = DeviceInfo.getInstallationId();
		assertEquals(installId, DeviceInfo.getInstallationId());
		// The install id goes as the Base64 of its SHA-1 digest.
		assertArrayEquals(CryptoUtils.sha1Digest(installId), Base64.decode(ActivationRequests.getEncodedInstallId(), Base64.DEFAULT));
	}

	@Test
	public void aStoredLicenceCountsOnlyWhenTheNativeCheckAcceptsIt() {
		// Nothing is stored yet.
		assertFalse(LicenseStore.hasLicense(LicenseType.PREMIUM));
		assertNull(LicenseStore.getLicense(LicenseType.PREMIUM));

		storePremiumLicence();
		assertTrue(LicenseStore.hasLicense(LicenseType.PREMIUM));
		// Licences are stored per type, so a premium one is no free one.
		assertFalse(LicenseStore.hasLicense(LicenseType.FREE));
		assertEquals("EAV-1", LicenseStore.getLicense(LicenseType.PREMIUM).getUsername());
		// getLicenseInfo gives the stored type, while getLicenseType below gives the type that
		// counts.
		assertEquals(LicenseType.PREMIUM, LicenseStore.getLicenseInfo());

		// the stand-in's licence check refuses, so nothing stored grants the premium licence
		assertFalse(LicenseStore.isLicensed());
		assertEquals(LicenseType.FREE, LicenseStore.getLicenseType());
		// The product id follows the type that counts: FREE gives 107.
		assertEquals(107L, LicenseStore.getProductId());
	}
}

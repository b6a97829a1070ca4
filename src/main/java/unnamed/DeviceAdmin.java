/*
 * Static wrappers around the Android device policy service for the AdminReceiver admin component.
 * They check whether admin rights and policies are granted, read and set password quality, test
 * whether the device is secured, and lock or wipe it. Each call looks up the application context
 * again through ServiceLocator. Several wrappers swallow SecurityException silently and log other
 * exceptions, so callers get a fallback value such as false, true or -1 instead of an exception.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.quanorix.ems2.core.EmsApplication;
import com.quanorix.ems2.core.broadcast.AdminReceiver;

/**
 * Helper class which provides simple access to
 * {@link android.app.admin.DevicePolicyManager}
 */
public class DeviceAdmin
{
	private DeviceAdmin() {}

	private static Context getAppContext()
	{
		return ServiceLocator.get(EmsApplication.class).getApplicationContext();
	}

	private static DevicePolicyManager getDevicePolicyManager()
	{
		return (DevicePolicyManager)getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	private static ComponentName getAdminComponent()
	{
		// Policy calls are keyed to this component, the receiver registered as device admin.
		return new ComponentName(getAppContext(), AdminReceiver.class);
	}

	/**
	 * On API 11 and later, true only when admin is active and the watch-login, limit-password and
	 * force-lock policies are all granted. It returns false when admin is inactive or any check
	 * throws.
	 */
	public static boolean hasRequiredPolicies()
	{
		boolean hasPolicies = false;
		if (isAdminActive())
		{
			try
			{
				if (DeviceVersion.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
				{
					// only probes the admin calls, the result stays false
					try
					{
						getDevicePolicyManager().getCurrentFailedPasswordAttempts();
						getDevicePolicyManager().getPasswordQuality(getAdminComponent());
					}
					catch (SecurityException e)
					{}
				}
				else
				{
					// && short-circuits, so later policies are not queried once one is missing.
					hasPolicies = getDevicePolicyManager().hasGrantedPolicy(getAdminComponent(), DeviceAdminInfo.USES_POLICY_WATCH_LOGIN)
								&& getDevicePolicyManager().hasGrantedPolicy(getAdminComponent(), DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD)
								&& getDevicePolicyManager().hasGrantedPolicy(getAdminComponent(), DeviceAdminInfo.USES_POLICY_FORCE_LOCK);
				}
			}
			catch(Exception ex)
			{
				Logger.log(LogFlags.FLAG_ERROR, DeviceAdmin.class, new Object[]{"${46}", ex});
			}
		}

		return hasPolicies;
	}

	public static boolean isAdminActive()
	{
		boolean ret = false;

		try
		{
			// A SecurityException leaves ret false, so a refused query reads as inactive.
			ret = getDevicePolicyManager().isAdminActive(getAdminComponent());
		}
		catch (SecurityException e)
		{}
		catch (Exception ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, DeviceAdmin.class, new Object[]{"${47}", ex});
		}

		return ret;
	}

	public static void flushLog()
	{
		LogWriter.write(LogFlags.FLAG_ERROR, null);
	}

	public static void removeAdmin()
	{
		try
		{
			getDevicePolicyManager().removeActiveAdmin(getAdminComponent());
		}
		catch (SecurityException e)
		{}
		catch (Exception ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, DeviceAdmin.class, new Object[]{"${48}", ex});
		}
	}

	public static boolean isPasswordSufficient()
	{
		// Starts as true, so a failed query reports the password as sufficient.
		boolean ret = true;

		try
		{
			ret = getDevicePolicyManager().isActivePasswordSufficient();
		}
		catch (SecurityException e)
		{}
		catch (Exception ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, DeviceAdmin.class, new Object[]{"${57}", ex});
		}

		return ret;
	}

	/**
	 * Returns false when the quality value is rejected, the admin lacks rights or anything else
	 * throws, and true otherwise.
	 */
	public static boolean setPasswordQuality(int quality)
	{
		boolean ret = true;

		try
		{
			getDevicePolicyManager().setPasswordQuality(getAdminComponent(), quality);
		}
		catch (IllegalArgumentException e)
		{
			ret = false;
		}
		catch (SecurityException e)
		{
			ret = false;
		}
		catch (Exception ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, DeviceAdmin.class, new Object[]{"${58}", ex});
			ret = false;
		}

		return ret;
	}

	public static int getPasswordQuality()
	{
		// -1 marks a failed query, and isPasswordSecureLegacy depends on this value to skip its
		// probe.
		int retValue = -1;

		try
		{
			retValue = getDevicePolicyManager().getPasswordQuality(getAdminComponent());
		}
		catch (SecurityException e)
		{}
		catch (Exception ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, DeviceAdmin.class, new Object[]{"${59}", ex});
		}

		return retValue;
	}

	/**
	 * PASSWORD_QUALITY_SOMETHING before API 14 and PASSWORD_QUALITY_BIOMETRIC_WEAK from API 14 on,
	 * used as the minimal quality when probing.
	 */
	private static int getPasswordMaskBits()
	{
		int maskBits;

		if (DeviceVersion.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			maskBits = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
		}
		else
		{
			maskBits = DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK;
		}

		return maskBits;
	}

	public static boolean isDeviceSecure()
	{
		// API 16 and later ask the keyguard directly; older versions infer security from password
		// sufficiency through the admin policy.
		return DeviceVersion.isAtLeast(Build.VERSION_CODES.JELLY_BEAN) ?
				isKeyguardSecured() :
				isPasswordSecureLegacy();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static boolean isKeyguardSecured()
	{
		// Uses the keyguard service, independent of the admin component.
		return ((KeyguardManager)getAppContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
	}

	private static boolean isPasswordSecureLegacy()
	{
		boolean securePassword = true;

		// temporarily require a minimal quality, test the current password and restore the stored quality
		final int storedPasswordQuality = getPasswordQuality();
		// When the stored quality can't be read, the device is reported as secure without probing.
		if (storedPasswordQuality != -1)
		{
			// If the preferred minimal quality is refused, PASSWORD_QUALITY_SOMETHING is set
			// instead before the sufficiency check.
			if (!setPasswordQuality(getPasswordMaskBits()))
			{
				setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
			}

			securePassword = isPasswordSufficient();
			// Restores the earlier quality so the probe leaves the policy as it was; this must
			// come after isPasswordSufficient.
			setPasswordQuality(storedPasswordQuality);
		}

		return securePassword;
	}

	public static void wipeDevice(boolean deepWipe)
	{
		try
		{
			int wipeFlags = 0;

			// WIPE_EXTERNAL_STORAGE adds external storage to the wipe; with flags 0 only the
			// device data is erased.
			if (deepWipe)
			{
				wipeFlags |= DevicePolicyManager.WIPE_EXTERNAL_STORAGE;
			}

			getDevicePolicyManager().wipeData(wipeFlags);
		}
		catch (Exception ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, DeviceAdmin.class, new Object[]{"${78}", ex});
		}
	}

	public static void lockDevice()
	{
		try
		{
			// lockNow needs an active admin, so with an inactive admin this does nothing.
			if (isAdminActive())
			{
				getDevicePolicyManager().lockNow();
			}
		}
		catch (SecurityException e)
		{}
		catch (Exception ex)
		{
			Logger.log(LogFlags.FLAG_ERROR, DeviceAdmin.class, new Object[]{"${79}", ex});
		}
	}
}

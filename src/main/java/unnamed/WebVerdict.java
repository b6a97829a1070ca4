/*
 * Verdicts for a web page; isThreat is true only for PHISHING, MALWARE and SCAM.
 */
package unnamed;

public enum WebVerdict
{
	SAFE,
	PHISHING,
	MALWARE,
	ESET_LEAVE_PAGE,
	ESET_UNBLOCK_PAGE,
	SCAM;

	public boolean isThreat()
	{
		return this.equals(PHISHING) || this.equals(MALWARE) || this.equals(SCAM);
	}

	/**
	 * Indexes outside 0 to 5, such as -1, map to SAFE.
	 */
	public static WebVerdict fromIndex(int Index)
	{
		WebVerdict ret = SAFE;
		WebVerdict[] vals = WebVerdict.values();
		if ((Index >= 0) && (Index < vals.length))
		{
			ret = vals[Index];
		}

		return ret;
	}
}

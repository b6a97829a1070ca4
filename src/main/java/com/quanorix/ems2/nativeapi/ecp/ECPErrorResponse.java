package com.quanorix.ems2.nativeapi.ecp;

import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.Preconditions;
import unnamed.StringUtils;

/**
 * Error report entity.
 * Error reports can appear within messages to indicate error condition of processing entire messages,
 * and in commands to indicate conditions connected with that command.
 *
 *
 */
public class ECPErrorResponse extends NativeHandle
{
    public ECPErrorResponse(String responseCode, String responseMessage)
    {
        setHandle(createNative(Preconditions.nullToEmpty(responseCode),
                Preconditions.nullToEmpty(responseMessage)));
    }

    protected ECPErrorResponse(int handle)
    {
        super(handle);
    }

    /**
     * Gets error code
     * @return error code format
     */
    public String getResponseCode()
    {
        // A null native code becomes "" so getCode() treats it as 0.
        String code = getResponseCodeNative(getValidHandle());
        return code == null ? "" : code;
    }

    /**
     * Converts error code from String to long using hexadecimal base
     * @return error code
     */
    public long getCode()
    {
        String code = getResponseCode();
		long ret = 0x0;
        if(! StringUtils.isNullOrEmpty(code))
        {
            try {
                // The code is parsed as hexadecimal, so "1A" gives 26. Text that cannot be parsed
                // is logged and gives 0.
                ret = Long.valueOf(code, 16);
            }
            catch(NumberFormatException e)
            {
                Logger.log(LogFlags.FLAG_ERROR, ECPErrorResponse.class, new Object[]{"${301}", e});
            }
        }
		return ret;
    }

    /**
     * Gets error message
     * @return error message
     */
    public String getResponseMessage()
    {
        return getResponseMessageNative(getValidHandle());
    }

    public boolean isError()
    {
        // Any nonzero hexadecimal code counts as an error, and so does code "0" becoming 0 means
        // no error.
        return getCode() != 0x0;
    }

    @Override
	public String toString()
	{
		if(getHandleOrZero() != 0)
		{
			return String.format("\t\tResponse <%s;%s>\n", getResponseCode(), getResponseMessage());
		}
		else
		{
			return "\t\tResponse NULL\n";
		}
	}

    //*****************************************************
    // Native functions
    //*****************************************************

    private native int createNative(String code, String message);

    private native String getResponseCodeNative(int handle);

    private native String getResponseMessageNative(int handle);
}

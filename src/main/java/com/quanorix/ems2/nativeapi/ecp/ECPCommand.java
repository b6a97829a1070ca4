/*
 * Wraps a native command handle that has a name, a version, properties inherited from
 * ECPPropertyContainer and an optional native error response. Every getter reads through
 * getValidHandle, so any call after release throws IllegalStateException. When the native side has
 * no response, fetchResponse builds a placeholder response instead, and release and toString
 * destroy that placeholder themselves.
 */
package com.quanorix.ems2.nativeapi.ecp;

import unnamed.ConfigContainer;
import unnamed.ConfigNode;
import unnamed.Preconditions;

/**
 * ECP Command
 */
public class ECPCommand extends ECPPropertyContainer
{

	/**
	 * Created with a native handle at class load; ECPContainer.findCommand returns it when no
	 * command has the requested name.
	 */
	public static final ECPCommand NULL_COMMAND = new ECPCommand("", "");

    public ECPCommand(String commandName, String version)
    {
        Preconditions.checkNotNull(commandName);
        Preconditions.checkNotNull(version);

        setHandle(createNative(commandName, version));
    }


    /**
     * Wraps an existing native handle, as ECPContainer.getCommands does for each child, and
     * registers it without creating a native command.
     */
    protected ECPCommand(int handle)
    {
        super(handle);
    }


    /**
     * @return command's name
     */
    public String getName()
    {
        return getNameNative(getValidHandle());
    }

    /**
     * @return command's version
     */
    public String getVersion()
    {
        return getVersionNative(getValidHandle());
    }

    public ECPErrorResponse getResponse()
    {
        return fetchResponse();
    }

    /**
     * @return Error response of this command if any
     */
    private ECPErrorResponse fetchResponse()
    {
        ECPErrorResponse ret = null;
        // Zero means the command carries no native response; a new response with code "0" is built
        // instead, so callers get a non-error object rather than null.
        int h = getResponseNative(getValidHandle());
        if(h != 0)
        {
            ret = new ECPErrorResponse(h);
        }
        else
        {
            ret = new ECPErrorResponse(String.valueOf(0), "");
        }
        return ret;
    }

    public ECPCommand addPropertyChained(ConfigNode property)
    {
        // The base putNode returns this, so the cast always holds and calls can be chained.
        return (ECPCommand)super.putNode(property);
    }

    @Override
    public ConfigContainer putValue(String key, String value) {
        return addPropertyChained(key, value);
    }

    @Override
    public ConfigContainer putNode(ConfigNode node) {
        return addPropertyChained(node);
    }

    @Override
    public ConfigNode getNode(String nodeName) {
        return findProperty(nodeName);
    }

    public ECPCommand addPropertyChained(String key, String value)
    {
        return (ECPCommand)super.putValue(key, value);
    }

    public ECPProperty findProperty(String name)
    {
        return (ECPProperty)super.getNode(name);
    }

    @Override
    protected void release()
    {
        // The response is handled before super.release, because fetchResponse needs the command
        // handle to still be registered.
        ECPErrorResponse resp = fetchResponse();
        if(resp !=null)
        {
            // A response made up for a command without one is freed, not only unregistered.
            if(getResponseNative(getValidHandle()) == 0)
            {
                resp.destroy();
            }
            else
            {
                resp.release();
            }
        }

        super.release();
    }


	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		if(getHandleOrZero() != 0)
		{
			sb.append(String.format(
			        "\tCommand <%s;%s>\n",getName(), getVersion()));


			// Errors
			ECPErrorResponse er = fetchResponse();
			if(er != null)
			{
				sb.append(er);
				// A response made up for a command without one is freed again.
				if(getResponseNative(getValidHandle()) == 0)
				{
					er.destroy();
				}
			}

			sb.append(super.toString());
		}
		else
		{
			sb.append("Command NULL\n");
		}

		return sb.toString();
	}

    //*****************************************************
    // Native functions
    //*****************************************************


    private native int createNative(String name, String version);

    private native String getNameNative(int handle);

    private native String getVersionNative(int handle);

    private native int getResponseNative(int handle);
}

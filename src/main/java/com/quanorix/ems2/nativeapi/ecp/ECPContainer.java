/*
 * Wraps a native container, identified by a type and a domain, that holds commands, resources and
 * the properties inherited from ECPPropertyContainer. Commands and resources are attached by
 * handle through native calls. getCommands rebuilds new ECPCommand wrappers from the native child
 * list on every call, so lookups, toString and release all work on new wrapper objects rather than
 * on the instances that were added. release walks those wrappers before releasing its own
 * properties and handle.
 */
package com.quanorix.ems2.nativeapi.ecp;

import java.util.LinkedList;
import java.util.List;

import unnamed.ConfigContainer;
import unnamed.ConfigNode;
import unnamed.Preconditions;

/**
 * Container is entity containing set of commands and set of properties.
 * It binds related commands together.
 *
 */
public class ECPContainer
	extends ECPPropertyContainer
{
	/**
	 * Created with a native handle at class load; ECPMessage.findContainer returns it when nothing
	 * matches.
	 */
	public static final ECPContainer NULL_CONTAINER = new ECPContainer("", "");

    public ECPContainer(String type, String domain)
	{
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(domain);

        setHandle(createNative(type, domain));
	}
    protected ECPContainer(int handle)
    {
        super(handle);
    }

    /**
     * @return container's type
     */
    public String getType()
    {
        return getTypeNative(getValidHandle());
    }

    /**
     * @return container's domain
     */
    public String getDomain()
    {
        return getDomainNative(getValidHandle());
    }

	/**
	 * Adds command to container.
     * @param cmd command to add
	 */
	public ECPContainer addCommand(ECPCommand cmd)
	{
        // cmd must still hold a registered handle, or getValidHandle throws before anything is
        // attached.
        addCommandNative(getValidHandle(), cmd.getValidHandle());
        return this;
	}

    public ECPCommand createCommand(String name, String version)
    {
        ECPCommand cmd = new ECPCommand(name, version);
        addCommand(cmd);
        return cmd;
    }

    public ECPCommand createCommand(String name)
    {
        // Example: createCommand("sync") creates command "sync" with version "1.0" and attaches
        // it.
        return createCommand(name, "1.0");
    }

    public ECPContainer addResource(ECPResource resource) {
        addResourceNative(getValidHandle(), resource.getValidHandle());
        return this;
    }

    /**
	 * @return set of commands.
	 */
	public List<ECPCommand> getCommands()
	{
        // Zero entries in the native array are skipped, and each call returns a new list of new
        // wrappers.
        int[] cmdHandles = getCommandsNative(getValidHandle());

		List<ECPCommand> ret = new LinkedList<ECPCommand>();
        for(int h : cmdHandles)
        {
            if(h != 0)
            {
                ret.add(new ECPCommand(h));
            }
        }
		return ret;
	}

	public ECPContainer addPropertyChained(ConfigNode property)
	{
		return (ECPContainer)super.putNode(property);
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

    public ECPContainer addPropertyChained(String key, String value)
    {
        return (ECPContainer)super.putValue(key, value);
    }

    public ECPProperty findProperty(String name)
    {
        return (ECPProperty)super.getNode(name);
    }

    @Override
    protected void release()
    {
        // Each command releases its response and properties and unregisters its handle; the
        // registry is keyed by the handle number, so this also invalidates any other wrapper of
        // the same command.
        for(ECPCommand cmd : getCommands())
        {
            cmd.release();
        }

        super.release();
    }

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();

		if(getHandleOrZero()!=0)
		{
			sb.append(String.format("Container <%s;%s>\n", getType(), getDomain()));

			for(ECPCommand cmd : getCommands())
			{
				sb.append(cmd);
			}

			sb.append(super.toString());
		}
		else
		{
			sb.append("Container NULL!\n");
		}

		return sb.toString();
	}

	public ECPCommand findCommand(String name)
	{
		ECPCommand ret = ECPCommand.NULL_COMMAND;
		// The loop does not stop on a match, so with duplicate names the last command wins; name
		// must be non-null, since equals is called on it.
		for(ECPCommand cmd : getCommands())
		{
			if(name.equals(cmd.getName()))
			{
				ret = cmd;
			}
		}
		return ret;
	}

    //*****************************************************
    // Native functions
    //*****************************************************

    private native int createNative(String type, String domain);
    private native String getTypeNative(int handle);
    private native String getDomainNative(int handle);
    private native void addCommandNative(int msgHandle, int cmdHandle);
    private native void addResourceNative(int msgHandle, int resourceHandle);
    private native int[] getCommandsNative(int handle);
}

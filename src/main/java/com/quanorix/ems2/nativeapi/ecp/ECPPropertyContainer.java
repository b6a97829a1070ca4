/*
 * Base for native entities that hold a list of ECPProperty children; adding, listing, lookup by
 * name and release are done here over native property handles. putValue wraps the pair in a new
 * ECPProperty and passes it to putNode, which subclasses override. getNodes builds new wrappers
 * from the native handle array on each call.
 */
package com.quanorix.ems2.nativeapi.ecp;

import java.util.LinkedList;
import java.util.List;

import unnamed.ConfigContainer;
import unnamed.ConfigNode;
import unnamed.LogFlags;
import unnamed.Logger;

/**
 * Container for ECP Properties
 */
public abstract class ECPPropertyContainer extends NativeHandle implements ConfigContainer
{

    public ECPPropertyContainer()
    {
    }

    protected ECPPropertyContainer(int handle)
    {
        super(handle);
    }

    @Override
    public ConfigContainer putNode(ConfigNode node)
    {
        // Only ECPProperty nodes have a native handle to attach; any other ConfigNode is logged as
        // an error and dropped, and this is still returned.
        if(node instanceof ECPProperty)
        {
            ECPProperty nativeProperty = (ECPProperty) node;
            addPropertyNative(getValidHandle(), nativeProperty.getValidHandle());
        }
        else
        {
            Logger.log(LogFlags.FLAG_ERROR, ECPPropertyContainer.class, new Object[]{"${303}"});
        }

        return this;
    }

    @Override
    public ConfigContainer putValue(String key, String value) {
        return putNode(new ECPProperty(key, value));
    }

    @Override
    public List<ConfigNode> getNodes()
    {
        int[] propHandles = getPropertiesNative(getValidHandle());

        List<ConfigNode> ret = new LinkedList<ConfigNode>();
        for (int h : propHandles)
        {
            if (h != 0)
            {
                ret.add(new ECPProperty(h));
            }
        }
        return ret;
    }

    @Override
    public ConfigNode getNode(String propertyName)
    {
        // Starts from NULL_PROPERTY and keeps the last name match, so a missing name yields that
        // placeholder and duplicate names resolve to the last one.
        ConfigNode ret = ECPProperty.NULL_PROPERTY;
        for (ConfigNode prop : getNodes())
        {
            if (prop.getName().equals(propertyName))
            {
                ret = prop;
            }
        }
        return ret;
    }

    @Override
    public String getValue(String propertyName) {
        // A missing name reads the value of NULL_PROPERTY instead of failing on null.
        return getNode(propertyName).getValue();
    }

    @Override
    protected void release()
    {
        // Children are released before this handle, while getValidHandle can still list them.
        for(ConfigNode node : this.getNodes())
        {
            if(node instanceof ECPProperty)
            {
                ((ECPProperty)node).release();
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
            for (ConfigNode p : getNodes())
            {
                sb.append(p.toString());
            }
        }
        else
        {
            sb.append("Property Container NULL\n");
        }

        return sb.toString();
    }

    //*****************************************************
    // Native functions
    //*****************************************************

    private native void addPropertyNative(int containerHandle, int propertyHandle);
    private native int[] getPropertiesNative(int handle);
}

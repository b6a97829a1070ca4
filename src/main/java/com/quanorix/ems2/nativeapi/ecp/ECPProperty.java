/*
 * Wraps a native property node that has a name, a value, string attributes and possibly nested
 * properties inherited from ECPPropertyContainer. In its ConfigNode role, getChildren returns the
 * attributes as SimpleConfigNode pairs, while hasChildren and the section form of toString look at
 * the nested properties from getNodes. The putValue, putNode and getNode overrides route through
 * the typed addPropertyChained and findProperty methods, so calls can be chained on ECPProperty.
 */
package com.quanorix.ems2.nativeapi.ecp;

import java.util.LinkedList;
import java.util.List;

import unnamed.ConfigContainer;
import unnamed.ConfigNode;
import unnamed.Preconditions;
import unnamed.SimpleConfigNode;

/**
 * ECP Property is the communication element to carry configuration or arguments in commands.
 * Properties can be organized to sections.
 *
 */
public class ECPProperty
        extends ECPPropertyContainer implements ConfigNode
{

    /**
     * Returned by ECPPropertyContainer.getNode when no property matches, so lookups never yield
     * null.
     */
    public static final ConfigNode NULL_PROPERTY = new ECPProperty("", "");

    public ECPProperty(String name)
    {
        Preconditions.checkNotNull(name);

        // A name-only property starts with an empty value; both public constructors pass false for
        // isSelfClosing.
        setHandle(createNative(name, "", false));
    }

    public ECPProperty(String propertyName, String propertyValue)
    {
        Preconditions.checkNotNull(propertyName);

        // A null value becomes an empty string, while the name is still required.
        setHandle(createNative(propertyName, Preconditions.nullToEmpty(propertyValue), false));
    }

    protected ECPProperty(int handle)
    {
        // Like the base constructor that takes a handle: the handle is registered, and no native
        // object is created.
        setHandle(handle);
    }

    @Override
    public String getName()
    {
        return getNameNative(getValidHandle());
    }

    @Override
    public String getValue()
    {
        return getValueNative(getValidHandle());
    }

    @Override
    public boolean hasChildren()
    {
        // Builds a wrapper for every nested property just to test whether the list is empty.
        return !getNodes().isEmpty();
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

    public ECPProperty addPropertyChained(ConfigNode property)
    {
        return (ECPProperty) super.putNode(property);
    }

    public ECPProperty addPropertyChained(String key, String value)
    {
        return (ECPProperty) super.putValue(key, value);
    }

    public ECPProperty findProperty(String name)
    {
        return (ECPProperty) super.getNode(name);
    }

    public ECPProperty addAttribute(String key, String value)
    {
        addAttributeNative(getValidHandle(), key, value);
        return this;
    }

    @Override
    public String getAttribute(String attributeName)
    {
        return getAttributeValueNative(getValidHandle(), attributeName);
    }

    @Override
    public List<ConfigNode> getChildren()
    {
        // Attributes whose native value comes back null are left out of the list.
        String[] keys = getAttributesKeysNative(getValidHandle());
        List<ConfigNode> ret = new LinkedList<ConfigNode>();
        for (String key : keys)
        {
            String value = getAttributeValueNative(getValidHandle(), key);
            if (value != null)
            {
                ret.add(new SimpleConfigNode(key, value));
            }
        }
        return ret;
    }

    public String toString()
    {
        final StringBuilder sb = new StringBuilder();

        if (getHandleOrZero() != 0)
        {
            StringBuilder attributes = new StringBuilder();
            for (ConfigNode attribute : this.getChildren())
            {
                attributes.append(String.format(" %s=\"%s\"", attribute.getName(), attribute.getValue()));
            }

            // Example: a property "a" with attribute x=1, value v and no nested properties prints
            // a Property line of the form <a x="1";v>. With nested properties it prints a Section
            // line instead, and every tab in the nested text is doubled, so deeper levels indent
            // further.
            if (hasChildren())
            {
                sb.append(String.format("\t\tSection <%s%s>\n",
                        this.getName(), attributes.toString()));
                sb.append(super.toString().replaceAll("\t", "\t\t"));
            } else
            {
                sb.append(String.format("\t\tProperty <%s%s;%s>\n",
                        this.getName(), attributes.toString(), this.getValue()));
            }
        } else
        {
            sb.append("\t\tProperty NULL\n");
        }

        return sb.toString();
    }

    //*****************************************************
    // Native functions
    //*****************************************************

    private native int createNative(String name, String value, boolean isSelfClosing);
    private native String getNameNative(int handle);
    private native String getValueNative(int handle);
    private native void addAttributeNative(int handle, String name, String value);
    private native String getAttributeValueNative(int handle, String name);
    private native String[] getAttributesKeysNative(int handle);
}

package com.quanorix.ems2.nativeapi.ecp;

import java.util.LinkedList;
import java.util.List;

/**
 * Root entity of ECP protocol communication.
 * ECPMessage is base entity of communication with servers. It consists of containers, that can contain commands.
 * Message can also contains error report in case of failure of communication with the server.
 *
 */
public class ECPMessage extends NativeHandle
{
    public ECPMessage()
    {
        // A message starts out with no containers.
        setHandle(createNative());
    }

    protected ECPMessage(int handle)
    {
        super(handle);
    }

    /**
     * Adds container to message.
     * @param container container to add to message
     */
    public ECPMessage addContainer(ECPContainer container)
    {
        addContainerNative(getValidHandle(), container.getValidHandle());
        return this;
    }

    /**
     * Adds new empty container to message and returns it.
     * @param type Type of container
     * @param domain Domain of container
     * @return Created container
     */
    public ECPContainer createContainer(String type, String domain)
    {
        ECPContainer cont = new ECPContainer(type, domain);
        addContainer(cont);
        return cont;
    }

    /**
     * @return set container entities from message
     */
    public List<ECPContainer> getContainers()
    {
        int[] contHandles = getContainersNative(getValidHandle());

        List<ECPContainer> ret = new LinkedList<ECPContainer>();
        for(int h : contHandles)
        {
            if(h != 0)
            {
                // Each call creates new wrappers, so wrappers from two calls are different objects
                // that share the same handle.
                ret.add(new ECPContainer(h));
            }
        }
        return ret;
    }

    /**
     * Find container in message by its type and domain
     *
     * @param containerType Type of container.
     * @param containerDomain Domain of container.
     * @return Container or empty ECPContainer.NULL_CONTAINER if both params does not match - also it does not return null.
     */
    public ECPContainer findContainer(String containerType, String containerDomain)
    {
        // If several containers match both type and domain, the last one is returned. It falls
        // back to NULL_CONTAINER.
        ECPContainer ret = ECPContainer.NULL_CONTAINER;

        for(ECPContainer cont : getContainers())
        {
            if(containerDomain.equals(cont.getDomain()) && containerType.equals(cont.getType()))
                ret = cont;
        }

        return ret;
    }

    /**
     * Gets error response to this message.
     *
     * @return Error Report for whole message.
     */
    public ECPErrorResponse getResponse()
    {
        return fetchResponse();
    }

    /**
     * Gets error response form this message.
     *
     * @return Error Report for whole message.
     */
    private ECPErrorResponse fetchResponse()
    {
        // This never returns null. A zero handle gives a fresh response with code "0".
        ECPErrorResponse ret = null;
        int h = getResponseNative(getValidHandle());
        if (h != 0) {
            ret = new ECPErrorResponse(h);
        } else {
            ret = new ECPErrorResponse(String.valueOf(0), "");
        }
        return ret;
    }

    /**
     * Sends the Message and receives the response Message
     */
    public ECPMessage send() {
        // A zero native result means no response message came back, and null is returned.
        int h = sendNative(getValidHandle());
        if (h != 0) {
            return new ECPMessage(h);
        } else {
            return null;
        }
    }

    /**
     * Gets XML document representing message
     * @return Message XML
     */
    public String getMessageXml()
    {
        return getMessageXmlNative(getValidHandle());
    }


    /**
     * Returns the XML of the message whitespace characters removed.
     */
    public String getCompactXml() {
        // Only carriage returns, line feeds and tabs are removed. Spaces are kept.
        return getMessageXml().replaceAll("\\r|\\n|\\t", "");
    }

    @Override
    protected void release()
    {
        // Containers are released before the response and before this message's own handle.
        for(ECPContainer cont : getContainers())
        {
            cont.release();
        }

        ECPErrorResponse resp = fetchResponse();
        if(resp != null)
        {
            // A response made up for a message without one is freed, not only unregistered.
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
            sb.append(String.format("Message (%d containers)\n", getContainers().size()));

            ECPErrorResponse er = fetchResponse();
            if(er != null)
            {
                sb.append(er);
                // A response made up for a message without one is freed again.
                if(getResponseNative(getValidHandle()) == 0)
                {
                    er.destroy();
                }
            }

            for(ECPContainer cont : getContainers())
            {
                sb.append(cont);
                sb.append("\n");
            }
        }
        else
        {
            sb.append("Message NULL\n");
        }

        return sb.toString();
    }


    //*****************************************************
    // Native functions
    //*****************************************************

    private native int createNative();
    private native void addContainerNative(int msgHandle, int contHandle);
    private native int[] getContainersNative(int handle);
    private native int getResponseNative(int handle);
    private native String getMessageXmlNative(int handle);
    private native int sendNative(int handle);
}

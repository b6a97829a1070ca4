/*
 * Holds the int handle of a native object, together with a process-wide registry of live handles
 * shared by every subclass. A handle counts as valid only while it is registered. release
 * unregisters it, so later getValidHandle calls throw, and destroy also frees the native object.
 */
package com.quanorix.ems2.nativeapi.ecp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.LogFlags;
import unnamed.Logger;

/**
 * This class wraps native handle and provide conversion together with life cycle management
 */
public abstract class NativeHandle
{
    /**
     * Keyed by handle number, so several wrappers of the same native object share one entry, and
     * releasing any of them invalidates all.
     */
    private static final HandleRegistry REGISTRY = new HandleRegistry();

    private int handle;

    public NativeHandle()
    {
    }

    protected NativeHandle(int handle)
    {
        this.setHandle(handle);
    }

    protected void setHandle(int handle)
    {
        this.handle = handle;
        // Registration replaces any earlier owner of the same number; a zero handle is registered
        // but still reads as invalid.
        REGISTRY.register(handle, this);
    }

    protected int getValidHandle()
    {
        int h = getHandleOrZero();
        if(h == 0)
        {
            throwError("Invalid native handle: NULL");
        }
        return h;
    }

    protected int getHandleOrZero()
    {
        return (REGISTRY.isRegistered(handle)) ? handle : 0;
    }

    protected void release()
    {
        if(handle != 0)
        {
            REGISTRY.unregister(handle);
            handle = 0;
        }
    }

    public final void destroy()
    {
        // release runs first, through subclass overrides that release children, and then the saved
        // h is freed natively; an unregistered handle is only logged.
        int h = getHandleOrZero();
        if (h != 0)
        {
            release();
            destroyNative(h);
        }
        else
        {
            Logger.log(LogFlags.FLAG_ERROR, NativeHandle.class, new Object[]{"${304}"});
        }
    }

    protected void throwError(String message)
    {
        IllegalStateException ise = new IllegalStateException(message);
        Logger.log(LogFlags.FLAG_ERROR, NativeHandle.class, new Object[]{ise});
        throw ise;
    }

    //*****************************************************
    // Native functions
    //*****************************************************

    private native void destroyNative(int handle);

    /**
     * Handle uniqueness checker
     *
     */
    static class HandleRegistry
    {
        /**
         * ConcurrentHashMap allows wrappers to register and unregister from different threads.
         */
        private final Map<Integer, Object> handles = new ConcurrentHashMap<Integer, Object>();

        private HandleRegistry()
        {
        }

        public void register(int handle, Object origin)
        {
            this.handles.put(handle, origin);
        }

        public void unregister(int handle)
        {
            this.handles.remove(handle);
        }

        public boolean isRegistered(int handle)
        {
            return handles.containsKey(handle);
        }
    }
}

/*
 * Wraps a native resource created from a type, a non-negative id, content and a description;
 * ECPContainer.addResource attaches it by handle.
 */
package com.quanorix.ems2.nativeapi.ecp;

import unnamed.Preconditions;

public class ECPResource extends NativeHandle {

    public enum ResourceType {
       MULTIPART,
       URL,
        ECP,
        INVALID
    }

    public ECPResource(ResourceType type, int id, String content, String description) {
        Preconditions.checkTrue(id >= 0);
        Preconditions.checkNotNull(content);
        Preconditions.checkNotNull(description);

        // Only the ordinal is passed, so reordering ResourceType changes the native values.
        setHandle(createNative(type.ordinal(), id, content, description));
    }

    private native int createNative(int type, int id, String content, String description);
}

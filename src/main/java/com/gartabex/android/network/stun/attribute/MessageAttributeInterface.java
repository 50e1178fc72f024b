/*
 * Declares an interface with no methods whose only member is a nested enum of twelve message
 * attribute kinds.
 */
package com.gartabex.android.network.stun.attribute;

public interface MessageAttributeInterface {

    /**
     * Enumerates the various MessageAttribute types available
     */
    public enum MessageAttributeType {
        MappedAddress, ResponseAddress, ChangeRequest, SourceAddress, ChangedAddress, Username, Password,
        MessageIntegrity, ErrorCode, UnknownAttribute, ReflectedFrom, Dummy
    }

}

/*
 * Holds a volatile gRPC method descriptor field for ServiceRequest and ServiceResponse, which
 * starts as null, and a stub class whose constructor passes only the channel and options to its
 * superclass.
 */
package app.grpc;

import io.grpc.MethodDescriptor;

public final class ServiceMethods {
    public static volatile MethodDescriptor<ServiceRequest, ServiceResponse> getEldoStreamMethod = null;

    public static final class ServiceCallStub extends io.grpc.stub.a_2<ServiceCallStub> {
        public ServiceCallStub(io.grpc.d_2 channel, io.grpc.c_2 options, AdActivityContext adActivityContext) {
            super(channel, options);
        }
    }
}

/*
 * Creates a ServiceCallStub from a channel and call options, passing a null AdActivityContext.
 */
package app.grpc;

public final class ServiceStub implements io.grpc.stub.b_2.a_2<ServiceMethods.ServiceCallStub> {
    @Override
    public final ServiceMethods.ServiceCallStub b(io.grpc.d_2 channel, io.grpc.c_2 options) {
        return new ServiceMethods.ServiceCallStub(channel, options, (AdActivityContext) null);
    }
}

/*
 * An empty final subclass of c_2 that adds no state or behavior.
 */
package app.codec;

public final class ConfigDescriptorStub extends com.google.common.hash.c_2 {
}

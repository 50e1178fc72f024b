// Stand-in for the Firebase data-transport's transport context (R8-renamed internal).
package contexts;

public abstract class TransportInfo {

    public static Builder builder() {
        return new TransportInfoImpl.Builder();
    }

    /** Builds a transport context. */
    public abstract static class Builder {

        public String backendName;

        public Builder setBackendName(String name) {
            this.backendName = name;
            return this;
        }

        public abstract TransportInfo build();
    }
}

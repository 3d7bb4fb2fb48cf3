/*
 * Holds a server address and port as an immutable value, built through a fluent builder and
 * compared by both fields.
 */
package app.trade;

import java.net.InetAddress;

public final class FxClientConnectionInfo {
    public final InetAddress address;
    public final int port;

    FxClientConnectionInfo(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    public static FxClientConnectionInfoBuilder builder() {
        return new FxClientConnectionInfoBuilder();
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /**
     * Equal when ports match and the addresses are both null or equal by InetAddress.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FxClientConnectionInfo)) {
            return false;
        }
        FxClientConnectionInfo other = (FxClientConnectionInfo) o;
        if (getPort() != other.getPort()) {
            return false;
        }
        InetAddress thisAddress = getAddress();
        InetAddress otherAddress = other.getAddress();
        if (thisAddress == null ? otherAddress != null : !thisAddress.equals(otherAddress)) {
            return false;
        }
        return true;
    }

    /**
     * Example: port 80 with a null address gives (80 + 59) * 59 + 43 = 8244. Both fields feed the
     * result, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = getPort() + 59;
        InetAddress thisAddress = getAddress();
        return result * 59 + (thisAddress == null ? 43 : thisAddress.hashCode());
    }

    @Override
    public String toString() {
        return "FxClientConnectionInformation(address=" + getAddress() + ", port=" + getPort() + ")";
    }

    /**
     * Mutable builder: unset fields leave a null address and port 0, and build checks neither.
     * Each build call makes a new value from the current settings.
     */
    public static class FxClientConnectionInfoBuilder {
        private InetAddress address;
        private int port;

        FxClientConnectionInfoBuilder() {}

        public FxClientConnectionInfoBuilder address(InetAddress address) {
            this.address = address;
            return this;
        }

        @Override
        public String toString() {
            return "FxClientConnectionInformation.FxClientConnectionInformationBuilder(address=" + address + ", port="
                    + port + ")";
        }

        public FxClientConnectionInfo build() {
            return new FxClientConnectionInfo(address, port);
        }

        public FxClientConnectionInfoBuilder port(int port) {
            this.port = port;
            return this;
        }
    }
}

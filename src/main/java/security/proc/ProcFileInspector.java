package security.proc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Silently check if a tracer is attached or a matching TCP port is in use
 */
public final class ProcFileInspector {

    /**
     * Reads '/proc/net/tcp' and looks for a port that is used by an entry with a zero remote address
     * and by another entry with a non-zero remote address
     *
     * @return true if such a port was found
     * @throws IOException if closing the reader fails
     */
    public static boolean hasListeningPort() throws IOException {
        // Any failure while reading or parsing leaves this false. Only a failing close escapes as
        // IOException.
        BufferedReader reader = null;
        boolean listening = false;
        try {
            final FileInputStream fis = new FileInputStream("/proc/net/tcp");
            reader = new BufferedReader(new InputStreamReader(fis), 1000);

            // The first line holds column titles, so it is read and skipped before any entry is
            // parsed.
            final String header = reader.readLine();
            final List<TcpEntry> entries = new ArrayList<TcpEntry>();

            String line;
            do {
                line = reader.readLine();
                if (line != null) {
                    final String[] fields = line.split("\\W+");
                    // A line that does not parse throws, which ends the whole scan through the
                    // catch below with a false result.
                    final TcpEntry entry = TcpEntry.parse(fields);
                    entries.add(entry);
                }
            } while (line != null);

            // Close the reader
            reader.close();

            // record the port of the first entry with a zero remote address
            int port = -1;
            // Only the first entry with a zero remote value sets the port. Later ones are ignored.
            for (TcpEntry container : entries) {
                if (container.remoteAddress == 0L) {
                    port = container.localPort;
                    break;
                }
            }
            // if such a port was found..
            if (port != -1) {
                // Any second entry on that port with a non-zero remote value sets the result. The
                // loop has no break, but more matches don't change it.
                for (TcpEntry container : entries) {
                    // .. then look for an entry with a non-zero remote address at the recorded port
                    if (container.remoteAddress != 0L && container.localPort == port) {
                        listening = true;
                    }
                }
            }
        } catch (final Exception e) {} finally {
            if (reader != null) {
                reader.close();
            }
        }
        return listening;
    }

    /**
     * Attempt to silently scan for attached tracers via TracerPid from '/proc/self/status'
     *
     * @return true if tracer is attached
     * @throws IOException if closing the reader fails
     */
    public static boolean isTracerAttached() throws IOException {
        // Stays false when no TracerPid line exists or reading fails.
        boolean attached = false;
        BufferedReader reader = null;
        try {
            final FileInputStream fis = new FileInputStream("/proc/self/status");
            reader = new BufferedReader(new InputStreamReader(fis), 1000);
            String line;
            do {
                line = reader.readLine();
                if (line != null) {
                    // Matches "TracerPid:" lines. substring(10) drops the 9-letter key and the
                    // colon, so "TracerPid:\t1234" decodes to 1234 and counts as attached, while
                    // "0" does not.
                    if (line.length() > 9 && (line.substring(0, 9).equalsIgnoreCase("TracerPid"))) {
                        // Line found, looking like...
                        // > TracerPid:   0
                        attached = Integer.decode(line.substring(10).trim()) > 0;
                        break;
                    }
                }
            } while (line != null);
            reader.close();
        } catch (final Exception exception) {
            exception.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return attached;
    }

    /**
     * Holds the hex fields of one /proc/net/tcp line, parsed to numbers.
     */
    public static final class TcpEntry {

        public long remoteAddress;
        public int localPort;

        /**
         *
         * @param localAddress  Hexadecimal value of the local address
         * @param remoteAddress Hexadecimal value of the remote address
         * @param localPort     Hexadecimal value of the local port
         */
        public TcpEntry(final String localAddress, final String remoteAddress, final String localPort) {
            // The result is discarded. The call only makes a non-hex first field throw
            // NumberFormatException.
            Integer.parseInt(localAddress, 16);
            this.remoteAddress = Long.parseLong(remoteAddress, 16);
            this.localPort = Integer.parseInt(localPort, 16);
        }

        public static TcpEntry parse(final String[] fields) {
            // a line needs at least 15 fields
            if (fields.length < 15) {
                // A line with fewer than 15 fields is rejected, ending the caller's scan.
                throw new ArrayIndexOutOfBoundsException(14);
            }
            return new TcpEntry(fields[2], fields[4], fields[3]);
        }
    }
}

package transpo.system.uev.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

/**
 * The download dialogue with a vehicle unit over the serial connector (the regulation's download
 * protocol): each message is a header (format, target, source, length), the data (service id and
 * parameters) and a checksum (sum of the bytes before it, modulo 256). The tester is 0xF0, the
 * unit 0xEE; a positive answer's service id is the request's plus 0x40, a negative one is 0x7F.
 */
public class UEVConnection {

    private static final int TESTER = 0xF0;
    private static final int UNIT = 0xEE;
    private static final int NEGATIVE = 0x7F;
    private static final int DATA_NOT_AVAILABLE = 0xFA;
    private static final int TRANSFER_DATA = 0x36;
    private static final int PART_ACK = 0x83;

    private final WindowsRS232Connector connector;

    public UEVConnection(WindowsRS232Connector connector) {
        this.connector = connector;
    }

    /** Opens the line and the download session: start communication, diagnostic session, request upload. */
    public void open() throws IOException {
        connector.open();
        // Order is required: start communication, then the diagnostic session, then request
        // upload.
        request(0x81);
        request(0x10, 0x81);
        request(0x35, 0, 0, 0, 0, 0, 0xFF, 0xFF, 0xFF, 0xFF);
    }

    /**
     * One transfer-data request: the TREP (and its parameters, the day for the activities).
     * Returns the TREP's data, or null when the unit has none. An answer that fills a whole
     * message (length 255) is the first of numbered parts (counter on 2 bytes after the TREP),
     * each acknowledged; the first shorter part is the last.
     */
    public byte[] transfer(int trep, byte... parameters) throws IOException {
        byte[] request = new byte[2 + parameters.length];
        request[0] = TRANSFER_DATA;
        request[1] = (byte) trep;
        System.arraycopy(parameters, 0, request, 2, parameters.length);
        send(request);
        byte[] answer = receive();
        // The negative answer for "no data" is 0x7F, the service id, then 0xFA.
        if ((answer[0] & 0xFF) == NEGATIVE && answer.length == 3 && (answer[2] & 0xFF) == DATA_NOT_AVAILABLE) return null;
        check(answer, TRANSFER_DATA, trep);
        // A single answer's data follows the service id and the TREP.
        if (answer.length < 255) return Arrays.copyOfRange(answer, 2, answer.length);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Parts are numbered from 1; answers of 255, 255 and 100 bytes give counters 1, 2 and 3
        // with two acknowledgements.
        for (int counter = 1;; counter++) {
            if (answer.length < 4 || Fonctions.bytesToInt(answer, 2, 2) != counter) throw new IOException("part " + counter + " missing");
            data.write(answer, 4, answer.length - 4);
            if (answer.length < 255) return data.toByteArray();
            // The acknowledgement names the counter and the positive transfer answer, 0x76.
            send(new byte[] {(byte) PART_ACK, (byte) (counter >> 8), (byte) counter, (byte) (TRANSFER_DATA + 0x40)});
            answer = receive();
            check(answer, TRANSFER_DATA, trep);
        }
    }

    /** Ends the transfer and the communication, then closes the line, whatever the unit answers. */
    public void close() {
        try {
            // If the first request fails the second is skipped, but the line is still closed.
            request(0x37);
            request(0x82);
        } catch (IOException ex) {
            TimsLogger.warn("#UEVConnection.close# " + ex.getMessage());
        } finally {
            connector.close();
        }
    }

    private void request(int... data) throws IOException {
        byte[] b = new byte[data.length];
        for (int i = 0; i < data.length; i++) b[i] = (byte) data[i];
        send(b);
        // A trep of -1 means the answer has no TREP to check.
        check(receive(), data[0], -1);
    }

    private static void check(byte[] answer, int sid, int trep) throws IOException {
        if ((answer[0] & 0xFF) != sid + 0x40 || (trep >= 0 && (answer.length < 2 || (answer[1] & 0xFF) != trep)))
            throw new IOException("unit refused service " + Integer.toHexString(sid) + ": " + Fonctions.parseHexAscii(answer));
    }

    /** Start communication carries its length in the format byte; every other request in the length byte. */
    private void send(byte[] data) throws IOException {
        boolean start = data[0] == (byte) 0x81;
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        // 0x81 is 0x80 plus the length 1 of the start-communication request.
        m.write(start ? 0x81 : 0x80);
        m.write(UNIT);
        m.write(TESTER);
        if (!start) m.write(data.length);
        m.writeBytes(data);
        // Over every byte before it: 0x80 0xEE 0xF0 0x01 0x81 sums to 736, giving 0xE0.
        m.write(checksum(m.toByteArray(), m.size()));
        TimsLogger.verbose("UEVConnection.send", Fonctions.parseHexAscii(m.toByteArray()));
        connector.write(m.toByteArray());
    }

    private byte[] receive() throws IOException {
        byte[] header = connector.read(4);
        if ((header[0] & 0xFF) != 0x80 || (header[1] & 0xFF) != TESTER || (header[2] & 0xFF) != UNIT)
            throw new IOException("bad answer header " + Fonctions.parseHexAscii(header));
        // The length byte counts only the data; one more byte is read for the checksum.
        byte[] rest = connector.read((header[3] & 0xFF) + 1);
        byte[] message = Arrays.copyOf(header, 4 + rest.length);
        System.arraycopy(rest, 0, message, 4, rest.length);
        if (checksum(message, message.length - 1) != (message[message.length - 1] & 0xFF))
            throw new IOException("bad checksum");
        // Only the data is returned: the header and the checksum are dropped.
        return Arrays.copyOfRange(message, 4, message.length - 1);
    }

    private static int checksum(byte[] message, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += message[i] & 0xFF;
        return sum & 0xFF;
    }
}

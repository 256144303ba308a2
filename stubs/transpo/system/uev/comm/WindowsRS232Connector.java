/*
 * Stand-in for the serial line (an RS232 port) and the vehicle unit behind it, a device that
 * cannot be had here. It answers the download protocol's requests the way a unit does, from the
 * .V1B file named by the setting rs232.file (read when the line opens): start communication,
 * diagnostic session, request upload, transfer data (overview 0x21, the activities of the day
 * asked 0x22, events and faults 0x23, detailed speed 0x24, technical data 0x25), transfer exit,
 * stop communication. A file the download does not hold gets "data not available"; an answer
 * longer than one message goes out in numbered parts, each after the acknowledgement of the
 * previous one. Second-generation files (records with headers) are what it serves.
 */
package transpo.system.uev.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;

import transpo.system.util.Fonctions;

public class WindowsRS232Connector {

    private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();
    private final ArrayDeque<Byte> line = new ArrayDeque<Byte>();
    private byte[] pending;
    private int sent;
    private int counter;

    /** Opens the line: loads the download the unit serves, each file by TREP (and day for 0x22). */
    public void open() throws IOException {
        byte[] v1b = Files.readAllBytes(Path.of(System.getProperty("rs232.file", "")));
        files.clear();
        line.clear();
        for (int x = 0; x < v1b.length;) {
            if (v1b[x] != 0x76 || x + 2 > v1b.length) throw new IOException("not a unit file at " + x);
            int y = x + 2;
            long day = 0;
            while (y + 5 <= v1b.length && (v1b[y] & 0xFF) < 0x22) {
                int size = Fonctions.bytesToInt(v1b, y + 1, 2), count = Fonctions.bytesToInt(v1b, y + 3, 2);
                if (v1b[y] == 6 && count > 0 && y + 9 <= v1b.length) day = Integer.toUnsignedLong(Fonctions.bytesToInt(v1b, y + 5, 4)) / 86400;
                y += 5 + size * count;
            }
            if (y > v1b.length) throw new IOException("broken unit file at " + x);
            files.put(key(v1b[x + 1] & 0xFF, day), Arrays.copyOfRange(v1b, x + 2, y));
            x = y;
        }
    }

    private static String key(int trep, long day) {
        return trep == 0x22 ? trep + "/" + day : String.valueOf(trep);
    }

    /** Takes one request message from the tester and puts the unit's answer on the line. */
    public void write(byte[] message) throws IOException {
        int fmt = message[0] & 0xFF;
        int header = (fmt & 0x3F) != 0 ? 3 : 4;
        int length = header == 3 ? fmt & 0x3F : message[3] & 0xFF;
        int sum = 0;
        for (int i = 0; i < header + length; i++) sum += message[i] & 0xFF;
        int sid = message[header] & 0xFF;
        if (message.length != header + length + 1 || (sum & 0xFF) != (message[header + length] & 0xFF)) {
            answer(0x7F, sid, 0x13);
            return;
        }
        byte[] data = Arrays.copyOfRange(message, header, header + length);
        switch (sid) {
            case 0x81: answer(0xC1, 0xEA, 0x8F); break;
            case 0x10: answer(0x50, data[1] & 0xFF); break;
            case 0x35: answer(0x75, 0x00, 0xFF); break;
            case 0x37: answer(0x77); break;
            case 0x82: answer(0xC2); break;
            case 0x36:
                int trep = data[1] & 0xFF;
                byte[] file = files.get(key(trep, data.length >= 6 ? Integer.toUnsignedLong(Fonctions.bytesToInt(data, 2, 4)) / 86400 : 0));
                if (file == null) {
                    answer(0x7F, 0x36, 0xFA);
                } else if (file.length <= 252) {
                    answer(concat(new byte[] {0x76, (byte) trep}, file));
                } else {
                    pending = concat(new byte[] {(byte) trep}, file);
                    sent = 0;
                    counter = 0;
                    part();
                }
                break;
            case 0x83:
                if (pending != null && Fonctions.bytesToInt(data, 1, 2) == counter) part(); else answer(0x7F, 0x83, 0x22);
                break;
            default: answer(0x7F, sid, 0x11);
        }
    }

    /** Next numbered part of a long answer: 0x76, TREP, counter (2 bytes), up to 251 data bytes. */
    private void part() {
        int n = Math.min(251, pending.length - 1 - sent);
        counter++;
        answer(concat(new byte[] {0x76, pending[0], (byte) (counter >> 8), (byte) counter},
                Arrays.copyOfRange(pending, 1 + sent, 1 + sent + n)));
        sent += n;
        if (n < 251) pending = null;
    }

    private void answer(int... data) {
        byte[] b = new byte[data.length];
        for (int i = 0; i < data.length; i++) b[i] = (byte) data[i];
        answer(b);
    }

    private void answer(byte[] data) {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(0x80);
        m.write(0xF0);
        m.write(0xEE);
        m.write(data.length);
        m.writeBytes(data);
        int sum = 0;
        for (byte b : m.toByteArray()) sum += b & 0xFF;
        m.write(sum);
        for (byte b : m.toByteArray()) line.add(b);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** Reads n bytes from the line; a unit that stays silent ends in a time-out. */
    public byte[] read(int n) throws IOException {
        if (line.size() < n) throw new IOException("time-out on the serial line");
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = line.poll();
        return b;
    }

    public void close() {
        line.clear();
        pending = null;
    }
}

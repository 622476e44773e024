/*
 * Stands in for the TV's own adb daemon, which can't be had: it listens on 127.0.0.1:5555 and
 * speaks the adb framing the app's AdbConnection uses (CNXN, OPEN, OKAY, WRTE, CLSE; it accepts the
 * connection without AUTH). It runs three commands as a device does: "echo ok",
 * "pm uninstall '<pkg>'" and "cmd package install -S <n>" (reading the n bytes of the APK that
 * follow), and answers Success or a Failure line. What a command does to the installed packages is
 * the host's part, handed to a Device.
 */
package adbd;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdbDaemon {
    private static final int CNXN = 0x4E584E43, OPEN = 0x4E45504F, OKAY = 0x59414B4F, WRTE = 0x45545257, CLSE = 0x45534C43;

    /** The device's package manager, as the daemon's commands reach it. */
    public interface Device {
        /** Installs (or updates) the APK; "Success" or "Failure [REASON]". */
        String install(byte[] apk);

        /** Removes the package; "Success" or "Failure [REASON]". */
        String uninstall(String pkg);
    }

    private final ServerSocket server;
    private final Device device;

    private AdbDaemon(Device device) throws IOException {
        this.device = device;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 5555));
        Thread accept = new Thread(this::accept, "adbd");
        accept.setDaemon(true);
        accept.start();
    }

    public static AdbDaemon start(Device device) throws IOException {
        return new AdbDaemon(device);
    }

    public void stop() throws IOException {
        server.close();
    }

    public boolean isRunning() {
        return !server.isClosed();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket), "adbd-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    // One connection: the handshake, then one stream per OPEN, each run to its CLSE.
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            int nextId = 1;
            while (true) {
                int[] header = new int[2];
                byte[] payload = read(in, header);
                if (header[0] == CNXN) {
                    send(out, CNXN, 0x01000000, 256 * 1024, "device::\0".getBytes(StandardCharsets.UTF_8));
                } else if (header[0] == OPEN) {
                    String service = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                    run(in, out, nextId++, header[1], service.substring(service.indexOf(':') + 1));
                }
            }
        } catch (IOException closedByClient) {
            // The app closes the connection after each operation.
        }
    }

    private void run(DataInputStream in, OutputStream out, int id, int client, String command) throws IOException {
        send(out, OKAY, id, client, new byte[0]);
        String result;
        Matcher install = Pattern.compile("cmd package install -S (\\d+)").matcher(command);
        Matcher uninstall = Pattern.compile("pm uninstall '((?:[^']|'\\\\'')*)'").matcher(command);
        if (install.matches()) {
            // The APK follows in WRTE frames, each answered with OKAY, until n bytes have come.
            long size = Long.parseLong(install.group(1));
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            while (apk.size() < size) {
                int[] header = new int[2];
                byte[] chunk = read(in, header);
                if (header[0] == WRTE) {
                    apk.write(chunk);
                    send(out, OKAY, id, client, new byte[0]);
                }
            }
            result = device.install(apk.toByteArray());
        } else if (uninstall.matches()) {
            result = device.uninstall(uninstall.group(1).replace("'\\''", "'"));
        } else if (command.equals("echo ok")) {
            result = "ok";
        } else {
            result = "/system/bin/sh: " + command + ": not found";
        }
        send(out, WRTE, id, client, (result + "\n").getBytes(StandardCharsets.UTF_8));
        send(out, CLSE, id, client, new byte[0]);
    }

    // One frame: its command and arg0 go into header, its payload is returned.
    private static byte[] read(DataInputStream in, int[] header) throws IOException {
        byte[] bytes = new byte[24];
        in.readFully(bytes);
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        header[0] = bb.getInt();
        header[1] = bb.getInt();
        bb.getInt();
        byte[] payload = new byte[bb.getInt()];
        in.readFully(payload);
        return payload;
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        ByteBuffer bb = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(sum).putInt(~command);
        out.write(bb.array());
        out.write(payload);
        out.flush();
    }
}

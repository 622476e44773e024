/*
 * Stands in for the TV's own adb daemon, which can't be had: it listens on 127.0.0.1:5555 and
 * speaks the adb framing the app's AdbConnection uses (CNXN, AUTH, OPEN, OKAY, WRTE, CLSE). It does a
 * device's part of adb's authentication: a connection gets a random token to sign, a signature that
 * one of the keys the TV trusts verifies gets CNXN, any other a new token, and a public key puts
 * "allow USB debugging?" to the TV's user, whose "always allow" trusts it from then on and whose
 * refusal closes the connection. Only then does it run commands, three as a device does: "echo ok",
 * "pm uninstall '<pkg>'" and "cmd package install -S <n>" (reading the n bytes of the APK that
 * follow), and answers Success or a Failure line. The user's answer and what a command does to the
 * installed packages are the host's part, handed to a Device.
 */
package adbd;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdbDaemon {
    private static final int CNXN = 0x4E584E43, OPEN = 0x4E45504F, OKAY = 0x59414B4F, WRTE = 0x45545257, CLSE = 0x45534C43, AUTH = 0x48545541;
    // AUTH's arg0: a token to sign, a signature of it, a public key.
    private static final int TOKEN = 1, SIGNATURE = 2, RSAPUBLICKEY = 3;
    // DER of SHA-1's DigestInfo, which the signed token follows.
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    /** The device's package manager, as the daemon's commands reach it. */
    public interface Device {
        /** Installs (or updates) the APK; "Success" or "Failure [REASON]". */
        String install(byte[] apk);

        /** Removes the package; "Success" or "Failure [REASON]". */
        String uninstall(String pkg);

        /** Puts "allow USB debugging?" to the TV's user; true when they choose "always allow". */
        boolean allowsDebugging();
    }

    private final ServerSocket server;
    private final Device device;
    /** The public keys the TV's user has allowed. */
    private final List<PublicKey> trusted = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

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
            byte[] token = null;
            boolean online = false;
            while (true) {
                int[] header = new int[2];
                byte[] payload = read(in, header);
                if (header[0] == CNXN || header[0] == AUTH && header[1] == SIGNATURE && !signedByTrustedKey(token, payload)) {
                    token = new byte[20];
                    random.nextBytes(token);
                    send(out, AUTH, TOKEN, 0, token);
                } else if (header[0] == AUTH && (header[1] == SIGNATURE || header[1] == RSAPUBLICKEY)) {
                    if (header[1] == RSAPUBLICKEY) {
                        PublicKey key = publicKey(payload);
                        if (!device.allowsDebugging()) {
                            return;
                        }
                        trusted.add(key);
                    }
                    online = true;
                    send(out, CNXN, 0x01000000, 256 * 1024, "device::\0".getBytes(StandardCharsets.UTF_8));
                } else if (header[0] == OPEN && online) {
                    String service = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                    run(in, out, nextId++, header[1], service.substring(service.indexOf(':') + 1));
                }
            }
        } catch (IOException | GeneralSecurityException closedByClient) {
            // The app closes the connection after each operation; a key it can't read ends it too.
        }
    }

    private boolean signedByTrustedKey(byte[] token, byte[] signature) {
        for (PublicKey key : trusted) {
            try {
                Signature rsa = Signature.getInstance("NONEwithRSA");
                rsa.initVerify(key);
                rsa.update(SHA1_DIGEST_INFO);
                rsa.update(token);
                if (rsa.verify(signature)) {
                    return true;
                }
            } catch (GeneralSecurityException otherKey) {
                // Not signed by this key.
            }
        }
        return false;
    }

    // adb's form of an RSA public key, in base64 before a label: the modulus's length in 32-bit
    // words, n0inv, the modulus and R^2 mod n little-endian, then the exponent.
    private static PublicKey publicKey(byte[] payload) throws GeneralSecurityException {
        String text = new String(payload, StandardCharsets.UTF_8);
        ByteBuffer bb = ByteBuffer.wrap(Base64.getDecoder().decode(text.split("[ \0]")[0])).order(ByteOrder.LITTLE_ENDIAN);
        byte[] modulus = new byte[bb.getInt() * 4];
        bb.getInt();
        for (int i = modulus.length - 1; i >= 0; i--) {
            modulus[i] = bb.get();
        }
        bb.position(bb.position() + modulus.length);
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(bb.getInt())));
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

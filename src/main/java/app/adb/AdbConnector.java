/*
 * Opens a TCP connection to the ADB daemon on loopback port 5555 and runs AdbConnection's
 * authentication, passing onNeedsApproval and timeoutMs through to it. If authentication fails,
 * the connection is closed before the error is rethrown unchecked. Callers therefore get either an
 * authenticated connection, which they must close, or an exception.
 */
package app.adb;

import java.net.InetSocketAddress;
import java.net.Socket;
import kotlin.jvm.functions.Function0;

// 建立本机 ADB 连接并完成认证
public final class AdbConnector {
    public static AdbConnection connect(Function0 onNeedsApproval, int timeoutMs) {
        try {
            Socket socket = new Socket();
            // The 1.5 s connect timeout and 8 s read timeout are fixed; timeoutMs only bounds
            // authentication.
            socket.connect(new InetSocketAddress("127.0.0.1", 5555), 1500);
            socket.setSoTimeout(8000);
            socket.setTcpNoDelay(true);
            AdbConnection conn = new AdbConnection(socket);
            try {
                AdbConnection.authenticate(conn, () -> { onNeedsApproval.invoke(); return kotlin.Unit.INSTANCE; }, timeoutMs);
                return conn;
            } catch (Exception e) {
                conn.close();
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

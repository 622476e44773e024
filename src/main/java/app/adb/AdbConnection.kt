/*
 * Speaks the adb wire protocol over an already-connected socket. authenticate must run first: it
 * exchanges CNXN and AUTH frames and sets maxData. After that, execute and pushFile each open
 * their own stream with a fresh id from nextStreamId. All traffic goes through sendMessage and
 * readMessage, which put 24-byte little-endian headers around payloads. Reads are synchronous on
 * the one socket, so while a call waits, frames whose arg1 value doesn't match its stream id are
 * read and dropped.
 */
package app.adb

import android.os.Build
import android.util.Base64
import android.util.Log
import app.mirolin.MiroLinApp
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class AdbConnection(val socket: Socket): AutoCloseable {
  val input = DataInputStream(socket.getInputStream())
  val output = socket.getOutputStream()
  
  /**
   * Largest payload for one outgoing WRTE. It stays 4096 until authenticate copies the device's
   * CNXN value, clamped to 4096..262144.
   */
  var maxData = 4096
  
  /**
   * Local stream ids, handed out one per execute or pushFile call and starting at 1; nothing
   * resets or reuses them.
   */
  var nextStreamId = 1

  override fun close() {
    try { socket.close() } catch (_: Exception) {}
  }

  // Header: command, arg0, arg1, payload length, checksum, magic (all little-endian)
  fun readMessage(): Frame {
    val header = ByteArray(24)
    // readFully blocks until all 24 bytes arrive and throws at end of stream, so a partial header
    // is never parsed.
    input.readFully(header)
    val fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
    val type = fields.int
    val arg0 = fields.int
    val arg1 = fields.int
    // The checksum and magic fields stay in the header array and are not parsed.
    val length = fields.int
    // Payloads never exceed the max data size announced in CNXN
    if (length < 0 || length > 256 * 1024) error("adb: invalid payload length $length")

    val payload = ByteArray(length).also {
      if (length > 0) input.readFully(it)
    }
    return Frame(type, arg0, arg1, payload)
  }

  fun sendMessage(type: Int, arg0: Int, arg1: Int, payload: ByteArray) {
    // The checksum adds payload bytes as unsigned values, so [0xFF, 0x01] gives 256, not 0. The
    // magic is the bitwise complement of the command.
    var sum = 0
    for (v in payload) sum += (v.toInt() and 0xFF)
    val fields = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
    fields.putInt(type).putInt(arg0).putInt(arg1).putInt(payload.size).putInt(sum).putInt(type.inv())
    output.write(fields.array())
    if (payload.isNotEmpty()) output.write(payload)
    output.flush()
  }

  fun shell(command: String): String {
    // Devices on API 21 and later get the exec: service; earlier ones get shell:.
    return execute(this, command, exec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
  }

  companion object {
    /**
     * onNeedsApproval runs once the public key has been sent. approvalTimeoutMs then becomes the socket
     * read timeout in milliseconds while the device is expected to accept that key. Once CNXN
     * arrives, the timeout is reset to 30000 ms.
     */
    @JvmStatic
    fun authenticate(conn: AdbConnection, onNeedsApproval: () -> Unit, approvalTimeoutMs: Int) {
      val banner = "host::\u0000".toByteArray(Charsets.UTF_8)
      // CNXN
      conn.sendMessage(0x4E584E43, 0x01000000, 256 * 1024, banner)

      val keyFiles = run {
        // The key pair is kept in app files under adbkey, the private key as PKCS#8 bytes and the
        // public key as X.509 bytes, so every connection presents the same key.
        val root = File(MiroLinApp.instance.filesDir, "adbkey")
        root.mkdirs()
        File(root, "key") to File(root, "key.pub")
      }

      val keyFactory = KeyFactory.getInstance("RSA")
      // Both files must exist for the pair to be reused. If either is missing, a new 2048-bit pair
      // is generated and overwrites both.
      val keyPair = if (keyFiles.first.exists() && keyFiles.second.exists()) {
        KeyPair(
          keyFactory.generatePublic(X509EncodedKeySpec(keyFiles.second.readBytes())),
          keyFactory.generatePrivate(PKCS8EncodedKeySpec(keyFiles.first.readBytes()))
        )
      } else KeyPairGenerator.getInstance("RSA").run {
        initialize(2048)
        genKeyPair().also {
          keyFiles.first.writeBytes(it.private.encoded)
          keyFiles.second.writeBytes(it.public.encoded)
        }
      }

      var sigSent = false
      while (true) {
        val frame = conn.readMessage()
        Log.i("MiroLin", "adb handshake <- ${java.lang.Integer.toHexString(frame.type)} arg0=${frame.arg0}")
        // Frame types other than AUTH and CNXN are logged and otherwise ignored.
        when (frame.type) {
          // AUTH
          0x48545541 -> {
            // Only AUTH frames with id 1 are handled; any other id aborts the handshake.
            if (frame.arg0 != 1) error("adb auth: unexpected")
            if (!sigSent) {
              // First try: sign the token with the stored key
              sigSent = true
              val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
              cipher.init(Cipher.ENCRYPT_MODE, keyPair.private)
              // The token is appended after SHA1_DIGEST_INFO_PREFIX. Encrypting that with the
              // private key under PKCS#1 padding yields the signature, with no further hashing of
              // the token.
              val wrapped = SHA1_DIGEST_INFO_PREFIX.copyOf(SHA1_DIGEST_INFO_PREFIX.size + frame.payload.size)
              System.arraycopy(frame.payload, 0, wrapped, SHA1_DIGEST_INFO_PREFIX.size, frame.payload.size)
              val signature = cipher.doFinal(wrapped)
              conn.sendMessage(0x48545541, 2, 0, signature)
            } else {
              // Signature rejected: send the public key in adb's own RSA format
              val publicKey = keyPair.public as RSAPublicKey

              val modulus = publicKey.modulus
              val twoTo32 = BigInteger.ZERO.setBit(32)
              // n0 is minus the inverse of the modulus modulo 2^32. For a modulus ending in 3, the
              // inverse is 0xAAAAAAAB and toInt of its negation gives 0x55555555, because 3 ×
              // 0x55555555 ≡ −1 mod 2^32. modInverse needs an odd modulus, which an RSA modulus
              // always is.
              val n0 = modulus.mod(twoTo32).modInverse(twoTo32).negate()

              // Little-endian, fixed-length copy of the number
              fun fixSize(value: BigInteger, size: Int): ByteArray {
                // toByteArray is big-endian and can carry an extra leading sign byte, giving 257
                // bytes for a 2048-bit modulus. Reading from the end keeps the low size bytes in
                // reverse order, so 0x0102 becomes 02 01 00 … and the sign byte is dropped.
                val source = value.toByteArray()
                val result = ByteArray(size)
                for (i in 0 until size) {
                  val srcIdx = source.size - 1 - i
                  result[i] = if (srcIdx >= 0) source[srcIdx] else 0
                }
                return result
              }

              val modulusBytes = 2048 / 8
              val wordBytes = 4
              // R^2 mod n, with R = 2^2048
              val rSquared = BigInteger.ZERO.setBit(modulusBytes * 8 * 2).mod(modulus)

              // The layout is word count, n0, modulus, R^2 mod n and exponent: 4 + 4 + 256 + 256 +
              // 4 = 524 bytes, which fills the buffer exactly.
              val buffer = ByteBuffer.allocate((3 * wordBytes) + (2 * modulusBytes)).order(ByteOrder.LITTLE_ENDIAN)
              buffer.putInt( modulusBytes / wordBytes)
              buffer.putInt(n0.toInt())

              buffer.put(fixSize(modulus, modulusBytes))
              buffer.put(fixSize(rSquared, modulusBytes))
              buffer.putInt(publicKey.publicExponent.toInt())

              // The base64 key is followed by a space-separated label and a NUL terminator.
              val encodedKey = Base64.encodeToString(buffer.array(), Base64.NO_WRAP) + " mirolin@tv" + '\u0000'
              conn.sendMessage(0x48545541, 3, 0, encodedKey.toByteArray(Charsets.UTF_8))

              onNeedsApproval()
              conn.socket.soTimeout = approvalTimeoutMs
            }
          }
          // CNXN
          0x4e584e43 -> {
            // The CNXN arg1 value becomes maxData, clamped so that 1048576 becomes 262144 and
            // 1024 becomes 4096. break then ends the handshake.
            conn.maxData = frame.arg1.coerceIn(4096, 256 * 1024)
            break
          }
        }
      }
      conn.socket.soTimeout = 30000
    }

    val SHA1_DIGEST_INFO_PREFIX = byteArrayOf(
      0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14
    )

    /**
     * Opens one stream for command and, after the device's OKAY, optionally streams fileSize bytes
     * of file into it. It returns all WRTE payloads decoded as UTF-8 once the device closes the
     * stream, and throws if the OPEN is answered with CLSE.
     */
    @JvmStatic
    fun execute(conn: AdbConnection, command: String, file: FileInputStream? = null, fileSize: Long = 0, exec: Boolean = false): String {
      val streamId = conn.nextStreamId
      conn.nextStreamId = streamId + 1

      val service = (if (exec) "exec:" else "shell:") + command
      val payload = "$service\u0000".toByteArray(Charsets.UTF_8)
      // OPEN
      conn.sendMessage(0x4E45504F, streamId, 0, payload)
      val collected = StringBuilder()

      while (true) {
        val frame = conn.readMessage()
        // Frames whose arg1 value isn't this streamId are read and discarded.
        if (frame.arg1 != streamId) continue
        // OKAY
        if (frame.type == 0x59414B4F) {
          if (file != null) {
            // Upload chunks are limited both by maxData and by 64 KiB.
            var size: Int = conn.maxData
            if (size > 65536) size = 65536
            val buffer = ByteArray(size)
            var remain = fileSize
            while (remain > 0) {
              val count = file.read(buffer, 0, minOf(buffer.size.toLong(), remain).toInt())
              // If the file ends before fileSize bytes, the upload stops early and control falls
              // through to reading output.
              if (count < 0) break
              remain -= count
              // The id from the OKAY is passed with every later frame sent on this stream.
              conn.sendMessage(0x45545257, streamId, frame.arg0, buffer.copyOf(count))

              // Wait for the OKAY of this chunk, collecting output meanwhile
              while (true) {
                val reply = conn.readMessage()

                if (reply.arg1 != streamId) continue
                if (reply.type != 0x59414B4F) {
                  if (reply.type == 0x45545257) {
                    collected.append(reply.payload.toString(Charsets.UTF_8))
                    // Each device WRTE is acknowledged with OKAY so the device keeps sending.
                    conn.sendMessage(0x59414B4F, streamId, frame.arg0, ByteArray(0))
                  }
                  if (reply.type == 0x45534c43) {
                    // A CLSE during upload returns the output so far without sending CLSE back.
                    return collected.toString()
                  }
                  continue
                }

                break
              }
            }
          }

          while (true) {
            val reply = conn.readMessage()
            if (reply.arg1 != streamId) continue

            if (reply.type == 0x45534c43) {
              // CLSE is echoed before returning so both sides of the stream are closed.
              conn.sendMessage(0x45534c43, streamId, frame.arg0, ByteArray(0))
              return collected.toString()
            }
            if (reply.type == 0x45545257) {
              collected.append(reply.payload.toString(Charsets.UTF_8))
              conn.sendMessage(0x59414B4F, streamId, frame.arg0, ByteArray(0))
            }
          }
        } else if (frame.type == 0x45534c43) {
          error("adb 拒绝执行命令")
        }
      }
    }

    /**
     * Uploads file to remotePath over a sync: stream. It throws if the device refuses the stream
     * or reports FAIL.
     */
    @JvmStatic
    fun pushFile(conn: AdbConnection, file: File, remotePath: String) {
      val streamId = conn.nextStreamId
      conn.nextStreamId = streamId + 1
      val sync = "sync:\u0000".toByteArray(Charsets.UTF_8)
      conn.sendMessage(0x4E45504F, streamId, 0, sync)
      var remoteId = 0
      while (true) {
        val frame = conn.readMessage()
        if (frame.arg1 != streamId) continue
        if (frame.type != 0x59414B4F) {
          if (frame.type == 0x45534c43) error("adb 不支持文件传输")
          continue
        }
        // remoteId is the device's id for this stream and accompanies every later frame.
        remoteId = frame.arg0
        break
      }

      val buffer = ByteArrayOutputStream()
      // Sync request: 4-byte id followed by a little-endian int
      fun syncRequest(text: String, value: Int) {
        buffer.write(text.toByteArray(Charsets.UTF_8))
        buffer.write(ByteBuffer.allocate(4)
          .order(ByteOrder.LITTLE_ENDIAN).putInt(value).array())
      }

      // Sends the buffered bytes in WRTE chunks, waiting for each OKAY
      fun flush() {
        // The buffer is emptied before sending, so the next syncRequest starts a fresh request.
        val bytes = buffer.toByteArray()
        buffer.reset()
        var offset = 0
        while (offset < bytes.size) {
          // A request longer than maxData spans several WRTE frames. A 64 KiB DATA request plus
          // its 8-byte header is 65544 bytes, which at maxData 4096 goes out as 16 full frames and
          // one of 8 bytes.
          val size = minOf(conn.maxData, bytes.size - offset)

          conn.sendMessage(0x45545257, streamId, remoteId, bytes.copyOfRange(offset, offset + size))

          while (true) {
            val frame = conn.readMessage()
            if (frame.arg1 != streamId) continue
            if (frame.type != 0x59414B4F) {
              if (frame.type == 0x45545257) {
                conn.sendMessage(0x59414B4F, streamId, remoteId, ByteArray(0))
                val status = frame.payload.toString(Charsets.UTF_8)
                // drop(8) removes FAIL and its 4-byte length, leaving only the message.
                if (status.startsWith("FAIL")) error(status.drop(8))
              }
              if (frame.type == 0x45534c43) error("传输被设备中断")
              continue
            }
            break
          }

          offset += size
        }
      }

      // 33188 = regular file with mode 0644
      val target = "$remotePath,33188".toByteArray(Charsets.UTF_8)
      syncRequest("SEND", target.size)
      buffer.write(target)
      flush()

      val size = 64 * 1024
      val bytes = ByteArray(size)
      file.inputStream().use {
        while (true) {
          // Each read becomes one DATA request of len bytes, at most 64 KiB, and is flushed at
          // once.
          val len = it.read(bytes)
          if (len < 0) break
          syncRequest("DATA", len)
          buffer.write(bytes, 0, len)
          flush()
        }
      }

      // DONE carries the current time in seconds since the epoch.
      syncRequest("DONE", (System.currentTimeMillis() / 1000).toInt())
      flush()

      // After DONE the device answers with a status. OKAY or CLSE ends the push, FAIL throws, and
      // anything else keeps waiting.
      while (true) {
        val frame = conn.readMessage()
        if (frame.arg1 != streamId) continue

        if (frame.type == 0x45545257) {
          conn.sendMessage(0x59414B4F, streamId, remoteId, ByteArray(0))
          val status = frame.payload.toString(Charsets.UTF_8)
          if (status.startsWith("FAIL")) error("传输失败：${status.drop(8)}")
          else if (!status.startsWith("OKAY")) continue
        } else if (frame.type != 0x45534c43) continue

        syncRequest("QUIT", 0)
        try {
          // Failures while sending QUIT are ignored, so the push still returns normally after a
          // successful status.
          flush()
        } catch (_: Throwable) { }

        conn.sendMessage(0x45534c43, streamId, remoteId, ByteArray(0))
        return
      }
    }
  }
}

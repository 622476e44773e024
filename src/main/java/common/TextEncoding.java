/*
 * Looks up the platform default charset and Shift JIS once, when the class initializes. Shift JIS
 * is left null on runtimes that lack it.
 */
package common;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Character sets used for text encoding.
 */
public abstract class TextEncoding {

  /**
   * The default charset for this platform.
   */
  @SuppressWarnings("deprecation")
  public static final Charset DEFAULT_CHARSET = Charset.defaultCharset();

  /**
   * Shift JIS, or null if the platform does not support it.
   */
  public static final Charset SHIFT_JIS_CHARSET;

  static {
    // A local is used because the final field may be assigned only once, and forName can throw
    // UnsupportedCharsetException before it returns.
    Charset local = null;
    try {
      local = Charset.forName("SJIS");
    } catch (UnsupportedCharsetException uce) {
      // ignore
    }
    SHIFT_JIS_CHARSET = local;
    try {
      Charset.forName("GB2312");
    } catch (UnsupportedCharsetException uce) {
      // ignore
    }

    Charset eucJpLocal = null;
    try {
      eucJpLocal = Charset.forName("EUC_JP");
    } catch (UnsupportedCharsetException uce) {
      // ignore
    }
    if ((SHIFT_JIS_CHARSET == null || !SHIFT_JIS_CHARSET.equals(DEFAULT_CHARSET))
            && eucJpLocal != null) {
      eucJpLocal.equals(DEFAULT_CHARSET);
    }
  }

}

/*
 * Checked exception of the barcode package, with an optional message.
 */
package barcode;

@SuppressWarnings("serial")
public final class WriterException extends Exception {
  
  public WriterException() {
    super();
  }
  
  public WriterException(String message) {
    super(message);
  }

}

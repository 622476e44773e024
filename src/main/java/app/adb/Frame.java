/*
 * Immutable holder for one ADB message: type, arg0, arg1 and payload bytes.
 */
package app.adb;

public final class Frame {
    public final int type;
    public final int arg0;
    public final int arg1;
    public final byte[] payload;

    public Frame(int type, int arg0, int arg1, byte[] payload) {
        this.type = type;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.payload = payload;
    }
}

/*
 * Immutable holder for one ADB message: type, id, declared length and payload bytes.
 */
package app.adb;

public final class Frame {
    public final int type;
    public final int id;
    public final int length;
    public final byte[] payload;

    public Frame(int type, int id, int length, byte[] payload) {
        this.type = type;
        this.id = id;
        this.length = length;
        this.payload = payload;
    }
}

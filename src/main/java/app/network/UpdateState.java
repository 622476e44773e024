/*
 * Result of comparing an installed version code with a catalogue entry's.
 */
package app.network;

public enum UpdateState {
    NONE,
    SAME,
    OLDER,
    NEWER
}

/*
 * Five font weights, ordered like Theme's five shared typefaces.
 */
package ui;

public enum FontWeight {

    REG,
    MED,
    BOLD,
    LIGHT,
    THIN
}

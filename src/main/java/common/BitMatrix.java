/*
 * Fixed-size grid of bits stored row by row, with each row padded to whole ints. rowSize is
 * ceil(width/32), so width 33 takes 2 ints per row. Bit (x, y) sits in bits[y*rowSize + x/32] at
 * position x&31. The fields are final, but the contents of the array can still change.
 */
package common;

import java.util.Arrays;

/**
 * Represents a square (or rectangular) matrix of bits.
 *
 * The getter {@link #get(int, int)} does not perform bounds checking.
 */
public final class BitMatrix implements Cloneable {

  public final int width;
  public final int height;
  public final int rowSize;
  public final int[] bits;

  public BitMatrix(int width, int height) {
    if (width < 1 || height < 1) {
      throw new IllegalArgumentException("Both dimensions must be greater than 0");
    }
    this.width = width;
    this.height = height;
    this.rowSize = (width + 31) / 32;
    bits = new int[rowSize * height];
  }

  /**
   * <p>Gets the requested bit, where true means black.</p>
   *
   * @param x The horizontal component (i.e. which column)
   * @param y The vertical component (i.e. which row)
   * @return value of given bit in matrix
   */
  public boolean get(int x, int y) {
    // Example: with rowSize 2, (x=40, y=3) reads bits[7] at position 8. An x in the row padding,
    // from width to rowSize*32-1, reads that unused bit instead of failing.
    int offset = y * rowSize + (x / 32);
    return ((bits[offset] >>> (x & 0x1f)) & 1) != 0;
  }

  @Override
  public Object clone() {
    return new BitMatrix(width, height, rowSize, bits.clone());
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitMatrix)) {
      return false;
    }
    BitMatrix other = (BitMatrix) o;
    return width == other.width && height == other.height && rowSize == other.rowSize &&
        Arrays.equals(bits, other.bits);
  }

  @Override
  public int hashCode() {
    int hash = width;
    hash = 31 * hash + width;
    hash = 31 * hash + height;
    hash = 31 * hash + rowSize;
    hash = 31 * hash + Arrays.hashCode(bits);
    return hash;
  }

  /**
   * @return string representation using "X " for set and "  " for unset bits
   */
  @Override
  public String toString() {
      StringBuilder result = new StringBuilder(height * (width + 1));
      for (int i = 0; i < height; i++) {
          for (int j = 0; j < width; j++) {
              // Each cell prints two characters and each row ends with a newline. The builder's
              // initial size is only an estimate and grows as needed.
              result.append(get(j, i) ? "X " : "  ");
          }
          result.append("\n");
      }
      return result.toString();
  }

  public BitMatrix(int width, int height, int rowSize, int[] bits) {
    // No dimension check is done here, and the array is kept by reference. clone hands it a copy
    // so the two matrices stay independent.
    this.width = width;
    this.height = height;
    this.rowSize = rowSize;
    this.bits = bits;
  }

}

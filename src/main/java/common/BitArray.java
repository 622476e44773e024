/*
 * Growable list of bits packed 32 to an int, least significant bit first, so bit i lives in word
 * i/32 at position i&31. Bits are only appended. Set bits are ORed into words that start zeroed,
 * and appending false just advances size.
 */
package common;

import java.util.Arrays;

/**
 * A simple, fast array of bits, represented compactly by an array of ints internally.
 */
public final class BitArray implements Cloneable {

  public int[] bits;
  public int size;

  public BitArray() {
    this.size = 0;
    this.bits = EMPTY;
  }

  public static final int[] EMPTY = new int[0];

  public void appendBit(boolean bit) {
    ensureCapacity(size + 1);
    if (bit) {
      bits[size / 32] |= 1 << (size & 0x1F);
    }
    size++;
  }

  /**
   * Appends the least-significant bits, from value, in order from most-significant to
   * least-significant. For example, appending 6 bits from 0x000001E will append the bits
   * 0, 1, 1, 1, 1, 0 in that order.
   */
  public void appendBits(int value, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }
    int nextSize = size;
    ensureCapacity(nextSize + numBits);
    for (int numBitsLeft = numBits - 1; numBitsLeft >= 0; numBitsLeft--) {
      if ((value & (1 << numBitsLeft)) != 0) {
        bits[nextSize / 32] |= 1 << (nextSize & 0x1F);
      }
      nextSize++;
    }
    size = nextSize;
  }

  public void ensureCapacity(int capacity) {
    if (capacity > bits.length * 32) {
      // The array grows to about 4/3 of the request, rounded up to whole ints. From an empty
      // array, capacity 1 needs ceil(1.33) = 2 bits, so 1 int. Capacity 33 on 1 int needs 44 bits,
      // so 2 ints.
      int newLength = (int) Math.ceil(capacity / 0.75f);
      newLength = (newLength + 31) / 32;
      int[] newBits = new int[newLength];
      System.arraycopy(bits, 0, newBits, 0, bits.length);
      bits = newBits;
    }
  }

  public boolean get(int i) {
    // There is no check against size. An index within capacity but past size reads false, and one
    // past capacity throws.
    return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
  }

  /**
   * @return The number of bytes needed to hold the bits.
   */
  public int getSizeInBytes() {
    return (size + 7) / 8;
  }

  @Override
  public Object clone() {
    return new BitArray(bits.clone(), size);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitArray)) {
      return false;
    }
    BitArray other = (BitArray) o;
    // Backing arrays are compared whole, so equal bits held in arrays of different lengths are not
    // equal.
    return size == other.size && Arrays.equals(bits, other.bits);
  }

  @Override
  public int hashCode() {
    return 31 * size + Arrays.hashCode(bits);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(size + (size / 8) + 1);
    for (int i = 0; i < size; i++) {
      if ((i & 0x07) == 0) {
        result.append(' ');
      }
      result.append(get(i) ? 'X' : '.');
    }
    return result.toString();
  }

  public BitArray(int[] bits, int size) {
    // The given array is stored itself, not copied. clone passes a copy, so only a clone is
    // independent of its source.
    this.bits = bits;
    this.size = size;
  }

}

/*
 * Range encoder in the LZMA style: it codes bits against adaptive 11-bit probabilities into a
 * fixed buffer, and its static price functions estimate their cost in sixteenths of a bit.
 */
package DraleNix;

import java.io.IOException;
import java.io.OutputStream;

public final class RangeEncoder extends RangeCoderBase {
  // Bit prices, indexed by probability >>> 4
  private static final int[] probPrices = new int[128];
  static {
    // Precompute the price of encoding a bit for each probability bucket.
    for (int i = 8; i < 2048; i += 16) {
      // Four squarings extract four fractional bits of log2 of the bucket midpoint; for i=1032,
      // bitCount ends at 145, so the price is 16, which is one bit.
      int w = i;
      int bitCount = 0;
      for (int j = 0; j < 4; j++) {
        w *= w;
        bitCount <<= 1;
        while ((w & ~0xFFFF) != 0) {
          w >>>= 1;
          bitCount++;
        }
      }
      probPrices[i >> 4] = 161 - bitCount;
    }
  }

  private long low;
  private int range;
  private int cacheSize;
  private byte cache;

  private final byte[] buffer;
  private int bufferPos;
  
  public RangeEncoder(int maxSize) {
    buffer = new byte[maxSize];
    reset();
  }

  public void reset() {
    low = 0;
    range = 0-1;
    cache = 0;
    // The zero cache byte counts as pending, so the output starts with 0.
    cacheSize = 1;
    bufferPos = 0;
  }

  public int getSize() {
    return bufferPos + cacheSize + 5 - 1;
  }

  public int flush() {
    for (int k = 0; k < 5; ++k)
      shiftLow();
    return bufferPos;
  }
  public void writeTo(OutputStream out) throws IOException {
    out.write(buffer, 0, bufferPos);
  }

  private void shiftLow() {
    int x = (int)(low >>> 32);
    // Low carries into bit 32; a top byte of 0xFF is held back in cacheSize because a later carry
    // could still change it.
    if (x != 0 || low < 0xFF000000L) {
      int tmp = cache;
      do {
        buffer[bufferPos++] = (byte)(tmp + x);
        tmp = 0xFF;
      } while (--cacheSize != 0);
      cache = (byte)(low >>> 24);
    }
    cacheSize++;
    low = (low & 0x00FFFFFF) << 8;
  }

  public void encodeBit(short[] probs , int index, int symbol) {
    int prob = probs[index];
    // prob is the chance, out of 2048, of a 0; each coded bit moves it 1/32 of the way toward the
    // bit just seen.
    int newBound = (range >>> 11) * prob;
    if (symbol == 0) {
      range = newBound;
      probs[index] = (short) (prob + ((2048 - prob) >>> 5));
    }
    else {
      low += newBound & 0xFFFFFFFFL;
      range -= newBound;
      probs[index] = (short)(prob - (prob >>> 5));
    }
    // Renormalize whenever range falls below 2^24.
    if ((range & ~0x00FFFFFF) == 0) {
      range <<= 8;
      shiftLow();
    }
  }

  public static int getBitPrice(int Prob, int symbol) {
    assert symbol == 0 || symbol == 1;
    // For a 1, the XOR gives 2047 minus prob.
    return probPrices[(Prob ^ ((-symbol) & 0x7FF)) >>> 4];
  }

  public void encodeTree(short[] probs, int symbol) {
      int index = 1;
      // probs.length must be a power of two; with 8 the symbol is 3 bits, and symbol 5 visits
      // nodes 1, 3 and 6.
      int mask = probs.length;
      do {
          mask >>>= 1;
          int bit = symbol & mask;
          encodeBit(probs,index, bit);
          index <<= 1;
          if (bit != 0)
              index |= 1;
      } while (mask != 1);
  }

  public static int treePrice(short[] probs, int symbol) {
      int price = 0;
      // Reads the same nodes from the leaf upward: symbol 5 prices nodes 6, 3 and 1.
      int remaining = symbol | probs.length;
      do {
          int bit = remaining & 1;
          remaining >>>= 1;
          price += getBitPrice(probs[remaining], bit);
      } while (remaining != 1);
      return price;
  }

  public void encodeReverseTree(short[] probs, int symbol) {
      int index = 1;
      int remaining = symbol | probs.length;
      do {
          int bit = remaining & 1;
          remaining >>>= 1;
          encodeBit(probs, index, bit);
          index = index << 1 | bit;
      } while (remaining != 1);
    }
    public static int reverseTreePrice(short[] Probs, int symbol) {
        int price = 0;
        int index = 1;
        int remaining = symbol | Probs.length;
        do {
            int bit = remaining & 1;
            remaining >>>= 1;
            price += getBitPrice(Probs[index], bit);
            index = index << 1 | bit;
        } while (remaining != 1);
        return price;
    }

  public void encodeDirectBits(int symbol, int count) {
      do {
          range >>>= 1;
          // Each bit halves range and, for a 1, adds the upper half to low.
          low += range & (0 - ((symbol >>> --count) & 1));
          if ((range & ~0x00FFFFFF) == 0) {
              range <<= 8;
              shiftLow();
          }
    } while (count != 0);
  }

  public static int getPriceIndex(int symbol) {
      return symbol << 4;
  }
}

/*
 * Compresses the pixel bytes from currentPixel onward with codes that start at initBits bits and
 * grow to at most 12, using an open-addressed hash of prefix and pixel pairs. Codes are packed
 * least significant bit first into an accumulator and emitted as length-prefixed blocks. compress
 * starts with a clear code, resets the table once 4096 codes are used, and ends with the end code
 * and a final flush.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Variable-length-code LZW compressor for GIF image data (after GIFCOMPR.C, with the hashing of
 * G. Knott), written as data sub-blocks of at most 254 bytes.
 */
final class LzwEncoder {
    private static final int EOF = -1;
    private static final int BITS = 12;
    private static final int HASH_SIZE = 5003;
    /**
     * MASKS[n] keeps the low n bits, trimming the accumulator to the bits not yet written.
     */
    private static final int[] MASKS = {0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F,
            0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};

    final int imageWidth;
    final int imageHeight;
    private final byte[] pixels;
    final int initCodeSize;
    /**
     * nextPixel reads while remaining is above zero; the constructor sets neither field, so both
     * must be assigned before compress.
     */
    int remaining;
    int currentPixel;

    private int bitCount;
    private int maxCode;
    private final int maxMaxCode = 1 << BITS;
    private final int[] hashTable = new int[HASH_SIZE];
    private final int[] codeTable = new int[HASH_SIZE];
    private int freeEntry;
    private boolean clearFlag;
    private int initBits;
    private int clearCode;
    private int eofCode;
    private int accumulator;
    private int accumulatedBits;
    private int packetCount;
    /**
     * Holds one block; writeByte flushes at 254 bytes, so a block never exceeds that.
     */
    private final byte[] packet = new byte[256];

    LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
        this.imageWidth = width;
        this.imageHeight = height;
        this.pixels = pixels;
        // Never below 2 bits.
        this.initCodeSize = Math.max(2, colorDepth);
    }

    /** Compresses the remaining pixels, starting with codes of initBits bits. */
    void compress(int initBits, OutputStream out) throws IOException {
        this.initBits = initBits;
        clearFlag = false;
        bitCount = initBits;
        maxCode = maxCode(bitCount);
        // With initBits 9, clearCode is 256, eofCode 257, the first free code 258 and maxCode 511.
        clearCode = 1 << (initBits - 1);
        eofCode = clearCode + 1;
        freeEntry = clearCode + 2;
        packetCount = 0;

        int entry = nextPixel();
        int hashShift = 0;
        for (int code = HASH_SIZE; code < 65536; code *= 2) {
            ++hashShift;
        }
        // With HASH_SIZE 5003 the loop doubles four times before passing 65536, so hashShift is 4.
        // A pixel shifted by 4, XORed with a 12-bit prefix, then stays below 4096, inside the
        // table.
        hashShift = 8 - hashShift;
        clearHash();
        output(clearCode, out);

        int c;
        outer:
        while ((c = nextPixel()) != EOF) {
            // The key packs the pixel above the 12 prefix bits, so it is unique for every prefix
            // and pixel pair.
            int fullCode = (c << BITS) + entry;
            int i = (c << hashShift) ^ entry;
            if (hashTable[i] == fullCode) {
                entry = codeTable[i];
                continue;
            } else if (hashTable[i] >= 0) {
                // secondary hash
                int displacement = i == 0 ? 1 : HASH_SIZE - i;
                do {
                    if ((i -= displacement) < 0) {
                        i += HASH_SIZE;
                    }
                    if (hashTable[i] == fullCode) {
                        entry = codeTable[i];
                        continue outer;
                    }
                } while (hashTable[i] >= 0);
            }
            // No match: the prefix's code is written, and the pixel begins a new string whose pair
            // is added to the table while codes remain.
            output(entry, out);
            entry = c;
            if (freeEntry < maxMaxCode) {
                codeTable[i] = freeEntry++;
                hashTable[i] = fullCode;
            } else {
                // table full: start a new one
                clearHash();
                freeEntry = clearCode + 2;
                clearFlag = true;
                output(clearCode, out);
            }
        }
        output(entry, out);
        output(eofCode, out);
    }

    private static int maxCode(int bits) {
        return (1 << bits) - 1;
    }

    private void clearHash() {
        for (int i = 0; i < HASH_SIZE; ++i) {
            hashTable[i] = -1;
        }
    }

    private int nextPixel() {
        if (remaining == 0) {
            return EOF;
        }
        --remaining;
        return pixels[currentPixel++] & 0xff;
    }

    private void output(int code, OutputStream out) throws IOException {
        // Keeps only the accumulatedBits pending bits before the new code is placed above them.
        accumulator &= MASKS[accumulatedBits];
        if (accumulatedBits > 0) {
            accumulator |= code << accumulatedBits;
        } else {
            accumulator = code;
        }
        accumulatedBits += bitCount;
        while (accumulatedBits >= 8) {
            writeByte((byte) (accumulator & 0xff), out);
            accumulator >>= 8;
            accumulatedBits -= 8;
        }
        // grow the code size when the next code would not fit
        if (freeEntry > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = maxCode(bitCount = initBits);
                clearFlag = false;
            } else {
                // At 9 bits maxCode is 511, so once freeEntry reaches 512 the width becomes 10 and
                // maxCode 1023.
                ++bitCount;
                // At 12 bits maxCode becomes 4096, which freeEntry never passes, so the width
                // stops growing.
                maxCode = bitCount == BITS ? maxMaxCode : maxCode(bitCount);
            }
        }
        if (code == eofCode) {
            // After the end code, the leftover bits go out as a final partial byte before the
            // block is flushed.
            while (accumulatedBits > 0) {
                writeByte((byte) (accumulator & 0xff), out);
                accumulator >>= 8;
                accumulatedBits -= 8;
            }
            flushPacket(out);
        }
    }

    private void writeByte(byte b, OutputStream out) throws IOException {
        packet[packetCount++] = b;
        if (packetCount >= 254) {
            flushPacket(out);
        }
    }

    private void flushPacket(OutputStream out) throws IOException {
        if (packetCount > 0) {
            // Each block is written as its byte count followed by that many bytes.
            out.write(packetCount);
            out.write(packet, 0, packetCount);
            packetCount = 0;
        }
    }
}

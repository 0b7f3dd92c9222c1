/*
 * Encodes byte arrays to standard Base64 text with '=' padding, using lookup tables built once in
 * the static initializer. encode handles each full group of three bytes, then a trailing one or
 * two bytes. decodeTable maps characters back to 6-bit values and gives -1 for characters outside
 * the alphabet.
 */
package app.util;

public abstract class Base64 {
    private static  char padChar = '=';
    /**
     * Indexed by character code 0 to 127; it is filled with -1 first, so every character outside
     * the alphabet maps to -1.
     */
    private static byte[] decodeTable = new byte[128];
    private static char[] encodeTable = new char[64];

    static {
        int i;
        for(i = 0; i < 128; ++i) {
            decodeTable[i] = -1;
        }

        for(i = 90; i >= 65; --i) {
            decodeTable[i] = (byte)(i - 65);
        }

        for(i = 122; i >= 97; --i) {
            decodeTable[i] = (byte)(i - 97 + 26);
        }

        for(i = 57; i >= 48; --i) {
            decodeTable[i] = (byte)(i - 48 + 52);
        }

        decodeTable[43] = 62;
        decodeTable[47] = 63;
        // encodeTable is the inverse: index 0 to 25 holds upper-case letters, 26 to 51 lower-case
        // letters, 52 to 61 digits, then + and /.
        for(i = 0; i <= 25; ++i) {
            encodeTable[i] = (char)(65 + i);
        }

        i = 0;

        for(int j = 26; j <= 51; ++j) {
            encodeTable[j] = (char)(97 + i);
            ++i;
        }

        i = 0;

        for(int j = 52; j <= 61; ++j) {
            encodeTable[j] = (char)(48 + i);
            ++i;
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Returns null for null input and an empty string for an empty array. Output is 4 characters
     * per started 3-byte group. For example, 5 bytes give 40 bits, which is one full triplet plus
     * 16 leftover bits, so 8 characters ending in one '='.
     */
    public static String encode(byte[] binaryData) {
        if(binaryData == null) {
            return null;
        } else {
            int lengthDataBits = binaryData.length * 8;
            if(lengthDataBits == 0) {
                return "";
            } else {
                int fewerThan24bits = lengthDataBits % 24;
                int numberTriplets = lengthDataBits / 24;
                char[] encodedData = null;
                int encodedDataLength = (fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets) * 4;
                encodedData = new char[encodedDataLength];
                int dataIndex = 0;
                int byteIndex = 0;

                int l2;
                for(l2 = 0; l2 < numberTriplets; ++l2) {
                    byte val1 = binaryData[dataIndex];
                    byte val2 = binaryData[dataIndex+1];
                    byte val3 = binaryData[dataIndex+2];
                    dataIndex = dataIndex+3;
                    byte l0 = (byte)(val2 & 15);
                    byte k0 = (byte)(val1 & 3);
                    // Java shifts bytes as sign-extended ints, so for a negative byte the XOR with
                    // 192 clears the two copied sign bits after the shift. For example, 0xFF gives
                    // -1 >> 2 = -1, and -1 ^ 192 cast to byte is 63. The 240 and 252 masks do the
                    // same for shifts of 4 and 6.
                    byte b1 = (val1 & -128) == 0?(byte)(val1 >> 2):(byte)(val1 >> 2 ^ 192);
                    byte b2 = (val2 & -128) == 0?(byte)(val2 >> 4):(byte)(val2 >> 4 ^ 240);
                    byte b3 = (val3 & -128) == 0?(byte)(val3 >> 6):(byte)(val3 >> 6 ^ 252);
                    // The four 6-bit values are the top six bits of the first byte; its low two
                    // bits with the top four of the second; the second's low four with the top two
                    // of the third; and the third's low six.
                    encodedData[byteIndex] = encodeTable[b1];
                    encodedData[byteIndex+1] = encodeTable[b2 | k0 << 4];
                    encodedData[byteIndex+2] = encodeTable[l0 << 2 | b3];
                    encodedData[byteIndex+3] = encodeTable[val3 & 63];
                    byteIndex = byteIndex+4;
                }

                // One leftover byte fills two characters and two '='. For example, the byte 'M'
                // (77) gives 77 >> 2 = 19, which is 'T', and (77 & 3) << 4 = 16, which is 'Q', so
                // the result is "TQ==".
                if(fewerThan24bits == 8) {
                    byte val1 = binaryData[dataIndex];
                    byte k0 = (byte)(val1 & 3);
                    byte b1 = (val1 & -128) == 0?(byte)(val1 >> 2):(byte)(val1 >> 2 ^ 192);
                    encodedData[byteIndex] = encodeTable[b1];
                    encodedData[byteIndex+1] = encodeTable[k0 << 4];
                    encodedData[byteIndex+2] = padChar;
                    encodedData[byteIndex+3] = padChar;
                } else if(fewerThan24bits == 16) {
                    byte val1 = binaryData[dataIndex];
                    byte val2 = binaryData[dataIndex+1];
                    byte l0 = (byte)(val2 & 15);
                    byte k0 = (byte)(val1 & 3);
                    byte b1 = (val1 & -128) == 0?(byte)(val1 >> 2):(byte)(val1 >> 2 ^ 192);
                    byte b2 = (val2 & -128) == 0?(byte)(val2 >> 4):(byte)(val2 >> 4 ^ 240);
                    encodedData[byteIndex] = encodeTable[b1];
                    encodedData[byteIndex+1] = encodeTable[b2 | k0 << 4];
                    encodedData[byteIndex+2] = encodeTable[l0 << 2];
                    encodedData[byteIndex+3] = padChar;
                }

                return new String(encodedData);
            }
        }
    }
}

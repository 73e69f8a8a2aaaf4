package com.zalvazo.clm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 encode/decoding.
 * 
 */
class Base64 {

    /** Hide constructor. */
    private Base64() {        
    }
    
    /** Base64 alphabet table. */
    private static final byte alphabet[] = {
        65, 66, 67, 68, 69, 70, 71, 72,         //A-H
        73, 74, 75, 76, 77, 78, 79, 80,         //I-P
        81, 82, 83, 84, 85, 86, 87, 88,         //Q-X
        89, 90, 97, 98, 99, 100, 101, 102,      //Y-Z, a-f
        103, 104, 105, 106, 107, 108, 109, 110, //g-n
        111, 112, 113, 114, 115, 116, 117, 118, //o-v
        119, 120, 121, 122, 48, 49, 50, 51,     //w-z, 0-3
        52, 53, 54, 55, 56, 57, 43, 47          //4-9, +, /
    };
    
    /** Base64 decoding table. */
    private static final byte decodeTable[] = new byte[255];
    
    //Initialize decodeTable.
    static {
        // Every slot starts at -1, which marks a byte that is not in the alphabet; readBase64Byte
        // relies on this to reject bad input.
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 0; i < alphabet.length; i++) {
            // All alphabet values are below 128, so each one is a valid index into the 255-entry
            // table.
            decodeTable[alphabet[i]] = (byte)i;
        }
    }
    
    /**
     * Base64 encode an input byte array.
     * 
     * @param input the input.
     * @return the Base64 encoded bytes.
     */
    public static byte[] encode(byte[] input) {
        // Encodes the whole array with no line breaks.
        return encodeLines(input, 0, input.length, false);
    }
    /**
     * Base64 encode a piece of an input byte array.
     * 
     * @param input the input.
     * @param offset the start offset.
     * @param length the length of data to process.
     * @return the Base64 encoded bytes.
     */
    public static byte[] encodeLines(byte[] input, int offset, int length, 
                                      boolean addLineSeparators) {
        ByteArrayInputStream in = new ByteArrayInputStream(input, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Byte-array streams do not throw here, so the catch is never reached in practice.
        try {
            encodeStream(in, out, addLineSeparators);
        } catch (IOException ioe) {
            //This will never happen... ignore.
        }
        
        return out.toByteArray();
    }

    /**
     * Base64 encode an InputStream to an OutputStream.
     * 
     * @param in the input stream.
     * @param out the output stream.
     */
    public static void encodeStream(InputStream in, OutputStream out, boolean addLineSeparators) throws IOException {
        //Encode triple-wise.
        boolean done = false;
        int inbuf[] = new int[3];
        int charCount = 0;
        // Checking done first stops another read once padding has been written.
        while (!done && (inbuf[0] = in.read()) != -1) {
            inbuf[1] = in.read();
            inbuf[2] = in.read();

            // Splits 3 bytes into four 6-bit indexes. For example, "Man" (77, 97, 110) gives 19,
            // 22, 5, 46, which encodes to "TWFu".
            out.write(alphabet[inbuf[0] >> 2]);
            if (inbuf[1] != -1) {
                out.write(alphabet[((inbuf[0] << 4) & 0x30) | (inbuf[1] >> 4)]);
                // Two input bytes give three characters and one '='. A short group can only come
                // at the end of input, so encoding stops.
                if (inbuf[2] == -1) {
                    out.write(alphabet[((inbuf[1] << 2) & 0x03C)]);
                    out.write('=');
                    done = true;
                } else {
                    out.write(alphabet[((inbuf[1] << 2) & 0x03C) | (inbuf[2] >> 6)]);
                    out.write(alphabet[inbuf[2] & 0x03F]);
                }
            } else {
                // One input byte gives two characters and "==".
                out.write(alphabet[(inbuf[0] << 4) & 0x30]);
                out.write('=');
                out.write('=');
                done = true;
            }
            
            // charCount counts only encoded characters. The CR LF pair is not included.
            charCount += 4;
            // Wraps after every 19 groups, which is 76 characters.
            if (addLineSeparators && charCount >= 76) {
                out.write(0x0D);
                out.write(0x0A);
                charCount = 0;
            }
        }
    }
    
    public static byte[] decode(byte[] in) {
        return decodeRange(in, 0, in.length);
    }
    
    public static byte[] decodeRange(byte[] in, int offset, int length) {
        ByteArrayInputStream bIn = new ByteArrayInputStream(in, offset, length);
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // A bad character makes the stream throw. The bytes decoded before it are still returned.
        try {
            decodeStream(bIn, bOut);
        } catch (IOException ioe) {
            //Bad input: return what was decoded so far.
        }
        return bOut.toByteArray();
    }
    /**
     * Helper to read a Base64 byte, ignoring whitespace and padding chars.
     * 
     * @param in the input stream.
     * @return a Base64 decoded byte.
     * @throws IOException if a read error or format error occurs.
     */
    private static int readBase64Byte(InputStream in) throws IOException {
        int c = -1;
        while (c == -1) {
            int ch = in.read();
            switch (ch) {
                case -1 :
                    return -1;
                // '=' is skipped like whitespace, so padding is ignored wherever it appears.
                case '=' :
                case ' ' :
                case '\n' :
                case '\r' :
                case '\t' :
                case '\f' :
                    c = -1;
                    break;
                default : {
                    c = decodeTable[ch];
                    if (c == -1) {
                        throw new IOException("Bad Base64 character: " + ch);
                    }
                } //default
            } //switch
        } //while
        
        return c;
    }
    
    /**
     * Decode a Base64 inputStream and write it out to an OutputStream so long as
     *  it has a decoded value.
     *
     * @param in the InputStream to read from.
     * @param out the OutputStream to write to.
     * @throws IOException if a read/write error or format error occurs.
     */
    public static void decodeStream(InputStream in, OutputStream out) throws IOException {
        
        boolean done = false;
        int c1[] = new int[4];
        // At least two symbols are needed to make one byte. A single leftover symbol produces
        // nothing.
        while (!done && (c1[0] = readBase64Byte(in)) != -1 
                     && (c1[1] = readBase64Byte(in)) != -1) {
            c1[2] = readBase64Byte(in);
            c1[3] = readBase64Byte(in);
            
            // OutputStream.write keeps only the low 8 bits, so the high bits from the shifts are
            // discarded.
            out.write(c1[0] << 2 | c1[1] >> 4); 
            if (c1[2] != -1) { 
                out.write(c1[1] << 4 | c1[2] >> 2); 
                if (c1[3] != -1) {
                    out.write(c1[2] << 6 | c1[3]);
                } else {
                    done = true;
                }
            } else {
                done = true;
            }
        }
    }
}

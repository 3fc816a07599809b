/*
 * Wraps java.util.zip for two framings. dCompress reads a two-byte big-endian output length before
 * a zlib stream, while File_Compress and File_DeCompress use a four-byte little-endian length
 * prefix, written by fLengthCalculation and read by byteArrayToInt. Both decompressors return null
 * when inflation throws.
 */
package serviceTool;

import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compress {

    public byte[] dCompress(byte[] inp) {

        byte[] inp1 = new byte[inp.length - 2];
        System.arraycopy(inp, 2, inp1, 0, inp.length - 2);
        int length = ((inp[0] & 0xFF) * 256) + (inp[1] & 0xFF);

        // Sized exactly from the header, so a single inflate call fills it and output beyond that
        // length is not read.
        byte[] result = new byte[length];
        try {
            // Decompress the bytes
            Inflater decompresser = new Inflater();
            try {
                decompresser.setInput(inp1, 0, inp1.length);
                decompresser.inflate(result);
            } finally {
                decompresser.end();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;

    }

    public byte[] File_DeCompress(byte[] inp) {

        byte[] inp1 = new byte[inp.length - 4];
        byte[] original_length = new byte[4];
        System.arraycopy(inp, 0, original_length, 0, 4);
        int length = byteArrayToInt(original_length);

        System.arraycopy(inp, 4, inp1, 0, inp.length - 4);

        // the buffer grows with the inflated data, up to the declared length
        byte[] result = new byte[(int) Math.max(0L, Math.min((long) length, inp1.length * 4L + 64))];
        int total = 0;
        try {
            // Decompress the bytes
            Inflater decompresser = new Inflater();
            try {
                decompresser.setInput(inp1, 0, inp1.length);
                while (total < length && !decompresser.finished()) {
                    if (total == result.length) {
                        result = Arrays.copyOf(result, (int) Math.min((long) length, result.length * 2L + 64));
                    }
                    int n = decompresser.inflate(result, total, result.length - total);
                    // No output while more input or a dictionary is needed means the stream cannot
                    // go on, so the loop ends with what it has.
                    if (n == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                        break;
                    }
                    total += n;
                }
            } finally {
                decompresser.end();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Trims to the bytes actually produced, which can be fewer than declared.
        return Arrays.copyOf(result, total);

    }

    public byte[] File_Compress(byte[] input, int fileLength) {

        byte[] flength = fLengthCalculation(fileLength);

        byte[] compress = new byte[input.length];
        // Compress the bytes
        Deflater compresser = new Deflater();
        compresser.setInput(input);
        compresser.finish();

        int length = compresser.deflate(compress);
        // incompressible input can need more room than its own size
        while (!compresser.finished()) {
            // Grows by doubling plus 64 and resumes after the bytes already written.
            compress = Arrays.copyOf(compress, compress.length * 2 + 64);
            length += compresser.deflate(compress, length, compress.length - length);
        }
        compresser.end();

        byte[] compress_bytes = new byte[length + 4];
        System.arraycopy(flength, 0, compress_bytes, 0, 4);
        System.arraycopy(compress, 0, compress_bytes, 4, length);
        return compress_bytes;
    }

    private byte[] fLengthCalculation(int i) {
        byte dword[] = new byte[4];
        // Lowest byte first, so 10000 (0x2710) becomes 0x10 0x27 0x00 0x00.
        dword[0] = (byte) ((i) & 0xFF);
        dword[1] = (byte) ((i >> 8) & 0xFF);
        dword[2] = (byte) ((i >> 16) & 0xFF);
        dword[3] = (byte) ((i >> 24) & 0xFF);
        return dword;
    }

    public int byteArrayToInt(byte[] b) {
        int value = 0;
        // Reads that same order back, so 0x10 0x27 0x00 0x00 gives 10000.
        for (int i = 3; i >= 0; i--) {
            int shift = (i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }
        return value;
    }

}

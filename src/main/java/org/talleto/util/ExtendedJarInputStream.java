package org.talleto.util;

import jakarta.annotation.Nonnull;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;

/**
 * This class is used instead of the regular JarInputStream, it will skip all the bytes until a zip signature:
 * PK followed by \003\004, \005\006 or \007\010.
 */
@Slf4j
public class ExtendedJarInputStream extends ArchiveInputStream {
    private final JarArchiveInputStream jarArchiveInputStream;

    private static final int MAGIC_A = 0x50;
    private static final int MAGIC_B = 0x4b;
    private static final byte[] ZIP = new byte[]{3, 4};
    private static final byte[] EMPTY = new byte[]{5, 6};
    private static final byte[] SPANNED = new byte[]{7, 8};

    /**
     * Wraps the given stream, skipping any bytes that precede the zip signature.
     *
     * @param inputStream the input stream from which this JarInputStream should be constructed
     * @throws IOException if an I/O error has occurred
     */
    ExtendedJarInputStream(InputStream inputStream) throws IOException {
        // Capacity 4 holds a whole signature, so all four bytes can be pushed back for the jar
        // reader.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream, 4);
        // skip to the start of the zip; the 4 signature bytes are pushed back into the stream
        // to be read again by the jarArchiveInputStream
        skipToZipStart(pushbackInputStream);
        jarArchiveInputStream = new JarArchiveInputStream(pushbackInputStream);
    }

    @Override
    public int read(@Nonnull byte[] b) throws IOException {
        return jarArchiveInputStream.read(b);
    }

    @Override
    public int read(@Nonnull byte[] b, int off, int len) throws IOException {
        return jarArchiveInputStream.read(b, off, len);
    }

    @Override
    public ArchiveEntry getNextEntry() throws IOException {
        return jarArchiveInputStream.getNextEntry();
    }

    @Override
    public void close() throws IOException {
        jarArchiveInputStream.close();
    }

    /**
     * Pushback accounting is not supported on this wrapper, so any call fails.
     */
    protected void pushedBackBytes(long pushedBack) {
        throw new UnsupportedOperationException("does not support pushback method");
    }

    @Override
    public long skip(long n) throws IOException {
        return jarArchiveInputStream.skip(n);
    }

    @Override
    public int available() throws IOException {
        return jarArchiveInputStream.available();
    }

    /**
     * This method is to skip the unwanted characters in a file, till we find the starting of a zip file itself
     *
     * @param inputStream which the bytes will be read from
     * @throws IOException exception
     */
    public static void skipToZipStart(final PushbackInputStream inputStream)
            throws IOException {
        // If no signature is found, the stream is read to its end without an error.
        int bufRead;
        boolean aFound = false;
        while ((bufRead = inputStream.read()) >= 0) {
            // The two bytes after "PK" are checked only when the previous byte was 'P'.
            if (aFound && bufRead == MAGIC_B) {
                final byte[] buf = new byte[2];
                // Near the end of the stream this can return fewer than 2 bytes, or -1. Such a
                // short read never counts as a match.
                int read = inputStream.read(buf);
                if (read == 2 && (isZipType(buf, ZIP) || isZipType(buf, EMPTY) || isZipType(buf, SPANNED))) {
                    // Bytes are unread in reverse order, so the stream yields P, K, then the two
                    // type bytes.
                    inputStream.unread(buf); // unread the 2 read bytes
                    inputStream.unread(MAGIC_B);
                    inputStream.unread(MAGIC_A);
                    return; // we found the beginning of the zip file
                }
                if (read > 0) {
                    // Non-matching bytes go back to be rescanned. In "PKPK\3\4" the second 'P'
                    // sits in buf and must be seen again to find the real start.
                    inputStream.unread(buf, 0, read);
                }
            }
            if (bufRead == MAGIC_A) {
                aFound = true;
            } else {
                aFound = false;
            }
        }
    }

    private static boolean isZipType(byte[] buffer, byte[] type) {
        // Both bytes must equal the pair given as type.
        return (buffer.length == 2 && buffer[0] == type[0] && buffer[1] == type[1]);
    }
}

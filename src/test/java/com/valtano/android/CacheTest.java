/*
 * Checks the shared Cache singleton, bound to the Robolectric application, as a store keyed by
 * URL. Bytes written under one key read back unchanged, other keys report nothing, and a write
 * that fails partway leaves no entry.
 */
package com.valtano.android;

import com.rensato.app.android.fs.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void handsBackWhatItStoredUnderAKeyAndNothingForAnother() throws Exception {
        Cache cache = Cache.getInstance();
        cache.setApplicationContext(RuntimeEnvironment.getApplication());
        byte[] data = new byte[3000];
        // Holds 3000 bytes that count 0 to 255 over and over through the byte cast, so a shifted
        // or truncated read fails the compare.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        cache.cacheData(new ByteArrayInputStream(data), "http://localhost/a.png", false);
        assertTrue(cache.hasDataForKey("http://localhost/a.png", false));
        try (FileInputStream in = cache.getData("http://localhost/a.png", false)) {
            assertArrayEquals(data, in.readAllBytes());
        }
        assertFalse(cache.hasDataForKey("http://localhost/b.png", false));
        assertNull(cache.getData("http://localhost/b.png", false));

        // A stream that breaks off partway leaves nothing under its key
        InputStream broken = new InputStream() {
            private int read;

            @Override
            public int read() throws IOException {
                // Returns 1 for the first 2000 reads, then throws on the 2001st, as a connection
                // dropped mid-download would.
                if (read++ >= 2000) {
                    throw new IOException("connection reset");
                }
                return 1;
            }
        };
        cache.cacheData(broken, "http://localhost/c.png", false);
        // The key must stay absent even though part of the data arrived.
        assertFalse(cache.hasDataForKey("http://localhost/c.png", false));
    }
}

/*
 * Checks that GzipInterceptor compresses a request body only from 800 bytes up. A 799-byte and an
 * 800-byte JSON body are posted to the test servers' collector, which records the encoding each
 * body arrived with and the decoded events.
 */
package com.oblera.pulse.tracker.internal.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import servers.PulseServers;

public class GzipInterceptorTest {

    /** A JSON array of exactly the given number of bytes. */
    private static String body(int length) {
        // The fixed wrapper takes 10 ASCII characters, so the filler is length minus 10 and the
        // result is exactly length bytes; a length under 10 throws.
        return "[{\"t\":\"" + new String(new char[length - 10]).replace('\0', 'x') + "\"}]";
    }

    @Test
    public void compressesFrom800Bytes() throws IOException {
        try (PulseServers servers = new PulseServers()) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new GzipInterceptor()).build();
            for (int length : new int[] {799, 800}) {
                Request request = new Request.Builder().url(servers.baseUrl() + "collector")
                        .post(RequestBody.create(body(length), MediaType.get("application/json"))).build();
                try (Response response = client.newCall(request).execute()) {
                    assertEquals(200, response.code());
                }
            }
            assertEquals("", servers.collectorEncodings().get(0));
            assertEquals("gzip", servers.collectorEncodings().get(1));
            // 800 minus the 10 wrapper characters leaves 790, so the gzipped body was read back
            // whole.
            assertEquals(790, servers.collectedEvents().get(1).get("t").getAsString().length());
        }
    }
}

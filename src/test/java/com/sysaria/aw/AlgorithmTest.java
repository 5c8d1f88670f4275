/*
 * Checks Algorithm's helpers against fixed expectations: an AES round trip and failure on a bad
 * key, digests of "abc", one HMAC pair, hex formatting, and the bounds of its random values.
 */
package com.sysaria.aw;

import static org.junit.Assert.*;

import com.sysaria.aw.iap.googleplay.util.Algorithm;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AlgorithmTest
{
    private static byte[] bytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aesDecryptsWhatItEncryptedAndFailsOnBadKey()
    {
        byte[] key = bytes("0123456789abcdef");
        byte[] iv = bytes("fedcba9876543210");
        byte[] plain = bytes("twenty bytes of data");

        byte[] sealed = Algorithm.aesEncrypt(key, iv, plain);
        // A block size of 16 with padding turns the 20 plain bytes into one full block plus four
        // bytes padded to a second block, so 32 bytes.
        assertEquals(32, sealed.length);
        assertArrayEquals(plain, Algorithm.aesDecrypt(key, iv, sealed));
        // A 5-byte key is no valid AES length (16, 24 or 32 bytes), so both calls are expected to
        // return null rather than throw.
        assertNull(Algorithm.aesDecrypt(bytes("short"), iv, sealed));
        assertNull(Algorithm.aesEncrypt(bytes("short"), iv, plain));
    }

    @Test
    public void digestsMatchStandardValues()
    {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Algorithm.bytesToHexString(Algorithm.md5(bytes("abc"))));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Algorithm.bytesToHexString(Algorithm.sha1(bytes("abc"))));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Algorithm.bytesToHexString(Algorithm.sha256(bytes("abc"))));
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
            Algorithm.bytesToHexString(Algorithm.hmacSHA1(bytes("Jefe"), bytes("what do ya want for nothing?"))));
        // Each byte gives two lowercase digits with its leading zero kept, so 0x0A gives "0a", not
        // "a".
        assertEquals("0aff", Algorithm.bytesToHexString(new byte[] {0x0A, (byte) 0xFF}));
    }

    @Test
    public void randomValuesStayWithinBounds()
    {
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 1000; i++)
        {
            int n = Algorithm.random(3, 5);
            assertTrue(n >= 3 && n <= 5);
            seen[n - 3] = true;
            double d = Algorithm.random01();
            assertTrue(d >= 0.0 && d <= 1.0);
        }
        // Over 1000 draws the chance of missing one of three values is (2/3)^1000, so every value
        // is required to appear.
        assertArrayEquals(new boolean[] {true, true, true}, seen);
        // Reversed bounds are expected to give 5, the first argument, rather than throw.
        assertEquals(5, Algorithm.random(5, 3));
        assertTrue(Algorithm.randomString(16).matches("[0-9a-zA-Z]{16}"));
        assertEquals("", Algorithm.randomString(0, "ab"));
    }
}

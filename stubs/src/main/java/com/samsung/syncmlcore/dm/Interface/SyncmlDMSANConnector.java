/*
 * Stand-in for the SyncML engine's JNI class of this name (its native library cannot be had
 * here): the WSP push-header parser wspParser, written in Java.
 */
package com.samsung.syncmlcore.dm.Interface;

import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_data_st;

import java.nio.charset.StandardCharsets;

/** Decodes a push's WSP headers (WAP-230): the Content-Type with its SEC and MAC parameters, then the header fields. */
public class SyncmlDMSANConnector {

    private static final int WSP_PARAM_SEC = 0x11;
    private static final int WSP_PARAM_MAC = 0x12;

    /**
     * hdr holds the HeadersLen bytes of a push, Content-Type first. Fills out.authtype (SEC, -1
     * when absent) and out.mac (null when absent). Returns 1 when the whole block decodes, else 0.
     */
    public int wspParser(byte[] hdr, int hdrlen, Tslcmn_wsp_data_st out) {
        if (hdr == null || out == null || hdrlen <= 0 || hdrlen > hdr.length) {
            return 0;
        }
        out.authtype = -1;
        out.mac = null;
        Cursor c = new Cursor(hdr, 0, hdrlen);
        try {
            contentType(c, out);
            while (c.pos < c.end) {
                header(c);
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
        return 1;
    }

    private void contentType(Cursor c, Tslcmn_wsp_data_st out) {
        int b = c.peek();
        if (b >= 0x80) {                        // well-known media, short-integer
            c.pos++;
        } else if (b >= 0x20) {                 // extension media, text
            c.text();
        } else {                                // general form: value-length, media, parameters
            int end = c.valueLengthEnd();
            Cursor m = new Cursor(c.d, c.pos, end);
            int t = m.peek();
            if (t >= 0x80) {
                m.pos++;
            } else if (t >= 0x20) {
                m.text();
            } else {
                m.integerValue();
            }
            while (m.pos < m.end) {
                parameter(m, out);
            }
            c.pos = end;
        }
    }

    private void parameter(Cursor c, Tslcmn_wsp_data_st out) {
        int b = c.peek();
        long code = -1;
        String name = null;
        if (b >= 0x80 || (b >= 1 && b <= 30)) {  // typed parameter
            code = c.integerValue();
        } else if (b >= 0x20) {                 // untyped parameter: token text
            name = c.text();
        } else {
            throw new IllegalArgumentException();
        }
        if (code == WSP_PARAM_SEC || "SEC".equalsIgnoreCase(name)) {
            int v = c.peek();
            out.authtype = (v >= 0x80 || (v >= 1 && v <= 30))
                    ? (int) c.integerValue() : Integer.parseInt(c.textValue().trim());
        } else if (code == WSP_PARAM_MAC || "MAC".equalsIgnoreCase(name)) {
            out.mac = c.textValue();
        } else {
            c.skipValue();
        }
    }

    private void header(Cursor c) {
        int b = c.peek();
        if (b >= 0x80) {                        // well-known header and its value
            c.pos++;
            c.skipValue();
        } else if (b == 0x7F) {                 // shift delimiter, page identity
            c.pos += 2;
        } else if (b >= 1 && b <= 31) {         // short-cut shift delimiter
            c.pos++;
        } else if (b >= 0x20) {                 // application header: name and value texts
            c.text();
            c.text();
        } else {
            throw new IllegalArgumentException();
        }
        if (c.pos > c.end) {
            throw new IllegalArgumentException();
        }
    }

    /** Bounded reader over d[pos..end); a read past the end throws IllegalArgumentException. */
    private static final class Cursor {
        final byte[] d;
        int pos;
        final int end;

        Cursor(byte[] d, int pos, int end) {
            this.d = d;
            this.pos = pos;
            this.end = end;
        }

        int peek() {
            if (pos >= end) {
                throw new IllegalArgumentException();
            }
            return d[pos] & 0xFF;
        }

        int u8() {
            int v = peek();
            pos++;
            return v;
        }

        long uintvar() {
            long v = 0;
            for (int i = 0; i < 5; i++) {
                int b = u8();
                v = (v << 7) | (b & 0x7F);
                if ((b & 0x80) == 0) {
                    return v;
                }
            }
            throw new IllegalArgumentException();
        }

        /** Short-integer, or Long-integer (a length of 1..8 then big-endian octets). */
        long integerValue() {
            int b = u8();
            if (b >= 0x80) {
                return b & 0x7F;
            }
            if (b < 1 || b > 8) {
                throw new IllegalArgumentException();
            }
            long v = 0;
            for (int i = 0; i < b; i++) {
                v = (v << 8) | u8();
            }
            return v;
        }

        /** Text-string: an optional quote 0x7F, then text up to NUL. */
        String text() {
            if (peek() == 0x7F) {
                pos++;
            }
            int start = pos;
            while (u8() != 0) {
                // scan to NUL
            }
            return new String(d, start, pos - 1 - start, StandardCharsets.ISO_8859_1);
        }

        /** Text-value: no-value 0x00, token text, or quoted string. */
        String textValue() {
            int b = peek();
            if (b == 0) {
                pos++;
                return "";
            }
            if (b == 0x22) {
                pos++;
            }
            return text();
        }

        void skipValue() {
            int b = peek();
            if (b >= 0x80 || b == 0) {
                pos++;
            } else if (b <= 30) {
                pos += 1 + b;
            } else if (b == 31) {
                pos++;
                pos += (int) uintvar();
            } else {
                text();
            }
            if (pos > end) {
                throw new IllegalArgumentException();
            }
        }

        /** Value-length (short length, or length quote 31 and a uintvar); returns the end offset. */
        int valueLengthEnd() {
            int b = u8();
            long len = b <= 30 ? b : b == 31 ? uintvar() : -1;
            if (len < 0 || pos + len > end) {
                throw new IllegalArgumentException();
            }
            return (int) (pos + len);
        }
    }
}

// Stand-in for the repackaged Apache Commons Codec Base64 (org.apaches.commons.codec): hands on to
// commons-codec. Output is not chunked.
package org.apaches.commons.codec.binary;

public class Base64 {
    public static String encodeBase64String(byte[] binaryData) {
        return org.apache.commons.codec.binary.Base64.encodeBase64String(binaryData);
    }
}

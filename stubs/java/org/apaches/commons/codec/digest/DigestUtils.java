// Stand-in for the repackaged Apache Commons Codec DigestUtils (org.apaches.commons.codec): hands on to
// commons-codec (MD5 over the UTF-8 bytes).
package org.apaches.commons.codec.digest;

public class DigestUtils {
    public static byte[] md5(String data) {
        return org.apache.commons.codec.digest.DigestUtils.md5(data);
    }
}

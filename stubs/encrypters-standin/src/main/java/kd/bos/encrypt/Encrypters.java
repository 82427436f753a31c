// Stand-in for the platform's Encrypters (not served by any registry): settings here carry plain
// passwords, so decode hands its input back unchanged. No decoder is written.
package kd.bos.encrypt;

public final class Encrypters {
    private Encrypters() {
    }

    public static String decode(String value) {
        return value;
    }
}

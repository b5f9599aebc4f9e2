/*
 * Checks the packet format that LockCommand produces. The plaintext is a command byte, a data
 * length byte and the data, zero-padded to 16-byte blocks and followed by a 16-byte tag. The tag
 * is the HMAC-SHA256 of the padded plaintext, cut to 16 bytes. The whole packet is encrypted with
 * AES-CBC and no further padding. Each packet is built by pad, sign and encrypt in that order and
 * is decrypted here with the JDK cipher so its bytes can be inspected. The IV that encrypt returns
 * lets the next command continue the same CBC stream.
 */
package smartdata.com.elock.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class LockCommandTest {
    /**
     * Keys and IV are fixed counting sequences (AES key 1..16, MAC key 50..81, IV 100..115), so
     * the expected bytes are the same on every run.
     */
    private static final byte[] AES_KEY = bytes(16, 1);
    private static final byte[] MAC_KEY = bytes(32, 50);
    private static final byte[] IV = bytes(16, 100);

    /**
     * Returns length bytes counting up from first; for example, bytes(8, 1) is 1..8.
     */
    private static byte[] bytes(int length, int first) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) b[i] = (byte) (first + i);
        return b;
    }

    /**
     * Builds a LockCommand with the shared keys. Data is set only when it is non-null, so null
     * leaves the command with no data (length byte 0 in the tests below).
     */
    private static LockCommand command(byte[] iv, int code, byte[] data) {
        LockCommand c = new LockCommand();
        c.setIV(iv);
        c.setAESKey(AES_KEY);
        c.setMACKey(MAC_KEY);
        c.setCommand(code);
        if (data != null) c.setData(data);
        return c;
    }

    /**
     * Runs the steps in the order the format needs: pad the body to whole blocks, append the tag
     * over the padded body, then encrypt. getBuffer then returns the ciphertext.
     */
    private static byte[] build(LockCommand c) {
        c.pad();
        c.sign();
        c.encrypt();
        return c.getBuffer();
    }

    /**
     * Decrypts with no padding removal, so the result keeps the zero padding and the trailing tag
     * block for inspection.
     */
    private static byte[] decrypt(byte[] packet, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(packet);
    }

    /**
     * Casts each int to a byte, so character literals and values above 127 such as 0xFF can be
     * listed directly.
     */
    private static byte[] plain(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void plaintextIsCommandLengthDataZeroPaddedToBlocks() throws Exception {
        // With no data the packet is the command byte, length 0 and zeros up to 16 bytes, then a
        // 16-byte tag: 32 bytes in all.
        byte[] p = decrypt(build(command(IV, 0x21, null)), IV);
        assertEquals(32, p.length);
        assertArrayEquals(plain(0x21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), Arrays.copyOf(p, 16));

        // Eight data bytes give length 8, then 1..8, then six zero bytes to finish the block.
        p = decrypt(build(command(IV, 0x14, bytes(8, 1))), IV);
        assertArrayEquals(plain(0x14, 8, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, 0, 0, 0), Arrays.copyOf(p, 16));

        // Two header bytes plus 14 data bytes fill exactly one block, giving 32 bytes with the
        // tag. One more data byte spills into a second block, giving 48.
        assertEquals(32, build(command(IV, 0x14, bytes(14, 1))).length);
        assertEquals(48, build(command(IV, 0x14, bytes(15, 1))).length);

        LockCommand secret = command(IV, 0x30, null);
        // The secret-data setter writes the index 3 first and then the five code bytes, so the
        // length byte is 5 + 1 = 6.
        secret.setPasswordSecretData("AB12C".getBytes(), 3);
        p = decrypt(build(secret), IV);
        assertArrayEquals(plain(0x30, 6, 3, 'A', 'B', '1', '2', 'C', 0, 0, 0, 0, 0, 0, 0, 0), Arrays.copyOf(p, 16));

        LockCommand remove = command(IV, 0, null);
        // The remove setter replaces the command code 0 given to command() with 0x30 and sends
        // slot 2 as a single data byte.
        remove.setCommandRemoveAccessCode(0x30, 2);
        p = decrypt(build(remove), IV);
        assertArrayEquals(plain(0x30, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), Arrays.copyOf(p, 16));
    }

    @Test
    public void tagIsTruncatedHmacOfPaddedPlaintext() throws Exception {
        byte[] p = decrypt(build(command(IV, 0x41, plain(0xFF))), IV);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(MAC_KEY, "HmacSHA256"));
        // Expected tag: HMAC-SHA256 under the MAC key over the 16 padded plaintext bytes,
        // truncated to its first 16 bytes.
        byte[] tag = Arrays.copyOf(mac.doFinal(Arrays.copyOf(p, 16)), 16);
        assertArrayEquals(tag, Arrays.copyOfRange(p, 16, 32));
    }

    @Test
    public void encryptReturnsNextIvThatChainsCommandsAsOneCbcStream() throws Exception {
        LockCommand first = command(IV, 0x20, null);
        first.pad();
        first.sign();
        byte[] nextIv = first.encrypt();
        byte[] packet1 = first.getBuffer();
        // The returned IV equals the last ciphertext block of the packet, which is what CBC
        // chaining needs.
        assertArrayEquals(Arrays.copyOfRange(packet1, packet1.length - 16, packet1.length), nextIv);

        byte[] packet2 = build(command(nextIv, 0x21, null));
        byte[] both = new byte[packet1.length + packet2.length];
        System.arraycopy(packet1, 0, both, 0, packet1.length);
        System.arraycopy(packet2, 0, both, packet1.length, packet2.length);
        // Decrypting both packets as one stream with only the first IV works only if the second
        // packet was encrypted under the first packet's last block. The second command byte sits
        // at offset 32, after the first packet's body block and tag.
        byte[] p = decrypt(both, IV);
        assertEquals(0x20, p[0]);
        assertEquals(0x21, p[32]);
    }
}

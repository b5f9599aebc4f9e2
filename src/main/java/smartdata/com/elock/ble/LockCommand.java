package smartdata.com.elock.ble;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One command for the lock. Plaintext [command][data length][data], zero-padded to 16-byte
 * blocks, then the first 16 bytes of HMAC-SHA256(MAC key, padded plaintext) appended, then
 * AES-128-CBC with the channel key and the current IV. The last cipher block is the next IV.
 */
public class LockCommand {
    private byte[] iv;
    private byte[] aesKey;
    private byte[] macKey;
    private int command;
    private byte[] data = new byte[0];
    private byte[] buffer;

    public void setIV(byte[] iv) {
        this.iv = iv;
    }

    public void setAESKey(byte[] aesKey) {
        this.aesKey = aesKey;
    }

    public void setMACKey(byte[] macKey) {
        this.macKey = macKey;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Payload [user slot][secret]; slot 0 is the master code.
     */
    public void setPasswordSecretData(byte[] secret, int userType) {
        data = new byte[secret.length + 1];
        data[0] = (byte) userType;
        System.arraycopy(secret, 0, data, 1, secret.length);
    }

    /**
     * Payload [user slot] alone, which tells removal apart from setting a code.
     */
    public void setCommandRemoveAccessCode(int command, int userId) {
        this.command = command;
        data = new byte[]{(byte) userId};
    }

    public void pad() {
        buffer = new byte[(data.length + 2 + 15) / 16 * 16];
        buffer[0] = (byte) command;
        buffer[1] = (byte) data.length;
        System.arraycopy(data, 0, buffer, 2, data.length);
    }

    public void sign() {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
            byte[] tag = mac.doFinal(buffer);
            int length = buffer.length;
            buffer = Arrays.copyOf(buffer, length + 16);
            System.arraycopy(tag, 0, buffer, length, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the IV for the next command: the last cipher block
     */
    public byte[] encrypt() {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            buffer = cipher.doFinal(buffer);
            return Arrays.copyOfRange(buffer, buffer.length - 16, buffer.length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }
}

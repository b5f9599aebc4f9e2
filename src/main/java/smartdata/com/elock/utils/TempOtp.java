/*
 * Derives a time-based one-time code. startTime divided by a 300-unit step gives a counter, which
 * is hex-encoded to eight bytes, signed with HMAC-SHA256 under the secret key, and truncated to an
 * eight-digit decimal string.
 */
package smartdata.com.elock.utils;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TempOtp {

    private long startTime;
    /**
     * Step length, in the same unit as startTime.
     */
    private long X = 300;
    private String algo = "SHA256";
    private byte[] secretKey;
    private int tempCodeLength = 8;
    /**
     * Indexed by digit count, so returnDigits must be between 0 and 8.
     */
    private final int[] DIGITS_POWER
            = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

    public TempOtp(long startTime, byte[] secretKey) {
        this.startTime = startTime;
        this.secretKey = secretKey;
    }

    private byte[] macSha(String crypto, byte[] keyBytes, byte[] text) {
        try {
            Mac hmac;
            hmac = Mac.getInstance(crypto);
            SecretKeySpec macKey =
                    new SecretKeySpec(keyBytes, algo);
            hmac.init(macKey);
            return hmac.doFinal(text);
        } catch (GeneralSecurityException gse) {
            throw new UndeclaredThrowableException(gse);
        }
    }

    /**
     * The "10" prefix keeps leading zero bytes. "0001" parses as 0x100001, giving {0x10, 0x00,
     * 0x01}, and the loop drops the first byte to leave {0x00, 0x01}.
     */
    private byte[] hexStr2Bytes(String hex) {
        // Adding one byte to get the right conversion
        // values starting with "0" can be converted
        byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();
        // Copy all the REAL bytes, not the "first"
        byte[] ret = new byte[bArray.length - 1];
        for (int i = 0; i < ret.length; i++)
            ret[i] = bArray[i + 1];
        return ret;
    }

    private String generateTOTP(String counter, int returnDigits) {
        String result;
        // Using the counter
        // First 8 bytes are for the movingFactor
        while (counter.length() < 16)
            counter = "0" + counter;
        // Get the HEX in a Byte[]
        byte[] msg = hexStr2Bytes(counter);
        byte[] hash = macSha("Hmac" + algo, secretKey, msg);
        // put selected bytes into result int
        int offset = hash[hash.length - 1] & 0xf;
        // The low nibble of the last hash byte gives an offset from 0 to 15, so reading four bytes
        // stays inside the 32-byte hash. Masking the top byte with 0x7f keeps binary non-negative.
        int binary =
                ((hash[offset] & 0x7f) << 24)
                        | ((hash[offset + 1] & 0xff) << 16)
                        | ((hash[offset + 2] & 0xff) << 8)
                        | (hash[offset + 3] & 0xff);
        // For example, binary 1234567 with 8 digits gives "1234567", which the loop below pads to
        // "01234567".
        int otp = binary % DIGITS_POWER[returnDigits];
        result = Integer.toString(otp);
        while (result.length() < returnDigits) {
            result = "0" + result;
        }
        return result;
    }

    public String generateOtp() {
        String steps = "0";
        try {
            // Time Based OTP
            steps = (Long.toHexString((startTime) / X)).toUpperCase();
            // For example, startTime 3000 gives step 10, or hex "A", which is padded to
            // "000000000000000A".
            while (steps.length() < 16) {
                steps = "0" + steps;
            }
            return generateTOTP(steps, tempCodeLength);
        } catch (final Throwable e) {
            // Any failure is printed, and an empty string is returned instead of a code.
            System.out.println("Error : " + e);
        }
        return "";
    }
}

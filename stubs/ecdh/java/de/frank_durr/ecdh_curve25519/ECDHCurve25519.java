// Stand-in for the outside ECDH Curve25519 library (a JNI wrapper), whose native part can't load
// on the JVM. It does X25519 (RFC 7748) with the JDK's own "X25519" provider.
package de.frank_durr.ecdh_curve25519;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.XECPrivateKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;

import javax.crypto.KeyAgreement;

public class ECDHCurve25519 {
    private static final byte[] BASE_POINT = {9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] generate_secret_key(SecureRandom random) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("X25519");
            generator.initialize(NamedParameterSpec.X25519, random);
            // The scalar comes back unclamped, while the native library clamps the keys it
            // generates; the JDK still clamps it inside each agreement.
            return ((XECPrivateKey) generator.generateKeyPair().getPrivate()).getScalar().get();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] generate_public_key(byte[] secretKey) {
        return generate_shared_secret(secretKey, BASE_POINT);
    }

    /**
     * Keys are 32 bytes, little-endian u-coordinates and scalars.
     */
    public static byte[] generate_shared_secret(byte[] secretKey, byte[] publicKey) {
        try {
            KeyFactory factory = KeyFactory.getInstance("X25519");
            byte[] u = new byte[32];
            for (int i = 0; i < 32; i++)
                u[i] = publicKey[31 - i];
            u[0] &= 0x7f;
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, secretKey)));
            agreement.doPhase(factory.generatePublic(
                    new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, u))), true);
            // The JDK throws on an all-zero result from a small-order point, and it surfaces here
            // as IllegalStateException.
            return agreement.generateSecret();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

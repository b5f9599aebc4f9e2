// Stand-in for the padlock hardware: its GATT services, key exchange, command decryption and
// checking, its state (lock, battery, codes, key fobs, event log, clock) and its status packets.
package smartdata.com.elock.lockstub;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.frank_durr.ecdh_curve25519.ECDHCurve25519;

public class FakeLock {
    static final UUID SERVICE = uuid("fff0"), IV = uuid("fff1"), WRITE = uuid("fff2"), READ = uuid("fff3"),
            ECDHE = uuid("fff4"), HISTORY = uuid("fff6"), INFO = uuid("180a"), FIRMWARE = uuid("2a26"),
            CCCD = uuid("2902");

    interface Link {
        void notify(BluetoothGattCharacteristic c, byte[] value);

        void drop();
    }

    public final String mac, name;
    public int battery = 90, state = 1;
    public String firmware = "1.10";
    public final Map<Integer, String> codes = new TreeMap<>();
    public final boolean[] fobs = new boolean[10];
    public final List<byte[]> events = new ArrayList<>();
    public final List<Integer> commands = new ArrayList<>();
    public long clockOffset;
    Link link;
    final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic read;
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = ECDHCurve25519.generate_secret_key(random),
            pub = ECDHCurve25519.generate_public_key(secret), hostPub = new byte[32];
    public byte[] channelKey, macKey;
    private byte[] ecdheValue, iv;
    private int cursor;

    public FakeLock(String mac, String name) {
        this.mac = mac;
        this.name = name;
        BluetoothGattService lock = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int r = BluetoothGattCharacteristic.PROPERTY_READ, w = BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        lock.addCharacteristic(characteristic(IV, r));
        lock.addCharacteristic(characteristic(WRITE, w));
        lock.addCharacteristic(read = characteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        read.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        lock.addCharacteristic(characteristic(ECDHE, r | w));
        lock.addCharacteristic(characteristic(HISTORY, r));
        BluetoothGattService info = new BluetoothGattService(INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(characteristic(FIRMWARE, r));
        services.add(lock);
        services.add(info);
    }

    public byte[] scanRecord() {
        return new byte[]{2, 1, 6, 7, (byte) 0xFF, 0x0D, 0x00, 0, 0, (byte) battery, 0};
    }

    public boolean connected() {
        return link != null;
    }

    public long clock() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    byte[] onRead(UUID uuid) {
        if (uuid.equals(IV)) {
            iv = new byte[16];
            random.nextBytes(iv);
            return iv.clone();
        }
        if (uuid.equals(HISTORY))
            return cursor < events.size() ? events.get(cursor++) : new byte[10];
        if (uuid.equals(ECDHE))
            return ecdheValue;
        if (uuid.equals(FIRMWARE))
            return firmware.getBytes(StandardCharsets.UTF_8);
        return null;
    }

    void onWrite(UUID uuid, byte[] value) {
        if (oad != null) {
            oadWrite(uuid, value);
            return;
        }
        if (uuid.equals(ECDHE) && value.length == 17 && value[0] >= 0 && value[0] <= 1) {
            int half = value[0];
            System.arraycopy(value, 1, hostPub, half * 16, 16);
            // A linked lock refuses a new link by echoing the host's key.
            byte[] key = codes.containsKey(0) ? hostPub : pub;
            ecdheValue = new byte[17];
            ecdheValue[0] = (byte) half;
            System.arraycopy(key, half * 16, ecdheValue, 1, 16);
            if (half == 1 && !codes.containsKey(0))
                deriveKeys();
            send(new byte[]{2});
        } else if (uuid.equals(WRITE) && channelKey != null && iv != null) {
            byte[] plain = decrypt(value);
            if (plain != null)
                handle(plain[0] & 0xff, Arrays.copyOfRange(plain, 2, 2 + (plain[1] & 0xff)));
        }
    }

    private void deriveKeys() {
        try {
            byte[] shared = ECDHCurve25519.generate_shared_secret(secret, hostPub);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(shared);
            byte[] digest = sha.digest("Channel".getBytes(StandardCharsets.UTF_8));
            channelKey = new byte[16];
            for (int i = 0; i < 16; i++)
                channelKey[i] = (byte) (digest[i] ^ digest[i + 16]);
            sha.update(shared);
            macKey = sha.digest("Master".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] decrypt(byte[] packet) {
        try {
            if (packet.length < 32 || packet.length % 16 != 0)
                return null;
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(channelKey, "AES"), new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(packet);
            byte[] body = Arrays.copyOf(plain, plain.length - 16);
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(macKey, "HmacSHA256"));
            byte[] tag = Arrays.copyOf(hmac.doFinal(body), 16);
            if (!MessageDigest.isEqual(tag, Arrays.copyOfRange(plain, body.length, plain.length)))
                return null;
            iv = Arrays.copyOfRange(packet, packet.length - 16, packet.length);
            return body;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(int command, byte[] data) {
        commands.add(command);
        switch (command) {
            case 0x21:
                if (state == 1)
                    state = 2;
                break;
            case 0x22:
                state = 1;
                break;
            case 0x14:
                clockOffset = (ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL)
                        - System.currentTimeMillis() / 1000;
                if (!codes.containsKey(0))
                    return;
                break;
            case 0x30:
                if (data.length > 1)
                    codes.put((int) data[0], new String(data, 1, data.length - 1, StandardCharsets.UTF_8));
                else
                    codes.remove((int) data[0]);
                break;
            case 0x41:
                for (int i = 0; i < fobs.length; i++)
                    fobs[i] &= data[0] != (byte) 0xFF && i != (data[0] & 0xff);
                break;
            case 0x10:
                codes.clear();
                Arrays.fill(fobs, false);
                events.clear();
                cursor = 0;
                channelKey = null;
                iv = null;
                state = 1;
                break;
            case 0x13:
                link.drop();
                return;
            case 0x01:
                enterOad();
                return;
        }
        status(1, 0);
    }

    /** The lock leaves radio range: its link drops. */
    public void outOfRange() {
        link.drop();
    }

    /** The top button; a connected lock reports it with the open flag. */
    public void pressButton() {
        if (link != null)
            status(0, 1);
    }

    /** The user pulls an unlocked shackle open, or pushes it shut. */
    public void pullShackle() {
        if (state == 2) {
            state = 3;
            status(0, 0);
        }
    }

    public void pushShackle() {
        state = 1;
        status(0, 0);
    }

    /** The keypad: a stored code opens the lock and is logged with its slot. */
    public void enterCode(String code) {
        for (Map.Entry<Integer, String> entry : codes.entrySet()) {
            if (entry.getValue().equals(code.toUpperCase())) {
                state = 3;
                event(1, entry.getKey());
                status(0, 0);
                return;
            }
        }
        event(7, 0);
    }

    private void event(int event, int user) {
        byte[] record = new byte[10];
        ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN).putInt((int) clock());
        record[8] = (byte) event;
        record[9] = (byte) user;
        events.add(record);
    }

    private void status(int kind, int openFlag) {
        int bits = 0;
        for (int i = 0; i < fobs.length; i++)
            bits |= fobs[i] ? 0x8000 >> i : 0;
        send(new byte[]{(byte) kind, (byte) openFlag, (byte) state, (byte) battery, (byte) (bits >> 8), (byte) bits});
    }

    private void send(byte[] value) {
        if (link != null)
            link.notify(read, value);
    }

    // OAD mode: after "invalidate image" (0x01) the lock restarts into its boot loader, which takes a
    // new image by TI's enhanced OAD, checks its CRC and restarts with the image's version.
    static final UUID OAD = oadUuid("ffc0"), IDENTIFY = oadUuid("ffc1"), BLOCK = oadUuid("ffc2"), CONTROL = oadUuid("ffc5");
    static final int BLOCK_SIZE = 64;
    private BluetoothGattService oad;
    private final List<BluetoothGattService> normal = new ArrayList<>();
    private byte[] image;
    private String imageVersion;
    private int requested;

    private void enterOad() {
        oad = new BluetoothGattService(OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int w = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        oad.addCharacteristic(characteristic(IDENTIFY, w));
        oad.addCharacteristic(characteristic(BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        oad.addCharacteristic(characteristic(CONTROL, w));
        oad.getCharacteristic(IDENTIFY).addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        oad.getCharacteristic(CONTROL).addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        normal.addAll(services);
        services.clear();
        services.add(oad);
        link.drop();
    }

    private void oadWrite(UUID uuid, byte[] v) {
        BluetoothGattCharacteristic control = oad.getCharacteristic(CONTROL);
        if (uuid.equals(IDENTIFY)) {
            boolean ok = v.length == 22 && new String(v, 0, 8, StandardCharsets.US_ASCII).equals("OAD IMG ");
            if (ok) {
                image = new byte[le32(v, 14)];
                imageVersion = new String(v, 18, 4, StandardCharsets.US_ASCII);
            }
            link.notify(oad.getCharacteristic(IDENTIFY), new byte[]{(byte) (ok ? 0 : 1)});
        } else if (uuid.equals(BLOCK)) {
            int size = BLOCK_SIZE - 4, offset = requested * size;
            if (le32(v, 0) != requested || v.length - 4 != Math.min(size, image.length - offset)) {
                link.notify(control, new byte[]{0x12, 0x01}); // block refused
                return;
            }
            System.arraycopy(v, 4, image, offset, v.length - 4);
            requested++;
            link.notify(control, requested * size < image.length ? blockRequest() : new byte[]{0x12, 0x0E});
        } else if (v[0] == 0x01) {
            link.notify(control, new byte[]{0x01, BLOCK_SIZE, 0});
        } else if (v[0] == 0x03) {
            requested = 0;
            link.notify(control, blockRequest());
        } else if (v[0] == 0x04) {
            CRC32 crc = new CRC32();
            crc.update(image, 12, image.length - 12);
            boolean ok = (int) crc.getValue() == le32(image, 8);
            link.notify(control, new byte[]{0x04, (byte) (ok ? 0 : 1)});
            if (ok) {
                firmware = imageVersion;
                oad = null;
                services.clear();
                services.addAll(normal);
                normal.clear();
                Link restarting = link;
                new android.os.Handler(android.os.Looper.getMainLooper()).post(restarting::drop);
            }
        }
    }

    private byte[] blockRequest() {
        return new byte[]{0x12, 0, (byte) requested, (byte) (requested >> 8), (byte) (requested >> 16), (byte) (requested >> 24)};
    }

    private static int le32(byte[] b, int at) {
        return ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static UUID oadUuid(String shortId) {
        return UUID.fromString("f000" + shortId + "-0451-4000-b000-000000000000");
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        return new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}

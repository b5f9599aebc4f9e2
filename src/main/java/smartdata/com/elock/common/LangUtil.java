/*
 * Two static helpers. One replaces a list element that is equal to a given value, or appends the
 * value if none matches. The other renders a byte array as uppercase two-digit hex, with
 * configurable brackets, separator and per-byte prefix.
 */
package smartdata.com.elock.common;

import java.util.List;

/**
 * The type Lang util.
 */
public class LangUtil {

    @SuppressWarnings("SpellCheckingInspection")
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Replaces the first element equal to value at its own index. If nothing matches, appends
     * value and prints a stack trace naming the list and the value.
     */
    public static <T> void  setIfFindOrAdd(List<T> list,T value) {
        int idx = list.indexOf(value);
        if (idx != -1 && idx < list.size()) {
            list.set(idx, value);
        }
        else{
            list.add(value);
            new Throwable("Not find element but it must be list: " + list + " value: " + value).printStackTrace();
        }
    }

    public static String bytesAsStingHex(byte[] bytes) {
        return bytesAsStingHex(bytes, "[", "]", ",", "0x");
    }

    public static String bytesAsStingHex(byte[] bytes, String open, String close, String separator, String startByte) {
        int v;
        @SuppressWarnings("StringBufferMayBeStringBuilder")
        StringBuilder ret = new StringBuilder();
        ret.append(open);
        // The separator goes before every byte except the first. An empty array yields just open
        // plus close, for example "[]".
        for (int j = 0; j < bytes.length; j++) {
            if (j != 0)
                ret.append(separator);
            // The mask maps the signed byte into 0..255, so (byte)0xFF becomes 255, whose nibbles
            // 15 and 15 select "F" and "F". Without the mask, shifting the negative int would
            // index far past hexArray.
            v = bytes[j] & 0xFF;

            ret.append(startByte);
            ret.append(hexArray[v >>> 4]);
            ret.append(hexArray[v & 0x0F]);
        }
        ret.append(close);
        return new String(ret);
    }


}

package smartdata.com.elock.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One advertising data structure: AdLength counts the type byte plus the data, so AdData holds
 * AdLength - 1 bytes; AdType is kept unsigned, 0 to 255.
 */
public class AdvertiseBLERecord {
    public int AdLength;
    public int AdType;
    public byte[] AdData;

    public AdvertiseBLERecord(int l, int t, byte[] b)
    {
        try {
            String s = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.AdLength = l;
        this.AdType = (t & 0xFF);
        this.AdData = b;
    }

    /**
     * Walks length-type-data structures in order and stops at a zero length, at a length running
     * past the array, or at a type byte of 0.
     */
    static public List<AdvertiseBLERecord> parseScanRecord(byte[] b)
    {
        List<AdvertiseBLERecord> scanRecords = new ArrayList<AdvertiseBLERecord>();
        int sPos = 0;
        while (sPos < b.length)
        {
            int length = b[sPos++] & 0xFF;
            // This bound keeps copyOfRange inside the array.
            if (length == 0 || length > b.length - sPos) break;
            int type = b[sPos];
            if (type == 0) break;
            scanRecords.add(
                    new AdvertiseBLERecord(
                            length,
                            type,
                            Arrays.copyOfRange(b, sPos + 1, sPos + length)
                    )
            );
            sPos += length;
        }

        return scanRecords;
    }
}

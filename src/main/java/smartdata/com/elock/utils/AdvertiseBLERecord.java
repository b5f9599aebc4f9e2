/*
 * Splits a raw BLE scan record into its advertising structures, each made of a length byte, a type
 * byte and data, and wraps each one as an AdvertiseBLERecord.
 */
package smartdata.com.elock.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvertiseBLERecord {
    public int AdLength;
    public int AdType;
    public byte[] AdData;

    public AdvertiseBLERecord(int length, int type, byte[] data)
    {
        try {
            String s = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.AdLength = length;
        // The parser passes a signed byte, so the mask turns, for example, -1 into 255.
        this.AdType = (type & 0xFF);
        this.AdData = data;
    }

    /**
     * Walks the buffer one structure at a time. For bytes {2, 1, 6, 0}, length 2 and type 1 give
     * data {6}, sPos moves to 3, and the next zero length ends the loop. A zero length, a zero
     * type or a length that runs past the buffer's end also stops parsing.
     */
    static public List<AdvertiseBLERecord> parseScanRecord(byte[] scanRecord)
    {
        List<AdvertiseBLERecord> scanRecords = new ArrayList<AdvertiseBLERecord>();
        int sPos = 0;
        while (sPos < scanRecord.length)
        {
            int length = scanRecord[sPos++] & 0xFF;
            if (length == 0 || length > scanRecord.length - sPos) break;
            int type = scanRecord[sPos];
            if (type == 0) break;
            scanRecords.add(
                    new AdvertiseBLERecord(
                            length,
                            type,
                            Arrays.copyOfRange(scanRecord, sPos + 1, sPos + length)
                    )
            );
            sPos += length;
        }

        return scanRecords;
    }
}

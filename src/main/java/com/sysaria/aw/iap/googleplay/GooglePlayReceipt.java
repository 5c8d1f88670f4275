/*
 * Keeps stored purchase receipts in memory, keyed by purchase id, and copies them to an
 * AES-encrypted private file. initialize must run before the other methods: it decrypts the file
 * and parses it into the map, giving an empty map if the file is missing or unreadable. addReceipt
 * and deleteReceipt change the map, then save rewrites the whole file. The file holds an int
 * count, then for each entry an int id and a data block.
 */
package com.sysaria.aw.iap.googleplay;

import android.content.Context;
import android.util.Log;

import com.sysaria.aw.iap.googleplay.util.Algorithm;
import com.sysaria.aw.iap.googleplay.util.BinaryInputStream;
import com.sysaria.aw.iap.googleplay.util.BinaryOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class GooglePlayReceipt
{
    private Context context;
    private Map<Integer, byte[]> receipts;

    public GooglePlayReceipt(Context c)
    {
        context = c;
        // The map stays null until initialize, so earlier calls to the other instance methods
        // throw NullPointerException.
        receipts = null;
    }

    private static Map<Integer, byte[]> loadReceipts(byte[] data)
    {
        Log.d("AW", "GooglePlayReceipt.loadReceipts");
        Map<Integer, byte[]> ret = new HashMap<Integer, byte[]>();
        // If readFile failed and passed null, the map comes back empty. If parsing fails partway,
        // the entries read so far are kept.
        if (data != null)
        {
            try
            {
                BinaryInputStream s = new BinaryInputStream(data);
                int count = s.readInt();
                for (int i = 0; i < count; i++)
                {
                    int purchaseId = s.readInt();
                    byte[] receipt = s.readData();
                    ret.put(purchaseId, receipt);
                }
            }
            catch (Exception e)
            {
                Log.d("AW", "GooglePlayReceipt.loadReceipts error", e);
            }
        }
        return ret;
    }

    private static byte[] readFile(Context context, String file, String key)
    {
        Log.d("AW", "GooglePlayReceipt.readFile");
        byte[] ret = null;
        try
        {
            FileInputStream s = context.openFileInput(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The file is read in 1024-byte chunks until end of stream, because its length is not
            // known in advance.
            while ((len = s.read(buffer)) != -1)
            {
                output.write(buffer, 0, len);
            }
            byte[] raw = output.toByteArray();
            output.close();
            s.close();
            // It decrypts with the same fixed key string and IV bytes as writeFile. A decrypt
            // failure leaves ret null.
            ret = Algorithm.aesDecrypt(key.getBytes(), "0102030405060708".getBytes(), raw);
        }
        catch (Exception e)
        {
            Log.d("AW", "GooglePlayReceipt.readFile error", e);
        }
        return ret;
    }

    private static byte[] saveReceipts(Map<Integer, byte[]> receipts)
    {
        BinaryOutputStream s = new BinaryOutputStream();
        // This layout must match what loadReceipts reads: the count first, then id and data pairs.
        s.writeInt(receipts.size());
        for (Map.Entry<Integer, byte[]> receipt : receipts.entrySet())
        {
            s.writeInt(receipt.getKey().intValue());
            s.writeData(receipt.getValue());
        }
        return s.getData();
    }

    private static void writeFile(Context context, String file, String key, byte[] receipts)
    {
        Log.d("AW", "GooglePlayReceipt.writeFile");
        try
        {
            // MODE_PRIVATE replaces any existing file, so each save writes the complete set of
            // receipts.
            FileOutputStream s = context.openFileOutput(file, Context.MODE_PRIVATE);
            s.write(Algorithm.aesEncrypt(key.getBytes(), "0102030405060708".getBytes(), receipts));
            s.close();
        }
        catch (Exception e)
        {
            Log.d("AW", "GooglePlayReceipt.writeFile", e);
        }
    }

    public void addReceipt(int purchaseId, String originalJson, String signature)
    {
        // A receipt is the original JSON followed by the signature, so whoever reads
        // getReceiptData must parse the two strings in that order.
        BinaryOutputStream s = new BinaryOutputStream();
        s.writeString(originalJson);
        s.writeString(signature);
        byte[] receipt = s.getData();
        // A repeated purchase id replaces its earlier receipt.
        receipts.put(purchaseId, receipt);
        save();
    }

    public void deleteReceipt(int purchaseId)
    {
        receipts.remove(purchaseId);
        save();
    }

    public byte[] getReceiptData(int purchaseId)
    {
        // An unknown id returns null.
        return receipts.get(purchaseId);
    }

    public int getReceiptPurchaseId()
    {
        int purchaseId = -1;
        if (receipts.size() > 0)
        {
            // HashMap order is unspecified, so with receipts for ids 3 and 7 either may be
            // returned. The result is -1 when the map is empty.
            for (Map.Entry<Integer, byte[]> receipt : receipts.entrySet())
            {
                purchaseId = receipt.getKey().intValue();
                break;
            }
        }
        return purchaseId;
    }

    public void initialize()
    {
        Log.d("AW", "GooglePlayReceipt.initialize");
        try
        {
            byte[] raw = readFile(context, "IAP.dat", "_Triniti_AW_IAP_");
            receipts = loadReceipts(raw);
        }
        catch (Exception e)
        {
            Log.d("AW", "GooglePlayReceipt.initialize error", e);
            receipts = new HashMap<Integer, byte[]>();
        }
    }

    /**
     * writeFile catches its own errors, so a failed write is only logged and the map keeps its
     * change.
     */
    public void save()
    {
        Log.d("AW", "GooglePlayReceipt.save");
        try
        {
            byte[] raw = saveReceipts(receipts);
            writeFile(context, "IAP.dat", "_Triniti_AW_IAP_", raw);
        }
        catch (Exception e)
        {
            Log.d("AW", "GooglePlayReceipt.save", e);
        }
    }
}

/*
 * Keeps a toggled set of saved orders in one file on external storage, with the number of stored
 * orders kept in preferences. saveOrder reads all saved orders, removes the one with the same
 * serial number or appends the new one, tells the listener which happened and writes the list
 * back. thisProductHasBeFavorite answers the same membership question without writing. The file is
 * a bare sequence of serialized orders with no count of its own, so the preference count decides
 * how many objects readyToReader pulls out, and the two must change together.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class LazyBossSaveOrderTools {

    public static interface SaveOrderListener {
        public void onFavorite();

        public void onCancleFavorite();
    }

    private Context context;
    private File sdCardDir;
    private File sdFile;

    private SaveOrderListener saveOrderListener;

    public LazyBossSaveOrderTools(Context context) {
        this.context = context;
        sdCardDir = Environment.getExternalStorageDirectory();
        // The path is fixed at construction from the external storage root, so every instance
        // reads and writes the same file.
        sdFile = new File(sdCardDir, "lazyboss_order.out");
    }

    public void setSaveOrderListener(SaveOrderListener saveProductListener) {
        this.saveOrderListener = saveProductListener;
    }

    public void saveOrder(OrderResponseItem order) {
        if (order != null) {
            // A null list means the file was opened but not fully read; the toggle is then
            // skipped, nothing is written and no listener is called.
            List<OrderResponseItem> orders = readyToReader();
            if (orders != null) {
                AyLog.d("收藏商品", "products size => " + orders.size());
                int size = orders.size();
                boolean currentHasFavorite = false;
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // Orders match by serial number only, so a stored order's
                        // orderSerialNumber must not be null here.
                        if (orders.get(i).orderSerialNumber.equals(order.orderSerialNumber)) {
                            currentHasFavorite = true;
                            orders.remove(i);
                            if (saveOrderListener != null) saveOrderListener.onCancleFavorite();
                            break;
                        }
                    }
                }
                // Example: with stored serials [A, B], saving B leaves [A] and fires
                // onCancleFavorite, while saving C gives [A, B, C] and fires onFavorite.
                if (!currentHasFavorite) {
                    orders.add(order);
                    if (saveOrderListener != null) saveOrderListener.onFavorite();
                }
                readyToWriter(orders);
            }
        }
    }

    /**
     * Reads the whole file on each call; it returns false for a null order or when the read fails
     * part-way.
     */
    public boolean thisProductHasBeFavorite(OrderResponseItem order) {
        if (order == null) return false;
        List<OrderResponseItem> products = readyToReader();
        if (products == null) return false;
        int size = products.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (products.get(i).orderSerialNumber.equals(order.orderSerialNumber)) return true;
            }
        }
        return false;
    }

    private void readyToWriter(List<OrderResponseItem> products) {
        int size = products.size();
        // An empty list only sets the count to zero and leaves the file untouched; readers then
        // read no objects from it.
        if (size == 0) {
            writeProductCount(0);
            return;
        }
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(sdFile);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                for (int i = 0; i < size; i++)
                    objectOutputStream.writeObject(products.get(i));
                objectOutputStream.close();
                outputStream.close();
                // The count is committed only after every object is written, so a failed write
                // keeps the previous count, and an unmounted card changes neither.
                writeProductCount(size);
            }
            catch (Exception e) {
                e.printStackTrace();
                AyLog.d("收藏商品", "readyToWriter e => " + e.getMessage());
            }
            finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }
                    catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private void writeProductCount(int count) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitInt("lazyboss_order_count", count);
    }

    private int getProductCount() {
        PreferenceUtil.init(context);
        return PreferenceUtil.getInt("lazyboss_order_count", 0);
    }

    public List<OrderResponseItem> readyToReader() {
        // The count bounds the loop, and reading exactly this many objects is what lets one stream
        // hold a list without a header.
        int productSize = getProductCount();
        List<OrderResponseItem> products = new ArrayList<OrderResponseItem>();
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            FileInputStream inputStream = null;
            try {
                // A missing file throws here before inputStream is set, so the catch falls through
                // and an empty list is returned rather than null.
                inputStream = new FileInputStream(sdFile);
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        // Every class named in the stream is checked before it is loaded; any
                        // other class stops the read with InvalidClassException, which the catch
                        // turns into a null result.
                        if (!isOrderClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                for (int i = 0; i < productSize; i++) {
                    OrderResponseItem product = (OrderResponseItem) objectInputStream.readObject();
                    if (product != null) products.add(product);
                }
                inputStream.close();
                objectInputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                AyLog.d("收藏商品", "readyToReader e => " + e.getMessage());
                // 文件已打开却没读完，返回 null，免得写回时丢掉其余的订单
                if (inputStream != null) return null;
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException ignored) {
                    }
                }
            }
        }
        return products;
    }

    /**
     * After stripping array brackets and an "L...;" wrapper, a name passes if it is the order
     * class or lies under com.dalrator., java.lang., java.util. or java.math.; a bare one-letter
     * primitive code also passes. Example: "[Ljava.lang.String;" becomes "java.lang.String" and
     * passes, "[I" becomes "I" and passes, and "[Lorg.json.JSONObject;" is refused.
     */
    private static boolean isOrderClass(String name) {
        String n = name;
        while (n.startsWith("[")) n = n.substring(1);
        if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        else if (n.length() == 1) return true;
        return n.equals(OrderResponseItem.class.getName())
                || n.startsWith("com.dalrator.")
                || n.startsWith("java.lang.")
                || n.startsWith("java.util.")
                || n.startsWith("java.math.");
    }

}

/*
 * Keeps a local favourites list of MerchantsProduct objects by Java-serializing them one after
 * another into the file "object.out" on external storage, and stores how many there are under the
 * preference key "productsCount". readyToReader reads exactly that many objects back, and
 * readyToWriter rewrites the whole file and then updates the count. favoriteProduct toggles one
 * product by id through a read-modify-write of the full list and tells the optional listener which
 * way it went. The file and the count must stay in step, because the reader has no end marker and
 * relies on the count alone.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地收藏商品，解析等处理工具类
 */
public class MMDJFavoriteLocalTool {
    /**
     * Fixed target file in the external storage root; every instance reads and writes the same
     * file.
     */
    private File sdFile;
    private Context context;
    private File sdCardDir;
    /**
     * Optional; each notification is skipped while it is null.
     */
    private FavoriteMerchantsProductListener productListener;

    public interface FavoriteMerchantsProductListener {
        void onCancleFavorite();
        void onFavorite();
    }

    public MMDJFavoriteLocalTool(Context context) {
        this.context = context;
        sdCardDir = Environment.getExternalStorageDirectory();
        sdFile = new File(sdCardDir, "object.out");
    }
    
    public void setFavoriteMerchantsProductListener(FavoriteMerchantsProductListener productListener) {
        this.productListener = productListener;
    }
    
    public void favoriteProduct(MerchantsProduct merchantsProduct) {
        if(merchantsProduct == null) {
            return;
        }
        // The list is re-read from the file on every toggle, so the toggle acts on what is stored
        // now, not on an in-memory copy.
        List<MerchantsProduct> sources = readyToReader();
        // A null result means the file was opened but could not be fully read, so nothing is
        // changed or written back.
        if(sources == null) {
            return;
        }
        AyLog.d("收藏商品", "products size => " + sources.size());
        // 标记这个收藏的商品是否已经存过
        boolean isExist = false;
        int size = sources.size();
        if (size > 0) {
            for(int i = 0; i < size; i++) {
                MerchantsProduct product = sources.get(i);
                // Products match by id alone, so the same product from another source object is
                // still found.
                if((product.getId() - merchantsProduct.getId()) == 0) {
                    isExist = true;
                    // 如果已经收藏了，就取消
                    sources.remove(i);
                    if(productListener != null) {
                        productListener.onCancleFavorite();
                    }
                    break;
                }
            }
        }
        if(!isExist) {
            sources.add(merchantsProduct);
            if(productListener != null) {
                productListener.onFavorite();
            }
        }
        // Both adding and removing persist through the same full rewrite.
        readyToWriter(sources);
    }
    
    public boolean thisProductHasBeFavorite(MerchantsProduct merchantsProduct) {
        if(merchantsProduct == null) {
            return false;
        }
        List<MerchantsProduct> sources = readyToReader();
        if(sources == null) {
            return false;
        }
        int size = sources.size();
        if(size > 0) {
            for(int i = 0; i < size; i++) {
                if((sources.get(i).getId() - merchantsProduct.getId()) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 写入文件 将收藏的商品保存进文件中
     */
    @SuppressWarnings("resource")
    private void readyToWriter(List<MerchantsProduct> products) {
        int size = products.size();
        // With nothing left only the count is reset; the old file is not touched, but a count of
        // zero makes the reader take nothing from it.
        if(size == 0) {
            // 已无收藏商品，数量清零
            writeProductCount(0);
            return;
        }
        // When storage is not mounted nothing is written and the count keeps its old value.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ObjectOutputStream output;
            FileOutputStream fileOut = null;
            try {
                // Opening a FileOutputStream truncates the file, so it ends up holding only the
                // objects written below.
                fileOut = new FileOutputStream(sdFile);
                output = new ObjectOutputStream(fileOut);
                for(int i = 0; i < size; i++) {
                    MerchantsProduct prod = products.get(i);
                    output.writeObject(prod);
                    AyLog.d("收藏商品", "写入成功" + products.get(i).getName());
                }
                output.close();
                fileOut.close();
                // The count is saved only after all objects are written and both streams are
                // closed without error, so a failed write leaves the previous count in place.
                writeProductCount(size);
            } catch (Exception e) {
                e.printStackTrace();
                AyLog.d("收藏商品", "readyToWriter e => " + e.getMessage());
            } finally {
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * 写入商品数量
     */
    private void writeProductCount(int size) {
        // The preference helper is initialised before every access.
        PreferenceUtil.init(context);
        PreferenceUtil.commitInt("productsCount", size);
    }

    private int getProductCount() {
        PreferenceUtil.init(context);
        return PreferenceUtil.getInt("productsCount", 0);
    }

    /**
     * 读取文件
     */
    public List<MerchantsProduct> readyToReader() {
        // 获取收藏商品的数量
        @SuppressWarnings("resource")
        int size = getProductCount();
        List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ObjectInputStream input;
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(sdFile);
                input = new ObjectInputStream(fileIn);
                MerchantsProduct prod = null;
                // The count drives the loop; for example, if the count is 3 but the file holds 2
                // objects, the third readObject throws and the catch below returns null.
                for(int i = 0; i < size; i++) {
                    prod = (MerchantsProduct) input.readObject();
                    if(prod != null) {
                        products.add(prod);
                    }
                }
                fileIn.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                AyLog.d("收藏商品", "readyToReader e => " + e.getMessage());
                // 文件已打开却没读完，返回 null，免得写回时丢掉其余的收藏
                if (fileIn != null) {
                    // If the file does not exist, the FileInputStream constructor throws before
                    // fileIn is set, so an empty list is returned instead of null.
                    return null;
                }
            } finally {
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return products;
    }
}

/*
 * Serializable cache of push story strings: a string list, a cartoon string, a timestamp and an
 * int-keyed SparseArray of strings. SparseArray is not Serializable, so that field is transient
 * and writeObject and readObject carry its entries by hand after the default fields;
 * getHashCachedStr recreates it when null.
 */
package com.letv.yiboxuetang.model;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class LeCachedPushStory implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<String> cachedStrList = new ArrayList<>();
    /**
     * Transient, so its initializer is skipped on deserialization, which is why readObject builds
     * a fresh array.
     */
    public transient SparseArray<String> hashCachedStr = new SparseArray<>();
    public String cartoon;
    public long timestamp;

    public ArrayList<String> getCachedStrList() {
        return cachedStrList;
    }

    public String getCartoon() {
        return cartoon;
    }

    public SparseArray<String> getHashCachedStr(){
        if( hashCachedStr == null ){
            hashCachedStr = new SparseArray<String>();
        }
        return hashCachedStr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCachedStrList(ArrayList<String> cachedStrList) {
        this.cachedStrList = cachedStrList;
    }

    public void setCartoon(String cartoon) {
        this.cartoon = cartoon;
    }

    public void setHashCachedStr(SparseArray hashCachedStr) {
        this.hashCachedStr = hashCachedStr;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null array is written as size 0 with no entries.
        int size = hashCachedStr == null ? 0 : hashCachedStr.size();
        out.writeInt(size);
        // Two entries, e.g. keys 3 and 7 with values "a" and "b", are written as 2, 3, "a", 7,
        // "b"; readObject must read them back in exactly this order.
        for (int i = 0; i < size; i++) {
            out.writeInt(hashCachedStr.keyAt(i));
            out.writeObject(hashCachedStr.valueAt(i));
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        hashCachedStr = new SparseArray<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            hashCachedStr.put(key, (String) in.readObject());
        }
    }
}

// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.data.controller;

import java.util.ArrayList;

/** Values read back from a device: vals.get(i) holds the values of the i-th param asked for. */
public class BLStdData {
    private final ArrayList<ArrayList<Value>> vals;

    public BLStdData(ArrayList<ArrayList<Value>> vals) {
        this.vals = vals;
    }

    public ArrayList<ArrayList<Value>> getVals() {
        return vals;
    }

    public static class Value<T> {
        private int idx;
        private T val;

        public Value() {
        }

        public int getIdx() { return idx; }
        public void setIdx(int idx) { this.idx = idx; }
        public T getVal() { return val; }
        public void setVal(T val) { this.val = val; }
    }
}

// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.controller;

import cn.com.broadlink.sdk.data.controller.BLStdData;

import java.util.ArrayList;

/** act "get" or "set"; vals.get(i) holds the values for params.get(i). */
public class BLStdControlParam {
    private String act;
    private ArrayList<String> params;
    private ArrayList<ArrayList<BLStdData.Value>> vals;

    public String getAct() { return act; }
    public void setAct(String act) { this.act = act; }
    public ArrayList<String> getParams() { return params; }
    public void setParams(ArrayList<String> params) { this.params = params; }
    public ArrayList<ArrayList<BLStdData.Value>> getVals() { return vals; }
    public void setVals(ArrayList<ArrayList<BLStdData.Value>> vals) { this.vals = vals; }
}

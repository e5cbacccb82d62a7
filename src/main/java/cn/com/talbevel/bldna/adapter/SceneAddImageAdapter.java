/*
 * Shows one image per SceneAddInfo, taking each picture from the item's drawable resource id. Rows
 * reuse a recycled view when one is given and only swap its image. The list is a static field, so
 * each new adapter replaces the list that all instances read.
 */
package cn.com.talbevel.bldna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.data.SceneAddInfo;

import java.util.List;

public class SceneAddImageAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater mInflater;
    /**
     * Shared by every instance and overwritten by each constructor call.
     */
    public static volatile List<SceneAddInfo> sceneAddInfos;



    public SceneAddImageAdapter(Context context, List<SceneAddInfo> sceneAddInfos) {
        this.context = context;
        this.sceneAddInfos= sceneAddInfos;
        mInflater = LayoutInflater.from(context);


    }

    ;

    @Override
    public int getCount() {
        // The count of whichever list the most recently constructed adapter set.
        return sceneAddInfos.size();
    }

    @Override
    public SceneAddInfo getItem(int position) {
        return sceneAddInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_sceneaddimage, null);
            mHolder.item_senceimageadd_iv = (ImageView) convertView.findViewById(R.id.item_senceimageadd_iv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final  SceneAddInfo sceneAddInfo = sceneAddInfos.get(position);

        // The item's resource id must name a drawable. The image is set on every bind, so a
        // recycled row never keeps its previous picture.
        mHolder.item_senceimageadd_iv.setImageResource(sceneAddInfo.getResourceID());













        return convertView;
    }



    /**
     * Holds the single image view, found once when the row is inflated.
     */
    class ViewHolder {
        ImageView item_senceimageadd_iv ;


    }


}

// Stand-in for the swipe-row library (com.daimajia.swipe), written for this project; not the real one.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

/** A list adapter of swipe rows: each row is made once by generateView, then filled by fillValues. */
public abstract class BaseSwipeAdapter extends BaseAdapter {
    /**
     * Rows open independently by default in this stub, unlike the library, which starts in Single
     * mode.
     */
    private Attributes.Mode mode = Attributes.Mode.Multiple;
    private final List<SwipeLayout> rows = new ArrayList<SwipeLayout>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            View found = view.findViewById(getSwipeLayoutResourceId(position));
            if (found instanceof SwipeLayout) {
                final SwipeLayout row = (SwipeLayout) found;
                rows.add(row);
                row.setOnOpenListener(new Runnable() {
                    @Override
                    public void run() {
                        if (mode == Attributes.Mode.Single) {
                            for (SwipeLayout other : rows) {
                                if (other != row && other.isOpen()) {
                                    other.close();
                                }
                            }
                        }
                    }
                });
            }
        }
        fillValues(position, view);
        return view;
    }
}

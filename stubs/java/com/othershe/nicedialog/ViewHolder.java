// Stand-in for the NiceDialog library (com.github.SheHuan:NiceDialog, not served): the members the app calls.
package com.othershe.nicedialog;

import android.view.View;

/**
 * The views of a dialog's layout by id.
 */
public class ViewHolder {
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) convertView.findViewById(id);
    }
}

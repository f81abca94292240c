// Stand-in for the NiceDialog library (com.github.SheHuan:NiceDialog, not served): the members the app calls.
package com.othershe.nicedialog;

/**
 * Fills a NiceDialog's views.
 */
public abstract class ViewConvertListener {
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}

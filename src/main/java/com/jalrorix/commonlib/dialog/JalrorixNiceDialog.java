/*
 * A NiceDialog subclass whose static init() returns a new instance, so the chained builder calls
 * start from it.
 */
package com.jalrorix.commonlib.dialog;

import com.othershe.nicedialog.NiceDialog;

/**
 * The app's NiceDialog: JalrorixNiceDialog.init().setLayoutId(...).setConvertListener(...)...show(manager).
 */
public class JalrorixNiceDialog extends NiceDialog {

    public static JalrorixNiceDialog init() {
        return new JalrorixNiceDialog();
    }
}

package com.jalrorix.commonlib.model;

import com.google.gson.JsonElement;

/**
 * A page's member dialog: its texts, and the command that its button runs.
 */
public class MemberAlertDialogData {
    public String title;
    public String content;
    public String btn_text;
    public JsonElement action;
}

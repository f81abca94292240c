package com.calroza.booksapp.model;

import java.util.List;

/**
 * The dubbing works, shown as one horizontal row.
 */
public class DubbingList {
    public List<VoiceItem> list;
}

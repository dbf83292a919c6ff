package com.quavodor.chat.application.downloader.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of the download-state table the database creates.
 */
@DatabaseTable
public class DownloadState {
    @DatabaseField(generatedId = true)
    private int id;
}

package com.quavodor.chat.modules.doubts;

/**
 * Plain holder for line-layout limits. Both fields default to 0.
 */
public class TextMetaResults {
    /**
     * no of chars per line after which we need to show in new line
     */
    public int maxCharsPerLine;
    /**
     * no of line to ignore.
     */
    public int noOfLineToIgnore;
}

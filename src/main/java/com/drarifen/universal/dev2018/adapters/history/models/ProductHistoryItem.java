package com.drarifen.universal.dev2018.adapters.history.models;

/**
 * One cell of a product report grid; header cells name the columns.
 */
public class ProductHistoryItem {
    /**
     * Both fields are final, so a cell never changes after it is built.
     */
    private final String text;
    private final boolean header;

    /**
     * Builds a plain data cell rather than a header.
     */
    public ProductHistoryItem(String text) {
        this(text, false);
    }

    public ProductHistoryItem(String text, boolean header) {
        this.text = text;
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public boolean isHeader() {
        return header;
    }
}

package com.drarifen.universal.dev2018.controls.volley;

/**
 * One file sent in a multipart request: the file name the server sees and its bytes.
 */
public class VolleyMultiDataPart {

    private final String fileName;
    private final byte[] content;

    public VolleyMultiDataPart(String fileName, byte[] content) {
        this.fileName = fileName;
        // The array is kept as given, not copied, so changes made to it before sending reach the
        // body.
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }
}

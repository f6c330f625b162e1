// Stand-in for the Android Image Picker library's Image (com.esafirm.imagepicker), which can't be
// had from a registry. A picked image, as a file on this device.
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

// Stand-in for Mobile Vision's TextBlock (the served play-services-vision cannot recognise text
// without Play services on a phone): one block of text TextRecognizer's stand-in read.
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

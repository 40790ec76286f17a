// Stand-in for Mobile Vision's TextRecognizer (the served play-services-vision cannot recognise
// text without Play services on a phone). Always operational; it reads a held text exactly: each
// paragraph (lines up to a blank line) becomes one TextBlock whose value is its lines joined by
// '\n', keyed 0, 1, ... in reading order.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

import java.util.ArrayList;
import java.util.List;

public final class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    @Override
    protected SparseArray<TextBlock> detectItems(String heldText) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        if (heldText == null) return blocks;
        List<String> lines = new ArrayList<>();
        for (String line : heldText.split("\\r?\\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                addBlock(blocks, lines);
            } else {
                lines.add(trimmed);
            }
        }
        addBlock(blocks, lines);
        return blocks;
    }

    private static void addBlock(SparseArray<TextBlock> blocks, List<String> lines) {
        if (lines.isEmpty()) return;
        blocks.put(blocks.size(), new TextBlock(String.join("\n", lines)));
        lines.clear();
    }

    public static class Builder {
        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("No context supplied.");
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}

// Stand-in for Mobile Vision's Detector (the served play-services-vision cannot detect without Play
// services on a phone): takes the frames CameraSource's stand-in hands it, finds the items in them
// (detectItems, given by each kind of detector) and passes them to the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    private Processor<T> processor;

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** The items this detector finds in a frame showing the given text, keyed in detection order. */
    protected abstract SparseArray<T> detectItems(String heldText);

    /** One frame from the camera; without a processor the frame is dropped. */
    void receiveHeldText(String heldText) {
        Processor<T> p = processor;
        if (p == null) return;
        p.receiveDetections(new Detections<>(detectItems(heldText)));
    }
}

// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): a slot's size.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getSlotUUID() { return slotUUID; }

    public boolean isVideo() { return false; }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }

        @Override
        public boolean isVideo() { return true; }
    }
}

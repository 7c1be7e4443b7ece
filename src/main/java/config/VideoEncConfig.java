/*
 * Plain holder of video encoding settings with public mutable fields. The defaults are 640x360 at
 * 15 fps and 550 kbps, in portrait.
 */
package config;

/**
 * 视频编码参数
 */
public class VideoEncConfig {

    public enum Orientation {
        ORIENTATION_MODE_PORTRAIT,
        ORIENTATION_MODE_LANDSACPE
    }

    /**
     * Mutable size pair. Each config creates its own default instance, so editing one config's
     * resolution leaves the others unchanged.
     */
    public static class Resolution {
        public int width;
        public int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public Resolution resolution = new Resolution(640, 360);
    public int fps = 15;
    /**
     * 码率（kbps）
     */
    public int bitrate = 550;
    public Orientation orientation = Orientation.ORIENTATION_MODE_PORTRAIT;
}

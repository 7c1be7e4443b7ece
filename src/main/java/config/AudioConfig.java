package config;

/**
 * 音频编码参数
 */
public class AudioConfig {
    /**
     * 采样率（kHz）：16 及以下为语音音质，48 及以下为默认音质，更高为音乐音质。
     */
    public int sampleRate = 48;
}

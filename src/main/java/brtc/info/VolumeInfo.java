package brtc.info;

/**
 * 用户音量（onUserVoiceVolume 的参数）
 */
public class VolumeInfo {
}

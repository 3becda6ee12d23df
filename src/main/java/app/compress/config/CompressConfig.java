package app.compress.config;

/**
 * Settings of a video compression; the default keeps the tracks of the video as they are.
 */
public class CompressConfig {
}

package app.study.api.bridge.study;

/**
 * The study features' module, loaded at start.
 */
public class StudyModule {
}

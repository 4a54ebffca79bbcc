/*
 * Kinds of buffered frames; EMPTY is the slot default and marks sequence gaps.
 */
package info.soldevik.Driver.wt.jitter;

public enum FrameType {
    EMPTY,
    DATA,
    SILENCE,
    INFO_JOIN,
    INFO_LEAVE,
    INFO_START_SPEAK,
    INFO_STOP_SPEAK
}

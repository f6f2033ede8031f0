/*
 * Plain holder for one feedback message, filled by the JSON helpers.
 */
package com.velsarex.camera.main.feedback;

public final class FeedbackMessage {
    public String content;
    public String time;
    public long timestamp;
    public int type;
    public boolean read;
}

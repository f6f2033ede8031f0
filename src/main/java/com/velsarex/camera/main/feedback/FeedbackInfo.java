/*
 * A plain data holder for one feedback submission: the message text, contact email, image fields,
 * and device and app details, all kept as strings.
 */
package com.velsarex.camera.main.feedback;

/**
 * One outgoing feedback message with the device and product details sent along with it.
 */
public final class FeedbackInfo {
    public String uid;
    public String phoneModel;
    public String androidVersion;
    public String country;
    public String operator;
    public String productName;
    public String productVersion;
    public String productVersionCode;
    public String content;
    public String email;
    public String image;
    public String screenshot;
}

package com.jalvavo.speedtest.netmaster.model;

/**
 * One queued step of a CustomView animation: a pointer angle with its speed (SpeedTestView), or a
 * plain value (EarthAndSatellite).
 */
public class EmojiParticle {
    private float angle;
    private float speed;
    private int value;

    public EmojiParticle() {
    }

    public EmojiParticle(float angle, float speed) {
        this.angle = angle;
        this.speed = speed;
    }

    public EmojiParticle(int value) {
        this.value = value;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Keeps a width-to-height ratio reduced by the greatest common divisor, so 1920:1080 and 16:9
 * become equal objects. parse and the parcel CREATOR both build through of. matches reduces a
 * preview size the same way before comparing it. compareTo orders ratios by their float value.
 */
package com.elnoren.facedetection.widget;

import android.os.Parcel;
import android.os.Parcelable;

import face.sdk.core.camera.Size2;

/**
 * An aspect ratio x:y of the camera preview, kept reduced (16:9, 4:3).
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        // A gcd of 0 only comes from 0:0, which is kept as it is; of(0, 5) has gcd 5 and gives
        // 0:1.
        int gcd = gcd(x, y);
        if (gcd != 0) {
            x /= gcd;
            y /= gcd;
        }
        return new AspectRatio(x, y);
    }

    /** Parses "x:y", such as "4:3". */
    public static AspectRatio parse(String s) {
        int position = s.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s);
        }
        try {
            // Nothing is trimmed, so " 4:3" fails. A bad number becomes an
            // IllegalArgumentException that keeps the NumberFormatException as its cause.
            return of(Integer.parseInt(s.substring(0, position)), Integer.parseInt(s.substring(position + 1)));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s, e);
        }
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            // Euclid's algorithm: for 1920 and 1080, b goes 840, 240, 120, 0 and a ends at 120,
            // giving 16:9.
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** True when size has this ratio. */
    public boolean matches(Size2 size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        // A 0x0 size never matches; 640x480 reduces by gcd 160 to 4:3.
        return gcd != 0 && x == size.getWidth() / gcd && y == size.getHeight() / gcd;
    }

    public float toFloat() {
        // With y of zero this gives infinity or NaN, and compareTo then orders it by
        // Float.compare's rules.
        return (float) x / y;
    }

    public AspectRatio inverse() {
        return of(y, x);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) o;
        return x == ratio.x && y == ratio.y;
    }

    @Override
    public int hashCode() {
        // Swaps the two 16-bit halves of x before the XOR: 4:3 hashes to 262147 and 3:4 to 196612.
        return y ^ ((x << (Integer.SIZE / 2)) | (x >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }

    @Override
    public int compareTo(AspectRatio another) {
        // Orders by value only; 16:9 (about 1.78) sorts after 4:3 (about 1.33).
        return Float.compare(toFloat(), another.toFloat());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so x is read first, matching writeToParcel;
            // going through of reduces the ratio again.
            return AspectRatio.of(source.readInt(), source.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
}

// Stand-in for the player SDK: a 3-vector of doubles for the 360-degree view's maths.
package com.telvinex.OSMPSensor;

public class Vector3d {
    public double x;
    public double y;
    public double z;

    public Vector3d(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public boolean sameValues(Vector3d other) { return x == other.x && y == other.y && z == other.z; }
    public double length() { return Math.sqrt(dot(this, this)); }

    public void normalize() {
        double length = length();
        if (length != 0) {
            x /= length;
            y /= length;
            z /= length;
        }
    }

    public static double dot(Vector3d a, Vector3d b) { return a.x * b.x + a.y * b.y + a.z * b.z; }

    /** result may be a or b. */
    public static void cross(Vector3d a, Vector3d b, Vector3d result) {
        double x = a.y * b.z - a.z * b.y, y = a.z * b.x - a.x * b.z, z = a.x * b.y - a.y * b.x;
        result.x = x;
        result.y = y;
        result.z = z;
    }
}

/*
 * Turns a head-tracking rotation plus accumulated touch pitch and heading into a 3x3 view rotation
 * for spherical video. The constructor gets a tracking object from the context; start, stop, pause
 * and resume forward to it, and each only logs when that object could not be created. The pitch
 * and heading setters add deltas, which getRotation later wraps, clamps and writes back, so
 * getRotation both reads and updates the touch state. setFOV, setAspectRatio and
 * enableViewAngleRestriction recompute the heading bounds that getRotation applies through
 * computeNearestBound, which keeps the view heading inside a restricted range.
 */
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;
import android.hardware.SensorManager;

import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPSensor.Matrix3x3d;
import com.telvinex.OSMPSensor.Vector3d;
import com.telvinex.OSMPSensor.voSphericalVideoViewImpl;
import com.telvinex.OSMPUtils.voLog;

public class VOOSMPSphericalVideoViewImpl implements VOOSMPSphericalVideoView {
    public static final String TAG = "@@@@VOOSMPSphericalVideoViewImpl";
    public static final float maxFOV = 65f;
    public static final float minFOV = 1.0f;
    private float mTouchPitch = 0;
    private float mTouchRoll = 0.f;
    private float mTouchHeading = 0.f;
    private float mCompensateHeading = 0.f;
    /**
     * Vertical field of view in degrees; setFOV stores any value without a range check.
     */
    private float mFOV = maxFOV;
    /**
     * Which bound the heading is held at: 0 inside the range, 1 the left bound, -1 the right
     * bound; it persists across calls so the same side keeps winning while the heading stays
     * outside.
     */
    private int mHeadingBounded = 0;
    /**
     * 360 means no restriction; with both bounds at 180 the test in computeNearestBound can never
     * be true, because no heading is both below and above 180.
     */
    private float mHeadingAngleConstraint = 360.f;
    private float mHeadingAngleLeftbound = 180.f;
    private float mHeadingAngleRightbound = 180.f;
    private float mPitchTopBound = maxFOV / 2.f;
    private float mPitchBottomBound = 180.f - maxFOV / 2.f;
    /**
     * Roll about the view axis in degrees, in (-180, 180], set by getRotation and read through
     * getSensorRoll.
     */
    private float mSensorAngleY = 0.f;
    private float aspectRatio = 16f/9f;

    private Context mContext = null;
    private voSphericalVideoViewImpl mSphericalImpl = null;

    public VOOSMPSphericalVideoViewImpl(Context context)
    {
        if(context != null) {
            mContext = context;
            mSphericalImpl = voSphericalVideoViewImpl.createFromContext(mContext);
        }

        if(mSphericalImpl == null) {
            if(voLog.enablePrintLog() == true){
                voLog.i(TAG, "failed to create instance of voSphericalVideoViewImpl");
            }
        }
    }

    /**
     * Putting the constraint back to 360 disables the heading bounds in computeNearestBound,
     * although the bound fields keep their old values; mCompensateHeading is not cleared.
     */
    public void reset()
    {
        mTouchPitch = 0;
        mTouchRoll = 0.f;
        mTouchHeading = 0.f;
        mFOV = maxFOV;
        mSensorAngleY = 0.f;
        mHeadingAngleConstraint = 360.f;
    }

    private void setHeadingAngleConstraint(float headingConstraint){
        // Horizontal field of view derived from the vertical one: with mFOV 65 and aspect 16/9,
        // tan(32.5°)=0.637, times 1.778 is 1.133, atan gives 48.56°, so about 97.1°.
        float parameterFOV = 2 * (float)Math.toDegrees(Math.atan(Math.tan(Math.toRadians(mFOV / 2)) * aspectRatio));
        // Values above 360 are capped, and zero or negative values mean no restriction.
        headingConstraint = Math.min(360, headingConstraint);
        if (headingConstraint <= 0) {
            headingConstraint = 360;
        }
        mHeadingAngleConstraint = headingConstraint;
        if (mHeadingAngleConstraint != 360) {
            // With a 180° constraint and the 97.1° horizontal view, left is 360-90+48.56=318.56
            // and right is 90-48.56=41.44, so the view centre is kept out of the 41.44..318.56
            // band and the whole visible frame stays within ±90°.
            mHeadingAngleLeftbound  = 360.f - mHeadingAngleConstraint / 2.f + parameterFOV / 2.f;
            mHeadingAngleRightbound = mHeadingAngleConstraint / 2.f - parameterFOV / 2.f;
        } else {
            mHeadingAngleLeftbound = 180.f;
            mHeadingAngleRightbound = 180.f;
        }
    }

    @Override
    public void enableViewAngleRestriction(boolean enable){
        if(enable){
            setHeadingAngleConstraint(180);
        } else {
            setHeadingAngleConstraint(360);
        }
    }

    @Override
    public float[] getRotation(){

        // Returns null instead of a matrix when no tracking object exists.
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog() == true) {
                voLog.i(TAG, "mSphericalImpl is null");
            }
            return null;
        }

        float[] deviceRotationMatrix = mSphericalImpl.getLastHeadView();
        // Only one wrap step is taken, so 370 becomes 10 and -10 becomes 350, while 0 becomes 360.
        if(mTouchHeading > 360.f){
            mTouchHeading -= 360.f;
        } else if(mTouchHeading <= 0.f) {
            mTouchHeading += 360.f;
        }

        // Takes the upper-left 3x3 block of the 4x4 array, whose rows start at indices 0, 4 and 8.
        Matrix3x3d DRM = new Matrix3x3d(deviceRotationMatrix[0], deviceRotationMatrix[1], deviceRotationMatrix[2],
                deviceRotationMatrix[4], deviceRotationMatrix[5], deviceRotationMatrix[6],
                deviceRotationMatrix[8], deviceRotationMatrix[9], deviceRotationMatrix[10]);

        Vector3d vZ = new Vector3d(deviceRotationMatrix[0], deviceRotationMatrix[4], deviceRotationMatrix[8]);
        Vector3d vUp = new Vector3d(0, 0, 1);
        Vector3d vUpY = new Vector3d(0, 1, 0);
        Vector3d vXOY = new Vector3d(0, 0, 1);
        Vector3d vY = new Vector3d(1, 0, 0);
        // vUp now holds the world up axis rotated by the device matrix.
        Matrix3x3d.mult(DRM, vUp, vUp);
        /**
         * if the rotated up vector equals (0, 0, 1), its cross product with it would be zero,
         * so (0, 1, 0) is used instead.
         * */
        if (!vUp.sameValues(vXOY)) {
            // vY is the horizontal axis perpendicular to both the rotated up and the world up; it
            // is the axis for the pitch rotation below.
            Vector3d.cross(vUp, vXOY, vY);
        } else {
            Vector3d.cross(vUpY, vUp, vY);
        }
        vY.normalize();
        /*
         * angle about Y axis
         */
        double cosV = vZ.length() * vY.length();
        double cosAngleV;
        // Guards against dividing by zero when a vector has zero length.
        if (cosV != 0) {
            cosAngleV = Vector3d.dot(vZ, vY) / (vZ.length() * vY.length());
        } else {
            cosAngleV = Vector3d.dot(vZ, vY);
        }
        // acos yields 0..180, so the sign is chosen below from which side of vUp the cross product
        // vY × vZ points.
        double angleV = Math.acos(cosAngleV);
        mSensorAngleY = (float)Math.toDegrees(angleV);
        Vector3d.cross(vY, vZ, vZ); // vZ is replaced by vY cross vZ
        double cosSensorAngle = Vector3d.dot(vZ, vUp);
        double angleSensor = Math.acos(cosSensorAngle);

        if (Math.toDegrees(angleSensor) > 90) {
            mSensorAngleY = -mSensorAngleY;
        }

        double xR = vY.x;
        double yR = vY.y;
        double zR = vY.z;

       // The pitch limits leave 0.1° short of the poles; with vUp.z = 0, top is 90-0.1=89.9 and
       // bottom is -90+0.1=-89.9.
       double cosSensorPitch = vUp.z;
       double maxfFrameAngleTop = Math.toDegrees(Math.acos(cosSensorPitch)) - 0.1;
       double maxFrameAngleBottom = Math.toDegrees(-Math.acos(-cosSensorPitch)) + 0.1;

        // The clamp is written back to mTouchPitch, so dragging past a limit is discarded instead
        // of being stored.
        if (mTouchPitch > maxfFrameAngleTop) {
            mTouchPitch = (float)maxfFrameAngleTop;
        } else if (mTouchPitch < maxFrameAngleBottom) {
            mTouchPitch = (float)maxFrameAngleBottom;
        }

        float headingAngle;
        float[] a = new float[3];

        headingAngle = mSphericalImpl.getHeadingDegrees();

        // The orientation angles are used only for the log line below.
        SensorManager.getOrientation(deviceRotationMatrix, a);
        if (voLog.enablePrintLog()) {
            StringBuilder b = new StringBuilder("angle is: ");
            for (int i = 0; i < 3; i++) {
                a[i] = (float)Math.toDegrees(a[i]);
                b.append(a[i] + ", ");
            }
            voLog.i(TAG, b.toString());
        }

        // Combined view heading, brought into [0, 360) with one wrap step in each direction.
        float headingAngleTmp = mTouchHeading + headingAngle + mCompensateHeading;
        if (headingAngleTmp < 0) {
            headingAngleTmp += 360;
        }
        if (headingAngleTmp >= 360) {
            headingAngleTmp -= 360;
        }

        float[] deviceRotationMatrixArrayF = DRM.getArrayF();
        double devicePlaneX = deviceRotationMatrixArrayF[6];
        double devicePlaneY = deviceRotationMatrixArrayF[7];

        // atan2 yields (-180, 180]; adding 360 and taking the remainder maps it to [0, 360), e.g.
        // -90 becomes 270.
        double planeAngle = (Math.toDegrees(Math.atan2(devicePlaneX, devicePlaneY)) + 360) % 360;

        // The offset from computeNearestBound accumulates, so the next frame's combined heading
        // lands on the bound.
        if (headingAngle != 0) {
            mCompensateHeading += computeNearestBound(headingAngleTmp, (float)planeAngle);
        }

        // spherical rotation around (x,y,z) axis
        double pitchRadius = Math.toRadians(mTouchPitch);
        double sinPitch = Math.sin(pitchRadius);
        double cosPitch = Math.cos(pitchRadius);
        double oneminusCosPitch = 1 - cosPitch;
        double xRXY = xR * yR * oneminusCosPitch;
        double xRYZ = xR * zR * oneminusCosPitch;
        double yRZX = yR * zR * oneminusCosPitch;
        double sinPitch_x = sinPitch * xR;
        double sinPitch_y = sinPitch * yR;
        double sinPitch_z = sinPitch * zR;
        Matrix3x3d rotationMatrix1 = new Matrix3x3d(xR * xR + (1 - xR * xR) * cosPitch, xRXY - sinPitch_z, xRYZ + sinPitch_y,
                xRXY + sinPitch_z, yR * yR + (1 - yR * yR) * cosPitch, yRZX - sinPitch_x,
                xRYZ - sinPitch_y, yRZX + sinPitch_x, zR * zR + (1 - zR * zR) * cosPitch);
        // The heading rotation about the vertical axis uses only touch and compensation, because
        // the tracker heading is already part of DRM.
        double cosHeading = Math.cos(Math.toRadians(mTouchHeading + mCompensateHeading));
        double sinHeading = Math.sin(Math.toRadians(mTouchHeading + mCompensateHeading));
        Matrix3x3d rotationMatrix2 = new Matrix3x3d(cosHeading, -sinHeading, 0,
                sinHeading, cosHeading, 0,
                0, 0, 1);
        Matrix3x3d outRm = new Matrix3x3d();
        outRm.setIdentity();
        // Result is heading × pitch × device; swapping the order would rotate about the wrong
        // axes, since matrix products do not commute.
        Matrix3x3d.mult(rotationMatrix2, rotationMatrix1, outRm);
        Matrix3x3d.mult(outRm, DRM, outRm);


        return outRm.getArrayF();
    }

    /**
     * Returns the degrees to add to the compensation so that a heading outside the allowed range
     * is moved to a bound, or 0 when inside or unrestricted. Example with bounds 318.56/41.44 and
     * state 0: heading 200 is above 180, so in effect the left bound is chosen, giving 118.56 and
     * state 1; heading 100 takes the right bound, giving -58.56 and state -1.
     */
    private float computeNearestBound(float heading, float planeAngle){
        float degreeHeadingBounded = 0.f;
        if (mHeadingAngleConstraint < 360) {

            if ((heading < mHeadingAngleLeftbound && heading > mHeadingAngleRightbound)  ) {

                if (mHeadingBounded == 1 ||
                        (mHeadingBounded == 0 && (heading > 180 && planeAngle > 90 && planeAngle < 270)) ||
                        (mHeadingBounded == 0 && (heading > 180 && (planeAngle < 90 || planeAngle > 270)))) {
                    degreeHeadingBounded = mHeadingAngleLeftbound - heading;
                    mHeadingBounded = 1;
                } else {
                    degreeHeadingBounded = mHeadingAngleRightbound - heading;
                    mHeadingBounded = -1;
                }
            } else {
                degreeHeadingBounded = 0.f;
                mHeadingBounded = 0;
            }
        } else {
            mHeadingBounded = 0;
        }
        return degreeHeadingBounded;

    }

    @Override
    public float getFOV()
    {
        return mFOV;
    }

    public void start()
    {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog() == true) {
                voLog.i(TAG, "mSphericalImpl is null");
            }
            return;
        }
        if(voLog.enablePrintLog()) {
            voLog.i(TAG, "sensor start");
        }

        mSphericalImpl.startTracking();
    }

    public void stop()
    {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog() == true) {
                voLog.i(TAG, "mSphericalImpl is null");
            }
            return;
        }
        if(voLog.enablePrintLog()) {
            voLog.i(TAG, "sensor stop");
        }

        mSphericalImpl.stopTracking();
    }

    public void pause()
    {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog() == true) {
                voLog.i(TAG, "mSphericalImpl is null");
            }
            return;
        }
        if(voLog.enablePrintLog()) {
            voLog.i(TAG, "sensor pause");
        }

        mSphericalImpl.pauseTracking();
    }

    public void resume()
    {
        if (mSphericalImpl == null) {
            if (voLog.enablePrintLog() == true) {
                voLog.i(TAG, "mSphericalImpl is null");
            }
            return;
        }
        if(voLog.enablePrintLog()) {
            voLog.i(TAG, "sensor resume");
        }

        mSphericalImpl.resumeTracking();
    }

    public void setTouchPitch(float pitch)
    {
            // Adds a delta; getRotation clamps the running total against the current tilt.
            mTouchPitch += pitch;
    }

    @Deprecated
    public void setTouchRoll(float roll)
    {
            mTouchRoll = roll;
    }

    public void setTouchHeading(float heading)
    {
            // Adds a delta; getRotation wraps the running total.
            mTouchHeading += heading;
    }

    public void setFOV(float fov)
    {
            mFOV = fov;
            // The horizontal view width changes with the FOV, so the heading bounds are
            // recomputed.
            setHeadingAngleConstraint(mHeadingAngleConstraint);
    }

    public float getSensorRoll() {
        return mSensorAngleY;
    }

    @Override
    public void setAspectRatio(float aspectRatio){
        this.aspectRatio = aspectRatio;
        // A new aspect ratio changes the horizontal view width and therefore the heading bounds.
        setHeadingAngleConstraint(mHeadingAngleConstraint);
    }
}

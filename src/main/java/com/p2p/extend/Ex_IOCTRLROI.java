/*
 * Stores two sets of three rectangles, ROI and RONI, each as twelve integers in the order top-left
 * x, top-left y, bottom-right x, bottom-right y. It converts them to and from a 128-byte packet
 * whose first 64 bytes hold the ROI set and whose last 64 hold the RONI set.
 * getRectangleCoordinate turns on-screen rectangles into arrays with the same layout that the
 * update methods accept.
 */
package com.p2p.extend;

import android.util.Log;

import java.util.ArrayList;

public class Ex_IOCTRLROI {

    public static final int ROI_COUNT = 3;
    public static final int ROI_COORDINATE_LEN = 4;
    public static final int LEN_HEAD = 128;
    private static final String TAG = Ex_IOCTRLROI.class.getSimpleName();
    //[0]: top_left_x
    //[1]: top_left_y
    //[2]: bottom_right_x
    //[3]: bottom_right_y
    private int[] mRoiCoordinates;
    private int[] mRoniCoordinates;

    public Ex_IOCTRLROI() {

        mRoiCoordinates = new int[ROI_COUNT * ROI_COORDINATE_LEN];
        mRoniCoordinates = new int[ROI_COUNT * ROI_COORDINATE_LEN];
    }

    public void setData(byte[] bytes) {

        // Null or short input is ignored, and the previous coordinates stay in place.
        if (bytes == null || bytes.length < Ex_IOCTRLROI.LEN_HEAD) {
            return;
        }

        mRoiCoordinates = setRoiCoordinates(bytes, 0);
        // The second set begins at 128 * 0.5 = 64. Each set reads 12 integers, which is 48 bytes,
        // so bytes 48..63 and 112..127 are not read.
        mRoniCoordinates = setRoiCoordinates(bytes, (int) (LEN_HEAD * 0.5));
    }

    private int[] setRoiCoordinates(byte[] bytes, int dataOffset) {

        int[] roiCoordinates = new int[ROI_COUNT * ROI_COORDINATE_LEN];

        for (int index = 0; index < roiCoordinates.length; index++) {
            roiCoordinates[index] = Packet.byteArrayToInt_Little(bytes, dataOffset);
            dataOffset += 4;
        }

        return roiCoordinates;
    }

    /**
     * Keeps the caller's array itself, not a copy, and ignores null; getBytes later writes
     * whatever that array holds at the time.
     */
    public void updateRoiRectangleCoordinate(int[] roiCoordinate) {

        if (roiCoordinate != null) {
            mRoiCoordinates = roiCoordinate;
        }
    }

    public void updateRoniRectangleCoordinate(int[] roniCoordinate) {

        if (roniCoordinate != null) {
            mRoniCoordinates = roniCoordinate;
        }
    }

    public int[] getRoiRectangleCoordinate() {

        return mRoiCoordinates;
    }

    public int[] getRoniRectangleCoordinate() {

        return mRoniCoordinates;
    }

    /*
    int display_width, int display_height:
        VideoView current width and height, real value MUST > 0.
        如果width和height实参未能取到真实值，可将方法提交到消息队列（即使用View.post()方法)
    */
    public static int[] getRectangleCoordinate(int display_width, int display_height, ArrayList<float[]> roiRectangles) {

        int[] coordinates = new int[ROI_COUNT * ROI_COORDINATE_LEN];

        Log.v(TAG, "getRectangleCoordinate, w=" + display_width + " h=" + display_height);

        final int x1 = 0;
        final int y1 = 1;
        final int x2 = 2;
        final int y2 = 3;

        // Rectangles beyond the list's size are left as zeros, so an empty list gives twelve
        // zeros. Each float[] needs at least four entries.
        for (int index = 0; index < ROI_COUNT; index++) {

            if (roiRectangles.size() > index) {

                // coordinates are sent as a ratio of the display size scaled to 10000
                float[] coordinate = roiRectangles.get(index);

                // For example, on a 1080 x 1920 view, x1 = 270 gives 270 / 1080 * 10000 = 2500 and
                // y1 = 480 gives 2500; the int cast drops any fraction.
                coordinates[index * ROI_COORDINATE_LEN + 0] = (int) (coordinate[x1] / display_width * 10000.0);
                coordinates[index * ROI_COORDINATE_LEN + 1] = (int) (coordinate[y1] / display_height * 10000.0);
                coordinates[index * ROI_COORDINATE_LEN + 2] = (int) (coordinate[x2] / display_width * 10000.0);
                coordinates[index * ROI_COORDINATE_LEN + 3] = (int) (coordinate[y2] / display_height * 10000.0);

                Log.v(TAG, "index=" + index +
                        "(" + coordinate[x1] + "," + coordinate[y1] + ")(" + coordinate[x2] + "," + coordinate[y2] + ")" +
                        " convert to " +
                        "(" + coordinates[index * ROI_COORDINATE_LEN + 0] + "," + coordinates[index * ROI_COORDINATE_LEN + 1] + ")" +
                        "(" + coordinates[index * ROI_COORDINATE_LEN + 2] + "," + coordinates[index * ROI_COORDINATE_LEN + 3] + ")");
            }
        }

        return coordinates;
    }

    public byte[] getBytes() {

        // Bytes not covered by the two copies stay zero from array creation. The RONI bytes always
        // start at offset 64, whatever length the ROI bytes have.
        byte[] retval = new byte[LEN_HEAD];
        byte[] temp;

        temp = Packet.integersToBytes(mRoiCoordinates);
        System.arraycopy(temp, 0, retval, 0, temp.length);

        temp = Packet.integersToBytes(mRoniCoordinates);
        System.arraycopy(temp, 0, retval, (int) (LEN_HEAD * 0.5), temp.length);

        return retval;
    }
}

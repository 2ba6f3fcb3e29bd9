/*
 * Mutable holder for a frame's displayed width, height and rotation.
 */
package app.camera;

public class FrameInfo {
    public int height;
    public int rotation;
    public int width;
}

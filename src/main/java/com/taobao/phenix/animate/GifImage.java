/*
 * Wraps a GIF decoded in native code and held behind a native handle, exposing its size, frames,
 * frame durations and loop count through the animated-image interface. The static factories first
 * call ensure(), which loads the native library once per process; if loading failed they return
 * null, otherwise native code builds the instance from a direct buffer or from a raw native
 * address. Each instance query, plus dispose and finalize, forwards straight to a native method.
 */
package com.taobao.phenix.animate;

import com.taobao.phenix.common.NdkCore;
import com.taobao.phenix.common.UnitedLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Support parsing/rendering gif format animation
 */
public class GifImage implements AnimatedImage {
    /**
     * sInitialized marks that a load attempt was made and sSoLoadSucceed records whether it
     * worked; ensure() writes both under the class lock.
     */
    private static volatile boolean sInitialized = false;
    private static volatile boolean sSoLoadSucceed = false;

    /**
     * Native handle, assigned only through this constructor; the Java code here never reads it
     * again.
     */
    private long mNativeContext;

    GifImage(long inNativeContext) {
        mNativeContext = inNativeContext;
    }

    private static String getInstallSoName() {
        String soName = "phxgif";
        // For example, an armeabi-v7a CPU loads "phxgif-v7a" and any other CPU type loads plain
        // "phxgif".
        if ("armeabi-v7a".equals(NdkCore.getCpuType())) {
            soName += "-v7a";
        }
        return soName;
    }

    private static synchronized boolean ensure() {
        if (!sInitialized) {
            // The flag is set before the load attempt, so a failed load is not retried: every
            // later call returns the stored false.
            sInitialized = true;
            try {
                System.loadLibrary(getInstallSoName());
                sSoLoadSucceed = true;
            } catch (UnsatisfiedLinkError ule) {
                UnitedLog.e("JNI", "loadLibrary phxgif error=%s", ule);
            }
        }
        return sSoLoadSucceed;
    }

    /**
     * GifImage is supported only if gif lib is available
     * @return true : yes | false : no
     */
    public static boolean isSupported() {
        return ensure();
    }

    /**
     * Create GifImage using byte array
     * @param data gif data as a byte array
     * @return GifImage instance
     */
    public static GifImage create(byte[] data) {
        if (!ensure()) {
            return null;
        }
        // The native entry point takes a direct buffer, so the heap array is copied into off-heap
        // memory of exactly data.length bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length);
        byteBuffer.put(data);
        ((Buffer) byteBuffer).rewind();

        // put() advanced the position to data.length; the rewind above resets it to 0, so the
        // whole buffer is readable from its start.
        return nativeCreateFromDirectByteBuffer(byteBuffer);
    }

    /**
     * Create GifImage using native memory
     * @param ptr native memory address, the data inside need to conform to gif format standard
     * @param length data length
     * @return GifImage instance or null if failed
     */
    public static GifImage create(long ptr, int length) {
        if (!ensure()) {
            return null;
        }

        return nativeCreateFromNativeMemory(ptr, length);
    }

    @Override
    protected void finalize() {
        // Native cleanup runs when the garbage collector finalizes this object; dispose() is the
        // explicit path to native cleanup.
        nativeFinalize();
    }

    @Override
    public void dispose() {
        nativeDispose();
    }

    @Override
    public int getWidth() {
        return nativeGetWidth();
    }

    @Override
    public int getHeight() {
        return nativeGetHeight();
    }

    @Override
    public int getFrameCount() {
        return nativeGetFrameCount();
    }

    @Override
    public int getDuration() {
        return nativeGetDuration();
    }

    @Override
    public int[] getFrameDurations() {
        return nativeGetFrameDurations();
    }

    @Override
    public int getLoopCount() {
        return nativeGetLoopCount();
    }

    @Override
    public GifFrame getFrame(int frameNumber) {
        GifFrame frame = nativeGetFrame(frameNumber);
        // The frame comes back from native code without its index, so the requested number is
        // stamped on it here.
        frame.setFrameNumber(frameNumber);

        return frame;
    }

    @Override
    public boolean doesRenderSupportScaling() {
        return false;
    }

    @Override
    public int getSizeInBytes() {
        return nativeGetSizeInBytes();
    }

    private native static GifImage nativeCreateFromDirectByteBuffer(ByteBuffer buffer);
    private native static GifImage nativeCreateFromNativeMemory(long ptr, int length);

    private native void nativeDispose();
    private native void nativeFinalize();
    private native int nativeGetWidth();
    private native int nativeGetHeight();
    private native int nativeGetDuration();
    private native int[] nativeGetFrameDurations();
    private native int nativeGetFrameCount();
    private native GifFrame nativeGetFrame(int frameNumber);
    private native int nativeGetLoopCount();
    private native int nativeGetSizeInBytes();
}

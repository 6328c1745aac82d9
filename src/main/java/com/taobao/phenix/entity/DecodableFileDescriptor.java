/*
 * Reads the format of an open file stream from its first bytes and exposes the stream's
 * FileDescriptor only when the system decoder supports that format. The constructor classifies a
 * header buffer with ImageFormatChecker.getType, rewinds the channel, then sets fd once;
 * isValidForDecoder adds a platform check and the descriptor's own validity.
 */
package com.taobao.phenix.entity;

import android.os.Build;

import com.taobao.phenix.bytes.BytesPool;
import com.taobao.phenix.common.UnitedLog;
import com.taobao.phenix.decode.ImageFormatChecker;
import com.taobao.phenix.intf.Phenix;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Wrapper for decodable FileDescriptor and FileInputStream
 */

public class DecodableFileDescriptor implements Closeable {

    /**
     * False only on API level 19, where isValidForDecoder then always returns false.
     */
    public static final boolean SAFELY_DECODE_FILE_DESCRIPTOR = Build.VERSION.SDK_INT != 19;

    public final FileDescriptor fd;
    private ImageFormatChecker.ImageType mFileType;
    private FileInputStream mFileInputStream;

    public DecodableFileDescriptor(FileInputStream fis) {
        byte[] data = null;
        BytesPool bytesPool = null;
        boolean validForDecoder = false;
        FileDescriptor descriptor = null;
        try {
            mFileInputStream = fis;
            bytesPool = Phenix.instance().bytesPoolBuilder().build();
            if (bytesPool != null) {
                // The buffer is 30 bytes, enough for every offset getType reads.
                data = bytesPool.offer(ImageFormatChecker.MAX_CHECK_HEADER_LENGTH);
            } else {
                data = new byte[ImageFormatChecker.MAX_CHECK_HEADER_LENGTH];
            }
            int readLen = mFileInputStream.read(data);
            if (readLen > 0) {
                mFileType = ImageFormatChecker.getType(data);
            }
            if (mFileType != null && !EncodedImage.isNotSupportedBySysDecoder(mFileType)) {
                validForDecoder = true;
            }
            FileChannel fileChannel = mFileInputStream.getChannel();
            if (fileChannel != null) {
                // Rewinding undoes the header read, so a decoder using the descriptor starts at
                // byte 0.
                fileChannel.position(0);

                descriptor = validForDecoder ? mFileInputStream.getFD() : null;
            }
        } catch (Throwable e) {
            // After any failure fd stays null, so isValidForDecoder returns false.
            UnitedLog.w("LocalFile", "DecodableFileDescriptor init failed, throwable=%s", e);
        } finally {
            if (data != null && bytesPool != null) {
                // The pooled buffer is returned even when reading failed.
                bytesPool.release(data);
            }
        }
        fd = descriptor;
    }

    public boolean isValidForDecoder() {
        return SAFELY_DECODE_FILE_DESCRIPTOR && fd != null && fd.valid();
    }

    public ImageFormatChecker.ImageType getFileType() {
        return mFileType;
    }

    @Override
    public synchronized void close() {
        if (mFileInputStream != null) {
            try {
                mFileInputStream.close();
            } catch (IOException e) { /* no-op */}
            // Clearing the reference makes repeated close calls no-ops; once closed, the
            // descriptor no longer reports valid.
            mFileInputStream = null;
        }
    }
}

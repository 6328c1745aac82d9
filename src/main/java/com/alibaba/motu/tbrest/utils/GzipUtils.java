/*
 * Compresses and decompresses whole byte arrays in GZIP format in memory, using byte-array streams
 * wrapped in the java.util.zip filters. Neither method throws: a failure is printed and the result
 * becomes null, so callers must check for null.
 */
package com.alibaba.motu.tbrest.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩/解压工具，出错时打印异常并返回 null。
 */
public class GzipUtils {

	/**
	 * Null or zero-length input is handed back unchanged, without any GZIP header.
	 */
	public static byte[] compress(byte[] data) {
		byte[] output = null;
		if (null == data || data.length == 0) {
			return data;
		} else {
			ByteArrayOutputStream bos = null;
			GZIPOutputStream gzip = null;
			try {
				bos = new ByteArrayOutputStream();
				gzip = new GZIPOutputStream(bos, data.length);
				gzip.write(data);
				// finish writes the remaining deflated data and the GZIP trailer into bos; without
				// it toByteArray would return an incomplete stream.
				gzip.finish();
				output = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != gzip) {
					try {
						gzip.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != bos) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

		}
		return output;
	}

	public static byte[] decompress(byte[] data) {
		byte[] output = null;

		ByteArrayOutputStream o = null;
		GZIPInputStream gunzip = null;
		ByteArrayInputStream in = null;
		try {
			in = new ByteArrayInputStream(data);
			// Building the stream reads the GZIP header, so input that is not GZIP fails here and
			// null is returned; a null array fails one line earlier with the same result.
			gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[1024];
			// ByteArrayOutputStream :
			// 可变长度的字节数组。与多数stream类不同,不需要明确关闭()。
			o = new ByteArrayOutputStream();
			int n;
			while ((n = gunzip.read(buffer, 0, buffer.length)) != -1) {
				o.write(buffer, 0, n);
			}
			// 使用flush以保证将数据字节全部输出
			o.flush();
			output = o.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != o) {
				try {
					o.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != gunzip) {
				try {
					gunzip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return output;
	}
}

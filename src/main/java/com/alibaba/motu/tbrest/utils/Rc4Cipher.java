/*
 * Applies the RC4 stream cipher with a fixed built-in key. A 256-entry permutation is built from
 * the key, and a keystream generated from it is XORed over the data. XOR with the same keystream
 * undoes itself, so one routine serves both directions.
 */
package com.alibaba.motu.tbrest.utils;

/**
 * rc4加密算法代码
 *
 */
public class Rc4Cipher {

	private final static String rc4Seed = "RC4_KEY_PLACEHOLDER";

	/**
	 * rc4进行解密算法
	 * 
	 * @param data
	 *            要解密的原数据
	 * @return
	 */
	public static byte[] decrypt(byte[] data) {
		return rc4Crypt(data, rc4Seed);
	}

	/**
	 * rc4加密/解密算法
	 * 
	 * @param data
	 *            源数据（将操作后的数据写到此数组
	 * @param pwd
	 *            加密密钥
	 * @return
	 */
	private static byte[] rc4Crypt(byte[] data, String pwd) {
		if (null == data || null == pwd) {
			return null;
		}

		// A fresh state on every call restarts the keystream, so the result never depends on
		// earlier calls.
		Rc4State rc4State = createState(pwd);
		if (null == rc4State) {
			return null;
		}

		return process(data, rc4State);
	}

	private static class Rc4State {
		int posI, posJ;
		int[] sBox = new int[256];
	}

	private static Rc4State createState(String keyString) {
		if (null == keyString) {
			return null;
		}

		Rc4State ret = new Rc4State();

		// 初始化
		for (int i = 0; i < 256; i++) {
			ret.sBox[i] = i;
		}

		// 将原始密钥转换成数字
		ret.posI = ret.posJ = 0;
		int j = 0, count = 0;
		for (int i = 0; i < 256; i++) {
			try {
				// Each step adds the next key character's code, cycling through the key; an empty
				// key makes charAt throw, and null is returned.
				j = (j + (keyString.charAt(count) + ret.sBox[i])) % 256;
			} catch (Exception x) {
				return null;
			}
			int tmp = ret.sBox[i];
			ret.sBox[i] = ret.sBox[j];
			ret.sBox[j] = tmp;
			count++;
			count = count % keyString.length();
		}

		return ret;
	}

	private static byte[] process(byte[] data, Rc4State rc4State) {
		if (null == data || null == rc4State) {
			return null;
		}

		int posI = rc4State.posI; // 放在临时变量中
		int posJ = rc4State.posJ;

		// 循环加解密
		int tmp;

		// Each byte is XORed in place, so the caller's array is overwritten and is the one
		// returned.
		for (int i = 0; i < data.length; i++) {
			posI = ((posI + 1) % 256);
			posJ = ((posJ + rc4State.sBox[posI]) % 256);
			tmp = rc4State.sBox[posI];
			rc4State.sBox[posI] = rc4State.sBox[posJ];
			rc4State.sBox[posJ] = tmp;
			int t = ((rc4State.sBox[posI] + rc4State.sBox[posJ]) % 256);
			// 逐字节与密钥流异或，结果写回原数组
			data[i] = (byte) (rc4State.sBox[t] ^ data[i]);
		}

		// 将临时变量写回去
		rc4State.posI = posI;
		rc4State.posJ = posJ;

		return data;
	}
}
//end of file

/*
 * Rewrites image CDN URLs into a sized, quality-tagged form, and supplies the cache-key helpers an
 * image pool calls. decideUrl parses the suffix after the last underscore into width, height, a
 * two-letter cj tag and a quality tag. It scales plain sizes by display density, snaps them
 * through TaobaoImageUrlStrategy, then appends a quality tag, ".jpg" and optionally "_.webp".
 * decideStoragePath, toCacheIndex and hitCache compare width and height to reuse an already stored
 * variant. A strategy mode of 0 makes several methods return their input unchanged, and
 * getInstance returns null until newInstance has run once.
 */
package com.taobao.tao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taobao.tao.image.ImageInitBusinss;
import com.taobao.tao.image.Logger;
import com.taobao.tao.imagepool.IImageQualityStrategy;
import com.taobao.tao.util.ImageStrategyExtra.ImageUrlInfo;

/**
 * The shared instance lives in sInstance, but the constructor is public, so further independent
 * instances can also be built.
 */
@Deprecated
public class TBImageQuailtyStrategy implements IImageQualityStrategy {
	public static final int CDN_SIZE_100 = 100;
	public static final int CDN_SIZE_110 = 110;
	public static final int CDN_SIZE_120 = 120;
	public static final int CDN_SIZE_128 = 128;
	public static final int CDN_SIZE_160 = 160;
	public static final int CDN_SIZE_170 = 170;
	public static final int CDN_SIZE_200 = 200;
	public static final int CDN_SIZE_230 = 230;
	public static final int CDN_SIZE_24 = 24;
	public static final int CDN_SIZE_240 = 240;
	public static final int CDN_SIZE_250 = 250;
	public static final int CDN_SIZE_30 = 30;
	public static final int CDN_SIZE_310 = 310;
	public static final int CDN_SIZE_320 = 320;
	public static final int CDN_SIZE_40 = 40;
	public static final int CDN_SIZE_400 = 400;
	public static final int CDN_SIZE_430 = 430;
	public static final int CDN_SIZE_460 = 460;
	public static final int CDN_SIZE_48 = 48;
	public static final int CDN_SIZE_490 = 490;
	public static final int CDN_SIZE_60 = 60;
	public static final int CDN_SIZE_64 = 64;
	public static final int CDN_SIZE_640 = 640;
	public static final int CDN_SIZE_670 = 670;
	public static final int CDN_SIZE_70 = 70;
	public static final int CDN_SIZE_72 = 72;
	public static final int CDN_SIZE_80 = 80;
	public static final int CDN_SIZE_90 = 90;
	public static final int CDN_SIZE_N1 = -1;

	/**
	 * Log tag shared by every Logger call in this class.
	 */
	private static final String STRATEGY_TAG = "STRATEGY.ALL";

	private Context mContext = null;
	/**
	 * Read only by isHighResolution and isLowResolution, against thresholds 640 and 480.
	 */
	private int mScreenWidth;

	private static int WIFI_COEF = 2;
	private static int MUL_LOW_COEF = 3;
	private static int DIV_LOW_COEF = 4;
	private static int MUL_STD_COEF = 3;
	private static int DIV_STD_COEF = 2;

	private static TBImageQuailtyStrategy sInstance = null;
	/**
	 * Display density taken once in the constructor; decideUrl multiplies parsed sizes by it
	 * before snapping, so 200 at density 1.5 becomes 300.
	 */
	private float mDpi = 1.0f;
	private static float WIFY = 1.0f;
	private static float NOT_WIFY = 1.2f;

	/**
	 * Both defaults are replaced by constructor arguments; QUALITYHIGH is used only in mode 3 when
	 * the URL carries no quality tag of its own.
	 */
	private String QUALITYLOW = "q75";
	private String QUALITYHIGH = "q90";

	private boolean mWebpOn = true;

	/**
	 * Each entry is matched as a prefix of the lower-cased text after a dot; the constructor
	 * replaces this list with its comma-split argument.
	 */
	private String[] mSuffixs = new String[] { "jpg", "png", "gif", "jpeg", "webp" };

	/** 正则表达式：异常 case */
	private String mRegularExpression = null;
	/** 正则表达式：自定义策略 */
	private String mStrategyExpression = null;

	/**
	 * Mode 0 disables rewriting, mode 3 selects QUALITYHIGH, and any other value uses QUALITYLOW.
	 */
	private int mStrategyMode = 2;

	/**
	 * Only the first call's arguments take effect; later calls return the existing instance and
	 * ignore theirs.
	 */
	public static TBImageQuailtyStrategy newInstance(Context c, int screenWidth, String quality_low, String quality_high,
			String suffixs, String regular_expression, boolean webpon) {
		if (sInstance == null) {
			sInstance = new TBImageQuailtyStrategy(c, screenWidth, quality_low, quality_high, suffixs,
					regular_expression, webpon);
		}
		return sInstance;
	}

	public static TBImageQuailtyStrategy getInstance() {
		return sInstance;
	}

	/**
	 * suffixs must be non-null because it is split, and c must supply a WindowManager; density is
	 * read here once and not refreshed.
	 */
	public TBImageQuailtyStrategy(Context c, int screenWidth, String quality_low, String quality_high, String suffixs,
			String regular_expression, boolean webpon) {
		this.mContext = c;
		this.mScreenWidth = screenWidth;
		this.QUALITYLOW = quality_low;
		this.QUALITYHIGH = quality_high;
		this.mSuffixs = suffixs.split(",");
		this.mWebpOn = webpon;
		this.mRegularExpression = regular_expression;

		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);

		this.mDpi = metric.density;
	}

	@Override
	public void setStrategyMode(int mode) {
		mStrategyMode = mode;
	}

	@Override
	public int getStrategyMode() {
		return mStrategyMode;
	}

	public String getStrategyExpression() {
		return mStrategyExpression;
	}

	public void setStrategyExpression(String expression) {
		this.mStrategyExpression = expression;
	}

	public static int matchSize(int size) {
		return TaobaoImageUrlStrategy.getInstance().matchSize(size);
	}

	/**
	 * info.ext is appended directly after the height, with no separator added.
	 */
	final static String fullURL(ImageUrlInfo info) {
		String result = info.base + "_" + info.width + "x" + info.height;
		result = result + info.ext;
		return result;
	}

	/**
	 * 二分查找离des最近的一个值，如果higher为true则找比des大的那个，否则找小的那个
	 **/
	final static int binarySearch(int[] srcArray, int des, boolean higher) {
		int low = 0;
		int high = srcArray.length - 1;
		while (low <= high) {
			int middle = (low + high) / 2;
			if (des == srcArray[middle]) {
				return middle;
			} else if (des < srcArray[middle]) {
				high = middle - 1;
			} else {
				low = middle + 1;
			}
		}

		// After a miss, high points at the largest element below des, or is -1 when des is below
		// every element.
		int index = high;
		if (index < 0) {
			index = 0;
		} else if (higher) {
			if (des > srcArray[index] && index + 1 <= srcArray.length - 1) {
				index++;
			}
		} else if (des < srcArray[index] && index - 1 >= 0) {
			index--;
		}

		return index;
	}

	private boolean isInCDN(int k) {
		return TaobaoImageUrlStrategy.getInstance().isInCDN(k);
	}

	/**
	 * 解析CDN地址
	 */
	private ImageUrlInfo parseCDNImgUrlInfo(String urlString) {
		ImageUrlInfo result = null;

		if (urlString != null && ImageConstants.isTaboCDN(urlString)) {
			String base = parseBaseUrl(urlString);
			if (base != null) {
				result = new ImageUrlInfo();
				result.base = base;

				// 找到_
				int lastBar = urlString.lastIndexOf('_');
				if (lastBar > 0 && lastBar + 1 < urlString.length()) {
					int dot = urlString.lastIndexOf('.');
					if (dot > 0) {
						// When the last dot precedes the last underscore, the size suffix runs to
						// the end of the URL.
						if (dot <= lastBar) {
							dot = urlString.length();
						}

						char c = urlString.charAt(lastBar + 1);
						// Suffixes not starting with 1-9 or q/Q are ignored, leaving an info that
						// holds only the base.
						if ((c >= '1' && c <= '9') || c == 'q' || c == 'Q') {
							String imageinfo = urlString.substring(lastBar + 1, dot);

							String quality = null;
							String cj = null;
							int[] resolution = null;

							try {
								quality = parseQuality(imageinfo);
								cj = parseCJAttribute(imageinfo);
								resolution = parseResolution(imageinfo);
							} catch (RuntimeException e) {
								Logger.e(STRATEGY_TAG, e.getMessage());
								return result;
							}

							// A cj tag without a resolution is rejected: sizes and tags stay unset
							// and only a warning is logged.
							if (cj == null || resolution != null) {

								result.cj = cj;
								result.quality = quality;
								if (resolution != null) {
									result.width = resolution[0];
									result.height = resolution[1];
								}

								// The base is cut back to the text before the underscore only when
								// something was parsed and the underscore lies within the base.
								if ((cj != null || resolution != null || quality != null)
										&& lastBar <= result.base.length()) {
									result.base = urlString.substring(0, lastBar);
								}

								Logger.i(STRATEGY_TAG, "cdn image info : quality-%s cj-%s width-%d height-%d",
										result.quality, result.cj, result.width, result.height);
							} else {
								Logger.w(STRATEGY_TAG, "cdn image info err: lose resolution");
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns null unless imageinfo starts with 1-9. Width is the number before the first 'x'
	 * (else 'X'); height is the digit run after it, so "200x300xz" gives 200 and 300. A zero or
	 * unparsable side throws.
	 */
	private int[] parseResolution(String imageinfo) {
		char c = imageinfo.charAt(0);
		if (c >= '1' && c <= '9') {
			int[] resolution = new int[2];

			int x = imageinfo.indexOf('x');
			if (x <= 0) {
				x = imageinfo.indexOf('X');
			}
			if (x <= 0) {
				throw new RuntimeException("cdn image info err: resolution err");
			}

			String widthString = imageinfo.substring(0, x);
			try {
				resolution[0] = Integer.parseInt(widthString);
			} catch (NumberFormatException e) {
				throw new RuntimeException("cdn image info err: resolution err");
			}
			if (resolution[0] <= 0) {
				throw new RuntimeException("cdn image info err: resolution err");
			}

			int length = imageinfo.length();
			int index = x + 1;
			resolution[1] = 0;
			for (; index < length; ++index) {
				c = imageinfo.charAt(index);
				if (c >= '0' && c <= '9') {
					resolution[1] = resolution[1] * 10 + (c - '0');
				} else {
					break;
				}
			}
			if (resolution[1] == 0) {
				throw new RuntimeException("cdn image info err: resolution err");
			}

			return resolution;
		} else {
			return null;
		}
	}

	/**
	 * Looks for the last "xz", falling back to "xc", at a position after 0. It must end the text
	 * or be followed by q/Q, so "200x300xzq90" yields "xz" and "200x300xz5" throws.
	 */
	private String parseCJAttribute(String imageinfo) {
		int index = imageinfo.lastIndexOf("xz");
		if (index <= 0) {
			index = imageinfo.lastIndexOf("xc");
		}

		if (index <= 0) {
			return null;
		} else {
			if (index + 2 < imageinfo.length() && imageinfo.charAt(index + 2) != 'q'
					&& imageinfo.charAt(index + 2) != 'Q') {
				throw new RuntimeException("cdn image info err: CJ err");
			}
			return imageinfo.substring(index, index + 2);
		}
	}

	/**
	 * The last 'q' (else 'Q') must be followed only by digits up to the end: "200x300q90" returns
	 * "q90" with the letter included, while "q90x" throws.
	 */
	private String parseQuality(String imageinfo) {
		int index = imageinfo.lastIndexOf('q');
		if (index < 0) {
			index = imageinfo.lastIndexOf('Q');
		}

		if (index >= 0) {
			int nextIndex = index + 1;
			for (; nextIndex < imageinfo.length(); ++nextIndex) {
				if (!Character.isDigit(imageinfo.charAt(nextIndex))) {
					break;
				}
			}

			if (nextIndex != imageinfo.length()) {
				throw new RuntimeException("cdn image info err: quality err");
			}

			return imageinfo.substring(index);
		} else {
			return null;
		}
	}

	/**
	 * Scans each dot after the last slash until the text after it starts with a configured suffix,
	 * giving null if none does. The result is then cut at the first underscore after that dot.
	 */
	private String parseBaseUrl(String urlString) {
		String result = null;
		int extindex = urlString.lastIndexOf('/');
		while (true) {
			extindex = urlString.indexOf('.', extindex + 1);
			if (extindex <= 0) {
				break;
			}

			String ext = urlString.substring(extindex + 1).toLowerCase();
			int j = 0;
			for (; j < mSuffixs.length; ++j) {
				if (ext.startsWith(mSuffixs[j])) {
					break;
				}
			}

			if (j != mSuffixs.length) {
				result = urlString;
				break;
			}
		}

		if (result != null) {
			int suffixStart = urlString.indexOf('_', extindex);
			if (suffixStart >= 0)
				result = urlString.substring(0, suffixStart);
		}
		return result;
	}

	/**
	 * 根据规定配置解析url。
	 */
	@Override
	public String decideUrl(String url) {
		// Applies density scaling and size snapping.
		return 	decideUrl(url, false);
	} 
	
	/**
	 * Keeps the parsed width and height as they are.
	 */
	public String decideUrlWithoutDP(String url) {
		return 	decideUrl(url, true);
	}
	 
	/**
	 * Early exits come in order: mode 0, null, a full match of the exception regex, then non-CDN
	 * URLs. A URL ending in a match of mStrategyExpression returns with the first match of that
	 * expression removed.
	 */
	private String decideUrl(String url,boolean isdp) {
		if (mStrategyMode == 0) {
			return url;
		}

		if (url == null) {
			Logger.w(STRATEGY_TAG, "origin url is null");
			return url;
		}

		if (mRegularExpression != null && mRegularExpression.length() > 0 && url.matches(mRegularExpression)) {
			return url;
		}

		if (!TaobaoImageUrlStrategy.getInstance().isCdnImage(url)) {
			Logger.w(STRATEGY_TAG, "origin not cdn url:%s", url);
			return url;
		}
		
		// 自定义正则表达式处理。
		if (mStrategyExpression != null && mStrategyExpression.length() > 0
				&& url.matches(".*" + mStrategyExpression)) {
			return url.replaceFirst(mStrategyExpression, "");
		}

		// Parsing runs on the converged URL, and that converged form is what comes back when
		// parsing yields null.
		url = TaobaoImageUrlStrategy.getInstance().convergenceUrl(url);
		String result = url;

		ImageUrlInfo info = parseCDNImgUrlInfo(url);
		if (info != null) {
			// An off-list size is only logged; processing continues with it.
			if (info.width != 0 && !isInCDN(info.width)) {
				Logger.e(STRATEGY_TAG, "the url size is not a cdn size url:%s", url);
			}
			int w = info.width;
			int h = info.height;
			// When a cj tag is present, or for the WithoutDP path, sizes keep their parsed values.
			if(!isdp && info.cj == null) {//当dpi为1或者裁剪策略时，缩放策略和normal策略的缩放一样，不再缩放
				// Sides equal to 10000 or 0 are left unchanged. When the other side is 10000 or 0,
				// the taobaoCDN10000Width/Height variants replace taobaoCDNPatten. The height test
				// reads w after w has already been snapped.
				if (w != 10000 && w != 0) {
					if (h != 10000 && h != 0) {
						w = TaobaoImageUrlStrategy.getInstance().taobaoCDNPatten((int) (info.width * mDpi),true);
					} else {
						w = TaobaoImageUrlStrategy.getInstance().taobaoCDN10000Width((int) (info.width * mDpi),true);
					}
				}

				if (h != 10000 && h != 0) {
					if (w != 10000 && w != 0) {
						h = TaobaoImageUrlStrategy.getInstance().taobaoCDNPatten((int) (info.height * mDpi),true);
					}
					else{
						h = TaobaoImageUrlStrategy.getInstance().taobaoCDN10000Height((int) (info.height * mDpi),true);
					}
				} 
			}
			// If either side is 0, neither the size nor cj is written, giving for example base +
			// "_" + quality + ".jpg".
			String url_head = info.base + "_";
			if (w != 0 && h != 0) {
				url_head += (w + "x" + h);
				if (info.cj != null) {
					url_head += info.cj;
				}
			}

			// A quality tag parsed from the URL overrides the mode's choice.
			if(!TextUtils.isEmpty(info.quality)){
				result = url_head + info.quality + ".jpg";
			} else if(mStrategyMode == 3){
				result = url_head + this.QUALITYHIGH + ".jpg";
			} else {
				result = url_head + this.QUALITYLOW + ".jpg";
			}
			// 处理webp
			if (!result.contains(".png") && isSupportWebP() && mWebpOn) {
				result += "_.webp";
			}

			Logger.i(STRATEGY_TAG, "decideUrl ImageStrategy:%d, url:%s", info.width, result);
		}

		return result;
	}

	/**
	 * Reports false while ImageInitBusinss has no instance.
	 */
	private boolean isSupportWebP() {
		return ImageInitBusinss.getInstance() != null
				&& ImageInitBusinss.getInstance().getStrategySupport().isSupportWebP();
	}

	private boolean isHighResolution() {
		return mScreenWidth >= 640;
	}

	private boolean isLowResolution() {
		return mScreenWidth < 480;
	}

	/**
	 * Only the first connected or connecting network in getAllNetworkInfo order decides; the
	 * result is true only when its type name is WIFI.
	 */
	boolean IsWifiNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo[] info = connMgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i] != null) {
					final NetworkInfo.State state = info[i].getState();
					if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
						String typeName = info[i].getTypeName();
						return typeName.equalsIgnoreCase("WIFI") ? true : false;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 根据规定配置解析path。 默认满足
	 */
	@Override
	public String decideStoragePath(String path, String[] otherpaths) {
		// Among otherpaths, picks the one with the smallest parsed width at least the requested
		// width, with a later equal width replacing an earlier one. Example: request 200, others
		// 160, 400, 300 gives 300. Returns null when the requested base is empty, and path when
		// nothing qualifies.
		if (mStrategyMode == 0) {
			return path;
		}

		ImageUrlInfo oinfo = ImageStrategyExtra.parseImageUrl(path);
		if (oinfo == null) {
			return path;
		}

		if (TextUtils.isEmpty(oinfo.base)) {
			return null;
		}

		ImageUrlInfo result = null;
		String resultFile = "";
		if (otherpaths != null) {

			for (int i = 0; i < otherpaths.length; i++) {
				String pathString = otherpaths[i];
				ImageUrlInfo info = parseCDNImgUrlInfo(pathString);
				if (info != null && info.width >= oinfo.width) {
					if (result == null || result.width >= info.width) {
						result = info;
						resultFile = pathString;
					}
				}
			}
			if (result != null) {
				return resultFile;
			}
		}

		return path;
	}

	@Override
	public String getBaseUrl(String url) {
		// Returns the parsed base, or the URL itself when it cannot be parsed.
		if(mStrategyMode == 0) {
			return url;
		}
		ImageUrlInfo info = ImageStrategyExtra.parseImageUrl(url);
		return info != null ? info.base : url;
	}
	/**
	 * 根据url转为缓存的文件名。如果异常，需要对其变换
	 * */
	@Override
	public String onURLtoCacheFileName(String url) {
		// Uses the text after the last slash, which is empty for a trailing slash. A name
		// containing '?' becomes "a" plus signutf8 of that name. A URL with no slash is returned
		// whole, even if it contains '?'.
		int forwardSlash = url.lastIndexOf('/');
		String page = url;

		if (forwardSlash != -1 && forwardSlash < url.length()) {
			page = new String(url.substring(++forwardSlash));
			if (containBadFileNmae(page)) {
				Logger.i(STRATEGY_TAG, "onURLtoCacheFileName res:%s", page);
				page = "a" + ImageStrategyExtra.signutf8(page);
			}
		}
		return page;
	}

	boolean containBadFileNmae(String url) {
		return url.indexOf('?') != -1;
	}

	@Override
	public ImageIndex toCacheIndex(String url) {
		// The identifier is the cache file name of the base plus ext.
		ImageUrlInfo info = ImageStrategyExtra.parseImageUrl(url);
		if (info == null) {
			return null;
		}

		ImageIndex ii = new ImageIndex();
		ii.mIdentificacion = onURLtoCacheFileName(info.base);
		if (info.ext != null) {
			ii.mIdentificacion += info.ext;
		}

		// Packs width into the high 16 bits and height into the low 16, so 200x300 gives 13107500;
		// both sides must fit in 16 bits.
		ii.mImageInfo = (info.width << 16) | (info.height & 0xffff);
		return ii;
	}

	@Override
	public ImageIndex hitCache(String firstCompress,int orgImageInfo,int[] identifyImageInfos) {
		if (mStrategyMode == 0) {
			ImageIndex result = new ImageIndex();
			result.mIdentificacion = firstCompress;
			result.mImageInfo = orgImageInfo;
			return result;
		}

		ImageIndex result = new ImageIndex();
		result.mIdentificacion = firstCompress;

		int orgWidth = (orgImageInfo & 0xffff0000) >> 16;
		int orgHeight = (orgImageInfo & 0xffff);

		int value = 0;
		if (identifyImageInfos != null && orgImageInfo != 0) {
			for (int i = 0; i < identifyImageInfos.length; ++i) {
				int storedWidth = (identifyImageInfos[i] & 0xffff0000) >> 16;
				int storedHeight = identifyImageInfos[i] & 0xffff;

				if (storedWidth >= orgWidth && storedHeight >= orgHeight) {
					value = identifyImageInfos[i];
					break;
				}
			}
			result.mImageInfo = value;
		} else {
			result.mImageInfo = orgImageInfo;
		}

		return result;
	}

}

package android.taobao.windvane.buffer;

import java.util.concurrent.ExecutorService;

/**
 * Buffer管理器
 *
 */
public class BufferManager {

	/**
	 * 私有对象
	 */
	private static BufferManager instance = null;
	
	/**
	 * 共享内存
	 */
	private Buffer buffer = null;

	/**
	 * 声明一个线程池
	 */
	private static ExecutorService executor = null;
	
	/**
	 * buffer大小(字节数)
	 */
	public static int bufferSize = 4096;
	
	
	/**
	 * 获得BufferManager单例
	 * @return {@link BufferManager}
	 */
	public static BufferManager getInstance() {
		if (instance == null) {
			instance = new BufferManager();
		}
		return instance;
	}
	
	
	/**
	 * Buffer
	 *
	 */
	public static class Buffer
	{
		
		
		/** buffer数据 **/
		public byte[] data = null;

		/** buffer是否使用中 **/
		private boolean inUse = false;
	
		
		/**
		 * 构造函数
		 */
		Buffer() {
			// bufferSize is read here, so changing it only affects buffers created later.
			data = new byte[bufferSize];
		}
		
		/**
		 * 设置该Buffer是否正在被使用
		 * @param inUse
		 */
		public void setInUse(boolean inUse) {
			this.inUse = inUse;
		}
	}
	
	
	
	/**
	 * 获得Buffer对象
	 * @return {@link Buffer}
	 */
	public Buffer getBuffer() {
		// Every caller shares this one buffer until release. After release, a new buffer of the
		// current bufferSize is allocated.
		if (buffer == null) {
			buffer = new Buffer();
		}
		return buffer;
	}
	
	public void release() {
		if (buffer != null) {
			// Callers still holding this Buffer will find data null.
			buffer.data = null;
			buffer.inUse = false;
			buffer = null;
		}
	}
}

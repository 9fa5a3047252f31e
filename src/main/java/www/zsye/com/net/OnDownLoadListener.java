package www.zsye.com.net;

/**
 * 下载文件的回调函数
 */
public interface OnDownLoadListener
{
	// 下载开始
	public void onStart();

	// 下载进度
	public void onProgress();

	// 结束下载
	public void onComplete();

}

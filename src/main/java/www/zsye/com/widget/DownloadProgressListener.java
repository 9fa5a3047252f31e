/*
 * Callback interface that reports a download's size as an int.
 */
package www.zsye.com.widget;

public interface DownloadProgressListener
{
  public abstract void onDownloadSize(int size);
}

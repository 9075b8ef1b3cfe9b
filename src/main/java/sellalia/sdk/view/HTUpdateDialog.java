/*
 * Non-cancelable dialog that starts downloading an update file from a URL as soon as it is built,
 * shows progress and sizes, and installs the file through HTUtil.installApk when done. The
 * constructor inflates the layout, wires the contact and exit buttons, then calls download.
 * download checks for a file already at the SDK's update path: if its length equals the server's
 * content length, the dialog closes and installs; otherwise continueDownload resumes from the
 * local length. continueDownloadCall is shared with the exit button so that a second exit tap can
 * cancel the transfer.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import sellalia.http.HttpManager;
import sellalia.http.callback.DownloadCallBack;
import sellalia.http.callback.DownloadSizeCallBack;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class HTUpdateDialog extends HTBaseDialog {

	private Activity mContext;
	private String mUrl;
	private ProgressBar ht_up_progress;
	private TextView ht_up_zise_downTV;
	private TextView ht_up_downTV;
	private boolean firstExit = false;
	private HTContactDialog htPayContactDialog;
	private Call continueDownloadCall;
 

	/**
	 * 创建时即开始下载更新文件
	 * 
	 * @param newVerCode 未使用
	 */
	public HTUpdateDialog(Activity context, String url, String newVerCode) {
		super(context, android.R.style.Theme_Dialog);
		// A null context or empty URL returns before any view is set up or any download starts,
		// leaving mContext and mUrl unset.
		if (context == null || TextUtils.isEmpty(url))
			return;
		this.mContext = context;
		this.mUrl = url;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		Window window = this.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		View view = LayoutInflater.from(this.mContext).inflate(HTUtil.findId(mContext, "ht_update_dialog", "layout"), null);
		this.setContentView(view);
		ht_up_progress = (ProgressBar) view.findViewById(HTUtil.findId(mContext, "ht_up_progress", "id"));
		ht_up_downTV = (TextView) view.findViewById(HTUtil.findId(mContext, "ht_up_downTV", "id"));
		ht_up_zise_downTV = (TextView) view.findViewById(HTUtil.findId(mContext, "ht_up_zise_downTV", "id"));

		view.findViewById(HTUtil.findId(mContext, "ht_contact_tv", "id")). setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (htPayContactDialog == null) {
                            htPayContactDialog = new HTContactDialog(mContext);
                        }
                        htPayContactDialog.show();
                    }
                });
		
		
		view.findViewById(HTUtil.findId(mContext, "ht_update_exit", "id")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//第二次点击才取消下载并关闭，第一次只提示
						if (firstExit) {
							try {
								if (continueDownloadCall != null) {
									continueDownloadCall.cancel();
								}
							} catch (Exception e) {
								HTLog.e("取消游戏更新下载异常");
							}
							dismiss();
						} else {
							Toast.makeText(mContext, "取消更新将无法进入游戏，不再考虑下吗", Toast.LENGTH_LONG).show();
							firstExit = true;
						}
					}

				});

		// 开始下载
		download();
	}

	/*
	 * 开始下载
	 */
	public void download() {
		SDKInfo info = THTManager.getInstance().getSDKInfo();
		final File file = new File(info.getUpdateFilePath());
		// Stays null when no local file exists, so continueDownload is given no start offset.
		String downloadLength = null;
		// 文件存在就先获取服务器上的文件大小
		if (file.exists()) {
			HttpManager.getInstance().getDownloadContentLength(mUrl, new DownloadSizeCallBack() {
						@Override
						public void onContentLength(long contentLength, boolean canDownload) {
							// 如果大小一样就关闭对话框并安装
							// 如果不一样就从已下载的大小位置上继续下载
							if (file.length() == contentLength) {
								dismiss();
								HTUtil.installApk(mContext);
							} else {
								// Example: a local file of 400000 bytes against a server length of
								// 1000000 passes "400000" as the download size to resume from.
								continueDownload(String.valueOf(file.length()));
							}
						}
					});
		} else {
			// 文件不存在就重新下载
			continueDownload(downloadLength);
			HTLog.e("没有下载过文件");
		}

	}

	private void continueDownload(String downloadSize) {
		continueDownloadCall = HttpManager.getInstance().continueDownload(mUrl, THTManager.getInstance().getSDKInfo().getUpdateFileName(), downloadSize,
				new DownloadCallBack() {
					@Override
					public void onProgress(int progress, long newBytesRead, long size) {
						ht_up_progress.setProgress(progress);
						ht_up_downTV.setText(getPrintSize(newBytesRead));
						ht_up_zise_downTV.setText(getPrintSize(size));
					}

					@Override
					public void onResponse(Call call, Response response, boolean downloadResult) {
						// The dialog closes on every response; the toast and install are skipped
						// when the call was canceled from the exit button.
						dismiss();
						if (!continueDownloadCall.isCanceled()) {
							Toast.makeText(mContext, downloadResult ? "下载完成" : "下载失败", Toast.LENGTH_SHORT).show();
							if (downloadResult)
								HTUtil.installApk(mContext);
						}
					}
				});
	}

	/**
	 * Formats a byte count using 1024 as the step. Below 1024 it shows plain bytes, below 1 MB
	 * whole kilobytes (truncated), and MB or GB with two truncated decimals. Example: 1536 gives
	 * "1KB". 1572864 is 1536 KB with rest 512, so 512*100/1024 = 50 and the result is "1.50MB". A
	 * rest of 50 KB gives 4 hundredths, padded to "1.04MB".
	 */
	public static String getPrintSize(long size) {
		String returnStr = "";
		//如果 < 1KB
		if (size < 1024) {
			returnStr = returnStr + String.valueOf(size) + "B";
		} else {
			//判断是否 < 1MB
			size = size / 1024;
			if (size < 1024) {
				returnStr = returnStr + String.valueOf(size) + "KB";
			} else {
				//判断是否小于1GB
				long rest = size % 1024;
				size = size / 1024;
				if (size < 1024) {
					returnStr = returnStr + String.valueOf(size) + "." + (rest * 100 / 1024 % 100 < 10 ? "0" : "") + String.valueOf(rest * 100 / 1024 % 100) + "MB";
				} else {
					// The GB value uses only whole megabytes, dropping the kilobyte remainder:
					// 1536 MB gives 153600/1024 = 150 hundredths, so "1.50GB".
					long hundredths = (size * 100) / 1024;
					returnStr = returnStr + String.valueOf(hundredths / 100) + "." + (hundredths % 100 < 10 ? "0" : "") + String.valueOf(hundredths % 100) + "GB";
				}
			}
		}
		return returnStr;
	}
}

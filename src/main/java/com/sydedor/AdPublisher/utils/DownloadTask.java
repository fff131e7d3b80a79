/*
 * Downloads an APK from the URL given to execute into the app's external Downloads folder, naming
 * the file after the package. While the length is known it reports percentages, and when done it
 * opens the system installer on the file. Progress and failures go to an optional handler as codes
 * 4 and 2; without one, a failure shows a toast. A non-200 status or any exception yields no file.
 */
package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载应用安装包，完成后启动安装<br>
 * 有Handler时，进度以what=4(arg1为百分比，obj为包名)、失败以what=2(obj为提示文字)发给它
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {

	private final Context context;
	private final String packageName;
	private String errorMessage = "下载失败，请重新下载";
	private Handler handler;

	public DownloadTask(Context context, String url, String packageName,
			String name) {
		// The application context keeps the task from holding an activity during the download, and
		// it is also what starts the installer later.
		this.context = context.getApplicationContext();
		this.packageName = packageName;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected File doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// -1 when the server sends no length, which turns off progress updates.
			long length = conn.getContentLength();
			File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
					packageName + ".apk");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				if (length > 0) {
					// e.g. 4096 of 16384 bytes gives 25; done is a long, so done * 100 does not
					// overflow for large files.
					publishProgress((int) (done * 100 / length));
				}
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (handler != null) {
			// arg1 carries the percent and obj the package name, which is what the wall's handler
			// reads for code 4.
			handler.obtainMessage(4, values[0], 0, packageName).sendToTarget();
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			if (handler != null) {
				handler.obtainMessage(2, errorMessage).sendToTarget();
			} else {
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because the activity is started from an application context rather
		// than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

/*
 * Reports SDK startup to the server in the background. The outcome is only logged, and nothing
 * else here reacts to it.
 */
package com.sydedor.AdPublisher;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 向服务器报告SDK启动
 */
class InitTask extends AsyncTask<Void, Void, String> {

	final AppConnect owner;

	InitTask(AppConnect owner) {
		this.owner = owner;
	}

	@Override
	protected String doInBackground(Void... params) {
		return owner.requestServer("Connect", "");
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("InitTask", "Connect " + (owner.parseSuccess(result) ? "ok" : "failed"));
	}
}

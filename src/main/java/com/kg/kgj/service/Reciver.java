/*
 * Handles any broadcast it is registered for by logging a line, then rerunning the
 * saved-credential member login through GetMember with the receiving context.
 */
package com.kg.kgj.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kg.kgj.tool.GetMember;

public class Reciver extends BroadcastReceiver {
	private GetMember getMember;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("tag", "我运行了");
		getMember=new GetMember();
		getMember.GetMember(context);
	}
}

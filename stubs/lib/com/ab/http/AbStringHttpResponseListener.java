// Stand-in for AndBase's com.ab.http.AbStringHttpResponseListener: the callbacks AbHttpUtil.post calls, in order.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public abstract void onStart();

	public abstract void onSuccess(int statusCode, String content);

	public abstract void onFailure(int statusCode, String content, Throwable error);

	public abstract void onFinish();
}

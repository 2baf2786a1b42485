// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal is not served by the registry):
// what FinalHttp reports on the main thread; onLoading comes at most once per rate milliseconds
// while progress is on (the default: on, every 1000 ms) and once more when the transfer ends.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	private boolean progress = true;
	private int rate = 1000;

	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

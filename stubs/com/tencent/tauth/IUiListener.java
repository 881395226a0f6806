// Stand-in for Tencent's open SDK (not served by any registry; QQ is another app).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);
}

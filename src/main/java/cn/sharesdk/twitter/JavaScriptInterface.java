/*
 * Receives page HTML, pulls a seven-digit PIN out of it, passes the PIN to g.a().b and turns the
 * returned string into a Bundle for the AuthorizeListener.
 */
package cn.sharesdk.twitter;

import android.os.Bundle;

import cn.sharesdk.framework.AuthorizeListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 从页面HTML中提取7位PIN码并完成授权 */
public class JavaScriptInterface {
	
	private a page;
	private AuthorizeListener listener;
	
	public JavaScriptInterface(a page, AuthorizeListener listener) {
		this.page = page;
		this.listener = listener;
	}
	
	public void getHTML(String html) {
		// When page.a() is true, the HTML is not parsed and only an error is reported.
		if(page.a()) {
			if (listener != null) {
				listener.onError(new Throwable("error receive"));
			}
			page.dismiss();
		} else {
			Pattern pattern = Pattern.compile("[0-9]{7}</");
			Matcher matcher = pattern.matcher(html);
			// If no PIN is found, no callback fires and the page stays open.
			if(matcher.find()) {
				page.dismiss();
				String couldBe = matcher.group(0);
				// Drops the trailing "</"; e.g. "<p>1234567</p>" matches "1234567</" and yields
				// "1234567".
				String pin = couldBe.substring(0, couldBe.length() - 2);
				if (pin != null && pin.length() > 0) {
					String str = g.a().b(pin);
					if (str != null && str.length() > 0) {
						String[] res = str.split("&");
						Bundle bundle = new Bundle();
						for (String r : res){
							if (r != null) {
								// Pairs without "=" are skipped, and for "a=b=c" only "b" is kept
								// as the value.
								String[] kv = r.split("=");
								if (kv.length >= 2) {
									bundle.putString(kv[0], kv[1]);
								}
							}
						}
						if (bundle == null || bundle.size() <= 0) {
							if (listener != null) {
								listener.onError(new Throwable());
							}
						} else {
							if (listener != null) {
								listener.onComplete(bundle);
							}
						}
					} else {
						if (listener != null) {
							listener.onError(new Throwable());
						}
					}
				} else {
					if (listener != null) {
						listener.onError(new Throwable());
					}
				}
			}
		}
	}
}

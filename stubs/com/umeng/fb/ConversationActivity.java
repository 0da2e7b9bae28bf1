// Stand-in for the Umeng feedback SDK's conversation screen: shows its layout, looked up by name as the SDK does with its resources.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("umeng_fb_activity_conversation", "layout", getPackageName()));
	}
}

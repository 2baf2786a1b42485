// Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage: one push message.
// display_type "custom" is a custom message (text in custom), else a notification (title, text);
// after_open "go_custom" makes a click on it a custom action, else the click opens the app.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
	public String display_type;
	public String after_open;
	public String title;
	public String text;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();
}

// Stand-in for the Umeng analytics SDK's com.umeng.analytics.AnalyticsConfig: the channel is only
// reported with analytics, which are dropped here.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void setChannel(String channel) {
	}
}

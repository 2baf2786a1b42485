// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SocializeEntity: the share service's
// entity, handed to share listeners with each result.
package com.umeng.socialize.bean;

public class SocializeEntity {
}

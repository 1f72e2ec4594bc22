/*
 * Stand-in for a Umeng feedback reply from the developer (the service is not rebuilt).
 */
package com.umeng.fb.model;

public class DevReply extends Reply {
}

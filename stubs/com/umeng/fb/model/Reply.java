/*
 * Stand-in for a Umeng feedback reply (the service is not rebuilt; see Conversation).
 */
package com.umeng.fb.model;

public class Reply {
}

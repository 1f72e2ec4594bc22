/*
 * Stand-in for Umeng's update answer (the service is not rebuilt; see UmengUpdateAgent).
 */
package com.umeng.update;

public class UpdateResponse {
}

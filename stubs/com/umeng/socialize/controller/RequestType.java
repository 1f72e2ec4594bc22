/*
 * Stand-in for Umeng's share request types (the share service is not rebuilt).
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}

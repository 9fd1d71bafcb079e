/*
 * Holds one Apache CookieStore in a static field that any code can reassign.
 */
package com.briratec.acg.util;

import org.apache.http.client.CookieStore;

/**
 * 全局的 cookie 存储，注销时置空
 */
public class MyCookieStore {

    public static CookieStore cookieStore;
}

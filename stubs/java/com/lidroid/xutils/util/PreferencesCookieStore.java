// Stand-in for xUtils 2 (no registry serves it): an HttpClient cookie store kept in
// SharedPreferences, so the cookies outlive the process.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the cookies in memory under "name@domain" keys and copies them all into a private
 * SharedPreferences file on each add and on each clearExpired that removes one. A new store on the
 * same context therefore reads back the cookies saved before. Each cookie is saved as Base64 of a
 * serialized BasicClientCookie, and one that does not decode is dropped on load.
 */
public class PreferencesCookieStore implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";
    private static final String NAMES = "names";
    private static final String PREFIX = "cookie_";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String names = prefs.getString(NAMES, "");
        for (String name : TextUtils.split(names, ",")) {
            Cookie cookie = decode(prefs.getString(PREFIX + name, null));
            if (cookie != null) {
                cookies.put(name, cookie);
            }
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        String name = cookie.getName() + "@" + cookie.getDomain();
        if (cookie.isExpired(new Date())) {
            cookies.remove(name);
        } else {
            cookies.put(name, cookie);
        }
        save();
    }

    @Override
    public List<Cookie> getCookies() {
        return new ArrayList<Cookie>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean cleared = false;
        for (Iterator<Cookie> it = cookies.values().iterator(); it.hasNext(); ) {
            if (it.next().isExpired(date)) {
                it.remove();
                cleared = true;
            }
        }
        if (cleared) {
            save();
        }
        return cleared;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        prefs.edit().clear().commit();
    }

    private void save() {
        SharedPreferences.Editor editor = prefs.edit().clear();
        editor.putString(NAMES, TextUtils.join(",", cookies.keySet()));
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            editor.putString(PREFIX + entry.getKey(), encode(entry.getValue()));
        }
        editor.commit();
    }

    private static String encode(Cookie cookie) {
        BasicClientCookie copy;
        if (cookie instanceof BasicClientCookie) {
            copy = (BasicClientCookie) cookie;
        } else {
            copy = new BasicClientCookie(cookie.getName(), cookie.getValue());
            copy.setDomain(cookie.getDomain());
            copy.setPath(cookie.getPath());
            copy.setExpiryDate(cookie.getExpiryDate());
            copy.setSecure(cookie.isSecure());
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(copy);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cookie decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return (Cookie) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Answers the cloud-config library's parameter queries: the version code and channel from
 * NativeUtil, a lower-case language_country tag, and a fixed package string.
 */
package com.ixvotec.cloud;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CloudParamsProvider implements com.ijinshan.cloudconfig.a.a_2 {

	@Override
	public String a() {
		return NativeUtil.getVersionCode();
	}

	@Override
	public String b() {
		return NativeUtil.getChannel();
	}

	@Override
	public String c() {
		// With nothing saved, the defaults give "zh_cn".
		String language = SharedPrefs.getString(
				"key_language_selected", "zh");
		String country = SharedPrefs.getString(
				"key_country_selected", "CN");
		// 首选项里还没保存当前语言和国家代码，所以就直接获取
		if (TextUtils.isEmpty(language)) {
			Locale locale = getLocale(GameApp.appContext);
			// Only the language is narrowed to the supported list; the country comes straight from
			// the locale.
			language = getSupportedLanguage(locale);
			country = locale.getCountry();
		}
		return language.toLowerCase() + "_" + country.toLowerCase();
	}

	@Override
	public String d() {
		return "com.ixvotec.tiles2_cn";
	}
	
	private Locale getLocale(Context context) {
		Resources resources = context.getResources();
		Locale locale = null;
		if (resources != null) {
			Configuration config = resources.getConfiguration();
			if (config != null) {
				locale = config.locale;
			}
		}
		// Falls back to the JVM default locale when the resources or the configuration give none.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale;
	}

	private String getSupportedLanguage(Locale locale) {
		List<String> languages = Arrays.asList("en", "zh", "tw", "ar", "de",
				"fr", "pt", "es", "ko", "ja", "ru", "it");
		String language = locale.getLanguage();
		// Unlisted languages become "en"; for example, a Dutch locale "nl" with country "NL" makes
		// c() return "en_nl".
		if (!languages.contains(language.toLowerCase())) {
			language = "en";
		}
		return language;
	}
}

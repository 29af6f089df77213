package com.ironsource.adqualitysdk.sdk.events;

import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONObject;

public abstract class ConfigurableUrl {
    public final String host;
    public final String path;
    public final String scheme;
    public final String fragment;
    public boolean prefixEnabled;

    public ConfigurableUrl(String scheme, String host, String path, String fragment) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.fragment = fragment;
        this.prefixEnabled = true;
    }

    public final String getConfiguredPrefix() {
        String basePrefix = StringFog.decrypt("lEy21IPbSDHJ\n", "5inbu/e+LFM=\n");
        ConfigProvider provider = (ConfigProvider) SdkComponents.getConfigProvider();
        JSONObject data;
        synchronized (provider) {
            data = provider.data;
        }
        String nameUPT = data.optString(provider.prefixKey);
        if (prefixEnabled && !TextUtils.isEmpty(nameUPT)) {
            basePrefix = basePrefix + QUERY_START + nameUPT + StringFog.decrypt("pQ==\n", "ijtsDgdESoU=\n");
        }
        return basePrefix;
    }

    public String buildUrl() {
        return getConfiguredPrefix() + scheme + StringFog.decrypt("zQ==\n", "4sq/oTqLVd0=\n") + host + StringFog.decrypt("ug==\n", "lGSwgR/eWqs=\n") + PARAM_SEPARATOR + StringFog.decrypt("YQ==\n", "TwTHSQXzABc=\n") + path + StringFog.decrypt("CQ==\n", "Jy/zzd22S7w=\n") + fragment;
    }

    public final String buildUrlWithSuffix(String suffix) {
        return getConfiguredPrefix() + scheme + StringFog.decrypt("mA==\n", "twnZg9U9u8A=\n") + PARAM_SEPARATOR + StringFog.decrypt("rw==\n", "gMjs6W4Y8IQ=\n") + suffix + StringFog.decrypt("Cw==\n", "JA7Hut9jGe4=\n") + host + StringFog.decrypt("8A==\n", "3ox4KBEB7xY=\n") + PARAM_SEPARATOR + StringFog.decrypt("jw==\n", "odYElk5qAd4=\n") + path + StringFog.decrypt("+g==\n", "1DCVC2Pn6yY=\n") + fragment;
    }

    public static final String QUERY_START = StringFog.decrypt("PmtWfA==\n", "WwUgUw9nWH8=\n");
    public static final String PARAM_SEPARATOR = StringFog.decrypt("k7YJ\n", "8thtiZWNPFo=\n");
}

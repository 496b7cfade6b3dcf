package com.zennomex.hrms.base;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.Whitelist;
import org.xmlpull.v1.XmlPullParser;

/**
 * Applies the allow-navigation entries of res/xml/config.xml: a page may navigate to, and load
 * resources from, a URL that matches one. Cordova's core reads no such entry and allows only
 * file:// by itself; URLs matching no entry are left to that default.
 */
public class NavigationWhitelistPlugin extends CordovaPlugin {
    private final Whitelist allowNavigations = new Whitelist();

    @Override
    protected void pluginInitialize() {
        new ConfigXmlParser() {
            @Override
            public void handleStartTag(XmlPullParser xml) {
                if ("allow-navigation".equals(xml.getName())) {
                    String href = xml.getAttributeValue(null, "href");
                    if (href != null) {
                        allowNavigations.addWhiteListEntry(href, false);
                    }
                }
            }

            @Override
            public void handleEndTag(XmlPullParser xml) {
            }
        }.parse(cordova.getActivity());
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        return allowNavigations.isUrlWhiteListed(url) ? Boolean.TRUE : null;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return shouldAllowNavigation(url);
    }
}

/*
 * Pins down APTCaseFormat conversions between the underscore, camel and hyphen forms. Words are
 * split at underscores or at capitals and joined again in the target's casing. An empty string
 * stays empty and null gives null rather than an exception.
 */
package com.melvonix.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class APTCaseFormatTest {

    @Test
    public void convertsBetweenUnderscoreAndCamelCase() {
        assertEquals("webLinkUrls", APTCaseFormat.LOWER_UNDERSCORE.to(APTCaseFormat.LOWER_CAMEL, "web_link_urls"));
        // A single word without separators passes through unchanged.
        assertEquals("title", APTCaseFormat.LOWER_UNDERSCORE.to(APTCaseFormat.LOWER_CAMEL, "title"));
        // Camel to camel only changes the case of the first letter.
        assertEquals("WebLinkUrls", APTCaseFormat.LOWER_CAMEL.to(APTCaseFormat.UPPER_CAMEL, "webLinkUrls"));
        assertEquals("web_link_urls", APTCaseFormat.LOWER_CAMEL.to(APTCaseFormat.LOWER_UNDERSCORE, "webLinkUrls"));
        assertEquals("WEB_LINK_URLS", APTCaseFormat.UPPER_CAMEL.to(APTCaseFormat.UPPER_UNDERSCORE, "WebLinkUrls"));
        assertEquals("", APTCaseFormat.LOWER_UNDERSCORE.to(APTCaseFormat.LOWER_CAMEL, ""));
        assertNull(APTCaseFormat.LOWER_UNDERSCORE.to(APTCaseFormat.LOWER_CAMEL, null));
    }

    @Test
    public void convertsUpperUnderscoreAndToLowerHyphen() {
        // Upper-underscore input is lowered word by word, so the target form alone decides each
        // letter's case.
        assertEquals("web_link_urls", APTCaseFormat.UPPER_UNDERSCORE.to(APTCaseFormat.LOWER_UNDERSCORE, "WEB_LINK_URLS"));
        assertEquals("webLinkUrls", APTCaseFormat.UPPER_UNDERSCORE.to(APTCaseFormat.LOWER_CAMEL, "WEB_LINK_URLS"));
        assertEquals("WebLinkUrls", APTCaseFormat.UPPER_UNDERSCORE.to(APTCaseFormat.UPPER_CAMEL, "WEB_LINK_URLS"));
        assertEquals("web-link-urls", APTCaseFormat.LOWER_UNDERSCORE.to(APTCaseFormat.LOWER_HYPHEN, "web_link_urls"));
        assertEquals("web-link-urls", APTCaseFormat.LOWER_CAMEL.to(APTCaseFormat.LOWER_HYPHEN, "webLinkUrls"));
    }
}

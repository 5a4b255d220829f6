package com.lorsatec.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlTagReplaceTest {

    @Test
    public void wifiPasswordIsEscapedForTheXmlSetting() {
        assertEquals("a&amp;b&lt;c&gt;d&quot;e&apos;f", XmlTagReplace.replaceAll("a&b<c>d\"e'f"));
        assertEquals("plain123", XmlTagReplace.replaceAll("plain123"));
        assertNull(XmlTagReplace.replaceAll(null));
    }
}

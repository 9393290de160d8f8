/*
 * Checks JsonCodec decoding into AdCocoaDetail. JSON keys map to fields by their snake-case names,
 * absent keys keep the fields' defaults, a filePath key is not taken, and a value of the wrong
 * type raises ParseException.
 */
package com.selmetia.sdk.ad.custom.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selmetia.sdk.ad.custom.AdCocoaDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonCodecTest {

    @Test
    public void decodesAdByItsKeysAndKeepsDefaultsOfAbsentOnes() throws Exception {
        AdCocoaDetail ad = JsonCodec.decode("{\"task_id\": \"t1\", \"ad_billing_mode\": 2,"
                + " \"pic_url_square\": \"http://h/p.png\", \"filePath\": \"/x.apk\"}", AdCocoaDetail.class);
        assertEquals("t1", ad.taskId);
        assertEquals(Integer.valueOf(2), ad.adBillingMode);
        assertEquals("http://h/p.png", ad.pictureUrlSquare);
        // The duration and action type are absent from the input, so their defaults of 30 and 1
        // remain.
        assertEquals(Integer.valueOf(30), ad.effectiveAdDuration);
        assertEquals(Integer.valueOf(1), ad.actionType);
        // filePath is present in the JSON but still decodes as null.
        assertNull(ad.filePath);
    }

    @Test(expected = ParseException.class)
    public void malformedJsonThrowsParseException() throws Exception {
        // A string where the field holds an Integer must fail decoding.
        JsonCodec.decode("{\"ad_billing_mode\": \"two\"}", AdCocoaDetail.class);
    }
}

/*
 * Checks that HttpDataUtil.decrypt reads back the JSON that encrypt made from a map. The result
 * must hold the map's fields plus PrivateKey, a 32-character NonceStr, TimeStamp and a Signature
 * that getSign rebuilds from that nonce and timestamp.
 */
package com.vector.update_app.utils;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vector.update_app.UpdateModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpDataUtilTest {

    @Test
    public void decryptReadsBackWhatEncryptMadeWithItsSignature() throws Exception {
        // The static values are set before encrypting, and PrivateKey in the result echoes the one
        // set here.
        UpdateModule.iv = "fedcba9876543210";
        UpdateModule.PublicKey = "0123456789abcdef";
        UpdateModule.PrivateKey = "private";
        HashMap<String, String> map = new HashMap<>();
        map.put("RunTime", "android");

        JSONObject data = JSON.parseObject(HttpDataUtil.decrypt(HttpDataUtil.encrypt(map)));

        assertEquals("android", data.getString("RunTime"));
        assertEquals("private", data.getString("PrivateKey"));
        assertEquals(32, data.getString("NonceStr").length());
        // Recomputing the signature from the decrypted nonce and timestamp must give the same
        // value.
        assertEquals(HttpDataUtil.getSign(data.getString("NonceStr"), data.getString("TimeStamp")), data.getString("Signature"));
    }
}

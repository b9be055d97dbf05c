/*
 * Encrypts, decrypts and signs update-request data using key material that UpdateModule stores
 * statically during init. Both directions use AES/CBC/PKCS5Padding. The key is the UTF-8 bytes of
 * UpdateModule.PublicKey and the IV is the UTF-8 bytes of UpdateModule.iv, with the ciphertext
 * carried as hex text. getAes merges the caller's fields with the PrivateKey, a random nonce, a
 * millisecond timestamp and an uppercase SHA-1 signature. It then serializes the result as JSON,
 * encrypts it and hex-encodes it. decrypt(String) reverses the hex and AES steps for server
 * responses.
 */
package com.vector.update_app.utils;

import com.vector.update_app.UpdateModule;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HttpDataUtil {
    private static final String ALGORITHM_PROVIDER = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";

    //生成256随机密钥
    public static byte[] generatorKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
        keyGenerator.init(256);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    //创建IV向量
    public static IvParameterSpec getIv() throws UnsupportedEncodingException {
        // AES-CBC requires a 16-byte IV, so UpdateModule.iv has to encode to exactly 16 UTF-8
        // bytes or cipher init throws.
        IvParameterSpec iv = new IvParameterSpec(UpdateModule.iv.getBytes("utf-8"));
        return iv;
    }

    //加密,使用AES/CBC/PKCS5Padding加密
    public static byte[] encrypt(String content, String key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
        // The key is the raw UTF-8 bytes of the given string. For AES it must come to 16, 24 or 32
        // bytes.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), ALGORITHM);
        IvParameterSpec iv = getIv();
        Cipher cipher = Cipher.getInstance(ALGORITHM_PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        byte[] encryptedBytes = cipher.doFinal(content.getBytes(Charset.forName("utf-8")));
        return encryptedBytes;
    }

    //解密,使用AES/CBC/PKCS5Padding解密
    public static byte[] decrypt(String encryptedString, String key) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), ALGORITHM);
        IvParameterSpec iv = getIv();
        Cipher cipher = Cipher.getInstance(ALGORITHM_PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
        // The input is hex text and is turned back into bytes before the cipher runs, matching
        // byteToHexString on the encrypt side.
        return cipher.doFinal(hexStringToBytes(encryptedString));
    }

    //拼接字符串生成最终签名字符串
    public static String getSign(String nonceStr, String timeStamp) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The signed string joins both keys, the nonce and the timestamp in a fixed order. The hex
        // digest is uppercased, so the other side has to build the same string in the same order.
        return sha1("PrivateKey=" + UpdateModule.PrivateKey + "&PublicKey=" + UpdateModule.PublicKey
                + "&NonceStr=" + nonceStr + "&TimeStamp="
                + timeStamp).toUpperCase();
    }

    //sha1摘要
    public static String sha1(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        byte[] result = digest.digest(str.getBytes("utf-8"));
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : result) {
            // Adding 0x100 gives a three-digit hex number, and dropping the first digit leaves
            // exactly two. For example, byte 0x0a becomes 266, which is "10a", which becomes "0a".
            stringBuffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuffer.toString();
    }


    //获取AES加密后的字符串data
    public static String getAes(HashMap hashMap) {
        String nonceStr = randomString(32);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // If signing fails, the error is only printed and Signature stays null.
        String sign = null;
        try {
            sign = getSign(nonceStr, timeStamp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("PrivateKey", UpdateModule.PrivateKey);
        param.put("NonceStr", nonceStr);
        param.put("TimeStamp", timeStamp);
        param.put("Signature", sign);
        String dataStr = null;
        Map<String, String> resultMap = new HashMap<String, String>();
        // The caller's entries go in first, so the PrivateKey, NonceStr, TimeStamp and Signature
        // entries overwrite any caller keys with the same names.
        resultMap.putAll(hashMap);
        resultMap.putAll(param);
        String resultStr = mapToString(resultMap);
        try {
            dataStr = byteToHexString(encrypt(resultStr, UpdateModule.PublicKey));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        // Returns null if encryption threw, because every exception there is only printed.
        return dataStr;
    }


    public static String mapToString(Map<String, String> map) {
        return (new JSONObject(map)).toString();
    }


    //生成固定长度的随机字符串
    public static String randomString(int length) {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);// [0,62)
            sb.append(str.charAt(number));
        }
        // Uppercasing the result leaves only uppercase letters and digits, so each lowercase pick
        // turns into its uppercase form.
        return sb.toString().toUpperCase();
    }

    //byte[]打印成Sting串
    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes positive, and single-digit values get a
            // leading 0. For example, -1 becomes "ff" and 5 becomes "05".
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    //16进制字符串转换byte[]
    public static byte[] hexStringToBytes(String hexString) {
        // Uppercasing lets lowercase hex match the uppercase table in charToByte. With an odd
        // length the last character is ignored because length is halved.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    //char转为byte
    private static byte charToByte(char c) {
        // A character that is not in the table gives -1 from indexOf rather than an exception.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String encrypt(HashMap map) {
        return HttpDataUtil.getAes(map);
    }

    /**
     * Any failure, such as bad hex, a wrong key or bad padding, is printed and returns an empty
     * string instead of throwing.
     */
    public static String decrypt(String enStr) {
        try {
            return new String(HttpDataUtil.decrypt(enStr, UpdateModule.PublicKey), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}

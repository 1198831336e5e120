package com.velrivex.activity.util;

import android.util.Base64;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA加密工具（登录令牌u）
 *
 */
public class RsaHelper {

	/**
	 * 用公钥对UTF-8明文做RSA/ECB/PKCS1Padding加密，返回Base64（不换行）
	 */
	public static String encryptDataFromStr(String data, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}

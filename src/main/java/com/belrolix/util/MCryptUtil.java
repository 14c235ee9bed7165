package com.belrolix.util;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token de seguridad de las peticiones, como lo calcula mcrypt de PHP en el servidor: AES-128 en
 * modo CBC, el texto rellenado con bytes cero hasta un multiplo de 16 y el resultado en hexadecimal.
 * El texto se toma en ISO-8859-1, la codificacion con la que HttpJsonAux envia los campos, asi el
 * servidor calcula el token sobre los mismos bytes que recibe.
 */
public class MCryptUtil {

	private static final String KEY = "lg5R3s3rv4sB3lRx";
	private static final String IV = "9fQ2xL7wKc4mT1vZ";

	public String getToken(String text) throws Exception {
		byte[] data = text.getBytes(Charset.forName("ISO-8859-1"));
		byte[] padded = Arrays.copyOf(data, Math.max(16, (data.length + 15) / 16 * 16));

		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		byte[] encrypted = cipher.doFinal(padded);

		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}

package com.belrolix.util;

import android.text.TextUtils;

public class CommonHelper {

	/**
	 * Une las piezas con el separador, como implode de PHP: {"A", "B"} y ", " dan "A, B".
	 */
	public static String implode(String[] pieces, String glue){
		return TextUtils.join(glue, pieces);
	}
}

/*
 * Holds the Direcciones table name, its three VARCHAR column definitions and one row's fields.
 */
package com.belrolix.models;

public class Direcciones {

    public static String TABLE_NAME = "Direcciones";
    public static String[] CAMPOS = {
		"DIRECCION VARCHAR",
		"COORDENADAS VARCHAR",
		"ZONA VARCHAR"
	};

    private String DIRECCION = null;
    private String COORDENADAS = null;
    private String ZONA = null;
}

package com.dalnefen.app;

/**
 * Constantes de compilación.
 *
 * TIENDA_URL = web en producción.
 *
 * TIENDA_URL_LOCAL = servidor de desarrollo en la LAN.
 *
 * Las propiedades del sistema tienda.url y tienda.url.local las reemplazan (pruebas y arranque).
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dalnefen.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String TIENDA_URL = System.getProperty("tienda.url", "https://tienda.example");
  public static final String TIENDA_URL_LOCAL = System.getProperty("tienda.url.local", "http://192.168.100.5:3010");
}

package com.dalnefen.app;

/** Recursos mínimos del wrapper. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static int vino = 0x7f020008;
  }

  public static final class drawable {
    private drawable() {}
    public static int ic_app = 0x7f040001;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f080001;
  }

  public static final class style {
    private style() {}
    public static int Theme_DalneFen = 0x7f09000a;
  }
}

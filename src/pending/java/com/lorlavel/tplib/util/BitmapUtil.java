package com.lorlavel.tplib.util;

public final class BitmapUtil {

}

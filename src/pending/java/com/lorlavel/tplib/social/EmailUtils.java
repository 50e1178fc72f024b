package com.lorlavel.tplib.social;

public final class EmailUtils {

}

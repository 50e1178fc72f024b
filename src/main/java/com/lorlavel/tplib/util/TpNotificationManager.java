package com.lorlavel.tplib.util;

public class TpNotificationManager {

}

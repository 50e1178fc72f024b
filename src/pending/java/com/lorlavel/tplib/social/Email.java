package com.lorlavel.tplib.social;

public class Email {

}

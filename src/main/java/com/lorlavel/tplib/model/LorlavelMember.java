package com.lorlavel.tplib.model;

public class LorlavelMember {

}

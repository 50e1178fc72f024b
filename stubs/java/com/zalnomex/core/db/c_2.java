// Stand-in for an R8 lambda pool of the GIF SDK's database (the campaign-id mapper).
package com.zalnomex.core.db;

public final class c_2 {

    public static final c_2 g = new c_2();
}

package com.ixmeza.adapter;

import android.util.Base64;

public class GetKeys {

    static {

        System.loadLibrary("keys");
    }

    String keyA;
    String keyB;



    public String GetA()
    {

        // The native result is Base64 text; flag 0 is Base64.DEFAULT, and the bytes become text in
        // the platform charset.
        keyA = new String(Base64.decode(a(),0));
        return keyA;
    }


    public String GetB()
    {




        keyB = new String(Base64.decode(b(),0));




        return keyB;
    }


    public native String a();
    public native String b();
    String string;


}

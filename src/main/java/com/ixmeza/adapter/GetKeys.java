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

        // The native result is Base64 text; the bytes become text in the platform charset.
        keyA = new String(Base64.decode(a(),Base64.DEFAULT));
        return keyA;
    }


    public String GetB()
    {




        keyB = new String(Base64.decode(b(),Base64.DEFAULT));




        return keyB;
    }


    public native String a();
    public native String b();
    String string;


}

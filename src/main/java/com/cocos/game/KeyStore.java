/*
 * Static access to key parts; part B comes from KeyStoreHolder's getKeyPart.
 */
package com.cocos.game;

import security.KeyStoreHolder;

public class KeyStore {

  public static String getKeyPartB() {
      String keyPartB = KeyStoreHolder.getInstance().getKeyPart("2048");
      return keyPartB;
    }

  public static String getKeyPartC() {
      String keyPartC = "";
      return keyPartC;
    }
}
